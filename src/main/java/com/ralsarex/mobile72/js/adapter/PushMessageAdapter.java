/*
 * Renders push messages as rows with a type icon, the message content as the title, its time and
 * an unread marker. getView recycles rows through MessageViewHolder and picks the icon from the
 * message type, falling back to a default drawable. clear empties the held list in place and
 * refreshes the view.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.PushMessage;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;

import java.util.List;

public class PushMessageAdapter extends BaseAdapter {

    private Context context;
    private List<PushMessage> messages;

    /**
     * The list is kept by reference, so clear and any outside changes act on the same list.
     */
    public PushMessageAdapter(Context context, List<PushMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Empties the caller's list itself, not a copy; with no list held, the view is still notified.
     */
    public void clear() {
        if (messages != null) {
            messages.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the message id rather than the position.
        return messages.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder;
        // A row is inflated and its four views looked up only once; a recycled row brings them
        // back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_center_list, null);
            holder = new MessageViewHolder();
            holder.avatar = (CircularImage) convertView.findViewById(R.id.item_message_center_civ_face);
            holder.title = (TextView) convertView.findViewById(R.id.item_message_center_tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.item_message_center_tv_content);
            holder.number = (TextView) convertView.findViewById(R.id.item_message_center_tv_number);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        final PushMessage message = messages.get(position);

        // The default icon is set first so that unmatched types, and recycled rows that last
        // showed another type, end up with it.
        holder.avatar.setImageResource(R.drawable.contact_my_group);
        holder.title.setText(StringUtils.firstNonEmpty(message.getContent(), ""));
        holder.content.setText(message.getTime());

        // The marker shows only when readFlag is 0; any other value hides it with GONE, so it
        // takes no space.
        if (message.getReadFlag() == 0) {
            holder.number.setVisibility(View.VISIBLE);
        } else {
            holder.number.setVisibility(View.GONE);
        }

        // Each known type code selects one drawable in the chain below; 10011 and 10015 share the
        // same one, and codes not listed keep the default set above.
        int messageType = message.getMessageType();

        if (messageType == 10007) {
            holder.avatar.setImageResource(R.drawable.pm_friend_req);
        } else if (messageType == 10020) {
            holder.avatar.setImageResource(R.drawable.pm_notice_publicnumber);
        } else if (messageType == 10002) {
            holder.avatar.setImageResource(R.drawable.pm_huodong);
        } else if (messageType == 10001) {
            holder.avatar.setImageResource(R.drawable.pm_huati);
        } else if (messageType == 10016) {//品牌教育
            holder.avatar.setImageResource(R.drawable.pm_notice_brand_edu);
        } else if (messageType == 10017) {//专家工作室
            holder.avatar.setImageResource(R.drawable.pm_notice_expert_studio);
        } else if (messageType == 10004) {
            holder.avatar.setImageResource(R.drawable.pm_homework);
        } else if (messageType == 10006) {
            holder.avatar.setImageResource(R.drawable.pm_notice);
        } else if (messageType == 10014) {
            holder.avatar.setImageResource(R.drawable.pm_notice_courseware);
        } else if (messageType == 10018) {
            holder.avatar.setImageResource(R.drawable.pm_notice_score);
        } else if (messageType == 10013) {
            holder.avatar.setImageResource(R.drawable.pm_notice_office_sms);
        } else if (messageType == 10011) {
            holder.avatar.setImageResource(R.drawable.pm_notice_banjiquan);
        } else if (messageType == 10015) {
            holder.avatar.setImageResource(R.drawable.pm_notice_banjiquan);
        } else if(messageType == 10023){
        	holder.avatar.setImageResource(R.drawable.pm_class_verify_pass);
        } else if(messageType == 10022){
        	holder.avatar.setImageResource(R.drawable.pm_reply_join_class);
        } else if (messageType == 10027) {
            holder.avatar.setImageResource(R.drawable.ic_mesage_family);
        }

        return convertView;
    }

    /**
     * Caches the four row views so getView avoids repeated findViewById lookups.
     */
    private class MessageViewHolder {
        private CircularImage avatar;
        private TextView title;
        private TextView content;
        private TextView number;
    }

}
