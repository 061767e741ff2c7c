/*
 * Demo screen that shows the about layout and turns on debug, console and file logging with a 10
 * MB file cap. It then writes the same test text once at each of the five log levels.
 */
package com.seldenia.logger;

import android.app.Activity;
import android.os.Bundle;

import com.ralsarex.mobile72.js.R;

public class MainActivity extends Activity {

	private String tag="MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		
		Logg.setDebug(true);
		Logg.setPrint(true);
		Logg.setPrintFile(true);
		Logg.setMaxLogFileLength(10 * 1024 * 1024);//limit log file size 
		
		String content="输出日志内容测试1";
		Logg.i(tag, content);
		Logg.e(tag, content);
		Logg.v(tag, content);
		Logg.d(tag, content);
		Logg.w(tag, content);
	}
}
