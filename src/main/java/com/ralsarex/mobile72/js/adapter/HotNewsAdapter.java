/*
 * Shows a mixed feed of HotNews items, each drawn with one of six layouts or an empty view.
 * getItemViewType reads foundType and, for foundType 1, showStyle to pick a code from 0 to 6;
 * onCreateViewHolder turns that code into a layout and holder, and onBindViewHolder fills the
 * holder according to its class. The three image loaders differ only in their placeholder.
 * Activity and image rows open a detail screen through TabFindFragment when their picture is
 * tapped, expert rows through their play button, and every row takes one span.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.HotNews;
import com.ralsarex.mobile72.js.fragment.TabFindFragment;
import com.ralsarex.mobile72.js.widget.ptr.recycler.BaseRecyclerAdapter;

import java.util.List;

public class HotNewsAdapter extends BaseRecyclerAdapter {

    /**
     * Used for inflating, Glide loads and opening the detail screen.
     */
    private Context context;
    /**
     * Held by reference, not copied. getItemCount treats null as empty, but getItemViewType and
     * onBindViewHolder index into it unguarded and need it non-null.
     */
    private List<HotNews> news;

    public HotNewsAdapter(Context context, List<HotNews> news) {
        this.context = context;
        this.news = news;

    }

    /**
     * Used for banner pictures and image-kind rows. Glide shows the placeholder until the URL
     * loads, then center-crops the picture to fill the view.
     */
    private void loadBanner(String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.default_image_find_5_2).centerCrop().into(imageView);
    }

    /**
     * Used for the single-picture topic, each of the three pictures and the expert picture.
     */
    private void loadSinglePic(String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.default_image_find_3_2).centerCrop().into(imageView);
    }

    /**
     * Used only for activity rows.
     */
    private void loadThumb(String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.default_image_find_2_1).centerCrop().into(imageView);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return news == null ? 0 : news.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: foundType 1 with showStyle 4 gives 1, a banner; foundType 3 gives 5, an expert
        // row, whatever its showStyle.
        HotNews bean = news.get(position);
        switch (bean.getFoundType()) {
            case 1:
                switch (bean.getShowStyle()) {
                    case 1://单图活跃
                        return 2;
                    case 0://三图活跃
                        return 3;
                    case 4://顶部Banner
                        return 1;
                }
                // A foundType 1 item with any other showStyle leaves the inner switch here and
                // gets 0.
                break;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
        }
        // Also reached by any foundType outside 1 to 4; code 0 has no layout of its own.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Each code from getItemViewType has one layout and one holder class, and onBindViewHolder
        // chooses its binding from that class alone.
        switch (type) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_topic_1, viewGroup, false);
                holder = new BannerHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_topic_2, viewGroup, false);
                holder = new SingleTopicHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_topic_3, viewGroup, false);
                holder = new ThreePicHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_act_for_hot, viewGroup, false);
                holder = new ActivityHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_expert_item_for_hot, viewGroup, false);
                holder = new ExpertHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_pj_item_for_hot, viewGroup, false);
                holder = new ImageHolder(view);
                break;
            default:
                // Type 0 and any other unknown type get an empty view that binds nothing.
                view = new View(context);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                holder = new RecyclerView.ViewHolder(view) {
                };
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read for empty-view rows too, which then match none of the branches below.
        final HotNews hotNews = news.get(position);
        // Banner, single-picture and three-picture rows get text and pictures but no click
        // listener.
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).title.setText(hotNews.getTitle());
            ((BannerHolder) holder).time.setText(hotNews.getTime());
            ((BannerHolder) holder).readNum.setText(hotNews.getReadNum());
            ((BannerHolder) holder).transmitNum.setText(hotNews.getTransmitNum());
            // Banner rows load getBannerPicUrl, where the other kinds use getPicUrlOne.
            loadBanner(hotNews.getBannerPicUrl(), ((BannerHolder) holder).bannerPic);
        } else if (holder instanceof SingleTopicHolder) {
            ((SingleTopicHolder) holder).title.setText(hotNews.getTitle());
            ((SingleTopicHolder) holder).time.setText(hotNews.getTime());
            ((SingleTopicHolder) holder).readNum.setText(hotNews.getReadNum());
            ((SingleTopicHolder) holder).transmitNum.setText(hotNews.getTransmitNum());
            loadSinglePic(hotNews.getPicUrlOne(), ((SingleTopicHolder) holder).image);
        } else if (holder instanceof ThreePicHolder) {

            ((ThreePicHolder) holder).title.setText(hotNews.getTitle());
            ((ThreePicHolder) holder).time.setText(hotNews.getTime());
            ((ThreePicHolder) holder).readNum.setText(hotNews.getReadNum());
            ((ThreePicHolder) holder).transmitNum.setText(hotNews.getTransmitNum());
            // Each picture loads on its own, with the same placeholder.
            loadSinglePic(hotNews.getPicUrlOne(), ((ThreePicHolder) holder).picOne);
            loadSinglePic(hotNews.getPicUrlTwo(), ((ThreePicHolder) holder).picTwo);
            loadSinglePic(hotNews.getPicUrlThree(), ((ThreePicHolder) holder).picThree);
        } else if (holder instanceof ActivityHolder) {
            ((ActivityHolder) holder).time.setText(hotNews.getTime());
            ((ActivityHolder) holder).readNum.setText(hotNews.getReadNum());
            ((ActivityHolder) holder).transmitNum.setText(hotNews.getTransmitNum());
            // Picture and listener are set again on every bind, so a recycled holder opens the
            // item it now shows.
            loadThumb(hotNews.getPicUrlOne(), ((ActivityHolder) holder).image);

            ((ActivityHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same call as the rows of ActivityListAdapter: the title twice, with the
                    // fixed values 2 and 0.
                    TabFindFragment.openFindDetail(context, 2, String.valueOf(hotNews.getId()), hotNews.getTitle(), hotNews.getTitle(), hotNews.getPicUrlOne(), hotNews.getDetailUrl(), hotNews.getIsShare(), 0);
                }
            });
        } else if (holder instanceof ExpertHolder) {

            ((ExpertHolder) holder).title.setText(hotNews.getTitle());
            ((ExpertHolder) holder).author.setText(hotNews.getExpertName());
            ((ExpertHolder) holder).time.setText(hotNews.getTime());
            ((ExpertHolder) holder).readNum.setText(hotNews.getReadNum());
            ((ExpertHolder) holder).transmitNum.setText(hotNews.getTransmitNum());
            // A value of 0 hides the play button; any other value shows it and sets its listener.
            // In the content-type block below, 0 changes only the icon and leaves the button's
            // background as it was; 1 and 2 set both button and icon; any other value changes
            // neither icon visibility nor backgrounds, so they keep what the layout or an earlier
            // bind set.
            if(hotNews.getIsShowPlayBtn() == 0){
                ((ExpertHolder) holder).playButton.setVisibility(View.GONE);
            }else{
                ((ExpertHolder) holder).playButton.setVisibility(View.VISIBLE);
                ((ExpertHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other detail calls, this one passes 5 and a final 1.
                        TabFindFragment.openFindDetail(context, 5, String.valueOf(hotNews.getId()), hotNews.getTitle(), hotNews.getTitle(), hotNews.getPicUrlOne(), hotNews.getDetailUrl(), hotNews.getIsShare(), 1);
                    }
                });

            }
            // 内容类型 0: 图文, 1: 音频, 2: 视频
            if (hotNews.getContentType() == 0) {
                ((ExpertHolder) holder).playIcon.setVisibility(View.VISIBLE);
                ((ExpertHolder) holder).playIcon.setBackgroundResource(R.drawable.find_expert_file_play_icon);
            } else if (hotNews.getContentType() == 1) {
                ((ExpertHolder) holder).playIcon.setVisibility(View.VISIBLE);
                ((ExpertHolder) holder).playButton.setBackgroundResource(R.drawable.find_expert_item_play_aduio);
                ((ExpertHolder) holder).playIcon.setBackgroundResource(R.drawable.find_expert_audio_play_icon);
            } else if (hotNews.getContentType() == 2) {
                ((ExpertHolder) holder).playIcon.setVisibility(View.VISIBLE);
                ((ExpertHolder) holder).playButton.setBackgroundResource(R.drawable.find_expert_item_play_video);
                ((ExpertHolder) holder).playIcon.setBackgroundResource(R.drawable.find_expert_video_play_icon);
            }
            // The expert picture loads with the single-picture placeholder, after the icons are
            // set.
            loadSinglePic(hotNews.getPicUrlOne(), ((ExpertHolder) holder).image);
        } else if (holder instanceof ImageHolder) {
            // Image-kind rows use the banner loader and its placeholder; a tap opens the detail
            // with 6 and a final 0.
            loadBanner(hotNews.getPicUrlOne(), ((ImageHolder) holder).image);
            ((ImageHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabFindFragment.openFindDetail(context, 6, String.valueOf(hotNews.getId()), hotNews.getTitle(), hotNews.getTitle(), hotNews.getPicUrlOne(), hotNews.getDetailUrl(), hotNews.getIsShare(), 0);
                }
            });
        }

    }

    @Override
    public int getSpanSize(int position) {
        // Every row takes one span, whatever its type.
        return 1;
    }

    /**
     * Finds each banner-row view once, when the holder is created, so binding needs no view
     * search.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        RelativeLayout bannerLayout;
        ImageView bannerPic;
        ImageView contentType;
        TextView title;
        TextView time;
        TextView readNum;
        TextView transmitNum;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerLayout = (RelativeLayout) itemView.findViewById(R.id.bannerLayout);
            bannerPic = (ImageView) itemView.findViewById(R.id.bannerPic);
            contentType = (ImageView) itemView.findViewById(R.id.contentType);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            readNum = (TextView) itemView.findViewById(R.id.readNum);
            transmitNum = (TextView) itemView.findViewById(R.id.transmitNum);
        }
    }

    /**
     * The single-picture topic shows its picture under the id picUrlOne.
     */
    class SingleTopicHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView readNum;
        TextView transmitNum;

        public SingleTopicHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.picUrlOne);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            readNum = (TextView) itemView.findViewById(R.id.readNum);
            transmitNum = (TextView) itemView.findViewById(R.id.transmitNum);
        }
    }

    /**
     * The three picture views map to the ids picUrlOne to picUrlThree, in the order the bind loads
     * them.
     */
    class ThreePicHolder extends RecyclerView.ViewHolder {
        ImageView picOne;
        ImageView picTwo;
        ImageView picThree;
        TextView title;
        TextView time;
        TextView readNum;
        TextView transmitNum;

        public ThreePicHolder(View itemView) {
            super(itemView);
            picOne = (ImageView) itemView.findViewById(R.id.picUrlOne);
            picTwo = (ImageView) itemView.findViewById(R.id.picUrlTwo);
            picThree = (ImageView) itemView.findViewById(R.id.picUrlThree);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            readNum = (TextView) itemView.findViewById(R.id.readNum);
            transmitNum = (TextView) itemView.findViewById(R.id.transmitNum);
        }
    }

    /**
     * Uses the same actImage, actTime, actRead and actTransmit ids as ActHolder in
     * ActivityListAdapter, here for the activity row layout.
     */
    class ActivityHolder extends RecyclerView.ViewHolder {
        RelativeLayout topLayout;
        ImageView logo;
        ImageView image;
        TextView time;
        TextView readNum;
        TextView transmitNum;

        public ActivityHolder(View itemView) {
            super(itemView);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.topLayout);
            logo = (ImageView) itemView.findViewById(R.id.find_act_logo);
            image = (ImageView) itemView.findViewById(R.id.actImage);
            time = (TextView) itemView.findViewById(R.id.actTime);
            readNum = (TextView) itemView.findViewById(R.id.actRead);
            transmitNum = (TextView) itemView.findViewById(R.id.actTransmit);
        }
    }

    /**
     * playButton is cast to Button, so that id must name a Button in the expert layout or the cast
     * throws.
     */
    class ExpertHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView playIcon;
        TextView title;
        TextView author;
        TextView time;
        TextView readNum;
        TextView transmitNum;
        Button playButton;

        public ExpertHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
            playIcon = (ImageView) itemView.findViewById(R.id.ivPlay);
            title = (TextView) itemView.findViewById(R.id.find_expert_item_title);
            author = (TextView) itemView.findViewById(R.id.find_expert_item_author);
            time = (TextView) itemView.findViewById(R.id.time);
            readNum = (TextView) itemView.findViewById(R.id.readNum);
            transmitNum = (TextView) itemView.findViewById(R.id.transmitNum);
            playButton = (Button) itemView.findViewById(R.id.find_expert_item_play_btn);
        }
    }

    /**
     * Holds only a picture, under the same imageView id that ExpertHolder uses for its picture.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }


}
