/*
 * Base for stream list adapters that share one row layout and holder type. getItemLayoutId names
 * the layout, and createHolder looks up each of its child views into a CommonViewHolder. The image
 * downloader and face helper are fetched once in the constructor, for subclasses to use when
 * binding rows.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;

public abstract class CommonListAdapter<T> extends AbstractStreamAdapter<T, CommonListAdapter.CommonViewHolder> {
    protected ImageDownloader mImageLoader;
    protected Face mFace;

    public CommonListAdapter(Activity ctx) {
        super(ctx);
        mImageLoader = ImageDownloader.getinstace(ctx);
        mFace = Face.getinstance();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.base_listview_item;
    }

    @Override
    public CommonViewHolder createHolder(View view) {
        CommonViewHolder holder = new CommonViewHolder();
        holder.profileView = (ImageView) view.findViewById(R.id.profile_image);
        holder.prefixView = (TextView) view.findViewById(R.id.prefix_text);
        holder.titleView = (TextView) view.findViewById(R.id.title_text);
        holder.dateView = (TextView) view.findViewById(R.id.date_text);
        holder.contentView = (TextView) view.findViewById(R.id.content_text);
        holder.commentCountView = (TextView) view.findViewById(R.id.comment_count);
        holder.shareCountView = (TextView) view.findViewById(R.id.share_count);
        holder.replyIcon = (TextView) view.findViewById(R.id.reply_icon);
        holder.ivImage = (ImageView)view.findViewById(R.id.img);
        // replyView is kept as a plain View, so any view type may carry that id.
        holder.replyView = view.findViewById(R.id.reply);
        return holder;
    }

    /**
     * Plain holder of view references; being static, it keeps no reference to the adapter.
     */
    public static class CommonViewHolder {
        public ImageView profileView;
        public TextView prefixView;
        public TextView titleView;
        public TextView dateView;
        public TextView contentView;
        public TextView commentCountView;
        public TextView shareCountView;
        public ImageView ivImage;
        public TextView replyIcon;
        public View replyView;
    }
}
