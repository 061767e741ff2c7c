package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.ralsarex.mobile72.js.fragment.MessageFragment;

/**
 * The ad strip of the message tab. A fling moves one picture; when a finger leaves the strip the
 * fragment is asked to (re)start its automatic scrolling (timeFlag = false, picked up by its
 * timer thread).
 */
@SuppressWarnings("deprecation")
public class AdvGallery extends Gallery {

	private MessageFragment fragment;

	public AdvGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (fragment != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			fragment.timeFlag = false;
		}
		return super.onTouchEvent(event);
	}
}
