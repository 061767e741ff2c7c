package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.bridge.JsBridgeContext;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.CommonUtils;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
public class CommonWebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView webView;

	private String title;
	private String url;
	
	private JsBridge jsBridge = null;

	private class JsBridge extends JsBridgeContext {

		@JavascriptInterface
		public void findResList00(String avatarType, String avatarPage, String status, String message, String thumbpaths) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(avatarType).append(",").append(avatarPage).append(",")
					.append(status).append(",").append(message).append(",").append(thumbpaths);
			String jsonString = stringBuilder.toString();
			Intent intent = new Intent();
			intent.putExtra("jsonString", jsonString);
			CommonWebViewActivity.this.setResult(RESULT_OK, intent);
			CommonWebViewActivity.this.finish();
		}

		@JavascriptInterface
		public void modifyH5Title(String title, String titleColor) {
			CommonWebViewActivity.this.setTitleText(title);
		}
	}

	private void setupWebView() {
		findViewById(R.id.back).setOnClickListener(this); // 初始化点击事件

		// On a non-http URL the method returns early and webView stays null; goBackOrFinish and
		// onDestroy check for that.
		if (!url.startsWith("http")) {
			ToastHelper.showToast(this, "地址格式不对");
			return;
		}
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 可用JS
		CommonUtils.enablePageCache(webSettings);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					String url) {

				// Null links and links with other schemes are blocked with a toast by returning
				// true; http and https load normally.
				if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
					ToastHelper.showToast(context, "地址格式不对");
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

		});
		jsBridge = new JsBridge();
		if (jsBridge != null) {
			jsBridge.context = context;
			// Registered under the name from JsBridgeContext before loadUrl, so the first page can
			// already call it.
			webView.addJavascriptInterface(jsBridge, jsBridge.interfaceName);
		}
		webView.loadUrl(url);
	}

	// Always returns true, so onKeyDown reports the back key as handled.
	private boolean goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBackOrFinish();
			break;
		}
	}

	private void readIntentExtras() {
		title = getIntent().getStringExtra("title");
		setTitleText(title);
		url = getIntent().getStringExtra("url");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_webview);
		readIntentExtras();
		setupWebView();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		CommonUtils.setWebViewWindowManager(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return goBackOrFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
