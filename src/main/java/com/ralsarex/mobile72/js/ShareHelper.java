/*
 * Builds and shows share dialogs on top of the OnekeyShare SDK, adding custom SMS, class-circle
 * and friend tiles to its platform grid. The shareIfValid, shareInviteIfValid and shareUrlIfValid
 * entry points first post the page URL to the share-channel endpoint. A ret of 0 passes the
 * returned short link on with opType 0, and each share target then adds its own suffix. Any other
 * ret passes the original URL with an isShare=1 query flag and opType -1. Tile taps are recorded
 * through logShareTarget, and SDK errors and SMS sends post a share log through logShareEvent. The
 * class also builds encrypted, signed request maps, uploads files with results sent to a Handler,
 * and, as an instance, hosts a date-time wheel dialog and a comment dialog; these instance parts
 * share the context field.
 */
package com.ralsarex.mobile72.js;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.fentero.datepicker.wheelview.OnWheelScrollListener;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.activity.DiscussCreateActivity;
import com.ralsarex.mobile72.js.activity.SharetoClassActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.http.InviteData;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ParamSigner;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.DesCipher;
import com.ralsarex.mobile72.js.utils.FaceUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.widget.BackEditText;
import com.ralsarex.mobile72.js.widget.FacePanelView;
import com.ralsarex.ui.widget.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
	/**
	 * Used as the log prefix and as the Volley request tag for every request this class queues.
	 */
	private static String TAG = ShareHelper.class.getSimpleName();
	private Context context;
	/**
	 * Static, so it is shared by every caller; it is written only by a successful uploadFile
	 * response, and uploadFile returns the value it held when the request was queued.
	 */
	public static String uploadedFileUrl = null;
	private String pendingComment = "";
	/**
	 * Set by showCommentDialog and read by insertFace, so face insertion works only after a
	 * comment dialog has been built on this instance.
	 */
	private EditText commentInput;
	/**
	 * Invite variant of the share dialog, reached from fetchInviteChannelShare. The text body
	 * comes from InviteData.getInfo(content, url) and the title is fixed. opType 0 means url is a
	 * server short link, so Wechat, WechatMoments and SMS each add their own suffix. Any other
	 * value shares url as it is.
	 */
	public static void shareWithInvite(final Context context, final String picurl, final String title, final String url, final String content,final String shareid, final int isApproved, final int opType,final String qq) {
		try {
			// Used both as the dialog text and as the start of the SMS body, so the SMS carries
			// the invite text and not only the link.
			final String  shareContent=InviteData.getInfo(content,url);
			final OnekeyShare share = new OnekeyShare();
			// Hides the Sina Weibo platform from the grid; the same call opens every dialog in
			// this class.
			share.addHiddenPlatform(SinaWeibo.NAME);
			share.setTitle("这是一条来自和教育的分享!");
			// ImageLoader loads asynchronously, so the share image URL is set from the callbacks
			// below, which can run after show() at the end of this method. An empty picurl loads
			// the default icon and uses it whether or not the load succeeds. Otherwise the given
			// picture is used, or the default icon if loading fails.
			if (TextUtils.isEmpty(picurl))
		    {
				ImageLoader.getInstance().loadImage(ApiConfig.clasddIconUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
				
		    }else{
		    	ImageLoader.getInstance().loadImage(picurl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(picurl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
			}
			share.setUrl(url);
			share.setText(shareContent);
			share.setSilent(false);
			share.setTheme(OnekeyShareTheme.CLASSIC);
			share.setDialogMode();
			share.disableSSOWhenAuthorize();
			// Runs when a grid entry is tapped; checked.get(0) is the first selected entry. Only a
			// CustomerLogo supplies a name here, so an SDK Platform entry leaves name empty, logs
			// an empty target and gets no suffix.
			share.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
				@Override
				public void onClick(View view, List<Object> checked) {
					String name = "";
					Object obj = checked.get(0);
					if(obj instanceof CustomerLogo){
						CustomerLogo logo = (CustomerLogo) obj;
						name = logo.label;
					}
					logShareTarget(context, name,qq);
					try {
						// Short-link suffixes apply only when opType is 0. For a short link L, the
						// label "Wechat" gives L/3, "WechatMoments" gives L/4, and any other name
						// leaves L unchanged.
						if(opType==0){
							// This local reuses the name picurl but holds the share URL; it
							// shadows the parameter inside this block only.
							String picurl=url;
							if(name.equals("Wechat")){
								picurl=url+"/3";
							}else if(name.equals("WechatMoments")){
								picurl=url+"/4";
							}
							share.setUrl(picurl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Only onError acts: it posts a share log, naming the target "Wechat" when the SDK
			// passes a null platform. Completion and cancellation are not recorded.
			share.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					logShareEvent(platform == null ? "Wechat" : platform.getName(), shareid);
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					
				}
			});
			// SMS tile, with the same bitmap for both icon states. A tap opens the system SMS
			// composer through ACTION_SENDTO with a bare smsto: URI, so no recipient is filled in,
			// and the text goes in the sms_body extra.
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),"短信", new OnClickListener() {
				public void onClick(View v) {
					logShareTarget(context, "sms",qq);
					if(opType==0){
						// With a short link, the dialog's URL is also switched to the SMS suffix
						// /5, and the body becomes shareContent followed by "/5". An empty url
						// makes the body picurl instead.
						String shurl=url+"/5";
						share.setUrl(shurl);
						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO,uri);
						String sms_body = null;
						if (StringUtils.isNullOrEmpty(url)) {
							sms_body=picurl;
						}else{
							if (!StringUtils.isNullOrEmpty(shurl)) {
								sms_body=shareContent+"/5";
							}else{
								Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
							}
						}
						it.putExtra("sms_body", sms_body);
						context.startActivity(it);
						// The share log is posted as soon as the composer is started, whether or
						// not the message is sent.
						logShareEvent("短信",shareid);
					}else{
						// Without a short link, the body is built the same way: shareContent plus
						// "/5" when url is non-empty, otherwise picurl.
						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO,uri);
						String sms_body = null;
						if (StringUtils.isNullOrEmpty(url)) {
							sms_body=picurl;
						}else{
							if (!StringUtils.isNullOrEmpty(url)) {
								sms_body=shareContent+"/5";
							}else{
								Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
							} 
						}
						it.putExtra("sms_body", sms_body);
						context.startActivity(it);
						logShareEvent("短信", shareid);
					}
				}
			});
			// Called only after every listener and tile is registered, so all of them are in place
			// when the grid appears.
			share.show(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Plain URL share dialog. The caller's title is used, or a fixed default when it is null or
	 * empty. Wechat and WechatMoments are hidden as well as Weibo, the only extra tile is class
	 * circle, and url is never suffixed.
	 */
	public static void shareToPlatformsWithUrl(final Context context, final String picurl, final String title, final String url, final String content,final String shareId, final int isApproved, final int opType, final String qq) {
		try {
			String msg=title;
			if(StringUtils.isNullOrEmpty(title)){
				msg="这是一条来自和教育的分享!";
			}
			
			final OnekeyShare share = new OnekeyShare();
			share.addHiddenPlatform(SinaWeibo.NAME);
			share.setTitle(msg);
			if (TextUtils.isEmpty(picurl))
		    {
				ImageLoader.getInstance().loadImage(ApiConfig.clasddIconUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
				
		    }else{
		    	ImageLoader.getInstance().loadImage(picurl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(picurl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
			}
			share.setUrl(url);
			share.setText(content);
			share.setSilent(false);
			share.addHiddenPlatform("Wechat");
			share.addHiddenPlatform("WechatMoments");
			share.setTheme(OnekeyShareTheme.CLASSIC);
			share.setDialogMode();
			share.disableSSOWhenAuthorize();
			share.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					logShareEvent(platform==null ? "Wechat" : platform.getName(), shareId);
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					
				}
			});
			share.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
				@Override
				public void onClick(View view, List<Object> list) {
					String tag="";
					Object obj = list.get(0);
					if(obj instanceof CustomerLogo){
						CustomerLogo logo = (CustomerLogo) obj;
						tag = logo.label;
					}
					logShareTarget(context, tag,qq);
				}
			});
			// Copied into a final local so the class-circle listener can capture the title chosen
			// above.
			final String shareTitle = msg;
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),"班级圈", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logShareTarget(context, "classCircle",qq);
					share.setUrl(url);
                    String send_body = "";
                    // The class-circle body is content when url is non-empty and empty otherwise.
                    // The share page then receives the title, body, picture, unchanged url and
                    // approval flag.
                    if (StringUtils.isNullOrEmpty(url)){
                    	send_body="";
                    }else{
                    	send_body=content;
                    }
					SharetoClassActivity.start(context, shareTitle, send_body, picurl, url, isApproved);
				}
			});
			share.show(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 分享链接带上 isShare=1 参数
	public static void showShareDialogWithShareFlag(final Context context, final String picurl, final String title, final String url, final String content,final String shareId, final int isApproved, final String qq) {
		try {
			String flaggedUrl;
			if(url.equals("")){
				flaggedUrl="";
			}else if(url.contains("?")){
				flaggedUrl=url+"&isShare=1";
			}else{
				flaggedUrl=url+"?isShare=1";
			}
			Logger.debug(TAG + "2222picurl:" + picurl);
			final OnekeyShare share = new OnekeyShare();
			share.addHiddenPlatform(SinaWeibo.NAME);
			share.setTitle("这是一条来自和教育的分享!");
			if (TextUtils.isEmpty(picurl))
		    {
				ImageLoader.getInstance().loadImage(ApiConfig.clasddIconUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
				
		    }else{
		    	ImageLoader.getInstance().loadImage(picurl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(picurl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
			}
			// Only the dialog URL and the SMS body use the flagged link; the class-circle and
			// friend tiles below pass the original url.
			share.setUrl(flaggedUrl);
			share.setText(content);
			share.setSilent(false);
			share.setTheme(OnekeyShareTheme.CLASSIC);
			share.setDialogMode();
			share.disableSSOWhenAuthorize();
			share.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					logShareEvent(platform==null ? "Wechat" : platform.getName(), shareId);
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					
				}
			});
			share.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
				@Override
				public void onClick(View view, List<Object> list) {
					String tag="";
					Object obj = list.get(0);
					if(obj instanceof CustomerLogo){
						CustomerLogo logo = (CustomerLogo) obj;
						tag = logo.label;
					}
					logShareTarget(context, tag,qq);
				}
			});
			// Final copy of the flagged link for the SMS listener to capture.
			final String shareUrl = flaggedUrl;
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),"短信", new OnClickListener() {
				@Override
				public void onClick(View v) {
					logShareTarget(context, "sms",qq);
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO,uri);
					String sms_body = null;
					// The SMS body is the flagged link, or picurl when url is null or empty. Here
					// it carries no content text.
					if (StringUtils.isNullOrEmpty(url)) {
						sms_body=picurl;
					}else{
						if (!StringUtils.isNullOrEmpty(url)) {
							sms_body=shareUrl;
						}else{
							Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
						}
					}
					it.putExtra("sms_body", sms_body);
					context.startActivity(it);
					logShareEvent("短信", shareId);
				}
			});
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),"班级圈", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logShareTarget(context, "classCircle",qq);
					String send_body = "";
					if (StringUtils.isNullOrEmpty(url)){
						send_body="";
					}else{
						send_body=content;
					}
					// The class-circle share page gets a fixed title and the unflagged url.
					SharetoClassActivity.start(context, "这是一条来自和教育的分享!", send_body, picurl, url, isApproved);
				}
			});
			// The friend tile opens DiscussCreateActivity with the url, or with picurl when url is
			// empty, passing the mode value 3 as every friend tile in this class does.
			Bitmap friendIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.friend);
			share.setCustomerLogo(friendIcon,friendIcon,"我的好友", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logShareTarget(context, "friends",qq);
					String send_body = null;
					if (StringUtils.isNullOrEmpty(url)){
						send_body=picurl;
					}else{
					  if(!StringUtils.isNullOrEmpty(url)){
							send_body=url;
						}else{
							Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
						}
					}
					DiscussCreateActivity.startWithUrl(context, send_body, 3);
				}
			});
			BitmapFactory.decodeResource(context.getResources(), R.drawable.fxgd);
			BitmapFactory.decodeResource(context.getResources(), R.drawable.fxgd);
			share.show(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * General share dialog, reached from fetchChannelShare. With opType 0, each target gets its
	 * own suffix on the short link: class circle /1, friends /2, Wechat /3, WechatMoments /4, SMS
	 * /5. With any other opType, every target uses url unchanged.
	 */
	public static void showShareDialog(final Context context, final String picurl, final String title, final String url, final String content,final String shareId, final int isApproved, final int opType,final String qq) {
		try {
			// Logs url twice, once under the shareUrl label, because this method has no separate
			// short link.
			Logger.debug(TAG + "111picurl:" + picurl+"**title:"+title+"**url:"+url+"**shareUrl:"+url+"**content:"+content+"**shareid:"+shareId);
			final OnekeyShare share = new OnekeyShare();
			share.addHiddenPlatform(SinaWeibo.NAME);
			share.setTitle("这是一条来自和教育的分享!");
			if (TextUtils.isEmpty(picurl))
		    {
				ImageLoader.getInstance().loadImage(ApiConfig.clasddIconUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
				
		    }else{
		    	ImageLoader.getInstance().loadImage(picurl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						share.setImageUrl(ApiConfig.clasddIconUrl);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						share.setImageUrl(picurl);
					} 
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
			       
					}
				});
			}
			share.setUrl(url);
			share.setText(content);
			share.setSilent(false);
			share.setTheme(OnekeyShareTheme.CLASSIC);
			share.setDialogMode();
			share.disableSSOWhenAuthorize();
			share.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
				@Override
				public void onClick(View view, List<Object> checked) {
					String name = "";
					Object obj = checked.get(0);
					if(obj instanceof CustomerLogo){
						CustomerLogo logo = (CustomerLogo) obj;
						name = logo.label;
					}
					// Unlike the other dialogs, SDK Platform entries are named with getName().
					// Tapping the Wechat platform therefore logs the Wechat event and, with opType
					// 0, switches the URL to L/3.
					if(obj instanceof Platform){
						Platform logo = (Platform) obj;
						name = logo.getName();
					}
					logShareTarget(context, name,qq);
					Logger.debug(TAG+"1: "+name);
					try {
						if(opType==0){
							Logger.debug(TAG+"2: "+name);
							String picurl=url;
							if(name.equals("Wechat")){
								picurl=url+"/3";
							}else if(name.equals("WechatMoments")){
								picurl=url+"/4";
							}
							Logger.debug(TAG+"111picurl shortUrl:" + picurl);
							share.setUrl(picurl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			share.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					logShareEvent(platform == null ? "Wechat" : platform.getName(), shareId);
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					
				}
			});
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),"短信", new OnClickListener() {
				public void onClick(View v) {
					logShareTarget(context, "sms",qq);
					if(opType==0){
						// The SMS body here is only the link with /5 and no content text; with an
						// empty url it falls back to picurl.
						String shurl=url+"/5";
						share.setUrl(shurl);
						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO,uri);
						String sms_body = null;
						if (StringUtils.isNullOrEmpty(url)) {
							sms_body=picurl;
						}else{
							if (!StringUtils.isNullOrEmpty(shurl)) {
								sms_body=url+"/5";
							}else{
								Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
							}
						}
						it.putExtra("sms_body", sms_body);
						context.startActivity(it);
						logShareEvent("短信",shareId);
					}else{
						// Without a short link, the SMS body is url unchanged, or picurl when url
						// is empty.
						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO,uri);
						String sms_body = null;
						if (StringUtils.isNullOrEmpty(url)) {
							sms_body=picurl;
						}else{
							if (!StringUtils.isNullOrEmpty(url)) {
								sms_body=url;
							}else{
								Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
							} 
						}
						it.putExtra("sms_body", sms_body);
						context.startActivity(it);
						logShareEvent("短信", shareId);
					}
				}
			});
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),"班级圈", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logShareTarget(context, "classCircle",qq);
					// Class circle with a short link: the dialog URL becomes L/1, and the share
					// page gets content as body and L/1 as its link.
					if(opType==0){
						String circleurl=url+"/1";
						share.setUrl(circleurl);
						String send_body = "";
						if (StringUtils.isNullOrEmpty(circleurl)){
							send_body="";
						}else{
							send_body=content;
						}
						SharetoClassActivity.start(context, "这是一条来自和教育的分享!", send_body, picurl, circleurl, isApproved);
					}else{
						// Without a short link, the body is content when url is non-empty and
						// empty otherwise, with url passed unchanged.
						String send_body = "";
						if (StringUtils.isNullOrEmpty(url)){
							send_body="";
						}else{
							send_body=content;
						}
						SharetoClassActivity.start(context, "这是一条来自和教育的分享!", send_body, picurl, url, isApproved);
					}
					
				}
			});
			Bitmap friendIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.friend);
			share.setCustomerLogo(friendIcon,friendIcon,"我的好友", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logShareTarget(context, "friends",qq);
					// Friends with a short link: the dialog URL becomes L/2, and
					// DiscussCreateActivity receives L/2 itself as the text to send.
					if(opType==0){
						String friendurl=url+"/2";
						share.setUrl(friendurl);
						String send_body = friendurl;
						if (StringUtils.isNullOrEmpty(friendurl)){
							send_body=picurl;
						}else{
						  if(StringUtils.isNullOrEmpty(friendurl)){
								Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
								send_body = null;
						     }
						}
						DiscussCreateActivity.startWithUrl(context, send_body, 3);
					}else{
						// Without a short link, the friend text is url, or picurl when url is
						// empty.
						String send_body = null;
						if (StringUtils.isNullOrEmpty(url)){
							send_body=picurl;
						}else{
						  if(!StringUtils.isNullOrEmpty(url)){
								send_body=url;
							}else{
								Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
							}
						}
						DiscussCreateActivity.startWithUrl(context, send_body, 3);
					}
					
				}
			});
			BitmapFactory.decodeResource(context.getResources(), R.drawable.fxgd);
			BitmapFactory.decodeResource(context.getResources(),R.drawable.fxgd);
			
			share.show(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the short-link lookup only for a non-empty url; a null or empty url returns silently
	 * with no dialog and no message.
	 */
	public static void shareIfValid(Context context,String picurl, String title, String url, String content,String shareId, int isApproved, String qq) {
		if (!StringUtils.isNullOrEmpty(url)) {
			fetchChannelShare(context,picurl, title, url, content, shareId, isApproved , qq);
		}
	}

	/**
	 * Same guard as shareIfValid, routing to the invite dialog through fetchInviteChannelShare.
	 */
	public static void shareInviteIfValid(Context context,String picurl, String title, String url, String content,String shareId, int isApproved, String qq) {
		if (!StringUtils.isNullOrEmpty(url)) {
			fetchInviteChannelShare(context,picurl, title, url, content, shareId, isApproved , qq);
		}
	}
	
	/**
	 * Returns null rather than an empty map, so callers must check for null before adding keys.
	 */
	public static HashMap<String, String> emptyParams() {
		return null;
	}
	
	//原样返回参数
	public static HashMap<String, String> echoParams(HashMap<String, String> params) {
		return params;
	}

	/** 参数的副本，提交前加入的签名字段不回写到调用方的表 */
	public static HashMap<String, String> wrapParams(HashMap<String, String> params) {
		// The HashMap copy constructor copies the entries shallowly and throws
		// NullPointerException for a null map.
		return new HashMap<String, String>(params);
	}

	/** 分享：先取分享短链，好友分享的正文为 urlEx 加链接，flagType 为 2 时可分享到班级圈 */
	public static void share(Context context, String picurl, String title, String url, String content, String urlEx,
			String shareId, int isApproved, int flagType, String qq) {
		// urlEx is the text placed before the link in the friend tile's body; an empty url does
		// nothing.
		shareUrlIfValid(context, picurl, title, url, content, urlEx, shareId, isApproved, flagType, qq);
	}

	/** 取分享短链后弹出分享框，好友分享的正文只有链接 */
	public static void fetchChannelAndShare(Context context, String picurl, String title, String url, String content,
			String shareId, int isApproved, int flagType, String qq) {
		// Passing an empty urlEx makes the friend body just the link, for example L/2 when a short
		// link was returned.
		shareUrlIfValid(context, picurl, title, url, content, "", shareId, isApproved, flagType, qq);
	}

	/**
	 * 上传文件，结果通过 handler 通知；返回值为此前保存的文件地址
	 */
	public static String uploadFile(final Context context,File file, final Handler handler) {
		// One Message instance serves both listeners; Volley delivers either a response or an
		// error for a request, so it is sent once.
		final Message msgMessage = new Message();
		List<KeyValueEntry> params= new ArrayList<KeyValueEntry>();
		params.add(new KeyValueEntry("commandtype", "uploadFileData", 1));
		params.add(new KeyValueEntry("fileupload", file, 2));
		 MultipartRequest jsonObjReq = new MultipartRequest(ApiConfig.uploadFileDataUrl,
				 1,params,true, new Response.Listener<JSONObject>(){
					 @Override
					 public void onResponse(JSONObject jsonObject) {
						 if(jsonObject.optInt("ret")==0){
							 // The static field is written before the handler is notified, so a
							 // handler reading uploadedFileUrl on 1007 sees the new value.
							 uploadedFileUrl=jsonObject.optString("fileUrl");
							 msgMessage.what = 1007;
							 msgMessage.obj = uploadedFileUrl;
						 }else{
							 msgMessage.what = 1008;
							 ErrorHandler.handleJsonError(jsonObject, context);
						 }
						 
						 handler.sendMessage(msgMessage);
					 }}, new Response.ErrorListener(){

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							msgMessage.what = 1008;
							ErrorHandler.handleVolleyError(volleyError, context);
							handler.sendMessage(msgMessage);
						}});
		 TApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
		 // The request is still pending here, so the value returned is the one left by an earlier
		 // upload, or null if none has succeeded.
		 return uploadedFileUrl;
	}
	
	/**
	 * 签名参数
	 */

	public static HashMap<String, String> buildSignedParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> resultMap = new HashMap<String, String>();
		String token = TApplication.getInstance().getAccessToken();
		StringBuilder sb = new StringBuilder();
		sb.append(token).append(",").append(CommonUtils.formatNow(null)).append(",").append(CommonUtils.randomLong());
		String extend=null;
		try {
			// If encryption fails, the exception is printed and extend stays null; the null is
			// still put into the result below.
			extend = DesCipher.encrypt(sb.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The three device fields are the only entries, so the JSON below always has three pairs
		// in HashMap iteration order.
		params.put("osType", "aa");
		params.put("deviceModel", Build.MODEL);
		params.put("osVersion",  Build.VERSION.RELEASE);
		
		String jsonString ="{";
		try {
			@SuppressWarnings("rawtypes")
			Set keyset = params.keySet();
			for (Object key : keyset) { 
				// Each pair is written as "key":"value", followed by a comma; values are inserted
				// as they are, with no escaping.
				jsonString= jsonString+"\""+key+"\":"+"\""+params.get(key)+"\",";
				Logger.debug(key + ":" +params.get(key));
			} 
			// An empty map gives "{}". Otherwise the trailing comma is cut and a brace added:
			// "{"a":"1","b":"2"," becomes "{"a":"1","b":"2"}".
			if(jsonString.equals("{")){
				jsonString="{}";
			}else{
				jsonString=jsonString.substring(0,jsonString.length() - 1)+"}";
			}
			Logger.debug("jsonString:" +jsonString);
			String secretStr=DesCipher.encrypt(jsonString);
			resultMap.put("secretStr", secretStr);
			resultMap.put("extend", extend);
			resultMap.put("origin", "K12");
			resultMap.put("commandtype", "h5");
			resultMap.put("secretVersion", "aa_"+TimeUtils.getAppVersion(TApplication.getInstance().getApplication()));
			// The signature is computed before sig is put, so sig itself is not part of the signed
			// input; putting any key after this line would leave it unsigned.
			String mysign=ParamSigner.sign(resultMap);
			resultMap.put("sig", mysign);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		 @SuppressWarnings("rawtypes")
		 Set keyset = resultMap.keySet();
		 for (Object key : keyset) { 
				Logger.debug(key + ":" +resultMap.get(key));
		 }
		return resultMap;
	}
	
	/**
	 * 用传入的参数生成签名参数，extend、commandtype 等键不参与加密
	 */
	public static HashMap<String, String> buildSignedParamsFrom(HashMap<String, String> paramsIn) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		String token = TApplication.getInstance().getAccessToken();
		StringBuilder sb = new StringBuilder();
		sb.append(token).append(",").append(CommonUtils.formatNow(null)).append(",").append(CommonUtils.randomLong());
		String extend=null;
		try {
			extend = DesCipher.encrypt(sb.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// These puts overwrite any caller values for osType, deviceModel and osVersion.
		paramsIn.put("osType", "aa");
		paramsIn.put("deviceModel", Build.MODEL);
		paramsIn.put("osVersion",  Build.VERSION.RELEASE);
		
		String jsonString ="{";
		try {
			
			@SuppressWarnings("rawtypes")
			Set keyset = paramsIn.keySet();
			for (Object key : keyset) { 
				// Excluded keys are still logged below; only their place in secretStr is skipped.
				if(!((String) key).equals("extend") && !((String) key).equals("oriextendgin") && !((String) key).equals("commandtype")){
					jsonString= jsonString+"\""+key+"\":"+"\""+paramsIn.get(key)+"\",";
				}
				Logger.debug(key + ":" +paramsIn.get(key));
			} 
			if(jsonString.equals("{")){
				jsonString="{}";
			}else{
				jsonString=jsonString.substring(0,jsonString.length() - 1)+"}";
			}
			Logger.debug("jsonString:" +jsonString);
			String secretStr=DesCipher.encrypt(jsonString);
			resultMap.put("secretStr", secretStr);
			resultMap.put("extend", extend);
			resultMap.put("origin", "K12");
			resultMap.put("commandtype", "h5");
			resultMap.put("secretVersion", "aa_"+TimeUtils.getAppVersion(TApplication.getInstance().getApplication()));
			String mysign=ParamSigner.sign(resultMap);
			resultMap.put("sig", mysign);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the six signing keys are returned; the caller's own parameters reach the server
		// only inside secretStr.
		return resultMap;
	}  
	
	/**
	 * The selection start doubles as the cursor position when nothing is selected.
	 */
	private int cursorPosition(EditText editText) {
        return editText.getSelectionStart();
    }
	
	private void insertSpan(EditText editText, SpannableString spannableString) {
        // Inserts at the cursor rather than appending, so a face chosen mid-text lands where the
        // user is typing.
        editText.getText().insert(cursorPosition(editText), spannableString);
    }
	
	private void insertFace(FaceUtils.FaceEntry faceEntry) {
        // FaceUtils turns the face's text code into a spannable image, which goes at the comment
        // box's cursor; commentInput must already be set by showCommentDialog.
        insertSpan(commentInput, FaceUtils.toSpannable(context, faceEntry.text));
    }
	
	/**
	 * Posts the url to the share-channel endpoint, passing 3000 as the request's final argument.
	 * On ret 0, the data field is the short link, and showShareDialog runs with opType 0. Any
	 * other ret runs it with the flagged original url and opType -1. A network error shows no
	 * dialog.
	 */
	private static void fetchChannelShare(final Context context,final String picurl, final String title,final String url,final String content,final String shareId,final int isApproved,final String qq) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "shareChannel");
		params.put("url", url);
		
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.shareChannelUrl, Request.Method.POST, params,true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// Dismisses the progress dialog held by DialogUtil in both outcomes,
						// before any dialog is shown.
						DialogUtil.dismissProgress();
						if (json.optInt("ret") == 0) {
							String shareUrl = json.optString("data");
							showShareDialog(context, picurl, title, shareUrl, content, shareId, isApproved, 0 , qq);
						} else {
							// Same flag rule as showShareDialogWithShareFlag: "&isShare=1" when
							// the url already has a query and "?isShare=1" otherwise, with an
							// empty url left empty.
							final String outshareUrl;
							if(url.equals("")){
								outshareUrl="";
							}else{
								if(url.contains("?")){
									outshareUrl=url+"&isShare=1";
								}else{
									outshareUrl=url+"?isShare=1";
								}
							}
							showShareDialog(context, picurl, title, outshareUrl, content, shareId, isApproved, -1 , qq);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						DialogUtil.dismissProgress();
						 ErrorHandler.handleVolleyError(volleyError, context);
					}
				},3000);
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same short-link lookup as fetchChannelShare, but both outcomes open shareWithInvite.
	 */
	private static void fetchInviteChannelShare(final Context context,final String picurl, final String title,final String url,final String content,final String shareId,final int isApproved,final String qq) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "shareChannel");
		params.put("url", url);
		
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.shareChannelUrl, Request.Method.POST, params,true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						DialogUtil.dismissProgress();
						if (json.optInt("ret") == 0) {
							String shareUrl = json.optString("data");
							shareWithInvite(context, picurl, title, shareUrl, content, shareId, isApproved, 0 , qq);
						} else {
							final String outshareUrl;
							if(url.equals("")){
								outshareUrl="";
							}else{
								if(url.contains("?")){
									outshareUrl=url+"&isShare=1";
								}else{
									outshareUrl=url+"?isShare=1";
								}
							}
							shareWithInvite(context, picurl, title, outshareUrl, content, shareId, isApproved, -1 , qq);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						DialogUtil.dismissProgress();
						 ErrorHandler.handleVolleyError(volleyError, context);
					}
				},3000);
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same short-link lookup, carrying urlEx and flagType through to shareWithFallbackLinks for
	 * the friend and class-circle tiles.
	 */
	private static void fetchFallbackChannelShare(final Context context,final String picurl, final String title,final String url,final String content,final String urlEx,final String shareId,final int isApproved,final int flagType,final String qq) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "shareChannel");
		params.put("url", url);
		
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.shareChannelUrl, Request.Method.POST, params,true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						DialogUtil.dismissProgress();
						if (json.optInt("ret") == 0) {
							String shareUrl = json.optString("data");
							shareWithFallbackLinks(context, picurl, title, shareUrl, content, urlEx, shareId, isApproved, flagType, 0 , qq);
						} else {
							final String outshareUrl;
							if(url.equals("")){
								outshareUrl="";
							}else{
								if(url.contains("?")){
									outshareUrl=url+"&isShare=1";
								}else{
									outshareUrl=url+"?isShare=1";
								}
							}
							shareWithFallbackLinks(context, picurl, title, outshareUrl, content, urlEx, shareId, isApproved, flagType, -1 , qq);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						DialogUtil.dismissProgress();
						 ErrorHandler.handleVolleyError(volleyError, context);
					}
				},3000);
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	/**
	 * Common entry for share and fetchChannelAndShare; a null or empty url does nothing.
	 */
	public static void shareUrlIfValid(Context context,String picurl, String title, String url, String content,String urlEx,
			String shareId, int isApproved ,int flagType,String qq) {  
		if (!StringUtils.isNullOrEmpty(url)) {
			fetchFallbackChannelShare(context, picurl, title, url, content, urlEx, shareId, isApproved, flagType, qq); 
		}
	}
	
	/**
	 * Maps a target tag to a statistics event id and label. Wechat, WechatMoments, sms, friends
	 * and classCircle have their own entries. Any other tag, including the empty name from an SDK
	 * Platform entry, is logged with an empty event id and label. The device type and id are
	 * always empty strings.
	 */
	private static void logShareTarget(Context context, String shareTo,String qq) {
		String eventId = "";
		String label = "";
		String deviceType = "";
		String deviceID = "";
		if (shareTo.equals("Wechat")) {
			eventId = "ShareToWeixin";
			label="微信好友";
		}else if (shareTo.equals("WechatMoments")) {
			eventId = "ShareToWeixinZone";
			label="微信朋友圈";
		} else if (shareTo.equals("sms")) {
			eventId = "ShareToMessge";
			label="短信";
		} else if (shareTo.equals("friends")) {
			eventId = "ShareToFriend";
			label="我的好友";
		} else if (shareTo.equals("classCircle")) {
			eventId = "ShareToClassZone";
			label="班级圈";
		}
		StatisticsLogger.getInstance(context).logClick(eventId, label, "", deviceType, deviceID);
	}

	/**
	 * Posts a shareLog record with the default account's user id and type, the caller's share id,
	 * shareType "1" and the target name. Both response and error are ignored, so a failed log is
	 * silent.
	 */
	private static void logShareEvent(String shareToName, String shareTypeId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "shareLog");
		params.put("userId", "" + TApplication.getInstance().getDefaultAccount().getUserId());
		params.put("userType", "" + TApplication.getInstance().getDefaultAccount().getUserType());
		params.put("shareTypeId", shareTypeId);
		params.put("shareType", "1");
		params.put("shareToName", shareToName);
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.shareLogUrl, Request.Method.POST, params,true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
    /**
     * Dialog used by share and fetchChannelAndShare. The SMS body is content followed directly by
     * the link. The friend body is urlEx followed by the link. The class-circle page opens only
     * when flagType is 2. The image is loaded from picurl with no empty check, and the default
     * icon is used when loading fails.
     */
    private static void shareWithFallbackLinks(final Context context, final String picurl, final String title, final String url, final String content,final String urlEx,final String shareId, final int isApproved, final int flagType, final int opType ,final String qq) {
		
		try {
			Logger.debug(TAG + "picurl:" + picurl+"**title:"+title+"**url:"+url+"**shareUrl:"+url+"**content:"+content+"**shareid:"+shareId);
			final OnekeyShare share = new OnekeyShare();
			share.addHiddenPlatform(SinaWeibo.NAME);
			share.setTitle("这是一条来自和教育的分享!");
			// There is no empty-picurl branch here; when a load fails, the failure callback
			// supplies the default icon.
			ImageLoader.getInstance().loadImage(picurl, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					share.setImageUrl(ApiConfig.clasddIconUrl);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					share.setImageUrl(picurl);
				} 
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
		       
				}
			});
			share.setUrl(url);
			share.setText(content);
			share.setSilent(false);
			share.setTheme(OnekeyShareTheme.CLASSIC);
			share.setDialogMode();
			share.disableSSOWhenAuthorize();
			share.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
				@Override
				public void onClick(View view, List<Object> checked) {
					String name = "";
					// As in shareWithInvite, only CustomerLogo entries supply a name, so the /3
					// and /4 suffixes apply only to a tile labelled that way.
					Object obj = checked.get(0);
					if(obj instanceof CustomerLogo){
						CustomerLogo logo = (CustomerLogo) obj;
						name = logo.label;
					}
					logShareTarget(context, name, qq);
					try {
						if(opType==0){
							String shortUrl=url;
							if(name.equals("Wechat")){
								shortUrl=url+"/3";
							}else if(name.equals("WechatMoments")){
								shortUrl=url+"/4";
							}
							share.setUrl(shortUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			share.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					logShareEvent(platform == null ? "Wechat" : platform.getName(), shareId);
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					
				}
			});
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),BitmapFactory.decodeResource(context.getResources(), R.drawable.short_sms),"短信", new OnClickListener() {
				@Override
				public void onClick(View v) {
					String sms_body = null;
					logShareTarget(context, "sms", qq);
					if(opType==0){
						// With a short link, the dialog URL becomes L/5 and the body content + L/5
						// with no separator; for example, content "Read " gives "Read L/5".
						String shurl=url+"/5";
						share.setUrl(shurl);
						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO,uri);
						if (!StringUtils.isNullOrEmpty(shurl)) {
							sms_body=content+shurl;
						}else{
							Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
						}
						it.putExtra("sms_body", sms_body);
						context.startActivity(it);
						logShareEvent("短信", shareId);
					}else{
						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO,uri);
						// Without a short link, the body is content followed by url; an empty url
						// shows a toast but the composer still opens with a null body.
						if (!StringUtils.isNullOrEmpty(url)) {
							sms_body=content+url;
						}else{
							Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
						}
						it.putExtra("sms_body", sms_body);
						context.startActivity(it);
						logShareEvent("短信", shareId);
					}
				}
			});
			share.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),BitmapFactory.decodeResource(context.getResources(), R.drawable.bjkj),"班级圈", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logShareTarget(context, "classCircle", qq);
					// 仅 flagType 为 2 时进入班级圈分享页
					if(opType==0){
						// With a short link, the dialog URL is switched to L/1 even when flagType
						// is not 2, in which case nothing else happens.
						String circleurl=url+"/1";
						share.setUrl(circleurl);
						if(flagType==2){
							SharetoClassActivity.start(context, "这是一条来自和教育的分享!", content, picurl, circleurl, isApproved);
						}
					}else if(flagType==2){
						SharetoClassActivity.start(context, "这是一条来自和教育的分享!", content, picurl, url, isApproved);
					}
				}
			});
			Bitmap friendIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.friend);
			share.setCustomerLogo(friendIcon,friendIcon,"我的好友", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String send_body = null;
					logShareTarget(context, "friends", qq);
					if(opType==0){
						// The friend body is urlEx + L/2; for example, urlEx "See " gives "See
						// L/2", and fetchChannelAndShare's empty urlEx gives just L/2.
						String friendurl=url+"/2";
						share.setUrl(friendurl);
						if (!StringUtils.isNullOrEmpty(friendurl)){
							send_body=urlEx+friendurl;
						}else{
							Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
						}
						DiscussCreateActivity.startWithUrl(context, send_body, 3);
					}else{
						// Without a short link, the body is urlEx + url; an empty url leaves it
						// null, with a toast, before the activity starts.
						if (!StringUtils.isNullOrEmpty(url)){
							send_body=urlEx+url;
						}else{
							Toast.makeText(context, "分享数据为空!", Toast.LENGTH_SHORT).show();
						}
						DiscussCreateActivity.startWithUrl(context, send_body, 3);
					}
				}
			});
			
			share.show(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  
    

	/**
	 * Builds the date-time dialog once and caches it in timePickerDialog; every later call toggles
	 * it between shown and dismissed. The OK button dismisses it and sends message what 1 with
	 * selectedTime as a "yyyy-MM-dd HH:mm" string. That listener keeps the handler from the call
	 * that built the dialog.
	 */
	public void showDatePicker(Context context, final Handler handler) {
		// Stored on the instance because createDatePickerView and the wheel listeners read
		// this.context.
		this.context = context;
		if (timePickerDialog == null) {
			timePickerDialog = new Dialog(this.context, R.style.MyDialogStyle_1);
			timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			timePickerDialog.setContentView(R.layout.popwin_timepicker);
			timePickerDialog.setCanceledOnTouchOutside(true);

			Window window = timePickerDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			// Full-width window, centred; the width must be set on the attributes before
			// setAttributes applies them.
			wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(wl);

			LinearLayout container = (LinearLayout) timePickerDialog.getWindow()
					.findViewById(R.id.layout);
			// The wheel view is inflated only on first build, so the wheels keep their positions
			// between openings.
			container.addView(createDatePickerView());
			timePickerDialog.findViewById(R.id.btn_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (timePickerDialog.isShowing()) {
								timePickerDialog.dismiss();
							}
						}
					});
			timePickerDialog.findViewById(R.id.btn_ok).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (timePickerDialog.isShowing()) {
								timePickerDialog.dismiss();
							}
							Message message = new Message();
							message.what = 1;
							message.obj = selectedTime;
							handler.sendMessage(message);
						}
					});
		}
		// A second call while the dialog is showing dismisses it rather than showing it again.
		if (timePickerDialog.isShowing()) {
			timePickerDialog.dismiss();
		} else {
			timePickerDialog.show();
		}
	}

	/**
	 * Creates five wheels for year, month, day, hour and minute, each starting at the current
	 * time. The year range is the current year minus 100 through plus 100. startYear is the offset
	 * between wheel index and value, so year = index + startYear. The initial selectedTime is
	 * computed before the view is returned.
	 */
	private View createDatePickerView() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		// Overwrites the field's default, so startYear always reflects the year at the last build.
		startYear = year - 100;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.wheel_date_picker, null);

		yearWheel = (WheelView) contentView.findViewById(R.id.year);
		yearAdapter = new NumericWheelAdapter(this.context, startYear, year + 100,
				yearWheel);
		yearAdapter.setLabel("");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCyclic(true);
		// Year and month use dateChangeListener because they can change the number of days; day,
		// hour and minute only refresh the string.
		yearWheel.addScrollingListener(dateChangeListener);

		monthWheel = (WheelView) contentView.findViewById(R.id.month);
		monthAdapter = new NumericWheelAdapter(this.context, 1, 12, "%02d",
				monthWheel);
		monthAdapter.setLabel("月");
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCyclic(true);
		monthWheel.addScrollingListener(dateChangeListener);

		dayWheel = (WheelView) contentView.findViewById(R.id.day);
		dayAdapter = new NumericWheelAdapter(this.context, 1, daysInMonth(
				year, month), "%02d", dayWheel);
		dayAdapter.setLabel("日");
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(timeChangeListener);

		hourWheel = (WheelView) contentView.findViewById(R.id.min);
		hourAdapter = new NumericWheelAdapter(this.context, 0, 23, "%02d",
				hourWheel);
		hourAdapter.setLabel("时");
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setCyclic(true);
		hourWheel.addScrollingListener(timeChangeListener);

		minuteWheel = (WheelView) contentView.findViewById(R.id.sec);
		minuteAdapter = new NumericWheelAdapter(this.context, 0, 59, "%02d",
				minuteWheel);
		minuteAdapter.setLabel("分");
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCyclic(true);
		minuteWheel.addScrollingListener(timeChangeListener);

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);
		hourWheel.setVisibleItems(7);
		minuteWheel.setVisibleItems(7);

		// The current year sits at index 100, since it is startYear + 100. Month and day are
		// one-based, so index = value - 1; hour and minute indexes equal their values.
		yearWheel.setCurrentItem(year - startYear);
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setCurrentItem(day - 1);
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);

		// Pads each part to two digits: month index 2 gives "03", day index 6 gives "07", hour 9
		// gives "09" and minute 45 gives "45", joined as year-03-07 09:45.
		selectedTime = ((yearWheel.getCurrentItem() + startYear) + "-"
				+ ((monthWheel.getCurrentItem() + 1) < 10 ? "0"
						+ (monthWheel.getCurrentItem() + 1)
						: (monthWheel.getCurrentItem() + 1)) + "-"
				+ ((dayWheel.getCurrentItem() + 1) < 10 ? "0"
						+ (dayWheel.getCurrentItem() + 1)
						: (dayWheel.getCurrentItem() + 1))
				+ " "
				+ ((hourWheel.getCurrentItem() + 0) < 10 ? "0"
						+ (hourWheel.getCurrentItem() + 0)
						: (hourWheel.getCurrentItem() + 0))
				+ ":"
				+ ((minuteWheel.getCurrentItem() + 0) < 10 ? "0"
						+ (minuteWheel.getCurrentItem() + 0)
						: (minuteWheel.getCurrentItem() + 0)))
				.toString();
		return contentView;
	}

	View contentView = null;
	NumericWheelAdapter yearAdapter = null;
	NumericWheelAdapter monthAdapter = null;
	NumericWheelAdapter dayAdapter = null;
	NumericWheelAdapter hourAdapter = null;
	NumericWheelAdapter minuteAdapter = null;

	/**
	 * After a year or month scroll, the day adapter is rebuilt for the new month length and the
	 * date string is refreshed. When the selected day no longer exists, the day wheel goes back to
	 * the first day. For example, day 31 followed by a move to month 4 (30 days) gives 31 > 30, so
	 * the day becomes 01.
	 */
	OnWheelScrollListener dateChangeListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int n_year = yearWheel.getCurrentItem() + startYear;
			int n_month = monthWheel.getCurrentItem() + 1;
			int maxDay = daysInMonth(n_year, n_month);
			// Built without a wheel argument; dayAdapter.setWheelView below attaches it to
			// dayWheel.
			dayAdapter = new NumericWheelAdapter(context, 1, maxDay, "%02d");
			dayAdapter.setLabel("日");
			// Must run before the new adapter is set, so the check uses the old day index against
			// the new maximum.
			if (maxDay < dayWheel.getCurrentItem() + 1) {
				dayWheel.setCurrentItem(0);
			}
			dayWheel.setViewAdapter(dayAdapter);
			selectedTime = ((yearWheel.getCurrentItem() + startYear) + "-"
					+ ((monthWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (monthWheel.getCurrentItem() + 1)
							: (monthWheel.getCurrentItem() + 1)) + "-"
					+ ((dayWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (dayWheel.getCurrentItem() + 1)
							: (dayWheel.getCurrentItem() + 1))
					+ " "
					+ ((hourWheel.getCurrentItem() + 0) < 10 ? "0"
							+ (hourWheel.getCurrentItem() + 0)
							: (hourWheel.getCurrentItem() + 0))
					+ ":"
					+ ((minuteWheel.getCurrentItem() + 0) < 10 ? "0"
							+ (minuteWheel.getCurrentItem() + 0)
							: (minuteWheel.getCurrentItem() + 0)))
					.toString();
			// Rebinds every adapter to its wheel after each scroll, which includes the day adapter
			// just replaced.
			yearAdapter.setWheelView(yearWheel);
			monthAdapter.setWheelView(monthWheel);
			dayAdapter.setWheelView(dayWheel);
			hourAdapter.setWheelView(hourWheel);
			minuteAdapter.setWheelView(minuteWheel);
		}
	};

	/**
	 * Day, hour and minute scrolls cannot change the month length, so only selectedTime is
	 * recomputed here.
	 */
	OnWheelScrollListener timeChangeListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int n_year = yearWheel.getCurrentItem() + startYear;
			int n_month = monthWheel.getCurrentItem() + 1;

			selectedTime = ((yearWheel.getCurrentItem() + startYear) + "-"
					+ ((monthWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (monthWheel.getCurrentItem() + 1)
							: (monthWheel.getCurrentItem() + 1)) + "-"
					+ ((dayWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (dayWheel.getCurrentItem() + 1)
							: (dayWheel.getCurrentItem() + 1))
					+ " "
					+ ((hourWheel.getCurrentItem() + 0) < 10 ? "0"
							+ (hourWheel.getCurrentItem() + 0)
							: (hourWheel.getCurrentItem() + 0))
					+ ":"
					+ ((minuteWheel.getCurrentItem() + 0) < 10 ? "0"
							+ (minuteWheel.getCurrentItem() + 0)
							: (minuteWheel.getCurrentItem() + 0)))
					.toString();
			yearAdapter.setWheelView(yearWheel);
			monthAdapter.setWheelView(monthWheel);
			dayAdapter.setWheelView(dayWheel);
			hourAdapter.setWheelView(hourWheel);
			minuteAdapter.setWheelView(minuteWheel);
		}
	};

	private WheelView yearWheel;
	/**
	 * The default 1950 applies only until createDatePickerView replaces it.
	 */
	private int startYear = 1950;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private Dialog timePickerDialog;
	private String selectedTime;
	private LayoutInflater inflater = null;

	/**
	 * Month 2 gives 29 when the year is divisible by 4 and 28 otherwise. Months 1, 3, 5, 7, 8, 10
	 * and 12 give 31, and months 4, 6, 9 and 11 give 30. A month outside 1 to 12 falls through to
	 * the initial 30.
	 */
	private int daysInMonth(int year, int month) {
		int mDay = 30;
		boolean mLunar = (year % 4 == 0);
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			mDay = 31;
			break;
		case 2:
			mDay = mLunar ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			mDay = 30;
			break;
		}
		return mDay;
	}
	
	/**
	 * Replaced by each showCommentDialog call; the back listener and the send runnable dismiss
	 * whichever dialog it holds when they run.
	 */
	private CustomDialog customDialog;

	/**
	 * Builds a new bottom comment dialog on each call, with a face panel and a 255-character
	 * limit. Send adds the typed text as "content" to the JSON in paramsJson. It then calls the
	 * JavaScript function named by that JSON's callbackName in the WebView, passing the JSON as a
	 * single-quoted string argument.
	 */
	public void showCommentDialog(final Context context,final String paramsJson,final WebView webView) {
		this.context = context;
		
		customDialog = new CustomDialog(context,true);
		customDialog.setCustomView(R.layout.comment_select_dlg);
		
		Window dlgwin = customDialog.getDialog().getWindow();
		dlgwin.setGravity(Gravity.BOTTOM);
		// The dialog spans the screen width at the bottom and is as tall as its content.
		dlgwin.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		LinearLayout llayout = (LinearLayout)customDialog.findViewById(R.id.dialog_layout);
		llayout.setPadding(0, 0, 0, 0);
		llayout.findFocus();
		// A face is rejected with a toast when the current length plus the face code's length
		// would exceed 255. For example, 250 characters plus a 6-character code gives 256, which
		// is rejected.
		FaceUtils.bindFacePanelToView(context, llayout, new FacePanelView.OnFaceClickListener() {
            @Override
            public void onFaceClick(FaceUtils.FaceEntry faceEntry) {
                if (commentInput.getText().toString().length() + faceEntry.text.length() > 255) {
                    Toast.makeText(context, R.string.input_limit, Toast.LENGTH_SHORT).show();
                } else {
                    insertFace(faceEntry);
                }
            }
        });
		
		final BackEditText content_input = (BackEditText) customDialog
				.findViewById(R.id.edInput);
		// The back key in the input hides the keyboard and closes the dialog rather than only
		// closing the keyboard.
		content_input.setBackListener(new BackEditText.BackListener() {
			
			@Override
			public void onBack(TextView view) {
				TimeUtils.hideSoftInput(context, view);
				if (customDialog != null) {
					customDialog.dismiss();
				}
				
			}
		});
		// Must be set before any face can be tapped, because insertFace writes into commentInput.
		commentInput = content_input;
		
		final ImageButton face_btn = (ImageButton) customDialog
				.findViewById(R.id.choose_face);
		final LinearLayout face_containner = (LinearLayout) customDialog
				.findViewById(R.id.face_layout);
		final View face_panel = customDialog.findViewById(R.id.face_panel);
		TextView sendBtn = (TextView) customDialog.findViewById(R.id.tvComment);

		// Tapping the text box closes the face panel so the keyboard and panel are not both open.
		content_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (face_panel.getVisibility() == View.VISIBLE) {
					face_panel.setVisibility(View.GONE);
					face_containner.setVisibility(View.GONE);
				}
			}
		});
		// Toggles the face panel and its container together and always hides the keyboard, so only
		// one input method is on screen.
		face_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (face_panel.getVisibility() == View.VISIBLE) {
					face_containner.setVisibility(View.GONE);
					face_panel.setVisibility(View.GONE);
				} else {
					face_containner.setVisibility(View.VISIBLE);
					face_panel.setVisibility(View.VISIBLE);
				}
				TimeUtils.hideSoftInput(context, content_input);
			}
		});
		// Enforces the 255-character limit while typing. The text seen in beforeTextChanged is
		// checked for length after the change. When it is over the limit, the character just
		// before the cursor is removed, the text is reset and the cursor restored.
		TextWatcher	textWatcher = new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = content_input.getSelectionStart();
                selectionEnd = content_input.getSelectionEnd();
                if (temp.length() > 255) {
                    Toast.makeText(context, R.string.input_limit, Toast.LENGTH_SHORT).show();
                    // Deletes from one before the selection start to the selection end; a single
                    // character typed at position 255 gives delete(255, 256).
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    content_input.setText(s);
                    content_input.setSelection(tempSelection);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
		
        sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sendtxt=content_input.getText().toString();
				// Empty or null text only shows a toast and leaves the dialog open.
				if(!StringUtils.isNullOrEmpty(sendtxt)){
					try {
						JSONObject json =new JSONObject(paramsJson);
						// optString gives an empty name when callbackName is missing, so the
						// script then starts with "(" and no function name.
						String callbackName=json.optString("callbackName");
						// The text's double quotes get a backslash before the JSONObject adds its
						// own escaping in toString, so a quote reaches the page escaped twice.
						sendtxt=sendtxt.replace("\"", "\\\"");
						json.put("content", sendtxt);
						// 单引号需转义，避免截断 JS 字符串
						final String retValue=json.toString().replace("'", "\\'");
						// loadUrl runs on the WebView's thread through post; for callbackName cb
						// the script is cb('{"content":"hi",...}'), and the dialog closes after
						// the call.
						webView.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl("javascript:" + callbackName + "('" + retValue
			                            + "')");
								customDialog.dismiss();
							}
						});
						
						// The keyboard is hidden at once, before the posted runnable runs.
						TimeUtils.hideSoftInput(context, content_input);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The watcher is added last, after all other listeners are wired.
		content_input.addTextChangedListener(textWatcher);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setHideKeyBoard(content_input);
		// The keyboard is requested only once the dialog is showing, because the input must be
		// attached to a visible window for showSoftInput to take effect.
		customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(content_input, InputMethodManager.SHOW_IMPLICIT);
			}
			
		});
		customDialog.setCancelable(true);
		customDialog.show();
	}
}
