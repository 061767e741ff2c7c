/*
 * Wraps a PopupWindow that shows a ListView as a drop-down under an anchor view, as wide as the
 * anchor. The constructor loads the default popup_listview layout through setRootViewId, which
 * also finds the list. setAdapter and setOnItemClickListener act on the list found by the last
 * setRootViewId call. PopupWinAdapter turns each list element into a TextView row filled by the
 * subclass's bindData.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;

import java.util.List;

/**
 * 一个简单的popup窗口，能显示一个ListView的窗口，自定义ListView Adapter
 */
public class SimpleListPopupWindow {
	private PopupWindow mPopupWindow;
	private View mRootView;
	private ListView mListView;
	private LayoutInflater mInflater;

	public SimpleListPopupWindow(Context context) {

		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Only the height is fixed here; the width is set on every show() call from the anchor.
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain class_listview, or mListView is null and setAdapter fails.
		setRootViewId(R.layout.popup_listview);
	}

	/**
	 * 设置窗口显示的View
	 * 
	 * @param id
	 */
	public void setRootViewId(int id) {
		mRootView = mInflater.inflate(id, null);
		mListView = (ListView) mRootView.findViewById(R.id.class_listview);
		// Explicit layout params are needed because the view is inflated with no parent.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
	}

	/**
	 * 设置窗口显示的View
	 * 
	 * @param root
	 */
	public void setContentView(View root) {
		// Only swaps the displayed view; mListView still points to the list found by the last
		// setRootViewId.
		mRootView = root;
		mPopupWindow.setContentView(mRootView);
	}

	public void setBackgroundColor(int color) {
		// Acts on the current root, so call it after any setRootViewId or setContentView that
		// should be styled.
		mRootView.setBackgroundColor(color);
	}

	public void setBackgroundRes(int resid) {
		mRootView.setBackgroundResource(resid);
	}

	public void setAdapter(PopupWinAdapter adapter) {
		mListView.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(final AdapterView.OnItemClickListener l) {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Forwards the click to l when l is non-null, then always dismisses; passing null
			// still closes the popup on selection.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (l != null) 
					l.onItemClick(parent, view, position, id);
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 在指定的view下面显示,并设置窗口的宽和view宽度一样
	 * 
	 * @param achor
	 */
	public void show(View achor) {
		// 设置popup窗口的宽度和锚定按钮一样
		int width = achor.getWidth();
		// Uses the anchor's current width; a 300 px anchor gives a 300 px popup, and an anchor not
		// yet laid out gives 0.
		mPopupWindow.setWidth(width);
		mPopupWindow.showAsDropDown(achor);
	}

	/**
	 * 简单的ListView 适配器
	 * 
	 * @param <T>
	 */
	public static abstract class PopupWinAdapter<T> extends BaseAdapter {
		private Context mContext;
		private List<T> mData;
		private LayoutInflater mInflater;

		abstract public void bindData(int position, TextView item, T data);

		public PopupWinAdapter(Context context, List<T> data) {
			// The list is kept by reference, so later changes show only after
			// notifyDataSetChanged; a null list makes getCount throw.
			mData = data;
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int location) {
			return mData.get(location);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// The root of popup_listview_item must be a TextView, because of the cast below.
				v = mInflater.inflate(R.layout.popup_listview_item, null);
			}

			TextView item = (TextView) v;
			bindData(position, item, mData.get(position));
			return v;
		}
	}
}
