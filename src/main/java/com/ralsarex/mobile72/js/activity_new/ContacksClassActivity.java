/*
 * Shows the members of one group, split into teacher, student and parent tabs, and lets the user
 * open a member's details or start a nickname search. The member list and group title arrive
 * through the Intent. initParmas sorts the same FriendMem objects into three lists by type, and a
 * radio group swaps which list the single UserAdapter shows. GetHeadPortraits then downloads each
 * member's avatar in the background, stores the bitmap on those shared objects and refreshes the
 * list once at the end. onStop cancels that download while it is running.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FriendMem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ContacksClassActivity extends BaseActivity2 {
    /**
     * Intent key for the Serializable list of FriendMem members to display.
     */
    public static final String INTENT_PARAM_USERLIST = "USERLIST";
    /**
     * Intent key for the group name shown as the title.
     */
    public static final String INTENT_PARAM_GROUPNAME = "GROUPNAME";

    private Button backButton;
    private Button cancelButton;
    private EditText searchEditText;
    private ListView classListView;
    private UserAdapter userAdapter;
    private TextView titleTextView;
    private RadioGroup typeRadioGroup;
    private RadioButton teacherRadioButton;
    private RadioButton studentRadioButton;
    private RadioButton parentRadioButton;

    private List<FriendMem> teacherListData;
    private List<FriendMem> parentListData;
    private List<FriendMem> studentListData;
    /**
     * Full member list from the Intent. The three type lists hold references to these same
     * objects, so avatars set on them appear in whichever tab is shown.
     */
    private List<FriendMem> userListData;
    private String title;

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_contacks_class);
    }

    @Override
    protected void getIntentParams() {
        // Unchecked cast: the sender must put a List of FriendMem under USERLIST. initParmas
        // iterates it, so it depends on this having been set first.
        userListData = (List<FriendMem>) getIntent().getSerializableExtra(INTENT_PARAM_USERLIST);
        title = getIntent().getStringExtra(INTENT_PARAM_GROUPNAME);
    }

    @Override
    protected void initParmas() {
        teacherListData = new ArrayList<FriendMem>();
        parentListData = new ArrayList<FriendMem>();
        studentListData = new ArrayList<FriendMem>();

        // Type 1 goes to teachers, 2 to students and 3 to parents. A member of any other type is
        // placed in no tab.
        for (FriendMem item : userListData) {
            switch (item.type) {
                case 1:
                    teacherListData.add(item);
                    break;
                case 2:
                    studentListData.add(item);
                    break;
                case 3:
                    parentListData.add(item);
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        classListView = (ListView) findViewById(R.id.classListView);
        // The adapter starts on the teacher list until the radio group reports a change.
        userAdapter = new UserAdapter(teacherListData);
        classListView.setAdapter(userAdapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ContacksUserInfoActivity.class);
                // id is the value from UserAdapter.getItemId, which is the member's FriendMem.id,
                // passed on as a long extra named ID.
                intent.putExtra("ID", id);
                startActivity(intent);
            }
        });

        teacherRadioButton = (RadioButton) findViewById(R.id.teacherRadioButton);
        studentRadioButton = (RadioButton) findViewById(R.id.studentRadioButton);
        parentRadioButton = (RadioButton) findViewById(R.id.parentRadioButton);

        typeRadioGroup = (RadioGroup) findViewById(R.id.typeRadioGroup);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == teacherRadioButton.getId()) {
                    // setListData swaps the reference without copying, and notifyDataSetChanged
                    // below redraws the list from the new one.
                    userAdapter.setListData(teacherListData);
                } else if (checkedId == studentRadioButton.getId()) {
                    userAdapter.setListData(studentListData);
                } else if (checkedId == parentRadioButton.getId()) {
                    userAdapter.setListData(parentListData);
                }
                userAdapter.notifyDataSetChanged();
            }
        });

        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initSearch();
    }

    private void initSearch() {
        // 取消事件
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchEditText.clearFocus();
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                cancelButton.setVisibility(View.GONE);
            }
        });

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Becomes true only when a search screen is launched, telling the editor the
                // action was consumed.
                boolean isIntercept = false;
                // Other actions fall through and return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    String text = searchEditText.getText().toString();
                    if (text.length() == 0) {
                        Toast.makeText(context, "昵称不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        isIntercept = true;
                        String searchText = searchEditText.getText().toString();
                        // The search itself runs in ContacksSearchFriendActivity. This screen only
                        // forwards the text under SEARCH_TEXT.
                        Intent intent = new Intent(context, ContacksSearchFriendActivity.class);
                        intent.putExtra("SEARCH_TEXT", searchText);
                        startActivity(intent);
                    }
                }
                return isIntercept;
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
    }

    @Override
    protected void getData() {
        // Kept in a field so onStop can cancel it.
        getHeadPortraits = new GetHeadPortraits();
        getHeadPortraits.execute();
    }

    public class UserAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor's argument. setListData keeps the
         * caller's list rather than a copy.
         */
        private List<FriendMem> listData = new ArrayList<FriendMem>();

        public UserAdapter(List<FriendMem> data) {
            setListData(data);
        }

        public void setListData(List<FriendMem> data) {
            listData = data;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows use the member id as their item id, which the list's click listener forwards to
            // ContacksUserInfoActivity.
            return listData.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old content, so the image, texts and border are all set
            // again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.v2_contacts_class_list_item2, null);
            }
            FriendMem item = listData.get(position);

            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            TextView nicknameTextView = (TextView) convertView.findViewById(R.id.nicknameTextView);
            TextView telTextView = (TextView) convertView.findViewById(R.id.telTextView);
            TextView typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);

            // A member whose avatar is still loading or failed to load shows no image.
            if (item.headPortraits != null) {
                iconImageView.setImageBitmap(item.headPortraits);
            } else {
                iconImageView.setImageDrawable(null);
            }

            nicknameTextView.setText(item.name);
            String telString = "";
            // The phone number is shown only when it is longer than seven characters. An
            // 11-character dn2 is displayed, while a 7-character one or null leaves the field
            // blank.
            if (item.dn2 != null && item.dn2.length() > 7) {
                telString = item.dn2;
            }

            telTextView.setText(telString);
            typeTextView.setText(item.GetTypeString());
            switch (item.type) {
                case 1:
                    typeTextView.setBackgroundResource(R.drawable.v2_teacher_boder);
                    break;
                case 2:
                    typeTextView.setBackgroundResource(R.drawable.v2_student_boder);
                    break;
                case 3:
                    typeTextView.setBackgroundResource(R.drawable.v2_parent_boder);
                    break;
            }

            return convertView;
        }
    }

    private GetHeadPortraits getHeadPortraits;

    public class GetHeadPortraits extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Avatars are fetched one after another on this background thread. A malformed URL or
            // a failed read logs the error and moves on to the next member, leaving that member's
            // headPortraits unchanged.
            for (FriendMem item : userListData) {
                try {
                    URL picUrl = new URL(item.avatar);
                    InputStream in = picUrl.openStream();
                    try {
                        // The decoded bitmap is stored on the member object itself, where
                        // UserAdapter picks it up on its next redraw.
                        item.headPortraits = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed even when decoding throws.
                        in.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A single refresh runs after every avatar has been attempted, so avatars appear
            // together rather than one at a time.
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        // Only a running task is cancelled. cancel(true) interrupts the download thread and keeps
        // onPostExecute from running.
        if (getHeadPortraits != null && getHeadPortraits.getStatus() == AsyncTask.Status.RUNNING) {
            getHeadPortraits.cancel(true);
        }
        super.onStop();
    }
}
