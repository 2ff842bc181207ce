/*
 * Turns each incoming push message into stored preferences, a flag on APIClient and a
 * notification. A message with a notification part takes its title and body from it; otherwise
 * they come from the data map's title and body keys. A verification message stores only its body
 * under messageToRead and sets the rider-verified flag. Any other message stores title, body, the
 * whole data map as JSON and a readMessage marker, then sets the message-to-rider flag. Both kinds
 * post to the same notification id, so the newest message replaces the one shown.
 */
package com.telsavia.rider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telsavia.rider.retrofit.APIClient;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the rider's push messages. Each is stored where MainActivity's 5-second check reads it
 * and pushes it into the page, and shown as a notification that opens MainActivity. A message whose
 * title holds "RiderVerified" carries the rider's verification result in its body.
 */
public class RiderMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A notification part wins even when the data map also carries a title or body; either
        // value may still be null.
        String title = notification != null ? notification.getTitle() : data.get("title");
        String body = notification != null ? notification.getBody() : data.get("body");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // A null title skips this branch, so the message is stored as an ordinary one. The match
        // is case-sensitive and may sit anywhere in the title, so "RiderVerified: yes" counts.
        if (title != null && title.contains("RiderVerified")) {
            // commit() writes synchronously, so the body is stored before the flag below is set.
            editor.putString("messageToRead", body).commit();
            APIClient.setRiderVerified(true);
        } else {
            editor.putString("title", title)
                    .putString("body", body)
                    .putString("data", new JSONObject(data).toString())
                    .putString("readMessage", "Yes")
                    .commit();
            APIClient.setMessageToRider(true);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top receives the intent in
        // onNewIntent instead of a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and the same intent give one shared PendingIntent, which UPDATE_CURRENT
        // refreshes with each message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification shown = new Notification.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // CommunicationManager.CancelMessage removes the notification by this same id.
        getSystemService(NotificationManager.class).notify(CommunicationManager.MESSAGE_NOTIFICATION_ID, shown);
    }
}
