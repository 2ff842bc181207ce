package com.telsavia.rider;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.core.content.FileProvider;

import com.telsavia.rider.databinding.VideocameralayoutBinding;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The page's video camera: a preview, record and stop with the time recorded, the back or front
 * camera and the flash; OK hands the video to the page as a content Uri, cancel hands it null.
 */
public class VideoCaptureDialog implements SurfaceHolder.Callback {
    private Listener listener;
    private Dialog dialog;
    private VideocameralayoutBinding binding;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder recorder;
    private File video;
    private boolean flashOn;
    private long startedAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
            binding.tvRecorderMessage.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            binding.blink.setVisibility(binding.blink.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            handler.postDelayed(this, 1000);
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showDialog(Activity activity, String title) {
        binding = VideocameralayoutBinding.inflate(activity.getLayoutInflater());
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setContentView(binding.getRoot());
        camera = Camera.open();
        binding.svRecorderPreview.getHolder().addCallback(this);
        binding.btnVideoRecord.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording(activity);
            } else {
                stopRecording();
            }
        });
        binding.ibtnVideoOk.setOnClickListener(v -> {
            stopRecording();
            close(video == null ? null : new Uri[]{FileProvider.getUriForFile(activity, activity.getPackageName(), video)});
        });
        binding.ibtnVideoCancel.setOnClickListener(v -> {
            stopRecording();
            close(null);
        });
        binding.direChanger.setOnClickListener(v -> switchCamera());
        binding.toggler.setOnClickListener(v -> {
            flashOn = !flashOn;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            binding.toggler.setSelected(flashOn);
        });
        dialog.show();
    }

    private void startRecording(Activity activity) {
        video = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(video.getPath());
        recorder.setPreviewDisplay(binding.svRecorderPreview.getHolder().getSurface());
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("VideoCapture", "Recorder not prepared", e);
            recorder.release();
            recorder = null;
            video = null;
            camera.lock();
            return;
        }
        recorder.start();
        startedAt = SystemClock.elapsedRealtime();
        binding.btnVideoRecord.setSelected(true);
        handler.post(tick);
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        camera.lock();
        handler.removeCallbacks(tick);
        binding.blink.setVisibility(View.INVISIBLE);
        binding.btnVideoRecord.setSelected(false);
    }

    /**
     * Opens the first camera facing the other way, if the device has one; not while recording.
     */
    private void switchCamera() {
        if (recorder != null) {
            return;
        }
        int wanted = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                camera.release();
                camera = Camera.open(i);
                facing = wanted;
                surfaceCreated(binding.svRecorderPreview.getHolder());
                return;
            }
        }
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
            Log.e("VideoCapture", "No preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
