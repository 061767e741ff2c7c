/*
 * Shows a list of HotExpert entries in a RecyclerView, optionally preceded by one header row
 * supplied through setHeaderView. getItemCount, getItemViewType and getPosition all shift by one
 * while a header is set, so adapter position 0 is the header and adapter position n maps to list
 * index n-1. onCreateViewHolder either wraps the header view itself or inflates an item layout.
 * onBindViewHolder fills item rows with text, play-control drawables chosen by content type, and a
 * Glide thumbnail. Row clicks go to the listener from setOnItemClickListener, while play-button
 * clicks open a detail screen through TabFindFragment.openFindDetail.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.HotExpert;
import com.ralsarex.mobile72.js.fragment.TabFindFragment;
import com.ralsarex.mobile72.js.widget.ptr.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Never null after construction: a null list passed in is replaced by an empty one, so
     * getItemCount can call size() directly.
     */
    private List<HotExpert> expertList;
    /**
     * Null until setHeaderView is called; while set, it occupies adapter position 0 and every data
     * row moves down by one.
     */
    private View headerView;

    private OnItemClickListener listener;

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder; as final int fields with
     * constant initialisers they are constant expressions, which is what lets them serve as case
     * labels.
     */
    public final int typeHeader = 0;
    public final int typeItem = 1;

    public ExpertAdapter(Context context, List<HotExpert> expertList) {
        this.context = context;
        this.expertList = expertList;
        if (this.expertList == null) {
            this.expertList = new ArrayList<>();
        }
    }

    /**
     * Loads url into the given view with Glide, showing the default_image_find_3_2 placeholder
     * until the image arrives and cropping the result to fill the view.
     */
    private void loadImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_image_find_3_2)
                .centerCrop()
                .into(imageView);
    }

    // Position in the data list, skipping the header row if there is one
    private int getPosition(RecyclerView.ViewHolder viewHolder) {
        // getAdapterPosition gives the holder's current place in the adapter; with a header,
        // adapter position 3 becomes list index 2.
        int position = viewHolder.getAdapterPosition();
        return headerView != null ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        // Example: 10 experts give 10 rows, or 11 once a header is set.
        return headerView == null ? expertList.size() : expertList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header, position 0 is an ordinary item row.
        return headerView != null && position == 0 ? typeHeader : typeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ExpertViewHolder holder = null;
        switch (viewType) {
            // The header holder wraps the caller's headerView rather than an inflated layout, so
            // its constructor skips the child-view lookups.
            case typeHeader:
                if (headerView != null) {
                    holder = new ExpertViewHolder(headerView);
                }
                break;
            case typeItem:
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_find_expert_item, parent, false);
                holder = new ExpertViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        if (type == typeHeader) {
            // Header rows carry no data; returning here also keeps getPosition from yielding -1
            // for position 0 and indexing the list with it.
            return;
        }

        final int adapterPosition = getPosition(viewHolder);
        final HotExpert expert = expertList.get(adapterPosition);
        switch (type) {
            case typeItem:
                ((ExpertViewHolder) viewHolder).titleView.setText(expert.getTitle());
                ((ExpertViewHolder) viewHolder).authorView.setText(expert.getExpertName());
                ((ExpertViewHolder) viewHolder).timeView.setText(expert.getTime());
                ((ExpertViewHolder) viewHolder).readNumView.setText(expert.getReadNum());
                ((ExpertViewHolder) viewHolder).transmitNumView.setText(expert.getTransmitNum());
                // Content types 0, 1 and 2 each set their own visibility and drawables on
                // playButton and playIcon; for any other value both views keep whatever state a
                // recycled holder last had.
                if (expert.getContentType() == 0) {
                    ((ExpertViewHolder) viewHolder).playButton.setVisibility(View.GONE);
                    ((ExpertViewHolder) viewHolder).playIcon.setVisibility(View.VISIBLE);
                    ((ExpertViewHolder) viewHolder).playIcon.setBackgroundResource(R.drawable.find_expert_file_play_icon);
                } else if (expert.getContentType() == 1) {
                    ((ExpertViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                    ((ExpertViewHolder) viewHolder).playIcon.setVisibility(View.VISIBLE);
                    ((ExpertViewHolder) viewHolder).playButton.setBackgroundResource(R.drawable.find_expert_item_play_aduio);
                    ((ExpertViewHolder) viewHolder).playIcon.setBackgroundResource(R.drawable.find_expert_audio_play_icon);
                } else if (expert.getContentType() == 2) {
                    ((ExpertViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                    ((ExpertViewHolder) viewHolder).playIcon.setVisibility(View.VISIBLE);
                    ((ExpertViewHolder) viewHolder).playButton.setBackgroundResource(R.drawable.find_expert_item_play_video);
                    ((ExpertViewHolder) viewHolder).playIcon.setBackgroundResource(R.drawable.find_expert_video_play_icon);
                }
                ((ExpertViewHolder) viewHolder).playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expert captured at bind time supplies every argument, so the detail
                        // opened is the entry this row was bound to.
                        TabFindFragment.openFindDetail(context,
                                5,
                                String.valueOf(expert.getId()),
                                expert.getTitle(),
                                expert.getTitle(),
                                expert.getPicUrlOne(),
                                expert.getDetailUrl(),
                                expert.getIsShare(),
                                1);
                    }
                });

                loadImage(expert.getPicUrlOne(), ((ExpertViewHolder) viewHolder).thumbnail);
                break;
        }

        // adapterPosition is fixed when the row is bound, and the listener field is read only on
        // click, so a listener registered after binding still receives that list index and its
        // entry.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(adapterPosition, expertList.get(adapterPosition));
                }
            }
        });
    }

    public class ExpertViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView playIcon;
        TextView titleView;
        TextView authorView;
        TextView timeView;
        TextView readNumView;
        TextView transmitNumView;
        Button playButton;

        public ExpertViewHolder(View itemView) {
            super(itemView);

            // For the header holder these lookups are skipped and every field stays null;
            // onBindViewHolder returns before touching them for the header row.
            if (itemView != headerView) {
                thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
                playIcon = (ImageView) itemView.findViewById(R.id.ivPlay);
                titleView = (TextView) itemView.findViewById(R.id.find_expert_item_title);
                authorView = (TextView) itemView.findViewById(R.id.find_expert_item_author);
                timeView = (TextView) itemView.findViewById(R.id.time);
                readNumView = (TextView) itemView.findViewById(R.id.readNum);
                transmitNumView = (TextView) itemView.findViewById(R.id.transmitNum);
                playButton = (Button) itemView.findViewById(R.id.find_expert_item_play_btn);
            }
        }
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Signals an insertion at position 0 so the RecyclerView shifts the existing rows down by
        // one.
        notifyItemInserted(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getSpanSize(int position) {
        // Every row, header included, takes one span.
        return 1;
    }

    public interface OnItemClickListener {
        /**
         * position is the data-list index, not the adapter position, and object is the HotExpert
         * at that index.
         */
        void onItemClick(int position, Object object);
    }
}
