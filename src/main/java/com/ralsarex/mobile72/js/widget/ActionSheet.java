package com.ralsarex.mobile72.js.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Sheet of buttons sliding up from the bottom of the screen. A subclass names its layout in
 * setLayoutResource and wires its buttons in setViewAndListener; a button reports its number (and
 * an extra) to the OnActionSheetSelected given to showSheet.
 */
public abstract class ActionSheet {

	public interface OnActionSheetSelected {
		void onClickActionSheet(int whichButton, Object param);
	}

	protected int resource;
	protected View layout;
	protected Dialog dlg;
	protected OnActionSheetSelected actionSheetSelected;

	protected abstract void setLayoutResource();

	protected abstract void setViewAndListener();

	public Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		this.actionSheetSelected = actionSheetSelected;
		dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLayoutResource();
		layout = LayoutInflater.from(context).inflate(resource, null);
		setViewAndListener();
		dlg.setContentView(layout);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnCancelListener(cancelListener);
		dlg.show();
		return dlg;
	}
}
