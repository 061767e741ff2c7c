/*
 * Shows the logged-in user's nickname and avatar, both read from the shared
 * ChmobileApplication.mUser. It opens editors for nickname, password and avatar with request
 * codes, so onActivityResult can refresh the matching view. PersonalNickActivity writes the new
 * nickname into that same mUser object, so setnickname only rereads it. After an avatar change it
 * calls ImageDownloader.detelefile on the derived avatar address, reloads the image and sends the
 * "changeavatar" broadcast.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.TextUtil;

public class PersonalDataActivity extends BaseActivity {

	final static String TAG = "PersonalDataActivity";

	// 活动标识 昵称，密码，头像
	private final int REQUEST_NICKNAME = 0;
	/**
	 * onActivityResult has no case for this code, so a password change leaves this screen
	 * unchanged.
	 */
	private final int REQUEST_PASSWORD = 1;
	private final int REQUEST_AVATAR = 2;

	/* 用户昵称 */
	private TextView mNickname;

	/* 用户头像 */
	private ImageView mHeadImage;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_data_set);

		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Plain reference assignment, so later writes to ChmobileApplication.mUser fields are seen
		// through user.
		user = ChmobileApplication.mUser;

		mNickname = (TextView) findViewById(R.id.personal_nickname);
		mHeadImage = (ImageView) findViewById(R.id.personal_head_image);
		setnickname();
		setavatar();

		// 点击头像
		findViewById(R.id.personal_head_wrapper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showChoseImageDialog();
					}
				});

		// 点击昵称
		findViewById(R.id.personal_nick_wrapper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(
								PersonalDataActivity.this,
								PersonalNickActivity.class), REQUEST_NICKNAME);
					}
				});

		// 点击密码
		findViewById(R.id.personal_password_wrapper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(
								PersonalDataActivity.this,
								PersonalPasswordActivity.class),
								REQUEST_PASSWORD);
					}
				});
	}

	private void showChoseImageDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.takePhoto_method));

		new AlertDialog.Builder(this).setTitle(R.string.takePhoto)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Both list entries start the same implicit action and pass the chosen
						// index (0 or 1) as the "type" extra; any other index starts nothing.
						Intent intent = new Intent(
								"com.ralsarex.mobile72.js.photo.avatar");
						intent.putExtra("type", which);

						switch (which) {
						case 0:
						case 1:
							startActivityForResult(intent, REQUEST_AVATAR);
							break;
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_NICKNAME:
				setnickname();
				break;

			case REQUEST_AVATAR:
				// 删除原来的头像
				if (user.profile_url.length() >= 6) {
					ImageDownloader.detelefile(user.profile_url.substring(0,
							(user.profile_url.length() - 6))
							+ "big");
				}
				setavatar();
				sendBroadcast(new Intent(
						"com.ralsarex.mobile72.js.changeavatar"));
				break;
			}
		}
	}

	private void setnickname() {
		mNickname.setText(TextUtil.checkstringnull(user.nickname));
	}

	private void setavatar() {
		// The address drops the last six characters and appends "big", e.g. "abcdef123456" (12
		// chars) becomes "abcdef" + "big"; shorter addresses leave the image view untouched.
		if (user.profile_url.length() < 6) {
			return;
		}
		ImageDownloader.getinstace(getApplicationContext()).download(
				user.profile_url.substring(0,
						(user.profile_url.length() - 6))
						+ "big", mHeadImage);
	}
}
