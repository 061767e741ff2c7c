/*
 * Fills a list with the entries of a question thread, where each AskDetails may carry a questioner
 * part, a respondent part, or both. getView inflates one row layout, nests a second answer layout
 * inside it, and caches the child views in a ViewHolder kept as the row's tag. Before binding, it
 * hides the optional pieces and resets the state views, so a recycled row does not show data left
 * from its previous item. The questioner part shows grade, subject, time, text, an optional image
 * and a state. The respondent part shows a reply in one of two layouts chosen by is_respondent.
 * addData lets the caller append pages and a null placeholder entry.
 */
package com.seldenia.tutor100.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldenia.tutor100.bean.AskDetails;
import com.seldenia.tutor100.interfaces.OnLoadMoreListener;
import com.seldenia.tutor100.utils.DateUtil;
import com.seldenia.tutor100.utils.ResHelper;

import java.util.ArrayList;

public class AskDetailsAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Held by reference, not copied, so the caller's list and addData change the same list.
	 * Entries may be null.
	 */
	private ArrayList<AskDetails> mAskData;
	private View.OnClickListener mOnClickListener;
	private OnLoadMoreListener mLoadMoreListener;
	private DisplayImageOptions mOptions;
	private int  loadState;

	public AskDetailsAdapter(Context context,ArrayList<AskDetails> aData){
		this.mContext = context;
		this.mAskData = aData;
		// Both the loading placeholder and the empty-URI placeholder use the bg_def drawable, and
		// loaded images are cached in memory and on disc.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(ResHelper.getDrawableResIDByName(mContext, "bg_def"))
				.showImageForEmptyUri(ResHelper.getDrawableResIDByName(mContext, "bg_def")).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}
	@Override
	public int getCount() {
		// Includes any null placeholder entries added by addData().
		return mAskData.size();
	}

	@Override
	public Object getItem(int position) {
		return mAskData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener serves the accept and yawp buttons and the three image views. It is attached
	 * during getView, so rows already bound keep the old listener until they are rebound.
	 */
	public void setOnClickListnenter(View.OnClickListener onClickListener){
		this.mOnClickListener = onClickListener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder  viewHolder ;
		// Views are looked up only when a new row is inflated. Recycled rows take their holder
		// from the tag instead.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(ResHelper.getLayoutResIDByName(mContext, "adapter_detail_questioner_item"), parent, false);
			viewHolder.mQuestionerView = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_questioner_view"));
			viewHolder.mGradeView= (TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_grade_tv"));
			viewHolder.mSubjectView= (TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_subject_tv"));
			viewHolder.mTimeView= (TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_times_tv"));
			// This lookup runs before the answer layout is nested into the row. It therefore finds
			// the question's myask_content_tv and not the reply's view, which has the same id
			// name.
			viewHolder.mContentView= (TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_content_tv"));
			viewHolder.mContentImageView = (ImageView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_content_iv"));
			viewHolder.mStateView = (TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_state_tv"));
			viewHolder.mStateImageView = (ImageView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_state_iv"));
			viewHolder.mUserNameView =(TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_username_tv"));
			
			// item_view and item2_view are alternative headers. The questioner's is_respondent
			// decides which of the two is shown.
			viewHolder.item_view = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "item_view"));
			viewHolder.item2_view = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "item2_view"));
			viewHolder.mTime2View= (TextView)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "myask_times_tv2"));
			viewHolder.mQuestionerline = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_questioner_line"));
			viewHolder.mQuestionerline2 = convertView.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_questioner_line2"));

			
			
			viewHolder.mRespondentView = (LinearLayout)convertView.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_respondent_view"));
			// The answer layout is added only when the row is created. Recycled rows reuse it, so
			// it is never added twice.
			View v = LayoutInflater.from(mContext).inflate(ResHelper.getLayoutResIDByName(mContext, "adapter_answer_list_item"), parent, false);
			viewHolder.mRespondentView.addView(v);
			
			viewHolder.mAskView= v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_answer_layout"));
			viewHolder.mReplyView= v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_reply_view"));

			viewHolder.mReplyNameView = (TextView) v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_answer_teacher_tv"));
			viewHolder.mReplyTimeView = (TextView) v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_answer_time_tv"));
			// Searched in v alone, so this returns the reply's text view.
			viewHolder.mReplyContentView = (TextView) v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_content_tv"));
			viewHolder.mReplyImageView = (ImageView)v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_content_iv1"));
			viewHolder.mAcceptBtn= (ImageButton)v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_accept_btn"));
			viewHolder.mYawpBtn = (ImageButton)v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_yawp_btn"));
			// The original yawp background is saved so it can be restored after an accepted row
			// has replaced it with ic_accept2.
			viewHolder.mYawpBg = viewHolder.mYawpBtn.getBackground();
			
			viewHolder.mReplyNameView2 = (TextView) v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_answer_teacher_tv2"));
			viewHolder.mReplyTimeView2 = (TextView) v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_answer_time_tv2"));
			viewHolder.mReplyContentView2 = (TextView) v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_content_tv2"));
			viewHolder.mReplyImageView2 = (ImageView)v.findViewById(ResHelper.getIdResIDByName(mContext, "myask_content_iv2"));
			viewHolder.mReplyLine1 = v.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_answer_line"));
			viewHolder.mReplyLine2 = v.findViewById(ResHelper.getIdResIDByName(mContext, "adapter_answer_line2"));
		
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Both parts start hidden and are shown only when their data exists. A null entry, such as
		// the placeholder from addData(), therefore draws as an empty row.
		viewHolder.mRespondentView.setVisibility(View.GONE);
		viewHolder.mQuestionerView.setVisibility(View.GONE);
		
		// By default the state text is shown and the icon hidden. Only is_accept 2 reverses this.
		viewHolder.mStateView.setVisibility(View.VISIBLE);
		viewHolder.mStateImageView.setVisibility(View.GONE);
		
		AskDetails askDetail = mAskData.get(position);
		if(askDetail != null && askDetail.questioner != null){
			String grade =askDetail.questioner.grade;
			String subject = askDetail.questioner.subject;
			
			viewHolder.mGradeView.setText(grade);
			viewHolder.mSubjectView.setText(subject);
			String create_time = askDetail.questioner.create_time;
			// create_time must be a decimal number string. Long.parseLong throws
			// NumberFormatException on anything else.
			viewHolder.mTimeView.setText(DateUtil.getYMDHHmmDateByString(DateUtil.getDateByLong(Long.parseLong(create_time))));
			
			String content = askDetail.questioner.content;
			
			
			viewHolder.mContentView.setVisibility(View.VISIBLE);
			// An empty string and the literal text "null" both hide the view. The VISIBLE call
			// just before undoes a hide left over from a recycled row.
			if(!"".equals(content) && !"null".equals(content)){
				viewHolder.mContentView.setText(content);
			}else{
				viewHolder.mContentView.setVisibility(View.GONE);
			}
			
			
			// is_respondent 2 marks a follow-up by the current user. The row switches to
			// item2_view with the name 我 ("me") and the second separator line.
			if(askDetail.questioner.is_respondent == 2){
				viewHolder.mUserNameView.setText("我");
				viewHolder.mTime2View.setText(DateUtil.getYMDHHmmDateByString(DateUtil.getDateByLong(Long.parseLong(create_time))));
				viewHolder.item2_view.setVisibility(View.VISIBLE);
				viewHolder.item_view.setVisibility(View.GONE);
				viewHolder.mQuestionerline.setVisibility(View.GONE);
				viewHolder.mQuestionerline2.setVisibility(View.VISIBLE);
				// This checks entry 0, not the current entry. For example, in a list of [question
				// without a reply, my follow-up, ...], the row at position 1 shows mQuestionerline
				// instead of mQuestionerline2.
				if( mAskData.get(0).respondent == null ){
					if(getCount() >=2 && position == 1){
						
						viewHolder.mQuestionerline.setVisibility(View.VISIBLE);
						viewHolder.mQuestionerline2.setVisibility(View.GONE);
						
					}
				}
				
			}else{
				viewHolder.item2_view.setVisibility(View.GONE);
				viewHolder.item_view.setVisibility(View.VISIBLE);
			}
			
			// Hidden first so that a recycled row does not keep the image of an earlier item.
			viewHolder.mContentImageView.setVisibility(View.GONE);
			if (askDetail.questioner.content_type == 2) {
				
				String url = askDetail.questioner.content_url;
				if(!"".equals(url)){
					if (!url.startsWith("http://"))
						url = "file://" + url;
					viewHolder.mContentImageView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(url, viewHolder.mContentImageView, mOptions);
					viewHolder.mContentImageView.setTag(url);
				}
			}
			
			// Values 0, 1 and 3 choose a text label (awaiting an answer, awaiting acceptance, not
			// satisfied). A value of 2 swaps the label for the state icon.
			if(askDetail.questioner.is_accept == 0){
				viewHolder.mStateView.setText("待解答");
				
			}else if(askDetail.questioner.is_accept == 1){
				viewHolder.mStateView.setText("待采纳");
			}else if(askDetail.questioner.is_accept == 3){
				viewHolder.mStateView.setText("不满意");
			}else if(askDetail.questioner.is_accept == 2){
				viewHolder.mStateView.setVisibility(View.GONE);
				viewHolder.mStateImageView.setVisibility(View.VISIBLE);
			}
			viewHolder.mQuestionerView.setVisibility(View.VISIBLE);
		}
		
		if(askDetail != null && askDetail.respondent != null){
			String create_time = askDetail.respondent.create_time;
			// Defaults to the first answer layout. Only is_respondent 2 switches to mReplyView.
			viewHolder.mAskView.setVisibility(View.VISIBLE);
			viewHolder.mReplyView.setVisibility(View.GONE);
			if(askDetail.respondent.is_respondent == 1){
				viewHolder.mReplyNameView.setText(askDetail.respondent.user_name);
				
				viewHolder.mReplyTimeView.setText(DateUtil.getYMDHHmmDateByString(DateUtil.getDateByLong(Long.parseLong(create_time))));
				
				String content = askDetail.respondent.content;
				viewHolder.mReplyContentView.setVisibility(View.VISIBLE);
				// Same rule as for the question text: an empty string or "null" hides the reply
				// text.
				if(!"".equals(content) && !"null".equals(content)){
					viewHolder.mReplyContentView.setText(content);
				}else{
					viewHolder.mReplyContentView.setVisibility(View.GONE);
				}
				viewHolder.mReplyImageView.setVisibility(View.GONE);
				if(askDetail.respondent.content_type == 2){
					String url = askDetail.respondent.content_url;
					if(!"".equals(url)){
						ImageLoader.getInstance().displayImage(url, viewHolder.mReplyImageView, mOptions);
						viewHolder.mReplyImageView.setTag(url);
						viewHolder.mReplyImageView.setVisibility(View.VISIBLE);
					}
				}
				
				// The accept button is made visible, and the yawp button enabled with its saved
				// background, before the state check, because a recycled row may still show an
				// accepted or rejected state.
				viewHolder.mAcceptBtn.setVisibility(View.VISIBLE);
				viewHolder.mYawpBtn.setEnabled(true);
				viewHolder.mYawpBtn.setBackgroundDrawable(viewHolder.mYawpBg);
				// The state is read from the questioner part of the same entry. A value of 2 hides
				// accept and shows ic_accept2 on a disabled yawp button. A value of 3 hides accept
				// and disables yawp but keeps its normal background.
				if(askDetail.questioner.is_accept == 2){
					viewHolder.mAcceptBtn.setVisibility(View.INVISIBLE);
					viewHolder.mYawpBtn.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "ic_accept2"));
					viewHolder.mYawpBtn.setEnabled(false);
				}else if(askDetail.questioner.is_accept == 3){
					viewHolder.mAcceptBtn.setVisibility(View.INVISIBLE);
					viewHolder.mYawpBtn.setEnabled(false);
				}
				
			}else if(askDetail.respondent.is_respondent == 2){
				
				viewHolder.mReplyNameView2.setText(askDetail.respondent.user_name);
				viewHolder.mReplyTimeView2.setText(DateUtil.getYMDHHmmDateByString(DateUtil.getDateByLong(Long.parseLong(create_time))));
				
				// Set as given, without the empty or "null" check used by the first layout.
				viewHolder.mReplyContentView2.setText(askDetail.respondent.content);
				viewHolder.mReplyImageView2.setVisibility(View.GONE);
				if(askDetail.respondent.content_type == 2){
					String url = askDetail.respondent.content_url;
					if(!"".equals(url)){
						ImageLoader.getInstance().displayImage(url, viewHolder.mReplyImageView2, mOptions);
						viewHolder.mReplyImageView2.setTag(url);
						viewHolder.mReplyImageView2.setVisibility(View.VISIBLE);
					}
				}
				
				viewHolder.mAskView.setVisibility(View.GONE);
				viewHolder.mReplyView.setVisibility(View.VISIBLE);
				viewHolder.mReplyLine1.setVisibility(View.GONE);
				viewHolder.mReplyLine2.setVisibility(View.VISIBLE);
			}
			viewHolder.mRespondentView.setVisibility(View.VISIBLE);
		}
		
		// Reattached on every bind, including to buttons that are hidden or disabled. Because one
		// listener serves all five views, it has to tell them apart from the view passed to
		// onClick.
		viewHolder.mAcceptBtn.setOnClickListener(mOnClickListener);
		viewHolder.mYawpBtn.setOnClickListener(mOnClickListener);
		viewHolder.mContentImageView.setOnClickListener(mOnClickListener);
		viewHolder.mReplyImageView.setOnClickListener(mOnClickListener);
		viewHolder.mReplyImageView2.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views after the first lookup and is stored as the row's tag, so
	 * rebinding skips findViewById.
	 */
	public class ViewHolder{
		View mQuestionerView;
		TextView mGradeView;
		TextView mSubjectView;
		TextView mTimeView;
		TextView mContentView;
		ImageView mQuestionImageView ;
		ImageView mContentImageView ;
		TextView mStateView;
		ImageView mStateImageView;
		LinearLayout mRespondentView;
		View mAskView;
		View mReplyView;
		TextView mReplyNameView;
		TextView mReplyTimeView;
		TextView mReplyContentView;
		ImageView mReplyImageView;
		ImageButton mYawpBtn;
		/**
		 * The yawp button's background as it was when the row was inflated.
		 */
		Drawable mYawpBg;
		ImageButton mAcceptBtn;
		
		TextView mReplyNameView2;
		TextView mReplyTimeView2;
		TextView mReplyContentView2;
		ImageView mReplyImageView2;
		
		TextView mUserNameView;
		
		View item_view;
		View item2_view;
		TextView mTime2View;
		
		View mReplyLine1;
		View mReplyLine2;
		
		View mQuestionerline;
		View mQuestionerline2;
		
	}

	/**
	 * Appends a page of entries to the shared list. When count is 1, the last entry is removed
	 * first, such as a null placeholder added by addData(). For example, [a, b, null] with count 1
	 * and page [c] becomes [a, b, c]. This method does not call notifyDataSetChanged.
	 */
	public void addData(ArrayList<AskDetails> aData,int count) {
		
		if(count == 1){
			mAskData.remove(mAskData.size()-1);
		}
		
		if(aData != null){
			mAskData.addAll(aData);
		}
		
	}
	
	public void addData() {
		// The null entry makes getCount one larger and draws as a row with both parts hidden. No
		// notification is sent.
		mAskData.add(null);
	}
	
	/**
	 * notifyDataSetChanged here also redraws any list changes made through addData.
	 */
	public void setLoadState(int stat) {
		loadState = stat;
		notifyDataSetChanged();
	}
	
	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.mLoadMoreListener = loadMoreListener;
	}
	
}
