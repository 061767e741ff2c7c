/*
 * Lists the current account's saved SMS drafts for one start_type, newest first, using
 * SmsDraftDaoImpl. initParmas loads drafts before setView builds SmsDraftAdapter on them, and
 * pull-to-refresh runs the same query again and gives the adapter the new list. Tapping a draft
 * opens WriteSmsActivity with it. A long press asks whether to delete that one draft, and the
 * clear button deletes every matching row and closes.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.SmsDraftAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.SmsDraftDaoImpl;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

public class SmsDraftActivity extends BaseActivity2
{
	private PullToRefreshListView pullToRefreshListView;
	private ListView lvDrafts;

	private SmsDraftAdapter adapter;
	private List<SmsDraft> drafts;
	/**
	 * Read from "start_type" with default -1; it is part of every query and delete here.
	 */
	private int startType;
	private SmsDraftDaoImpl daoImpl;
	/**
	 * Index into drafts (the list position minus the header), set by a long press and used when
	 * the delete is confirmed.
	 */
	private int deletePos;

	private AdapterView.OnItemClickListener onDraftListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			//顶部的刷新栏始终是第一个
			if (position != 0)
			{
				// position - 1 turns a list position into a drafts index, e.g. position 1 opens
				// drafts.get(0).
				startActivity(new Intent(context, WriteSmsActivity.class).putExtra("draft", (Serializable)drafts.get(position-1)));
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			//刷新数据源
			drafts = daoImpl.find(null, "account=" + ChmobileApplication.mUser.id + " and start_type=" + startType + " Order By time_stamp desc", null,
					null, null, null, null);
			// The adapter gets the new list object, which is also what drafts now points to, so
			// the delete dialog later removes from this same list.
			adapter.setDraftList(drafts);
			adapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
		}
	};

	private AdapterView.OnItemLongClickListener onDraftListItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (position != 0)
			{
				// Position 0 is the refresh header and is ignored, but returning true still
				// consumes the long press.
				deletePos = position - 1;
				showDeleteDialog();
			}
			return true;
		}
	};

	private void showDeleteDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除该草稿？")
				.setNegativeButton("取消", dialogOnclickListener).setPositiveButton("确定", dialogOnclickListener).create();
		dialog.show();
	}

	private DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The dialog is dismissed for either button; only the positive one deletes.
			dialog.dismiss();
			switch (which)
			{
				case AlertDialog.BUTTON_POSITIVE:
				{
					//数据库中删除该草稿
					daoImpl.delete(drafts.get(deletePos).get_id());
					//列表删除
					drafts.remove(deletePos);
					adapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	protected void setMainView()
	{
		setContentView(R.layout.v2_sms_draft);
	}

	@Override
	protected void initParmas()
	{
		startType = getIntent().getIntExtra("start_type", -1);
		daoImpl = new SmsDraftDaoImpl(context);
		// Same filter and order as onRefresh; it is loaded here so setView can build the adapter.
		drafts = daoImpl.find(null, "account=" + ChmobileApplication.mUser.id + " and start_type=" + startType + " Order By time_stamp desc", null,
				null, null, null, null);
	}

	@Override
	protected void initView()
	{
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list);
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		// The inner ListView counts the refresh header as position 0, which is why the item
		// listeners subtract 1.
		lvDrafts = pullToRefreshListView.getRefreshableView();
	}

	@Override
	protected void setView()
	{
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
		adapter = new SmsDraftAdapter(context, drafts);
		lvDrafts.setAdapter(adapter);
		lvDrafts.setOnItemClickListener(onDraftListItemClickListener);
		lvDrafts.setOnItemLongClickListener(onDraftListItemLongClickListener);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.back)
		{
			finish();
		} else if (v.getId() == R.id.clear)
		{
			// Deletes the rows in sms_draft for the current account and start_type, then closes
			// the screen.
			daoImpl.execSql("delete from sms_draft where account=" + ChmobileApplication.mUser.id + " and start_type=" + startType, null);
			finish();
		}
	}
}
