package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.js.activity.base.BaseActivity;

/**
 * Shows a picture picked for a message or post (extra "file_name": its path) with "删除" and
 * "返回". Delete finishes with RESULT_OK so the caller drops the picture from its list; back
 * finishes with no result.
 */
public class ShuoShuoDeletePic extends BaseActivity implements View.OnClickListener {

	private Button btnDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// half the width and height is enough for a preview
		options.inSampleSize = 2;
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("file_name"), options));
		btnDelete = new Button(this);
		btnDelete.setText("删除");
		btnDelete.setOnClickListener(this);
		Button btnBack = new Button(this);
		btnBack.setText("返回");
		btnBack.setOnClickListener(this);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(btnBack, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnDelete, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.BLACK);
		content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(buttons);
		setContentView(content);
	}

	@Override
	public void onClick(View v) {
		if (v == btnDelete) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
}
