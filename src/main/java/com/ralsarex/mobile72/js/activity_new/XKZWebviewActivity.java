/*
 * Shows a web page inside a WebView and passes the current user's phone number and the minimum
 * grade from MessageFragment as query parameters. A WebChromeClient drives the progress bar, and
 * tapped links load in the same WebView. A home button loads another page whose server comes from
 * a system property. The back key walks the WebView history before closing the screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.annotation.SuppressLint;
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
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.fragment.MessageFragment;

@SuppressLint("NewApi")
public class XKZWebviewActivity extends BaseActivity {
	private WebView webView; // 网络视图
	private ProgressBar progress; // 进度条
	/**
	 * 返回和首页
	 */
	private Button titleBack;
	private Button titleHome;
	private String userName = "";
	private String phone = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_xkz_page); // 加载Main布局
		webView = (WebView) findViewById(R.id.webview);
		progress = (ProgressBar) findViewById(R.id.progress);
		titleBack=(Button)findViewById(R.id.titlebtn_cancel);
		titleHome=(Button)findViewById(R.id.titlebtn_home);
		userName = ChmobileApplication.mUser.name;
		phone = ChmobileApplication.mUser.dn;
		initWebView();

	}

	@SuppressLint("NewApi")
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress.setProgress(newProgress);
				// The bar is hidden once loading completes; shouldOverrideUrlLoading shows it
				// again for the next link.
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
				}
			}

		});
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this WebView, so navigation stays inside the screen and its
				// history.
				progress.setVisibility(View.VISIBLE);

				webView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		int grade = MessageFragment.getMinGrade();
		 webView.loadUrl("http://www.xiaokezhuo.com/html5/index?"+ "province=js&app=xxt_android"
				 +"&dn="+phone+"&grade="+grade);

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.clearView();
				// The server base comes from a system property, with a local fallback when the
				// property is unset.
				webView.loadUrl(System.getProperty("mobile72.old.xkzServer", "http://127.0.0.1:9000") + "/weixin/xxt/recommendCourse");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the page history first and only closes the screen when there is none;
		// the event is consumed in both cases, while other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
			return true;
		}

		return false;
	}
}
