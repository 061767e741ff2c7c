/*
 * Shows one message pack passed under the "message" extra, filling in its title, send time and
 * content, and closes on the cancel button.
 */
package com.ralsarex.mobile72.js.activity;

import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.XxzxMsgPack;

public class XxzxDetailActivity extends BaseActivity2 {

	private XxzxMsgPack msg;
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.xxzx_detail);
	}
	
	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		msg = (XxzxMsgPack) getIntent().getSerializableExtra("message");
	}
	
	protected void setView() {
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		// With no extra, the three text views keep their layout defaults.
		if (msg != null) {
			((TextView) findViewById(R.id.title)).setText(msg.message.msgTitle);
			((TextView) findViewById(R.id.time)).setText(msg.message.sendTime);
			((TextView) findViewById(R.id.content)).setText(msg.message.msgContent);
		}
		
	} 
	 
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		}
	}
	
}
