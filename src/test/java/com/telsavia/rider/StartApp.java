package com.telsavia.rider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the launcher does, under Robolectric (its host here), against the backend
 * stand-in: SplashScreen, then each screen it opens in turn, printing which screen shows and what
 * its WebView loads. Not part of the test suite; README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.setUp();
        System.out.println("Backend stand-in at " + Device.backend.url());
        Intent next = new Intent(Device.app(), SplashScreen.class);
        for (int screens = 0; next != null && screens < 8; screens++) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(Device.app().getPackageName())) {
                System.out.println("Opens outside the app: " + next);
                break;
            }
            Activity screen = Device.launch(next);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (int id : new int[]{R.id.mainwebview, R.id.webView}) {
                WebView webView = screen.findViewById(id);
                if (webView != null) {
                    ShadowWebView shown = shadowOf(webView);
                    System.out.println("  WebView loads: " + (shown.getLastLoadData() != null ? shown.getLastLoadData().data
                            : shown.getLastLoadedUrl() != null ? shown.getLastLoadedUrl() : "nothing yet"));
                }
            }
            next = Device.nextStarted();
        }
    }
}
