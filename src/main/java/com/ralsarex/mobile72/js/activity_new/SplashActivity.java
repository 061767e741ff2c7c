package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen of the old version: shows the start picture that LoginActivity downloads (else the
 * built-in one) for two seconds, then opens the home tabs when a user is signed in, else the login.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Stream for BitmapFactory whose skip() really skips: when the wrapped stream skips nothing,
	 * one byte is read instead, until n bytes are passed or the stream ends.
	 */
	public static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long skipped = 0;
			while (skipped < n) {
				long step = in.skip(n - skipped);
				if (step == 0) {
					if (read() < 0) {
						break;
					}
					step = 1;
				}
				skipped += step;
			}
			return skipped;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_splash);
		if (new File(STA_PIC_FILE_NAME).exists()) {
			((ImageView) findViewById(R.id.splash_image)).setImageBitmap(BitmapFactory.decodeFile(STA_PIC_FILE_NAME));
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Class<?> next = ChmobileApplication.mUser != null && getApi().getAccessToken() != null
						? HomeTabActivity.class : LoginActivity.class;
				startActivity(new Intent(SplashActivity.this, next));
				finish();
			}
		}, 2000);
	}
}
