/*
 * Shows each grade's name in an adapter_grade_item row and marks the chosen position with the
 * grade_select_f background. setSelection only records the position. getView reads it while
 * binding, so the highlight moves only after the list is redrawn. Each row's background view
 * carries its Grade object as a tag, so a click handler can take the grade straight from the view.
 */
package com.seldenia.tutor100.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldenia.tutor100.bean.GradeList;
import com.seldenia.tutor100.utils.ResHelper;

import java.util.ArrayList;

/**
 * Single-selection grade list. selectedPosition holds the highlighted position, with -1 meaning
 * none.
 */
public class GradeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GradeList.Grade> mGradeData;
	private int selectedPosition = -1;
	
	public  GradeAdapter(Context context,ArrayList<GradeList.Grade> grades) {
		this.mContext = context;
		this.mGradeData = grades;		
	}
	
	/**
	 * Any int is accepted. A value outside 0 to count-1, such as the initial -1, matches no row
	 * and clears the highlight. No notification is sent here.
	 */
	public void setSelection(final int position){  
	      selectedPosition = position; 
	}  
	
	@Override
	public int getCount() {
		return mGradeData.size();
	}

	@Override
	public Object getItem(int position) {
		return mGradeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  viewHolder ;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(ResHelper.getLayoutResIDByName(mContext, "adapter_grade_item"), parent, false);
			viewHolder.mBgView = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_grade_item_layout"));
			viewHolder.mGrade = (TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_grade_item_tv"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		GradeList.Grade grade = mGradeData.get(position);
		viewHolder.mGrade.setText(grade.grade);
		
		// Both branches set the background, so a reused row that was highlighted before is
		// cleared.
		if(selectedPosition ==  position){
			viewHolder.mBgView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "grade_select_f"));
		}else{
			viewHolder.mBgView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		viewHolder.mBgView.setTag(grade);
		return convertView;
	}
	
	class ViewHolder{
		View mBgView;
		TextView mGrade;
	}

}
