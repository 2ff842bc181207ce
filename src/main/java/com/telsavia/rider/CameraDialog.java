package com.telsavia.rider;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * What the still and the video camera dialogs share: a full-screen dialog with the camera
 * previewing on its surface, the flash, and handing the captured file to the page.
 */
abstract class CameraDialog implements SurfaceHolder.Callback {
    Listener listener;
    Dialog dialog;
    Camera camera;
    private boolean flashOn;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Creates the dialog and opens the first back-facing camera. */
    void open(Activity activity, String title) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        camera = Camera.open();
    }

    /** Turns the flash to flashMode or off; the toggler shows which. */
    void toggleFlash(View toggler, String flashMode) {
        flashOn = !flashOn;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashOn ? flashMode : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        toggler.setSelected(flashOn);
    }

    /** The file as the page's WebView can read it, or null for none. */
    static Uri[] uris(Activity activity, File file) {
        return file == null ? null : new Uri[]{FileProvider.getUriForFile(activity, activity.getPackageName(), file)};
    }

    void close(Uri[] result) {
        camera.release();
        dialog.dismiss();
        listener.fileSelected(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "No preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
