/*
 * Shows chat settings for one friend. The contact is loaded from the local database by the
 * contactId extra, its avatar and do-not-disturb state are displayed, and taps drive server
 * requests. Toggling do-not-disturb flips undisturbState at once and posts the new value; on
 * success it updates the checkbox and the stored contact, and on failure it sets the state back.
 * Deleting goes through a confirmation dialog, then posts the deletion; on success it removes the
 * local contact row and its messages, broadcasts the change and finishes with RESULT_OK.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.fragment.ContactsFriendFragment;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ChatSetFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = ChatSetFriendActivity.class
			.getSimpleName();

	private CircularImage avatarView;

	/**
	 * Its background, checkbox_on or checkbox_off, is the only visible sign of the do-not-disturb
	 * state.
	 */
	private TextView undisturbView;

	/**
	 * Null when the contactId extra is missing or the lookup finds nothing; it is checked before
	 * its fields are read or set.
	 */
	private Contact contact = null;

	private long contactId;

	private CommonDialog deleteDialog;

	/**
	 * Locally tracked do-not-disturb value, 0 for off and 1 for on; onClick flips it before the
	 * request is sent.
	 */
	private int undisturbState = 0;

	/**
	 * Posts the requested state for the given id, and the checkbox and stored contact change only
	 * after the server answers ret 0. For example, with undisturbState at 0, a tap sets it to 1
	 * and calls this with state 1. A non-zero ret or a network error then sets undisturbState back
	 * to 0 and leaves the checkbox showing off.
	 */
	private void setUndisturb(final String userId, final int state) {
		DialogUtil.showProgress("", ChatSetFriendActivity.this, Boolean.TRUE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "UnDisturb");
		params.put("classId", userId);
		params.put("taskId", "");
		params.put("type", "2"); // 1、群 2、好友
		params.put("UnDisturbState", String.valueOf(state));
		JsonPostRequest jsonRequest = new JsonPostRequest(
				ApiConfig.unDisturbUrl, Request.Method.POST, params, Boolean.TRUE,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						if (response.optInt("ret") == 0) {
							if (state == 0) {
								undisturbView
										.setBackgroundResource(R.drawable.checkbox_off);
								Toast.makeText(context, "关闭免打扰",
										Toast.LENGTH_SHORT).show();
								if (contact != null) {
									contact.setUnDisturb(0);
								}
							} else {
								undisturbView
										.setBackgroundResource(R.drawable.checkbox_on);
								Toast.makeText(context, "开启免打扰",
										Toast.LENGTH_SHORT).show();
								if (contact != null) {
									contact.setUnDisturb(1);
								}
							}
							// 更新数据库
							try {
								Contact.updateUnDisturb(app.mHelper, contact);
							} catch (Exception ex) {
								// A database failure is printed and ignored, so the checkbox can
								// show the new state even when the stored contact was not updated.
								ex.printStackTrace();
							}
						} else {
							if (state == 0) {
								undisturbState = 1;
							} else {
								undisturbState = 0;
							}
							ErrorHandler.handleResponseError(response, context);
						}
					}
				}, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	DialogUtil.dismissProgress();
		            	if (state == 0) {
		            		undisturbState = 1;
		            	} else {
		            		undisturbState = 0;
		            	}
		                ErrorHandler.handleVolleyError(error, context);
		            }
		        });
		TApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
	}

	/**
	 * Must run before loadContact, which writes to avatarView and undisturbView.
	 */
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tv_add_round).setOnClickListener(this);
		findViewById(R.id.tv_delfriend).setOnClickListener(this);
		undisturbView = (TextView) findViewById(R.id.tv_notice);
		undisturbView.setOnClickListener(this);
		avatarView = (CircularImage) findViewById(R.id.imageview_classavater);
		avatarView.setOnClickListener(this);
	}

	/**
	 * A missing contactId extra reads as 0 and skips the lookup, leaving contact null and
	 * undisturbState 0. Otherwise the contact is fetched with a type argument of 1, and its avatar
	 * and do-not-disturb value are shown. Any exception is printed and leaves whatever was set
	 * before it.
	 */
	private void loadContact() {
		contactId = getIntent().getLongExtra("contactId", 0);
		try {
			if (contactId != 0) {
				contact = Contact.getContactData(app.mHelper, contactId,
						1);
				if (contact != null) {
					ImageLoader.getInstance().displayImage(
							contact.getAvatar(),
							avatarView,
							BitmapUtils
									.buildUserIconOptions());
					if (contact.getUnDisturb() == 0) {
						undisturbView
								.setBackgroundResource(R.drawable.checkbox_off);
					} else {
						undisturbView
								.setBackgroundResource(R.drawable.checkbox_on);
					}
					undisturbState = contact.getUnDisturb();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the visit the same way as CaptureActivity.loadData, with pageUrl
	 * GroupChatSettingViewController and the source page taken from the keyPageUrl extras or
	 * PageStackManager.
	 */
	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if (TextUtils.isEmpty(getIntent().getStringExtra(
				"keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra(
					"keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra(
					"keyPageTitle");
		}
		pageLog.pageUrl = "GroupChatSettingViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	/**
	 * Closes the visit logged by loadData by recording its leave time.
	 */
	@Override
	protected void releaseResources() {
		// 更新页面离开时间
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setfriend);
		setTitleText("聊天设置");
		setSubtitle("GroupChatSettingViewController");
		initViews();
		loadContact();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Later getIntent calls, such as in loadData, see the new extras, but contactId and the
		// displayed contact are not reloaded here.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Posts the deletion for contactId. Local data changes only after the server answers ret 0,
	 * and the request is queued under ContactsFriendFragment.TAG rather than this activity's TAG.
	 */
	public void deleteFriend() {
		DialogUtil.showProgress("正在删除好友", context, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "deleteFriend");
		params.put("friendId", String.valueOf(contactId));
		JsonPostRequest jsonRequest = new JsonPostRequest(
				ApiConfig.deleteFriendUrl, Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						if (response.optInt("ret") == 0) {
							ToastUtils.showTextToast(context, "您已成功删除好友"
									+ (contact != null ? contact.getName() : ""));
							// Deletes the local contact row matching this id with usertype 1; a
							// failure is printed and does not stop the message cleanup below.
							try {
								DeleteBuilder<Contact, Integer> builder = app.mHelper
										.getContactDao().deleteBuilder();
								builder.where().eq("id", contactId).and()
										.eq("usertype", 1);
								builder.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
							/**
							 * 同时修改联系人表、消息列表表、聊天记录表的数据
							 */
							ContentValues values = new ContentValues();
							// For the default account and this buddy, unread_count is zeroed on
							// ChatMessages rows with chat_type 0 and msg_type 1 to 3, then this
							// buddy's rows are deleted from MessageTable and ChatMessages.
							values.put("unread_count",
									0);
							context.getContentResolver()
									.update(ChatProvider.ChatMessages.CONTENT_URI,
											values,
											"account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
											new String[] {
													TApplication.getInstance()
															.getDefaultAccount()
															.getLoginname(),
													String.valueOf(contactId),
													String.valueOf(0) });
							context.getContentResolver()
									.delete(ChatProvider.MessageTable.CONTENT_URI,
											"account_name=? AND buddy_id=?",
											new String[] {
													TApplication.getInstance()
															.getDefaultAccount()
															.getLoginname(),
													String.valueOf(contactId) });
							context.getContentResolver()
									.delete(ChatProvider.ChatMessages.CONTENT_URI,
											"account_name=? AND buddy_id=?",
											new String[] {
													TApplication.getInstance()
															.getDefaultAccount()
															.getLoginname(),
													String.valueOf(contactId) });
							// The same intent serves as both broadcast and activity result, so
							// receivers and the calling activity both get key 1.
							Intent intent = new Intent(
									"broadcast_action_chat_set");
							intent.putExtra(
									"key",
									1);
							sendBroadcast(intent);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							// On a non-zero ret nothing local is changed and the screen stays
							// open.
							ErrorHandler.handleResponseError(response, context);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleVolleyError(error, context);
					}

				});

		TApplication.getInstance().addToRequestQueue(jsonRequest,
				ContactsFriendFragment.TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_notice:
			StatisticsLogger.getInstance(this).logClick(
					"GCDisturbBtn", "", "", "", "");
			// Flipped before the request so the new value can be sent; setUndisturb sets it back
			// if the request fails.
			if (undisturbState == 0) {
				undisturbState = 1;
			} else {
				undisturbState = 0;
			}
			setUndisturb(String.valueOf(contactId), undisturbState);
			break;

		case R.id.imageview_classavater:
			// The profile page receives the contact id as a userid parameter, signed by
			// ShareHelper.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", "" + contactId);
			NewWebViewActivity.startWithClass(this, "个人资料",
					ApiConfig.friendProfileUrl, true,
					ShareHelper.buildSignedParamsFrom(params),
					new WebAppBridge(), "PersonInformation");
			break;
		case R.id.tv_add_round:
			StatisticsLogger.getInstance(this).logClick(
					"GCAddMemberBtn","","","", "");
			// Passes a null first argument, the contact id as a string, and 2.
			DiscussCreateActivity.startWithGroup(context, null,
					String.valueOf(contactId),
					2);
			break;
		case R.id.tv_delfriend:
			// A new dialog is built on every tap of the delete button.
			deleteDialog = new CommonDialog(this, "提示消息", "确定要删除好友吗？", "取消",
					"确定");
			deleteDialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (deleteDialog != null && deleteDialog.isShowing()) {
						deleteDialog.dismiss();
					}
				}
			});
			deleteDialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// deleteFriend runs only while the dialog is still showing, so a second tap
					// after dismissal does nothing.
					if (deleteDialog != null && deleteDialog.isShowing()) {
						deleteDialog.dismiss();
						deleteFriend();
					}
				}
			});
			deleteDialog.show();
			break;
		default:
			break;
		}
	}
}
