/*
 * Encodes a file on a background thread with a file encoder built in the constructor. stopped and
 * encodeThread are static and shared by all instances, so a new instance resets stopped. stop and
 * isRunning act on the most recently started thread.
 */
package com.galranex.speex.recorder;

import com.galranex.speex.encode.SpeexFileEncoder;

import java.io.File;

public class BackgroundEncoder {
	private static boolean stopped;
	private static Thread encodeThread;
	private String filePath = null;
	private SpeexFileEncoder speexEncoder = null;
	boolean active = true;

	public BackgroundEncoder(String file) {
		stopped = false;
		this.filePath = file;
		try {
			speexEncoder = new SpeexFileEncoder(new File(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		EncodeThread eThread = new EncodeThread();
		encodeThread = new Thread(eThread);
		stopped = false;
		encodeThread.start();
	}

	public void stop() {
		if (encodeThread != null) {
			stopped = true;
			encodeThread.interrupt();
		}
	}

	public boolean isRunning() {
		return encodeThread != null ? encodeThread.isAlive() : false;
	}

	class EncodeThread extends Thread {

		@Override
		public void run() {
			try {
				// Skips encoding when the constructor could not build the encoder, or when stop
				// ran before this thread began.
				if (speexEncoder != null && !stopped)
					speexEncoder.encode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
