/*
 * Shows and edits the chat settings of either a discussion group or a class, chosen by the
 * "isDiscuss" extra compared against ApiConfig.discussionGroup and ApiConfig.classGroup. onCreate
 * reads the group id, binds the views and calls loadGroupData. loadGroupData fills the page from
 * the local ORMLite tables, or from the intent's "org*" extras when nothing is stored, and then
 * requests fresh details or members from the server, which rewrite the local tables on success.
 * The fields discussionData, classRoom, groupId, taskId, groupType and undisturbState are set
 * during that load and read later by the click handlers that rename the group, toggle
 * do-not-disturb, change the class avatar (camera or album, then crop, then upload) or dissolve or
 * leave the group. Every server call is a Volley JsonPostRequest with a "commandtype" parameter
 * and treats "ret" 0 as success, and a broadcast receiver closes or retitles the page when other
 * screens report changes to the same group.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.adapter.ContactGridAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.DiscussionData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.RefDiscussionMember;
import com.ralsarex.mobile72.js.fragment.ContactsFriendFragment;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.CustomGridView;
import com.ralsarex.mobile72.js.widget.EditTextDialog;
import com.ralsarex.ui.widget.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级设置页面、讨论组设置
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ChatSetClazzActivity extends BaseActivity implements OnClickListener {

	/**
	 * Tag under which most requests here are queued; the two exit requests are queued under
	 * ContactsFriendFragment.TAG instead.
	 */
	private static final String TAG = ChatSetClazzActivity.class.getSimpleName();

	/**
	 * Account returned by getDefaultAccount; when it is null, loadGroupData leaves the page empty,
	 * and the creator checks compare its user id.
	 */
	private AccountData accountData = null;
	/**
	 * Filled in discussion mode only, from the database, from intent extras or from the server
	 * detail response; it stays null in class mode, which is why the receiver and rename dialog
	 * test it for null.
	 */
	private DiscussionData discussionData = null;
	/**
	 * Filled in class mode from the database or from intent extras; the avatar, exit and
	 * do-not-disturb handlers read it.
	 */
	private ClassRoom classRoom = null;

	/**
	 * Starts as the "groupId" long extra turned into a string and is replaced by the "orgId" extra
	 * when no local record exists; it serves as the discussion id or the class id depending on
	 * mode.
	 */
	private String groupId;
	/**
	 * Copied from discussionData.taskid or classRoom.getTaskid(); it is sent with the
	 * do-not-disturb request and used as buddy_id when renaming chat list rows.
	 */
	private String taskId;
	/**
	 * "1" for a discussion and "0" for a class; sent as the "type" parameter of the rename and
	 * do-not-disturb requests.
	 */
	private String groupType;
	
	/**
	 * Backs the member grid; several paths replace this reference, so each one passes the current
	 * list to the adapter again through setContacts.
	 */
	private List<Contact> memberList = new ArrayList<Contact>();
	private ContactGridAdapter memberAdapter = null;

	private CustomGridView membersGrid;
	private TextView classNameView;
	private TextView groupNameView;
	private TextView noticeView;
	private TextView titleView;
	private TextView exitView;
	private CircularImage avatarView;
	private RelativeLayout groupNameLayout;

	private CustomDialog photoDialog;
	private CommonDialog exitDialog;
	private EditTextDialog groupNameDialog;

	private String orgType;// 页面传入的组织类型
	/**
	 * "0" means off and any other value on; onClick flips it before the request, and setUndisturb
	 * flips it back when the request fails.
	 */
	private String undisturbState = null;//免打扰状态
	/**
	 * Compared with ApiConfig.discussionGroup and ApiConfig.classGroup, and passed to setUndisturb
	 * as discussFlag, where 1 selects the discussionData branch.
	 */
	private int chatType = 1;
	
	/**
	 * Registered in onCreate for "broadcast_action_chat_activity" and unregistered in onDestroy;
	 * receiverType 0 closes the page and receiverType 1 renames the group.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A broadcast without the extra yields -1, which matches neither branch and is
			// ignored.
			int type = intent.getIntExtra("receiverType", -1);
			if(type == 0){
				// 收到与当前群相关的关闭通知时关闭页面
				if(!TextUtils.isEmpty(intent.getStringExtra("contactId")) && intent.getStringExtra("contactId").equals(groupId)
						 ||
					 (!TextUtils.isEmpty(intent.getStringExtra("groupId")) && intent.getStringExtra("groupId").equals(groupId))){
					finish();
				}
			}else if(type == 1){
				// 更新群名称
				if(intent.getStringExtra("groupId").equals(groupId)){
					String groupName = intent.getStringExtra("RECEIVER_UPDATE_TITLE");
					classNameView.setText(groupName);
					groupNameView.setText(groupName);
					if(null != discussionData){
						discussionData.discussionGroupName = groupName;
					}
					if(null != classRoom){
						classRoom.setClassroomNickName(groupName);
					}
				}
			}
		}
	};
	
	/**
	 * Passed to ShareHelper.uploadFile by saveAndUploadAvatar; it is created on the main thread,
	 * so it handles messages there. A 1007 message with a non-empty string sends that string as
	 * the new avatar through updateGroupInfo, and 1008 shows an upload failure toast.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			final String obj = (String) msg.obj;
			switch (msg.what) {
			case 1007:
				if (!StringUtils.isNullOrEmpty(obj)) {
					// The avatar picker opens only when classRoom is non-null, so classRoom is set
					// on this path; its current name is sent unchanged with the new avatar.
					updateGroupInfo(Long.parseLong(groupId), classRoom.getName(),
							obj, groupType);
				}
				break;
			case 1008:
				Toast.makeText(context, "上传失败!", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts updateClassroomInfo for both renames and avatar changes. On ret 0 it updates the
	 * views, the in-memory model and the local table for the given type, shows a toast and
	 * broadcasts "broadcast_action_chat_set". A non-zero ret shows nothing from this method.
	 */
	private void updateGroupInfo(final long id, final String name,
			final String avatar, final String type) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "updateClassroomInfo");
		params.put("id", String.valueOf(id));
		params.put("name", name);
		params.put("avatar", avatar);
		params.put("type", type);

		JsonPostRequest request = new JsonPostRequest(ApiConfig.updateClassroomInfoUrl, 
				Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						int ret = jsonObject.optInt("ret");
						if (ret == 0) {

							// groupType "1" marks a discussion group and "0" a class, as set in
							// loadGroupData. For a discussion, chat list rows whose buddy_id is the
							// taskId also take the new name.
							if ("1".equals(type)) {
								if (!StringUtils.isNullOrEmpty(name)) {
									groupNameView.setText(name);
									classNameView.setText(name);
									discussionData.discussionGroupName = name;
									discussionData.discussionGroupIMName = name;
								}
								
								try {
									app.mHelper.getDiscussionDataDao().createOrUpdate(discussionData);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								ContentValues cv = new ContentValues();
								cv.put("buddy_name", name);
								ChatSetClazzActivity.this.getContentResolver().update(ChatProvider.ChatMessages.CONTENT_URI, cv,
										"buddy_id=?", new String[] { taskId });
							} else {
								if (!StringUtils.isNullOrEmpty(name)) {
									groupNameView.setText(name);
									classRoom.setName(name);
								}
								// Renames pass a null avatar, so only the avatar upload path
								// reaches this branch and reloads the image.
								if(avatar!=null){
									ImageLoader.getInstance().displayImage(avatar, avatarView, BitmapUtils.buildDefaultOptions());
									classRoom.setAvatar(avatar);
								}
								
								try {
									app.mHelper.getClassRoomDao().createOrUpdate(classRoom);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
							Toast.makeText(context, "成功!", Toast.LENGTH_SHORT)
									.show();
							// Lets other screens that listen for this action refresh their copy of
							// the group.
							Intent intent = new Intent("broadcast_action_chat_set");
							sendBroadcast(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleVolleyError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	/**
	 * cropImage asks for return-data, so the cropped Bitmap arrives in the "data" extra; a result
	 * with no extras does nothing.
	 */
	private void handleCropExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			saveAndUploadAvatar(photo);
		}
	}

	/**
	 * UnDisturbState is the target state already written to undisturbState by onClick. On success
	 * the checkbox drawable, a toast and the stored model are updated. On failure undisturbState
	 * is flipped back, so with a stored "0", a tap sends "1" and a server error resets it to "0"
	 * while the checkbox still shows off.
	 */
	private void setUndisturb(final String classId,final String taskId, final String type, final String UnDisturbState,final int discussFlag) {
		DialogUtil.showProgress("", ChatSetClazzActivity.this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "UnDisturb");
		params.put("classId", classId);
		params.put("taskId", taskId);
		params.put("type", type);
		params.put("UnDisturbState", UnDisturbState);
		JsonPostRequest req = new JsonPostRequest(ApiConfig.unDisturbUrl,
				Method.POST, params, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						DialogUtil.dismissProgress();
						int ret = jsonObject.optInt("ret");

						if (ret == 0) {
							if (discussFlag ==1) {
								if ("0".equals(UnDisturbState)) {
									
									noticeView.setBackgroundResource(R.drawable.checkbox_off);
									Toast.makeText(ChatSetClazzActivity.this.context, "关闭免打扰", Toast.LENGTH_SHORT).show();
									// The discussion model keeps the flag as a string; the class
									// model below keeps it as an int.
									discussionData.UnDisturb = "0";
								} else {
									noticeView.setBackgroundResource(R.drawable.checkbox_on);
									Toast.makeText(ChatSetClazzActivity.this.context, "开启免打扰", Toast.LENGTH_SHORT).show();
									discussionData.UnDisturb = "1";
								}
								try {
									app.mHelper.getDiscussionDataDao().createOrUpdate(discussionData);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}else {
								// 修改班级成功的响应
								if ("0".equals(UnDisturbState)) {
									noticeView.setBackgroundResource(R.drawable.checkbox_off);
									Toast.makeText(context, "关闭免打扰", Toast.LENGTH_SHORT).show();
									classRoom.setUnDisturb(0);
								} else {
									noticeView.setBackgroundResource(R.drawable.checkbox_on);
									Toast.makeText(context, "开启免打扰", Toast.LENGTH_SHORT).show();
									classRoom.setUnDisturb(1);
								}
								try {
									app.mHelper.getClassRoomDao().createOrUpdate(classRoom);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								
								
							}
						} else {
							// Reverting makes the next tap request the same target state again.
							if ("0".equals(UnDisturbState)) {
								undisturbState = "1";
							} else {
								undisturbState = "0";
							}
							ErrorHandler.handleResponseError(jsonObject, context);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						if ("0".equals(UnDisturbState)) {
							undisturbState = "1";
						} else {
							undisturbState = "0";
						}
						ErrorHandler.handleVolleyError(error, context);

					}
				});
		TApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Must run before loadGroupData, which writes to these views; every registered view is
	 * dispatched through this activity's onClick.
	 */
	private void bindViews() {
		findViewById(R.id.back).setOnClickListener(this);

		groupNameLayout = (RelativeLayout) findViewById(R.id.layout_set_groupname);
		groupNameLayout.setOnClickListener(this);
		classNameView = (TextView) findViewById(R.id.tv_classname);
		avatarView = (CircularImage) findViewById(R.id.classavater);
		avatarView.setOnClickListener(this);
		noticeView = (TextView) findViewById(R.id.tv_notice);
		noticeView.setOnClickListener(this);
		groupNameView = (TextView) findViewById(R.id.tv_setgroupname);
		membersGrid = (CustomGridView) findViewById(R.id.group_members_avatar);
		titleView = (TextView) findViewById(R.id.tv_titlename);
		exitView = (TextView) findViewById(R.id.tv_exitGroup);
		exitView.setOnClickListener(this);
	}

	/**
	 * Creates the adapter on the current memberList, then in discussion mode loads the stored
	 * group and members, or builds a placeholder DiscussionData from the "org*" extras, and in
	 * class mode loads the stored ClassRoom and its member Contacts, or builds a placeholder
	 * ClassRoom. Either way it ends by requesting server data for groupId.
	 */
	private void loadGroupData() {
		memberAdapter = new ContactGridAdapter(context, memberList, groupId, chatType);
		membersGrid.setAdapter(memberAdapter);

		accountData = getDefaultAccount();
		// 判断群聊或者班级
		if (accountData != null) {
			if (chatType == ApiConfig.discussionGroup){	// 在群聊里面
				groupNameLayout.setVisibility(View.VISIBLE);
				titleView.setText("群聊人员");
				
				// 从本地数据库读取讨论组及成员
				discussionData = DiscussionData.getDiscussionData(app.mHelper, groupId);
				// The field now points to the database result, not to the list given to the
				// adapter, so setContacts below passes it on.
				memberList = RefDiscussionMember.getDiscussionMemberData(app.mHelper, groupId, accountData);
				if ((discussionData != null) && (memberList.size() > 0)) {
					avatarView.setBackgroundResource(R.drawable.contact_my_group);
					taskId = discussionData.taskid;
					Contact contact = new Contact();
					// An empty Contact goes after the real members and reaches the adapter as the
					// last grid item; loadDiscussionDetail appends one the same way.
					memberList.add(contact);
					classNameView.setText(discussionData.discussionGroupName);
					groupNameView.setText(discussionData.discussionGroupName);
					// The creator sees the dissolve label and anyone else sees the leave label;
					// exitDiscussionGroup and onClick repeat this comparison.
					if (accountData.getUserId() == discussionData.creatPersonId) {
						exitView.setText("解散讨论组");
					} else {
						exitView.setText("退出讨论组");
					}
					exitView.setVisibility(View.VISIBLE);
					if("0".equals(discussionData.UnDisturb)){
						noticeView.setBackgroundResource(R.drawable.checkbox_off);
					}else{
						noticeView.setBackgroundResource(R.drawable.checkbox_on);
					}
					undisturbState = discussionData.UnDisturb;
					groupType = "1";

					memberAdapter.setContacts(memberList);
				}else{
					// Fallback when the group or its members are not stored. groupId is replaced
					// by orgId, so a missing "orgId" extra leaves groupId null and the detail
					// request below is skipped with a toast.
					orgType = getIntent().getStringExtra("orgType");
					String orgId = getIntent().getStringExtra("orgId");
					String orgAvatar = getIntent().getStringExtra("orgAvatar");
					String orgName = getIntent().getStringExtra("orgName");
					groupId = orgId;
					// 本地无数据时使用页面传入的组织信息
					discussionData = new DiscussionData();
					discussionData.discussionGroupId = orgId;
					discussionData.discussionGroupAvatar = orgAvatar;
					discussionData.discussionGroupName = orgName;
					discussionData.discussionGroupIMName = orgName;
					// The placeholder starts with do-not-disturb on until the server detail
					// reports the real value.
					discussionData.UnDisturb = "1";
					
					if(discussionData != null){
						avatarView.setBackgroundResource(R.drawable.contact_my_group);
						taskId = discussionData.taskid;
						Contact contact = new Contact();
						memberList.add(contact);
						classNameView.setText(discussionData.discussionGroupName);
						groupNameView.setText(discussionData.discussionGroupName);
						// The label is set only for orgType "1"; otherwise exitView keeps the text
						// it already has.
						if("1".equals(orgType)){
							exitView.setText("退出讨论组");
						}
						exitView.setVisibility(View.VISIBLE);
						
						if("0".equals(discussionData.UnDisturb)){
							noticeView.setBackgroundResource(R.drawable.checkbox_off);
						}else{
							noticeView.setBackgroundResource(R.drawable.checkbox_on);
						}
						undisturbState = discussionData.UnDisturb;
						groupType = "1";
						memberAdapter.setContacts(memberList);
					}
				}
				
				if (!StringUtils.isNullOrEmpty(groupId)) {
					loadDiscussionDetail(groupId);
				} else {
					Toast.makeText(context, "讨论组id为空！", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				groupNameLayout.setVisibility(View.GONE);
				titleView.setText("班级成员");
				exitView.setVisibility(View.GONE);
				try {
					if (!StringUtils.isNullOrEmpty(groupId)) {
						// 获取班级数据
						classRoom = ClassRoom.getClassroomData(app.mHelper, Long.parseLong(groupId));
						
						QueryBuilder<Contact, Integer> qb = app.mHelper.getContactDao().queryBuilder();
						// Class members are Contact rows whose usertype holds the class id and
						// whose memberState is "0", the same shape loadClassroomMembers writes.
						qb.where().eq("usertype", groupId).and().eq("memberState", "0");
						List<Contact> list = qb.query();
						if ((list != null) && (!list.isEmpty())) {
							memberList.addAll(list);
						} 
						
						memberAdapter.setContacts(memberList);
					}
					
					if(classRoom!=null){
						// 只有互联网班级才有解散 退出
						if(classRoom.getClassroomType() != 0){
							if(accountData.getUserId()!=0 
									&& String.valueOf(accountData.getUserId()).equals(classRoom.getCreatePersonID()) && isLoggedIn()){
								exitView.setText("解散互联网班级");
							} else{
								exitView.setText("退出互联网班级");
							}
							exitView.setVisibility(View.VISIBLE);
						}else{
							exitView.setVisibility(View.GONE);
						}
						
						// Appending "" turns the task id into the string form used by the
						// requests.
						taskId = classRoom.getTaskid() + "";
						
						ImageLoader.getInstance().displayImage(classRoom.getAvatar(), avatarView, BitmapUtils.buildClassIconOptions(classRoom.getClassroomType()));
						
						classNameView.setText(classRoom.getName());
						if(classRoom.getUnDisturb() == 0){
							noticeView.setBackgroundResource(R.drawable.checkbox_off);
						}else{
							noticeView.setBackgroundResource(R.drawable.checkbox_on);
						}
						undisturbState = classRoom.getUnDisturb() + "";
						groupType = "0";
					}else{
						// 本地无班级数据时使用页面传入的组织信息
						orgType = getIntent().getStringExtra("orgType");
						String orgId = getIntent().getStringExtra("orgId");
						String orgAvatar = getIntent().getStringExtra("orgAvatar");
						String orgName = getIntent().getStringExtra("orgName");
						groupId = orgId;
						classRoom = new ClassRoom();
						// A non-numeric orgId throws NumberFormatException, which the catch below
						// logs; the member request after the try still runs.
						if(!StringUtils.isNullOrEmpty(orgId))
							classRoom.setId(Long.parseLong(orgId));
						if(!StringUtils.isNullOrEmpty(orgAvatar))
							classRoom.setAvatar(orgAvatar);
						if(!StringUtils.isNullOrEmpty(orgName))
							classRoom.setName(orgName);
						classRoom.setUnDisturb(1);
						
						if(classRoom != null){
							// 组织类型为2时显示退出互联网班级
							if("2".equals(orgType)){
								exitView.setText("退出互联网班级");
								exitView.setVisibility(View.VISIBLE);
							}else{
								exitView.setVisibility(View.GONE);
							}
							
							taskId = classRoom.getTaskid() + "";
							ImageLoader.getInstance().displayImage(classRoom.getAvatar(), avatarView, BitmapUtils.buildClassIconOptions("0".equals(orgType) ? 0 : 1));
							classNameView.setText(classRoom.getName());
							if(classRoom.getUnDisturb() == 0){
								noticeView.setBackgroundResource(R.drawable.checkbox_off);
							}else{
								noticeView.setBackgroundResource(R.drawable.checkbox_on);
							}
							undisturbState = classRoom.getUnDisturb() + "";
							groupType = "0";
						} 
					}
					
				
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Uses groupId as it stands after the fallback, which may be the orgId value.
				if (!StringUtils.isNullOrEmpty(groupId)) {
					loadClassroomMembers(groupId);
				} else {
					Toast.makeText(context, "班级id为空！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Bottom-anchored picker. The camera button writes to a fixed file in external storage with
	 * request 1004, and the album button picks an image with request 1005; onActivityResult sends
	 * both results to cropImage.
	 */
	private void showPhotoPicker() {
		photoDialog = new CustomDialog(context, true);
		photoDialog.setCustomView(R.layout.pic_select_dlg);
		Window win = photoDialog.getDialog().getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = (LinearLayout) photoDialog
				.findViewById(R.id.dialog_layout);
		layout.setPadding(0, 0, 0, 0);

		Button viewTakePhoto = (Button) photoDialog.findViewById(R.id.btnTakePhoto);
		Button viewAlbum = (Button) photoDialog.findViewById(R.id.btnAlbum);
		Button viewCancel = (Button) photoDialog.findViewById(R.id.btnCancel);

		viewTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(ChatSetClazzActivity.this).logClick("GCPhotoHeadBtn", "", "", "", "");
				photoDialog.dismiss();
				// onActivityResult rebuilds this same path for request 1004, so the two must stay
				// in sync.
				Intent intent = CameraLauncher.captureIntent(context, new File(
						Environment.getExternalStorageDirectory(),
						"xiaoma.jpg"));
				startActivityForResult(intent, 1004);
			}
		});
		viewAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(ChatSetClazzActivity.this).logClick("GCVideoHeadBtn", "", "", "", "");
				photoDialog.dismiss();
				Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
				getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(getAlbum, 1005);
			}
		});
		viewCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(ChatSetClazzActivity.this).logClick("GCCancelHeadBtn", "", "", "", "");
				photoDialog.dismiss();
			}
		});
		photoDialog.setCancelable(true);
		photoDialog.show();
	}
	
	// 获取讨论组详情信息：
	private void loadDiscussionDetail(String discussionGroupsId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "discussionGroupsDetail");
		params.put("discussionGroupsId", discussionGroupsId);

		JsonPostRequest req = new JsonPostRequest(
				ApiConfig.discussionGroupsDetailUrl, Method.POST, params,
				true, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						int ret = jsonObject.optInt("ret");

						if (ret == 0) {
							// If parsing returns null, nothing changes except the adapter refresh
							// at the end of this callback.
							discussionData = DiscussionData.parseFromJson(jsonObject);
							if (null != discussionData) {
								classNameView.setText(discussionData.discussionGroupName);
								groupNameView.setText(discussionData.discussionGroupName);
								if (accountData.getUserId() == discussionData.creatPersonId) {
									exitView.setText("解散讨论组");
								} else {
									exitView.setText("退出讨论组");
								}
								exitView.setVisibility(View.VISIBLE);
								if ("0".equals(discussionData.UnDisturb)) {
									noticeView.setBackgroundResource(R.drawable.checkbox_off);
								} else {
									noticeView.setBackgroundResource(R.drawable.checkbox_on);
								}
								undisturbState = discussionData.UnDisturb;
								groupType = "1";

								if (discussionData.discussionGroupMemberList != null) {
									memberList.clear();
									memberList
											.addAll(discussionData.discussionGroupMemberList);
								}

								if ((memberList != null)
										&& (memberList.size() > 0)) {
									Contact contact = new Contact();
									memberList.add(contact);
								}
								try {
									// The group's stored member rows are deleted before
									// DiscussionData.saveDiscussion writes the parsed data, so
									// only what that call stores remains.
									DeleteBuilder<RefDiscussionMember, Integer> db = app.mHelper
											.getRefDiscussionMemberDao().deleteBuilder();
									db.where().eq(
											"discussionGroupId",
											discussionData.discussionGroupId);
									db.delete();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								DiscussionData.saveDiscussion(app.mHelper,
										discussionData);
							}
						} else {
							ErrorHandler.handleResponseError(jsonObject, context);
						}
						memberAdapter.setContacts(memberList);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleVolleyError(error, context);
						// A failed detail load closes the settings page instead of showing the
						// placeholder data.
						ChatSetClazzActivity.this.finish();
					}
				});
		TApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	// 获取班级讨论组成员：
	private void loadClassroomMembers(final String classroomID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getClassroomRemListByCId");
		params.put("classroomID", classroomID);

		JsonPostRequest req = new JsonPostRequest(
				ApiConfig.classroomRemListUrl, Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						JSONArray membersArray = jsonObject
								.optJSONArray("memberList");
						int ret = jsonObject.optInt("ret");

						try {
							if (ret == 0) {
								memberList.clear();
								memberList = Contact.parseFromJsonByClassMember(membersArray,Long.parseLong(classroomID));

								// Removing through the iterator lets entries be dropped while the
								// list is being walked.
								for (Iterator<Contact> it = memberList.iterator(); it.hasNext();) {
									Contact contact = it.next();
									if (contact.getMemberState() != 0) {
										it.remove();
									}
								}
								
								DeleteBuilder<Contact, Integer> db = app.mHelper
										.getContactDao().deleteBuilder();
								// A class id beyond int range, such as 3000000000, makes
								// Integer.parseInt throw; the outer catch logs it, so the filtered
								// list is still shown but the stored rows stay unchanged.
								db.where().eq("usertype",
										Integer.parseInt(classroomID));

								db.delete();
								if ((memberList != null)
										&& (!memberList.isEmpty())) {

									for (int i = 0; i < memberList.size(); i++) {
										Contact contact = memberList.get(i);
										contact.setUsertype(Integer
												.parseInt(classroomID));
										try {
											app.mHelper.getContactDao().create(contact);
										} catch (SQLException e) {
											e.printStackTrace();
										}

									}

								}

							} else {
								ErrorHandler.handleResponseError(jsonObject, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs whatever the ret value, because the field may now hold a new list
						// object.
						memberAdapter.setContacts(memberList);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleVolleyError(error, context);
						ChatSetClazzActivity.this.finish();
					}
				});
		TApplication.getInstance().addToRequestQueue(req, TAG);
	}

	@Override
	protected void loadData() {
		if(pageLog == null){
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if(TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))){
			pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
		}else{
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "GroupChatSettingViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	/**
	 * Writes the cropped bitmap to HEADIMAGEFILE/ori_<groupId>.jpg, so groupId "42" gives
	 * ".../ori_42.jpg" and a later upload for the same group reuses that name. It then hands the
	 * file to ShareHelper.uploadFile, whose outcome comes back through messageHandler.
	 */
	public void saveAndUploadAvatar(final Bitmap bitmap) {
		final String fileName = TApplication.HEADIMAGEFILE + "/ori_" + groupId + ".jpg";

		TimeUtils.saveBitmap(bitmap, fileName);

		final File avatar = new File(fileName);

		if (avatar != null) {
			ShareHelper.uploadFile(context, avatar, messageHandler);
		}
	}

	/**
	 * Requests a square crop scaled to 150 by 150 with return-data, so the Bitmap comes back in
	 * the result intent under request 1006; the source URI is passed through
	 * CameraLauncher.grantedUri first.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(CameraLauncher.grantedUri(this, intent, uri), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1006);
	}

	/**
	 * 解散或退出讨论组
	 * @param discussionGroupsId 讨论组ID
	 */
	public void exitDiscussionGroup(final String discussionGroupsId) {

		// The creator dissolves the group and anyone else leaves with type "1"; this reads
		// discussionData before any request, so it needs the group to be loaded.
		HashMap<String, String> params = new HashMap<String, String>();
		String url;
		// 创建者解散讨论组，其他成员退出
		if (accountData.getUserId() == discussionData.creatPersonId) {
			DialogUtil.showProgress("正在解散讨论组",
					context, false);
			params.put("commandtype", "dissolutionDiscussionGroup");
			params.put("id", discussionGroupsId);
			url = ApiConfig.dissolveDiscussionGroupUrl;
		} else {
			DialogUtil.showProgress("正在退出讨论组", context, false);
			params.put("commandtype", "exitGroup");
			params.put("id", discussionGroupsId);
			params.put("type", "1");
			url = ApiConfig.exitGroupUrl;
		}
		JsonPostRequest req = new JsonPostRequest(url, Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						DialogUtil.dismissProgress();
						if (jsonObject.optInt("ret") == 0) {
							if (accountData.getUserId() == discussionData.creatPersonId) {
								ToastUtils.showTextToast(context, "您已成功解散讨论组"
										+ discussionData.discussionGroupName);

							} else {
								ToastUtils.showTextToast(context, "您已成功退出讨论组"
										+ discussionData.discussionGroupName);
							}
							// On success the stored group and its member rows are deleted,
							// failures there are only logged, and the chat cleanup below still
							// runs.
							try {
								DeleteBuilder<DiscussionData, Integer> groupDb = app.mHelper
										.getDiscussionDataDao().deleteBuilder();
								groupDb.where().eq("discussionGroupId",
										discussionGroupsId);
								groupDb.delete();

								DeleteBuilder<RefDiscussionMember, Integer> groupMemberDb = app.mHelper
										.getRefDiscussionMemberDao().deleteBuilder();
								groupMemberDb.where().eq(
										"discussionGroupId",
										discussionGroupsId);
								groupMemberDb.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Unread counts are zeroed on the current user's chat rows whose
							// buddy_id is this group, and then message rows with this group_id are
							// deleted from both provider tables.
							ContentValues values = new ContentValues();
							values.put("unread_count", 0);
							context.getContentResolver().update(
									ChatProvider.ChatMessages.CONTENT_URI,
									values,
									"user_id=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
									new String[] {
											TApplication.getInstance()
													.getCurrentUserId(),
											String.valueOf(discussionGroupsId),"1" });
							//删除讨论组群聊天记录
							getContentResolver().delete(ChatProvider.MessageTable.CONTENT_URI,
									"user_id=? AND group_id=?",
									new String[] {TApplication.getInstance().getCurrentUserId(),String.valueOf(discussionGroupsId)});
							getContentResolver().delete(ChatProvider.ChatMessages.CONTENT_URI,
									"user_id=? AND group_id=?",
									new String[] {TApplication.getInstance().getCurrentUserId(),String.valueOf(discussionGroupsId)});
							
							// The "key" 1 extra marks a finished exit; the same intent is
							// broadcast and returned as the activity result before the page
							// closes.
							Intent intent = new Intent("broadcast_action_chat_set");
							intent.putExtra("key", 1);
							sendBroadcast(intent);
							setResult(RESULT_OK, intent);
							finish();

						} else {
							ErrorHandler.handleResponseError(jsonObject, context);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleVolleyError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(req, ContactsFriendFragment.TAG);
	}

	@Override
	protected void releaseResources() {
		// Stamps the leave time on the log built in loadData; nothing is logged when loadData
		// never created one.
		if(pageLog != null){
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}
	
	/**
	 * 解散或退出互联网班级
	 * @param classroomID 互联网班级ID
	 */
	public void exitClassroom(final String classroomID) {

		HashMap<String, String> params = new HashMap<String, String>();
			String url;
			// 创建者解散班级，其他成员退出
			if (accountData.getUserId() != 0
					&& String.valueOf(accountData.getUserId()).equals(classRoom.getCreatePersonID()) && isLoggedIn()) {
				DialogUtil.showProgress("正在解散互联网班级", context, false);
				params.put("commandtype", "dissolutionClassroom");
				params.put("id", classroomID);
				url = ApiConfig.dissolveClassroomUrl;
			} else {
				DialogUtil.showProgress("正在退出互联网班级", context, false);
				params.put("commandtype", "exitGroup");
				params.put("id", classroomID);
				params.put("type", "0");
				url = ApiConfig.exitGroupUrl;
			}
			JsonPostRequest req = new JsonPostRequest(url, Method.POST, params, true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							DialogUtil.dismissProgress();
							if (jsonObject.optInt("ret") == 0) {
								// 解散或退出成功
								if (accountData.getUserId() != 0
										&& String.valueOf(accountData.getUserId()).equals(
												classRoom.getCreatePersonID()) && isLoggedIn()) {
									ToastUtils.showTextToast(ChatSetClazzActivity.this.context,
											"您已成功解散互联网班级" + classRoom.getName());
								} else {
									ToastUtils.showTextToast(ChatSetClazzActivity.this.context,
											"您已成功退出互联网班级" + classRoom.getName());
								}
								// The stored ClassRoom row is removed by id, then unread counts
								// and group messages are cleared as for discussions.
								try {
									DeleteBuilder<ClassRoom, Integer> groupDb = app.mHelper
											.getClassRoomDao().deleteBuilder();
									groupDb.where().eq("id", classroomID);
									groupDb.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
								ContentValues values = new ContentValues();
								values.put("unread_count", 0);
								context.getContentResolver().update(
										ChatProvider.ChatMessages.CONTENT_URI,
										values,
										"user_id=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
										new String[] {
												TApplication.getInstance().getCurrentUserId(),
												String.valueOf(classroomID),"1" });
								//删除互联网班级群聊天记录
								context.getContentResolver().delete(ChatProvider.MessageTable.CONTENT_URI,
										"user_id=? AND group_id=?",
										new String[] {TApplication.getInstance().getCurrentUserId(),String.valueOf(classroomID)});
								context.getContentResolver().delete(ChatProvider.ChatMessages.CONTENT_URI,
										"user_id=? AND group_id=?",
										new String[] {TApplication.getInstance().getCurrentUserId(),String.valueOf(classroomID)});
								
								Intent intent = new Intent("broadcast_action_chat_set");
								intent.putExtra("key", 1);
								sendBroadcast(intent);
								setResult(RESULT_OK, intent);
								finish();

							} else {
								ErrorHandler.handleResponseError(jsonObject, context);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.dismissProgress();
							ErrorHandler.handleVolleyError(error, context);
						}
					});
			TApplication.getInstance().addToRequestQueue(req, ContactsFriendFragment.TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled, so a cancelled camera, album or crop leaves the
		// avatar unchanged.
		if ((resultCode == RESULT_OK)
				&& ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED))) {
			switch (requestCode) {
			case 1004:
				// Rebuilds the capture path from showPhotoPicker so the photo just taken is
				// cropped.
				cropImage(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/" + "xiaoma.jpg")));
				break;
			case 1005:
				if (data != null) {
					cropImage(data.getData());
				}
				break;
			case 1006:
				if (data != null) {
					// 延迟处理裁剪结果
					new Handler().postDelayed(new Runnable() {					
						@Override
						public void run() {
							handleCropExtras(data);							
						}
					}, 500l);

				}
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.classavater://设置班级头像：
			// Only a class with a loaded ClassRoom reacts to avatar taps; role 0 may change the
			// avatar, and other roles get a web page fed with the class id, school, name, creator
			// name and avatar.
			if(chatType == ApiConfig.classGroup && classRoom != null) {
				if(classRoom.getUserRole() == 0) {// 角色为0时弹出头像选择
					StatisticsLogger.getInstance(this).logClick("GCHeadClickBtn", "", "", "", "");
					showPhotoPicker();
				}else{
					// 其他角色打开班级信息页面
					StatisticsLogger.getInstance(this).logClick("GCHeadClickBtn", "", ApiConfig.h5ToInvitationUrl, String.valueOf(classRoom.getId()), "");
					HashMap<String,String> infos = new HashMap<>();
					infos.put("classId", String.valueOf(classRoom.getId()));
					infos.put("schoolName", classRoom.getSchoolName());
					infos.put("className", classRoom.getName());
					infos.put("classLeader", classRoom.getCreatePersonName());
					infos.put("headpic", classRoom.getAvatar());
					NewWebViewActivity.startWithClass(context,
							"班级信息", ApiConfig.h5ToInvitationUrl,
							true, ShareHelper.echoParams(infos), new WebAppBridge(),
							"ClassroomInfo");
				}
			}

			break;
		case R.id.layout_set_groupname:
			StatisticsLogger.getInstance(this).logClick("GCGroupNameBtn", "", "", "", "");
			groupNameDialog = new EditTextDialog(this, 50, "请输入群聊名称", null,
					"取消", "确定");
			groupNameDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					groupNameDialog.dismiss();
				}
			});
			groupNameDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String groupName = groupNameDialog.getEditText().getText().toString().trim();
					if (TextUtils.isEmpty(groupName)) {
						ToastUtils.showTextToast(ChatSetClazzActivity.this.context, "请输入群聊名称");
					} else {

						// The trimmed name is sent and shown at once; updateGroupInfo sets the
						// labels again when the server reports success.
						updateGroupInfo(Long.parseLong(groupId), groupName, null,
								groupType);
						groupNameView.setText(groupName);
						groupNameDialog.dismiss();
					}
				}
			});

			// The field is pre-filled after show with the discussion name or the class nickname,
			// whichever model is loaded, with the cursor placed at the end.
			groupNameDialog.show();
			// 配置文本框内容
			if(discussionData != null){
				groupNameDialog.getEditText().setText(discussionData.discussionGroupName);
				Editable editable = groupNameDialog.getEditText().getText();
				groupNameDialog.getEditText().setSelection(editable.length());
			}
			if(classRoom != null){
				groupNameDialog.getEditText().setText(classRoom.getClassroomNickName());
				Editable editable = groupNameDialog.getEditText().getText();
				groupNameDialog.getEditText().setSelection(editable.length());
			}
			break;
		case R.id.tv_notice://免打扰
			StatisticsLogger.getInstance(this).logClick("GCDisturbBtn", "", "", "", "");
			// The state is flipped before the request is sent, so undisturbState holds the
			// requested value until setUndisturb confirms or reverts it.
			if ("0".equals(undisturbState)) {
				undisturbState = "1";
			} else {
				undisturbState = "0";
			}
			setUndisturb(groupId, taskId, groupType, undisturbState, chatType);
			break;
		case R.id.tv_exitGroup:
			// 讨论组
			if(chatType == ApiConfig.discussionGroup){
				if (accountData.getUserId() == discussionData.creatPersonId) {
					StatisticsLogger.getInstance(this).logClick("GCAddMemberBtn", exitView.getText().toString(), "", "", "");
					exitDialog = new CommonDialog(this, "提示消息",
							"确定要解散讨论组吗？","取消","确定");
				}else{
					exitDialog = new CommonDialog(this, "提示消息",
							"确定要退出讨论组吗？","取消","确定");
				}
			}else if(chatType == ApiConfig.classGroup){	// 互联网班级
				if(accountData.getUserId()!=0 
					&& String.valueOf(accountData.getUserId()).equals(classRoom.getCreatePersonID()) && isLoggedIn()){
					StatisticsLogger.getInstance(this).logClick("GCAddMemberBtn", exitView.getText().toString(), "", "", "");
					exitDialog = new CommonDialog(this, "提示消息",
						"确定要解散互联网班级吗？","取消","确定");
				}else{
					StatisticsLogger.getInstance(this).logClick("GCAddMemberBtn", exitView.getText().toString(), "", "", "");
					exitDialog = new CommonDialog(this, "提示消息",
						"确定要退出互联网班级吗？","取消","确定");
				}
			}
			
			exitDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((exitDialog != null) && (exitDialog.isShowing())) {
						exitDialog.dismiss();
					}
				}
			});
			exitDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming dismisses the dialog and starts the exit or dissolve request for
					// the current mode with groupId.
					if ((exitDialog != null) && (exitDialog.isShowing())) {
						exitDialog.dismiss();
						if(chatType == ApiConfig.discussionGroup){
							exitDiscussionGroup(groupId);
						}else if(chatType == ApiConfig.classGroup){
							exitClassroom(groupId);
						}
					}
				}
			});
			exitDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setclass);
		setTitleText("聊天设置");
		setSubtitle("GroupChatSettingViewController");
		
		//获取页面跳转传过来的值，判断是班级讨论组还是同学讨论组
		chatType = getIntent().getIntExtra("isDiscuss", 1);
		// A missing extra gives the default 0, so groupId becomes "0".
		groupId = String.valueOf(getIntent().getLongExtra("groupId", 0));
		if("".equals(groupId) || groupId == null){
			return ;
		}

		// Views must be bound before loadGroupData fills them; the receiver is registered last.
		bindViews();
		loadGroupData();
		
		registerReceiver(refreshReceiver, new IntentFilter("broadcast_action_chat_activity"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Later getIntent calls see the new extras, but loadGroupData is not run again, so the page
		// keeps the data it already loaded.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
