/*
 * Drives PermissionActivity through its consent and permission flow. When the screen opens, the
 * device's consent is looked up in the fake backend kept in Device.backend. Until consent is known
 * or given, the six permission switches stay disabled. Each switch then asks for one permission
 * under its own request code and stores the answer in preferences under its own key. The tests
 * also cover the toolbar back button, the privacy-policy WebView and the static expand animation
 * helper. Tests that change how the fake backend answers restore it with backendUp in a finally
 * block, so a failing assertion cannot leave the backend altered for later tests.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * Only the six permission switches; the consent checkbox is not among them, and the
     * notification answer has no switch here and is tested by calling onRequestPermissionsResult
     * directly.
     */
    private static final int[] SWITCHES = {R.id.location, R.id.storage, R.id.bluetooth, R.id.microphone, R.id.camera, R.id.phoneNo};

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * setup() takes the activity through create, start and resume, and the wait below returns only
     * once the lookup has answered, so callers assert on a settled screen.
     */
    private PermissionActivity open() throws InterruptedException {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // the consent lookup's answer, which stores the consent either way
        Device.await(() -> Device.preferences().contains("userConsent"));
        return activity;
    }

    /**
     * Clicks the consent box and waits for the success toast, which appears only after the save
     * has come back; tests that need unlocked switches call this first.
     */
    private static void giveConsent(PermissionActivity activity) throws InterruptedException {
        CheckBox consent = activity.findViewById(R.id.userConsent);
        consent.performClick();
        Device.await(() -> "User Consent Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void consentIsLookedUpWhenTheScreenOpens() throws Exception {
        // With no stored consent the box becomes clickable but stays unchecked, and the switches
        // stay locked.
        PermissionActivity unknown = open();
        Device.await(() -> unknown.<CheckBox>findViewById(R.id.userConsent).isEnabled());
        assertFalse(unknown.<CheckBox>findViewById(R.id.userConsent).isChecked());
        assertFalse(unknown.findViewById(R.id.location).isEnabled());

        JsonObject stored = new JsonObject();
        stored.addProperty("deviceId", Device.DEVICE_ID);
        stored.addProperty("userConsent", true);
        // A consent stored under this device id before the second open is what the lookup finds.
        Device.backend.consents.put(Device.DEVICE_ID, stored);
        PermissionActivity known = open();
        CheckBox consent = known.findViewById(R.id.userConsent);
        Device.await(consent::isChecked);
        // A known consent locks the box, unlocks all six switches and writes true to preferences.
        assertFalse(consent.isEnabled());
        for (int id : SWITCHES) {
            assertTrue(known.findViewById(id).isEnabled());
        }
        assertTrue(Device.preferences().getBoolean("userConsent", false));
    }

    @Test
    public void aConsentWithoutItsFlagOrAnErrorAnswerLeavesConsentToBeGiven() throws Exception {
        JsonObject noFlag = new JsonObject();
        noFlag.addProperty("deviceId", Device.DEVICE_ID);
        Device.backend.consents.put(Device.DEVICE_ID, noFlag);
        // A record without the userConsent property counts as no consent: false is stored and the
        // box stays clickable.
        PermissionActivity unflagged = open();
        // Reading with default true means this passes only if false was actually written.
        assertFalse(Device.preferences().getBoolean("userConsent", true));
        assertTrue(unflagged.findViewById(R.id.userConsent).isEnabled());

        // From here on every request gets a 404, and the counter tracks how many were answered.
        AtomicInteger answered = Device.backendAnswersWith(404);
        try {
            PermissionActivity activity = open();
            assertFalse(Device.preferences().getBoolean("userConsent", true));
            activity.<CheckBox>findViewById(R.id.userConsent).performClick();
            // The second 404 is the answer to the save the click triggers, after the lookup's
            // answer on open.
            Device.await(() -> answered.get() == 2);
            // The pause and the looper idle give the failed save's callback time to reach the main
            // thread before the box is checked.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            assertTrue("not saved, so still to be given", activity.findViewById(R.id.userConsent).isEnabled());
        } finally {
            Device.backendUp();
        }
    }

    @Test
    public void checkingConsentStoresItUnlocksTheSwitchesAndSavesIt() throws Exception {
        PermissionActivity activity = open();
        giveConsent(activity);
        assertTrue(Device.preferences().getBoolean("userConsent", false));
        for (int id : SWITCHES) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        // The fake backend holds the saved consent under the key "NA".
        assertTrue(Device.backend.consents.get("NA").get("userConsent").getAsBoolean());
        // Once consent is saved the box is locked, so it cannot be unchecked from this screen.
        assertFalse(activity.findViewById(R.id.userConsent).isEnabled());
    }

    @Test
    public void aFailedConsentSaveToasts() throws Exception {
        PermissionActivity activity = open();
        // Taken down only after open, so the lookup has succeeded and just the save fails.
        Device.backendDown();
        try {
            activity.<CheckBox>findViewById(R.id.userConsent).performClick();
            Device.await(() -> "Unable To Save User Consent".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Device.backendUp();
        }
        // The switches unlock even though the save failed, so unlocking does not wait for the
        // backend.
        assertTrue(activity.findViewById(R.id.location).isEnabled());
    }

    @Test
    public void eachSwitchAsksForItsPermissionsAndStoresTheAnswer() throws Exception {
        PermissionActivity activity = open();
        giveConsent(activity);
        ShadowActivity shadow = shadowOf(activity);
        // Each row holds the switch id, the request code, the first permission requested and the
        // preferences key the answer is stored under; code 106 has no switch and is covered after
        // the loop.
        Object[][] expected = {
                {R.id.location, 101, Manifest.permission.ACCESS_COARSE_LOCATION, "Location"},
                {R.id.storage, 102, Manifest.permission.READ_MEDIA_IMAGES, "Storage"},
                {R.id.bluetooth, 103, Manifest.permission.BLUETOOTH_CONNECT, "Bluetooth"},
                {R.id.microphone, 104, Manifest.permission.RECORD_AUDIO, "AudioMicrophone"},
                {R.id.camera, 105, Manifest.permission.CAMERA, "CameraVideo"},
                {R.id.phoneNo, 107, Manifest.permission.READ_PHONE_STATE, "PhoneNo"},
        };
        for (Object[] row : expected) {
            SwitchMaterial toggle = activity.findViewById((int) row[0]);
            toggle.performClick();
            // The shadow records the request the switch click made, giving its code and the
            // permissions it asked for.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals((String) row[3], (int) row[1], request.requestCode);
            assertEquals((String) row[3], row[2], request.requestedPermissions[0]);
            // the system answers through the permission dialog, which also ends the request
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]));
            // A granted answer stores true under the row's key and locks the switch so it cannot
            // be turned back off.
            assertTrue((String) row[3], Device.preferences().getBoolean((String) row[3], false));
            assertFalse((String) row[3], toggle.isEnabled());
        }
        // The notification answer is delivered directly under code 106 and stored under
        // "Notification".
        activity.onRequestPermissionsResult(106, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Device.preferences().getBoolean("Notification", false));
    }

    @Test
    public void aDeniedPermissionIsStoredAsDeniedAndItsSwitchStaysOpen() throws Exception {
        PermissionActivity activity = open();
        giveConsent(activity);
        SwitchMaterial microphone = activity.findViewById(R.id.microphone);
        microphone.performClick();
        // The denial comes straight through onRequestPermissionsResult rather than through the
        // dialog result used in the previous test.
        activity.onRequestPermissionsResult(104, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Device.preferences().getBoolean("AudioMicrophone", true));
        assertTrue(microphone.isEnabled());
        assertFalse("a denial turns the switch back off", microphone.isChecked());
        // a dialog closed without an answer counts as a denial too
        activity.onRequestPermissionsResult(104, new String[0], new int[0]);
        // Empty permission and result arrays still store false.
        assertFalse(Device.preferences().getBoolean("AudioMicrophone", true));
    }

    @Test
    public void grantedPermissionsShowCheckedAndLockedOnOpen() throws Exception {
        // Permissions already held are read when the screen opens: their switches come up checked
        // and locked and their keys are written true, while the others stay unchecked and are
        // written false.
        Device.grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PermissionActivity activity = open();
        SwitchMaterial camera = activity.findViewById(R.id.camera);
        assertTrue(camera.isChecked());
        assertFalse(camera.isEnabled());
        assertTrue(activity.<SwitchMaterial>findViewById(R.id.microphone).isChecked());
        assertFalse(activity.<SwitchMaterial>findViewById(R.id.location).isChecked());
        assertTrue(Device.preferences().getBoolean("CameraVideo", false));
        assertFalse(Device.preferences().getBoolean("Location", true));
    }

    @Test
    public void aReleaseNumberWithDotsIsReadByItsMajorPart() throws Exception {
        // A dotted release string must not stop the screen from reading held permissions, and at
        // this release the storage switch asks for READ_EXTERNAL_STORAGE instead of
        // READ_MEDIA_IMAGES.
        ShadowBuild.setVersionRelease("8.1.0");
        Device.grant(Manifest.permission.CAMERA);
        PermissionActivity activity = open();
        assertTrue(activity.<SwitchMaterial>findViewById(R.id.camera).isChecked());
        giveConsent(activity);
        activity.findViewById(R.id.storage).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Clicks every ImageButton child of the toolbar, the form the navigation icon takes; a toolbar
     * with none gets no click.
     */
    private static void pressToolbarBack(PermissionActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void toolbarBackOpensMainOnlyWithTheFiveSwitchesOn() throws Exception {
        PermissionActivity missing = open();
        pressToolbarBack(missing);
        assertEquals("All permissions required", ShadowToast.getTextOfLatestToast());
        // Without the permissions, leaving only toasts and starts nothing.
        assertNull(Device.nextStarted());

        // Five grants, without READ_PHONE_STATE, are enough to leave: the phone switch is not
        // required.
        Device.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        PermissionActivity granted = open();
        pressToolbarBack(granted);
        Intent next = Device.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyGetsTheDeviceIdAndOtherHostsOpenOutside() throws Exception {
        PermissionActivity activity = open();
        WebView webView = activity.findViewById(R.id.webView);
        // The screen loads the privacy policy page as soon as it is set up.
        assertEquals("https://www.site.example/privacy-policy", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A separate WebView for each onPageFinished call keeps the two results apart, since each
        // shadow keeps only its last loaded url.
        WebView page = new WebView(activity);
        client.onPageFinished(page, "https://www.site.example/privacy-policy");
        assertEquals("javascript:retDeviceId('" + Device.DEVICE_ID + "')", shadowOf(page).getLastLoadedUrl());
        WebView offPolicy = new WebView(activity);
        client.onPageFinished(offPolicy, "https://other.example/");
        // A page other than the policy url gets no script.
        assertNull(shadowOf(offPolicy).getLastLoadedUrl());

        // Links on the same host are loaded in place by the client, which returns true itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.site.example/terms"));
        assertEquals("https://www.site.example/terms", shadowOf(webView).getLastLoadedUrl());
        assertNull(Device.nextStarted());

        // Links to other hosts also return true, so the WebView does not load them, and open
        // outside through an ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent outside = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/page", outside.getDataString());
    }

    @Test
    public void expandTogglesAView() {
        // Built without open, since this test needs no consent wait.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        View view = new View(activity);
        ((LinearLayout) activity.findViewById(R.id.userConsent).getParent()).addView(view, new LinearLayout.LayoutParams(100, 120));
        // A visible view collapses: once the animation ends it is invisible with height 0.
        PermissionActivity.expand(view, 100);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0, view.getLayoutParams().height);

        view.setVisibility(View.GONE);
        // Called again on a GONE view, expand shows it, so the same call opens or closes depending
        // on the current visibility.
        PermissionActivity.expand(view, 100);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
