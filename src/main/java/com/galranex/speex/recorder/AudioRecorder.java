/*
 * Runs on its own thread. It starts a stream encoder thread, waits until setRecording(true), then
 * reads 8 kHz mono 16-bit microphone audio in frames of FRAME_SIZE samples. Each frame goes to the
 * encoder, and a rough volume level is updated from it. setRecording(false) ends the loop, which
 * stops and releases the recorder and stops the encoder, while a start or read error sets failed
 * instead. The lock and volatile flags carry state between the caller's thread and this one.
 */
package com.galranex.speex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galranex.speex.encode.SpeexStreamEncoder;
import com.ralsarex.common.log.Logger;

/** 音频录制 */
public class AudioRecorder implements Runnable {

	/** 保存文件名 */
	private String filePath = null;

	static public int FRAME_SIZE = 160;
	private final Object lock = new Object(); //线程锁定对象
	private volatile boolean recording; //为true进行音频录制
	private volatile boolean failed; //是否失败
	private SpeexStreamEncoder encoder; //编码器

	/**
	 * The notify wakes run() while it waits for recording to become true. Setting false also stops
	 * the encoder right away if run() has already created it.
	 */
	public void setRecording(boolean isRecording) { //录制音频
		synchronized (lock) {
			recording = isRecording;
			if (!recording && encoder != null)
				encoder.setRunning(false); //关闭编码
			lock.notify();
		}
	}
	public int volume = 0;

	public boolean isFailed() {
		return this.failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public AudioRecorder(String file) {
		this.filePath = file;
	}

	@Override
	public void run() {
		encoder = new SpeexStreamEncoder(filePath); //编码器
		Thread encoderThread = new Thread(encoder); //启动编码器
		encoder.setRunning(true);
		encoderThread.start();

		synchronized (this.lock) {
			// Loops on the flag so that a spurious wakeup or a notify with false keeps the thread
			// waiting.
			while (!this.recording) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
					throw new IllegalStateException("Wait() interrupted!", e);
				}
			}
		}
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); //线程优先级
		int bufferRead = 0;
		// This is only the minimum internal buffer for the format; each read still asks for
		// FRAME_SIZE samples.
		int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		short[] tempBuffer = new short[FRAME_SIZE]; //按帧大小定义记录buf
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		// If the recorder cannot start, the failure is marked, the recorder is released and the
		// encoder is stopped before returning.
		try {
			record.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			setFailed(true);
			record.release();
			encoder.setRunning(false);
			return;
		}
		long sum = 0;
		while (true) {
			if (this.recording) {
				bufferRead = record.read(tempBuffer, 0, FRAME_SIZE); //读录音数据
				// Any negative read count ends the loop as a failure, and all three branches act
				// the same.
				if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
					setFailed(true);
					break;
				} else if (bufferRead == AudioRecord.ERROR_BAD_VALUE) {
					setFailed(true);
					break;
				} else if (bufferRead < 0) {
					setFailed(true);
					break;
				}
				encoder.putData(tempBuffer, bufferRead); //编码
				sum = 0;
				// Squares every second sample, then scales the sum to a small level. For example,
				// with 160 samples of 1000 the sum is 80,000,000, the level is 250000, /10000
				// gives 25, >>1 gives 12, /10 gives 1, and +1 gives 2. Silence gives 1.
				for (int i = 0; i < bufferRead; i = i + 2) {
					sum += tempBuffer[i] * tempBuffer[i];
				}
				float db = (float) sum / bufferRead / 2;
				int dbmo = (int) db;
				volume = Math.abs(dbmo / 10000);
				volume = volume >> 1;
				volume /= 10;
				volume += 1;
			} else {
				Logger.log("====tell encoder to start");
				record.stop();
				record.release();
				Logger.log("====tell encoder to stop");
				encoder.setRunning(false);
				break;
			}
		}
		// After a read failure the loop exits without releasing, so the recorder is released and
		// the encoder stopped here.
		if (isFailed()) {
			record.release();
			encoder.setRunning(false);
		}
	}
}
