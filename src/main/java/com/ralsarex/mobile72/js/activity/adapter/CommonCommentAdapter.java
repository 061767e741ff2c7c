/*
 * Lists top-level comments, each with an avatar, name, relative time, linked content and a block
 * of nested replies. getView binds the shared viewHolder field, then setView and addChildComments
 * fill it from the row's LayeringCommentV2. The adapter handles its own clicks. An avatar opens
 * the author's user space. A tap on a comment or a reply stores a CommonComment and sends message
 * 34 to the handler, whose receiver can read it back with getDelOrReplyComment.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.CommonComment;
import com.ralsarex.mobile72.js.data.model.LayeringCommentV2;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonCommentAdapter extends BaseListAdapter<LayeringCommentV2> implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
    /**
     * Set on each content or reply tap and read back by getDelOrReplyComment; it stays null until
     * the first such tap.
     */
    private CommonComment delOrReplyComment;

	public CommonCommentAdapter(Context context, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	/**
	 * Points at the holder of the row being bound. setView and addChildComments read it, so they
	 * work only right after getView sets it.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_common_comment_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.tvContent = (TextViewHasLink) convertView
					.findViewById(R.id.content);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.vChildCommentFrame = (LinearLayout) convertView
					.findViewById(R.id.child_frame);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Clearing the child frame first stops a recycled row from keeping the previous comment's
		// replies.
		viewHolder.vChildCommentFrame.removeAllViews();
		// The position tags let onClick find the comment behind a tapped avatar or content view.
		viewHolder.tvContent.setTag(position);
		viewHolder.ivAvatar.setTag(position);
		setView(data.get(position));
		return convertView;
	}

	private void setView(LayeringCommentV2 data) {
		//头像
		ImageDownloader.getinstace(context).download(
				AppUtils.getUserProfileUrl(data.srcuserId),
				viewHolder.ivAvatar);
		//评论者姓名
		viewHolder.tvName.setText(data.srcUserName);
		viewHolder.ivAvatar.setOnClickListener(this);
			//时间
		try {
			Date date = new Date(data.commentDate);
			viewHolder.tvTime.setText(DateFormatUtil.getRelativeDate(date));
		} catch (Exception e) {
			viewHolder.tvTime.setText(String.valueOf(data.commentDate));
		}
			//内容
		viewHolder.tvContent.setText(TextUtil.formatContent(context,
				data.content));
		viewHolder.tvContent.setClickFlag(true);
		viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.tvContent.setOnClickListener(this);
		
		
		//子评论Item
		addChildComments(data.childComments);
	}

	private void addChildComments(List<CommonComment> childComments) {
		if(childComments==null||childComments.size()==0){
			viewHolder.vChildCommentFrame.setVisibility(View.GONE);
			return;
		}
		// Reply views are cached per holder. Indices below this size reuse a cached view; higher
		// ones inflate a new view and add it to the cache. The cache therefore grows to the most
		// replies this holder has shown.
		int replyViewsListSize = viewHolder.replyViewsList.size();
		viewHolder.vChildCommentFrame.setVisibility(View.VISIBLE);
		for (int i = 0; i < childComments.size(); i++) {
			CommonComment childComment = childComments.get(i);
			View childView = null;
			if (i < replyViewsListSize) {
				childView = viewHolder.replyViewsList.get(i);
			} else {
				childView = inflater.inflate(R.layout.v2_child_comment_item,
						null);
				viewHolder.replyViewsList.add(childView);
			}
			TextViewHasLink tv = (TextViewHasLink) childView.findViewById(R.id.reply);
			SpannableString spStr = (SpannableString) TextUtil.formatContent(context, childComment.srcUserName+" 回复 "+childComment.toUserName+" : "+ childComment.content);
			// For srcUserName "Ann" and toUserName "Bo", the text starts "Ann 回复 Bo : ". The first
			// span covers 0 to 3. The second starts at the length of "Ann 回复 ", which is 7, and
			// ends at 9. Each name gets a NoLineClickSpan carrying that user's id.
			spStr.setSpan(new NoLineClickSpan(childComment.srcuserId,context) ,0, childComment.srcUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spStr.setSpan(new NoLineClickSpan(childComment.touserId,context) , (childComment.srcUserName+" 回复 ").length(), (childComment.srcUserName+" 回复 ").length()+(childComment.toUserName).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(spStr);
			tv.setClickFlag(true);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			// The reply view carries its CommonComment so onClick can hand it on unchanged.
			tv.setTag(childComment);
			tv.setOnClickListener(this);
			viewHolder.vChildCommentFrame.addView(childView);
			
		}
	}

	private class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvName;
		public TextViewHasLink tvContent;
		public TextView tvTime;
		public LinearLayout vChildCommentFrame;
		private List<View> replyViewsList = new ArrayList<View>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			int pos = (Integer) v.getTag();
			UserSpaceActivity.start(context, data.get(pos).srcuserId,
					data.get(pos).srcUserName, 1);
			break;
		case R.id.content:
			// If the static click-span flag is set, the flag is cleared and the tap is dropped
			// without messaging the handler.
			if(NoLineClickSpan.isClickSpan){
				NoLineClickSpan.isClickSpan = false;
				return;
			}
			int pos2 = (Integer) v.getTag();
			delOrReplyComment = new CommonComment();
			// Only the author id, comment id and author name are copied into the new
			// CommonComment.
			delOrReplyComment.srcuserId = ((LayeringCommentV2) getItem(pos2)).srcuserId;
			delOrReplyComment.id = ((LayeringCommentV2) getItem(pos2)).id;
			delOrReplyComment.srcUserName = ((LayeringCommentV2) getItem(pos2)).srcUserName;
			handler.sendEmptyMessage(34);
			break;
		case R.id.reply:
			if(NoLineClickSpan.isClickSpan){
				NoLineClickSpan.isClickSpan = false;
				return;
			}
			delOrReplyComment = (CommonComment) v.getTag();
			handler.sendEmptyMessage(34);
			break;
		default:
			break;
		}
		
	}
	public CommonComment getDelOrReplyComment(){
		return delOrReplyComment;
	}
}
