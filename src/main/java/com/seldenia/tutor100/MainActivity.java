package com.seldenia.tutor100;

import android.app.Activity;
import android.os.Bundle;

/**
 * Empty activity that only calls the base onCreate and sets no layout.
 */
public class MainActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
