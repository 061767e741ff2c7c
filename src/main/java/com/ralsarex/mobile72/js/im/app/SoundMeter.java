package com.ralsarex.mobile72.js.im.app;

import android.media.MediaRecorder;

import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Voice recording from the microphone into a file of FileUtil.PHOTO. start begins a take (once
 * per take), stop ends it and frees the recorder.
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	/** Starts recording into FileUtil.PHOTO/name; does nothing while a take is running. */
	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		new File(FileUtil.PHOTO).mkdirs();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(FileUtil.PHOTO + File.separator + name);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			LogUtil.e("SoundMeter", e.getMessage());
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// a take stopped before any sound was written leaves no usable file
				LogUtil.e("SoundMeter", e.getMessage());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** Loudness since the last call, from 0 (silence) to about 12 (loudest); 0 when not recording. */
	public double getAmplitude() {
		return mRecorder != null ? mRecorder.getMaxAmplitude() / 2700.0 : 0;
	}
}
