/*
 * Plain container of public view references for one list row, along with a list for reply views
 * and an int slot, pos.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DynamicViewHolder {
	public View mCommentView1,mCommentView2;
    public ImageView mProfileView,mImageView,ivPraise,mImageView2,mImageView3; 
    public TextView mPrefixText,mNameText,mDateText,mCmtorNameView,mCmtorNameView2;
    public TextView mContentText;
    public TextView mShareView,tvFoldComment;
    public TextView mContentTitleText, tvPraiseNames,tvSeeMore;
    public TextView mCmtContent,mCmtContent2,mCmtNumberView,mCmtDateView,mCmtDateView2,tvPraise;
    public LinearLayout yuyinkuang, mImageContent,vChildCommentFrame;
    public ImageView yuyinicon, jiantou;
    public View vPraiseFrame,vComment,vDelete,vPraise;
    public View winParent;
    public View moreOp;//单条评论按钮触发区域
    public TextView zanfengexian;
    /**
     * Starts empty for each holder, so views added for one row are never shared with another
     * holder.
     */
    public List<View> replyViewsList = new ArrayList<View>();

    public int pos;
}
