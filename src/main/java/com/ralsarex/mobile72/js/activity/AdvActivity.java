package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

import java.io.File;

/**
 * 加载页广告。Shows the loading image that SplashActivity, LoginActivity or BaseFragment saved as
 * "loading_" + SP loading_history_local<userId> + ".jpg" in the workspace download folder, for a
 * few seconds or until skipped, then opens MainActivity. With extra from=1 (BaseFragment, main
 * screen already running) it only closes.
 */
public class AdvActivity extends BaseActivity {

	private static final long SHOW_TIME = 3000;

	private final Handler handler = new Handler();
	private boolean leaving = false;

	private final Runnable leaveTask = new Runnable() {
		@Override
		public void run() {
			leave();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_adv);

		String key = app.getSp().getString(
				"loading_history_local" + getDefaultAccount().getUserId(), "");
		File image = new File(app.getWorkspaceDownload(), "loading_" + key + ".jpg");
		// Without a downloaded image there is nothing to show, so the main screen follows at once.
		if (TextUtils.isEmpty(key) || !image.exists()) {
			leave();
			return;
		}
		((ImageView) findViewById(R.id.adv_image)).setImageBitmap(
				BitmapFactory.decodeFile(image.getPath()));
		findViewById(R.id.adv_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		handler.postDelayed(leaveTask, SHOW_TIME);
	}

	private void leave() {
		if (leaving) {
			return;
		}
		leaving = true;
		handler.removeCallbacks(leaveTask);
		if (getIntent().getIntExtra("from", 0) != 1) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("needversionupdate", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}

	/** Back skips the advert like the skip button, instead of leaving the app. */
	@Override
	public void onBackPressed() {
		leave();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(leaveTask);
		super.onDestroy();
	}
}
