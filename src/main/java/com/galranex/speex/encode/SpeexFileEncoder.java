package com.galranex.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays a voice file written by SpeexStreamEncoder (WAV, 16-bit PCM mono) through an AudioTrack.
 * BackgroundEncoder runs encode() on its own thread; interrupting that thread stops the playback.
 */
public class SpeexFileEncoder {

	private final File file;

	public SpeexFileEncoder(File file) {
		this.file = file;
	}

	public void encode() throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		AudioTrack track = null;
		try {
			byte[] header = new byte[SpeexStreamEncoder.HEADER_SIZE];
			in.readFully(header);
			ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			if (!"RIFF".equals(new String(header, 0, 4)) || !"WAVE".equals(new String(header, 8, 4))) {
				throw new IOException("not a voice file: " + file);
			}
			int sampleRate = h.getInt(24);
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			track.play();
			byte[] chunk = new byte[Math.max(bufferSize, 320) & ~1];
			short[] samples = new short[chunk.length / 2];
			while (!Thread.currentThread().isInterrupted()) {
				int read = in.read(chunk);
				if (read < 0) {
					break;
				}
				if (read % 2 != 0) {
					chunk[read++] = in.readByte();
				}
				ByteBuffer.wrap(chunk, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
						.get(samples, 0, read / 2);
				track.write(samples, 0, read / 2);
			}
			track.stop();
		} finally {
			if (track != null) {
				track.release();
			}
			in.close();
		}
	}
}
