/*
 * Shows the logged-in user's profile (avatar, name, nickname, phone, sex and birthday) and lets
 * the user change the avatar, sex and birthday. GetUserInfoTask fills the shared userinfo field
 * off the UI thread and then fills the views. Both edit dialogs read userinfo. A sex pick flows
 * through RadioOnClick into ChangeSexTask, and the birthday dialog's confirm button starts
 * ChangeBirthdayTask. On success each task writes the new value back into the views and into
 * userinfo. setView relies on the views found in initView, so initView must run first.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.SendPhotoActivity;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.PhotoUploadDialog;
import com.telnenix.api.school.android.ClientException;

public class MyUserInfoActivity extends BaseActivity2 implements ActionSheet.OnActionSheetSelected,
        DialogInterface.OnCancelListener {

    private ImageView iconImageView;
    private TextView nameTextView;
    private TextView nicknameTextView;
    private TextView telTextView;
    private TextView sexTextView;
    private TextView birthdayTextView;
    private RelativeLayout moreLayout;

    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;

    private AlertDialog adSex; // 修改性别对话框
    private AlertDialog adChangeBirthday; // 修改生日选择框
    private DatePicker datePicker;

    private AsyncTask<?, ?, ?> changeBirthdayTask;

    private V2User userinfo;

    /**
     * Read from the application when the activity object is created; its id builds the avatar URL
     * in getData and onActivityResult.
     */
    private User user = ChmobileApplication.mUser;

    private GetUserInfoTask getUserInfoTask;

    /**
     * Created in setView with -1, so no option is checked until GetUserInfoTask matches the loaded
     * sex to an index.
     */
    private RadioOnClick radioOnClick = null;
    /**
     * The position in this array is the index RadioOnClick stores; the label at that position is
     * both the text sent to the server and the text matched against userinfo.sex.
     */
    private String[] sexRadio = new String[] { "男", "女", "保密" };
    private Button backButton;
    private final int DIALOG_BIRTHDAY = 1;

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_my_user_info);
    }

    @Override
    protected void initView() {
        iconImageView = (ImageView) findViewById(R.id.iconImageView);
        backButton = (Button) findViewById(R.id.backButton);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nicknameTextView = (TextView) findViewById(R.id.nicknameTextView);
        telTextView = (TextView) findViewById(R.id.telTextView);
        sexTextView = (TextView) findViewById(R.id.sexTextView);
        birthdayTextView = (TextView) findViewById(R.id.birthdayTextView);
        moreLayout = (RelativeLayout) findViewById(R.id.moreLayout);
        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthdayLayout);
    }

    @Override
    protected void setView() {
        radioOnClick = new RadioOnClick(-1);
        iconImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uploading a new avatar needs mounted external storage; otherwise only a toast is
                // shown.
                if (!Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    AlertUtil.showText(context, "请插入sd卡！");
                } else {
                    // This activity is passed as the context, as the selection listener
                    // (onClickActionSheet) and as the cancel listener (onCancel).
                    PhotoUploadDialog pud = new PhotoUploadDialog();
                    pud.showSheet(MyUserInfoActivity.this,
                            MyUserInfoActivity.this, MyUserInfoActivity.this);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is built once, so its initially checked item is the index held at the
                // first click; later setIndex calls do not rebuild it.
                if (adSex == null) {
                    adSex = new AlertDialog.Builder(context)
                            .setTitle("选择性别")
                            .setSingleChoiceItems(sexRadio,
                                    radioOnClick.getIndex(), radioOnClick)
                            .create();
                }

                adSex.show();
            }
        });
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Built on first use from the shared date/time layout, with the time picker hidden
                // so only a date can be chosen.
                if (adChangeBirthday == null) {
                    View v = LayoutInflater.from(context).inflate(
                            R.layout.datetime_picker, null);
                    datePicker = (DatePicker) v.findViewById(R.id.datepicker);
                    v.findViewById(R.id.timepicker).setVisibility(View.GONE);
                    adChangeBirthday = new AlertDialog.Builder(context)
                            .setTitle("选择日期")
                            .setView(v)
                            .setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            String year = String
                                                    .valueOf(datePicker
                                                            .getYear());
                                            // DatePicker months are zero-based, so March gives
                                            // getMonth() == 2 and the string "3";
                                            // ChangeBirthdayTask later pads it to "03".
                                            String month = String
                                                    .valueOf(datePicker
                                                            .getMonth() + 1);
                                            String day = String
                                                    .valueOf(datePicker
                                                            .getDayOfMonth());
                                            // A new request starts only when
                                            // CleanUtil.isAsynctaskFinished accepts the previous
                                            // task, so repeated confirms do not stack requests.
                                            if (CleanUtil
                                                    .isAsynctaskFinished(changeBirthdayTask)) {
                                                changeBirthdayTask = new ChangeBirthdayTask()
                                                        .execute(year, month,
                                                                day);
                                            }
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();

                    // 更新datepicker
                    if (userinfo != null) {
                        // Fallback date is 1 January 1980, because month 0 is January. A monthday
                        // of "0315" parses to month 2 and day 15. If parsing fails partway, any
                        // value already parsed is kept and the rest stay at the defaults.
                        int year = 1980;
                        int month = 0;
                        int day = 1;
                        try {
                            year = Integer.parseInt(userinfo.year);
                            month = Integer
                                    .parseInt(userinfo.monthday.substring(0, 2)) - 1;
                            day = Integer
                                    .parseInt(userinfo.monthday.substring(2, 4));
                        } catch (Exception e) {
                        }
                        // This runs only if the profile had loaded before the first click.
                        // Otherwise GetUserInfoTask updates the picker once the picker exists.
                        datePicker.updateDate(year, month, day);
                    }
                }
                adChangeBirthday.show();
            }
        });
    }

    @Override
    protected void getData() {
        // 加载新头像
        ImageDownloader.detelefile(AppUtils.getUserProfileUrl(user.id));
        // The same delete-then-download pair runs again in onActivityResult after an upload
        // returns result code 200.
        ImageDownloader.getinstace(context).download(
                AppUtils.getUserProfileUrl(user.id), iconImageView);

        // 加载用户信息
        getUserInfoTask = new GetUserInfoTask();
        // Kept in a field so that onDestroy can cancel it.
        getUserInfoTask.execute();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClickActionSheet(int whichButton, Object param) {
        Intent intent = new Intent(this, SendPhotoActivity.class);
        // Button 1 sends photo_type 0 and button 2 sends photo_type 1. Button 3 adds no extra, and
        // every case still opens SendPhotoActivity with request code 101.
        switch (whichButton) {
            case 1:
                intent.putExtra("photo_type", 0);
                break;
            case 2:
                intent.putExtra("photo_type", 1);
                break;
            case 3:
                break;
        }
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; 200 reloads the avatar, and any other code leaves it as
        // it is.
        switch (resultCode) {
            case 200:
                ImageDownloader
                        .detelefile(AppUtils.getUserProfileUrl(user.id));
                ImageDownloader.getinstace(context).download(
                        AppUtils.getUserProfileUrl(user.id), iconImageView);
                break;
        }
    }

    /**
     * Static launcher that packs the user id and the fromchatview flag as extras before starting
     * this screen.
     */
    public static void showmySelfInfo(Context from, long userId, boolean fromwhere) {
        Intent intent = new Intent(from, MyUserInfoActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("fromchatview", fromwhere);
        from.startActivity(intent);
    }

    /************ 异步加载用户信息 ************/
    protected class GetUserInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // On ClientException userinfo keeps its old value (null on first load), so
                // onPostExecute then leaves the views unchanged.
                userinfo = getApi().getLoggedUserInfo(context);
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (userinfo != null) {
                nicknameTextView.setText(userinfo.nickname);
                nameTextView.setText(userinfo.name);
                sexTextView.setText(userinfo.sex);
                String telString;
                // A number is shown only when it is longer than 7 characters; otherwise the field
                // is blank.
                if (userinfo.dn != null && userinfo.dn.length() > 7) {
                    telString = userinfo.dn;
                } else {
                    telString = "";
                }
                telTextView.setText(telString);
                // 修改显示生日的样式
                String birthday = userinfo.year + '-' + userinfo.monthday;
                // Inserts a dash before the last two characters. Year "1990" and monthday "0315"
                // give "1990-0315", which becomes "1990-03-15"; a three-digit "315" gives
                // "1990-3-15".
                int length = birthday.length();
                String bir1 = birthday.substring(0, length - 2);
                String bir2 = birthday.substring(length - 2);
                birthday = bir1 + '-' + bir2;
                // A null year or monthday shows up as the text "null" in the built string, so such
                // a birthday is not displayed.
                if (!birthday.contains("null") && userinfo.monthday != null
                        && userinfo.monthday.length() >= 3) {
                    birthdayTextView.setText(birthday);
                    int year = Integer.parseInt(userinfo.year);
                    if (userinfo.monthday.length() == 3) {
                        userinfo.monthday = '0' + userinfo.monthday; // 月份补齐为两位，如 '0103'
                    }
                    // Minus one converts the month to DatePicker's zero-based form; "0315" gives
                    // month 2 and day 15.
                    int month = Integer.parseInt(userinfo.monthday
                            .substring(0, 2)) - 1;
                    int day = Integer.parseInt(userinfo.monthday.substring(2, 4));
                    // The picker exists only after the birthday dialog has been opened once; if it
                    // doesn't exist yet, the dialog reads userinfo when it is first built.
                    if (datePicker != null) {
                        datePicker.updateDate(year, month, day);
                    }
                }
                // The listener is attached only after a successful load, so taps on the "more" row
                // before then do nothing. The loaded V2User is handed on under the "USER" key.
                moreLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                ContacksUserInfoDetailActivity.class); // 将数据传入下一个Activity
                        intent.putExtra("USER", userinfo);
                        startActivity(intent);// 启动Activity
                    }
                });
                // If no option equals the loaded sex, the index keeps its previous value.
                for (int i = 0; i < sexRadio.length; i++) {
                    if (sexRadio[i].equals(userinfo.sex)) {
                        radioOnClick.setIndex(i);
                    }
                }
            }

        }

    }

    /********** 修改性别 *************/
    class RadioOnClick implements DialogInterface.OnClickListener {
        /**
         * Index of the currently chosen sex option; -1 means none is known.
         */
        private int index;

        public RadioOnClick(int index) {
            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * In a single-choice list whichButton is the tapped item's position. Every tap sends a
         * request and closes the dialog, even when the same option is picked again.
         */
        public void onClick(DialogInterface dialog, int whichButton) {
            setIndex(whichButton);
            new ChangeSexTask().execute(whichButton);
            dialog.dismiss();
        }
    }

    private class ChangeSexTask extends AsyncTask<Integer, Void, Boolean> {
        private int index = -1;

        @Override
        protected Boolean doInBackground(Integer... args) {
            // The index is kept in the task so that onPostExecute shows the same label that was
            // sent.
            index = args[0];
            boolean res;
            try {
                // The label text itself, such as "女", is sent, not its index.
                res = getApi().changeSex(context, sexRadio[index]);
            } catch (ClientException e) {
                e.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The view and userinfo change only on success, while the toast reports either
            // outcome.
            if (result) {
                sexTextView.setText(sexRadio[index]);
                if (userinfo != null) {
                    userinfo.sex = sexRadio[index];
                }
            }
            String s = result ? "成功" : "失败";
            Toast.makeText(context, "性别修改" + s + "。", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private class ChangeBirthdayTask extends AsyncTask<String, Void, Boolean> {
        private String year;
        private String month;
        private String day;

        @Override
        protected Boolean doInBackground(String... args) {
            year = args[0];
            // Single digits are padded, so "3" becomes "03"; the server receives year "1990" and
            // monthday "0307".
            month = args[1].length() == 1 ? "0" + args[1] : args[1];
            day = args[2].length() == 1 ? "0" + args[2] : args[2];
            boolean res;
            try {
                res = getApi().changeBirthday(context, year, month + day);
            } catch (ClientException e) {
                e.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Writes the saved values back into userinfo so the detail screen opened from the
                // "more" row matches what the server accepted; the display reads e.g.
                // "1990-03-07".
                String birthday = year + "-" + month + "-" + day;
                if (userinfo != null) {
                    userinfo.year = year;
                    userinfo.monthday = month + day;
                }
                birthdayTextView.setText(birthday);
            }
            String s = result ? "成功" : "失败";
            Toast.makeText(context, "生日修改" + s + "。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the profile load before the base class tears down, so the task stops early if
        // cancellation takes effect.
        CleanUtil.cancelTask(getUserInfoTask);
        super.onDestroy();
    }

}
