package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;

/**
 * Menu of a contact's phone number: call (button CALL) or text (button SMS).
 */
public class ContacksUserInfoPhoneMenuDialog extends ActionSheet {
	public static final int CALL = 3;
	public static final int SMS = 4;

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_contacks_userinfo_phone_dialog;
	}

	@Override
	protected void setViewAndListener() {
		Button callButton = (Button) layout.findViewById(R.id.callButton);
		Button smsButton = (Button) layout.findViewById(R.id.smsButton);
		TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(CALL, null);
				dlg.dismiss();
			}
		});
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(SMS, null);
				dlg.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
