/*
 * Fills a grid of subject cells and highlights at most one cell, chosen by position. setSelection
 * only stores the index and does not refresh the grid. The caller has to trigger a redraw for a
 * new highlight to appear. A null subject list behaves as an empty list.
 */
package com.seldenia.tutor100.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldenia.tutor100.bean.SubjectList;
import com.seldenia.tutor100.utils.ResHelper;

import java.util.ArrayList;

public class SubjectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SubjectList.Subject> mSubjectData;
	private int selectedPosition = -1;//-1 表示未选中
	public SubjectAdapter(Context context, ArrayList<SubjectList.Subject> subjects) {
		mContext = context;
		mSubjectData = subjects;
	}
	
	/**
	 * Because nothing is notified here, the highlight changes only when the cells are next bound.
	 */
	public void setSelection(int position) {
		selectedPosition = position;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (mSubjectData != null) {
			count = mSubjectData.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Without a list this falls back to an empty string rather than null.
		Object item = "";
		if (mSubjectData != null) {
			item = mSubjectData.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(ResHelper.getLayoutResIDByName(mContext, "adapter_subject_item"), parent, false);
			holder.mBgView = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_grade_item_layout"));
			holder.mSubject = (TextView) convertView.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_grade_item_tv"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mSubjectData != null) {
			SubjectList.Subject subject = mSubjectData.get(position);
			holder.mSubject.setText(subject.subject);
			// Both branches set the background so that a recycled cell does not keep the highlight
			// of the position it showed before.
			if (selectedPosition == position) {
				holder.mBgView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "grade_select_f"));
			} else {
				holder.mBgView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		
		TextView mSubject;
		View mBgView;
		
	}

}
