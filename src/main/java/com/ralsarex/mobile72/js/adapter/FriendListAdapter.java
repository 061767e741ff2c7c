/*
 * Lists ApplyFriendBean users as rows with an avatar, a name and a description line, reusing rows
 * through a FriendViewHolder in the view tag. Three settings fixed at construction pick the
 * description. schoolMode shows the school. Otherwise a teacher flag read once from
 * SharedPreferences decides: teachers see the school when displayType is 1 and the user id
 * otherwise, and other users always see the user id. Only in the teacher path does tapping the
 * avatar open that user's profile page. updateFriends appends to or replaces the held list and
 * asks the list view to redraw.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.WebParams;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.http.ApplyFriendBean;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for ApplyFriendBean rows. The text beside the name shows either the school or the
 * user id, depending on mode, role and display type.
 */
public class FriendListAdapter extends BaseAdapter {
    private static final String logTag = FriendListAdapter.class.getSimpleName();
    public static ArrayList<Object> items = new ArrayList<Object>();
    private SharedPreferences mPrefs = null;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private List<ApplyFriendBean> friends;
    private boolean schoolMode;
    /**
     * Read once in init, so a change to the stored preference is seen only by adapters built
     * afterwards.
     */
    private boolean teacherFlag = false;
    /**
     * A value of 1 selects the school for teachers; the four-argument constructor leaves it at 0,
     * which selects the user id.
     */
    private int displayType;

    public FriendListAdapter(Context context, ImageLoader imageLoader, boolean schoolMode, List<ApplyFriendBean> friends) {
        this.init(context, imageLoader, schoolMode, friends, 0);
    }

    public FriendListAdapter(Context context, ImageLoader imageLoader, boolean schoolMode, List<ApplyFriendBean> friends, int type) {
        this.init(context, imageLoader, schoolMode, friends, type);
    }

    private void init(Context context, ImageLoader imageLoader, boolean schoolMode, List<ApplyFriendBean> friends, int type) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        this.friends = friends;
        this.schoolMode = schoolMode;
        this.displayType = type;
        // The preference file and the key inside it share the same name; a missing key reads as
        // false.
        this.mPrefs = context.getSharedPreferences(ApiConfig.teacherFlagPrefKey, Context.MODE_PRIVATE);
        this.teacherFlag = mPrefs.getBoolean(ApiConfig.teacherFlagPrefKey, false);
    }

    public ApplyFriendBean getFriend(int position) {
        return friends.get(position);
    }

    /**
     * Appends to the held list, clearing it first when clear is true, so friends must not be null
     * while a list is held; when none is held, the given list is taken over by reference.
     */
    public void updateFriends(List<ApplyFriendBean> friends, boolean clear) {
        if (this.friends != null) {
            if (clear) {
                this.friends.clear();
            }
            this.friends.addAll(friends);
        } else {
            this.friends = friends;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are user ids, so they follow the user rather than the row position.
        return friends.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FriendViewHolder holder;
        final ApplyFriendBean friend = getFriend(position);

        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_localsearch, parent, false);
            holder = new FriendViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder)convertView.getTag();
        }

        // Both flags are fixed for the adapter's life, so all rows take the same branch and the
        // avatar listener is set on every row or on none.
        if (schoolMode) {
            holder.name.setText(friend.getUserName());
            imageLoader.displayImage(friend.getAvater(), holder.avatar);

            System.out.println(friend.getAvater() + "url---------------");
            holder.desc.setText(friend.getSchool());
            holder.count.setVisibility(View.INVISIBLE);
        } else {
            holder.name.setText(friend.getUserName());
            imageLoader.displayImage(friend.getAvater(), holder.avatar);

            if (teacherFlag) {
                String showVal = "";
                if (1 == displayType) {
                    showVal = friend.getSchool();
                } else {
                    // Concatenating with an empty string turns the numeric id into text; for
                    // example, id 1234 shows "1234".
                    showVal = friend.getUserId() + "";
                }

                holder.desc.setText(showVal);

                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Sends the user id as the only parameter, for example {"userid": "1234"},
                        // to the profile page.
                        params.put("userid", String.valueOf(friend.getUserId()));
                        NewWebViewActivity.startWithClass(context, "好友信息",
                                (ApiConfig.friendProfileUrl),
                                true, WebParams.echoParams(params), new WebAppBridge(), "FriendInfo");
                    }
                });
            } else {
                holder.desc.setText(friend.getUserId() + "");
            }
            // INVISIBLE hides the count but keeps its space, so these rows keep the same layout as
            // the school-mode rows.
            holder.count.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class FriendViewHolder {
        private CircularImage avatar;
        private TextView name;
        private TextView desc;
        private TextView count;

        void bindViews(View view) {
            avatar = (CircularImage)view.findViewById(R.id.avatar);
            name = (TextView)view.findViewById(R.id.user_name);
            desc = (TextView)view.findViewById(R.id.text_desc);
            count = (TextView)view.findViewById(R.id.text_count);
        }
    }

}
