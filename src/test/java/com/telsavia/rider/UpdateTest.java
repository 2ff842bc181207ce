/*
 * Drives the update path from end to end. A system property sets the latest TelsaviaRiderApp
 * version that the local backend reports. The start's update task runs at once through reflection,
 * and the DownloadManager shadow shows whether an APK download was queued. For a newer version,
 * the test marks that download successful, broadcasts completion, expects an installer VIEW
 * intent, and checks that the next MainActivity start removes the download. tearDown clears the
 * property so that later tests get no latest version from the backend.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;

/**
 * The self-update: the task MainActivity schedules 5 minutes after start compares the backend's
 * latest version with the installed one and downloads a newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        System.clearProperty("backend.latestVersion.TelsaviaRiderApp");
    }

    /** Runs the start's scheduled update task now rather than in 5 minutes. */
    private static void runScheduledUpdateCheck(MainActivity main) throws Exception {
        // The task is a private inner class of MainActivity whose constructor takes the outer
        // instance, so it is looked up by name and made accessible; renaming that class breaks
        // this lookup at run time, not at compile time.
        Constructor<?> task = Class.forName(MainActivity.class.getName() + "$ScheduleInitialTaskApp").getDeclaredConstructor(MainActivity.class);
        task.setAccessible(true);
        ((Runnable) task.newInstance(main)).run();
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) Device.app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void aNewerVersionIsDownloadedInstalledAndRemovedAtTheNextStart() throws Exception {
        System.setProperty("backend.latestVersion.TelsaviaRiderApp", "1.1-20261201");
        MainActivity main = Device.startWebApp();
        // a download of something else is already on the device
        ((DownloadManager) Device.app().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("https://other.example/file.pdf")));
        runScheduledUpdateCheck(main);
        // Waits until two requests exist, the other file queued above plus the APK, since the
        // update task does its work off the test thread.
        Device.await(() -> downloads().getRequestCount() == 2);
        // The app keeps the download id as a string under lastFileId; if it is missing, the NA
        // default makes parseLong throw, so the test fails here.
        long id = Long.parseLong(Device.preferences().getString("lastFileId", "NA"));
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals("https://apps.example/mra.apk", shadowOf(request).getUri().toString());

        // The APK request is marked successful before the completion broadcast is sent.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Device.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Device.await(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        Intent installer = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        Device.launch(new Intent(Device.app(), MainActivity.class));
        // Once MainActivity is started again, the finished download is gone from DownloadManager.
        assertNull(downloads().getRequest(id));
    }

    @Test
    public void theInstalledVersionDownloadsNothing() throws Exception {
        System.setProperty("backend.latestVersion.TelsaviaRiderApp", "1.0-20261101");
        MainActivity main = Device.startWebApp();
        runScheduledUpdateCheck(main);
        // With no download expected there is nothing to wait on, so the test sleeps for the
        // backend answer and then runs queued main-looper work before counting requests.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, downloads().getRequestCount());
    }
}
