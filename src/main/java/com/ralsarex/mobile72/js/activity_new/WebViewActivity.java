package com.ralsarex.mobile72.js.activity_new;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

/**
 * Web page of the old version: loads extra "uriPath" under the title in extra "UrlTitle". Links
 * open in the same view; Back goes back in the page history, then closes the screen.
 */
public class WebViewActivity extends BaseActivity2 {

	private WebView webView;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_webview);
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("UrlTitle"));
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void getData() {
		webView.loadUrl(getIntent().getStringExtra("uriPath"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
