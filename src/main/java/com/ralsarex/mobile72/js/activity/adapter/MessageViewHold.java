/*
 * Caches the child views of one message row in the row's tag so adapters can skip repeated
 * lookups; each adapter fills only the fields its own code uses.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageViewHold {
	RelativeLayout caozuoLayout;
	TextView name;
	TextView content;
	TextView fujian;
	TextView time;
	TextView topCaozuo;
	TextView bottomCaozuo;
	LinearLayout shoucangLayout;
	LinearLayout huifuLayout;

}
