/*
 * Shows a web page in a WebView, loading it by POSTing a signed parameter set to the URL from the
 * launching intent, and lets page script call into the app through an object named "injs" to dial,
 * text, open a friend profile or play a video. On creation it also clears unread state for the
 * buddy id: a preference flag, a subscription message count in the database and chat unread counts
 * through the content provider. The chrome client handles fullscreen video by swapping the WebView
 * out of its parent. It handles file inputs by storing the WebView's upload callback in a field,
 * showing a camera/gallery dialog, and answering and clearing that callback on cancel or in
 * onActivityResult.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.ralsarex.lib.util.Logger;
import com.ralsarex.lib.util.UriPathHelper;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.SubscriptionMessage;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.ImageCompressor;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class WebViewAdActivity extends BaseActivity implements View.OnClickListener {

	 private static final String TAG = WebViewAdActivity.class.getSimpleName();
	 private WebView webView;
	    /**
	     * url is also read inside the WebViewClient to compare hosts; mBuddyId picks which unread
	     * counters are cleared.
	     */
	    private String title, url,mBuddyId;
		private String Id;
		private String className;
		/**
		 * Created on the main thread so JavaScript interface methods, which WebView runs on its
		 * own background thread, can post UI work back to it.
		 */
		private Handler handler = new Handler();
		/**
		 * Stays null when the URL is rejected, since the client is only built in the http branch.
		 */
		private WebChromeClient chromeClient = null;
	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(title)) {
			title = "详情";
		}
		mBuddyId = getIntent().getStringExtra("mBuddyId");
		Id=getIntent().getStringExtra("Id");
		className = getIntent().getStringExtra("className");
		// The extra defaults to true, so the broadcast and unread clearing happen unless the
		// caller passes false explicitly.
		if (getIntent().getBooleanExtra("isSubscription", true)) {
			sendBroadcast(new Intent("push_message_receiver_action"));
			clearSubscriptionUnread(mBuddyId);
		}
		setTitleText(title);
		findViewById(R.id.back).setOnClickListener(this);
		// Both http and https pass this prefix test; otherwise only a toast is shown and webView
		// stays null, which onDestroy, onPause and onResume check before touching it.
		if (!url.startsWith("http")) {
			ToastHelper.showToast(this, "地址格式不对");
		} else {
			webView = (WebView) findViewById(R.id.webView);
			webView.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Logger.log(url);
					// 非 http(s) 链接及其他站点的链接交给系统处理，JS 接口只留给本页所在站点
					if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
							&& TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewAdActivity.this.url).getHost())) {
						// Returning false lets the WebView load a same-host http(s) link itself,
						// keeping the injs bridge on that site; a tel: link or a link to another
						// host goes to the branch below instead.
						return false;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							// If no app can handle the link, the exception is printed and true is
							// still returned, so the WebView does not try to load it either.
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						return true;
					}
				}
			});
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Removes the interfaces named searchBoxJavaBridge_ and accessibility* that
				// WebView registers on its own, so page script cannot reach them.
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			}
			chromeClient = new WebChromeClient() {
				private View customView = null;
				private CustomViewCallback customViewCallback = null;
				@Override
				public void onHideCustomView() { // 退出全屏模式
					// Only acts if fullscreen was entered: it restores portrait, tells the WebView
					// the custom view is gone, and puts webView back into the parent that held the
					// custom view.
					if (customView != null) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						if (customViewCallback != null) {
							customViewCallback.onCustomViewHidden();
							customViewCallback = null;
						}
						ViewGroup viewGroup = (ViewGroup) customView.getParent();
						viewGroup.removeView(customView);
						viewGroup.addView(webView);
						customView = null;
					}
				}
				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {// 进入全屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					// A second request while a callback is already stored only ends the previous
					// fullscreen session; the new view is not shown.
					if (customViewCallback != null) {
						customViewCallback.onCustomViewHidden();
						customViewCallback = null;
					} else {
						ViewGroup viewGroup = (ViewGroup) webView.getParent();
						viewGroup.removeView(webView);
						viewGroup.addView(view);
						customView = view;
						customViewCallback = callback;
						chromeClient = this;
					}
				}
				// Returning false while an earlier request is still pending tells the WebView this
				// request is not handled; returning true means filePathCallback must be answered
				// later, in onActivityResult or the dialog's cancel listener.
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
					if (uploadCallbackArray != null) {
						return false;
					}
					uploadCallbackArray = filePathCallback;
					showImageChooser();
					return true;
				}
				// These overloads serve older WebViews that call openFileChooser; all of them
				// funnel into the two-argument version, and acceptType and capture are ignored, so
				// the image chooser is always shown.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					openFileChooser(uploadMsg, "");
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
					// A request arriving while one is pending is dropped without answering it.
					if (uploadCallback != null) {
						return;
					}
					uploadCallback = uploadMsg;
					showImageChooser();
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					openFileChooser(uploadMsg, acceptType);
				}
			};
			webView.setWebChromeClient(chromeClient);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSavePassword(false);
			// LOAD_NO_CACHE makes every load go to the network.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.addJavascriptInterface(new JsBridge(), "injs");
			// Loads the page by POST rather than loadUrl, so the signed parameters travel in the
			// request body.
			postAdUrl();
			if (!StringUtils.isBlank(mBuddyId)) {
				// Zeroes unread_count on this account's chat rows for the buddy with chat_type 2
				// and msg_type 1, 2 or 3.
				ContentValues values = new ContentValues();
				values.put("unread_count", Integer.valueOf(0));
				getContentResolver().update(ChatProvider.ChatMessages.CONTENT_URI, values,
						"account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
						new String[] { getLoginName(), mBuddyId, String.valueOf(2) });
			}
		}

	}

	/**
	 * The preference file is per logged-in user and the key per buddy, e.g. user 7 and buddy 42
	 * give file Sub_7 and key unreadSub_42. Then the first subscription message row whose id
	 * equals buddyId has its count reset to 0. A SQLException is only printed, after the
	 * preference change has already been committed.
	 */
	private void clearSubscriptionUnread(String buddyId) {
		SharedPreferences pref = TApplication.getInstance().getApplication()
				.getSharedPreferences("Sub_" + TApplication.getInstance().getDefaultAccount().getUserId(), MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("unreadSub_" + buddyId, false);
		editor.commit();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		try {
			List subsMsgs = databaseHelper.getSubscriptionMessageDao().queryForEq("id", buddyId);
			if (subsMsgs != null && subsMsgs.size() > 0) {
				((SubscriptionMessage) subsMsgs.get(0)).count = 0;
				((Dao) databaseHelper.getSubscriptionMessageDao()).update(subsMsgs.get(0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	   
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView!= null) {
				// Clears cache and history before destroy, then deletes the two WebView database
				// files by name.
				webView.clearCache(true);
				webView.clearHistory();
				webView.removeAllViews();
				webView.destroy();
				context.deleteDatabase("webview.db");
				context.deleteDatabase("webviewCache.db");
			}
		CommonUtils.setWebViewWindowManager(null);
	}
	final class JsBridge {
		@JavascriptInterface
		public void delSubscibe00(String id) {
		}
		@JavascriptInterface
		public void openFriendInf(String userId) {
			Logger.debug("--->WebViewAdActivity JavaScriptinterface openFriendInf,id: " + userId);
			// The user id is put into a map under "userid" and passed through
			// ShareHelper.echoParams to the profile page opened in NewWebViewActivity.
			if (!StringUtils.isBlank(userId)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", userId);
				NewWebViewActivity.startWithClass(context, "好友信息", ApiConfig.friendProfileUrl, true, ShareHelper.echoParams(map), new WebAppBridge(), "FriendInfo");
			} else {
				ToastHelper.showToast(WebViewAdActivity.this, "用户id为空，暂时无法查看此人信息");
			}
		}
		@JavascriptInterface
		public void callHim(String phone) {
			Logger.debug("--->WebViewAdActivity JavaScriptinterface callHim,phone: " + phone);
			if (!StringUtils.isBlank(phone)) {
				// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
				startActivity(intent);
			} else {
				ToastHelper.showToast(WebViewAdActivity.this, "电话号码错误，无法拨打电话");
			}
		}
		@JavascriptInterface
		public void sendSms(String phone) {
			Logger.debug("--->WebViewAdActivity JavaScriptinterface sendSms,phone: " + phone);
			if (!StringUtils.isBlank(phone)) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SENDTO);
				// The raw number is appended to smsto: so the messaging app opens addressed to it.
				sendIntent.setData(Uri.parse("smsto:" + phone));
				startActivity(sendIntent);
			} else {
				ToastHelper.showToast(WebViewAdActivity.this, "电话号码错误，无法发送短信");
			}
		}
		@JavascriptInterface
		public void playHtmlVideo(final String url, final String title) {
			// Posted to the main-thread handler because the bridge method is called on a WebView
			// thread; a blank title falls back to "视频".
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!StringUtils.isBlank(url)) {
						Intent i = new Intent(WebViewAdActivity.this, VideoPlayActivity.class);
						i.putExtra("url", url);
						Logger.log(TAG + "url:" + url);
						Logger.log(TAG + "title:" + title);
						i.putExtra("title", StringUtils.isBlank(title) ? "视频" : title);
						startActivity(i);
					} else {
						ToastHelper.showToast(WebViewAdActivity.this, "获取视频地址失败");
					}
				}
			});
		}
	}
	/**
	 * Builds a form body from signed parameters: the params from emptyParams are signed with
	 * buildSignedParamsFrom, or fresh ones are built if that returns null. Each value is
	 * URL-encoded, e.g. a commandtype of "a b" becomes commandtype=a+b, while origin=K12 and
	 * osType=aa are fixed. If encoding fails the body becomes empty but the page is still posted.
	 */
	private void postAdUrl() {
		String postData="";
		HashMap<String, String> params =ShareHelper.emptyParams();
		try {
			params = params == null ? ShareHelper.buildSignedParams() : ShareHelper.buildSignedParamsFrom(params);
			postData = "commandtype=" + URLEncoder.encode(params.get("commandtype"),"UTF-8") 
					+ "&extend="+ URLEncoder.encode(params.get("extend"), "UTF-8") 
					+ "&origin=K12"+"&sig=" + URLEncoder.encode(params.get("sig"), "UTF-8") 
					+ "&secretStr="+ URLEncoder.encode(params.get("secretStr"), "UTF-8") 
					+ "&secretVersion=" + URLEncoder.encode(params.get("secretVersion"), "UTF-8")
					+ "&osType=aa";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			postData = "";
		}
		
		webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity, even if the page has its own history, and the event
		// still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(webView!=null){
			webView.onPause();
		}
		// Analytics page tracking runs only when the intent supplied a non-empty className, in
		// matching pairs with onResume.
		if (!"".equals(className) && className != null) {
			MobclickAgent.onPageEnd(className);
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(webView!=null){
			webView.onResume();
		}
		if (!"".equals(className) && className != null) {
			MobclickAgent.onPageStart(className);
			MobclickAgent.onResume(this);
		}
	}
	
	/**
	 * uploadCallback serves the older single-Uri chooser API and uploadCallbackArray the Uri[]
	 * API; a non-null value marks a request still waiting for an answer.
	 */
	private ValueCallback<Uri> uploadCallback;
	private ValueCallback<Uri[]> uploadCallbackArray;
	/**
	 * Set by launchCamera and read by saveCapturedImage once request code 2 returns.
	 */
	String photoPath;// 相机图片路径
	Uri photoUri;
	
	// 以下处理h5拍照上传逻辑
	private Uri getPickedImageUri(Intent intent) {
		// The content Uri is resolved to a file path; only names ending in .png, .PNG, .jpg or
		// .JPG are accepted, so photo.jpeg gives a toast and null, while photo.jpg gives a Uri to
		// a compressed copy.
		String path = UriPathHelper.getPath(this, intent.getData());
		if (path != null && (path.endsWith(".png")||path.endsWith(".PNG") || path.endsWith(".jpg")||path.endsWith(".JPG"))) {
			String compress = ImageCompressor.compressImageFile(path);
			return Uri.fromFile(new File(compress));
		} else {
			Toast.makeText(WebViewAdActivity.this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			return null;
		}

	}
	
	/**
	 * Scanning the file is what adds the captured photo to the media library; no completion
	 * callback is given.
	 */
	private void insertImageToMediaStore(File imagePlayerTempFile) {
		// 激活手机媒体资源库更新
		// (the media scanner adds the file: a media store refuses a _data path from apps of this targetSdk)
		MediaScannerConnection.scanFile(this, new String[] { imagePlayerTempFile.getAbsolutePath() },
				new String[] { "image/jpeg" }, null);

	}
	
	/**
	 * 启动系统相机
	 */
	private void launchCamera() {
		// A timestamped .jpg under the workspace image folder. A new path gets its parent folders
		// created, and an existing file is deleted first so the camera writes a fresh one.
		photoPath = app.getWorkspaceImage().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
		File file = new File(photoPath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
		photoUri = Uri.fromFile(file);
		Intent intent = CameraLauncher.captureIntent(this, file);
		// Request code 2 marks a camera result in onActivityResult.
		WebViewAdActivity.this.startActivityForResult(intent, 2);
	}
	
	private void launchGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 3 marks a gallery result.
		startActivityForResult(Intent.createChooser(intent, null), 3);
	}
	
	public final boolean isSdCardMounted() {
		String externalStorageState = Environment.getExternalStorageState();
		boolean isMount = externalStorageState.equals(Environment.MEDIA_MOUNTED);
		if (!isMount) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return isMount;
	}
	
	/**
	 * Item 0 starts the camera and item 1 the gallery. If the dialog is cancelled, the pending
	 * callback is answered with a Uri parsed from an empty string and cleared, so a later file
	 * input is not refused.
	 */
	protected final void showImageChooser() {
		if (isSdCardMounted()) {
			String[] chooseMeidaArray = new String[] { "camera", "photo" };
			new AlertDialog.Builder(this).setItems(chooseMeidaArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						launchCamera();
						break;
					case 1:
						launchGallery();
						break;
					}
					compressedImagePath = app.getWorkspaceImage().getAbsolutePath();
					compressedImagePath = compressedImagePath + File.separator + "compress.jpg";
				}

			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (uploadCallbackArray != null) {
						uploadCallbackArray.onReceiveValue(new Uri[] { Uri.parse("") });
						uploadCallbackArray = null;
					} else {
						uploadCallback.onReceiveValue(Uri.parse(""));
						uploadCallback = null;
					}
				}
			}).show();
		} else {
			// Without mounted storage, every pending callback is answered at once so the WebView
			// request does not stay open.
			if (uploadCallbackArray != null) {
				uploadCallbackArray.onReceiveValue(new Uri[] { Uri.parse("") });
				uploadCallbackArray = null;
			}
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(Uri.parse(""));
				uploadCallback = null;
			}
		}
	}
	
	String compressedImagePath="";
	long lastTime = 0;
	
	private void saveCapturedImage() {
		final File captureFile = new File(photoPath);
		insertImageToMediaStore(captureFile);
		// photoUri is replaced by the compressed copy, so the page receives the compressed file,
		// not the original capture.
		String compress = ImageCompressor.compressImageFile(photoPath);
		photoUri = Uri.fromFile(new File(compress));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		// Results only matter while a chooser request is pending. Code 2 with RESULT_OK gives the
		// camera photo, and code 3 with data gives the picked image; any other case leaves uri
		// null and sends an empty Uri. Both callbacks are cleared afterwards, since the pending
		// checks in onShowFileChooser and openFileChooser would otherwise refuse the next request.
		if (uploadCallback != null || uploadCallbackArray != null) {
			if (requestCode == 2 && resultCode == RESULT_OK) {
				saveCapturedImage();
				uri = photoUri;

			} else if (requestCode == 3 && data != null) {
				uri = getPickedImageUri(data);
			}
			if (uploadCallbackArray != null) {
				if (uri != null) {
					uploadCallbackArray.onReceiveValue(new Uri[] { uri });
				} else {
					uploadCallbackArray.onReceiveValue(new Uri[] { Uri.parse("") });
				}
			} else {
				if (uri == null) {
					uri = Uri.parse("");
				}
				uploadCallback.onReceiveValue(uri);
			}
			uploadCallbackArray = null;
			uploadCallback = null;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
