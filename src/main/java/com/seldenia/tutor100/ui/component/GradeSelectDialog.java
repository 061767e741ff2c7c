/*
 * Shows a full-screen transparent popup in which the user picks a grade and a subject from two
 * grids. The constructor builds every view, so the setters and bind methods may be called at any
 * time after construction. Each bind method replaces the grid's adapter with a new one built from
 * the given list. setOnItemClickListener gives one listener to both grids, so that listener must
 * tell them apart by its parent argument. setLocation moves the content block down, and a tap that
 * reaches the background dismisses the popup.
 */
package com.seldenia.tutor100.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldenia.tutor100.activity.AskActivity;
import com.seldenia.tutor100.bean.GradeList;
import com.seldenia.tutor100.bean.SubjectList;
import com.seldenia.tutor100.ui.adapter.GradeAdapter;
import com.seldenia.tutor100.ui.adapter.SubjectAdapter;
import com.seldenia.tutor100.utils.ResHelper;

public class GradeSelectDialog extends PopupWindow {
	private boolean isDismiss = false;
	private GridView mGradeGridView;
	private GridView mSubjectGridView;
	private LinearLayout mDiglogView;
	private TextView mGradeSelectedView;
	private Context mContext;
	private View mView;
	private GradeAdapter mGradeAdapter;
	private SubjectAdapter mSubjectAdapter;
	private AdapterView.OnItemClickListener mOnClickListener;
	private AskActivity mActivity;
	
	public GradeSelectDialog(Context context, View layoutview) {
		mContext = context;
		mView = layoutview;
		// The context must be an AskActivity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (AskActivity) context;
		init();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
		mGradeGridView.setOnItemClickListener(this.mOnClickListener);
		mSubjectGridView.setOnItemClickListener(this.mOnClickListener);
	}
	
	private void init() {
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// With a null root, attachToRoot has no effect and the inflated layout itself is returned.
		View dialog_layout = LayoutInflater.from(mContext).inflate(ResHelper.getLayoutResIDByName(mContext, "component_grade_select"), null, true);
		// Only clicks that reach the root layout, with no child handling them, set isDismiss and
		// close the popup.
		dialog_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isDismiss = true;
				dismiss();
			}
		});
		mDiglogView = (LinearLayout) dialog_layout.findViewById(ResHelper.getIdResIDByName(mContext, "dialog_content_view"));

		mGradeGridView = (GridView) dialog_layout.findViewById(ResHelper.getIdResIDByName(mContext, "grade_select_gridview"));
		// The grids draw no selector of their own, so the only visible selection is the background
		// that the adapters set.
		mGradeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mSubjectGridView= (GridView) dialog_layout.findViewById(ResHelper.getIdResIDByName(mContext, "subjects_select_gridview"));
		mSubjectGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGradeSelectedView = (TextView)dialog_layout.findViewById(ResHelper.getIdResIDByName(mContext, "dialog_text_grade_selected"));
		this.setContentView(dialog_layout);
	}

	public void setGradeSelected(String gradeName){
		mGradeSelectedView.setText(gradeName);
	}
	
	public void setLocation(int x,int y){
		
		// 重新设置view的大小
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT
				);
		param.topMargin = y;
		mDiglogView.setLayoutParams(param);// 更新设置view尺寸
	}
	
	public void bindGradeData(GradeList grade) {
		// A new adapter on each call drops any selection held by the previous adapter.
		mGradeAdapter = new GradeAdapter(mContext,grade.gradeList);
		mGradeGridView.setAdapter(mGradeAdapter);
		mGradeAdapter.notifyDataSetChanged();
	}
	public void bindSubjectData(SubjectList subjcet){
		//加载数据
		mSubjectAdapter = new SubjectAdapter(mContext,subjcet.subjectList);
		mSubjectGridView.setAdapter(mSubjectAdapter);
		mSubjectAdapter.notifyDataSetChanged();

	}
	
	public void show() {
		// Offsets of 0 with LEFT|TOP pin the full-screen popup to the window's top-left corner;
		// mView is needed here to supply the window to show in.
		showAtLocation(mView, Gravity.LEFT | Gravity.TOP, 0, 0);
	}
	
}
