/*
 * A share action sheet with four targets and a cancel link. It supplies its layout and binds its
 * buttons through the two ActionSheet hooks it overrides. Each share button passes its target code
 * and a null second argument to actionSheetSelected, then dismisses dlg. Cancel only dismisses.
 */
package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;

public class ShareFriendDialog extends ActionSheet{
	/**
	 * Target codes passed as the first argument of onClickActionSheet, so the listener can tell
	 * the four buttons apart.
	 */
	public final static int WEI_XIN = 1;
	public final static int XIN_LANG= 2;
	public final static int DUAN_XIN = 3;
	public final static int YOU_XIANG = 4;
	private Button sinaButton;
	private Button smsButton;
	private Button emailButton;
	private Button weixinButton;
	private TextView cancelTextView;
	
	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_share_friend_dialog;
	}

	@Override
	protected void setViewAndListener() {
		// layout must already hold the inflated view, or these lookups throw NullPointerException.
		sinaButton = (Button) layout.findViewById(R.id.sinaButton);
		smsButton = (Button) layout.findViewById(R.id.smsButton);
		emailButton = (Button) layout.findViewById(R.id.emailButton);
		weixinButton = (Button) layout.findViewById(R.id.weixinButton);
		cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
		sinaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is called before dismissal, so it runs while the sheet is still
				// showing.
				actionSheetSelected.onClickActionSheet(XIN_LANG,null);
				dlg.dismiss();
			}
		});
		smsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(DUAN_XIN,null);
				dlg.dismiss();
			}
		});
		emailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(YOU_XIANG,null);
				dlg.dismiss();
			}
		});
		weixinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(WEI_XIN,null);
				dlg.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the sheet without calling actionSheetSelected, so the listener
				// never learns of it.
				dlg.dismiss();
				
			}
		});
	}

}
