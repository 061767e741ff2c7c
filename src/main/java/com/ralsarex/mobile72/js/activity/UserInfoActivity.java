/*
 * Shows one user's profile: the signed-in user when started with the mine action, or a User passed
 * in the "user" extra. onCreate picks the user and finishes with a message if there is none;
 * otherwise initview fills the name and avatar at once and getUserInfoTask starts. The task
 * fetches the full UserInfo from the client in the background behind the progress dialog, then
 * fills sex, age, constellation, phone, area, classes, email and summary on the UI thread. The
 * class label opens mPopupWin, which lists every class of the user; its adapter is set only after
 * the task returns.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.SimpleListPopupWindow;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class UserInfoActivity extends BasetaskActivity {

  
    private User user;

    private TextView constellation;

    private TextView clazz;

    private TextView age;

    private TextView area;

    private ImageView avatar;
    private TextView name;
    private TextView sex;
    private TextView tel;
    private TextView email;
    private TextView personsummary;
    private TextView titlebar_label;
    private Button back_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo);
        // The mine action shows the signed-in user held by the application; any other action
        // expects a User object in the extras under "user".
        if ("com.ralsarex.mobile72.js.userinfo.mine".equals(this.getIntent().getAction())) {
            user = ChmobileApplication.mUser;
        } else {
            user = (User) getIntent().getExtras().get(
                    "user");
        }
        // Without a user neither the views nor the task are set up; the activity only shows the
        // alert and finishes.
        if (user == null) {
            AlertUtil.showText(this, "找不到信息.");
            this.finish();
        } else {
            // initview must run first because it binds the views and creates mPopupWin, and
            // onPostExecute writes to all of them. The running task is kept in the base class's
            // task field.
            initview();
            task = new getUserInfoTask().execute();
        }
    }

    private void initview() {
        constellation = (TextView) findViewById(R.id.constellation);
        constellation.setSelected(true);
        name = (TextView) findViewById(R.id.name);
        name.setSelected(true);
        tel = (TextView) findViewById(R.id.tel);
        tel.setSelected(true);
        back_button = (Button) findViewById(R.id.back_button);
        area = (TextView) findViewById(R.id.area);
        area.setSelected(true);
        sex = (TextView) findViewById(R.id.sex);
        avatar = (ImageView) findViewById(R.id.avatar);
        clazz = (TextView) findViewById(R.id.clazz);
        clazz.setSelected(true);
        age = (TextView) findViewById(R.id.age);
        age.setSelected(true);
        email = (TextView) findViewById(R.id.email);
        email.setSelected(true);
		titlebar_label = (TextView) findViewById(R.id.titlebar_label);
        personsummary = (TextView) findViewById(R.id.personsummary);
        // Only the name and avatar come from the passed User; everything else waits for the
        // background fetch.
        name.setText(User.getName(user));
        // Drops the last six characters of profile_url and appends "big", e.g. "a/x123456" becomes
        // "a/xbig". A URL shorter than six characters is not downloaded.
        if (user.profile_url.length() >= 6) {
            ImageDownloader
                    .getinstace(getApplicationContext())
                    .download(
                            user.profile_url.substring(0,
                                    user.profile_url.length() - 6) + "big", avatar);
        }
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });
        mPopupWin = new SimpleListPopupWindow(this);
        // Popup rows get no click handler here, so the popup only displays the list.
        mPopupWin.setOnItemClickListener(null);
    }

    private class getUserInfoTask extends AsyncTask<Void, Void, UserInfo> {

        @Override
        protected UserInfo doInBackground(Void... params) {
            // Stays null when the client throws; doError receives the exception, and onPostExecute
            // then skips filling the views.
            UserInfo userInfo = null;
            try {
                userInfo = ChmobileApplication.client.getUserInfo(
                        UserInfoActivity.this, user.id);
            } catch (ClientException e) {
                doError(e);
            }
            return userInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed in onPostExecute whether or not the fetch
            // succeeded.
            mProgressDialog.setMessage("loading");
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(final UserInfo result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null) {
                sex.setText(TextUtil.checkstringnull(result.user.sex));
                age.setText(TextUtil.checkstringnull(result.age));
                constellation.setText(TextUtil
                        .checkstringnull(result.constellation));
                try 
                {
	                if(result.user.dn!=null)
	                {
	                	// Only numbers accepted by isMobileNO are shown. They are masked by
	                	// keeping the first three characters and everything from the eighth on, so
	                	// 13812345678 becomes 138****5678. Any other number leaves tel unchanged.
	                	if(TextUtil.isMobileNO(result.user.dn)){
	                		String showTelNo = result.user.dn.substring(0, 3)
	                		+ "****" + result.user.dn.substring(7);
	                		tel.setText(TextUtil.checkstringnull(showTelNo));
	                	}
	                }
	            } catch (Exception e) {
	            	// Any exception while masking, such as a number too short for substring(7),
	            	// empties the field.
	            	e.printStackTrace();
	            	tel.setText("");
	            }
                String strArea=null;
                // An empty area or the literal "nullnull" is replaced by the fallback label.
                if(!TextUtils.isEmpty(result.area)&&!result.area.equals("nullnull"))
                	strArea=result.area;
                else 
                	strArea="地址不详";
				area.setText(strArea);
                final List<Clazz> clazzs = result.user.clazz;
                // The label shows only the first class, as school name, a space, then class name.
                // With no classes the label gets neither text nor a click handler, and the popup
                // gets no adapter.
                if (clazzs.size() > 0) {

                    
                    Clazz firstClazz = clazzs.get(0);
                    clazz.setText(firstClazz.school.name+" "+firstClazz.name);
                    clazz.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPopupWin.show(clazz);
                        }
                    });
                    mPopupWin
                            .setAdapter(new SimpleListPopupWindow.PopupWinAdapter<Clazz>(
                                    UserInfoActivity.this, clazzs) {

                                @Override
                                public void bindData(int position,
                                        TextView view, Clazz data) {
                                    view.setText(data.school.name+" "+data.name);
                                    // Each popup row uses the same school-and-class text as the
                                    // label, at 12sp.
                                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                }
                            });
                } 
                email.setText(TextUtil.checkstringnull(result.email));
                personsummary.setText(TextUtil.checkstringnull(result.summary));
            }
        }
    }

    /**
     * Created in initview and shared by the class label's click handler and the adapter that
     * onPostExecute sets.
     */
    SimpleListPopupWindow mPopupWin;
}
