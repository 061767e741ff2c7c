/*
 * Loads message packs from the API in GetDataTask, keeps those whose platform contains "android",
 * and groups them by messageType 1 to 4. For each type it keeps the first pack in msgs and counts
 * unread packs in msgNum, both indexed by messageType minus 1. posAndIndex maps each list row to
 * one of those indexes, so ListAdapter shows one summary row per type that has messages. Tapping a
 * row passes every pack of that type to XxzxMsgListActivity; back or cancel returns to the home
 * screen or the splash screen.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.XxzxMsgPack;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XxzxMainActivity extends BaseActivity2 {

	private ListAdapter adapter;
	/**
	 * Every Android pack from the load, in server order; row clicks filter it by type.
	 */
	private List<XxzxMsgPack> wholeMsg = new ArrayList<XxzxMsgPack>();
	/**
	 * Unread count per type, at index messageType - 1.
	 */
	private int[] msgNum = new int[4];
	private XxzxMsgPack[] msgs = new XxzxMsgPack[4];
	/**
	 * Maps a list row position to a type index; its size is the row count.
	 */
	private Map<Integer, Integer> posAndIndex = new HashMap<Integer, Integer>();
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.xxzx_main_page);
	}
	
	protected void setView() {
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		adapter = new ListAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's index plus one gives back the messageType, so a row mapped to index 2
				// collects every pack with messageType 3.
				int type = posAndIndex.get(position) + 1;
				List<XxzxMsgPack> msgList = new ArrayList<XxzxMsgPack>();
				for (XxzxMsgPack msg : wholeMsg) {
					if (msg.message.messageType == type) {
						msgList.add(msg);
					}
				}
				Intent intent = new Intent(context, XxzxMsgListActivity.class);
				intent.putExtra("msgs", (Serializable) msgList);
				startActivity(intent);
			}
		});
	}
	
	protected void getData() {
		new GetDataTask().execute();
	}
	
	private String getShortMsg(String src) {
		// Null becomes empty; text over 40 characters keeps its first 40 and gains "。。。", so a
		// 50-character message shows 40 characters plus the marker.
		if (src == null) {
			src = "";
		} else if (src.length() > 40){
			src = src.substring(0, 40) + "。。。";
		}
		return src;
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<XxzxMsgPack>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在获取最新消息...");
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(List<XxzxMsgPack> result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				for (XxzxMsgPack msg : result) {
					if (msg.message.platform.contains("android")) {
						wholeMsg.add(msg);
						// Only the first pack of each type in server order is kept as the row's
						// preview.
						if (msgs[msg.message.messageType - 1] == null) {
							msgs[msg.message.messageType - 1] = msg;
						}
						// readFlag 0 marks a pack as unread.
						if (msg.message != null && msg.readFlag == 0) {
							msgNum[msg.message.messageType - 1]++;
						}
					}
				}
				int pos = 0;
				// Index 1 is never set and stays 0, so types are tried in the order 1, 0, 2, 3.
				// Types with no pack are skipped, and pos counts only the rows kept. With packs of
				// types 1 and 2 only, row 0 maps to index 1 and row 1 to index 0.
				int[] showOrder = new int[4];
				showOrder[0] = 1;
				showOrder[2] = 2;
				showOrder[3] = 3;
				for (int i=0; i<4; i++) {
					if (msgs[showOrder[i]] != null) {
						posAndIndex.put(pos, showOrder[i]);
						pos++;
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				AlertUtil.showText(context, "获取失败，请检查网络连接");
			}
		}
		@Override
		protected List<XxzxMsgPack> doInBackground(Void... params) {
			List<XxzxMsgPack> result = null;
			try {
				// A ClientException leaves result null, which onPostExecute reports as a network
				// failure.
				result = getApi().getMsgsXxzx(context);
			} catch (ClientException e) {
			}
			return result;
		}
	}
	
	private class ListAdapter extends BaseAdapter {
		//按消息类型下标排列的类型名称
		private String[] strTypeName = {"版本更新", "最新活动", "家校互动", "办公短信"};
		@Override
		public int getCount() {
			return posAndIndex.size();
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
				convertView = getLayoutInflater().inflate(R.layout.xxzx_main_page_list_item, null);
			}
			convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.act_item_sel : R.drawable.act_item_sel_rev);//为列表项设置背景
			// The row's type index selects its count, name and preview pack; counts of 100 or more
			// display as "99+", while 99 still shows "99".
			int index = posAndIndex.get(position);
			//设置未读消息数
			if (msgNum[index] < 100) {
				((TextView) convertView.findViewById(R.id.num)).setText(msgNum[index] + "");
			} else {
				((TextView) convertView.findViewById(R.id.num)).setText("99+");
			}
			
			((TextView) convertView.findViewById(R.id.type)).setText(strTypeName[index]);
			
			// Packs with messageSource 1 load the creator's avatar from Server.URL_SERVER +
			// "/avatar/" + createdBy + "/big"; other sources show a fixed drawable.
			if (msgs[index].message.messageSource == 1) {
				String avatarUrl = Server.URL_SERVER + "/avatar/" + msgs[index].message.createdBy + "/big";
				ImageDownloader.getinstace(context).download(avatarUrl, (ImageView) convertView.findViewById(R.id.avatar));
			} else {
				((ImageView) convertView.findViewById(R.id.avatar)).setImageResource(R.drawable.xxzx_sq_big);
			}
			
			((TextView) convertView.findViewById(R.id.desc)).setText(getShortMsg(msgs[index].message.msgContent));
			((TextView) convertView.findViewById(R.id.time)).setText(msgs[index].message.timed);
			return convertView;
		}
	}  
	
	
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			// With a signed-in user the cancel button goes to HomeActivity, otherwise to
			// SplashActivity. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
			// instance of the target in the task.
			if (ChmobileApplication.mUser != null) {
				Intent intent = new Intent(context, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back behaves like the cancel button and is always consumed; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (ChmobileApplication.mUser != null) {
				Intent intent = new Intent(context, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
