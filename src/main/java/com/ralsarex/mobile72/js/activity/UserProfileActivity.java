/*
 * Shows one user's space page with the header details, content counters, friend request and links
 * to that user's blogs, moods, guestbook, albums, friends, guests and profile. onCreate picks the
 * user from either the "mine" action (the logged-in user) or the EXTRAS_USER extra, and sets
 * myspace when it is the logged-in user's own space; myspace hides the friend button and toolbar
 * and relabels two rows. doRetrieve runs RetrieveUserSpaceTask, whose result is stored in
 * mSpaceInfo and rendered by onSuccess; most click handlers read mSpaceInfo, so they act only
 * after a load succeeds. A friend request goes from setfriend_btn to the message panel, then
 * through the send button to FriendOperateTask, which updates mSpaceInfo.isfriend and the button
 * label.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.SpaceInfo;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.IntentUtil;
import com.telnenix.api.school.android.ClientException;

public class UserProfileActivity extends BasetaskActivity implements OnClickListener {

    /**
     * Intent extra key under which callers pass a User; UsersActivity and start(Context, User) use
     * it.
     */
    public static final String EXTRAS_USER = "user";

    private TextView titlebar_label;

    /**
     * Last space info loaded by RetrieveUserSpaceTask; stays null until the first load succeeds.
     */
    private SpaceInfo mSpaceInfo;

    private User user;

    RetrieveUserSpaceTask mRetrieveTask;

    /**
     * True when the page belongs to the logged-in user; set in onCreate before initview reads it.
     */
    private boolean myspace;

    // 头部
    private TextView name;

    private TextView sex;

    private TextView type;

    private TextView school;

    private ImageView avatar;

    // 照片、说说、日志、留言数量
    private TextView tv_count_photo;

    private TextView tv_count_mood;

    private TextView tv_count_blog;

    private TextView tv_count_guestbook;

    // 留言 拨打电话 发信息 加好友
    private Button leavemessage_btn;

    private Button setfriend_btn;

    private Button sms_btn;

    private Button call_btn;

    // 我的好友 访客
    private RelativeLayout rl_guest;

    private RelativeLayout rl_friends;

    private TextView tv_friends;

    private RelativeLayout rl_userinfo;

    private TextView tv_userinfo;

    private RelativeLayout rl_dynamic;

    private FrameLayout flSendMessage;

    private Button back_button;

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(EXTRAS_USER, user);
        context.startActivity(intent);
    }

    /**
     * Looks the user up by id through GetUserTask instead of passing a User.
     */
    public static void start(Context context, long userId) {
        new GetUserTask(context, userId).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "mine" action always shows the logged-in user's own space, whatever extras are
        // present.
        if ("com.ralsarex.mobile72.js.userprofile.mine".equals(getIntent().getAction())) {
            user = ChmobileApplication.mUser;
            myspace = true;
        }
        else {
            Bundle extras = getIntent().getExtras();
            // With no extras the user stays null, and the screen closes below.
            user = extras == null ? null : (User) extras.get(EXTRAS_USER);

            // A user passed in by extra still counts as the own space when its id matches the
            // logged-in user's id.
            if (user != null && ChmobileApplication.mUser != null
                    && user.id == ChmobileApplication.mUser.id) {
                myspace = true;
            }
        }
        // super.onCreate is still called before finishing because Android requires it in every
        // onCreate, even one that only closes the screen.
        if (user == null) {
            super.onCreate(savedInstanceState);
            AlertUtil.showText(this, "找不到信息.");
            this.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space);
        initview();
        doRetrieve();
    }

    /**
     * Reloads the space data each time the screen returns to the foreground, so counts change
     * after the user comes back from other screens.
     */
    protected void onResume() {
        super.onResume();
        doRetrieve();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) stops onPostExecute from running after the activity is gone.
        if (mRetrieveTask != null && mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRetrieveTask.cancel(true);
        }
    }

    /**
     * Text of the pending friend request; the send button writes it and FriendOperateTask reads it
     * on its background thread.
     */
    protected String message;

    private EditText etMsg;

    private Button btnSend;

    private void initview() {
        flSendMessage = (FrameLayout) findViewById(R.id.sendmessage);
        etMsg = (EditText) findViewById(R.id.message);
        btnSend = (Button) findViewById(R.id.send);

        // A click listener makes the panel clickable, so taps on the panel itself are consumed and
        // do nothing.
        flSendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = etMsg.getText();
                message = editable.toString();
                // Messages of up to 45 characters are sent; a longer one keeps the panel open with
                // its text so it can be edited.
                if (message.length() > 45) {
                    Toast.makeText(UserProfileActivity.this, "文字长度超出45，请修改后再发送", Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    // The panel is hidden before the request starts, so the same text cannot be
                    // sent twice from it.
                    flSendMessage.setVisibility(View.GONE);
                    new FriendOperateTask().execute();
                }
            }
        });
        leavemessage_btn = (Button) findViewById(R.id.leavemessage_btn);
        setfriend_btn = (Button) findViewById(R.id.setfriend_btn);
        // Users cannot add themselves as a friend, so the button is hidden on their own space.
        if (myspace) {
            setfriend_btn.setVisibility(View.GONE);
        }
        sms_btn = (Button) findViewById(R.id.sms_btn);
        avatar = (ImageView) findViewById(R.id.avatar);
        call_btn = (Button) findViewById(R.id.call_btn);
        sex = (TextView) findViewById(R.id.sex);
        tv_count_mood = (TextView) findViewById(R.id.tv_count_mood);
        titlebar_label = (TextView) findViewById(R.id.titlebar_label);

        tv_count_blog = (TextView) findViewById(R.id.tv_count_blog);
        type = (TextView) findViewById(R.id.type);
        tv_count_photo = (TextView) findViewById(R.id.tv_count_photo);
        name = (TextView) findViewById(R.id.name);
        tv_count_guestbook = (TextView) findViewById(R.id.tv_count_guestbook);
        school = (TextView) findViewById(R.id.school);
        tv_friends = (TextView) findViewById(R.id.tv_friends);
        back_button = (Button) findViewById(R.id.back_button);
        tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);

        rl_guest = (RelativeLayout) findViewById(R.id.rl_guest);
        rl_friends = (RelativeLayout) findViewById(R.id.rl_friends);
        rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
        rl_dynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);

        leavemessage_btn.setOnClickListener(this);
        back_button.setOnClickListener(this);
        call_btn.setOnClickListener(this);
        setfriend_btn.setOnClickListener(this);
        sms_btn.setOnClickListener(this);
        rl_guest.setOnClickListener(this);
        rl_friends.setOnClickListener(this);
        rl_userinfo.setOnClickListener(this);
        rl_dynamic.setOnClickListener(this);
        if (myspace) {
            tv_userinfo.setText("我的资料");
            tv_friends.setText("我的好友");
            findViewById(R.id.tool_bar).setVisibility(View.GONE);
        }


        findViewById(R.id.blog_list_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSpaceInfo != null) {
                    BlogListActivity.start(UserProfileActivity.this, mSpaceInfo.user);

                }
            }
        });
        findViewById(R.id.shuoshuo_list_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSpaceInfo != null) {
                    ShuoShuoListActivity.start(UserProfileActivity.this, mSpaceInfo.user);

                }
            }
        });
        findViewById(R.id.leave_message_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSpaceInfo != null) {
                    LeaveMessageListActivity.start(UserProfileActivity.this, mSpaceInfo.user);

                }
            }
        });
        findViewById(R.id.album_list_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSpaceInfo != null) {
                    AlbumActivity.start(UserProfileActivity.this, mSpaceInfo.user);

                }
            }
        });


        // INVISIBLE keeps the space these buttons take in the layout but hides them, so their
        // click cases are not reachable by tapping.
        sms_btn.setVisibility(View.INVISIBLE);
        call_btn.setVisibility(View.INVISIBLE);

    }

    /**
     * Opens the message panel with an empty field, but only when CleanUtil reports the inherited
     * task as finished.
     */
    private void friendoperate() {
        if (CleanUtil.isAsynctaskFinished(task)) {
            etMsg.setText("");
            flSendMessage.setVisibility(View.VISIBLE);
        }
    }

    private class FriendOperateTask extends submitTask {
        @Override
        protected Result doInBackground(Void... params) {
            Result result = null;
            try {
                // Already-friends send nothing and return null, so onPostExecute shows no message.
                if (!mSpaceInfo.isfriend) {
                    // 添加好友
                    result = ChmobileApplication.client.addfriend(UserProfileActivity.this,
                            user.id, message);
                }
            }
            catch (ClientException e) {
                // On a client error, result stays null and doError handles the reporting.
                doError(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            mProgressDialog.dismiss();
            if (result != null) {
                AlertUtil.showText(UserProfileActivity.this, result.desc);
                // Only result code 6 flips the friend state and relabels the button; any other
                // code shows only the description.
                if (result.result == 6) {
                    mSpaceInfo.isfriend = !mSpaceInfo.isfriend;
                    setfriendbtn();
                }
            }
        }
    }

    /**
     * Starts a load unless one is already running. onCreate and onResume both call this, so the
     * onResume call just after onCreate is skipped while the first load is still running.
     */
    public void doRetrieve() {
        if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrieveTask = new RetrieveUserSpaceTask();
            mRetrieveTask.execute(user.id);
        }
    }

    private class RetrieveUserSpaceTask extends AsyncTask<Object, Void, SpaceInfo> {

        @Override
        protected SpaceInfo doInBackground(Object... params) {
            // The id comes in boxed from user.id in doRetrieve.
            long userId = (Long) params[0];
            SpaceInfo si = null;
            try {
                si = ChmobileApplication.client.getUserSpaceInfo(UserProfileActivity.this, userId);
            }
            catch (ClientException e) {
                // A failed request returns null, and onPostExecute handles that case.
                e.printStackTrace();
            }
            return si;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在加载...");
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(SpaceInfo result) {
            mProgressDialog.dismiss();
            if (result != null) {
                mSpaceInfo = result;
                onSuccess();
            }
            else {
                AlertUtil.showText(UserProfileActivity.this, "获取用户空间信息失败!");
                finish();
            }
        }
    }

    private void onSuccess() {
        // The larger avatar is fetched by replacing the last six characters of profile_url with
        // "big", e.g. "x/123456" becomes "x/big".
        ImageDownloader.getinstace(getApplicationContext()).download(
                mSpaceInfo.user.profile_url.substring(0, mSpaceInfo.user.profile_url.length() - 6)
                        + "big", avatar);
        User loginedUser = ChmobileApplication.mUser;
        // The own space shows a self label in place of the name and skips the friend button, which
        // initview already hid.
        if (loginedUser.id == mSpaceInfo.user.id) {
            name.setText("我");
        }
        else {
            name.setText(User.getName(mSpaceInfo.user));
            setfriendbtn();
        }
        sex.setText(mSpaceInfo.user.sex);
        type.setText(User.getType(mSpaceInfo.user.type));
        school.setText(mSpaceInfo.user.school);
        tv_count_mood.setText(String.valueOf(mSpaceInfo.count_mood));
        tv_count_blog.setText(String.valueOf(mSpaceInfo.count_blog));
        tv_count_photo.setText(String.valueOf(mSpaceInfo.count_photo));
        tv_count_guestbook.setText(String.valueOf(mSpaceInfo.count_guestbook));
    }

    /**
     * Labels the button "already friends" or "add friend" from the current mSpaceInfo.isfriend.
     */
    private void setfriendbtn() {
        if (mSpaceInfo.isfriend) {
            setfriend_btn.setText("已是好友");
        }
        else {
            setfriend_btn.setText("加为好友");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: {
                finish();
                break;
            }
            case R.id.setfriend_btn: {
                // The button opens the request panel only for users who are not yet friends.
                if (!mSpaceInfo.isfriend)
                    friendoperate();
                break;
            }
            case R.id.leavemessage_btn: {
                // Opens the guestbook writer by action string, passing the viewed user's id as
                // "userid".
                Intent intent = new Intent("com.ralsarex.mobile72.js.write.guestbook");
                intent.putExtra("userid", user.id);
                startActivity(intent);
                break;
            }
            case R.id.sms_btn: {
                IntentUtil.startsmsIntent(this, user.tel);
                break;
            }
            case R.id.call_btn: {
                IntentUtil.startcallIntent(this, user.tel);
                break;
            }
            case R.id.rl_guest: {
                Intent inguest = new Intent(this, UsersActivity.class);
                inguest.putExtra(UsersActivity.EXTRA_USERID, user.id);
                // Usertype 1 makes UsersActivity load this user's guests, and 0 loads friends.
                inguest.putExtra(UsersActivity.EXTRA_USERTYPE, 1);
                startActivity(inguest);
                break;
            }
            case R.id.rl_friends: {
                Intent infriend = new Intent(this, UsersActivity.class);
                infriend.putExtra(UsersActivity.EXTRA_USERID, user.id);
                infriend.putExtra(UsersActivity.EXTRA_USERTYPE, 0);
                startActivity(infriend);
                break;
            }
            case R.id.rl_userinfo: {
                if (myspace) {
                    // Own profile opens through the "mine" action, and other users get
                    // UserInfoActivity with the User in the "user" extra.
                    startActivity(new Intent("com.ralsarex.mobile72.js.userinfo.mine"));
                }
                else {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
                break;
            }
            case R.id.rl_dynamic: {
                if (mSpaceInfo != null) {
                    DynamicListActivity.start(this, mSpaceInfo.user);

                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open message panel first, and only a second press leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && flSendMessage.getVisibility() == View.VISIBLE) {
            flSendMessage.setVisibility(View.GONE);
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }
}
