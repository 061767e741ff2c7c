/*
 * Shows HotPinJiao entries in a RecyclerView as image-only rows, with one thumbnail per item
 * loaded by Glide. onCreateViewHolder always inflates the same layout, so every row is a
 * PinJiaoViewHolder. onBindViewHolder loads the picture and attaches a click handler that opens
 * the entry's detail through TabFindFragment.openFindDetail.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.HotPinJiao;
import com.ralsarex.mobile72.js.fragment.TabFindFragment;
import com.ralsarex.mobile72.js.widget.ptr.recycler.BaseRecyclerAdapter;

import java.util.List;

public class PinJiaoAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * May be null; getItemCount then returns 0, so binding never indexes it.
     */
    private List<HotPinJiao> pinJiaoList;

    public PinJiaoAdapter(Context context, List<HotPinJiao> pinJiaoList) {
        this.context = context;
        this.pinJiaoList = pinJiaoList;
    }

    /**
     * Shows the default_image_find_5_2 placeholder while loading and crops the image to fill the
     * thumbnail.
     */
    private void loadImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_image_find_5_2)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return pinJiaoList != null ? pinJiaoList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PinJiaoViewHolder holder = null;
        // viewType is not consulted, so every row uses adapter_find_pj_item.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_find_pj_item, parent, false);
        holder = new PinJiaoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final HotPinJiao pinJiao = pinJiaoList.get(position);
        if (viewHolder instanceof PinJiaoViewHolder) {
            loadImage(pinJiao.getPicUrlOne(), ((PinJiaoViewHolder) viewHolder).thumbnail);
            ((PinJiaoViewHolder) viewHolder).thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabFindFragment.openFindDetail(context,
                            6,
                            String.valueOf(pinJiao.getId()),
                            pinJiao.getTitle(),
                            pinJiao.getTitle(),
                            pinJiao.getPicUrlOne(),
                            pinJiao.getDetailUrl(),
                            pinJiao.getIsShare(),
                            0);
                }
            });
        }
    }

    @Override
    public int getSpanSize(int position) {
        // Every row takes one span.
        return 1;
    }

    class PinJiaoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        public PinJiaoViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
