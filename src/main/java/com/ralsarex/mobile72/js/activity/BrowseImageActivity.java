package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a just-taken photo before it is attached. "Use" returns RESULT_OK with the photo's Uri as
 * the result data (the send screens read it with getData(), request 1007); back or cancel
 * returns RESULT_CANCELED.
 */
public class BrowseImageActivity extends BaseActivity implements View.OnClickListener {

	private Uri imageUri;

	public static Intent createIntent(Context context, Uri uri) {
		Intent intent = new Intent(context, BrowseImageActivity.class);
		intent.setData(uri);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_image);
		imageUri = getIntent().getData();
		findViewById(R.id.browse_image_ok).setOnClickListener(this);
		findViewById(R.id.browse_image_cancel).setOnClickListener(this);
		showImage((ImageView) findViewById(R.id.browse_image_view));
	}

	/** Camera photos are large, so the picture is decoded scaled down to about the screen size. */
	private void showImage(ImageView view) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);
			int screen = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			options.inSampleSize = Math.max(1,
					Math.max(options.outWidth, options.outHeight) / Math.max(1, screen));
			options.inJustDecodeBounds = false;
			view.setImageBitmap(decode(options));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private android.graphics.Bitmap decode(BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(imageUri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.browse_image_ok) {
			setResult(RESULT_OK, new Intent().setData(imageUri));
		}
		finish();
	}
}
