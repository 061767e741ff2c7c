/*
 * Adds nothing to BaseActivity and inherits all of its behavior.
 */
package com.ralsarex.mobile72.js.activity;

import com.ralsarex.mobile72.js.app.BaseActivity;

public class TinkerAD extends BaseActivity {
}
