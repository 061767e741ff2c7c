package com.ralsarex.mobile72.js.activity_new;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.ClientParameters;
import com.telnenix.api.school.android.Utility;

/**
 * The "新版特权-领流量" offer of the message list: the data-traffic activity page (the one the
 * list's 最新活动 rows open, as activity 0), signed with the user's token.
 */
public class GetFlowActivity extends BaseActivity2 {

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
		((TextView) findViewById(R.id.title)).setText("领流量");
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void getData() {
		ClientParameters params = new ClientParameters();
		params.add("id", "0");
		try {
			webView.loadUrl("https://school.example/active/client/gprs/index?"
					+ Utility.encodeUrl(params, ChmobileApplication.client.getAccessToken()) + "&v=3.0");
		} catch (ClientException e) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
