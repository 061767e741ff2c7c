package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

import java.io.File;

/**
 * Records a video with the camera (the callers release their own camera first) into the
 * workspace video folder. Stopping returns RESULT_OK with the file path as "pick_video_path";
 * if recording could not run (camera or microphone refused) the path is empty, which the callers
 * report. Leaving without recording returns RESULT_CANCELED.
 */
public class PickVideoActivity extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener {

	private SurfaceView surfaceView;
	private Button recordButton;
	private Camera camera;
	private MediaRecorder recorder;
	private File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_video);
		surfaceView = (SurfaceView) findViewById(R.id.pick_video_surface);
		surfaceView.getHolder().addCallback(this);
		recordButton = (Button) findViewById(R.id.pick_video_record);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			returnPath("");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		if (camera == null) {
			returnPath("");
			return;
		}
		videoFile = new File(app.getWorkspaceVideo(), "video_" + System.currentTimeMillis() + ".mp4");
		try {
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			recorder.setOutputFile(videoFile.getPath());
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.setOrientationHint(90);
			recorder.prepare();
			recorder.start();
			recordButton.setText(R.string.pick_video_stop);
		} catch (Exception e) {
			e.printStackTrace();
			returnPath("");
		}
	}

	private void stopRecording() {
		String path = videoFile.getPath();
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing usable was recorded (e.g. stopped at once).
			e.printStackTrace();
			path = "";
		}
		returnPath(path);
	}

	private void returnPath(String path) {
		release();
		setResult(RESULT_OK, new Intent().putExtra("pick_video_path", path));
		finish();
	}

	private void release() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			camera.lock();
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera == null && surfaceView.getHolder().getSurface().isValid()) {
			surfaceCreated(surfaceView.getHolder());
		}
	}

	/**
	 * Leaving while recording keeps what was recorded; otherwise the camera is freed and is
	 * opened again on resume or when the surface comes back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (recorder != null) {
			stopRecording();
		} else {
			release();
		}
	}
}
