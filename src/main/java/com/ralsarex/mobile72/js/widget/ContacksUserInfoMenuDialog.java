package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;

/**
 * Menu of a contact's profile: details (button DETAIL) and, for a friend, delete (button
 * DELETE_FRIEND).
 */
public class ContacksUserInfoMenuDialog extends ActionSheet {
	public static final int DETAIL = 1;
	public static final int DELETE_FRIEND = 2;

	private boolean isFriend;

	public ContacksUserInfoMenuDialog(boolean isFriend) {
		this.isFriend = isFriend;
	}

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_contacks_userinfo_menu_dialog;
	}

	@Override
	protected void setViewAndListener() {
		Button detailButton = (Button) layout.findViewById(R.id.detailButton);
		Button deleteFriendButton = (Button) layout.findViewById(R.id.deleteFriendButton);
		TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
		deleteFriendButton.setVisibility(isFriend ? View.VISIBLE : View.GONE);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(DETAIL, null);
				dlg.dismiss();
			}
		});
		deleteFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(DELETE_FRIEND, null);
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
