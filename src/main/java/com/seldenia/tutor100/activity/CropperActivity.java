/*
 * Lets the user crop and rotate a photo whose file path arrives in the "image" extra, then returns
 * the result to the caller. The image is decoded within the screen size that BaseActivity.onCreate
 * stored in Config; that method runs first through super.onCreate. Tapping ok saves the crop and
 * finishes with result code 1 and the saved path in "path". Tapping again finishes with code 2 to
 * ask for a retake. The title-bar back finishes without setting any result.
 */
package com.seldenia.tutor100.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.edmodo.cropper.CropImageView;
import com.seldenia.tutor100.base.Config;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.ui.component.TitleBar;
import com.seldenia.tutor100.ui.component.TitleBar.Style;
import com.seldenia.tutor100.utils.BitmapUtil;
import com.seldenia.tutor100.utils.ResHelper;

public class CropperActivity extends BaseActivity implements OnClickListener{
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private String mImagePath;
	private CropImageView cropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResHelper.getLayoutResIDByName(this, "activity_cropper"));
		init();
	}

	private void init() {
		TitleBar titleBar=(TitleBar) findViewById(ResHelper.getIdResIDByName(this, "titlebar"));
    	titleBar.bindActivity(this);
    	titleBar.setDisplayName("拍照", Style.MAIN, new OnClickListener(){
    		@Override
			public void onClick(View v) {
				finish();
			}
    	});
		cropImageView = (CropImageView)findViewById(ResHelper.getIdResIDByName(this, "cropImageView"));
		// The equal 10:10 ratio is only a default; with fixed ratio turned off, the crop frame can
		// take any shape.
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setFixedAspectRatio(false);
		cropImageView.setGuidelines(0);
		
		mImagePath=getIntent().getStringExtra("image");
		// With no path, or an empty one, nothing is loaded and the view stays blank.
		if (mImagePath!=null&&!"".equals(mImagePath)) {
			int width=Config.EXACT_SCREEN_WIDTH;
			int height=Config.EXACT_SCREEN_HEIGHT;
			Bitmap bitmap= BitmapUtil.decodeFile(mImagePath,width,height);
			cropImageView.setImageBitmap(bitmap);
		}
		findViewById(ResHelper.getIdResIDByName(this, "again")).setOnClickListener(this);
		findViewById(ResHelper.getIdResIDByName(this, "ok")).setOnClickListener(this);
		findViewById(ResHelper.getIdResIDByName(this, "rotate_left")).setOnClickListener(this);
		findViewById(ResHelper.getIdResIDByName(this, "rotate_right")).setOnClickListener(this);
	}


	@Override
	protected void onTaskCallback(Task task) {
		
	}
	@Override
	public void onClick(View v) {
		// cropImageView is null after a crop, so taps that arrive after cropImage are ignored.
		if (cropImageView==null) {
			return;
		}
		int id=v.getId();
		if (id==ResHelper.getIdResIDByName(this, "ok")) {
			cropImage();
		}else if (id==ResHelper.getIdResIDByName(this, "rotate_left")) {
			// Rotation is in degrees: a quarter turn in either direction.
			cropImageView.rotateImage(-90);
		}else if (id==ResHelper.getIdResIDByName(this, "rotate_right")) {
			cropImageView.rotateImage(90);
		}else if (id==ResHelper.getIdResIDByName(this, "again")) {
			cropImageView.setImageBitmap(null);
			setResult(2);
			finish();
		}
	}
	
	/**
	    * 裁剪图片
	    */
	private void cropImage() {
		Bitmap bitmap= cropImageView.getCroppedImage();
		// The crop is written to a file and only its path goes back to the caller, so the bitmap
		// can be recycled right away.
		mImagePath=BitmapUtil.saveImageView(this, bitmap);
		bitmap.recycle();
		cropImageView.clear();
		cropImageView=null;
		
		Intent intent=new Intent();
		intent.putExtra("path", mImagePath);
		setResult(1,intent);
		finish();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
}
