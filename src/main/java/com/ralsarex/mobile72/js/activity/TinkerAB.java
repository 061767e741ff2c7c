/*
 * Runs only the base class's creation and sets no layout of its own.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;

import com.ralsarex.mobile72.js.app.BaseActivity;

public class TinkerAB extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
