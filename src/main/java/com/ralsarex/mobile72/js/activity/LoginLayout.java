/*
 * A LinearLayout that hides its titleLogo image when the height it is offered drops by more than
 * 100 pixels between measurements. It shows the image again when that height grows by more than
 * 100.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.js.R;

public class LoginLayout extends LinearLayout {
	private ImageView mIvLogo;

	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up here because the child views exist only once inflation finishes.
		mIvLogo = (ImageView) findViewById(R.id.titleLogo);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getMeasuredHeight still holds the previous measurement because super.onMeasure runs
		// afterwards. For example, 800 to 500 is a drop of 300 and hides the logo, while a change
		// within 100 leaves it as it is.
		int oldHeight = getMeasuredHeight();
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (oldHeight - newHeight > 100) {
			mIvLogo.setVisibility(View.GONE);
		} else if (oldHeight - newHeight < -100) {
			mIvLogo.setVisibility(View.VISIBLE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
