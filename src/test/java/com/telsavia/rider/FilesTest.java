/*
 * Exercises MainActivity's file handling through the page's JavaScript interface and the WebView's
 * chrome client under Robolectric. Before each test, Device resets the backend and the device,
 * Downloads is created, and the web app is started with every permission and consent. Save, share
 * and download calls are checked by the bytes on disk and by the intent the app starts next. File
 * chooser requests go through pageAsksFor, whose callback appends each answer to chosen in order.
 * The camera dialogs are found with ShadowDialog and driven by clicking their buttons.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Files between the page and the device: what the page saves, shares and downloads, and what it
 * asks for through its file chooser (a picked file, a photo or a video).
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * A few arbitrary bytes; each writing test compares the file on disk with them byte for byte.
     */
    private static final byte[] BYTES = {37, 80, 68, 70};
    private MainActivity main;
    private File downloads;
    /**
     * Every chooser answer is appended here, null ones included, so its size counts the answers
     * and index 1 is the second request's answer.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created before the app starts, so each test writes into an existing folder.
        downloads.mkdirs();
        main = Device.startWebApp();
    }

    /** The page asks for a file of the kind it set, as the WebView does for an input element. */
    private void pageAsksFor(String kind) {
        // The kind is set through disableFileChhoserfunction before the chooser opens; the tests
        // below pass "File", "Camera" or "Video".
        Device.page(main).disableFileChhoserfunction(kind);
        WebChromeClient chrome = shadowOf(Device.webView(main)).getWebChromeClient();
        // chosen::add is passed as the ValueCallback, so whatever the app hands back is recorded.
        // The params are null, so the kind set above is all the app has to go on.
        chrome.onShowFileChooser(Device.webView(main), chosen::add, null);
    }

    @Test
    public void aSavedFileIsWrittenToDownloadsAndOpened() throws Exception {
        // The name has no extension, so the app adds .pdf: invoice-7 becomes invoice-7.pdf.
        Device.page(main).sendToAndForDownload(BYTES, "invoice-7");
        assertArrayEquals(BYTES, Files.readAllBytes(new File(downloads, "invoice-7.pdf").toPath()));
        Intent viewer = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer gets a FileProvider content Uri under the downloads path rather than a file
        // path, with read permission granted by flag.
        assertEquals("content://com.telsavia.rider/downloads/invoice-7.pdf", viewer.getDataString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aSharedFileGoesToTheShareChooser() throws Exception {
        Device.page(main).shareFile(BYTES, "receipt");
        // Sharing writes the file into Downloads first, just like saving.
        assertTrue(new File(downloads, "receipt.pdf").exists());
        Intent chooser = Device.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its stream is the same
        // kind of content Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.telsavia.rider/downloads/receipt.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void aDownloadKeepsItsOwnExtension() throws Exception {
        // With an explicit extension, photo and png give photo.png, and no .pdf is appended.
        Device.page(main).downloadFile(BYTES, "photo", "png");
        assertArrayEquals(BYTES, Files.readAllBytes(new File(downloads, "photo.png").toPath()));
        assertFalse(new File(downloads, "photo.png.pdf").exists());
        assertEquals("content://com.telsavia.rider/downloads/photo.png", Device.nextStarted().getDataString());
    }

    @Test
    public void aNameLeavingDownloadsIsRefused() {
        // "../escaped" would resolve outside Downloads. Both save and download throw IOException
        // instead of writing.
        assertThrows(IOException.class, () -> Device.page(main).sendToAndForDownload(BYTES, "../escaped"));
        assertThrows(IOException.class, () -> Device.page(main).downloadFile(BYTES, "../../escaped", "txt"));
        // Checks that nothing reached the parent folder either.
        assertFalse(new File(downloads.getParentFile(), "escaped.pdf").exists());
    }

    @Test
    public void aFilePickedInTheSystemPickerReachesThePage() {
        pageAsksFor("File");
        // The File kind starts a system chooser for a result instead of opening a dialog.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/file/12");
        // RESULT_OK with a data Uri reaches the callback as a one-element array.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));

        pageAsksFor("File");
        // A cancelled picker still answers the callback, with null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }

    @Test
    public void withoutTheCameraPermissionTheCameraIsAskedFor() {
        // Camera permission is revoked after startup, so the request must come from the Camera
        // branch itself.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.CAMERA);
        pageAsksFor("Camera");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // No camera dialog is shown while the permission is missing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aConfirmedPhotoReachesThePageAndCancelGivesNull() throws Exception {
        pageAsksFor("Camera");
        Dialog camera = ShadowDialog.getLatestDialog();
        // The flash toggle starts off, so one click selects it.
        camera.findViewById(R.id.toggler).performClick();
        assertTrue(camera.findViewById(R.id.toggler).isSelected());
        // A shutter press saves a photo, so OK has a file to hand on.
        camera.findViewById(R.id.clickButton).performClick();
        camera.findViewById(R.id.ok).performClick();
        assertFalse(camera.isShowing());
        Uri photo = chosen.get(0)[0];
        // The Uri lies under the provider's captures path, not under downloads.
        assertTrue(photo.toString(), photo.toString().startsWith("content://com.telsavia.rider/captures/"));
        // A successful openInputStream shows the provider maps the Uri to the written file.
        assertNotNull("the photo is readable through the provider", main.getContentResolver().openInputStream(photo));

        pageAsksFor("Camera");
        // The second request opens a new dialog, and cancel hands back null as the second answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertNull(chosen.get(1));
    }

    @Test
    public void aConfirmedVideoReachesThePageAndCancelGivesNull() {
        // Registers two cameras, id 0 facing back by default and id 1 facing front, so the switch
        // finds the front one at id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        pageAsksFor("Video");
        Dialog video = ShadowDialog.getLatestDialog();
        // The dialog starts on the back camera, so one switch opens id 1.
        video.findViewById(R.id.direChanger).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The first click starts recording and selects the button; the second stops it and clears
        // the selection.
        video.findViewById(R.id.btn_video_record).performClick();
        assertTrue(video.findViewById(R.id.btn_video_record).isSelected());
        video.findViewById(R.id.btn_video_record).performClick();
        assertFalse(video.findViewById(R.id.btn_video_record).isSelected());
        // OK finds no running recording, closes the dialog and hands on the .mp4 just made.
        video.findViewById(R.id.ibtn_video_ok).performClick();
        assertFalse(video.isShowing());
        assertTrue(chosen.get(0)[0].toString().startsWith("content://com.telsavia.rider/captures/"));
        assertTrue(chosen.get(0)[0].toString().endsWith(".mp4"));

        pageAsksFor("Video");
        // Cancel before any recording gives null as the second answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_video_cancel).performClick();
        assertNull(chosen.get(1));
    }
}
