/*
 * Previews an image named by the intent's data URI and, on OK, returns that image's local path to
 * the caller as the "filePath" result. onCreate must run setContentView, initViews, setListeners
 * and loadIntentData in that order, since the lookups and the image loading need the inflated
 * layout. Only "http" and "file" schemes are handled. An http image is shown through the shared
 * image loader but never sets filePath, so OK then returns nothing. A file URI is resolved to a
 * path and decoded locally.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralsarex.common.util.UriPathHelper;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.widget.ZoomableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UploadPicAttachmentsActivity extends BaseActivity {
	private ImageView backButton;
	private ZoomableImageView imageView;
	private View toolBar;
	private RelativeLayout container;
	private EditText editText;
	private View okButton;
	private CheckBox checkBox;
	private Uri dataUri;
	/**
	 * Starts empty so OK does nothing until a file URI has supplied a path.
	 */
	private String filePath = "";

	/**
	 * Views are found through the activity, not through the passed root, so setContentView must
	 * have run first. The root is used only for its background colour.
	 */
	private void initViews(View view) {
		backButton = (ImageView) findViewById(R.id.back);
		imageView = (ZoomableImageView) findViewById(R.id.zoomable_image);
		container = (RelativeLayout) findViewById(R.id.relativelayout1);

		toolBar = findViewById(R.id.big_image_tool_bar);
		toolBar.setVisibility(View.VISIBLE);

		editText = (EditText) findViewById(R.id.edittext);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		// The shared layout's caption field and checkbox are hidden because this screen only
		// previews and confirms.
		editText.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);

		okButton = findViewById(R.id.ok_btn);

		container.setVisibility(View.VISIBLE);
		view.setBackgroundColor(getResources().getColor(R.color.white_gray));
	}

	/**
	 * 加载图片
	 * 
	 * @param localFilePath
	 */
	private void loadImage(String localFilePath) {
		try {
			// The screen width in pixels is passed as both the width and the height bound for
			// decoding.
			int size = getResources().getDisplayMetrics().widthPixels;
			Bitmap bitmap = BitmapUtils.decodeSampledBitmap(localFilePath,
					size, size);
			// A null decode shows a toast and closes the screen without setting a result.
			if (bitmap == null) {
				Toast.makeText(this, "无法打开图片", Toast.LENGTH_SHORT).show();
				finish();
			} else
				imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			// Other decode failures are only logged, and the screen stays open with no image.
			e.printStackTrace();
		}
	}

	private void returnResult(String filePath) {
		// A blank path returns silently, leaving the activity open and no result set.
		if (StringUtils.isBlank(filePath)) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("filePath", filePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnResult(filePath);
			}
		});
	}

	private void loadIntentData() {
		if (getIntent() != null) {
			dataUri = getIntent().getData();
		}

		if (dataUri != null) {
			String scheme = dataUri.getScheme();
			// The comparison is an exact match on "http", so "https", "content" and other schemes
			// fall through both branches and show nothing.
			if ("http".equals(scheme)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheOnDisc()
						.showStubImage(R.drawable.default_image)
						.showImageForEmptyUri(R.drawable.default_image)
						.showImageOnFail(R.drawable.default_image).build();
				// Loads asynchronously with disc caching, using the default image as stub,
				// empty-URI and failure placeholder.
				TApplication.getInstance().imageLoader.displayImage(dataUri.toString(), imageView, options);
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				filePath = UriPathHelper.getPath(UploadPicAttachmentsActivity.this,
						dataUri);
				loadImage(filePath);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_sendto_photo_wall, null);

		setContentView(contentView);
		setTitle(R.string.photo);

		initViews(contentView);
		setListeners();
		loadIntentData();
	}
}
