package com.ralsarex.mobile72.js.util.interfaces;

/**
 * The two buttons of a confirm dialog (AppUtils.showAlertDialog).
 */
public interface OnPosAndNegButtonClickListener {

	void onPosButtonClick();

	void onNegButtonClick();
}
