package com.ralsarex.mobile72.js.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/** The voice clips of the feed, the message detail and the homework detail. */
public class VoiceClip {

	/**
	 * A new player for the clip at path, prepared off the UI thread and started when ready. done
	 * runs when it ends, failed when it cannot be prepared or played. When the clip cannot be
	 * opened, the player is released, failed runs and null is returned.
	 */
	public static MediaPlayer play(String path, MediaPlayer.OnCompletionListener done, final Runnable failed) {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(done);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				failed.run();
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
			return player;
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			player.release();
			failed.run();
			return null;
		}
	}
}
