package com.ralsarex.mobile72.js.utils.multipic.listener;

import android.view.View;
import android.widget.CheckBox;

/**
 * Told when a picture of a multi-picture grid is checked or unchecked.
 */
public interface MultiPicListener {
	void onItemCheck(View view, int position, CheckBox checkBox);
}
