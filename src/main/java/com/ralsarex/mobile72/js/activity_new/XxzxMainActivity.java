package com.ralsarex.mobile72.js.activity_new;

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
	
	private List<XxzxMsgPack> wholeMsg = new ArrayList<XxzxMsgPack>();
	
	private int[] msgNum = new int[4];
	private XxzxMsgPack[] msgs = new XxzxMsgPack[4];
	
	private Map<Integer, Integer> posAndIndex = new HashMap<Integer, Integer>();
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.xxzx_main_page);
	}

	@Override
	protected void setView() {
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		adapter = new ListAdapter();
		((ListView)findViewById(R.id.list)).setAdapter(adapter);
		((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				int type = posAndIndex.get(pos) + 1;
				List<XxzxMsgPack> msgList = new ArrayList<XxzxMsgPack>();
				for (XxzxMsgPack msg : wholeMsg) {
					if (msg.message.messageType == type)
						msgList.add(msg);
				}
				Intent intent = new Intent(context,XxzxMsgListActivity.class);
				intent.putExtra("msgs", (Serializable)msgList);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void getData() {
		new GetDataTask().execute();
	}
	
	private class ListAdapter extends BaseAdapter {
		
		private String[] strTypeName = {"版本更新","最新活动","家校互动","办公短信"};
		
		@Override
		public int getCount() {
			return posAndIndex.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup arg2) {
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.xxzx_main_page_list_item, null);
			}
			v.setBackgroundResource(
					pos%2==0 ? R.drawable.act_item_sel : R.drawable.act_item_sel_rev);
			int index = posAndIndex.get(pos);
			if (msgNum[index] < 100)
				((TextView)v.findViewById(R.id.num)).setText("" + msgNum[index]);
			else
				((TextView)v.findViewById(R.id.num)).setText("99+");
			((TextView)v.findViewById(R.id.type)).setText(strTypeName[index]);
			if (msgs[index].message.messageSource == 1) {
				String avatarUrl = Server.URL_SERVER + "/avatar/" 
						+ msgs[index].message.createdBy + "/big";
				ImageDownloader.getinstace(context).download(avatarUrl, (ImageView)v.findViewById(R.id.avatar));
			} else {
				((ImageView)v.findViewById(R.id.avatar)).setImageResource(R.drawable.xxzx_sq_big);
			}
			((TextView)v.findViewById(R.id.desc)).setText(getShortMsg(msgs[index].message.msgContent));
			((TextView)v.findViewById(R.id.time)).setText(msgs[index].message.timed);
			
			return v;
		}
		
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<XxzxMsgPack>> {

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
					if (msg.message == null || !msg.message.platform.contains("android")) {
						continue;
					}
					wholeMsg.add(msg);
					if (msgs[msg.message.messageType-1] == null) {
						msgs[msg.message.messageType-1] = msg;
					}
					if (msg.message != null && msg.readFlag == 0) {
						msgNum[msg.message.messageType-1]++;
					}
				}
				int pos = 0;
				// type indexes in the order they are listed
				int[] showOrder = {1, 0, 2, 3};
				for (int i = 0; i < 4; i++) {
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
		protected List<XxzxMsgPack> doInBackground(Void... arg0) {
			List<XxzxMsgPack> list = null;
			try {
				list = getApi().getMsgsXxzx(context);
			} catch (ClientException e) {
			}
			return list;
		}
		
	}
	
	private String getShortMsg(String msg) {
		if (msg == null) msg = "";
		else if (msg.length()>40) msg = msg.substring(0, 40) + "。。。";
		return msg;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebtn_cancel) {
			if (ChmobileApplication.mUser != null) {
				Intent intent = new Intent(context, HomeTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ChmobileApplication.mUser != null) {
				Intent intent = new Intent(context, HomeTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
}
