/*
 * Searches one stored message box (received, sent or favourites, picked by the smsbox_tag extra)
 * for a typed keyword and lists the matches. onCreate reads the box tag and query type from the
 * launching intent and builds only the DAO and adapter for that box, so every later switch on
 * smsbox_tag must use the same branch numbers. Pressing search copies the edit text into keywords
 * and runs doSearch, which queries the chosen table filtered by query type and the current account
 * id and refills the adapter. Tapping a row forwards that row's entity to SmsDetailActivity, and
 * the text watcher only toggles the clear button.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.FavBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.RecvBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.SendBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;

import java.util.List;

public class SmsSearchActivity extends BaseActivity implements View.OnClickListener , TextWatcher , AdapterView.OnItemClickListener{

	private EditText smssearch_edit;
	private Button titlebtn_cancel;
	private Button btSearch;
	private Button btSearchClear;
	private ListView listview;
	/**
	 * Last submitted search text, kept unescaped so the adapter receives exactly what was typed;
	 * doSearch escapes its own copy for the SQL.
	 */
	private String keywords = "";
	private RecvBoxDaoImpl recvboxdao;
	private SendBoxDaoImpl sendboxdao;
	private SendBoxAdapter sendadapter;
	private RecvBoxAdapter recvadapter;
	private FavBoxDaoImpl favboxdao;
	private FavBoxAdapter favadapter;
	/**
	 * 0 is received, 1 sent, 2 favourites; only the matching DAO and adapter pair is created, so
	 * any other value leaves the list without an adapter.
	 */
	private int smsbox_tag;
	private int query_type;
	private long accountid=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smssearch);

		// Read once at creation, so searches keep using this id for as long as the screen is open.
		accountid=ChmobileApplication.mUser.id;
		smssearch_edit=(EditText) findViewById(R.id.smssearch_edit);
		titlebtn_cancel=(Button) findViewById(R.id.titlebtn_cancel);
		btSearch = (Button) findViewById(R.id.btSearch);
		btSearchClear = (Button)findViewById(R.id.btSearchClear);
		listview=(ListView) findViewById(R.id.listView);
		btSearch.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		btSearchClear.setOnClickListener(this);
		smssearch_edit.addTextChangedListener(this);
		Intent intent = getIntent();
		if(intent != null){
		// Missing extras default to the received box (0) and query type 1.
		smsbox_tag = getIntent().getIntExtra("smsbox_tag", 0);
		query_type = getIntent().getIntExtra("query_type", 1);
		switch (smsbox_tag) {
		case 0:  //收信箱
			recvboxdao = new RecvBoxDaoImpl(this);
			recvadapter= new RecvBoxAdapter(this);
			listview.setAdapter(recvadapter);
			break;
		case 1: //发信箱
			sendboxdao = new SendBoxDaoImpl(this);
			sendadapter= new SendBoxAdapter(this);
			listview.setAdapter(sendadapter);
			break;
		case 2: //收藏箱
			favboxdao = new FavBoxDaoImpl(this);
			favadapter = new FavBoxAdapter(this);
			listview.setAdapter(favadapter);
			break;
		default:
			break;
		}
		}
		listview.setOnItemClickListener(this);
	}

	private void doSearch(){
		// single quotes doubled so the keywords stay inside the SQL string literal
		String safeKeywords = keywords.replace("'", "''");
		switch (smsbox_tag) {
		case 0:
			// The adapter is emptied before querying, so a search with no hits leaves an empty
			// list rather than the previous results.
			recvadapter.clear();
			recvadapter.setKeywords(keywords);
			// With query type 1, account 5 and the keyword ab this builds: WHERE (sendername LIKE
			// '%ab%' or content like '%ab%') and query_type ='1' and accountId ='5'; both numbers
			// are compared as quoted strings.
			List<RecvBox> listrecv=recvboxdao.rawQuery("SELECT * FROM recvbox WHERE (sendername LIKE '%"+safeKeywords+"%' or content like '%"+safeKeywords+"%')" +
					" and query_type ='"+query_type+"' and accountId ='"+accountid+"'", null);
			if(listrecv.size()>0){
				recvadapter.addCommentList(listrecv);
			}else{
				Toast.makeText(this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			sendadapter.clear();
			sendadapter.setKeywords(keywords);
			// Sent messages match on receiver instead of sendername.
			List<SendBox> listsend=sendboxdao.rawQuery("SELECT * FROM sendbox WHERE (receiver LIKE '%"+safeKeywords+"%' or content like '%"+safeKeywords+"%')" +
					" and query_type ='"+query_type+"' and accountId ='"+accountid+"'", null);
			if(listsend.size()>0){
				sendadapter.addCommentList(listsend);
			}else{
				Toast.makeText(this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			favadapter.clear();
			favadapter.setKeywords(keywords);
			List<FavBox> listfav=favboxdao.rawQuery("SELECT * FROM favbox WHERE (sendername LIKE '%"+safeKeywords+"%' or content like '%"+safeKeywords+"%')" +
					" and query_type ='"+query_type+"' and accountId ='"+accountid+"'", null);
			if(listfav.size()>0){
				favadapter.addCommentList(listfav);
			}else{
				Toast.makeText(this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
			}
			break;
		// Reached only for an unknown box tag, where no DAO exists to query.
		default:
			Toast.makeText(this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			SmsSearchActivity.this.finish();
			break;
		case R.id.btSearch:
			keywords=smssearch_edit.getText().toString();
			// An empty field does not search, so the list keeps whatever the last search showed.
			if(!TextUtils.isEmpty(keywords)){
				doSearch();
			}
			break;
		case R.id.btSearchClear:
			// Clearing only empties the field; afterTextChanged then hides this button, and the
			// list is left as it was.
			smssearch_edit.setText("");
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SmsSearchActivity.this, SmsDetailActivity.class);
		// The detail screen gets the same box tag and query type, so it can tell which entity type
		// sits under "smsetail".
		intent.putExtra("smsbox_tag",smsbox_tag);
		intent.putExtra("query_type",query_type);
		switch (smsbox_tag) {
		case 0:
			// position indexes the adapter that backs the list, so the cast here must match the
			// box chosen in onCreate.
			intent.putExtra("smsetail",(RecvBox)recvadapter.getItem(position));
			startActivity(intent);
			break;
		case 1:
			intent.putExtra("smsetail",(SendBox)sendadapter.getItem(position));
			startActivity(intent);
			break;
		case 2:
			intent.putExtra("smsetail",(FavBox)favadapter.getItem(position));
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String value = s.toString();
		if (value.length() == 0) {
			// INVISIBLE rather than GONE, so the button keeps its space in the layout.
			btSearchClear.setVisibility(View.INVISIBLE);
		} else {
			btSearchClear.setVisibility(View.VISIBLE);
		}

	}
}
