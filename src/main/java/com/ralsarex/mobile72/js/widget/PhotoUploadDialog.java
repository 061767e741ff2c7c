package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;

/**
 * Sheet for a new avatar: take a photo (button TAKE_PHOTO) or pick one from the gallery (button
 * PICK_PHOTO).
 */
public class PhotoUploadDialog extends ActionSheet {
	public static final int TAKE_PHOTO = 1;
	public static final int PICK_PHOTO = 2;

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_photo_upload_dialog;
	}

	@Override
	protected void setViewAndListener() {
		Button takeButton = (Button) layout.findViewById(R.id.takePhotoButton);
		Button pickButton = (Button) layout.findViewById(R.id.pickPhotoButton);
		TextView cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(TAKE_PHOTO, null);
				dlg.dismiss();
			}
		});
		pickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(PICK_PHOTO, null);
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
