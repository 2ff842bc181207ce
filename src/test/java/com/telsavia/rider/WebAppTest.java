/*
 * Exercises MainActivity's WebView once the web app has started. The tests call its WebViewClient,
 * WebChromeClient and JavaScript bridge directly, as the page would, then check the intents
 * started, the shared preferences written and what the local backend received. Backend posts
 * complete off the test thread: checks that something arrived wait with Device.await, and checks
 * that nothing was posted sleep briefly first. tearDown clears backend.deniedDevices, which one
 * test sets, so later tests see every device permitted.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The rider web app in MainActivity's WebView: the page's load, its links, its windows and its
 * calls through the "app" interface, and what they send to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    /**
     * One rider email is shared by the tests; the registration test also checks that it never
     * appears in a logged message.
     */
    private static final String RIDER = "rider@telsavia.example";

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        System.clearProperty("backend.deniedDevices");
    }

    /**
     * Builds a main-frame GET with a user gesture and no headers, so the tests vary only the URL
     * given to shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void aLoadedPageWithTheUserRegistersTheDeviceOnce() throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>();
        // Collects every java.util.logging message through a handler on the root logger, so the
        // end of the test can check that no message carried the rider email.
        java.util.logging.Handler logs = new java.util.logging.Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("").addHandler(logs);
        MainActivity main = Device.startWebApp();
        WebView webView = Device.webView(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View progress = main.findViewById(R.id.progress_bar);

        // The progress bar turns visible on page start and is gone again on page finish.
        client.onPageStarted(webView, "https://rider.example", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://rider.example");
        assertEquals(View.GONE, progress.getVisibility());
        // No user id has been set yet, so the finished page must post nothing; the sleep gives a
        // stray post time to arrive before the check that none did.
        Thread.sleep(300);
        assertTrue("no user yet, nothing posted", Device.backend.devices.isEmpty());

        // After the page has set the user, the next finished page posts the device data with
        // userId and currentAppVersion 1.0, and the app records the backend's answer in
        // appPermitted.
        Device.page(main).setUserId(RIDER);
        client.onPageFinished(webView, "https://rider.example");
        Device.await(() -> Device.preferences().getBoolean("appPermitted", false));
        JsonObject device = Device.backend.devices.get(Device.DEVICE_ID);
        assertEquals(RIDER, device.get("userId").getAsString());
        assertEquals("1.0", device.get("currentAppVersion").getAsString());
        // The device id sent to the backend is also the one the bridge hands back to the page.
        assertEquals(Device.DEVICE_ID, Device.page(main).readDeviceId());

        // Registration happens once: after the stored devices are cleared, a later finished page,
        // here another path, posts nothing.
        Device.backend.devices.clear();
        client.onPageFinished(webView, "https://rider.example/orders");
        Thread.sleep(300);
        assertTrue(Device.backend.devices.isEmpty());
        // The handler is removed before the assertion, so a failing check does not leave it on the
        // root logger for later tests.
        Logger.getLogger("").removeHandler(logs);
        assertFalse("the HTTP log shows no bodies", logged.stream().anyMatch(line -> line.contains(RIDER)));
    }

    @Test
    public void aDeniedDeviceSeesTheContactTheAdministratorPage() throws Exception {
        // The backend stores this device with appPermittedAccess false; the app then loads the
        // inline contact-the-administrator page and stores appPermitted false.
        System.setProperty("backend.deniedDevices", Device.DEVICE_ID);
        MainActivity main = Device.startWebApp();
        WebView webView = Device.webView(main);
        Device.page(main).setUserId(RIDER);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://rider.example");
        Device.await(() -> shadowOf(webView).getLastLoadData() != null);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("To obtain app access authorization, contact the administrator."));
        assertFalse(Device.preferences().getBoolean("appPermitted", true));
    }

    @Test
    public void deviceDataTheBackendCannotStoreShowsTheIssuesPage() throws Exception {
        MainActivity main = Device.startWebApp();
        WebView webView = Device.webView(main);
        // ANDROID_ID is cleared after the start, so the device data is expected to reach the
        // backend without an id it can store; the backend's 500 answer leads to the issues page.
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Device.page(main).setUserId(RIDER);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://rider.example");
        Device.await(() -> shadowOf(webView).getLastLoadData() != null);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Some issues are there, contact the administrator."));
    }

    @Test
    public void aLocationUpdateIsStoredPostedAndReadByThePage() throws Exception {
        LocationManager locations = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The rider email must be saved before the start, because positions are posted under it
        // and the backend keys them by email.
        Device.preferences().edit().putString("rider_email", RIDER).commit();
        MainActivity main = Device.startWebApp();
        // Before any location fix, the bridge answers an empty string, not null.
        assertEquals("", Device.page(main).readLongLat());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        // One GPS fix at 12.97, 77.59 is posted under the rider email and stored for the page as
        // latitude and longitude joined by ===, giving 12.97===77.59.
        shadowOf(locations).simulateLocation(here);
        Device.await(() -> Device.backend.positions.containsKey(RIDER));
        assertEquals("12.97", Device.backend.positions.get(RIDER).get("latitude").getAsString());
        assertEquals("77.59", Device.backend.positions.get(RIDER).get("longitude").getAsString());
        assertEquals("12.97===77.59", Device.page(main).readLongLat());
    }

    @Test
    public void closingTheScreenStopsLocationUpdatesAndReleasesTheWakeLock() throws Exception {
        LocationManager locations = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Device.grantAllWithConsent();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // MainActivity is built from the intent SplashScreen started and is kept as a controller
        // so that it can be destroyed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Device.nextStarted()).setup();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Starting the screen registers a location listener and holds a wake lock; destroying it
        // must undo both.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        main.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theScheduledTasksPostTheStoredPositionAndUserTokenAgain() throws Exception {
        // a rider of its own: the app never stops these tasks, and they go on posting after the test
        String rider = "scheduled@telsavia.example";
        // Position, device id, FCM token, user and location id are all stored before the start, so
        // the scheduled tasks have everything they post without any call from the page.
        Device.preferences().edit().putString("rider_email", rider).putString("longLat", "12.5===77.5")
                .putString("deviceId", Device.DEVICE_ID).putString("Token", "fcm-token-1")
                .putString("userId", rider).putString("loc", "12").commit();
        Device.startWebApp();
        // The longer limits given to await allow for the tasks' schedule, first for the position
        // and then for the user token.
        Device.await(() -> Device.backend.positions.containsKey(rider), 25);
        assertEquals("12.5", Device.backend.positions.get(rider).get("latitude").getAsString());
        Device.await(() -> Device.backend.userTokens.containsKey(Device.DEVICE_ID), 15);
        assertEquals("fcm-token-1", Device.backend.userTokens.get(Device.DEVICE_ID).get("token").getAsString());
    }

    @Test
    public void theUserTokenIsPostedOnceEverythingIsKnown() throws Exception {
        MainActivity main = Device.startWebApp();
        Device.preferences().edit().putString("deviceId", Device.DEVICE_ID).commit();
        // While no FCM token is stored, getUserIdAndLoc posts no user token, and readToken gives
        // an empty string.
        Device.page(main).getUserIdAndLoc(RIDER, "12");
        Thread.sleep(300);
        assertTrue("no FCM token yet", Device.backend.userTokens.isEmpty());
        assertEquals("", Device.page(main).readToken());

        // With the token stored, the same call posts deviceId, token, locCusId set to the email
        // and locId parsed to the number 12, and it also saves the email as rider_email.
        Device.preferences().edit().putString("Token", "fcm-token-1").commit();
        Device.page(main).getUserIdAndLoc(RIDER, "12");
        Device.await(() -> Device.backend.userTokens.containsKey(Device.DEVICE_ID));
        JsonObject token = Device.backend.userTokens.get(Device.DEVICE_ID);
        assertEquals("fcm-token-1", token.get("token").getAsString());
        assertEquals(RIDER, token.get("locCusId").getAsString());
        assertEquals(12, token.get("locId").getAsInt());
        assertEquals(RIDER, Device.preferences().getString("rider_email", null));
        assertEquals("fcm-token-1", Device.page(main).readToken());
    }

    @Test
    public void pageLinksGoWhereTheyBelong() throws Exception {
        MainActivity main = Device.startWebApp();
        WebView webView = Device.webView(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A geo: link becomes a google.navigation:q= intent for the Maps app with the coordinates
        // carried over, so geo:12.97,77.59 gives google.navigation:q=12.97,77.59.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("geo:12.97,77.59")));
        Intent maps = Device.nextStarted();
        assertEquals("google.navigation:q=12.97,77.59", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // A Google Maps web link opens unchanged, but in the Maps app instead of the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://www.google.com/maps/place/Bengaluru")));
        Intent place = Device.nextStarted();
        assertEquals("https://www.google.com/maps/place/Bengaluru", place.getDataString());
        assertEquals("com.google.android.apps.maps", place.getPackage());

        // tel: links open the dialer with the number filled in; they do not place a call.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:+911234567890")));
        Intent dial = Device.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());

        // upi: links go through a chooser titled Pay with UPI that wraps a view intent for the
        // same link.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("upi://pay?pa=rider@upi")));
        Intent chooser = Device.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pay with UPI", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("upi://pay?pa=rider@upi", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());

        // A target=logout link opens the auth host's logout page with source set to the rider web
        // app, in a Custom Tabs intent, which is what the SESSION extra marks.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://rider.example/home?target=logout")));
        Intent logout = Device.nextStarted();
        assertEquals("https://authlogin.example/api/v1/logout?cnt=1&source=https://rider.example", logout.getDataString());
        assertTrue(logout.hasExtra("android.support.customtabs.extra.SESSION"));

        // Google sign-in pages also open in a custom tab rather than in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://accounts.google.com/o/oauth2/auth")));
        Intent login = Device.nextStarted();
        assertEquals("https://accounts.google.com/o/oauth2/auth", login.getDataString());
        assertTrue(login.hasExtra("android.support.customtabs.extra.SESSION"));

        // Other rider pages stay in the WebView: the call returns false, the URL is loaded and no
        // intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://rider.example/orders")));
        assertEquals("https://rider.example/orders", shadowOf(webView).getLastLoadedUrl());
        assertNull(Device.nextStarted());

        // Offline, the same kind of link still returns false, but an inline Internet Connection
        // Issue page is loaded instead of the URL.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://rider.example/wallet")));
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Internet Connection Issue"));
    }

    @Test
    public void aWindowThePageOpensSendsMapsToNavigation() throws Exception {
        MainActivity main = Device.startWebApp();
        WebView webView = Device.webView(main);
        // onCreateWindow hands the new WebView back through the transport in the message. It
        // returns true and adds the window as a child of the main WebView, and the window's own
        // client sends geo: links to navigation in the same way.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView window = transport.getWebView();
        assertEquals(webView, window.getParent());
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request("geo:13.0,77.6")));
        assertEquals("google.navigation:q=13.0,77.6", Device.nextStarted().getDataString());
    }

    @Test
    public void theBridgeStoresWhatThePageGivesAndAnUrlIntentLoads() throws Exception {
        MainActivity main = Device.startWebApp();
        MainActivity.WebViewJavaScriptInterface page = Device.page(main);
        assertEquals("", page.readDeviceId());
        page.setUserId(RIDER);
        assertEquals(RIDER, Device.preferences().getString("user", null));
        // pushRiderStatusFromWeb stores its flag under riderStatus.
        page.pushRiderStatusFromWeb(true);
        assertTrue(Device.preferences().getBoolean("riderStatus", false));
        // the page calls in on the WebView's bridge thread
        Thread bridge = new Thread(() -> page.appUdatedInDevice("1.1"));
        bridge.start();
        bridge.join();
        // A call from the bridge thread reaches the WebView only as work posted to the main
        // looper, so nothing is evaluated until the looper is idled.
        assertNull("nothing reaches the WebView off the main thread", shadowOf(Device.webView(main)).getLastEvaluatedJavascript());
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:appUpdated('1.1');", shadowOf(Device.webView(main)).getLastEvaluatedJavascript());

        // An intent carrying url_to_load, delivered to the running screen, loads that URL in the
        // WebView.
        Intent open = new Intent(Device.app(), MainActivity.class).putExtra("url_to_load", "https://rider.example/order/7");
        main.onNewIntent(open);
        assertEquals("https://rider.example/order/7", shadowOf(Device.webView(main)).getLastLoadedUrl());
    }
}
