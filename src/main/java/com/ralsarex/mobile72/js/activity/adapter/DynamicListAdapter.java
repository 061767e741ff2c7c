/*
 * Binds one feed entry per list row: author avatar and name, a type label, relative time, title or
 * text, up to three images, an optional voice clip, a praise line and a nested reply list.
 * bindView fills the row, and the listeners set on it read the row's DynamicViewHolder back from
 * the view tag, using holder.pos to find the item. Praise changes, post deletion and comment
 * deletion run as AsyncTasks that change the adapter's items and call notifyDataSetChanged on
 * success. Row positions pass between click time and task time through the fields delPos and
 * delCommentPos, and the static map mapOfImageSrcs.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.ScrollPicsActivity;
import com.ralsarex.mobile72.js.activity_new.ShuoShuoDetail;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.Attachment;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.ralsarex.mobile72.js.utils.VoiceClip;
import com.telnenix.api.school.android.ClientException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListAdapter extends AbstractStreamAdapter<Dynamic, DynamicViewHolder> {
    
	private Context context;
	  
	/**
	 * Receives a Constants.MSG_COMMENT message, with the row position in arg1, when a row's
	 * comment button is tapped.
	 */
	private Handler handler;
	
	//是否能够点击姓名
	private boolean isClick;
	
    /**
     * Static and shared by every instance, keyed by row position, the same number sent as
     * "selectPos" to ScrollPicsActivity. Each bind overwrites the entry for its position, so an
     * entry holds the attachments of whichever item was last bound there.
     */
    public static Map<Integer, List<Attachment>> mapOfImageSrcs = new HashMap<Integer, List<Attachment>>();
	
	/**
	 * Set by onChildCommentListener and read later by DelCommentTask, so it holds the most
	 * recently tapped reply of the user's own.
	 */
	private DynamicAndCommentPos delCommentPos;
	
	public DynamicListAdapter(Activity ctx, Handler handler, boolean isClick) {
		super(ctx);
		this.context = ctx;
		this.isClick = isClick;
		mImageLoader = ImageDownloader.getinstace(mCtx);
		mFace = Face.getinstance();
        // The current user's own praise span is built only once, here. If no user is logged in at
        // construction it stays null, and setPraiseSpan then leaves the user's name out.
        if(ChmobileApplication.mUser != null){
        	spanOfMyPraise = new SpannableString(ChmobileApplication.mUser.nickname+"、");
        	spanOfMyPraise.setSpan(new NoLineClickSpan(ChmobileApplication.mUser.id, ctx), 0, ChmobileApplication.mUser.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        this.handler = handler;
	}

    /**
     * The name plus "、", with a profile-link span over the name only. setPraiseSpan puts it first
     * in the praise line.
     */
    protected SpannableString spanOfMyPraise;
	
	/**
	 * Rows are recycled, so every view whose state depends on the item is set again here, in both
	 * its shown and hidden cases. Text and type views are filled first. Then come the reply list,
	 * the praise line and the action buttons, and last the image slots chosen by feed_type.
	 */
	public void bindView(final int position, final DynamicViewHolder holder, final Dynamic item){
		// Reply rows are kept in holder.replyViewsList and added again by addChildComments, so
		// they must be detached from the frame before they are re-added.
		holder.vChildCommentFrame.removeAllViews();
		holder.pos = position;
		
		     // The voice box is hidden by default and shown only when the first attachment is
		     // audio. Tapping it plays that same first attachment.
		     holder.yuyinkuang.setVisibility(View.GONE);
		 if(item.attachment != null){
				if((item.attachment).size() > 0){
					 if((item.attachment).get(0).IsAudio()){
				         holder.yuyinkuang.setVisibility(View.VISIBLE);
					 }
				}
			}
	    
		// This runs before any early exit, so the map always matches the item just bound at this
		// position.
		mapOfImageSrcs.put(position, item.attachment);
		
		mImageLoader.download(AppUtils.getUserProfileUrl(item.user.id), holder.mProfileView);
        
        // The tag lets the shared onMenuItemClickListener get from the tapped view to the holder,
        // and from holder.pos to the item.
        holder.mProfileView.setTag(holder);
        holder.mNameText.setTag(holder);
        holder.mProfileView.setOnClickListener(onMenuItemClickListener);
        holder.mNameText.setOnClickListener(onMenuItemClickListener);
        
		holder.mNameText.setText(User.getName(item.user));
		
		// getPrefix returns "" for types it does not know, and an empty label hides the prefix
		// view.
		String prefix = getPrefix(item.feed_type, item.prefix);
		if(!TextUtils.isEmpty(prefix)){
			holder.mPrefixText.setVisibility(View.VISIBLE);
			holder.mPrefixText.setText(prefix);
		} else {
			holder.mPrefixText.setVisibility(View.GONE);
			holder.mPrefixText.setText("");
		}
		
		// getPrefix has no case for type 6, so its label is forced here after the generic step.
		if(item.feed_type == 6){
			holder.mPrefixText.setVisibility(View.VISIBLE);
			holder.mPrefixText.setText("发布作业");
		}
		
		// First try the relative form with the full "yyyy-MM-dd HH:mm:ss" pattern. If
		// DateFormatUtil raises ClientException, fall back to parse1/format1.
		try {
			Date updTime = DateFormatUtil.parseDate(item.update_time, "yyyy-MM-dd HH:mm:ss");
			
	        String datestr = DateFormatUtil.getRelativeDate(updTime);
	        
			holder.mDateText.setText(datestr);
		} catch (ClientException e) {
			String t = DateFormatUtil.format1(DateFormatUtil.parse1(item.update_time));
			holder.mDateText.setText(t);
		}
		
		// Only types 1 and 4 show a title, parsed as HTML. A null title clears the text so a
		// recycled row does not keep the old one.
		if(item.feed_type != 1 && item.feed_type != 4){
			holder.mContentTitleText.setVisibility(View.GONE);
		} else {
			holder.mContentTitleText.setVisibility(View.VISIBLE);
			if(item.title != null){
				holder.mContentTitleText.setText(Html.fromHtml(item.title));
			} else {
				holder.mContentTitleText.setText("");
			}
		}
		
		// Type 4 replaces the text with an image and first puts the launcher icon in as a
		// placeholder. The image branch below loads the real pictures.
		if(item.feed_type == 4){
			holder.mContentText.setVisibility(View.GONE);
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mImageView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.ic_launcher));
		} else {
			holder.mImageView.setVisibility(View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);
            String msgContent= !TextUtils.isEmpty(item.description)?item.description:"";
            
			holder.mContentText.setText(TextUtil.doForAt(mFace.replaceFace(msgContent,ChmobileApplication.mContext.getResources()),mCtx));
			holder.mContentText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.mContentText.setFocusable(false);
			// The tap is consumed here only when no link span inside the text took it. A span tap
			// sets NoLineClickSpan.isClickSpan, and this listener clears that flag instead of
			// opening ShuoShuoDetail.
			holder.mContentText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				//如果点击的是span，只会响应span的点击事件
					if(NoLineClickSpan.isClickSpan){
						NoLineClickSpan.isClickSpan=false;}
					else{
					ShuoShuoDetail.start(mCtx, item.user, item.source_id);}
				}
			});
		}
		//评论
		addChildComments(item.comments.comment, holder, position);
		setPraiseText(item,holder);
		// Delete is hidden only when a user is logged in and is not the author. With no logged-in
		// user it stays visible.
		if(ChmobileApplication.mUser != null && ChmobileApplication.mUser.id != item.user.id){
			holder.vDelete.setVisibility(View.INVISIBLE);
		} else {
			holder.vDelete.setVisibility(View.VISIBLE);
		}
		holder.vPraise.setTag(holder);
		holder.vDelete.setTag(holder);
		holder.vComment.setTag(holder);
		holder.vPraise.setOnClickListener(onMenuItemClickListener);
		holder.vDelete.setOnClickListener(onMenuItemClickListener);
		holder.vComment.setOnClickListener(onMenuItemClickListener);
		final int selectPos = position;
		final List<Attachment> attachments = item.attachment;
		
		// All three image listeners are cleared first, so a recycled row never keeps a previous
		// item's click target. Only the branch below that applies attaches new ones.
		holder.mImageView.setOnClickListener(null);
		holder.mImageView2.setOnClickListener(null);
		holder.mImageView3.setOnClickListener(null);
		
		// Type 4 loads attachment scr URLs directly, one per slot, for counts of 1, 2 or 3, and
		// hides the text. selectPicId is the slot number 0–2.
		if(item.feed_type == 4 && attachments != null && attachments.size() > 0){
			int len = attachments.size();
			holder.mImageContent.setVisibility(View.VISIBLE);
			holder.mContentText.setVisibility(View.GONE);
			if(len == 1){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				
				holder.mImageView2.setVisibility(View.GONE);
				holder.mImageView3.setVisibility(View.GONE);
			} else if(len == 2){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 1));
					}
				});
				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				mImageLoader.download(attachments.get(1).scr, holder.mImageView2);
				
				holder.mImageView3.setVisibility(View.GONE);
			} else if(len == 3){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView3.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
					    	.putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 1));
					}
				});
				holder.mImageView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 2));
					}
				});
				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				mImageLoader.download(attachments.get(1).scr, holder.mImageView2);
				mImageLoader.download(attachments.get(2).scr, holder.mImageView3);
			}
		} else if(item.feed_type == 2 && attachments != null && attachments.size() > 0){
			holder.mImageContent.setVisibility(View.VISIBLE);
			holder.mContentText.setVisibility(View.VISIBLE);
			holder.mImageView.setVisibility(View.VISIBLE);
			// For type 2 the first attachment's scr holds comma-separated URLs. Only the first
			// one, urls[0], is loaded into the single visible slot.
			String[] urls = attachments.get(0).scr.split(",");
			Log.d("aa","我的"+1+(urls.length > 1 ? urls[1] : ""));
			Log.d("aa","我的"+0+urls[0]);
			mImageLoader.download(urls[0], holder.mImageView);
			
			holder.mImageView2.setVisibility(View.GONE);
			holder.mImageView3.setVisibility(View.GONE);
			
			holder.mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
						.putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
				}
			});
			
		} else if(item.feed_type == 6 && attachments != null && attachments.size() > 0){
			// Takes the indexes of the first three picture attachments, in order, and skips the
			// others. Example: [audio, picture, file, picture] gives len 2 and indexs {1, 3}, so
			// the thumbnails of attachments 1 and 3 fill two slots.
			int len = 0;
			int[] indexs=new int[3];
			int i=0;
			for(Attachment atta:attachments){
				if(atta.IsPicture() && len < indexs.length){
					len++;
					indexs[len-1]=i;
				}
				i++;
			}
			holder.mImageContent.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);
			String msgContent= !TextUtils.isEmpty(item.description)?item.description:"";			 
			holder.mContentText.setText(TextUtil.doForAt(mFace.replaceFace(msgContent,ChmobileApplication.mContext.getResources()),mCtx));
			// selectPicId passes the slot number (0, 1, 2), not the attachment's index in the
			// list.
			if(len == 1){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				 LogUtil.i("TAG", "111:"+attachments.get(indexs[0]).getFullAttachmentUrlThumbnail());
				mImageLoader.download(attachments.get(indexs[0]).getFullAttachmentUrlThumbnail(), holder.mImageView);
				
				holder.mImageView2.setVisibility(View.GONE);
				holder.mImageView3.setVisibility(View.GONE);
			} else if(len == 2){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 1));
					}
				});
				 mImageLoader.download(attachments.get(indexs[0]).getFullAttachmentUrlThumbnail(), holder.mImageView);
				 mImageLoader.download(attachments.get(indexs[1]).getFullAttachmentUrlThumbnail(), holder.mImageView2);
				
				holder.mImageView3.setVisibility(View.GONE);
			} else if(len == 3){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView3.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
					    	.putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 1));
					}
				});
				holder.mImageView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class)
							.putExtra("selectPos", selectPos).putExtra("selectPicId", 2));
					}
				});
				 mImageLoader.download(attachments.get(indexs[0]).getFullAttachmentUrlThumbnail(), holder.mImageView);
				 mImageLoader.download(attachments.get(indexs[1]).getFullAttachmentUrlThumbnail(), holder.mImageView2);
				 mImageLoader.download(attachments.get(indexs[2]).getFullAttachmentUrlThumbnail(), holder.mImageView3);
			}
		} else {
			// Any other type, or any item with no attachments, hides the image strip and keeps the
			// text.
			holder.mImageContent.setVisibility(View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);
		}   
	}
	
	/***
	 * 添加回复列表
	 * @param list
	 */
	private void addChildComments(List<Comment> list,DynamicViewHolder viewHolder,int pos){
		// Lays out the reply rows under an item. Up to 20 replies are always shown in full. Above
		// 20, dynamic.commentState picks the mode: 0 shows "see more" with rows past the 19th
		// hidden, 1 shows all rows with a fold button, and any other value hides the whole frame
		// behind "see all".
		Dynamic dynamic = getItem(pos);
		if(list != null && list.size() != 0 ){//如果有回复
			// In state 2 (folded) the method returns before any row is built, so no reply rows are
			// added for this item.
			if(list.size() > 20 ){
				if(dynamic.commentState == 0){
					viewHolder.tvSeeMore.setText("查看更多评论");
					viewHolder.tvSeeMore.setVisibility(View.VISIBLE);
					viewHolder.tvFoldComment.setVisibility(View.GONE);
				} else if(dynamic.commentState == 1){
					viewHolder.tvSeeMore.setVisibility(View.GONE);
					viewHolder.tvFoldComment.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvSeeMore.setText("查看全部评论");
					viewHolder.tvSeeMore.setVisibility(View.VISIBLE);
					viewHolder.tvFoldComment.setVisibility(View.GONE);
					viewHolder.vChildCommentFrame.setVisibility(View.GONE);
					return;
				}
			} else {
				viewHolder.tvSeeMore.setVisibility(View.GONE);
				viewHolder.tvFoldComment.setVisibility(View.GONE);
				viewHolder.vChildCommentFrame.setVisibility(View.VISIBLE);
				viewHolder.jiantou.setVisibility(View.VISIBLE);
			}
			// Row views are reused by index from holder.replyViewsList. New ones are inflated and
			// stored only when the list holds more replies than the cache.
			int replyViewsListSize = viewHolder.replyViewsList.size();
			
			viewHolder.vChildCommentFrame.setVisibility(View.VISIBLE);
			viewHolder.jiantou.setVisibility(View.VISIBLE);
			for(int index = 0; index < list.size();index++){
				Comment o = list.get(index);
				View rowView = null; 
				if(index < replyViewsListSize){
					rowView = viewHolder.replyViewsList.get(index);
				} else {
					rowView = LayoutInflater.from(mCtx).inflate(R.layout.v2_child_comment_item, null);
					viewHolder.replyViewsList.add(rowView);
				}
				TextViewHasLink tv = (TextViewHasLink)rowView.findViewById(R.id.reply);
				SpannableString spStr = null;
				// toUserId 0 marks a plain reply, written "name: text". Any other value is a reply
				// to someone, written "name 回复 target : text".
				if(o.toUserId == 0){
					spStr = (SpannableString) TextUtil.formatContent(mCtx, o.user.nickname+": "+o.text);
				} else {
					spStr = (SpannableString) TextUtil.formatContent(mCtx, 
						o.user.nickname+" 回复 "+o.toUserName+" : "+o.text);
				}
				
				// The author span covers [0, nickname length). For a reply, the target span starts
				// after " 回复 " (4 characters). Example: author "Ann" and target "Bo" give the
				// author span 0–3 and the target span 7–9.
				spStr.setSpan(new NoLineClickSpan(o.user.id, context), 
						0, o.user.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				if(o.toUserId != 0){
					spStr.setSpan(new NoLineClickSpan(o.toUserId, context), 
							o.user.nickname.length()+" 回复 ".length(), 
							o.user.nickname.length()+" 回复 ".length()+o.toUserName.length(), 
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				tv.setText(TextUtil.doForAt(spStr,context));
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setClickFlag(true);
				tv.setTag(new DynamicAndCommentPos(pos, index));
				tv.setOnClickListener(onChildCommentListener);
				// Only rows at index 19 and up are touched here. In state 0 with more than 20
				// replies they are hidden, which leaves indexes 0–18 showing.
				if(index >= 19){
					if(dynamic.commentState == 0 && list.size() > 20){
						tv.setVisibility(View.GONE);
					} else {
						tv.setVisibility(View.VISIBLE);
					}
				}
				viewHolder.vChildCommentFrame.addView(rowView);
			}
		} else {
			
			viewHolder.tvSeeMore.setVisibility(View.GONE);
			viewHolder.tvFoldComment.setVisibility(View.GONE);
			viewHolder.vChildCommentFrame.setVisibility(View.GONE);
			viewHolder.jiantou.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A tap on a reply row offers deletion only when the reply's author is the logged-in user. The
	 * row's DynamicAndCommentPos tag is stored in delCommentPos for DelCommentTask.
	 */
	private OnClickListener onChildCommentListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(NoLineClickSpan.isClickSpan){//如果点击的是span，只会响应span的点击事件
				NoLineClickSpan.isClickSpan=false;
			}else{
			delCommentPos = (DynamicAndCommentPos)v.getTag();
			if(ChmobileApplication.mUser != null && ChmobileApplication.mUser.id == getItem(delCommentPos.dynamicPos).comments.comment.get(delCommentPos.commentPos).user.id){
				AppUtils.showAlertDialog(context, "删除提示", "确认删除该条评论么？", "删除", deleteCommentListener);
			}}
		}		
	};		
	//删除说说
	private int delPos;
	
	/**
	 * The row whose voice icon animates during playback. Set on a voice tap, before playAudio
	 * reads it.
	 */
	private DynamicViewHolder currentHolder;
	
	/**
	 * At most one player is kept. playAudio releases it before starting another, and the
	 * completion listener clears it only when the finished player is still this one.
	 */
	private MediaPlayer mediaplayer;
	
	/**
	 * One listener serves the avatar, name, praise, comment, delete, see-more, fold and voice
	 * views of every row, told apart by view id. The holder comes from the view tag.
	 */
	private OnClickListener onMenuItemClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			DynamicViewHolder holder = (DynamicViewHolder)v.getTag();
			Dynamic dynamic = getItem(holder.pos);
			// delPos is overwritten on every menu click, and DelDynamicTask copies it when created.
			delPos = holder.pos;
			switch(v.getId()){
				
				case R.id.profile_image:
				case R.id.name_text:
					if(isClick) {
						UserSpaceActivity.start(mCtx, dynamic.user, 1);
					}
					
					break;
					
				case R.id.ll_praise: //点赞
					// The flag flips and the praise line is redrawn before the request is sent.
					// AddOrCancelPraiseTask turns it back when the request fails.
					dynamic.isPraisedByMe=!dynamic.isPraisedByMe;
					setPraiseSpan(dynamic, holder);
					new AddOrCancelPraiseTask(dynamic,dynamic.isPraisedByMe,dynamic.source_id+"", dynamic.getAppId()).execute();
					break;
				case R.id.ll_comment: //评论
					// Asks the owning handler to open commenting, with MSG_COMMENT and the row position
					// in arg1.
					Message  message  = handler.obtainMessage();
					message.what = Constants.MSG_COMMENT;
					message.arg1=holder.pos;
					handler.sendMessage(message);
					break;
				case R.id.ll_delete: //删除
					AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除", deleteDynamicListener);
					break;
				
				// commentState is stored on the item, not the holder, so the chosen mode survives
				// recycling. notifyDataSetChanged rebinds so addChildComments applies it.
				case R.id.see_more://查看更多
					dynamic.commentState = 1;
					notifyDataSetChanged();
					break;
				case R.id.fold://收起
					dynamic.commentState = 2;
					notifyDataSetChanged();
					break;
					
				// Plays only the first attachment and only when it is audio, using its full URL.
				case R.id.yuyinkuang://语音点击处理
					
				    if(dynamic.attachment != null){
				    	if((dynamic.attachment).size() > 0){
						    if((dynamic.attachment).get(0).IsAudio()){
						    	String sendFilePath = (dynamic.attachment).get(0).getFullAttachmentUrl();//获得语音的网络文件地址来进行播放
						    	LogUtil.i("TAG", "1111111111111111:"+sendFilePath);
						    	currentHolder = (DynamicViewHolder)v.getTag();
						    	playAudio(sendFilePath);
						    	
						    }
						    }
				    	}
					
					break;
			}
			
		}
		
	};
	
	/**
	 * The voice-icon animation of the row playing now. Both playAudio and the completion and error
	 * paths stop it.
	 */
	private AnimationDrawable animationDrawable;
	
    /**
     * Stops any earlier clip and its animation, starts the animation on currentHolder's icon, then
     * starts the new clip. The completion listener or onAudioError ends the animation when the
     * clip stops.
     */
    private void playAudio(String sendFilePath) {
		if(mediaplayer != null){
			mediaplayer.release();
			mediaplayer = null;
			if(animationDrawable != null){
				animationDrawable.stop();
			}
		}
        currentHolder.yuyinicon.setImageResource(R.drawable.voicemedia_animation);
        animationDrawable = (AnimationDrawable) currentHolder.yuyinicon.getDrawable();
        animationDrawable.start();
		mediaplayer = VoiceClip.play(sendFilePath, new mediaplayerComplete(), new Runnable() {
			@Override
			public void run() {
				onAudioError();
			}
		});
	}

    /**
     * Error path for VoiceClip.play. It releases the player, stops the animation and shows a
     * failure toast.
     */
    private void onAudioError() {
		if(mediaplayer != null){
			mediaplayer.release();
			mediaplayer = null;
		}
		if(animationDrawable != null){
			animationDrawable.stop();
		}
		AlertUtil.showText(context, "语音播放失败");
	}
    
    private class mediaplayerComplete implements OnCompletionListener {				
		
		/**
		 * Releases the completed player, and stops the animation only when that player is still
		 * the one held in mediaplayer.
		 */
		public void onCompletion(MediaPlayer mp) {
			mp.release();
			if(mp == mediaplayer){
				mediaplayer = null;
				animationDrawable.stop();
			}
		}
	}


	/**
	 * The confirm button starts deletion and refreshes at once. The item is removed later, only
	 * when DelDynamicTask's result passes checkResult.
	 */
	private OnPosAndNegButtonClickListener deleteDynamicListener = new OnPosAndNegButtonClickListener() {
		
		@Override
		public void onPosButtonClick() {
			 new DelDynamicTask().execute();
			 notifyDataSetChanged();
		}
		
		@Override
		public void onNegButtonClick() {
		}
	};
	
	private OnPosAndNegButtonClickListener deleteCommentListener = new OnPosAndNegButtonClickListener() {
		
		@Override
		public void onPosButtonClick() {
			new DelCommentTask().execute();
		}
		
		@Override
		public void onNegButtonClick() {
		}
	};
	
	/**
	 * Tag for a reply row: the feed item's position and the reply's index in that item's
	 * comments.comment list.
	 */
	private class DynamicAndCommentPos{
		
		public int dynamicPos;
		
		public int commentPos;
		
		public DynamicAndCommentPos(int dynamicPos,int commentPos){
			this.dynamicPos = dynamicPos;
			this.commentPos = commentPos;
		}
	}
	
	
	
	/**
	 * Sends the delete request for the post_id of the item at pos. On success it removes that item
	 * from the adapter.
	 */
	private class DelDynamicTask extends AsyncTask<Void,Void,Result2>{
		private final int pos = delPos;
		
		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			// A ClientException leaves result null, and Result2.checkResult then decides what the
			// user sees.
			try{
				result = ChmobileApplication.client.deleteDynamicV2(context,getItem(pos).post_id);
			} catch(ClientException e){/*ignore*/}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// The item at pos is removed only when checkResult accepts the response.
			if(Result2.checkResult(context,result)){
				removeItem(pos);
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Reads the shared delCommentPos when it runs, in the background and again after, not a copy
	 * taken at creation. A result with code 1 removes that reply locally.
	 */
	private class DelCommentTask extends AsyncTask<Void,Void,Result2>{
		
		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try{
				result = ChmobileApplication.client.deleteCommentV2(context,getItem(delCommentPos.dynamicPos).comments.comment.get(delCommentPos.commentPos).comment_id);
			} catch(ClientException e){/*ignore*/}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// A null result (request failed with ClientException) changes nothing and shows
			// nothing. Any code other than 1 shows the "already deleted" toast and keeps the
			// reply.
			if(result != null){
				if(result.code == 1){
					getItem(delCommentPos.dynamicPos).comments.comment.remove(delCommentPos.commentPos);
					notifyDataSetChanged();
				} else {
					AlertUtil.showText(context, "信息已被删除");
				}
			}
		}
		
	}
	
	/**
	 * Carries the item and the new praise state. A failed request restores dynamic.isPraisedByMe
	 * to the opposite of isAdd and rebinds.
	 */
	private class AddOrCancelPraiseTask extends AsyncTask<Void,Void,Result2>{
		private Dynamic dynamic;
		private boolean isAdd;
		private String id;
		private int appId;
		public AddOrCancelPraiseTask(Dynamic dynamic,boolean isAdd,String id,int appId){
			this.dynamic = dynamic;
			this.isAdd = isAdd;
			this.id = id;
			this.appId = appId;
		}
		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try{
				// isAdd true sends addPraise, false sends cancelPraise. Both take the app id as a
				// string and the item's source_id.
				result = isAdd?ChmobileApplication.client.addPraise(context,appId+"",id):ChmobileApplication.client.cancelPraise(context,
				appId+"",id);
			}catch(ClientException e){/*ignore*/}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			if(!Result2.checkResult(context,result,true)){
				dynamic.isPraisedByMe = !isAdd;
				notifyDataSetChanged();
			}
		}
	}
    
	/**
	 * Finds the logged-in user in the item's praise list, marks the item praised by them and
	 * removes that entry, so the user's name is drawn once, from spanOfMyPraise. Only the first
	 * match is removed. The item object itself is changed, so later binds no longer find the
	 * entry, and isPraisedByMe stays true.
	 */
	private void setPraiseText(Dynamic dynamic,DynamicViewHolder holder){
		 if(dynamic.praises !=null){
	        	for(int i = 0; i < dynamic.praises.size(); i++){
	        		if(ChmobileApplication.mUser != null && dynamic.praises.get(i).user_id == ChmobileApplication.mUser.id){
	        			dynamic.isPraisedByMe = true;
	        			dynamic.praises.remove(i);
	        			break;
	        		}
	        	}
	    }
	    setPraiseSpan(dynamic,holder);
	}
	
	/**
	 * Builds the praise line: the user's own name first (if praised), then others' names joined by
	 * "、", each linked to its profile. The arrow and divider shown depend on whether there are
	 * praises and replies.
	 */
	private void setPraiseSpan(Dynamic dynamic,DynamicViewHolder holder){
		if(dynamic.isPraisedByMe || (dynamic.praises !=null && dynamic.praises.size() !=0 )){
    		holder.vPraiseFrame.setVisibility(View.VISIBLE);
    		holder.jiantou.setVisibility(View.VISIBLE);
    		
    		if(dynamic.comments.comment.size() > 0){
    			 holder.zanfengexian.setVisibility(View.VISIBLE);
    		}else{
    			 holder.zanfengexian.setVisibility(View.GONE);
    		}
    			
    		SpannableStringBuilder str = new SpannableStringBuilder();
    		// At most 10 names in all. Praising by the current user takes one of the slots.
    		int len = 10;
    		if(dynamic.isPraisedByMe){
    			holder.ivPraise.setImageResource(R.drawable.v2_good_a);
    			holder.tvPraise.setText("已赞");
    			len--;
    			if(spanOfMyPraise != null){
    				str.append(spanOfMyPraise);
    			}
    		}else {
    			holder.ivPraise.setImageResource(R.drawable.v2_good_n);
    			holder.tvPraise.setText("  赞");		
    		}
    		// Number of other users' names to show: the size of the list, capped at the slots
    		// left, or 0 when the list is null.
    		len = dynamic.praises == null ? 0 : (dynamic.praises.size() <= len ? dynamic.praises.size() : len);
    		for(int i = 0; i < len; i++){
    	        SpannableString span = new SpannableString(dynamic.praises.get(i).nickname+"、");
    	        span.setSpan(new NoLineClickSpan(dynamic.praises.get(i).user_id, context), 0, dynamic.praises.get(i).nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    			str.append(span);
    		}
    		// Each span ends with "、", so the last character is cut off to drop the trailing
    		// separator.
    		if(str.length() > 0){
    			str.delete(str.length()-1, str.length());
    		}
    		// Adds a total count when some names were left out. The total counts the current user,
    		// whose entry was removed from praises. Example: praised by me with 12 others gives
    		// len 9, ten names shown, then "等13人觉得很赞".
    		if(dynamic.praises != null && dynamic.praises.size() > len){
    			str.append("等"+(dynamic.isPraisedByMe?dynamic.praises.size()+1:dynamic.praises.size())+"人觉得很赞");
    		}
    		holder.tvPraiseNames.setText(str);
    		holder.tvPraiseNames.setMovementMethod(LinkMovementMethod.getInstance());
    	} else {
    		holder.vPraiseFrame.setVisibility(View.GONE);
    		holder.ivPraise.setImageResource(R.drawable.v2_good_n);
    		holder.tvPraise.setText("  赞");
    		holder.zanfengexian.setVisibility(View.GONE);
    		if(dynamic.comments.comment.size() > 0){
    			holder.jiantou.setVisibility(View.VISIBLE);
    		}else{
    			holder.jiantou.setVisibility(View.GONE);
    		}
    		
    	}
		
	}
	
	@Override
	public int getItemLayoutId() {
		return R.layout.dynamic_listview_item;
	}

	/**
	 * Looks up every child view once per inflated row. See-more, fold and the voice box get their
	 * tag and listener here rather than in bindView, and they still reach the right item through
	 * holder.pos, which bindView updates.
	 */
	@Override
	public DynamicViewHolder createHolder(View convertView) {
		DynamicViewHolder holder = new DynamicViewHolder();
	
		holder.mProfileView = (ImageView)convertView.findViewById(R.id.profile_image);
		holder.mNameText = (TextView)convertView.findViewById(R.id.name_text);
		holder.mPrefixText = (TextView)convertView.findViewById(R.id.prefix_text);
		holder.mDateText = (TextView)convertView.findViewById(R.id.date_text);
		holder.mContentTitleText = (TextView)convertView.findViewById(R.id.content_title_text);
		holder.mContentText = (TextView)convertView.findViewById(R.id.content_text);
		holder.mImageView = (ImageView)convertView.findViewById(R.id.imageView1);
		holder.mCmtNumberView = (TextView)convertView.findViewById(R.id.comment_number_text);
		holder.mShareView = (TextView)convertView.findViewById(R.id.share_number_text);
		holder.mCommentView1 = convertView.findViewById(R.id.comment_item_1);
		holder.mCommentView2 = convertView.findViewById(R.id.comment_item_2);
		holder.mCmtorNameView = (TextView)holder.mCommentView1.findViewById(R.id.cmtor_name);
		holder.mCmtContent = (TextView)holder.mCommentView1.findViewById(R.id.cmt_content);
		holder.mCmtorNameView2 = (TextView)holder.mCommentView2.findViewById(R.id.cmtor_name);
		holder.mCmtContent2 = (TextView)holder.mCommentView2.findViewById(R.id.cmt_content);
		holder.mImageContent = (LinearLayout)convertView.findViewById(R.id.image_content);			
		holder.mImageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
		holder.mImageView3 = (ImageView)convertView.findViewById(R.id.imageView3);
		holder.ivPraise = (ImageView)convertView.findViewById(R.id.iv_good);
		holder.tvPraise = (TextView)convertView.findViewById(R.id.good);
		holder.tvPraiseNames = (TextView)convertView.findViewById(R.id.give_good_names);
		holder.vPraiseFrame = convertView.findViewById(R.id.ll_good);
		holder.vDelete = convertView.findViewById(R.id.ll_delete);	
		holder.vComment = convertView.findViewById(R.id.ll_comment);	
		holder.vPraise = convertView.findViewById(R.id.ll_praise);
		holder.vChildCommentFrame = (LinearLayout)convertView.findViewById(R.id.child_frame);
		holder.tvSeeMore = (TextView)convertView.findViewById(R.id.see_more);
		holder.tvSeeMore.setTag(holder);
		holder.tvSeeMore.setOnClickListener(onMenuItemClickListener);
		holder.tvFoldComment = (TextView)convertView.findViewById(R.id.fold);
		holder.tvFoldComment.setTag(holder);
		holder.tvFoldComment.setOnClickListener(onMenuItemClickListener);
		holder.yuyinkuang = (LinearLayout) convertView.findViewById(R.id.yuyinkuang);//语音框
		holder.yuyinkuang.setTag(holder);
		holder.yuyinkuang.setOnClickListener(onMenuItemClickListener);
		holder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);//箭头
		holder.zanfengexian = (TextView) convertView.findViewById(R.id.zanfengexian);//点赞分割线
		holder.yuyinicon = (ImageView) convertView.findViewById(R.id.yuyinicon);//语音图标
		return holder;
	}
    private ImageDownloader mImageLoader;
    private Face mFace;
	 /**
	  * Maps feed_type to the action label at the top of a row. Types with no case here, including
	  * 6, give "".
	  */
	 private String getPrefix(int type, String prefix){
			String str = "";
			switch(type){
			case 1:
				// For type 1, a prefix of "1" picks the "(转)" variant of the diary label.
				str = "1".equals(prefix) ? "发表日志(转)" : "发表日志";
				break;
			case 2:
				str = "发表说说";
				break;
			case 3:
				str = "发表留言";
				break;
			case 4:
				str = "发布照片";
				break;
			case 5:
				str = "发表班级留言";
				break;	
			}
			return str;
		}
}
