/*
 * A RelativeLayout that ignores every setPressed call, so its pressed state never changes and
 * nothing is passed on to its children.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SimpleRelativeLayout extends RelativeLayout {

	public SimpleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// 忽略按下状态
	@Override 
	public void setPressed(boolean pressed) {
		return;
	}
	

}
