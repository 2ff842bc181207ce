/*
 * Each test here starts a fresh MainActivity, hands a data message straight to a newly built
 * RiderMessagingService, and checks what that message causes. Page delivery is checked by
 * advancing the main looper and reading the last JavaScript the WebView evaluated through its
 * Robolectric shadow. Notifications are checked through the shadow of the system
 * NotificationManager. The drawer test relies on the message stored by an earlier push, so within
 * that test the push must come before the drawer item is selected again.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Push messages: Firebase hands a message to the app's messaging service, and MainActivity's
 * 5-second check pushes it into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Rebuilt before every test by setUp; lastScript reads from this activity's WebView, so each
     * test sees only its own pushes.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before startWebApp, as in every test class here, so the activity starts after the
        // shared test setup.
        Device.setUp();
        main = Device.startWebApp();
    }

    /**
     * Every message carries orderId 7 whatever its title and body; the tests expect the title
     * alone to decide which page function receives it.
     */
    private static void receive(String title, String body) {
        // A new service per message, taken through create() so its onCreate has run before
        // onMessageReceived is called.
        RiderMessagingService service = Robolectric.buildService(RiderMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("rider@fcm.example")
                .addData("title", title).addData("body", body).addData("orderId", "7").build());
    }

    private String lastScript() {
        // The shadow keeps only the most recent evaluated script, so each test reads it after the
        // last push it caused.
        return shadowOf(Device.webView(main)).getLastEvaluatedJavascript();
    }

    private static NotificationManager notifications() {
        return Device.app().getSystemService(NotificationManager.class);
    }

    @Test
    public void theAppStartsWithFirebaseAndTheNotificationChannel() {
        // getApps lists the initialized Firebase apps; a non-empty list means initialization
        // happened before the activity finished starting.
        assertTrue(FirebaseApp.getApps(Device.app()).size() > 0);
        assertNotNull(notifications().getNotificationChannel("rider_messages"));
    }

    @Test
    public void aMessageReachesThePageWithinFiveSeconds() {
        receive("New Order", "Order 7 is ready");
        // Advancing the main looper five seconds lets the delayed check run; without this step the
        // page would not have been called yet.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The script itself is the assertion message, so a failure shows what was actually sent.
        assertTrue(lastScript(), lastScript().startsWith("javascript:pushedOrderData(\"New Order\",\"Order 7 is ready\","));
        assertTrue(lastScript().contains("orderId"));
    }

    @Test
    public void aCancelMessageAlsoGoesThroughReceiveAllData() {
        receive("Cancel Message for order 7", "Order 7 was cancelled");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(lastScript(), lastScript().startsWith("javascript:receiveAllData("));
        // The full title is not passed on; the call ends with the fixed text "Cancel Message" as
        // its last argument.
        assertTrue(lastScript().endsWith(",\"Cancel Message\");"));
    }

    @Test
    public void aRiderVerificationReachesThePage() {
        receive("RiderVerified", "Approved");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Here the body comes first and the title second, the reverse of the order pushedOrderData
        // receives them in.
        assertEquals("javascript:receiveAllData(\"Approved\",\"RiderVerified\");", lastScript());
    }

    @Test
    public void theDrawerPushesTheLastMessageAgain() {
        MenuItem last = main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.lastShippingMessage);
        main.onNavigationItemSelected(last);
        // Before any message has arrived, the drawer item only shows this toast.
        assertEquals("No latest shipping message", ShadowToast.getTextOfLatestToast());

        receive("New Order", "Order 8");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The page's version callback runs between the automatic push and the drawer's repeat, and
        // the drawer item must still send the same order afterwards.
        Device.page(main).appUdatedInDevice("1.0");
        main.onNavigationItemSelected(last);
        assertTrue(lastScript(), lastScript().startsWith("javascript:pushedOrderData(\"New Order\",\"Order 8\","));
    }

    @Test
    public void theNotificationShowsUntilThePageClosesTheOrderDialog() {
        receive("New Order", "Order 9");
        // The notification is posted during onMessageReceived itself, with no looper idling, under
        // the fixed CommunicationManager.MESSAGE_NOTIFICATION_ID.
        Notification shown = shadowOf(notifications()).getNotification(CommunicationManager.MESSAGE_NOTIFICATION_ID);
        assertEquals("rider_messages", shown.getChannelId());
        assertEquals("New Order", shadowOf(shown).getContentTitle().toString());
        // The tap target is read from the pending intent's saved intent: tapping opens
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Device.page(main).onNewOrderDialogCloseAnd();
        // Closing the order dialog on the page leaves no notification showing.
        assertEquals(0, shadowOf(notifications()).size());
    }
}
