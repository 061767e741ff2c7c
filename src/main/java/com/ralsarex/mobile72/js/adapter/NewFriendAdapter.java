/*
 * Lists pending friend invitations and lets the user accept or reject each one through a
 * confirmation dialog. getView binds each NewFriend row and picks which buttons show from its
 * status, and both buttons end in approveInvitation, which posts the decision to the server. On a
 * success reply the friend is removed from the shared list and the host activity is asked to show
 * its empty view once nothing remains. For an acceptance, the new contact is also stored in the
 * local database and two greeting messages are written to the chat provider. The context must be a
 * NewFriendsActivity, because the reply handler casts it to that class and to Activity.
 */
package com.ralsarex.mobile72.js.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.NewFriendsActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.model.CodeHolder;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.NewFriend;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.PinyinUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewFriendAdapter extends BaseAdapter {

    private static final String TAG = NewFriendAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list is kept without a copy, and approveInvitation removes entries from it
     * directly, so the caller sees the same removals.
     */
    private List<NewFriend> friends;
    private ImageLoader imageLoader;
    /**
     * Resolved once in the constructor so getView can reset the reject button background to this
     * color on every bind.
     */
    private int transparentColor;

    public NewFriendAdapter(Context c, ImageLoader imageLoader, List<NewFriend> friends) {
        this.friends = friends;
        this.context = c;
        this.imageLoader = imageLoader;
        transparentColor = c.getResources().getColor(R.color.transparent);
    }

    public NewFriend getFriend(int position) {
        return friends.get(position);
    }

    /**
     * Sends the decision for one invitation; getView passes 1 to accept and 2 to reject, and any
     * value other than 1 skips local contact creation on success. The progress dialog opened here
     * is dismissed by both the success and the error listener.
     */
    public void approveInvitation(final NewFriend friend, final int isApprove) {
        DialogUtil.showProgress("通讯中", context, true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "approveFriendInvitation");
        params.put("friendId", String.valueOf(friend.getUserId()));
        params.put("isApprove", String.valueOf(isApprove));
        // method 1 is a POST request
        JsonPostRequest request = new JsonPostRequest(ApiConfig.approveFriendInvitationUrl, 1, params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                DialogUtil.dismissProgress();
                // A ret of 0 counts as success; any other value, including a missing ret read as 0
                // by optInt only when absent, goes to ErrorHandler instead.
                if (result.optInt("ret") == 0) {
                    // List.remove(Object) matches by equals, then the list is redrawn; the size
                    // check that follows runs on the already shortened list.
                    friends.remove(friend);
                    notifyDataSetChanged();
                    if (friends.size() == 0) {
                        ((NewFriendsActivity) context).showEmptyView();
                    }
                    if (isApprove == 1) {
                        // Posted on the default EventBus before the contact is saved, so
                        // subscribers run even if the database insert below fails.
                        EventBus.getDefault().post(new CodeHolder(1));
                        Contact contact = new Contact();
                        contact.setId(friend.getUserId());
                        contact.setAvatar(friend.getAvatar());
                        contact.setLoginName(TApplication.getInstance().getDefaultAccount().getLoginname());
                        contact.setName(friend.getUserName());
                        contact.setReceiveMessage(1);
                        // A user type of 0 is stored as 4 and every other type is kept as is, for
                        // example type 3 stays 3.
                        contact.setType(friend.getUserType() == 0 ? 4 : friend.getUserType());
                        contact.setUsertype(1);

                        // Stays "#" when PinyinUtil throws, and the category label below is then
                        // derived from that fallback.
                        String sortKey = "#";
                        try {
                            sortKey = PinyinUtil.toIndexKey(friend.getUserName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        contact.setSortKey(sortKey);
                        contact.setCategoryLabel(PinyinUtil.firstLetterUpper(contact.getSortKey()));
                        try {
                            DatabaseHelper.getInstance(context).getContactDao().create(contact);
                            ContentValues values = new ContentValues();
                            String role = "";
                            // The buddy role id is the user id prefixed with "100" for type 1 or
                            // "300" for type 3, otherwise the bare id; for example user 42 of type
                            // 1 gives "10042".
                            if (friend.getUserType() == 1) {
                                role = "100" + friend.getUserId();
                            } else if (friend.getUserType() == 3) {
                                role = "300" + friend.getUserId();
                            } else {
                                role = "" + friend.getUserId();
                            }
                            // The same ContentValues is inserted twice and only user_id changes
                            // between the inserts, from "100" plus the own id to "300" plus the
                            // own id, so every other field must be filled before the first insert.
                            values.put("user_id", "100" + TApplication.getInstance().getDefaultAccount().getUserId());
                            values.put("buddy_role_userid", role);
                            values.put("buddy_id", friend.getUserId());
                            values.put("buddy_name", friend.getUserName());
                            values.put("sender_id", friend.getUserId());
                            values.put("body", friend.getUserName() + "和你已经是好友");
                            values.put("is_inbound", 1);
                            values.put("type", 1);
                            values.put("received_time", TimeUtils.formatDate((Date) null));
                            values.put("sent_time", TimeUtils.formatDate((Date) null));
                            values.put("account_name", TApplication.getInstance().getDefaultAccount().getLoginname());
                            values.put("chat_type", 0);
                            values.put("outbound_status", 1);
                            context.getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI, values);

                            values.put("user_id", "300" + TApplication.getInstance().getDefaultAccount().getUserId());
                            context.getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ToastUtils.showTextToast(context, "操作成功");
                    // RESULT_OK is set for every successful reply, reject as well as accept.
                    Activity act = (Activity) context;
                    act.setResult(Activity.RESULT_OK);
                } else {
                    ErrorHandler.handleFailedResult(result, context);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                ErrorHandler.handleVolleyError(error, context);
            }

        });
        // Tagged with TAG so all requests from this adapter share one tag in the Volley queue.
        TApplication.getInstance().addToRequestQueue(request, TAG);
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
        // The friend's user id is the row id rather than the position.
        return friends.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewFriendViewHolder viewHolder;
        // A recycled view is reused only when it carries a holder tag; otherwise a fresh row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (NewFriendViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.fd_confirm_item, parent, false);
            viewHolder = new NewFriendViewHolder();
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        }

        final NewFriend friend = getFriend(position);

        // The image URL is ApiConfig.defaultEmpty with the avatar path appended.
        imageLoader.displayImage(ApiConfig.defaultEmpty + friend.getAvatar(), viewHolder.avatarView);
        Logger.debug("--->fd confirm url" + friend.getAvatar());
        viewHolder.nameText.setText(friend.getUserName());
        // Status 0 and 1 hide the accept button and restyle the reject button as a gray plain
        // label; any other status restores both buttons. Every branch sets all four properties
        // because recycled rows keep the previous row's styling.
        switch (friend.getSts()) {
            case 0:
                viewHolder.acceptButton.setVisibility(View.GONE);
                viewHolder.rejectButton.setBackgroundColor(transparentColor);
                viewHolder.rejectButton.setTextColor(context.getResources().getColor(R.color.fd_confirm_gray));
                viewHolder.rejectButton.setText(R.string.has_add);
                break;
            case 1:
                viewHolder.acceptButton.setVisibility(View.GONE);
                viewHolder.rejectButton.setBackgroundColor(transparentColor);
                viewHolder.rejectButton.setTextColor(context.getResources().getColor(R.color.fd_confirm_gray));
                viewHolder.rejectButton.setText(R.string.friend_hasreject);
                break;
            default:
                viewHolder.acceptButton.setVisibility(View.VISIBLE);
                viewHolder.rejectButton.setBackgroundResource(R.drawable.fdconfirm_selector);
                viewHolder.rejectButton.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.rejectButton.setText(R.string.reject);
                break;
        }

        // A final copy of the holder so the click listeners below can read the button text.
        final NewFriendViewHolder viewHolder2 = viewHolder;
        // Listeners are replaced on every bind so a recycled row acts on the friend it now shows.
        viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick("ANFAgreeApplicationBtn", viewHolder2.acceptButton.getText().toString(), "", friend.getUserId() + "", "");

                final CommonDialog dialog = new CommonDialog(context, "提示消息", "同意添加好友吗？", "取消", "同意");
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        approveInvitation(friend, 1);
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        viewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reject button stays clickable while it serves as a status label, so taps for
                // status 0 or 1 are ignored here.
                if (friend.getSts() == 0 || friend.getSts() == 1) {
                    return;
                }
                StatisticsLogger.getInstance(context).logClick("ANFRefuseApplicationBtn", viewHolder2.rejectButton.getText().toString(), "", friend.getUserId() + "", "");

                final CommonDialog dialog = new CommonDialog(context, "提示消息", "拒绝添加好友吗？", "取消", "拒绝");
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        approveInvitation(friend, 2);
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });

        return convertView;
    }

    /**
     * Holds the row's views, looked up once per inflated layout and reused through the view tag.
     */
    class NewFriendViewHolder {

        private CircularImage avatarView;
        private TextView nameText;
        private TextView reasonText;
        private TextView acceptButton;
        private TextView rejectButton;

        void bindViews(View convertView) {
            avatarView = (CircularImage) convertView.findViewById(R.id.avatar);
            nameText = (TextView) convertView.findViewById(R.id.text_name);
            reasonText = (TextView) convertView.findViewById(R.id.text_reason);
            acceptButton = (TextView) convertView.findViewById(R.id.tvAccept);
            rejectButton = (TextView) convertView.findViewById(R.id.tvReject);
        }
    }

}
