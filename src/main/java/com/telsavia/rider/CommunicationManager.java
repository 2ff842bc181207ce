package com.telsavia.rider;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * Hands the app's update download and its message notification to the system services.
 */
public class CommunicationManager {
    /**
     * The notification of the last pushed message; a new message replaces it.
     */
    static final int MESSAGE_NOTIFICATION_ID = 1;
    private final Context context;

    public CommunicationManager(Context context) {
        this.context = context;
    }

    /**
     * Enqueues the APK download into Downloads and stores its id under lastFileId, which the next
     * start removes; returns the id.
     */
    public long DownloadApp(String appUrl) {
        Uri uri = Uri.parse(appUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(context.getString(R.string.app_name))
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastFileId", String.valueOf(id)).commit();
        return id;
    }

    public void CancelMessage() {
        context.getSystemService(NotificationManager.class).cancel(MESSAGE_NOTIFICATION_ID);
    }
}
