/*
 * Shows activities in rows of one or two spans, with a header row between the new and the old
 * ones. headerPosition finds where the leading new activities end, and getItemCount, getAct and
 * isOldHeader use it to map positions onto acts, shifting every row after the header down by one.
 * getItemViewType picks each row's type, and getSpanSize, onCreateViewHolder and onBindViewHolder
 * all follow that type.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.HotAct;
import com.ralsarex.mobile72.js.fragment.TabFindFragment;
import com.ralsarex.mobile72.js.widget.DisplayUtil;
import com.ralsarex.mobile72.js.widget.ptr.recycler.BaseRecyclerAdapter;

import java.util.List;

/**
 * Lists activities. Type 0 items are new and take two spans. Every other type is old and takes one
 * span. When newStyle is false, a header row (two spans) stands between the new and the old ones.
 */
public class ActivityListAdapter extends BaseRecyclerAdapter {

    /**
     * Used to inflate rows, load pictures with Glide, convert dp values and open the detail
     * screen.
     */
    private Context context;
    /**
     * Held by reference, not copied. getItemCount guards against null, but getAct, isOldHeader and
     * everything built on them read its size unguarded, so it must be non-null there.
     */
    private List<HotAct> acts;
    /**
     * When true, headerPosition returns -1, so positions map one to one onto acts.
     */
    private boolean newStyle ;

    public ActivityListAdapter(Context context, List<HotAct> acts,boolean newStyle) {
        this.context = context;
        this.acts = acts;
        this.newStyle = newStyle;
    }

    private void loadActImage(String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.default_image_find_2_1).centerCrop().into(imageView);
    }

    private void loadThumb(String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.default_image_find_2_1).centerCrop().into(imageView);
    }

    @Override
    public int getItemCount() {
        // One row per activity, plus the header row when there is one.
        if (acts == null) return 0;
        // Example: types [0, 0, 1, 1] with newStyle false put the header at 2 and give 5 rows;
        // with newStyle true they give 4.
        return headerPosition() < 0 ? acts.size() : acts.size() + 1;
    }

    /**
     * Position of the past activities' header row: right after the new activities (the list holds
     * the new ones first), when both kinds are listed and newStyle is false; -1 otherwise.
     */
    private int headerPosition() {
        // Counts only the leading type-0 entries; a type-0 activity placed after an old one is
        // still drawn as a new row among the old ones.
        int newCount = 0;
        while (newCount < acts.size() && acts.get(newCount).getActivityType() == 0) newCount++;
        // There is no header when newStyle is true, when newCount is 0 (no new activities) or when
        // it equals the size (no old ones).
        return !newStyle && newCount > 0 && newCount < acts.size() ? newCount : -1;
    }

    /** The activity shown at a position; rows after the header stand one below their activity. */
    public HotAct getAct(int position) {
        int header = headerPosition();
        // Example with the header at 2: position 1 gives acts[1], position 3 gives acts[2] and
        // position 4 gives acts[3]. The header position itself also gives acts[2], the first old
        // activity.
        return acts.get(header >= 0 && position > header ? position - 1 : position);
    }

    // 0: 新活动, 1: 往期活动, 2: 往期活动标题
    @Override
    public int getItemViewType(int position) {
       // The header check comes first because getAct at the header position returns the first old
       // activity, which would give type 1.
       if(isOldHeader(position)){
           return 2;
       }
        return getAct(position).getActivityType() == 0 ? 0 : 1;
    }

    @Override
    public int getSpanSize(int position) {
        return getItemViewType(position) == 1 ?1:2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (type) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_act, viewGroup, false);
                holder = new ActHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_act_old, viewGroup, false);
                holder = new OldActHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_find_act_old_header,viewGroup,false);
                holder = new OldHeaderHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the header row this yields the first old activity, which the header branch ignores.
        final HotAct act = getAct(position);
        if (holder instanceof ActHolder) {
            ((ActHolder) holder).time.setText(act.getTime());
            ((ActHolder) holder).readNum.setText(act.getReadNum());
            ((ActHolder) holder).transmitNum.setText(act.getTransmitNum());
            // Picture and listener are set again on every bind, so a recycled holder shows and
            // opens the activity now at this position.
            loadActImage(act.getPicUrlOne(), ((ActHolder) holder).image);
            ((ActHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabFindFragment.openFindDetail(context, 2, String.valueOf(act.getId()), act.getTitle(), act.getTitle(), act.getPicUrlOne(), act.getDetailUrl(), act.getIsShare(), 0);
                }
            });
        } else if (holder instanceof OldActHolder) {
            ((OldActHolder) holder).time.setText(act.getTime());
            ((OldActHolder) holder).readNum.setText(act.getReadNum());
            loadThumb(act.getPicUrlOne(), ((OldActHolder) holder).image);
            ((OldActHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabFindFragment.openFindDetail(context, 2, String.valueOf(act.getId()), act.getTitle(), act.getTitle(), act.getPicUrlOne(), act.getDetailUrl(), act.getIsShare(), 0);
                }
            });
            // Both branches set all four paddings, so a recycled row never keeps the earlier
            // item's padding. Example: getLeft() of 1 gives 10dp left, 7dp top, 5dp right and 0
            // bottom; any other value swaps left and right.
            if(act.getLeft() ==1){
                ((OldActHolder) holder).topLayout.setPadding(DisplayUtil.getInstance(context).dpToPx(10), DisplayUtil.getInstance(context).dpToPx(7), DisplayUtil.getInstance(context).dpToPx(5), DisplayUtil.getInstance(context).dpToPx(0));
            }else{
                ((OldActHolder) holder).topLayout.setPadding(DisplayUtil.getInstance(context).dpToPx(5), DisplayUtil.getInstance(context).dpToPx(7), DisplayUtil.getInstance(context).dpToPx(10), DisplayUtil.getInstance(context).dpToPx(0));

            }
        }else if(holder instanceof OldHeaderHolder){

        }
    }

    class ActHolder extends RecyclerView.ViewHolder {
        RelativeLayout topLayout;
        ImageView image;
        TextView time;
        TextView readNum;
        TextView transmitNum;

        public ActHolder(View itemView) {
            super(itemView);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.topLayout);
            image = (ImageView) itemView.findViewById(R.id.actImage);
            time = (TextView) itemView.findViewById(R.id.actTime);
            readNum = (TextView) itemView.findViewById(R.id.actRead);
            transmitNum = (TextView) itemView.findViewById(R.id.actTransmit);
        }
    }

    /**
     * topLayout is cast to LinearLayout here, so the old-activity layout's topLayout view must be
     * one or the cast throws.
     */
    class OldActHolder extends RecyclerView.ViewHolder {
        LinearLayout topLayout;
        ImageView image;
        TextView time;
        TextView readNum;

        public OldActHolder(View itemView) {
            super(itemView);
            topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
            image = (ImageView) itemView.findViewById(R.id.actImage);
            time = (TextView) itemView.findViewById(R.id.actTime);
            readNum = (TextView) itemView.findViewById(R.id.actRead);
        }
    }
    class OldHeaderHolder extends RecyclerView.ViewHolder{
        public OldHeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * Without a header, headerPosition is -1, which no valid position equals, so every row gives
     * false.
     */
    public boolean isOldHeader(int pos){
        return pos == headerPosition();
    }
}
