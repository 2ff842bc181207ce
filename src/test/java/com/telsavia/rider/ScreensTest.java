/*
 * Covers the drawer items and page callbacks through which MainActivity leads to other screens:
 * clearing the cache, the permission screen and its recheck on resume, reloading, the map and
 * logout. Each test starts MainActivity through Device, triggers one item or callback, and reads
 * the resulting intent from Device.nextStarted. Where the target screen itself is checked, that
 * intent is passed to Device.launch. Because nextStarted hands back pending intents one by one, a
 * test discards the ones it does not care about before reading the one it checks.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;
import com.telsavia.rider.common.GoogleMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens MainActivity opens: the drawer's items, the map and the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * Looks up the item in the navigation drawer's menu, so a test can pass it to
     * onNavigationItemSelected as a tap would.
     */
    private static MenuItem drawerItem(MainActivity main, int id) {
        return main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(id);
    }

    @Test
    public void clearCacheClearsAndRestartsThroughTheSplashScreen() throws Exception {
        MainActivity main = Device.startWebApp();
        main.onNavigationItemSelected(drawerItem(main, R.id.clearCache));
        // Both cache and history are cleared on the WebView before the restart goes to
        // SplashScreen.
        assertTrue(shadowOf(Device.webView(main)).wasClearCacheCalled());
        assertTrue(shadowOf(Device.webView(main)).wasClearHistoryCalled());
        Intent restart = Device.nextStarted();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void permissionOpensThePermissionScreenAndComingBackRechecks() throws Exception {
        Device.grant(Manifest.permission.CAMERA);
        // Only the camera is granted, with consent stored, so MainActivity sends the rider to the
        // permission screen by itself when it starts.
        Device.preferences().edit().putBoolean("userConsent", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Drains every pending start, so the next read shows only what the drawer item causes.
        while (Device.nextStarted() != null) {
            // the start's own visit to the permission screen
        }
        main.onNavigationItemSelected(drawerItem(main, R.id.permission));
        assertEquals(PermissionActivity.class.getName(), Device.nextStarted().getComponent().getClassName());

        // the rider comes back with a permission still missing: the screen opens again
        controller.pause().resume();
        // The first resume opens the permission screen again, but a second pause and resume starts
        // nothing.
        assertEquals(PermissionActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
        controller.pause().resume();
        assertEquals(null, Device.nextStarted());

        // with everything granted, coming back restarts MainActivity with the web app
        Device.grantAllWithConsent();
        main.onNavigationItemSelected(drawerItem(main, R.id.permission));
        // Discards the permission screen intent so the restart is read next.
        Device.nextStarted();
        controller.pause().resume();
        Intent restart = Device.nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the old MainActivity is not left underneath the new one.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void refreshReloadsThePage() throws Exception {
        MainActivity main = Device.startWebApp();
        Device.webView(main).loadUrl("https://rider.example/orders");
        // Loading data after the url changes what the page shows, yet refresh must leave that url
        // as the last one loaded.
        Device.webView(main).loadData("<p>other</p>", "text/html", null);
        main.onNavigationItemSelected(drawerItem(main, R.id.refresh));
        assertEquals("https://rider.example/orders", shadowOf(Device.webView(main)).getLastLoadedUrl());
    }

    @Test
    public void aClickedPointOpensTheMapScreenThere() throws Exception {
        MainActivity main = Device.startWebApp();
        // The page passes a single "lat,lng" string, and it reaches the map screen unchanged as
        // the latLng extra.
        Device.page(main).onMapClicked("12.97,77.59");
        Intent map = Device.nextStarted();
        assertEquals("12.97,77.59", map.getStringExtra("latLng"));
        GoogleMapFragment screen = Device.launch(map);
        assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        // The map sits as a SupportMapFragment in the activity's content frame.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SupportMapFragment);
    }

    @Test
    public void logoutClearsTheRiderAndSignsInAgainThroughMainActivity() throws Exception {
        MainActivity main = Device.startWebApp();
        Device.preferences().edit().putString("email", "rider@telsavia.example").putString("rider_email", "rider@telsavia.example").commit();
        Device.page(main).logOutClicked();
        // Logging out writes "NA" to both email keys rather than removing them, so reading with
        // default null still gives "NA".
        assertEquals("NA", Device.preferences().getString("email", null));
        assertEquals("NA", Device.preferences().getString("rider_email", null));
        Intent signIn = Device.nextStarted();
        assertEquals(GoogleSignInActivity.class.getName(), signIn.getComponent().getClassName());
        GoogleSignInActivity screen = Device.launch(signIn);
        // The sign-in screen finishes at once in this setup and hands back to MainActivity.
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
    }
}
