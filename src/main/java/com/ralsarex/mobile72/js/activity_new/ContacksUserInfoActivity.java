/*
 * Shows one contact's profile. getIntentParams picks the user id, getData starts GetUserInfoTask,
 * and its onPostExecute fills the views from the loaded V2User, which is kept in the user field.
 * The same step attaches the menu, phone and space listeners, which read that field. The sheet
 * dialogs report choices through onClickActionSheet, which opens the detail screen, dials, texts,
 * or starts AddFriendTask or the delete-friend confirmation. DeleteFirendTask and the menu
 * listener both depend on user having been set by a successful load.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.V2Clazz;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.fragment.ContactsFragment;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.ContacksAddFriendDialog;
import com.ralsarex.mobile72.js.widget.ContacksUserInfoMenuDialog;
import com.ralsarex.mobile72.js.widget.ContacksUserInfoPhoneMenuDialog;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.Map;

public class ContacksUserInfoActivity extends BaseActivity2 implements ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener {

	/**
	 * Static, so every instance shares it. Each chat click goes ahead only while it is true and
	 * then sets it to false, so later taps do nothing until it is set back to true.
	 */
	public static boolean isclose = true;

	private TextView typeTextView;
	private TextView nicknameTextView;
	private TextView schoolTextView;
	private TextView nameTextView;
	private TextView telTextView;
	private TextView sexTextView;
	private TextView birthdayTextView;
	private TextView zxltTextView;
	private ImageView zxltImageView;
	private RelativeLayout telLayout;
	private ImageView iconImageView;
	private RelativeLayout areaLayout;
	private ImageView telIconImageView;

	private GetUserInfoTask getUserInfoTask;

	/**
	 * Extra key read for the user id when "fromchatview" is false; showUserInfo sets it together
	 * with "buddy_id".
	 */
	public static final String INTENT_PARAM_ID = "ID";
	private V2User user;
	/**
	 * Id of the profile to load; it is 0 when the chosen extra is absent.
	 */
	private long userId;
	private Button menuButton;
	private Button backButton;
	private TextView tjhyTextView;
	private ImageView tjhyImageView;
	private AddFriendTask addFriendTask;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_userinfo);
	}

	@Override
	protected void getIntentParams() {
		// Chat-screen callers pass the id under "buddy_id". Others use INTENT_PARAM_ID, whose
		// fallback is the current userId, still 0 on a fresh instance.
		boolean fromChatView = getIntent().getBooleanExtra("fromchatview",
				false);
		if (fromChatView) {
			userId = getIntent().getLongExtra("buddy_id", 0l);
		} else {
			userId = getIntent().getLongExtra(INTENT_PARAM_ID, userId);
		}
	}

	@Override
	protected void initView() {
		tjhyTextView = (TextView) findViewById(R.id.tjhyTextView);
		tjhyImageView = (ImageView) findViewById(R.id.tjhyImageView);
		nicknameTextView = (TextView) findViewById(R.id.nicknameTextView);
		typeTextView = (TextView) findViewById(R.id.typeTextView);
		schoolTextView = (TextView) findViewById(R.id.schoolTextView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		telTextView = (TextView) findViewById(R.id.telTextView);
		sexTextView = (TextView) findViewById(R.id.sexTextView);
		birthdayTextView = (TextView) findViewById(R.id.birthdayTextView);
		zxltTextView = (TextView) findViewById(R.id.zxltTextView);
		zxltImageView = (ImageView) findViewById(R.id.zxltImageView);
		telLayout = (RelativeLayout) findViewById(R.id.telLayout);
		telIconImageView = (ImageView) findViewById(R.id.telIconImageView);
		iconImageView = (ImageView) findViewById(R.id.iconImageView);
		areaLayout = (RelativeLayout) findViewById(R.id.areaLayout);

		menuButton = (Button) findViewById(R.id.menuButton);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tjhyImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet's choices come back to this activity through onClickActionSheet, and a
				// cancel comes back through onCancel.
				new ContacksAddFriendDialog(userId).showSheet(
						ContacksUserInfoActivity.this,
						ContacksUserInfoActivity.this, ContacksUserInfoActivity.this);
			}
		});

		zxltTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isclose) {
					isclose = false;
					ChatOnetoOneActivity.start(ContacksUserInfoActivity.this,
							userId, 0);
				}
			}

		});

		zxltImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isclose) {
					isclose = false;
					ChatOnetoOneActivity.start(ContacksUserInfoActivity.this,
							userId, 0);
				}
			}

		});
	}

	@Override
	protected void getData() {
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute();
	}

	/**
	 * Loads the full profile into the user field off the main thread. On ClientException, doError
	 * receives it and user keeps its previous value, which is null on the first load.
	 * onPostExecute reports that case with a toast.
	 */
	public class GetUserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				user = getApi().getUserAllInfo(context, userId);
			} catch (ClientException e) {
				doError(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (user != null) {
				ImageDownloader.detelefile(AppUtils.getUserProfileUrl(user.id));
				ImageDownloader.getinstace(context)
						.download(AppUtils.getUserProfileUrl(user.id),
								iconImageView);
				nicknameTextView.setText(user.nickname);
				nameTextView.setText(user.nickname);
				// The school line uses the entry in user.clazzes whose class_id equals the id of
				// the signed-in user's class at BaseActivity2.classIndex. With no match, the
				// school text is left as it was.
				if (user.clazzes != null && user.clazzes.size() != 0) {
					Clazz mClazz = ChmobileApplication.mUser.clazz
							.get(BaseActivity2.classIndex);
					V2Clazz clazz = null;
					for (V2Clazz item : user.clazzes) {
						if (item.class_id == mClazz.id) {
							clazz = item;
							break;
						}
					}

					if (clazz != null) {
						// A null school_name shows as the text "null".
						schoolTextView
								.setText(clazz.school.school_name + " " + clazz.class_name);
					}
				}

				sexTextView.setText(user.sex);
				final String telString = user
						.GetTelephone(ChmobileApplication.mUser.clazz, user.type);
				telTextView.setText(telString);
				// The phone menu is wired only for a visible, unmasked number. A telString shorter
				// than 6 characters is not wired. For example, "138****5678".substring(4, 6) is "**",
				// so that number counts as masked. The else branch leaves telLayout without a
				// listener and greys the text.
				if (user.IsDisplayTel(ChmobileApplication.mUser.clazz)
						&& user.dn != null
						&& telString.length() >= 6
						&& !telString.substring(4, 6).equals("**")) {
					telLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new ContacksUserInfoPhoneMenuDialog().showSheet(
									context, ContacksUserInfoActivity.this,
									ContacksUserInfoActivity.this);
						}
					});
					telIconImageView.setVisibility(View.VISIBLE);
				} else {
					telIconImageView.setVisibility(View.GONE);
					telTextView.setTextColor(getResources().getColor(
							R.color.v2_jy_content));
				}
				// The last two characters are split off and joined with another '-'. For example,
				// if the concatenation gives "2001-0315", bir1 is "2001-03", bir2 is "15" and the
				// result is "2001-03-15". If any part was null, the text contains "null" and the
				// field stays unset.
				String birthday = user.year + '-' + user.monthday;
				int length = birthday.length();
				String bir1 = birthday.substring(0, length - 2);
				String bir2 = birthday.substring(length - 2);
				birthday = bir1 + '-' + bir2;
				if (!birthday.contains("null")) {
					birthdayTextView.setText(birthday);
				}
				typeTextView.setText(user.GetTypeString());
				// Types 1, 2 and 3 each get their own badge background; any other type keeps the
				// layout's default.
				switch (user.type) {
				case 1:
					typeTextView.setBackgroundResource(R.drawable.v2_teacher_boder);
					break;
				case 2:
					typeTextView.setBackgroundResource(R.drawable.v2_student_boder);
					break;
				case 3:
					typeTextView.setBackgroundResource(R.drawable.v2_parent_boder);
					break;
				default:
					break;
				}

				// Attached only after a successful load, so the menu can be built from
				// user.is_friend. Before that, this code sets no listener on the button.
				menuButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new ContacksUserInfoMenuDialog(user.is_friend)
								.showSheet(ContacksUserInfoActivity.this,
										ContacksUserInfoActivity.this, ContacksUserInfoActivity.this);
					}
				});

				// Exactly one pair of controls is visible: chat when messaging is allowed,
				// add-friend otherwise.
				if (user.CanSendMessage(ChmobileApplication.mUser.clazz)) {// 可以发消息
					zxltImageView.setVisibility(View.VISIBLE);
					zxltTextView.setVisibility(View.VISIBLE);
					tjhyImageView.setVisibility(View.GONE);
					tjhyTextView.setVisibility(View.GONE);
				} else {
					zxltImageView.setVisibility(View.GONE);
					zxltTextView.setVisibility(View.GONE);
					tjhyImageView.setVisibility(View.VISIBLE);
					tjhyTextView.setVisibility(View.VISIBLE);
				}

				// Opens the user's space with the loaded id and nickname; the trailing 1 is passed
				// through unchanged.
				areaLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UserSpaceActivity.start(context, user.id,
								user.nickname, 1);
					}
				});

			} else {
				Toast.makeText(context, "用户信息获取失败，请重新尝试！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onStop() {
		// Only a task that is still running gets cancelled here; onDestroy also hands it to
		// CleanUtil.cancelTask.
		if (getUserInfoTask != null
				&& getUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			getUserInfoTask.cancel(true);
		}
		super.onStop();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClickActionSheet(int whichButton, Object param) {
		switch (whichButton) {
		case 1:
			Intent intent = new Intent(context,
					ContacksUserInfoDetailActivity.class);
			// Sent under "USER", the key that ContacksUserInfoDetailActivity reads as
			// INTENT_PARAM_USER, where it is read back as a Serializable extra.
			intent.putExtra("USER", user);
			startActivity(intent);
			break;
		case 2:
			showDeleteFriendDialog();
			break;
		case 3:
			String phone = user.dn;
			// A number of five characters or fewer counts as empty and only produces a toast.
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			if (phone.length() > 5) {
				Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phone));
				startActivity(intent2);
			} else {
				Toast.makeText(context, "号码为空。", Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			String phone2 = user.dn;
			// Same length rule as dialing. ACTION_SENDTO with an smsto: URI opens a messaging app
			// addressed to the number.
			if (phone2.length() > 5) {
				Intent intent3 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
						+ phone2));
				startActivity(intent3);
			} else {
				Toast.makeText(context, "号码为空。", Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			// For code 5, param must be a Map holding "FRIEND_ID" as decimal text and "MESSAGE".
			// They are passed in that order because AddFriendTask reads params[0] as the id and
			// params[1] as the message.
			Map<String, String> params = (Map<String, String>) param;
			String friend_id = params.get("FRIEND_ID");
			String message = params.get("MESSAGE");
			addFriendTask = new AddFriendTask();
			addFriendTask.execute(friend_id, message);
			break;
		}
	}
	
	/**
	 * Shows the shared progress dialog, posts the request through
	 * ChmobileApplication.client.addfriend, and dismisses the dialog once the request finishes. On
	 * ClientException, doError receives it and the result is null.
	 */
	public class AddFriendTask extends
	AsyncTask<String, Void, com.ralsarex.mobile72.js.data.model.Result> {
@Override
protected void onPreExecute() {
	super.onPreExecute();
	mProgressDialog.setMessage("正在提交...");
	mProgressDialog.show();
}

@Override
protected com.ralsarex.mobile72.js.data.model.Result doInBackground(
		String... params) {
	com.ralsarex.mobile72.js.data.model.Result result = null;
	try {
		long friend_id = Long.parseLong(params[0]);
		String message = params[1];
		result = ChmobileApplication.client.addfriend(
				ContacksUserInfoActivity.this, friend_id, message);
	} catch (ClientException e) {
		doError(e);
	}

	return result;
}

@Override
protected void onPostExecute(
		com.ralsarex.mobile72.js.data.model.Result result) {
	mProgressDialog.dismiss();
}
}

	/**
	 * 显示删除好友对话框，试试向用户确认是否要删除好友；
	 */
	protected void showDeleteFriendDialog() {
		new CustomDialog(context)
				.setCustomTitle("系统提示")
				.setMessage("确定要删除好友？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task starts before the confirmation closes; it shows its own
						// progress dialog in onPreExecute.
						new DeleteFirendTask().execute();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Calls the API only when the profile has loaded and is_friend is true. In every other case,
	 * and on ClientException, it returns null, which onPostExecute reports with a failure toast.
	 */
	protected class DeleteFirendTask extends AsyncTask<Void, Void, Result2> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			if (user != null && user.is_friend) {
				try {
					return getApi().deleteFriendV2(context, user.id);
				} catch (ClientException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				// Code 0 switches the screen to the non-friend state. Any non-null result shows
				// desc; only code 0 also sets ContactsFragment.hasChanged and finishes the
				// activity.
				if (result.code == 0) {
					zxltImageView.setVisibility(View.GONE);
					zxltTextView.setVisibility(View.GONE);
					tjhyImageView.setVisibility(View.VISIBLE);
					tjhyTextView.setVisibility(View.VISIBLE);
					menuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new ContacksUserInfoMenuDialog(false)
									.showSheet(ContacksUserInfoActivity.this,
											ContacksUserInfoActivity.this,
											ContacksUserInfoActivity.this);
						}
					});
				}
				Toast.makeText(context, result.desc, Toast.LENGTH_LONG).show();
				if (result.code == 0) {
					ContactsFragment.hasChanged = true;
					finish();
				}
			} else {
				Toast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Always sets "fromchatview". If fromwhere is false, getIntentParams reads INTENT_PARAM_ID
	 * instead, which this method also sets to buddyId.
	 */
	public static void showUserInfo(Context from, long buddyId, boolean fromwhere) {
		Intent intent = new Intent(from, ContacksUserInfoActivity.class);
		intent.putExtra("buddy_id", buddyId);
		intent.putExtra(INTENT_PARAM_ID, buddyId);
		intent.putExtra("fromchatview", fromwhere);
		from.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(getUserInfoTask);
		super.onDestroy();
	}

}
