package com.ralsarex.mobile72.js.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt dialog with a title, a message and up to two buttons. A null cancel text hides the
 * cancel button. Until a listener is set, each button just closes the dialog; a listener set
 * later replaces that and must dismiss the dialog itself.
 */
public class CommonDialog extends Dialog {
	private final Button cancelButton;
	private final Button okButton;
	/** The view between title and buttons: the message, or a subclass's own content. */
	protected final View body;

	public CommonDialog(Context context, String title, String message, String cancelText, String okText) {
		this(context, title, messageView(context, message), cancelText, okText);
	}

	protected CommonDialog(Context context, String title, View body, String cancelText, String okText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.body = body;
		int pad = dp(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(titleView);

		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bodyParams.topMargin = pad;
		bodyParams.bottomMargin = pad;
		root.addView(body, bodyParams);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		cancelButton = addButton(buttons, cancelText);
		okButton = addButton(buttons, okText);
		if (cancelText == null) {
			cancelButton.setVisibility(View.GONE);
		}
		root.addView(buttons);
		setContentView(root);

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		cancelButton.setOnClickListener(close);
		okButton.setOnClickListener(close);
	}

	private static TextView messageView(Context context, String message) {
		TextView view = new TextView(context);
		view.setText(message);
		view.setTextSize(16);
		view.setTextColor(Color.DKGRAY);
		return view;
	}

	private static Button addButton(LinearLayout parent, String text) {
		Button button = new Button(parent.getContext());
		button.setText(text);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(0xFF2A8AE6);
		parent.addView(button);
		return button;
	}

	static int dp(Context context, int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	/** Same as setOkListener. */
	public void setConfirmListener(View.OnClickListener listener) {
		setOkListener(listener);
	}

	/** Same as setOkListener. */
	public void setConfirmClickListener(View.OnClickListener listener) {
		setOkListener(listener);
	}

	/** Same as setOkListener. */
	public void setPositiveListener(View.OnClickListener listener) {
		setOkListener(listener);
	}

	/** Same as setCancelListener. */
	public void setCancelClickListener(View.OnClickListener listener) {
		setCancelListener(listener);
	}

	/** Same as setCancelListener. */
	public void setNegativeListener(View.OnClickListener listener) {
		setCancelListener(listener);
	}
}
