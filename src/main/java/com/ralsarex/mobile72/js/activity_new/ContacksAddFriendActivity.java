/*
 * Lets the user search users by nickname, page through the results and send a friend request with
 * a message. Any editor action resets the shared paging state (userData, page, hasMore) and starts
 * SearchFriendTask. Scrolling to the last row starts the next page while hasMore is set. Each
 * row's add button opens ContacksAddFriendDialog, and selection 5 of the action sheet runs
 * AddFriendTask. Both tasks share one ProgressDialog, shown in onPreExecute and dismissed in
 * onPostExecute, and onDestroy cancels them.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.singleUser;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.ContacksAddFriendDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContacksAddFriendActivity extends BaseActivity2 implements ActionSheet.OnActionSheetSelected,
        DialogInterface.OnCancelListener {
    private EditText searchEditText;
    private Button backButton;
    private Button cancelButton;
    private ListView userListView;
    private UserAdapter userAdapter;

    private ProgressDialog mProgressDialog;

    private String searchText;

    /**
     * Next page number to request. It starts at 1, is reset to 1 on each new search, and is
     * advanced by SearchFriendTask after every non-null response, whether or not that response is
     * empty.
     */
    private int page = 1;
    /**
     * Rows requested per page, passed unchanged to getFriendList.
     */
    private int pageSize = 10;
    /**
     * True when the last page fetched returned at least one row. The scroll listener only requests
     * another page while it holds, so an empty page ends paging.
     */
    private boolean hasMore = false;
    private SearchFriendTask searchFriendTask;
    private AddFriendTask addFriendTask;

    /**
     * Rows of every page fetched for the current search, appended in order. UserAdapter reads this
     * list directly, so each change is followed by notifyDataSetChanged.
     */
    private List<singleUser> userData = new ArrayList<singleUser>();

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_contacks_add_friend);
    }

    @Override
    protected void initParmas() {
        // Created here because initView attaches it to the list view, so initView relies on this
        // having run first.
        userAdapter = new UserAdapter();
    }

    @Override
    protected void initView() {
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        backButton = (Button) findViewById(R.id.backButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        userListView = (ListView) findViewById(R.id.userListView);
        userListView.setAdapter(userAdapter);

        // One dialog is reused by both tasks. Its title bar is removed before it is first shown.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void setView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                // Clearing focus fires the focus listener below, which hides the cancel button as
                // well.
                searchEditText.clearFocus();
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                cancelButton.setVisibility(View.GONE);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action starts a fresh search. Previous rows are dropped and paging
                // restarts at page 1 before the text is checked, so an empty query also leaves the
                // list empty.
                userData.clear();
                page = 1;
                userAdapter.notifyDataSetChanged();
                searchText = searchEditText.getText().toString();
                if (searchText.length() == 0) {
                    Toast.makeText(ContacksAddFriendActivity.this, "昵称不能为空",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A search still in flight is cancelled. With cancel(true) its onPostExecute
                    // does not run, so its late rows cannot be appended to the new query's
                    // results.
                    if (searchFriendTask != null
                            && searchFriendTask.getStatus() != AsyncTask.Status.FINISHED) {
                        searchFriendTask.cancel(true);
                        searchFriendTask = null;
                    }
                    searchFriendTask = new SearchFriendTask();
                    searchFriendTask.execute();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reacts only to scroll state changes made while the last row is visible, that is,
                // once the user has reached the bottom of the list.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasMore && CleanUtil.isAsynctaskFinished(searchFriendTask)) {
                        // A new page is requested only when no search is still running.
                        searchFriendTask = new SearchFriendTask();
                        searchFriendTask.execute();
                        userAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    @Override
    public void onCancel(DialogInterface arg0) {
    }

    @Override
    public void onClickActionSheet(int whichButton, Object param) {
        switch (whichButton) {
            case 5:
                // Selection 5 carries a map of strings, with the target user id under FRIEND_ID
                // and the request text under MESSAGE.
                Map<String, String> params = (Map<String, String>) param;
                String friend_id = params.get("FRIEND_ID");
                String message = params.get("MESSAGE");
                addFriendTask = new AddFriendTask();
                addFriendTask.execute(friend_id, message);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both tasks are cancelled here. Once cancelled, their onPostExecute does not run
        // against the destroyed activity.
        CleanUtil.cancelTask(searchFriendTask);
        CleanUtil.cancelTask(addFriendTask);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public class SearchFriendTask extends AsyncTask<Void, Void, List<singleUser>> {
        @Override
        protected List<singleUser> doInBackground(Void... params) {
            // Stays null when the client throws, which onPostExecute reports as a load failure.
            List<singleUser> userList = null;
            try {
                userList = ChmobileApplication.client.getFriendList(ContacksAddFriendActivity.this,
                        searchText, page, pageSize);
            } catch (ClientException e) {
                e.printStackTrace();
                // doError receives the exception on the background thread, and null is returned
                // afterwards.
                doError(e);
            }
            return userList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在提交...");
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(List<singleUser> result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null) {
                // page advances on every non-null reply. For example, page 1 returns 10 rows, so
                // page becomes 2 and hasMore becomes true. A later empty page 3 sets hasMore to
                // false, and the scroll listener stops asking.
                page++;
                if (result.size() != 0) {
                    hasMore = true;
                    // New rows are added after those of earlier pages rather than replacing them.
                    for (singleUser sUser : result) {
                        userData.add(sUser);
                    }
                    userAdapter.notifyDataSetChanged();
                } else {
                    hasMore = false;
                }
            } else {
                Toast.makeText(ContacksAddFriendActivity.this, "加载失败，检查网络后再试",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userData.size();
        }

        @Override
        public Object getItem(int position) {
            return userData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and nothing in this activity reads the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.v2_contacks_add_friend_list_item, null);
            }
            // convertView may be a recycled row, so the avatar, texts and button listener are set
            // again for this position.
            final singleUser user = userData.get(position);

            // The image URL is derived by removing the last six characters of profile_url and
            // appending "big". For a 30-character URL, the first 24 characters are kept.
            ImageDownloader
                    .getinstace(context)
                    .download(
                            user.profile_url.substring(0, user.profile_url.length() - 6) + "big",
                            (ImageView) convertView.findViewById(R.id.iconImageView));

            TextView nicknameTextView = (TextView) convertView
                    .findViewById(R.id.nicknameTextView);
            nicknameTextView.setText(user.nickname);

            TextView telTextView = (TextView) convertView.findViewById(R.id.telTextView);
            String tel = user.dn;
            telTextView.setText(tel);

            TextView typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
            // Types 1, 2 and 3 each pick their own border drawable. The label text comes from
            // User.getType for all three.
            switch (user.type) {
                case 1:
                    typeTextView.setText(User.getType(user.type));
                    typeTextView.setBackgroundResource(R.drawable.v2_teacher_boder);
                    break;
                case 2:
                    typeTextView.setText(User.getType(user.type));
                    typeTextView.setBackgroundResource(R.drawable.v2_student_boder);
                    break;
                case 3:
                    typeTextView.setText(User.getType(user.type));
                    typeTextView.setBackgroundResource(R.drawable.v2_parent_boder);
                    break;
            }

            Button addFriendButton = (Button) convertView.findViewById(R.id.addFriendButton);
            if (user.is_friend) {
                addFriendButton.setText("已是好友");
                // Clearing the listener also removes one left behind by a recycled row that showed
                // a non-friend.
                addFriendButton.setOnClickListener(null);
            } else {
                addFriendButton.setText("加为好友");
                addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built with this row's user id, and the activity is passed
                        // for all three remaining arguments.
                        new ContacksAddFriendDialog(user.id).showSheet(
                                ContacksAddFriendActivity.this, ContacksAddFriendActivity.this,
                                ContacksAddFriendActivity.this);
                    }
                });
            }
            return convertView;
        }
    }

    public class AddFriendTask extends AsyncTask<String, Void, Result> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在提交...");
            mProgressDialog.show();
        }

        @Override
        protected Result doInBackground(String... params) {
            Result result = null;
            try {
                // The id arrives as a string from the action-sheet map and is parsed to the long
                // that addfriend takes.
                long friend_id = Long.parseLong(params[0]);
                String message = params[1];
                result = ChmobileApplication.client.addfriend(ContacksAddFriendActivity.this,
                        friend_id, message);
            } catch (ClientException e) {
                doError(e);
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // The Result is not inspected here. Completion only closes the shared progress dialog.
            mProgressDialog.dismiss();
        }
    }
}
