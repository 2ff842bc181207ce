/*
 * Checks what the app shows when it is started as the launcher would start it under Robolectric.
 * With nothing granted, the chain ends on the permission screen. With permissions and consent,
 * MainActivity's WebView loads the rider web app URL. With no active network, it loads an inline
 * network-issue page instead. Each test resets the device and backend through Device.setUp, drives
 * SplashScreen, takes the intent it started and launches that by hand, because Robolectric records
 * started activities rather than running them.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * Runs SplashScreen through its whole lifecycle, asserts that the first activity it started is
     * MainActivity, and launches that intent, so each test begins where a tap on the icon would.
     */
    private MainActivity startFromLauncher() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent main = Device.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Device.launch(main);
    }

    @Test
    public void newInstallOpensThePermissionScreen() throws Exception {
        startFromLauncher();
        // The permission screen is started by MainActivity itself, so the check is on the next
        // intent recorded after MainActivity was launched.
        assertEquals(PermissionActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withPermissionsAndConsentLoadsTheRiderWebApp() throws Exception {
        Device.grantAllWithConsent();
        MainActivity main = startFromLauncher();
        WebView webView = main.findViewById(R.id.mainwebview);
        assertEquals("https://rider.example", shadowOf(webView).getLastLoadedUrl());
        // null means no further activity was started, so the web app stays on this screen.
        assertEquals(null, Device.nextStarted());
    }

    @Test
    public void aReleaseNumberWithDotsStillLoadsTheRiderWebApp() throws Exception {
        // Sets the Android release to a two-part number such as 12.1 and expects the same URL and
        // the same absence of further intents as with the default release.
        ShadowBuild.setVersionRelease("12.1");
        Device.grantAllWithConsent();
        MainActivity main = startFromLauncher();
        assertEquals("https://rider.example", shadowOf(main.<WebView>findViewById(R.id.mainwebview)).getLastLoadedUrl());
        assertEquals(null, Device.nextStarted());
    }

    @Test
    public void offlineShowsTheNetworkIssuePage() throws Exception {
        Device.grantAllWithConsent();
        // Clearing the active network before MainActivity is created makes the start see the
        // device as offline.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = startFromLauncher();
        WebView webView = main.findViewById(R.id.mainwebview);
        // Offline, the page comes from loadData rather than from a URL, so getLastLoadData is read
        // instead of getLastLoadedUrl.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Network issue"));
    }
}
