/*
 * Lists the user's asks with three row kinds: an ask row for each non-null entry, a loading or
 * retry footer for a null entry, and a single "no data" row when the list is empty. A caller
 * appends a null placeholder with addData() before loading more pages. It then calls addData(list,
 * result), which drops the last entry when result is 1 and appends the new page. setLoadState
 * switches the footer between spinner and retry, and tapping retry resets the state and calls the
 * load-more listener. Ask rows forward taps to the listener given to setOnClickListener, with the
 * Ask as the view's tag.
 */
package com.seldenia.tutor100.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.tutor100.bean.AskAll;
import com.seldenia.tutor100.interfaces.OnLoadMoreListener;
import com.seldenia.tutor100.utils.DateUtil;
import com.seldenia.tutor100.utils.ResHelper;

import java.util.ArrayList;

public class MyAsksAdapter extends BaseAdapter {
	private int loadState;
	private Context mContext;
	private ArrayList<AskAll.Ask> mAsksData;
	private OnLoadMoreListener mLoadMoreListener;
	private OnClickListener mOnClickListener;

	public MyAsksAdapter(Context context, ArrayList<AskAll.Ask> data) {
		mContext = context;
		mAsksData = data;
		
	}
	
	@Override
	public int getCount() {
		// An empty list still reports one row so that getView can draw the type 2 "no data" view
		// in it.
		if (mAsksData.size() == 0) {
			return 1;
		}
		return mAsksData.size();
	}

	@Override
	public Object getItem(int position) {
		// When the list is empty this returns an Integer 1, not an Ask; getView never reads
		// getItem, so nothing here depends on it.
		if (mAsksData.size() == 0) {
			return 1;
		}
		return mAsksData.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is an ask, type 1 is the null footer entry added by addData(), and type 2 is the
		// empty list; getViewTypeCount must stay at 3 to cover these values.
		if (mAsksData.size() == 0) {
			return 2;//通知适配器使用布局组件
		}
		Object obj = mAsksData.get(position);
		if (obj != null){
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == 0) {
			// The list only hands back a recycled view of the same type, so in this branch the tag
			// of a non-null convertView is always a ViewHolder.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(ResHelper.getLayoutResIDByName(mContext, "adapter_ask_list_item"), parent, false);
				holder.mAskItemView = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_listitem_view"));
				holder.mGradeView = (TextView) convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_grade_tv"));
				holder.mSubjectView = (TextView) convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_subject_tv"));
				holder.mTimeView = (TextView) convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_times_tv"));
				holder.mStateView = (TextView) convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_state_tv"));
				holder.mContentView = (TextView) convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_content_tv"));
				holder.mState2View = (ImageView) convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_state_iv"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AskAll.Ask ask = mAsksData.get(position);
			holder.mGradeView.setText(ask.grade_name);
			holder.mSubjectView.setText(ask.subject_name);
			String start = ask.create_time;
			holder.mTimeView.setText(DateUtil.getCurrent(start));
			String content = ask.content;
			// The literal text "null" is shown as empty; for example content "null" with
			// content_type 2 displays just " [图] ".
			if ("null".equals(content)) {
				content = "";
			}
			// 2 表示带图片的提问
			if (ask.content_type == 2) {
				content += " [图] ";
			}
			holder.mContentView.setText(content);
			// Both state views are reset first because a recycled row may still hide the text and
			// show the icon from an ask whose is_accept was 2.
			holder.mStateView.setVisibility(View.VISIBLE);
			holder.mState2View.setVisibility(View.GONE);
			switch (ask.is_accept) {
			case 0:				
				holder.mStateView.setText("待解答");
				break;
			case 1:
				holder.mStateView.setText("待采纳");
				break;
			case 2:
				holder.mStateView.setVisibility(View.GONE);
				holder.mState2View.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.mStateView.setText("不满意");
				break;
			default:
				break;
			}
			// The Ask rides on the view as its tag so one shared click listener can tell which ask
			// was tapped.
			holder.mAskItemView.setTag(ask);
			holder.mAskItemView.setOnClickListener(mOnClickListener);
			
		} else if (type == 1) {
			if (convertView == null) {
				// Inflation and the retry listener happen once per footer view and survive
				// recycling; only the visibility below is redone on each bind.
				convertView = View.inflate(mContext, ResHelper.getLayoutResIDByName(mContext, "component_loading_horizontal"), null);
				View failedView = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "loading_fail"));
				failedView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLoadMoreListener != null) {
							// Setting state 0 first redraws the footer as a spinner before the
							// load starts, because setLoadState also calls notifyDataSetChanged.
							setLoadState(0);
							mLoadMoreListener.onLoad();
						}
					}
				});
			}
			// 1 表示加载失败
			if (loadState == 1) {
				convertView.findViewById(ResHelper.getIdResIDByName(mContext, "loading_loading")).setVisibility(View.INVISIBLE);
				convertView.findViewById(ResHelper.getIdResIDByName(mContext, "loading_fail")).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(ResHelper.getIdResIDByName(mContext, "loading_loading")).setVisibility(View.VISIBLE);
				convertView.findViewById(ResHelper.getIdResIDByName(mContext, "loading_fail")).setVisibility(View.GONE);
			}
		} else if (type == 2) {
			if (convertView == null) {
				convertView = View.inflate(mContext, ResHelper.getLayoutResIDByName(mContext, "component_list_no_data"), null);
			}
			// The no-data layout's root is cast straight to a TextView, so that layout must have a
			// TextView as its root.
			TextView no_data = (TextView) convertView;
			no_data.setVisibility(View.VISIBLE);
			no_data.setText("暂无提问问题");
		}
		return convertView;
	}
	public class ViewHolder {
		View mAskItemView;
		TextView mGradeView;// 年级
		TextView mSubjectView;// 科目
		TextView mTimeView;// 时间
		TextView mStateView;// 状态
		TextView mContentView; // 内容
		ImageView mState2View;//状态glod_icon
	}
	/**
	 * 添加数据
	 * @param aData
	 */
	public void addData(ArrayList<AskAll.Ask> aData, int result) {
		// With result 1 the last entry, the null placeholder from addData(), is removed before the
		// new page is appended. Nothing is redrawn until notifyDataSetChanged or setLoadState
		// runs.
		if (result == 1) {
			mAsksData.remove(mAsksData.size()-1);
		}
		
		if (aData != null) {
			mAsksData.addAll(aData);
		}
	}
	
	/**
	 * 添加加载更多占位项
	 */
	public void addData() {
		// This null entry becomes the type 1 footer row at the end of the list.
		mAsksData.add(null);
	}
	
	public void setLoadState(int state) {
		loadState = state;
		notifyDataSetChanged();
	}
	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener){
		this.mLoadMoreListener = loadMoreListener;
	}
	public void setOnClickListener(OnClickListener aOnClickListener) {
		this.mOnClickListener = aOnClickListener;
	}
}
