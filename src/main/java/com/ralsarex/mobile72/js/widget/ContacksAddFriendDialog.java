package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Friend request sheet: a note to the user and a send button. Send reports button ADD_FRIEND with
 * a Map holding "FRIEND_ID" (the user's id as text) and "MESSAGE" (the note).
 */
public class ContacksAddFriendDialog extends ActionSheet {
	public static final int ADD_FRIEND = 5;

	private long friendId;

	public ContacksAddFriendDialog(long friendId) {
		this.friendId = friendId;
	}

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_contacks_add_friend_dialog;
	}

	@Override
	protected void setViewAndListener() {
		final EditText messageEditText = (EditText) layout.findViewById(R.id.messageEditText);
		Button sendButton = (Button) layout.findViewById(R.id.sendButton);
		TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("FRIEND_ID", String.valueOf(friendId));
				params.put("MESSAGE", messageEditText.getText().toString());
				actionSheetSelected.onClickActionSheet(ADD_FRIEND, params);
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
