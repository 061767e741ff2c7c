/*
 * Shows a web page in a WebView and loads it by POSTing a signed, encrypted "extend" value built
 * from the default account. The "from" extra picks the mode in onCreate: from WebViewHtActivity it
 * reads the page and comment extras, may show a "我的评论" button, and calls setupWebView. From
 * IMChatService it only sets chatMode and calls handleIntent. The url and title fields must be
 * filled before setupWebView runs, and the WebView it creates is then driven by onPause, onResume
 * and onDestroy. In chat mode, onDestroy starts MainActivity when this is the task's only
 * activity.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralsarex.base.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.imol.service.IMChatService;
import com.ralsarex.mobile72.js.utils.AltParamSigner;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DesCipher;
import com.ralsarex.mobile72.js.utils.FullscreenChromeClient;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WebViewHdActivity extends BaseActivity implements
		View.OnClickListener {

	// Also the tag whose pending requests are cancelled in onDestroy.
	public static final String LOG_TAG = WebViewHdActivity.class.getSimpleName();
	private WebView webView;
	private String title, url, token, postData;
	private String from;
	
	// Opened by the R.id.set case of onClick, only when "from" is non-blank.
	private String commentUrl;
	private Button setButton;
	private String commentNum;
	private String myCommentUrl;

	// 0 by default; set to 1 when opened from IMChatService or on any onNewIntent, and read in
	// onDestroy.
	private int chatMode = 0;
	public static String FROM_NOTIFY = "from_notify";
	private void loadItemById(long itemId) {
		
	}

	// Needs title and url already set. For example, a 10-character title becomes its first 6
	// characters plus "...", 9 in all.
	private void setupWebView() {

		title = TextUtils.isEmpty(title) ? "详情" : title;
		if(title.length() > 6)
		{
			title = title.substring(0, 6)+"...";
		}
		setTitleText(title);
		findViewById(R.id.back).setOnClickListener(this);
		
		// "https" also passes this test. On failure it returns before webView is assigned, so the
		// null checks in the lifecycle methods skip it.
		if (!url.startsWith("http")) {
			ToastHelper.showToast(this, "地址格式不对");
			return;
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient());
		// A link opens inside the WebView only if it is http(s) and its host equals the host of
		// the current url field. Any other link, such as another site or a tel: link, goes to the
		// system through ACTION_VIEW, and returning true stops the WebView from loading it.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.verbose(url);
				// 其他站点的链接交给系统打开，JS 接口只留给本页所在站点
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
						&& TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewHdActivity.this.url).getHost())) {
					return false;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// When no app handles the link, it is only logged and still counts as handled.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Logger.warn("no activity for " + url);
					}
					return true;
				}
			}

		});
		// Removes three objects that older system WebViews add by themselves, so they are not
		// reachable from page scripts.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		webView.removeJavascriptInterface("searchBoxJavaBridge_");
    		webView.removeJavascriptInterface("accessibility");
    		webView.removeJavascriptInterface("accessibilityTraversal");
    	}
		// Replaces the plain WebChromeClient set above, because only the last client set is used.
		FullscreenChromeClient 	fullscreenChromeClient=new FullscreenChromeClient(this);
    	webView.setWebChromeClient(fullscreenChromeClient);
		
		WebSettings webSettings = webView.getSettings();
		// Scripts must be enabled for the page to call the "injs" interface.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		CommonUtils.enablePageCache(webSettings);
		//启用js 接口

		webView.addJavascriptInterface(new FriendInfoBridge(),"injs");
		// The interface applies from the next page load, so it is registered before this first
		// POST.
		postSignedUrl();
	}
	
	// Page scripts call injs.openFriendInf(id) to open a friend's profile page.
	final class FriendInfoBridge{
		@JavascriptInterface
		public void  openFriendInf(String fredId){
			Logger.warn("--->JavaScriptinterface openFriendInf,id: "+fredId );
			// A blank id gives a toast. Otherwise the profile url opens in NewWebViewActivity with
			// a userid parameter and a WebAppBridge.
			if(StringUtils.isBlank(fredId)){
				
				ToastHelper.showToast(WebViewHdActivity.this, "用户id为空，暂时无法查看此人信息");
			
			}else
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", fredId);
				NewWebViewActivity.startWithClass(WebViewHdActivity.this.context, "好友信息", ApiConfig.friendProfileUrl, true, ShareHelper.echoParams(params), new WebAppBridge(), "FriendInfo");
			}
		}
		
	}

	// Signs a map holding extend and origin, then sends the same values as a form body shaped like
	// extend=…&origin=activitys&sig=…. The literal "activitys" appears in both the map and the
	// body, so a change to it must be made in both places.
	private void postSignedUrl() {
		String extend = buildExtend();
		Map<String, String> params = new HashMap<String, String>();
		params.put("extend", extend);
		params.put("origin", "activitys");
		String sig = AltParamSigner.sign(params);
		Logger.debug("url:"+url);
		Logger.debug("extend:"+extend);
		Logger.debug("origin:activitys");
		Logger.debug("sig:"+sig);
		// UTF-8 is always supported, so the catch is there only because the compiler requires it.
		try {
			postData = "extend=" + URLEncoder.encode(extend, "utf-8")
					+ "&origin=activitys&sig=" + URLEncoder.encode(sig, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// The form body is sent as UTF-8 bytes, and the response becomes the displayed page.
		webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));

	}

	// Joins userId, userType, the current time and a random long with commas, for example
	// "1001,2,<time>,<random>", and encrypts the result. The time and the random part make each
	// call's plaintext different. It returns null if encryption throws.
	private String buildExtend() {
		final StringBuffer extend = new StringBuffer();
		extend.append(getDefaultAccount().getUserId()).append(",")
				.append(getDefaultAccount().getUserType()).append(",")
				.append(CommonUtils.formatNow(null)).append(",")
				.append(CommonUtils.randomLong());
		String extStr = null;
		try {
			extStr = DesCipher.encryptWithFixedKey(extend.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extStr;
	}

    // An id of 0 means the extra is absent, so nothing is loaded.
    void handleIntent(Intent intent){
		
		long expenseId = intent.getLongExtra("id", 0);
		if (expenseId != 0) {
			loadItemById(expenseId);
		}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set:
			// Only when the activity was opened with a non-blank "from". The comment page opens in
			// a new instance with the current access token.
			if(!StringUtils.isBlank(from))
			{
				Intent intent = new Intent(WebViewHdActivity.this,
						WebViewHdActivity.class);
				intent.putExtra("url", commentUrl);
				intent.putExtra("title", "评论");
				intent.putExtra("token", TApplication.getInstance().getAccessToken());
				this.startActivity(intent);
			}
			break;
			
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Logger.info("--->onCreate");
		// With any other "from" value, or none, no WebView is set up and the screen stays empty.
		from  = getIntent().getStringExtra("from");
		if(!StringUtils.isBlank(from) && (from.equals("WebViewHtActivity") ))
		{
				title = getIntent().getStringExtra("title");
				url = getIntent().getStringExtra("url");
				token = getIntent().getStringExtra("token");
				commentUrl = getIntent().getStringExtra("comment_url");
				commentNum = getIntent().getStringExtra("comment_num");
				myCommentUrl = getIntent().getStringExtra("mycomment_url");
				setButton = (Button)findViewById(R.id.set);
				Logger.info("title="+title+"--->!StringUtils.isEmpty(commentUrl)="+!StringUtils.isBlank(commentUrl));
				// The button appears only with a non-blank myCommentUrl. Its click sends
				// parent_type 1, the value onNewIntent checks to reload in place.
				if(!StringUtils.isBlank(myCommentUrl)){
					setButton.setVisibility(View.VISIBLE);
					setButton.setText("我的评论");
					setButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Logger.info("--->onclick, mycommentUrl="+myCommentUrl);
							Intent intent = new Intent(WebViewHdActivity.this,
									WebViewHdActivity.class);
							intent.putExtra("url", myCommentUrl);
							intent.putExtra("title", "我的评论");
							intent.putExtra("token", TApplication.getInstance().getAccessToken());
							intent.putExtra("parent_type", 1);
							Logger.info("--->onClick,url="+intent.getStringExtra("url")+" title="+intent.getStringExtra("title")+" pnt_type="+intent.getIntExtra("parent_type", 0));
							WebViewHdActivity.this.startActivity(intent);					
						}
					});
				}
				else
				{
					Logger.verbose("--->no mycommentUrl="+myCommentUrl);
				}
				// Runs last, after every field it reads has been assigned.
				setupWebView();
		}else if( !StringUtils.isBlank(from) && (from.equals(IMChatService.class.getSimpleName()) ))
		{
			chatMode = 1;
			handleIntent(getIntent());
		}
		


	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView is null when setupWebView never ran or returned early.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		// Clears the WebView window manager reference kept by CommonUtils.
		CommonUtils.setWebViewWindowManager(null);
		TApplication.getInstance().cancelPendingRequests(LOG_TAG);
		// Finds the first running task whose base activity is in this package. If that task holds
		// a single activity, MainActivity is started, so closing this page does not end the app's
		// task.
		if(chatMode == 1 )
		{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE); 
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(Integer.MAX_VALUE); 
			ActivityManager.RunningTaskInfo runningTaskInfo = null;
			for (ActivityManager.RunningTaskInfo rti : runningTaskInfos) 
			{
				if (rti.baseActivity.getPackageName().equals(this.getPackageName())) 
				{
					runningTaskInfo = rti;
					break;
				}
			}
			Logger.debug("runningTaskInfo--"+runningTaskInfo);
			Logger.debug("runningTaskInfo-numActivities-"+(runningTaskInfo == null ? "null" : runningTaskInfo.numActivities));
			if (runningTaskInfo != null&&runningTaskInfo.numActivities == 1) {
				Logger.debug("runningTaskInfo--"+runningTaskInfo.numActivities+";"+runningTaskInfo.topActivity.getClassName());
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back finishes the activity, and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {   
          finish();  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Any new intent switches to chat mode, whatever its type.
		chatMode = 1;
		int parentType = intent.getIntExtra("parent_type", 0);
		Logger.debug("--->onNewIntent, type="+parentType);
		switch (parentType) {
		// Replaces title, url and token, hides the button, and runs setupWebView again, which
		// resets the clients and POSTs the new url.
		case 1:
				title = intent.getStringExtra("title");
				url =  intent.getStringExtra("url");
				token = intent.getStringExtra("token");
				Logger.info("--->onclick, title="+title+" url="+url);
				setButton = (Button)findViewById(R.id.set);
				setButton.setVisibility(View.GONE);
				setupWebView();
			break;
		default:
			// Any other parent_type, including a missing one, falls back to the "id" extra.
			handleIntent(intent);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and resuming are forwarded to the WebView, guarded because it may never have
		// been created.
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}
	

}
