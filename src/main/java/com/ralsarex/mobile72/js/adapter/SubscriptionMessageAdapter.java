package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.SubscriptionMessage;
import com.ralsarex.mobile72.js.utils.DateUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;
import java.util.List;

/**
 * Lists subscription messages, each with an icon, relative date and unread badge.
 */
public class SubscriptionMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SubscriptionMessage> data;
    private DisplayImageOptions displayOptions;

    public SubscriptionMessageAdapter(Context context, List<SubscriptionMessage> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        // The same icon is used while loading, for an empty URI and on failure; loaded images are
        // cached on disc.
        displayOptions = new DisplayImageOptions.Builder().cacheOnDisc().showStubImage(R.drawable.ic_subscription).showImageForEmptyUri(R.drawable.ic_subscription).showImageOnFail(R.drawable.ic_subscription).build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SubscriptionMessageViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subscription_message_list, null);

            viewHolder = new SubscriptionMessageViewHolder();
            viewHolder.avatarView = (CircularImage) convertView.findViewById(R.id.item_subscription_message_civ_face);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.item_subscription_message_tv_title);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.item_subscription_message_tv_content);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.item_subscription_message_tv_date);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.item_subscription_message_tv_number);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (SubscriptionMessageViewHolder) convertView.getTag();
        }

        TApplication.getInstance().imageLoader.displayImage(data.get(position).face, viewHolder.avatarView, displayOptions);
        // A null or empty title shows as an empty string; the content line below is handled the
        // same way.
        viewHolder.titleText.setText(TextUtils.isEmpty(data.get(position).title) ? "" : data.get(position).title);
        viewHolder.contentText.setText(TextUtils.isEmpty(data.get(position).content) ? "" : data.get(position).content);
        // date is passed to Date(long), so it is read as epoch milliseconds.
        viewHolder.dateText.setText(DateUtils.formatRelativeTime(new Date(data.get(position).date)));// 时间
        // A count of 0 hides the badge. The text shrinks as digits grow: 1 to 9 at 10dp, 10 to 99
        // at 8dp, and 100 or more at 6dp. Counts below 0 fall into the 10dp branch.
        if (data.get(position).count == 0) {
            viewHolder.countText.setVisibility(View.GONE);
        } else {
            viewHolder.countText.setText(data.get(position).count + "");
            if (data.get(position).count < 10) {
                viewHolder.countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            } else if (data.get(position).count <= 99) {
                viewHolder.countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            } else {
                viewHolder.countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
                // Replaces the number set above, so 150 shows as "99+".
                viewHolder.countText.setText("99+");
            }
        }

        Logger.info("url=" + data.get(position).face);

        return convertView;
    }

    private class SubscriptionMessageViewHolder {

        private CircularImage avatarView;
        private TextView titleText;
        private TextView contentText;
        private TextView dateText;
        private TextView countText;
    }

}
