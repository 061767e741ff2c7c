/*
 * Shows the image named by the "body" extra full-screen in a ScrollPicGallery, with zoom-in,
 * zoom-out and 90-degree rotate buttons, and can save the shown image to the device photo library.
 * showbigphoto is the launcher that sets the "body" extra, which onCreate wraps in a one-entry
 * list for GalleryAdapter. Saving asks for confirmation, writes the selected view's bitmap through
 * MediaStore, then asks the media scanner to index the returned uri.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.GalleryAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.customview.ScrollPicGallery;
import com.ralsarex.mobile72.js.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SmsScrollPicsActivity extends BaseActivity {
	private ScrollPicGallery gallery;
	private List<String> srcs = new ArrayList<String>();
	private Button saveBtn;
	public final static int REQUEST_SEE_DETAIL = 51;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and fullscreen flags are set before setContentView, because
		// requestWindowFeature must come before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scroll_pic);
		gallery = (ScrollPicGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		((Button) findViewById(R.id.big)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gallery.big();
			}
		});
		((Button) findViewById(R.id.small)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gallery.small();
			}
		});
		((Button) findViewById(R.id.rotate)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press turns the image a further 90 degrees.
				gallery.rotate(90.0F);
			}
		});
		String body = getIntent().getExtras().getString("body");
		srcs.add(body);
		gallery.setAdapter(new GalleryAdapter(this, srcs));
		saveBtn = (Button) findViewById(R.id.savePhoto);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomDialog(SmsScrollPicsActivity.this)
						.setCustomTitle("提示").setMessage("是否将该图片保存到相册?")
						.setPositiveButton("保存", new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The bitmap comes from the drawable of the gallery's currently
								// selected view.
								ImageView imageView = (ImageView) gallery
										.getSelectedView();
								Bitmap photo = ((BitmapDrawable) imageView
										.getDrawable())
										.getBitmap();
								String picPath = MediaStore.Images.Media
										.insertImage(
												getContentResolver(),
												photo,
												"", "");
								// insertImage returns null when the write fails, and in that case
								// the scan broadcast and the success toast are skipped.
								if (picPath == null) {
									Toast.makeText(SmsScrollPicsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
									return;
								}
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse(picPath)));
								Toast.makeText(
										SmsScrollPicsActivity.this,
										"保存成功",
										Toast.LENGTH_SHORT)
										.show();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
	}

	/**
	 * Key handling is left entirely to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts this screen from any context, carrying the image source in the "body" extra.
	 */
	public static void showbigphoto(Context from, String body) {
		Intent intent = new Intent(from, SmsScrollPicsActivity.class);
		intent.putExtra("body", body);
		from.startActivity(intent);
	}
}
