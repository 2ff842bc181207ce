package com.telsavia.rider;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.telsavia.rider.databinding.StillcameralayoutBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The page's still camera: a preview, a shutter and the flash; OK hands the photo to the page as a
 * content Uri, cancel hands it null.
 */
public class StillCameraDialog implements SurfaceHolder.Callback {
    private final int width, height;
    private Listener listener;
    private Dialog dialog;
    private StillcameralayoutBinding binding;
    private Camera camera;
    private File photo;
    private boolean flashOn;

    public StillCameraDialog(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showDialog(Activity activity, String title) {
        binding = StillcameralayoutBinding.inflate(activity.getLayoutInflater());
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setContentView(binding.getRoot(), new ViewGroup.LayoutParams(width, height));
        camera = Camera.open();
        binding.surfaceView.getHolder().addCallback(this);
        binding.clickButton.setOnClickListener(v -> camera.takePicture(null, null, (data, taken) -> {
            photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(data);
            } catch (IOException e) {
                Log.e("StillCamera", "Photo not saved", e);
                photo = null;
            }
            taken.startPreview();
        }));
        binding.ok.setOnClickListener(v -> close(photo == null ? null
                : new Uri[]{FileProvider.getUriForFile(activity, activity.getPackageName(), photo)}));
        binding.cancel.setOnClickListener(v -> close(null));
        binding.toggler.setOnClickListener(v -> {
            flashOn = !flashOn;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            binding.toggler.setSelected(flashOn);
        });
        dialog.show();
    }

    private void close(Uri[] result) {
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
            Log.e("StillCamera", "No preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
