package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.MixedMsgBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the locally stored messages of one box (extra "smsbox_tag": 0 received, 1 sent, 2
 * favourites; "query_type" as stored) of the signed-in account for a word in the name or text.
 * A tap opens the message in SmsDetailActivity.
 */
public class SmsSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener {

	/** One row of the results, whatever box it comes from. */
	public static class MsgBoxBean {
		/** Sender, or the receivers of a sent message. */
		public String name;
		public String content;
		/** The attachments as JSON, null when there are none. */
		public String attachments;
		public String timeStamp;
		/** The stored message, handed to SmsDetailActivity. */
		Serializable message;
	}

	private EditText etSearch;
	private View btSearchClear;
	private MixedMsgBoxAdapter adapter;
	private int smsboxTag;
	private int queryType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smssearch);
		smsboxTag = getIntent().getIntExtra("smsbox_tag", 0);
		queryType = getIntent().getIntExtra("query_type", 1);
		etSearch = (EditText) findViewById(R.id.smssearch_edit);
		btSearchClear = findViewById(R.id.btSearchClear);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new MixedMsgBoxAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		etSearch.addTextChangedListener(this);
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		findViewById(R.id.btSearch).setOnClickListener(this);
		btSearchClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.btSearch:
			String keywords = etSearch.getText().toString();
			if (keywords.length() > 0) {
				search(keywords);
			}
			break;
		case R.id.btSearchClear:
			etSearch.setText("");
			break;
		}
	}

	private void search(String keywords) {
		String like = "%" + keywords + "%";
		String[] args = { like, like, String.valueOf(queryType), String.valueOf(ChmobileApplication.mUser.id) };
		String where = " and query_type = ? and accountId = ?";
		List<MsgBoxBean> result = new ArrayList<MsgBoxBean>();
		Gson gson = new Gson();
		switch (smsboxTag) {
		case 0:
			for (RecvBox m : new RecvBoxDaoImpl(this).rawQuery(
					"select * from recvbox where (sendername like ? or content like ?)" + where, args)) {
				result.add(bean(m.sendername, m.content, m.attachments, m.timestamp, m));
			}
			break;
		case 1:
			for (SendBox m : new SendBoxDaoImpl(this).rawQuery(
					"select * from sendbox where (receiver like ? or content like ?)" + where, args)) {
				result.add(bean(m.receiver, m.content, m.attachments, m.timestamp, m));
			}
			break;
		case 2:
			for (FavBox m : new FavBoxDaoImpl(this).rawQuery(
					"select * from favbox where (sendername like ? or content like ?)" + where, args)) {
				result.add(bean(m.sendername, m.content, m.attachments == null ? null : gson.toJson(m.attachments),
						m.timestamp, m));
			}
			break;
		}
		adapter.setKeywords(keywords);
		adapter.setDataList(result);
		adapter.notifyDataSetChanged();
		if (result.isEmpty()) {
			Toast.makeText(this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
		}
	}

	private static MsgBoxBean bean(String name, String content, String attachments, String timeStamp,
			Serializable message) {
		MsgBoxBean bean = new MsgBoxBean();
		bean.name = name;
		bean.content = content;
		bean.attachments = attachments;
		bean.timeStamp = timeStamp;
		bean.message = message;
		return bean;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// SmsDetailActivity numbers the boxes from 1
		startActivity(new Intent(this, SmsDetailActivity.class).putExtra("msg_type", smsboxTag + 1)
				.putExtra("sms_type", queryType).putExtra("sms_detail", adapter.data.get(position).message));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		btSearchClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}
}
