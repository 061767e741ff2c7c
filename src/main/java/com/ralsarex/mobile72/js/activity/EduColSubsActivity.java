/*
 * Lets the current user choose which of six education-news sections to subscribe to. The choice is
 * kept in the local table colsubsresult as one integer bitmask per user id, where bit i is list
 * row i. On create, the stored mask is loaded, or a row with the all-subscribed default is
 * inserted. The mask is then unpacked into isSelected, and the list shows it. Tapping a row flips
 * its entry, and OK packs the entries back into a mask and replaces the user's row.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.ColSubsImpl;
import com.ralsarex.mobile72.js.data.model.ColsubsResult;

import java.util.List;

/**
 * 网络课堂教育资讯栏目订阅Activity
 */

public class EduColSubsActivity extends BaseActivity {
	/**
	 * resIds, strTypes and strDetails are parallel arrays indexed by list position, which is also
	 * the bit position in the mask. strTypes is also read by EduBodyMattActivity.
	 */
	public static int[] resIds = new int[] { R.drawable.setting_yeqm,
			R.drawable.setting_xxtd, R.drawable.setting_zxtd,
			R.drawable.setting_bkjy, R.drawable.setting_dsrd,
			R.drawable.setting_pysx };
	public static String[] strTypes = new String[] { "幼儿启蒙", "小学天地", "中学天地",
			"百科教育", "地市热点", "培优升学" };
	private String[] strDetails = new String[] {
			"锻炼和培养孩子思维想象力及兴趣爱好，帮助家长科学认识幼儿教育", "关注小学生身心发展，小学作文精选推荐、教育资讯等",
			"关注中学生青春转折期身心发展，培养正确人生价值观", "网络天下趣事杂谈，父母教育经验分享", "汇聚江苏全省各地市热点新闻及话题",
			"提供最优最全的课堂学习、考试、升学等资讯" };
	private Context context;
	private ImageButton ibBack, ibOk;
	private ListView lvTypes;
	/**
	 * 63 is binary 111111, so all six section bits are set.
	 */
	private int intResult = 63;// 资讯栏目(一个二进制整型,1表示订阅,0表示取消订阅)右~左:各栏目(默认各资讯栏目都订阅)
								// 全为1
	private int[] isSelected = new int[6];// 记录各栏目是否选择(列表中的顺序为栏目依次次序)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_subscription);
		initParams();
		// Runs after initView because it calls lvTypes.getAdapter to refresh the list.
		initView();
		prepareInitData();
	}

	private void prepareInitData() {
		ColSubsImpl colSubsImpl = new ColSubsImpl(context);
		// Only the first row for this user id is used.
		List<ColsubsResult> results = colSubsImpl.rawQuery(
				"select * from colsubsresult WHERE id = ?", new String[] { String.valueOf(ChmobileApplication.mUser.id)});
		// With no stored row, the default 63 is saved, so later loads find a row.
		if (results != null && results.size() != 0) {
			intResult = results.get(0).result;
		} else {
			ColsubsResult r = new ColsubsResult();
			r.id = ChmobileApplication.mUser.id;
			r.result = intResult;
			// 插入数据
			colSubsImpl.insert(r);
		}

		for (int i = 0; i < isSelected.length; i++) {
			// Extracts bit i as 0 or 1: a stored 5 (binary 101) gives isSelected {1,0,1,0,0,0}.
			isSelected[i] = (intResult & (1 << i)) >> i;
		}
		((MyAdapter) lvTypes.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		ibBack = (ImageButton) findViewById(R.id.back);
		ibOk = (ImageButton) findViewById(R.id.ok);
		lvTypes = (ListView) findViewById(R.id.types);
		lvTypes.setAdapter(new MyAdapter());
		lvTypes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips between 1 and 0, then restyles the tapped view directly, so the list needs
				// no notifyDataSetChanged here.
				isSelected[position] = 1 - isSelected[position];// 值取反
				// 不同状态下对应不同的衬底
				if (isSelected[position] == 1) {
					view.findViewById(R.id.ll_frame).setBackgroundResource(
							R.drawable.setting_item_selected);
					view.findViewById(R.id.selector).setBackgroundResource(
							R.drawable.setting_select);
				} else {
					view.findViewById(R.id.ll_frame).setBackgroundResource(
							R.drawable.setting_item_n_selected);
					view.findViewById(R.id.selector).setBackgroundResource(
							R.drawable.setting_n_select);
				}
			}
		});

		ibOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the mask as the sum of isSelected[i] << i: {1,0,1,0,0,0} gives 1 + 4 =
				// 5.
				intResult = 0;
				for (int i = 0; i < isSelected.length; i++) {
					intResult += (isSelected[i] << i);
				}
				// Deleting before inserting replaces the user's stored row, so each id keeps a
				// single row.
				ColSubsImpl colSubsImpl = new ColSubsImpl(context);
				ColsubsResult r = new ColsubsResult();
				r.id = ChmobileApplication.mUser.id;
				r.result = intResult;
				// 删除数据
				colSubsImpl.execSql(
						"delete from colsubsresult WHERE id = ?",
						new String[] { String.valueOf(ChmobileApplication.mUser.id) });
				// 插入数据
				colSubsImpl.insert(r);
				// 结束
				finish();
			}
		});

		ibBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initParams() {
		context = this;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from strTypes, so resIds, strDetails and isSelected must each
			// hold at least six entries.
			return strTypes.length;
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
				// A recycled convertView may still show another row's state, so every text, icon
				// and background below is set on each call.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.column_subscription_item, null);
			}

			TextView tvType = (TextView) convertView.findViewById(R.id.type);
			TextView tvDetail = (TextView) convertView.findViewById(R.id.detail);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.img);
			ImageView selectorView = (ImageView) convertView.findViewById(R.id.selector);
			iconView.setBackgroundResource(resIds[position]);
			tvType.setText(strTypes[position]);
			tvDetail.setText(strDetails[position]);

			// 不同状态下对应不同的衬底
			if (isSelected[position] == 1) {
				convertView.findViewById(R.id.ll_frame).setBackgroundResource(
						R.drawable.setting_item_selected);
				selectorView.setBackgroundResource(R.drawable.setting_select);
			} else {
				convertView.findViewById(R.id.ll_frame).setBackgroundResource(
						R.drawable.setting_item_n_selected);
				selectorView.setBackgroundResource(R.drawable.setting_n_select);
			}

			return convertView;
		}
	}
}
