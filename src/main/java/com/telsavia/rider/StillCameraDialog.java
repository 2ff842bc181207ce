/*
 * Builds the still-photo dialog on top of CameraDialog: it inflates the layout, opens the dialog
 * and camera, registers itself as the surface callback so the preview starts once the surface
 * exists, and wires the buttons. Each shutter press writes the JPEG to a new file in the app's
 * Pictures folder and replaces photo, so OK passes on only the last saved shot.
 */
package com.telsavia.rider;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;

import com.telsavia.rider.databinding.StillcameralayoutBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The page's still camera: a preview, a shutter and the flash; OK hands the photo to the page as a
 * content Uri, cancel hands it null.
 */
public class StillCameraDialog extends CameraDialog {
    /**
     * Dialog content size; a ViewGroup.LayoutParams constant such as MATCH_PARENT works here too.
     */
    private final int width, height;
    private File photo;

    public StillCameraDialog(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void showDialog(Activity activity, String title) {
        StillcameralayoutBinding binding = StillcameralayoutBinding.inflate(activity.getLayoutInflater());
        // open must come before setContentView because it creates the dialog.
        open(activity, title);
        dialog.setContentView(binding.getRoot(), new ViewGroup.LayoutParams(width, height));
        binding.surfaceView.getHolder().addCallback(this);
        binding.clickButton.setOnClickListener(v -> camera.takePicture(null, null, (data, taken) -> {
            photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(data);
            } catch (IOException e) {
                Log.e("StillCamera", "Photo not saved", e);
                // A failed write clears photo, so OK then hands the page null instead of a partial
                // file.
                photo = null;
            }
            // takePicture stops the preview, so restarting it lets the rider shoot again.
            taken.startPreview();
        }));
        // OK before any photo was taken also hands the page null.
        binding.ok.setOnClickListener(v -> close(uris(activity, photo)));
        binding.cancel.setOnClickListener(v -> close(null));
        binding.toggler.setOnClickListener(v -> toggleFlash(v, Camera.Parameters.FLASH_MODE_ON));
        dialog.show();
    }
}
