/*
 * Drives video capture through the recorder field: null means idle, non-null means recording. The
 * record button toggles between startRecording and stopRecording. OK and cancel both stop any
 * recording before close releases the camera and hands back the file or null. While recording,
 * tick reposts itself every second on the main thread to show elapsed time and blink a dot, and
 * stopRecording removes it. Switching cameras is ignored while recording, and after a switch the
 * preview is reattached to the new camera.
 */
package com.telsavia.rider;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.telsavia.rider.databinding.VideocameralayoutBinding;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The page's video camera: a preview, record and stop with the time recorded, the back or front
 * camera and the flash; OK hands the video to the page as a content Uri, cancel hands it null.
 */
public class VideoCaptureDialog extends CameraDialog {
    /**
     * Kept as a field because tick and the recording methods reach the views after showDialog
     * returns.
     */
    private VideocameralayoutBinding binding;
    /**
     * Starts as BACK, which matches the camera that open() in CameraDialog takes.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder recorder;
    private File video;
    private long startedAt;
    /**
     * Uses the main looper, so tick updates the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime does not jump when the wall clock changes. For 125 s: 125 / 60 = 2
            // and 125 % 60 = 5, shown as 02:05. From 100 minutes the field grows to three digits.
            long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
            binding.tvRecorderMessage.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            binding.blink.setVisibility(binding.blink.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            // Reposts itself; only stopRecording's removeCallbacks ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public void showDialog(Activity activity, String title) {
        binding = VideocameralayoutBinding.inflate(activity.getLayoutInflater());
        open(activity, title);
        dialog.setContentView(binding.getRoot());
        binding.svRecorderPreview.getHolder().addCallback(this);
        // recorder doubles as the recording flag, so one button both starts and stops.
        binding.btnVideoRecord.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording(activity);
            } else {
                stopRecording();
            }
        });
        binding.ibtnVideoOk.setOnClickListener(v -> {
            // Stopping first finalises the file and relocks the camera before close releases it;
            // stopRecording does nothing when idle. If nothing was recorded, video is still null
            // and the page gets null.
            stopRecording();
            close(uris(activity, video));
        });
        binding.ibtnVideoCancel.setOnClickListener(v -> {
            stopRecording();
            close(null);
        });
        binding.direChanger.setOnClickListener(v -> switchCamera());
        // TORCH keeps the light on continuously for video, whereas the still camera uses
        // FLASH_MODE_ON.
        binding.toggler.setOnClickListener(v -> toggleFlash(v, Camera.Parameters.FLASH_MODE_TORCH));
        dialog.show();
    }

    private void startRecording(Activity activity) {
        // Each recording gets a new timestamped file in the app's Movies folder; an earlier file
        // is left on disk, and only the latest is handed on.
        video = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        // MediaRecorder can use the camera only once it is unlocked; every path out of recording
        // locks it again. The setters follow the order MediaRecorder requires: sources, then
        // format, then encoders and output, then prepare.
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
            // On failure everything is reset, so recorder stays null and the button still means
            // start.
            recorder.release();
            recorder = null;
            video = null;
            camera.lock();
            return;
        }
        recorder.start();
        // Taken after start, so the first tick shows 00:00.
        startedAt = SystemClock.elapsedRealtime();
        binding.btnVideoRecord.setSelected(true);
        // post runs tick at once; it then repeats each second.
        handler.post(tick);
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        // Relocking hands the camera back before close releases it or switchCamera replaces it.
        camera.lock();
        // The last elapsed time stays on screen; only the ticks and the dot stop.
        handler.removeCallbacks(tick);
        binding.blink.setVisibility(View.INVISIBLE);
        binding.btnVideoRecord.setSelected(false);
    }

    /**
     * Opens the first camera facing the other way, if the device has one; not while recording.
     */
    private void switchCamera() {
        // The recorder holds the current camera, so a switch mid-recording is ignored.
        if (recorder != null) {
            return;
        }
        int wanted = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera with the wanted facing wins. If there is none, nothing is released and
        // facing stays as it was.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                camera.release();
                camera = Camera.open(i);
                facing = wanted;
                // The surface was not recreated, so surfaceCreated is called by hand to attach it
                // to the new camera and start its preview.
                surfaceCreated(binding.svRecorderPreview.getHolder());
                return;
            }
        }
    }
}
