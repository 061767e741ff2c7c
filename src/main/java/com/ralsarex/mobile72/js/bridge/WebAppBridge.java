/*
 * Exposes native actions to web pages in a WebView: each @JavascriptInterface method takes string
 * arguments from page script and turns them into an Android action, such as starting an activity,
 * sending a "broadcast_action_h5" broadcast with an integer "key" for the hosting screen, showing
 * a dialog, or writing to the local database or preferences. Cloud-disk files go through
 * OpenDiskData0, which looks up DownloadManager ids saved in the "clouddisk" preferences by
 * confirmAndDownload. Plugins run inside VirtualCore when installed there; otherwise
 * checkPluginUpdate asks the server for its plugin list, PluginDownloadTask downloads the apk, and
 * installPluginsFromDir installs every .apk in the current user's plugin folder. Photo uploads
 * store the target url and field name on the instance before the picker dialog opens.
 */
package com.ralsarex.mobile72.js.bridge;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.a.pkginfo.PackageSummary;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.base.util.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.JxhdOfficeSmsSendActivity;
import com.ralsarex.mobile72.js.activity.JxhdSendContainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.activity.PictureReviewActivity;
import com.ralsarex.mobile72.js.activity.VideoPlayActivity;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PackagePlugin;
import com.ralsarex.mobile72.js.data.SubscriptionMessage;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.FileUtils;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.UrlFileDownloader;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.ui.widget.CustomDialog;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.helper.proto.InstallResult;
import com.lody.virtual.os.VUserHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The context and webView used throughout are inherited through JsBridgeContext. Pages opened from
 * here each get a fresh WebAppBridge, so instance fields such as photoWallUrl belong to one page,
 * while the static photoWallLimit is shared by all of them.
 */
public class WebAppBridge extends JsBridgeContext {
	/**
	 * Prefixes log lines and also serves as the Volley request tag in checkPluginUpdate.
	 */
	private String logTag = WebAppBridge.class.getSimpleName();
	/**
	 * Reassigned on every confirmAndDownload call; its button listeners dismiss through this
	 * field, so it always refers to the most recently built dialog.
	 */
	private CommonDialog downloadDialog;
	/**
	 * Built in the checkPluginUpdate response handler when a matching plugin is found; its
	 * listeners read it back through this field.
	 */
	CommonDialog updateDialog;
	/**
	 * 照片墙上传地址
	 */
	public String photoWallUrl;
	/**
	 * 上传图片的字段的name
	 */
	public String photoWallName;
	/**
	 * 本次允许上传的照片张数
	 */
	public static int photoWallLimit = 0;

	/**
	 * Opens a detail page for url; a non-empty id is sent as "talkId". chatId must not be null
	 * because equals is called on it: "0" opens a plain page, and any other value opens the page
	 * bound to that chat id.
	 */
	@JavascriptInterface
	public void ClassZone0002(String id, String url, String chatId) {
		// The map is turned into the page's request parameters by ShareHelper.echoParams; with an
		// empty id it stays empty.
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(id)) {
			params.put("talkId", id);
		}
		// 跳转,将请求链接传过去
		if (chatId.equals("0"))
			NewWebViewActivity.start(context, "详情", url, true, ShareHelper.echoParams(params), new WebAppBridge(), "");
		else
			NewWebViewActivity.startWithChatId(context, "详情", url, true, ShareHelper.echoParams(params), new WebAppBridge(), chatId, "");

	}

	/**
	 * Same as ClassZone0002 with chatId "0": the page opens without a chat binding.
	 */
	@JavascriptInterface
	public void ClassZonePush(String id, String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(id)) {
			params.put("talkId", id);
		}
		// 跳转,将请求链接传过去
		NewWebViewActivity.start(context, "详情", url, true, ShareHelper.echoParams(params), new WebAppBridge(), "");

	}

	/**
	 * Hands the raw params string and this bridge's webView to ShareHelper, which builds and shows
	 * the comment dialog.
	 */
	@JavascriptInterface
	public void H5CallComment(String params) {
		// 显示评论
		new ShareHelper().showCommentDialog(context, params, webView);
	}

	/**
	 * The params argument is used as the page url, and the page is opened with no request
	 * parameters.
	 */
	@JavascriptInterface
	public void HtmlDetailP00(String params) {
		NewWebViewActivity.start(context, "详情", params, true, ShareHelper.emptyParams(), new WebAppBridge(), "");
	}

	/**
	 * Chooses between starting a download, reporting one in progress, and opening the finished
	 * file. Example: downloadUrl ".../docs/report.pdf", user id 42 and tag "7" give fileName
	 * "report.pdf", copyFile CLOUDDISK + "/42/report.pdf", key "427" and download folder
	 * "/EDU/clouddisk/42".
	 */
	@JavascriptInterface
	public void OpenDiskData0(final String downloadUrl, String tag) {
		SharedPreferences preferences = context.getSharedPreferences("clouddisk", Context.MODE_PRIVATE);
		String userid = TApplication.getInstance().getDefaultAccount().getUserId() + "";
		// String.split drops trailing empty pieces, so "a/b/" yields "b", and a url without any
		// "/" is taken whole as the file name.
		String src[] = downloadUrl.split("/");
		String fileName = src[src.length - 1];
		final String copyFile = TApplication.CLOUDDISK + "/" + userid + "/" + fileName;
		// The saved download id is keyed by user id followed by the page's tag, so different
		// accounts keep separate ids in the same preferences file.
		String mTag = userid + tag;
		// 0 is the default for a missing key and means no download has been recorded for this file
		// yet.
		long id = preferences.getLong(mTag, 0);

		// Nothing recorded yet: ask the user to confirm, and confirmAndDownload saves the new id
		// under mTag.
		if (id == 0) {
			confirmAndDownload(downloadUrl, fileName, "/EDU/clouddisk/" + userid, copyFile, mTag);
		} else {
			DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(id);
			Cursor mCursor = mDownloadManager.query(query);
			// state stays 0 when the query returns no cursor or no row (for example, the download
			// was removed from DownloadManager), which falls through to the final else and offers
			// the download again.
			int state = 0;
			if (mCursor != null) {
				if (mCursor.getCount() >= 1 && mCursor.moveToFirst())
					state = mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

				mCursor.close();
			}
			// A running download is reported by a toast only, so repeated taps do not enqueue the
			// same file twice.
			if (state == DownloadManager.STATUS_RUNNING) {
				Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
			} else if (state == DownloadManager.STATUS_SUCCESSFUL) {
				try {
					// Creates the user's cloud-disk folder if it is missing before the file check
					// runs.
					File filePath = new File(TApplication.CLOUDDISK + "/" + userid);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					File file = new File(copyFile);
					if (file.exists()) {
						TimeUtils.openFile(context, file);
					} else {
						confirmAndDownload(downloadUrl, fileName, "/EDU/clouddisk/" + userid, copyFile, mTag);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Every other status (pending, paused, failed, or an id that is no longer known)
				// leads back to the confirm-and-download dialog.
				confirmAndDownload(downloadUrl, fileName, "/EDU/clouddisk/" + userid, copyFile, mTag);
			}
		}

	}

	/**
	 * h5 调起外部插件，未安装时检查插件更新
	 * 
	 * @param packageName
	 * @param packageUrl
	 * @param tag
	 */
	@JavascriptInterface
	public void OpenOtherAPK0(String packageName, String packageUrl, String tag) {

		// The token and user type are passed as intent extras, and the app is started under the
		// current virtual user id. A missing plugin starts the server update check instead.
		// Exceptions, including a null launch intent, are only printed.
		try {
			if (VirtualCore.get().isAppInstalled(packageName)) {
				int VUID = VUserHandle.myUserId();
				Intent intent = VirtualCore.get().getLaunchIntent(packageName, VUID);
				intent.putExtra("appToken", TApplication.getInstance().getDefaultAccount().getToken());
				intent.putExtra("userType", TApplication.getInstance().getDefaultAccount().getUserType());
				// The logged value comes from isTeacher (1 for teachers, 3 otherwise), while the
				// extra above carries the account's own user type.
				Logger.debug("&userType="+(TApplication.getInstance().isTeacher()?1:3));
				VActivityManager.get().startActivity(intent, VUID);
			} else {
				checkPluginUpdate(packageName, packageUrl, tag);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 打开h5 文件
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void openFileData0(String url) {
		// A null or empty url is ignored. If no app handles the URI, startActivity throws
		// ActivityNotFoundException, and this method does not catch it.
		Logger.debug(logTag + "url=" + url);
		if (!StringUtils.isNullOrEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}
	}

	/**
	 * 打开应用详情页
	 * @param appToken
	 * @param thirdPath
	 * @param isRefresh
	 */
	@JavascriptInterface
	public void openHtml50000(String appToken, String thirdPath, String isRefresh) {
		// the page at thirdPath, posted with the appToken; isRefresh is the type ("4": opened without a post)
		NewWebViewActivity.startWithToken(context, "和教育-应用详情", thirdPath, appToken, isRefresh, new WebAppBridge());
	}

	/**
	 * 打开h5应用，如果没安装直接跳转浏览器
	 * 
	 * @param mainclassif
	 * @param packName
	 * @param mainActivity
	 * @param mainActivity2
	 * @param urls
	 * @param token
	 * @param type
	 */
	@JavascriptInterface
	public void openHtmlApp00(String mainclassif, String packName, String mainActivity, String mainActivity2, String urls, String token, String type) {
		// mainclassif, packName, mainActivity and urls must all be non-empty or nothing happens.
		// mainActivity2 and token are not checked. type must not be null once the app is found
		// installed.
		Logger.debug(logTag + "url=" + urls);
		if (!StringUtils.isNullOrEmpty(mainclassif) && !StringUtils.isNullOrEmpty(packName) && !StringUtils.isNullOrEmpty(mainActivity) && !StringUtils.isNullOrEmpty(urls)) {

			if (TimeUtils.isAppInstalled(context, packName)) {
				Map<String, Object> params = new HashMap<>();
				// Type "4" apps receive the token under the key "token"; all other types receive
				// it as "appToken".
				if (type.equals("4"))
					params.put("token", token);
				else
					params.put("appToken", token);
				// The user type sent to the launched app is 1 for teachers and 3 for everyone
				// else.
				params.put("userType", TApplication.getInstance().isTeacher() ? 1 : 3);
				Logger.debug("&userType="+(!TApplication.getInstance().isTeacher()? 3 : 1));
				// mainclassif selects how to launch: "0" uses the package plus activity, "1" only
				// the main class, and "2" the virtual main class given by mainActivity2. Any other
				// value launches nothing.
				if ("0".equals(mainclassif)) {
					TimeUtils.launchApp(context, packName, mainActivity, params);

				} else if ("1".equals(mainclassif)) {
					TimeUtils.launchMainClass(context, mainActivity, params);
				} else if ("2".equals(mainclassif)) {
					TimeUtils.launchVirtualMainClass(context, mainActivity2, params);
				}

			} else {
				// 调用系统浏览器
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
				context.startActivity(intent);
			}
		}

	}

	/**
	 * A title is required but never forwarded; only url reaches the viewer, starting at index "0".
	 */
	@JavascriptInterface
	public void showPicture00(String url, String title) {
		if (!StringUtils.isNullOrEmpty(title) && !StringUtils.isNullOrEmpty(url)) {
			// url holds the pictures (comma-separated); the viewer opens at the first
			PictureReviewActivity.start2(context, "0", url, 1);
		}
	}

	/**
	 * H5 照片墙接口
	 * @param photoWallUrl 上传照片地址
	 * @param uploadJson 上传照片的Json格式
	 * @param picName 上传图片的字段的name
	 */
	@JavascriptInterface
	public void upPhotoWall00(String photoWallUrl, String uploadJson, String picName) {
		// This overload leaves the static photoWallLimit unchanged, so the limit set by the last
		// four-argument call still applies.
		try {
			this.photoWallUrl = photoWallUrl;
			this.photoWallName = picName;
			// false selects the normal upload codes in showPhotoPicker, not the h5GetFilePath
			// ones.
			showPhotoPicker(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * H5 照片墙接口
	 * @param photoWallUrl 上传照片地址
	 * @param uploadJson 上传照片的Json格式
	 * @param picName 上传图片的字段的name
	 * @param leftUploadCount 本次允许上传的照片张数
	 */
	@JavascriptInterface
	public void upPhotoWall00(String photoWallUrl, String uploadJson, String picName,int leftUploadCount) {
		try {
			// The limit is static, so it affects every bridge instance until another four-argument
			// call changes it.
			photoWallLimit = leftUploadCount;
			this.photoWallUrl = photoWallUrl;
			this.photoWallName = picName;
			showPhotoPicker(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到聊天界面
	 * 
	 * @param contactId
	 * @param contactName
	 * @param contactType
	 */
	@JavascriptInterface
	public void sendHtmlChat0(String contactId, String contactName, String contactType) {
		// Both ids must be numeric. Long.parseLong or Integer.parseInt throws
		// NumberFormatException for other text, and this method does not catch it; for example,
		// "123" and "2" open chat 123 with type 2.
		if (!StringUtils.isNullOrEmpty(contactId) && !StringUtils.isNullOrEmpty(contactType)) {
			long id = Long.parseLong(contactId);
			int type = Integer.parseInt(contactType);
			Intent intent = NewChatActivity.createIntent(context, id, contactName, type, 0, 0, "HomeSHReplay");
			context.startActivity(intent);
		}
	}

	/**
	 * Js推送
	 * 
	 * @param openUrl
	 */
	@JavascriptInterface
	public void sendHtmlKJ000(String googs, String classNames, String openUrl, String type) {
		// The courseware send screen opens only when all four values are non-empty.
		if (!StringUtils.isNullOrEmpty(googs) && !StringUtils.isNullOrEmpty(classNames) && !StringUtils.isNullOrEmpty(openUrl) && !StringUtils.isNullOrEmpty(type)) {
			JxhdSendContainActivity.startFromCourseware(context, googs,classNames,openUrl,type);
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param phone
	 * @param body
	 */
	@JavascriptInterface
	public void sendMessageH5(String phone, String body) {
		// Opens the SMS app addressed to phone with body prefilled; nothing is sent automatically.
		if (!StringUtils.isNullOrEmpty(phone)) {
			Uri uri = Uri.parse("smsto:" + phone);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", body);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "手机号码为空!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 短信回复
	 * 
	 * @param groupName
	 * @param groupId
	 * @param phone
	 */
	@JavascriptInterface
	public void replyOffice00(String groupName, String groupId, String phone) {
		// Only groupName and groupId are checked; phone is forwarded even when it is empty.
		if (!StringUtils.isNullOrEmpty(groupName) && !StringUtils.isNullOrEmpty(groupId)) {
			// the reply goes to the sender (phone is the receiver id, groupName the name shown)
			JxhdOfficeSmsSendActivity.startReply(context, phone, groupName, groupId);
		}
	}

	/**
	 * Asks the hosting screen to close by broadcasting key 13; this bridge holds no reference it
	 * could finish itself.
	 */
	@JavascriptInterface
	public void finishWebview() {
		Intent intent = new Intent("broadcast_action_h5");
		intent.putExtra("key", 13);
		context.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void h5GetFilePath() {

		// true makes the picker use the 2001/2002 codes, which are distinct from the upload codes.
		showPhotoPicker(true);
	}

	/**
	 * 上传文件
	 * 
	 * @param type
	 *            0 代表上传的是图片
	 * @param picFlag
	 *            1表示提交头像
	 * @param uploadJson
	 */
	@JavascriptInterface
	public void h5UploadFile0(String type, String picFlag, String uploadJson) {
		// uploadJson is stored before the type check, so it replaces the previous value even when
		// type is not an image.
		NewWebViewActivity.setUploadJson(uploadJson);
		// Only type "0" or an empty type is handled; any other type does nothing beyond storing
		// uploadJson.
		if ("0".equals(type) || TextUtils.isEmpty(type)) {

			// picFlag "1" (an avatar) skips the picker and broadcasts key 30, leaving the choice
			// to the hosting screen.
			boolean isUpdatePic = "1".equals(picFlag) ? true : false;
			if (!isUpdatePic) {
				showPhotoPicker(false);
			} else {
				Intent intent = new Intent("broadcast_action_h5");
				intent.putExtra("key", 30);
				intent.putExtra("isUpdatePic", isUpdatePic);
				context.sendBroadcast(intent);
			}

		}
	}

	/**
	 * Sends the new title and the raw showSearch string to the hosting screen under key 10.
	 */
	@JavascriptInterface
	public void modifyH5Title(String title, String showSearch) {
		Intent intent = new Intent("broadcast_action_h5");
		intent.putExtra("key", 10);
		intent.putExtra("title", title);
		intent.putExtra("isShow_Search", showSearch);
		context.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void hideH5Title00(int isHide) {
		// 仅在网页界面中生效
		if (context instanceof NewWebViewActivity) {
			((NewWebViewActivity) context).hideTitle(isHide);
		}
	}

	/**
	 * The hosting screen receives isgoBack as an int extra under key 12.
	 */
	@JavascriptInterface
	public void viewFallBack0(int isgoBack) {
		// 改变h5的切换状态
		Intent intent = new Intent("broadcast_action_h5");
		intent.putExtra("key", 12);
		intent.putExtra("isgoBack", isgoBack);
		context.sendBroadcast(intent);

	}

	/**
	 * 通知页面上传图片
	 * @param callBack
	 */
	@JavascriptInterface
	public void uploadHtmlPic(long callBack) {
		// Broadcasts key 21 only; the callBack value is not put into the intent.
		Intent intent = new Intent("broadcast_action_h5");
		intent.putExtra("key", 21);
		context.sendBroadcast(intent);
	}

	/**
	 * Opens the video player in landscape, with name as the title.
	 */
	@JavascriptInterface
	public void playHtmlVideo(String url, String name) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", name);
		intent.putExtra("isPortrait", false);
		context.startActivity(intent);
	}

	/**
	 * A null or blank number shows a toast. Blank is checked on the trimmed value, but the
	 * untrimmed value is dialed. ACTION_DIAL only fills in the dialer; it does not place the call.
	 */
	@JavascriptInterface
	public void callHtmlPhone(String phone) {
		if (phone != null && !"".equals(phone.trim())) {
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			context.startActivity(phoneIntent);
		} else {
			Toast.makeText(context, "手机号码为空!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 替换用户名称
	 * 
	 * @param groupName
	 */
	@JavascriptInterface
	public void replaceName00(String groupName) {
		// The in-memory account name is changed before the database write, so if createOrUpdate
		// throws, the new name stays in memory unsaved and no broadcast is sent.
		try {
			if(!TextUtils.isEmpty(groupName))
			{
				AccountData self = TApplication.getInstance().getDefaultAccount();
				self.setUserName(groupName);
				DatabaseHelper.getInstance(context).getAccountDataDao().createOrUpdate(self);
				
				Intent intent = new Intent("broadcast_action_update_unread");
				intent.putExtra("key_broad_for_what", 1);
				context.sendBroadcast(intent);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除订阅消息
	 * 
	 * @param tag
	 *            删除标识
	 */
	@JavascriptInterface
	public void delSubscibe00(long tag) {
		// Deletes the subscription rows whose id equals tag, clears that message's unread flag in
		// the per-user "Sub_<userId>" preferences, and then broadcasts so listeners refresh. A
		// failure in any step skips the steps after it.
		Logger.log("delSubscibe00 id:" + tag);
		try {
			Dao<SubscriptionMessage, Integer> subDao = DatabaseHelper.getInstance(context).getSubscriptionMessageDao();
			DeleteBuilder<SubscriptionMessage, Integer> deleteBuilder = subDao.deleteBuilder();
			deleteBuilder.where().eq("id", tag);
			deleteBuilder.delete();
			
			AccountData accountData=TApplication.getInstance().getDefaultAccount();
			SharedPreferences preferences = TApplication.getInstance().getApplication().getSharedPreferences("Sub_"+accountData.getUserId(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editer = preferences.edit();
			editer.putBoolean("unreadSub_"+tag, false);
			// commit writes synchronously, so the flag is stored before the broadcast below goes
			// out.
			editer.commit();

			Intent intent_broadcast_fix = new Intent("push_message_receiver_action");
			context.sendBroadcast(intent_broadcast_fix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void shareToClassP(final String shareTitle, final String shareDisc, final String sharFilePath, final String logoUrl, final String shareUrl, final String type,
			final String apkPackage, final String invokeMainCalss, final String serviceClass, final String isShareToFriends) {
		// The share call is posted as a Runnable to a Handler instead of running inline.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
			
				// The share type defaults to 2 when type is empty or not a number; a parse failure
				// is printed, and the default stays.
				int shareType=2;
				if(!StringUtils.isNullOrEmpty(type))
				{
					try {
						shareType=Integer.parseInt(type);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ShareHelper.shareIfValid(context, logoUrl, shareTitle, shareUrl, shareDisc, isShareToFriends, shareType, "");
			}
		});


	}

	/**
	 * 下载应用，已安装则直接打开
	 * 
	 * @param mainclassif
	 * @param packName
	 *            包名
	 * @param mainActivity
	 *            主类
	 * @param mainActivity2
	 * @param urls
	 *            下载地址
	 * @param token
	 * @param type
	 */
	@JavascriptInterface
	public void downloadApp01(String mainclassif, String packName, String mainActivity, String mainActivity2, String urls, String token, String type) {
		// An installed app is launched through openHtmlApp00, which applies its own non-empty
		// checks. Otherwise, a non-empty url first broadcasts key 14 to the hosting screen and
		// then opens the url.
		Logger.debug(logTag + "url=" + urls);

		if (TimeUtils.isAppInstalled(context, packName)) {
			openHtmlApp00(mainclassif, packName, mainActivity, mainActivity2, urls, token, type);
		} else {
			if (!StringUtils.isNullOrEmpty(urls)) {
				Intent intent2 = new Intent("broadcast_action_h5");
				intent2.putExtra("key", 14);
				context.sendBroadcast(intent2);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
				context.startActivity(intent);
			}

		}

	}

	
	/**
	 * Same as downloadApp01, except that no key-14 broadcast is sent before the url opens.
	 */
	@JavascriptInterface
	public void downloadApp00(String mainclassif, String packName, String mainActivity, String mainActivity2, String urls, String token, String type) {
		Logger.debug(logTag + "url=" + urls);

		if (TimeUtils.isAppInstalled(context, packName)) {
			openHtmlApp00(mainclassif, packName, mainActivity, mainActivity2, urls, token, type);
		} else {
			if (!StringUtils.isNullOrEmpty(urls)) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
				context.startActivity(intent);
			}

		}

	}
	
	
	/**
	 * H5再次编辑
	 * 
	 * @param id
	 *            接收人id
	 * @param name
	 *            接收人昵称
	 * @param type
	 *            接受人类型
	 * @param uploadJson
	 */
	@JavascriptInterface
	public void editHtmlAgain(String id, String name, String type, String uploadJson) {
		// type is parsed to a number, and text that is not a number leaves it 0, which skips
		// everything. The codes map as 2 to 3, 14 to 1 and 16 to 2, and all others to 0. For
		// example, "14" opens the contain screen's editor with type 1.
		int taget = 0;
		try {
			taget = Integer.parseInt(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isNullOrEmpty(id) && !StringUtils.isNullOrEmpty(name) && taget != 0) {
			int type2=0;
			if(taget == 2)
				type2=3;
			else if(taget == 14)
				type2=1;
			else  if(taget == 16)
				type2=2;
		
			// Type 1 goes to the office SMS editor with a fixed 2 instead, and returns before the
			// general editor.
			if (taget == 1) {
				JxhdOfficeSmsSendActivity.startEdit(context,id, name,2,uploadJson);
				return;
			}
			
			JxhdSendContainActivity.startEdit(context,type2,id,name,uploadJson);
		}
	}

	/**
	 * Nothing is downloaded until the user confirms. OK enqueues the download into the public
	 * external folder path/fileName, shows where the copy is kept, and saves the returned id under
	 * mTag. OpenDiskData0 later uses that id to query status. Cancel only dismisses.
	 */
	public void confirmAndDownload(final String downloadUrl, final String fileName, final String path, final String copyFile, final String mTag) {
		downloadDialog = new CommonDialog(context, "提示消息", "是否开始下载？", "取消", "确认");
		downloadDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				try {
					DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(downloadUrl);
					// 创建下载请求
					DownloadManager.Request request = new DownloadManager.Request(uri);
					// 允许使用移动网络和WIFI下载
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
					// setVisibleInDownloadsUi 是否在手机系统的下载管理界面中显示有关信息。
					request.setVisibleInDownloadsUi(true);
					// 第一个参数是文件存放的目录，第二个参数是文件名
					request.setDestinationInExternalPublicDir(path, fileName);
					// enqueue returns the id that DownloadManager uses for this download in later
					// status queries.
					long id = mDownloadManager.enqueue(request);
					Toast.makeText(context, "文件正在下载，请在通知栏查看下载进度，文件保存在" + copyFile, Toast.LENGTH_LONG).show();
					SharedPreferences preferences = context.getSharedPreferences("clouddisk", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Saving under the same mTag replaces any earlier id, so only the latest
					// download for a file is tracked.
					editor.putLong(mTag, id);
					editor.commit();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		downloadDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
			}
		});
		downloadDialog.show();
	}

	/**
	 * Shows a full-width, bottom-anchored sheet with camera, album and cancel buttons, and each
	 * button dismisses the sheet first. context must be an Activity when a button is tapped, or
	 * the cast throws ClassCastException.
	 */
	private void showPhotoPicker(final boolean photoWall) {
		final CustomDialog picSelectDlg = new CustomDialog(context, true);
		picSelectDlg.setCustomView(R.layout.pic_select_dlg);
		Window dialogWindow = picSelectDlg.getDialog().getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((LinearLayout) picSelectDlg.findViewById(R.id.dialog_layout)).setPadding(0, 0, 0, 0);
		final Button takePhotoBtn = (Button) picSelectDlg.findViewById(R.id.btnTakePhoto);
		final Button albumBtn = (Button) picSelectDlg.findViewById(R.id.btnAlbum);
		final Button cancelBtn = (Button) picSelectDlg.findViewById(R.id.btnCancel);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picSelectDlg.dismiss();
				// The value passed depends on photoWall: 2001 for the camera when true, 107
				// otherwise.
				CameraLauncher.takePhoto((Activity) context,photoWall? 2001:107);
				
			}
		});
		albumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picSelectDlg.dismiss();
				// Likewise for the album: 2002 when photoWall is true, 3 otherwise.
				CameraLauncher.pickFromAlbum((Activity) context, photoWall?2002:3);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picSelectDlg.dismiss();
			}
		});
		picSelectDlg.setCancelable(true);
		picSelectDlg.show();

	}

	/**
	 * 查询服务端插件列表，找到对应插件时提示更新
	 * 
	 * @param packageVersion 要查找的插件包名
	 * @param downloadPath
	 * @param fileKey
	 */
	private void checkPluginUpdate(String packageVersion, final String downloadPath, final String fileKey) {

		// Requests the full plugin list; the name, version and id fields are sent empty, and
		// matching happens locally. Only ret 0 is handled, and any other ret is ignored. Transport
		// errors go to ErrorHandler.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "updatePlugin");
		params.put("packageName", "");
		params.put("packageVersion", "");
		params.put("packageId", "");

		JsonPostRequest jsonRequest = new JsonPostRequest(ApiConfig.updatePluginUrl, 1, params, true, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("ret") == 0) {
					try {
						List<PackagePlugin> packages = PackagePlugin.parseFromJsonList(response.optJSONArray("packageList"));
						// A missing or empty list ends the handler without any message to the
						// user.
						if (packages == null || packages.size() <= 0)
							return;

						for (int i = 0; i < packages.size(); i++) {
							final PackagePlugin plugin = packages.get(i);
							// packageVersion holds the package name from OpenOtherAPK0. A null
							// package name on a plugin throws here and is caught below, which ends
							// the search.
							if (plugin.getPackageName().equals(packageVersion)) {
								updateDialog = new CommonDialog(context, "文件更新", "您有1个文件需要更新", "取消", "确定更新");
								// The dialog cannot be dismissed by back or outside touches, so
								// the user has to choose.
								updateDialog.setCancelable(false);
								updateDialog.setOkListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											if (updateDialog.isShowing()) {
												updateDialog.dismiss();
											}

											if (plugin != null) {
												DialogUtil.showProgress("正在更新文件...", context, false);
												String downloadUrl = plugin.getDownloadUrl();
												// The file name combines the name and version; for
												// example, package "com.a.b" at version "3" gives
												// "com.a.b_v3.apk".
												String fileName = plugin.getPackageName() + "_v" + plugin.getPackageVersion() + ".apk";
												if (!StringUtils.isBlank(downloadUrl) && !StringUtils.isBlank(fileName)) {
													// Argument order matters: doInBackground reads these
													// five values by position, so downloadPath lands in
													// fileKey and this method's fileKey lands in mKey.
													new PluginDownloadTask().execute(plugin.getPackageName(), downloadUrl, fileName, downloadPath, fileKey);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								updateDialog.setCancelListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (updateDialog.isShowing()) {
											updateDialog.dismiss();
										}

									}
								});
								updateDialog.show();
								// Stops at the first plugin with a matching name, so duplicate
								// list entries produce only one dialog.
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorHandler.handle(error, context);

			}
		});
		// The request is added to the app's queue under logTag, which groups it with other
		// requests using that tag.
		TApplication.getInstance().addToRequestQueue(jsonRequest, logTag);
	}

	/**
	 * 插件下载任务
	 */
	public class PluginDownloadTask extends AsyncTask<String, Void, Void> {
		/**
		 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs on the main
		 * thread after the background step finishes.
		 */
		String packageName = "";
		String downloadUrl = "";
		String fileName = "";
		String fileKey = "";
		String mKey = "";

		@Override
		protected Void doInBackground(String... params) {
			packageName = params[0];
			downloadUrl = params[1];
			fileName = params[2];
			fileKey = params[3];
			mKey = params[4];
			// The download result is not checked, so onPostExecute starts installing whether or
			// not the apk arrived.
			UrlFileDownloader.updateApk(packageName, downloadUrl, FileUtils.getPluginDir(), fileName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Replaces the "正在更新文件" progress dialog opened in checkPluginUpdate with an installing
			// one.
			DialogUtil.dismissProgress();
			DialogUtil.showProgress("正在安装...", context, false);

			// The scan covers the whole per-user plugin folder, so every apk found there is
			// installed, not only this package.
			installPluginsFromDir(packageName, fileKey, mKey);
		}

	}

	/**
	 * 安装当前用户插件目录下的所有apk
	 */
	private void installPluginsFromDir(String packName, final String path, final String key) {
		// Runs on its own thread so that scanning and installing do not block the UI. It collects
		// .apk files (extension checked case-insensitively) from the current user's folder under
		// TApplication.PLUGIN, reads each archive's package info, installs it into VirtualCore,
		// and dismisses the progress dialog after the loop.
		new Thread("ApkScanner") {
			@Override
			public void run() {
				// 10 is only the initial capacity; the list grows as needed.
				List<File> apkList = new ArrayList<>(10);
				File download = new File(TApplication.PLUGIN, TApplication.getInstance().getDefaultAccount().getUserId() + "");
				// 判断文件状态 ，判断是不是文件夹
				if (download.exists() && download.isDirectory()) {
					File[] files = download.listFiles();
					// listFiles returns null on an I/O error, and that case leaves the list empty.
					if (files != null) {
						for (File pkgFile : files) {
							// 判断该文件是否存在且为apk
							if (pkgFile.exists() && pkgFile.getPath().toLowerCase().endsWith(".apk")) {
								apkList.add(pkgFile);
							}
						}
					}
				}

				PackageManager pm = context.getPackageManager();
				for (File pkgFile : apkList) {
					try {
						// Checked again because a file can disappear between the scan and the
						// install.
						if (pkgFile.exists() && pkgFile.getPath().toLowerCase().endsWith(".apk")) {
							// Returns null for a file that is not a readable apk, and such files
							// are skipped.
							PackageInfo pkgInfo = pm.getPackageArchiveInfo(pkgFile.getPath(), 0);
							if (pkgInfo != null) {
								PackageSummary packageSummary = new PackageSummary(context, pkgInfo, pkgFile.getPath());
								Logger.log(logTag + "plugin:" + packageSummary.label + "**packageName:" + packageSummary.packageInfo.packageName);
								// The not-yet-started state is only logged, and the install is
								// still attempted.
								if (!VirtualCore.get().isStartup()) {
									Logger.log(logTag + "plugin :插件服务正在初始化，请稍后再试。。。");
								}
								try {
									// Installs from the apk's source path with the flags value 34.
									InstallResult res = VirtualCore.get().installApp(packageSummary.sourcePath, 34);

									Logger.log(logTag + "plugin :" + packageSummary.label + "安装结结果:" + (res.packageName));
								} catch (Exception e) {
									e.printStackTrace();

									try {
										// One retry with the same arguments; a second failure is
										// only printed, and the loop moves on.
										VirtualCore.get().installApp(packageSummary.sourcePath, 34);
									} catch (Exception k) {
										k.printStackTrace();
									}
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reached after all files, including when none were found, so the installing
				// dialog is always dismissed.
				DialogUtil.dismissProgress();

			}
		}.start();
	}

}
