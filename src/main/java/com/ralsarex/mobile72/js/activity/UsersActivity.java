/*
 * Lists either the friends (usertype 0) or the recent guests (usertype 1) of the user id passed in
 * the intent, one page per request. onCreate reads the extras, sets the title and loads the first
 * page. Each pull-to-refresh asks for the next page through GetUserListTask, which appends its
 * results to UsersAdapter. Paging stops once a page comes back smaller than MAXPAGESIZE. Tapping a
 * row opens UserProfileActivity for that user.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.UsersAdapter;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.PushToRefreshListView;
import com.ralsarex.mobile72.js.widget.PushToRefreshListView.OnRefreshListener;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class UsersActivity extends BasetaskActivity implements OnItemClickListener {

    public static final String EXTRA_USERID = "userid";

    public static final String EXTRA_USERTYPE = "usertype";

    private final int MAXPAGESIZE = 25;

    private UsersAdapter usersadapter;

    private PushToRefreshListView listview;

    private long userid;

    /**
     * 1 selects guests and 0 selects friends; any other value loads nothing.
     */
    private int usertype = 0;

    /**
     * One-based page to request next; it advances only after a non-empty page arrives.
     */
    private int page = 1;

    /**
     * Size of the last page received. It starts at the maximum so the first request goes through.
     */
    private int pagesize = 25;

    private TextView title;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_list);
        Intent intent = getIntent();
        this.userid = intent.getLongExtra(EXTRA_USERID, 0);
        this.usertype = intent.getIntExtra(EXTRA_USERTYPE, 0);

        title = (TextView) findViewById(R.id.title);
        if (usertype == 1) {
            title.setText("近期访客");
        }
        else {
            title.setText("好友列表");
        }
        listview = (PushToRefreshListView) findViewById(android.R.id.list);
        listview.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                dogetdata();
            }

        });
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        usersadapter = new UsersAdapter(this, usertype);
        listview.setAdapter(usersadapter);
        listview.setOnItemClickListener(this);
        dogetdata();
    }

    private void dogetdata() {
        // A short last page ends paging: after a page of 10 users, pagesize is 10, which is below
        // 25, so further pulls only show the "no more" notice.
        if (pagesize < MAXPAGESIZE) {
            listview.onRefreshComplete();
            AlertUtil.showText(UsersActivity.this, R.string.nomore);
        }
        else if (CleanUtil.isAsynctaskFinished(task)) {
            // Storing the task in the inherited field lets the finished check skip a refresh while
            // a request is still running.
            task = new GetUserListTask(usertype).execute();
        }
    }

    private class GetUserListTask extends AsyncTask<Void, Void, List<User>> {

        int type;

        public GetUserListTask(int type) {
            this.type = type;
        }

        @Override
        protected List<User> doInBackground(Void... params) {
            List<User> usersList = null;
            try {
                if (type == 1) {
                    usersList = ChmobileApplication.client.getguests(UsersActivity.this, userid,
                            page, MAXPAGESIZE);
                }
                else if (type == 0) {
                    usersList = ChmobileApplication.client.getfriends(UsersActivity.this, userid,
                            page, MAXPAGESIZE);
                }
            }
            catch (ClientException e) {
                // On error usersList stays null, and onPostExecute then only ends the refresh.
                doError(e);
            }
            return usersList;
        }

        protected void onPostExecute(List<User> result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            listview.onRefreshComplete();
            if (result != null) {
                if (result.size() > 0) {
                    // An empty page leaves page and pagesize unchanged, so the next pull asks for
                    // the same page again.
                    page++;
                    pagesize = result.size();
                    usersadapter.add(result);
                }
                else {
                    AlertUtil.showText(UsersActivity.this, R.string.nomore);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在获取数据...");
            mProgressDialog.show();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the adapter's count are ignored.
        if (position < usersadapter.getCount()) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra(UserProfileActivity.EXTRAS_USER,
                    (User) usersadapter.getItem(position));
            startActivity(intent);
        }
    }

}
