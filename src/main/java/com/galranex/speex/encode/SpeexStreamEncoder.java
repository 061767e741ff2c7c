package com.galranex.speex.encode;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes the frames AudioRecorder hands over into the voice file, on its own thread. No Speex codec
 * is available, so the file is a WAV file of the recorder's samples (16-bit PCM, mono, 8000 Hz),
 * which SpeexFileEncoder plays. run() ends once running is false and every frame is written.
 */
public class SpeexStreamEncoder implements Runnable {

	public static final int SAMPLE_RATE = 8000;
	/** Size of the WAV header written before the samples. */
	static final int HEADER_SIZE = 44;

	private final String filePath;
	private final LinkedBlockingQueue<short[]> frames = new LinkedBlockingQueue<short[]>();
	private volatile boolean running;

	public SpeexStreamEncoder(String filePath) {
		this.filePath = filePath;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** Queues the first size samples of data (copied, so the caller may reuse its buffer). */
	public void putData(short[] data, int size) {
		if (size > 0) {
			frames.add(Arrays.copyOf(data, size));
		}
	}

	@Override
	public void run() {
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(filePath, "rw");
			out.setLength(0);
			out.write(header(0));
			int dataBytes = 0;
			while (running || !frames.isEmpty()) {
				short[] frame = frames.poll(20, TimeUnit.MILLISECONDS);
				if (frame == null) {
					continue;
				}
				ByteBuffer bytes = ByteBuffer.allocate(frame.length * 2).order(ByteOrder.LITTLE_ENDIAN);
				bytes.asShortBuffer().put(frame);
				out.write(bytes.array());
				dataBytes += frame.length * 2;
			}
			out.seek(0);
			out.write(header(dataBytes));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** RIFF/WAVE header for dataBytes bytes of 16-bit mono PCM at SAMPLE_RATE. */
	private static byte[] header(int dataBytes) {
		ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataBytes);
		return b.array();
	}
}
