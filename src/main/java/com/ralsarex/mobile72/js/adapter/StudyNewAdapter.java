/*
 * A recycler adapter for a study page that mixes three kinds of item, app entries, a course header
 * with a "more" button, and recommended resources. The kind is chosen by each item's pos field.
 * onBindViewHolder fills each kind, and it treats a recomID of -1 or -2 as a special cell instead
 * of real content. Every bound item forwards row clicks to the optional OnItemClickListener.
 * getSpanSize gives each kind its share of a grid row.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.StudyNewData;
import com.ralsarex.mobile72.js.fragment.TabStudyFragment;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.widget.ptr.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StudyNewAdapter extends BaseRecyclerAdapter {
	/**
	 * These values match the pos values 1 to 3 that getItemViewType maps from.
	 */
	public final int ITEM_TYPE_APP = 1;
	public final int ITEM_TYPE_COURSE = 2;
	public final int ITEM_TYPE_RECOMMEND = 3;

	private Context context;
	/** 数据 */
	private List<StudyNewData> items;
	
	private OnItemClickListener listener;

	public StudyNewAdapter(Context context, List<StudyNewData> items) {
		this.context = context;
		this.items = items;
		// A null list is replaced by an empty one, so the adapter starts with zero items.
		if (this.items == null) {
			this.items = new ArrayList<StudyNewData>();
		}
	}

	// Display image
	private void loadImage(String url, ImageView image) {
		// Glide center-crops the picture into the given view. Both the app and recommend cells
		// load through here.
		Glide.with(context).load(url)
				.centerCrop()
				.into(image);
	}

	public static interface OnItemClickListener{
		void onItemClick(Object object);
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		int res = 0;
		StudyNewData studyNewData = items.get(position);
		// pos 1, 2 and 3 select the app, course and recommend kinds. Any other value gives type 0.
		switch (studyNewData.pos) {
			case 1:
				res = ITEM_TYPE_APP;
				break;
			case 2:
				res = ITEM_TYPE_COURSE;
				break;
			case 3:
				res = ITEM_TYPE_RECOMMEND;
				break;
			default:
				res = 0;
				break;
		}
		return res;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View convertView = null;
		switch (viewType) {
			case ITEM_TYPE_APP:
				convertView = LayoutInflater.from(context).inflate(R.layout.study_header_app, parent, false);
				holder = new AppHeaderHolder(convertView);
				break;
			case ITEM_TYPE_COURSE:
				convertView = LayoutInflater.from(context).inflate(R.layout.study_header_course, parent, false);
				holder = new MoreHeaderHolder(convertView);
				break;
			case ITEM_TYPE_RECOMMEND:
				convertView = LayoutInflater.from(context).inflate(R.layout.study_header_recomm, parent, false);
				holder = new RecommendHolder(convertView);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final StudyNewData studyNewData = items.get(position);
		switch (getItemViewType(position)) {
			case ITEM_TYPE_APP:
				((AppHeaderHolder) holder).appText.setText(studyNewData.recomContent);
				// In the app kind, recomID -1 is a clickable "all apps" cell with a fixed icon. -2
				// is a blank cell that cannot be clicked and hides its content with INVISIBLE, so
				// it keeps its grid space. Any other id loads recomPic as a normal entry.
				if (studyNewData.recomID == -1) {
					((AppHeaderHolder) holder).appLayout.setClickable(true);
					((AppHeaderHolder) holder).appLayout
							.setBackgroundResource(R.drawable.common_list_item_bg_white_light_gray_no_line);
					((AppHeaderHolder) holder).appImage.setImageResource(R.drawable.tab_study_app_all);
					((AppHeaderHolder) holder).appImage.setVisibility(View.VISIBLE);
					((AppHeaderHolder) holder).appText.setVisibility(View.VISIBLE);
				} else if (studyNewData.recomID == -2){
					((AppHeaderHolder) holder).appLayout.setClickable(false);
					((AppHeaderHolder) holder).appLayout
							.setBackgroundResource(R.drawable.common_list_item_normal_no_line);
					((AppHeaderHolder) holder).appImage.setVisibility(View.INVISIBLE);
					((AppHeaderHolder) holder).appText.setVisibility(View.INVISIBLE);
				} else{
					((AppHeaderHolder) holder).appLayout.setClickable(true);
					((AppHeaderHolder) holder).appLayout
							.setBackgroundResource(R.drawable.common_list_item_bg_white_light_gray_no_line);
					// Each branch sets clickability, background and visibility again, because a
					// recycled holder may carry another branch's state.
					loadImage(studyNewData.recomPic, ((AppHeaderHolder) holder).appImage);
					((AppHeaderHolder) holder).appImage.setVisibility(View.VISIBLE);
					((AppHeaderHolder) holder).appText.setVisibility(View.VISIBLE);
				}
				break;
			case ITEM_TYPE_COURSE:
				((MoreHeaderHolder) holder).moreButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatisticsLogger.getInstance(context).logClick("RNSShowMoreRecommendatoryResource", "更多推荐资源",ApiConfig.h5ResourceIndexUrl,"","");
								TabStudyFragment.openRecommendList(context);
							}
						});
				break;
			case ITEM_TYPE_RECOMMEND:
				// In the recommend kind, recomID -1 is a placeholder that cannot be clicked and
				// keeps its space with all content hidden. Other ids show the picture, title and
				// read count.
				if (studyNewData.recomID == -1) {
					((RecommendHolder) holder).topLayout.setClickable(false);
					((RecommendHolder) holder).topLayout
							.setBackgroundResource(R.drawable.common_list_item_normal_no_line);
					((RecommendHolder) holder).image.setVisibility(View.INVISIBLE);
					((RecommendHolder) holder).playIcon.setVisibility(View.INVISIBLE);
					((RecommendHolder) holder).titleText.setVisibility(View.INVISIBLE);
					((RecommendHolder) holder).browseIcon.setVisibility(View.INVISIBLE);
					((RecommendHolder) holder).browseText.setVisibility(View.INVISIBLE);
				}else{
					((RecommendHolder) holder).topLayout.setClickable(true);
					((RecommendHolder) holder).topLayout
							.setBackgroundResource(R.drawable.common_list_item_bg_white_light_gray_no_line);
					((RecommendHolder) holder).image.setVisibility(View.VISIBLE);
					((RecommendHolder) holder).playIcon.setVisibility(View.VISIBLE);
					((RecommendHolder) holder).titleText.setVisibility(View.VISIBLE);
					((RecommendHolder) holder).browseIcon.setVisibility(View.VISIBLE);
					((RecommendHolder) holder).browseText.setVisibility(View.VISIBLE);

					loadImage(studyNewData.recomPic, ((RecommendHolder) holder).image);
					((RecommendHolder) holder).titleText.setText(studyNewData.recomContent);
					((RecommendHolder) holder).browseText.setText(studyNewData.readNum);
					// sourseType 0 shows the video icon and 1 to 3 show the file icon. Any other
					// value only makes the icon visible, with whatever drawable the recycled view
					// already had.
					switch (studyNewData.sourseType) {
						case 0:
							((RecommendHolder) holder).playIcon.setVisibility(View.VISIBLE);
							((RecommendHolder) holder).playIcon.setImageResource(R.drawable.find_expert_video_play_icon);
							break;
						case 1:
							((RecommendHolder) holder).playIcon.setVisibility(View.VISIBLE);
							((RecommendHolder) holder).playIcon.setImageResource(R.drawable.find_expert_file_play_icon);
							break;
						case 2:
							((RecommendHolder) holder).playIcon.setVisibility(View.VISIBLE);
							((RecommendHolder) holder).playIcon.setImageResource(R.drawable.find_expert_file_play_icon);
							break;
						case 3:
							((RecommendHolder) holder).playIcon.setVisibility(View.VISIBLE);
							((RecommendHolder) holder).playIcon.setImageResource(R.drawable.find_expert_file_play_icon);
							break;

						default:
							((RecommendHolder) holder).playIcon.setVisibility(View.VISIBLE);
							break;
					}

				}
				break;
			default:
				break;
		}
		// Set for every kind. The bound item is passed back only when a listener is present.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onItemClick(studyNewData);
			}
		});
	}

	public class AppHeaderHolder extends RecyclerView.ViewHolder {
		RelativeLayout appLayout;
		ImageView appImage;
		TextView appText;

		public AppHeaderHolder(View itemView) {
			super(itemView);
			appLayout = (RelativeLayout) itemView.findViewById(R.id.appTopLayout);
			appImage = (ImageView) itemView.findViewById(R.id.appImageView);
			appText = (TextView) itemView.findViewById(R.id.appTextView);
		}
	}

	public class MoreHeaderHolder extends RecyclerView.ViewHolder {
		ImageButton moreButton;

		public MoreHeaderHolder(View itemView) {
			super(itemView);
			moreButton = (ImageButton) itemView
					.findViewById(R.id.more_recommend);
		}
	}

	public class RecommendHolder extends RecyclerView.ViewHolder {
		LinearLayout topLayout;
		ImageView image;
		ImageView playIcon;
		TextView titleText;
		ImageView browseIcon;
		TextView browseText;

		public RecommendHolder(View itemView) {
			super(itemView);
			topLayout = (LinearLayout) itemView
					.findViewById(R.id.topLayout);
			image = (ImageView) itemView.findViewById(R.id.imageView);
			playIcon = (ImageView) itemView.findViewById(R.id.ivPlay);
			titleText = (TextView) itemView.findViewById(R.id.tvTitle);
			browseIcon = (ImageView) itemView
					.findViewById(R.id.tvBrowseIcon);
			browseText = (TextView) itemView.findViewById(R.id.tvBrowse);
		}
	}

	@Override
	public int getSpanSize(int position) {
		// Spans are measured against 12, so an app cell takes a quarter of that width and a
		// recommend cell a third, while the course header and any other kind take the full 12.
		int res = 12;
		switch (getItemViewType(position)) {
			case ITEM_TYPE_APP:
				res = 3;
				break;
			case ITEM_TYPE_COURSE:
				res = 12;
				break;
			case ITEM_TYPE_RECOMMEND:
				res = 4;
				break;
		}
		return res;
	}
}
