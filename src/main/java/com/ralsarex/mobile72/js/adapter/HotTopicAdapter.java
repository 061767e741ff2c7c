/*
 * Shows HotTopic entries in a RecyclerView using three row layouts chosen per item.
 * getItemViewType maps each topic's show style to a view type, and onCreateViewHolder inflates the
 * matching layout into one of the three holder classes. onBindViewHolder dispatches on the
 * holder's class to fill the title, time, read count and transmit count, plus one or three images
 * loaded with Glide. The list passed to the constructor is kept by reference, so later changes to
 * it appear once the caller notifies the adapter.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.HotTopic;
import com.ralsarex.mobile72.js.widget.ptr.recycler.BaseRecyclerAdapter;

import java.util.List;

public class HotTopicAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * May be null; getItemCount then reports 0, so no other method is asked to index it.
     */
    private List<HotTopic> topicList;

    public HotTopicAdapter(Context context, List<HotTopic> topicList) {
        this.context = context;
        this.topicList = topicList;
    }

    /**
     * Used only for the banner layout; its placeholder is default_image_find_5_2, where
     * loadSquareImage uses default_image_find_3_2. Both crop the image to fill the target view.
     */
    private void loadWideImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_image_find_5_2)
                .centerCrop()
                .into(imageView);
    }

    private void loadSquareImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_image_find_3_2)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return topicList == null ? 0 : topicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Show style 0 gives type 1 (three pictures), 1 gives type 2 (one picture) and 4 gives
        // type 3 (banner); any other style, for example 2 or 3, falls back to type 1 through this
        // initial value.
        int type = 1;
        HotTopic topic = topicList.get(position);
        switch (topic.getShowStyle()) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            case 4:
                type = 3;
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The type numbers here must match those from getItemViewType; the default branch repeats
        // case 1, so an unexpected type still gets the three-picture layout and never a null
        // holder.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_find_topic_3, parent, false);
                holder = new ThreePicViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_topic_2, parent, false);
                holder = new OnePicViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_topic_1, parent, false);
                holder = new BannerViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_topic_3, parent, false);
                holder = new ThreePicViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HotTopic topic = topicList.get(position);

        // Dispatching on the holder class rather than on the view type keeps the binding matched
        // to whichever layout was inflated for this holder.
        if (viewHolder instanceof BannerViewHolder) {
            ((BannerViewHolder) viewHolder).titleView.setText(topic.getTitle());
            ((BannerViewHolder) viewHolder).timeView.setText(topic.getTime());
            ((BannerViewHolder) viewHolder).readNumView.setText(topic.getReadNum());
            ((BannerViewHolder) viewHolder).transmitNumView.setText(topic.getTransmitNum());
            // The banner row uses its own banner picture URL, not picUrlOne.
            loadWideImage(topic.getBannerPicUrl(), ((BannerViewHolder) viewHolder).bannerPic);
        } else if (viewHolder instanceof OnePicViewHolder) {
            ((OnePicViewHolder) viewHolder).titleView.setText(topic.getTitle());
            ((OnePicViewHolder) viewHolder).timeView.setText(topic.getTime());
            ((OnePicViewHolder) viewHolder).readNumView.setText(topic.getReadNum());
            ((OnePicViewHolder) viewHolder).transmitNumView.setText(topic.getTransmitNum());
            // The one-picture row shows only the first picture URL.
            loadSquareImage(topic.getPicUrlOne(), ((OnePicViewHolder) viewHolder).picOne);
        } else if (viewHolder instanceof ThreePicViewHolder) {
            ((ThreePicViewHolder) viewHolder).titleView.setText(topic.getTitle());
            ((ThreePicViewHolder) viewHolder).timeView.setText(topic.getTime());
            ((ThreePicViewHolder) viewHolder).readNumView.setText(topic.getReadNum());
            ((ThreePicViewHolder) viewHolder).transmitNumView.setText(topic.getTransmitNum());
            // The three pictures are loaded independently, each with the square placeholder until
            // it arrives.
            loadSquareImage(topic.getPicUrlOne(), ((ThreePicViewHolder) viewHolder).picOne);
            loadSquareImage(topic.getPicUrlTwo(), ((ThreePicViewHolder) viewHolder).picTwo);
            loadSquareImage(topic.getPicUrlThree(), ((ThreePicViewHolder) viewHolder).picThree);
        }
    }

    @Override
    public int getSpanSize(int position) {
        // Every row takes one span.
        return 1;
    }

    /**
     * Holder for view type 3, the adapter_find_topic_1 layout; its views are resolved once here so
     * that binding needs no lookups.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout bannerLayout;
        ImageView bannerPic;
        ImageView contentTypeIcon;
        TextView titleView;
        TextView timeView;
        TextView readNumView;
        TextView transmitNumView;

        public BannerViewHolder(View itemView) {
            super(itemView);

            bannerLayout = (RelativeLayout) itemView.findViewById(R.id.bannerLayout);
            bannerPic = (ImageView) itemView.findViewById(R.id.bannerPic);
            contentTypeIcon = (ImageView) itemView.findViewById(R.id.contentType);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            readNumView = (TextView) itemView.findViewById(R.id.readNum);
            transmitNumView = (TextView) itemView.findViewById(R.id.transmitNum);
        }
    }

    /**
     * Holder for view type 2, the adapter_find_topic_2 layout, with a single picture.
     */
    class OnePicViewHolder extends RecyclerView.ViewHolder {

        ImageView picOne;
        TextView titleView;
        TextView timeView;
        TextView readNumView;
        TextView transmitNumView;

        public OnePicViewHolder(View itemView) {
            super(itemView);

            picOne = (ImageView) itemView.findViewById(R.id.picUrlOne);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            readNumView = (TextView) itemView.findViewById(R.id.readNum);
            transmitNumView = (TextView) itemView.findViewById(R.id.transmitNum);
        }
    }

    /**
     * Holder for view type 1 and for any unmapped type, the adapter_find_topic_3 layout; its text
     * view ids are the same as in the other two holders.
     */
    class ThreePicViewHolder extends RecyclerView.ViewHolder {

        ImageView picOne;
        ImageView picTwo;
        ImageView picThree;
        TextView titleView;
        TextView timeView;
        TextView readNumView;
        TextView transmitNumView;

        public ThreePicViewHolder(View itemView) {
            super(itemView);

            picOne = (ImageView) itemView.findViewById(R.id.picUrlOne);
            picTwo = (ImageView) itemView.findViewById(R.id.picUrlTwo);
            picThree = (ImageView) itemView.findViewById(R.id.picUrlThree);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            readNumView = (TextView) itemView.findViewById(R.id.readNum);
            transmitNumView = (TextView) itemView.findViewById(R.id.transmitNum);
        }
    }
}
