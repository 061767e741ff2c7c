// Stand-in for the QQ connect SDK (com.tencent.tauth.TAuthView): no jar on Maven Central.
// The SDK's web sign-in page. Without the SDK there is no page to sign in on: the screen closes at
// once and nobody is signed in.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class TAuthView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
