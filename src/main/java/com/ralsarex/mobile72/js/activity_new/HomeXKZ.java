/*
 * Shows a web page in a WebView with a progress bar, plus a back button that closes the screen and
 * a home button that reloads the start page. It reads username, phone, city, school and grade from
 * the launching Intent and builds a form-style string from them. The hardware back key steps
 * through the WebView history before it closes the activity.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;

public class HomeXKZ extends BaseActivity {

	private WebView webView;
	private ProgressBar progress;
	private Button titleBack;
	private Button titleHome;

	/**
	 * These defaults are replaced by getStringExtra, which returns null for an absent extra, so a
	 * missing value appears as "null" in postData.
	 */
	private String userName = "";
	private String phone = "";
	private String city = "";
	private String school = "";
	private String grade = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_xkz_page);

		webView = (WebView) findViewById(R.id.webview);
		progress = (ProgressBar) findViewById(R.id.progress);
		titleBack = (Button) findViewById(R.id.titlebtn_cancel);
		titleHome = (Button) findViewById(R.id.titlebtn_home);

		Intent currentIntent = getIntent();
		userName = currentIntent.getStringExtra("username");
		phone = currentIntent.getStringExtra("phone");
		city = currentIntent.getStringExtra("city");
		school = currentIntent.getStringExtra("school");
		grade = currentIntent.getStringExtra("grade");

		// For example, username Li and phone 123 give "name=Li&phone=123&city=" followed by the
		// remaining fields.
		String postData = "name=" + userName + "&phone=" + phone + "&city="
				+ city + "&school=" + school + "&grade=" + grade;

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress.setProgress(newProgress);
				// The bar is hidden at 100 and shown again by shouldOverrideUrlLoading when a link
				// is followed.
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progress.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.loadUrl("http://www.courses.example/weixin/xxt/recommendCourse");

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HomeXKZ.this.finish();
			}
		});

		titleHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the displayed page and then reloads the start page; the history is kept,
				// so back still steps through earlier pages.
				webView.clearView();
				webView.loadUrl("http://www.courses.example/weixin/xxt/recommendCourse");
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it goes back one page when it can and otherwise closes the
		// activity. Other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}
}
