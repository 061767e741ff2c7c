/*
 * Feeds an expandable list with one group per school and that school's contacts as its children.
 * Group rows show the school name and an arrow drawable that follows the expanded state. Child
 * rows show the avatar, the name with the phone appended when allowed, and a category header shown
 * only where the label differs from the previous child's. Tapping a child opens the friend profile
 * page in a web view. The constructor also checks the local account table and sets
 * receiveChatEnabled.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.SchoolData;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人适配器
 * 
 */
public class SchoolContactAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<SchoolData> schools;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = null;
    /**
     * True unless the constructor finds the default account's row with receive_chat equal to "0";
     * it also stays true if that query throws.
     */
    private boolean receiveChatEnabled = true;

    public SchoolContactAdapter(Context context, ImageLoader imageLoader, List<SchoolData> schools) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        this.schools = schools;
        // A null list is replaced by an empty one so getGroupCount returns 0 instead of failing.
        if (this.schools == null) {
            this.schools = new ArrayList<SchoolData>();
        }

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            QueryBuilder<AccountData, Integer> builder = helper.getAccountDataDao().queryBuilder();
            // Matches rows for the default account's userId whose receive_chat column is "0"; any
            // match disables chat receiving.
            builder.where().eq("userId", TApplication.getInstance().getDefaultAccount().getUserId()).and().eq("receive_chat", "0");
            List<AccountData> list = builder.query();
            if (list != null && list.size() > 0) {
                receiveChatEnabled = false;
            } else {
                receiveChatEnabled = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the school has no contact list or the index is out of range, which
        // getChildView relies on when it asks for childPosition - 1.
        Object result = null;

        List<Contact> contacts = schools.get(groupPosition).getSchContact();
        if (contacts != null) {
            if ((childPosition >= 0) && (childPosition < contacts.size()))
                result = contacts.get(childPosition);
        }

        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SchoolContactChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SchoolContactChildViewHolder();
            convertView = inflater.inflate(R.layout.sch_contact_childitem, null);
            viewHolder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            viewHolder.infoText = (TextView) convertView.findViewById(R.id.tvInfo);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imgAvater);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SchoolContactChildViewHolder) convertView.getTag();
        }
        final Contact contact = (Contact) getChild(groupPosition, childPosition);

        if (contact != null) {
            imageLoader.displayImage(contact.getAvatar(), viewHolder.avatarView);
            // For the first child the index is -1, so this is null and the header is shown. For
            // example, labels A, A, B show a header at children 0 and 2 but not at 1, which
            // assumes contacts are sorted by label.
            Contact preContact = (Contact) getChild(groupPosition, childPosition - 1);
            String currCategory = contact.getCategoryLabel();
            if (preContact != null) {
                String preCategory = preContact.getCategoryLabel();
                // Requires the previous contact's label to be non-null, since equals is called on
                // it.
                if (preCategory.equals(currCategory)) {
                    viewHolder.categoryText.setVisibility(View.GONE);
                } else {
                    viewHolder.categoryText.setVisibility(View.VISIBLE);
                    viewHolder.categoryText.setText(currCategory);
                }
            } else {
                viewHolder.categoryText.setVisibility(View.VISIBLE);
                viewHolder.categoryText.setText(currCategory);
            }
            String tempName = contact.getName();
            String contactName = "";
            // The phone is appended only when showPhone equals Contact.PHONE_SHOW, giving for
            // example "Name ( phone ) "; otherwise the bare name is shown.
            if (Contact.PHONE_SHOW == contact.getShowPhone()) {
                contactName = tempName + " ( " + contact.getPhone() + " ) ";
            } else {
                contactName = tempName;
            }
            viewHolder.infoText.setText(contactName);
        }
        // The listener is set on every bind so a recycled row opens the profile of the contact it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick("NSALOpenDetailH5Click", "", ApiConfig.friendProfileUrl, contact.getId() + "", "");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", String.valueOf(contact.getId()));
                params.put("fromView", "0");
                params.put("schoolId", contact.getSchoolId());
                // The user id, fromView "0" and school id are passed through
                // ShareHelper.echoParams to the profile page, which is opened with a new
                // WebAppBridge.
                NewWebViewActivity.startWithClass(context, "好友信息", ApiConfig.friendProfileUrl, true, ShareHelper.echoParams(params), new WebAppBridge(), "FriendInfo");
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        // A school without a contact list counts as having no children.
        if (schools.get(groupPosition).getSchContact() == null) {
            result = 0;
        } else {
            result = schools.get(groupPosition).getSchContact().size();
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return schools.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return schools.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SchoolContactGroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SchoolContactGroupViewHolder();
            convertView = inflater.inflate(R.layout.sch_contact_gpitem, null);
            viewHolder.schoolNameText = (TextView) convertView.findViewById(R.id.tvSchName);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.imgGpArrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SchoolContactGroupViewHolder) convertView.getTag();
        }

        // The arrow drawable is set on every bind because recycled group rows keep the last state.
        if (isExpanded) {
            viewHolder.arrowView.setBackgroundResource(R.drawable.expandable_groupitem_onclick);
        } else {
            viewHolder.arrowView.setBackgroundResource(R.drawable.expandable_groupitem);
        }
        SchoolData school = (SchoolData) getGroup(groupPosition);
        viewHolder.schoolNameText.setText(school.getSchoolName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; taps are handled by the click listener set in
        // getChildView.
        return false;
    }

    private class SchoolContactGroupViewHolder {

        public TextView schoolNameText;
        public ImageView arrowView;
    }

    private class SchoolContactChildViewHolder {

        public TextView categoryText;
        public TextView infoText;
        public ImageView avatarView;
    }
}
