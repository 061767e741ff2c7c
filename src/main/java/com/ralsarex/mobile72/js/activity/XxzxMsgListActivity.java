/*
 * Lists the message packs passed under the "msgs" extra and marks each row as read or unread by
 * its readFlag. Tapping a row starts SetReadStateTask for that message id, sets the local flag to
 * 1 and redraws the list, then opens XxzxDetailActivity with the pack.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.XxzxMsgPack;
import com.telnenix.api.school.android.ClientException;

import java.io.Serializable;
import java.util.List;

public class XxzxMsgListActivity extends BaseActivity2 {

	private ListAdapter adapter;
	
	private List<XxzxMsgPack> msgs  = null;
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.xxzx_msg_list);
	}
	
	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		// Stays null when the extra is missing; getCount then reports no rows.
		msgs = (List<XxzxMsgPack>) getIntent().getSerializableExtra("msgs");
	}
	
	protected void setView() {
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		adapter = new ListAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The local flag changes at once, without waiting for the server call, so the row
				// shows as read when the list redraws.
				new SetReadStateTask(msgs.get(position).message.id).execute();
				msgs.get(position).readFlag = 1;
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(context, XxzxDetailActivity.class);
				intent.putExtra("message", (Serializable) msgs.get(position));
				startActivity(intent);
			}
		});
	}
	
	private String getShortMsg(String src) {
		// Same 40-character cut as the main page: null gives "", and longer text keeps 40
		// characters plus "。。。".
		if (src == null) {
			src = "";
		} else if (src.length() > 40){
			src = src.substring(0, 40) + "。。。";
		}
		return src;
	}
	
	private class ListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return msgs == null ? 0 : msgs.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xxzx_msg_list_item, null);
			}
			// readFlag 0 picks the unread marker; any other value shows as read.
			if (msgs.get(position).readFlag == 0) {
				convertView.findViewById(R.id.state).setBackgroundResource(R.drawable.xxzx_msg_not_read);
			} else {
				convertView.findViewById(R.id.state).setBackgroundResource(R.drawable.xxzx_msg_read);
			}
			((TextView) convertView.findViewById(R.id.content)).setText(getShortMsg(msgs.get(position).message.msgContent));
			((TextView) convertView.findViewById(R.id.time)).setText(msgs.get(position).message.timed);
			return convertView;
		}
	}  
	
	
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		}
	}
	
	/**
	 * Calls setMsgReadedXxzx in the background for one message id and prints any ClientException.
	 * The task has no onPostExecute, so neither outcome changes the screen.
	 */
	private class SetReadStateTask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {

		private long messageId = 0;
		
		public SetReadStateTask(long messageId) {
			super();
			this.messageId = messageId;
		}

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result result = null;
			try {
				result = getApi().setMsgReadedXxzx(context, messageId);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return result;
		}
		
	}
}
