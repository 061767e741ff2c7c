/*
 * Plays the video named by the "url" extra in a VideoPlayView, with "title" as its caption. The
 * screen is locked to portrait or landscape according to the "isPortrait" extra. Configuration
 * changes switch the view's layout, and the lifecycle callbacks set its active flag, stop it on
 * pause and release it on destroy.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.belvilor.videodemo.video.VideoPlayView;
import com.ralsarex.mobile72.js.R;

public class VideoPlayActivity extends Activity {
	private VideoPlayView playView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than portrait, including undefined, takes the landscape layout.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			playView.setPortrait();
		} else {
			playView.setLandscape();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_main);
		playView = (VideoPlayView) findViewById(R.id.view_video_play_webview);
		// 获取路径
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// A null, empty or literal "undefined" URL shows a toast and finishes without configuring
		// the view.
		if (url == null || url.equals("undefined") || url.equals("")) {
			Toast.makeText(VideoPlayActivity.this, "无法播放视频", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			playView.setUrl(url);
			playView.setTitle(title);
			// Defaults to false, so the screen is forced to landscape unless portrait is
			// requested.
			boolean isPortrait = getIntent().getBooleanExtra("isPortrait",
					false);
			// 设置屏幕显示形式
			if (isPortrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs even when the URL was rejected, because playView is looked up before the URL check.
		playView.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the view inactive before stopping playback whenever the activity leaves the
		// foreground.
		playView.setIsActive(false);
		playView.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the view's URL to "" when the activity returns from being stopped.
		playView.setUrl("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		playView.setIsActive(true);
	}

}
