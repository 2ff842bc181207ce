package com.telsavia.rider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpServer;
import com.telsavia.rider.retrofit.APIClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Plays the device and the host around the app: the backend stand-in, the device id, the system
 * granting permissions, and the main thread running the backend's answers.
 */
final class Device {
    static final String DEVICE_ID = "device-1";
    static BackendStub backend;
    private static HttpServer failing;

    private Device() {
    }

    /** A fresh install of the app on a device that has a backend to talk to. */
    static void setUp() throws Exception {
        if (backend == null) {
            backend = new BackendStub(0);
            System.setProperty("rider.backend.url", backend.url());
        }
        backend.consents.clear();
        backend.devices.clear();
        backend.positions.clear();
        backend.userTokens.clear();
        backend.fcmTokens.clear();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        FirebaseApp.clearInstancesForTest();
        // Shared storage as a device mounts it: Downloads lies in it
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps each authority's roots for the process; each test has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        APIClient.setMessageToRider(false);
        APIClient.setRiderVerified(false);
    }

    /** The backend stops answering: calls to it fail. */
    static void backendDown() {
        backend.stop();
    }

    /**
     * In the backend's place, at its address, a server that answers every call with this error
     * status and no body; counts its answers. backendUp() brings the backend back.
     */
    static AtomicInteger backendAnswersWith(int status) throws IOException {
        backend.stop();
        AtomicInteger answered = new AtomicInteger();
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), java.net.URI.create(backend.url()).getPort()), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            answered.incrementAndGet();
        });
        failing.start();
        return answered;
    }

    /** The backend answers again at the same address, from what it had stored. */
    static void backendUp() throws Exception {
        if (failing != null) {
            failing.stop(0);
            failing = null;
        }
        BackendStub restarted = new BackendStub(java.net.URI.create(backend.url()).getPort());
        restarted.consents.putAll(backend.consents);
        backend = restarted;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Grants permissions as the system does: checkSelfPermission and the package's flags agree. */
    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        if (info.requestedPermissionsFlags == null) {
            info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
        }
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (Arrays.asList(permissions).contains(info.requestedPermissions[i])) {
                info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
            }
        }
    }

    /** Every permission the app asks for, and the stored consent: the app opens the web app. */
    static void grantAllWithConsent() throws Exception {
        grant(app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        preferences().edit().putBoolean("userConsent", true).commit();
    }

    /** Runs the main thread until the condition holds, as backend answers arrive. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 5);
    }

    static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 40 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The app started from the launcher with everything granted: the rider web app is loaded. */
    static MainActivity startWebApp() throws Exception {
        grantAllWithConsent();
        Robolectric.buildActivity(SplashScreen.class).setup();
        return launch(nextStarted());
    }

    /** The JavaScript interface the page calls as "app". */
    static MainActivity.WebViewJavaScriptInterface page(MainActivity main) {
        return (MainActivity.WebViewJavaScriptInterface) shadowOf(webView(main)).getJavascriptInterface("app");
    }

    static WebView webView(MainActivity main) {
        return main.findViewById(R.id.mainwebview);
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
