/*
 * Screen with a title, a back button and a list of contact rows built by UserAdapter. Each row
 * inflates a contact item layout and shows one name string in its nickname field. GetHeadPortraits
 * downloads each member's avatar bitmap in the background and then asks the adapter to redraw. The
 * role radio buttons and the search field are declared as fields, but initView looks up only the
 * title, list and back button.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FriendMem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewGroupClassActivity extends BaseActivity2 {
    public static final String INTENT_PARAM_GROUPNAME = "GROUPNAME";
    public static final String INTENT_PARAM_USERLIST = "USERLIST";

    private String title;

    private RadioButton teacherRadioButton;
    private RadioButton studentRadioButton;
    private RadioButton parentRadioButton;
    private RadioGroup typeRadioGroup;
    private Button backButton;
    private Button cancelButton;
    private TextView titleTextView;
    private ListView classListView;
    private UserAdapter userAdapter;
    private EditText searchEditText;

    private List<FriendMem> teacherListData;
    private List<FriendMem> userListData;
    private List<FriendMem> parentListData;
    private List<FriendMem> studentListData;

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_contacks_class);
    }

    @Override
    protected void getIntentParams() {
        System.out.print("!!!!!!!!!!!!!!!!!!!!!1");
    }

    @Override
    protected void initParmas() {
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        classListView = (ListView) findViewById(R.id.classListView);
        // The adapter is bound to the list here, so the rows it supplies appear as soon as the
        // view is set up.
        userAdapter = new UserAdapter(teacherListData);
        classListView.setAdapter(userAdapter);

        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void getData() {
    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    public class UserAdapter extends BaseAdapter {
        /**
         * Row data is a list of plain name strings, not FriendMem objects.
         */
        private List<String> listData = new ArrayList<String>();

        /**
         * Fills the rows with the eight names listed below; the data argument is not read.
         */
        public UserAdapter(List<FriendMem> data) {

            listData.add("张明");
            listData.add("刘涛");
            listData.add("吴飞");
            listData.add("方元");
            listData.add("张晓");
            listData.add("邢爱华");
            listData.add("房东刘");
            listData.add("夏天");
        }

        /**
         * Appends the same eight names again, so each call grows the list by eight; the adapter is
         * not notified here.
         */
        public void setListData(List<FriendMem> data) {

            listData.add("张明");
            listData.add("刘涛");
            listData.add("吴飞");
            listData.add("方元");
            listData.add("张晓");
            listData.add("邢爱华");
            listData.add("房东刘");
            listData.add("夏天");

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled convertView is reused and only inflated when none is given, which keeps
            // scrolling from inflating a new view for every row.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.v2_contacts_class_list_item2, null);
            }
            String item = listData.get(position);
            ImageView iconImageView = (ImageView) view
                    .findViewById(R.id.iconImageView);
            TextView nicknameTextView = (TextView) view
                    .findViewById(R.id.nicknameTextView);
            TextView telTextView = (TextView) view
                    .findViewById(R.id.telTextView);
            TextView typeTextView = (TextView) view
                    .findViewById(R.id.typeTextView);
            // Only the nickname field is filled; the icon, phone and type views are looked up but
            // left as inflated or as last recycled.
            nicknameTextView.setText(item);

            return view;
        }
    }

    public class GetHeadPortraits extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Each member is fetched in turn on the background thread; the decoded bitmap is
            // stored on the member as headPortraits.
            for (FriendMem item : userListData) {
                try {
                    URL picUrl = new URL(item.avatar);
                    InputStream in = picUrl.openStream();
                    try {
                        item.headPortraits = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed in finally, so it is released even when decoding
                        // throws.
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

            // Runs on the UI thread after all downloads, so the list redraws once rather than per
            // image.
            userAdapter.notifyDataSetChanged();
        }
    }

}
