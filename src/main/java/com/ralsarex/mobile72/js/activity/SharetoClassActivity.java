/*
 * Lets the user write a text with emoticons and post it either as a talk or as a share to one or
 * more classes. onCreate reads the launch extras, sets up the views and then calls refreshUi,
 * which loads any shared picture or text and sets the send button label from the number of
 * classes. Tapping send either uses the only class at once or opens SelectClassActivity, whose
 * result goes through joinGroupIds before showSendConfirm opens. On confirmation, shareType picks
 * shareToClass or sendTalk, and each of these posts a form map through Volley under tag.
 * showSendConfirm has to run first because it creates both dialogs those methods use.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.FaceUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.FacePanelView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SharetoClassActivity extends BaseActivity
		implements View.OnClickListener {
	
	/**
	 * Used as the Volley request tag in both send methods and in onDestroy, so cancelling by this
	 * tag drops every request this screen queued.
	 */
	private final String tag = getClass().getSimpleName();
	/**
	 * 选班
	 */
	private TextView sendButton;
	/**
	 * 取消分享
	 */
	private TextView backView;
	/**
	 * 所分享的图片
	 */
	private ImageView shareImage;
	/**
	 * 剩余字数
	 */
	private TextView inputTotalView;
	/**
	 * onBackPressed counts a non-empty list as unsaved work, the same as typed text.
	 */
	private ArrayList<String> attachments = new ArrayList<String>();
	/**
	 * 待选班
	 */
	private RelativeLayout sendLayout;
	/**
	 * 待分享文字
	 */
	private EditText inputEdit;
	/**
	 * 输入框监听
	 */
	private TextWatcher textWatcher;
	/**
	 * 图片区布局
	 */
	private FrameLayout picLayout;
	/**
	 * 选表情按钮
	 */
	private ImageButton faceButton;
	/**
	 * 选表情区布局
	 */
	private LinearLayout faceLayout;
	/**
	 * 表情面板
	 */
	private View facePanel;
	/**
	 * 选班列表
	 */
	private List<ClassRoom> classRooms;
	/**
	 * 待发表班级id列表
	 */
	private String classIds;
	/**
	 * 待发表内容
	 */
	private String content;
	/**
	 * 待发表图片
	 */
	private String picUrl;
	/**
	 * 待发表图片宽
	 */
	private String picWidth;
	/**
	 * 待发表图片高
	 */
	private String picHeight;
	/**
	 * Replaced by a new dialog each time one is shown, both for the send prompt and for the quit
	 * prompt, so the listeners always refer to the dialog currently open.
	 */
	private CommonDialog confirmDialog;
	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog;
	/**
	 * 标题
	 */
	private TextView shareTitleView;
	private String sharedContent;
	private String sharedPicurl;
	private String sharedUrl;
	/**
	 * Chooses the send path in showSendConfirm: 0 goes to sendTalk, and 1, 2, 3, 5 and 6 go to
	 * shareToClass. With any other value, confirming sends nothing.
	 */
	private int shareType;
	private String shareTitle;
	/**
	 * Groups returned by SelectClassActivity, each carrying its own checked flag.
	 */
	private ArrayList<Group> receivers;
	
	/**
	 * When non-empty at initViews time, it fills the input in place of the stored "sharecontent"
	 * draft.
	 */
	private String pendingText;
	
	/**
	 * When true, confirming the quit prompt finishes every page on the stack and restarts at
	 * SplashActivity, instead of returning RESULT_OK.
	 */
	private boolean logoutOnQuit;
	
	private int getSelectionIndex(EditText editText) {
		return editText.getSelectionStart();
	}
	
	/**
	 * Builds a comma-separated id string from the checked groups only. Example: ids 3 (checked), 5
	 * (unchecked) and 8 (checked) build "3,8,", and the trailing comma is removed to give "3,8". A
	 * null list, an empty list or a list with nothing checked gives "".
	 */
	private String joinGroupIds(ArrayList<Group> groups){
		String result = "";
		if (groups != null && groups.size() > 0) {
			StringBuffer sbGroupIds = new StringBuffer();
			for(Group group : groups){
				if(group.isChecked()){
					sbGroupIds.append(group.getId()).append(",");
				}
			}
			if(sbGroupIds.length() > 0 && ',' == sbGroupIds.charAt(sbGroupIds.length() - 1)){
				sbGroupIds.deleteCharAt(sbGroupIds.length() - 1);
			}
			result = sbGroupIds.toString();
		}
		return result;
	}
	/**
	 * <h3>发表空间说说</h3>
	 * */
	private void sendTalk(int type) {
		if (confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("commandtype", "sendTalk");
		map.put("classids", classIds);
		
		map.put("content", content.replace("\n", "\\n"));
		
		map.put("type", String.valueOf(type));
		
		map.put("picurl", (StringUtils.isNullOrEmpty(picUrl) ? ApiConfig.clasddIconUrl : picUrl));
		map.put("pic_w", StringUtils.isNullOrEmpty(picWidth) ? "0" : picWidth);
		map.put("pic_h", StringUtils.isNullOrEmpty(picHeight) ? "0" : picHeight);

		// Stops a second tap from posting twice while the request runs. Both listeners turn the
		// button back on.
		sendButton.setEnabled(false);
		progressDialog.setMessage("正在发送");
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.sendTalkUrl, Request.Method.POST,
				map, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						sendButton.setEnabled(true);
						progressDialog.dismiss();
						// A ret of 0 means success: the H5 broadcast is sent with key 9 and the
						// screen closes. Any other ret only shows the server message and keeps the
						// text so the user can retry.
						if (response.optInt("ret") == 0) { // 说说发表成功
							ToastHelper.showToast(SharetoClassActivity.this,
									response.optString("msg"));
							Intent intent = new Intent();
							intent.setAction("broadcast_action_h5")
									.putExtra("key", 9);
							SharetoClassActivity.this.sendBroadcast(intent);
							finish();
						} else {
							ToastHelper.showToast(SharetoClassActivity.this,
									response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						sendButton.setEnabled(true);
						progressDialog.dismiss();
						ErrorHandler.handleError(error,
								SharetoClassActivity.this);
					}
				});
		TApplication.getInstance().addToRequestQueue(request,
				tag);
	}
	/**
	 * <p>封装启动本页面的方法
	 * */
	public static void start(Context context, String title, String content,
			String picurl, String url, int type) {
		Intent intent = new Intent(context, SharetoClassActivity.class);
		intent.putExtra("sharedContent", content);
		intent.putExtra("sharedPicurl", picurl);
		intent.putExtra("sharedUrl", url);
		intent.putExtra("shareType", type);
		intent.putExtra("shareTitle", title);
		context.startActivity(intent);
	}
	
	/**
	 * Inserts at the cursor start, so any selected text stays in place and the face goes in before
	 * it.
	 */
	private void insertSpannable(EditText et, SpannableString spannableString) {
		Editable editable = et.getText();
		int start = getSelectionIndex(et);
		editable.insert(start, spannableString);
	}
	
	private void insertFace(FaceUtils.FaceEntry faceEntry) {
		// FaceUtils turns the face's text code into a spannable that shows the emoticon image.
		SpannableString spannableString = FaceUtils.toSpannable(this, faceEntry.text);
		insertSpannable(inputEdit, spannableString);
	}
	/**
	 * <h3>分享到班级</h3>
	 * */
	private void shareToClass(int type) {
		if (confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		String title = TextUtils.isEmpty(inputEdit.getText().toString()) ? "" : inputEdit.getText().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("commandtype", "shareToClass");
		map.put("classIds", classIds);
		map.put("studentId", "0");
		map.put("picurl",
				StringUtils.isNullOrEmpty(sharedPicurl) ? ApiConfig.clasddIconUrl : sharedPicurl);
		map.put("title", "这是一条来自和教育的分享");
		map.put("sub_title", "");
		map.put("content", title.replace("\n", " "));
		map.put("url", this.sharedUrl);
		map.put("type", String.valueOf(type));
		map.put("id", "");
		
		progressDialog.setMessage("正在发送");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.shareToClassUrl, Request.Method.POST,
				map, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progressDialog.dismiss();
						if (response.optInt("ret") == 0) { // 说说发表成功
							ToastHelper.showToast(SharetoClassActivity.this,
									response.optString("msg"));
							// On success it sends two broadcasts: the new-talk action first, then
							// the H5 action with key 9.
							sendBroadcast(new Intent("broadcast_action_new_shuoshuo"));
							Intent intent = new Intent();
							intent.setAction("broadcast_action_h5")
									.putExtra("key", 9);
							SharetoClassActivity.this.sendBroadcast(intent);
							finish();
						} else {
							ToastHelper.showToast(SharetoClassActivity.this,
									response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.handleError(error, SharetoClassActivity.this);
					}
				});
		TApplication.getInstance().addToRequestQueue(request,
				tag);
	}

	/**
	 * A missing shareType reads as 0, which leads to the sendTalk path. A blank title is replaced
	 * with a fixed default text so the title view never shows empty.
	 */
	private void readIntentExtras() {
		sharedContent = getIntent().getStringExtra("sharedContent");
		sharedPicurl = getIntent().getStringExtra("sharedPicurl");
		sharedUrl = getIntent().getStringExtra("sharedUrl");
		shareType = getIntent().getIntExtra("shareType", 0);
		shareTitle = getIntent().getStringExtra("shareTitle");
		if (StringUtils.isBlank(shareTitle)) {
			shareTitle = "来自和教育的一条分享!";
		}
	}
	/**
	 * <p>初始化各个控件
	 * */
	private void initViews() {
		backView = (TextView) findViewById(R.id.tvBack);
		backView.setOnClickListener(this);
		backView.setVisibility(View.VISIBLE);
		findViewById(R.id.back).setVisibility(
				View.GONE);
		sendButton = (TextView) findViewById(R.id.set);
		sendButton.setVisibility(View.VISIBLE);
		shareImage = (ImageView) findViewById(R.id.imgShare);
		inputTotalView = (TextView) findViewById(R.id.tvInputTotal);
		sendLayout = (RelativeLayout) findViewById(R.id.rlySend);
		inputEdit = (EditText) findViewById(R.id.edInput);
		picLayout = (FrameLayout) findViewById(R.id.flyPic);
		faceLayout = (LinearLayout) findViewById(R.id.face_layout);
		facePanel = (View) findViewById(R.id.face_panel);
		faceButton = (ImageButton) findViewById(R.id.choose_face);
		sendButton.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		shareTitleView = (TextView) findViewById(R.id.talk_tv_share_title);
		FaceUtils.bindFacePanel(this, new FacePanelView.OnFaceClickListener() {
			@Override
			public void onFaceClick(FaceUtils.FaceEntry faceEntry) {
				// Counts the current text plus the face code against the 255-character limit.
				// Example: 250 characters plus an 8-character code gives 258, so the face is
				// refused with a toast.
				if (inputEdit.getText().toString().length()
						+ faceEntry.text.length() > 255) {
					Toast.makeText(context, R.string.input_limit,
							Toast.LENGTH_SHORT).show();
					return;
				}
				insertFace(faceEntry);
			}
		});
		faceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(SharetoClassActivity.this)
						.logClick("STCZTextInputCallEmoticons",
								"", "", "", "");
				// Toggles between the face panel and the picture area, so only one of them is
				// visible at a time.
				if (facePanel.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					facePanel.setVisibility(View.GONE);
					picLayout.setVisibility(View.VISIBLE);
				} else {
					faceLayout.setVisibility(View.VISIBLE);
					facePanel.setVisibility(View.VISIBLE);
					picLayout.setVisibility(View.GONE);
				}
			}
		});
		// Prefers pendingText and otherwise restores the saved "sharecontent" draft, putting the
		// cursor at the end. refreshUi may later overwrite this text with sharedContent.
		if (!StringUtils.isNullOrEmpty(pendingText)) {
			pendingText = "" + pendingText;
			inputEdit.setText(FaceUtils.toSpannable(this, pendingText));
			inputEdit.setSelection(pendingText.length());
		} else {
			String sharecontent = app.getSp().getString(
					"sharecontent", "");
			if (!StringUtils.isNullOrEmpty(sharecontent)) {
				sharecontent = "" + sharecontent;
				inputEdit.setText(FaceUtils.toSpannable(this, sharecontent));
				inputEdit.setSelection(sharecontent.length());
			}
		}
		// Clears the saved draft right after reading it, so it is restored only once.
		app.getSp().edit().putString("sharecontent", "").commit();
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input closes the face panel and brings back the picture area.
				if (facePanel.getVisibility() == View.VISIBLE) {
					facePanel.setVisibility(View.GONE);
					faceLayout.setVisibility(View.GONE);
					picLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		textWatcher = new TextWatcher() {
			private CharSequence previousText;
			private int selectionStart, selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				this.previousText = s;
			}

			public void afterTextChanged(Editable s) {
				// The selection is read after the edit, so the cursor sits just past the inserted
				// text.
				selectionStart = inputEdit.getSelectionStart();
				selectionEnd = inputEdit.getSelectionEnd();
				// Over the limit, the text from one character before the cursor up to the
				// selection end is removed, the text is set again, and the cursor goes back to
				// where it was. Otherwise the counter shows 255 minus the length; for example, 200
				// characters shows 55.
				if (this.previousText.length() > 255) {
					Toast.makeText(context, R.string.input_limit,
							Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					inputEdit.setText(s);
					inputEdit.setSelection(tempSelection);
				} else {
					String totalWord = String.format(getResources().getString(
							R.string.total_word), 255 - s.length());
					inputTotalView.setText(totalWord);
				}
			}
		};
		inputEdit.addTextChangedListener(textWatcher);
	}
	/**
	 * 刷新UI
	 * */
	private void refreshUi() {
		classRooms = getClassRooms();
		if (classRooms != null) {
			int size = classRooms.size();
			if (size == 1) {
				sendButton.setText("发表");
			} else {
				sendButton.setText("下一步");
			}
			if (!TextUtils.isEmpty(sharedPicurl) || !TextUtils.isEmpty(sharedContent)) {
				if (sharedPicurl != null) {
					this.picUrl = sharedPicurl;
					this.picWidth = "100";
					this.picHeight = "100";
					shareImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(picUrl, shareImage,
							BitmapUtils.getImageOptions(0));
				}
				picLayout.setVisibility(View.GONE);
				inputEdit.setText(FaceUtils.toSpannable(this, sharedContent));
				shareTitleView.setText(FaceUtils.toSpannable(this, shareTitle));
				shareTitleView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 弹出确认发送的对话框，确认后按分享类型发表说说或分享到班级
	 * */
	private void showSendConfirm() {
		content = inputEdit.getText().toString().trim();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		confirmDialog = new CommonDialog(this, "提示消息",
				"您确认现在发送吗？", "取消", "确定");
		confirmDialog.setOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog is dismissed before the send so that the send
								// methods' own isShowing checks find it closed.
								if (confirmDialog.isShowing()) {
									confirmDialog.dismiss();
								}
								if (shareType == 1
										|| shareType == 2
										|| shareType == 3
										|| shareType == 5
										|| shareType == 6) {
									shareToClass(shareType);
								} else if (shareType == 0) {
									sendTalk(shareType);
								}
								if (confirmDialog.isShowing()) {
									confirmDialog.dismiss();
								}
							}
						});
		confirmDialog.setCancelListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmDialog.isShowing()) {
									confirmDialog.dismiss();
								}
							}
						});
		confirmDialog.show();
	}
	/**
	 * <p>记录页面进入日志
	 * */
	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "ShareToClassZoneViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}
	/**
	 * <p>记录页面离开时间
	 * */
	@Override
	protected void releaseResources() {
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			if(data != null){
				receivers = (ArrayList<Group>) data.getExtras().getSerializable(
						"receiver_result");
				classIds = joinGroupIds(receivers);
				Logger.debug(tag
						+ "onActivityResult | classIds == " + classIds);
				sendButton.setText("发表");
				showSendConfirm();
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * <p>处理退出问题
	 * 1.退出分享页面时，如果没有编辑任何东西，直接退出分享页面，不弹确定框，直接干掉本页面
	 * 2.关闭表情面板，展开选图面板
	 * */
	@Override
	public void onBackPressed() {
		// Closes the face panel first, but keeps going, so a single back press can also open the
		// quit prompt.
		if (faceLayout.getVisibility() == View.VISIBLE || facePanel.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
			facePanel.setVisibility(View.GONE);
			picLayout.setVisibility(View.VISIBLE);
		}
		// Empty text and no attachments fall through to the default back behaviour with no prompt.
		if (!TextUtils.isEmpty(inputEdit.getText().toString())
				|| attachments.size() > 0) {
			confirmDialog = new CommonDialog(this,
					getResources().getString(R.string.tips),
					getResources()
							.getString(R.string.confirm_quit_edit_talk),
					getResources().getString(R.string.cancel),
					getResources().getString(R.string.quit_talk));
			confirmDialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
					if (!logoutOnQuit) {
						setResult(RESULT_OK);
						finish();
					} else {
						PageStackManager.getInstance().finishAll();
						Intent intent = new Intent();
						intent.setClass(SharetoClassActivity.this, SplashActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
			confirmDialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
				}
			});
			confirmDialog.show();
			return;
		} else {
			super.onBackPressed();
		}
	};
	/**
	 * <p>UI上各个控件被点击时的回调监听方法
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			onBackPressed();
			break;
		// The log call reads the button's current label, so it records whether the tap was "发表" or
		// "下一步".
		case R.id.set: {
			StatisticsLogger.getInstance(SharetoClassActivity.this)
					.logClick("STCZTextInputCallEmoticons",
							((TextView)v).getText().toString(), "", "", "");
			// With several classes, the label decides: "发表" means classes have been picked
			// already, and anything else clears classIds and opens the picker. A single class uses
			// its id directly. A null or empty list only shows a toast.
			if (classRooms != null && classRooms.size() > 1) {
				if (sendButton.getText().toString().equals("发表")) {
					showSendConfirm();
				} else {
					classIds = "";
					Intent i = new Intent(this, SelectClassActivity.class);
					startActivityForResult(i, 1);
				}
			} else if(classRooms != null && classRooms.size() > 0){
				classIds = String.valueOf(classRooms.get(0).getId());
				showSendConfirm();
			} else {
				Toast.makeText(context, "此账号班级不存在!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			Logger.debug("odd view on click, " + "v.getId()=" + v.getId());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharetoclass);
		// 设置标题
		setTitleText("分享");
		setSubtitle("ShareToClassZoneViewController");
		readIntentExtras();
		initViews();
		refreshUi();
	}
	/**
	 * <p>Activity销毁时，取消未完成的请求并关闭进度条
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests queued under tag so their listeners do not run after the screen is
		// gone.
		TApplication.getInstance().cancelPendingRequests(tag);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
