/*
 * Composes and sends a message of one of six kinds: a new message, a reply, a forward or a
 * reopened draft. initParmas fills the recipient, reply and sendType fields from a passed SmsDraft
 * or from intent extras, and setView adapts the screen to that mode. A SendSmsTask then posts the
 * text through ChmobileApplication.client off the main thread. Leaving with unsent text offers to
 * store it as an SmsDraft, replacing any draft that was opened. sendType is a 1-based index shared
 * by the title array and the send parameter array, so it must be 1 to 6.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.SmsDraftDaoImpl;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.DateTimePickerDialog;

@SuppressWarnings("deprecation")
public class WriteSmsActivity extends BaseActivity2 {

    private TextView tvContactNames;
    private EditText etContent;
    private int sendType;

    private long replyMsgId;
    private CheckBox cbJzzc;
    /**
     * Request code for the recipient picker; onActivityResult only reacts to this code together
     * with RESULT_OK.
     */
    private final int REQUEST_GET_CONTACTORS = 1;
    private int contactorNum;
    private String contactorNames;
    private String contactorIds;
    private String contactorClassIds;
    private String replyName;
    private SmsDraft draft;
    private SmsDraftDaoImpl draftDaoImpl;
    private Button btnTime;
    private DateTimePickerDialog dateTimePicKDialog;
    private String forwardContent;
    /**
     * Screen titles indexed by sendType - 1; setView may overwrite the title for replies and
     * forwards.
     */
    private final String[] titleStrs = new String[]{
            "发短信",
            "发办公短信",
            "发作业",
            "发通知",
            "回复",
            "回复"};
    /**
     * Value sent to the server for each sendType, also indexed by sendType - 1; for example
     * sendType 3 sends 14.
     */
    private final int[] sendTypeparams = new int[]{8, 1, 14, 2, 6, 7};

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_write_sms);
    }

    @Override
    protected void initParmas() {
        draftDaoImpl = new SmsDraftDaoImpl(context);
        // A draft takes priority over every intent extra; forwarded content and class ids are not
        // restored from it.
        draft = (SmsDraft) getIntent().getSerializableExtra("draft");
        if (draft != null) {
            sendType = draft.sendType;
            contactorNum = draft.num;
            contactorNames = draft.receiverNames;
            contactorIds = draft.receiverIds;
            replyMsgId = draft.replyMsgId;
            replyName = draft.replyName;

        } else {
            sendType = getIntent().getIntExtra("send_type", 0);
            // Types 5 and 6 are always replies to one sender, so the recipient is fixed to the
            // reply_id extra.
            if (sendType == 5 || sendType == 6) {
                contactorNum = 1;
                contactorIds = getIntent().getStringExtra("reply_id");
                replyName = getIntent().getStringExtra("reply_name");
                replyMsgId = getIntent().getLongExtra("msg_id", 0);
            }
            // Type 2 is a reply only when a nonzero msg_id came in; otherwise the user picks
            // recipients as usual.
            if (sendType == 2) {
                replyMsgId = getIntent().getLongExtra("msg_id", 0);
                if (replyMsgId != 0) {
                    contactorNum = 1;
                    contactorIds = getIntent().getStringExtra("reply_id");
                    replyName = getIntent().getStringExtra("reply_name");
                }
            }
            // A non-null value switches setView into forward mode.
            forwardContent = getIntent().getStringExtra("content");
        }
    }

    @Override
    protected void initView() {
        tvContactNames = (TextView) findViewById(R.id.contact_name);
        etContent = (EditText) findViewById(R.id.sms_edit);
        cbJzzc = (CheckBox) findViewById(R.id.cb_jzzc);
        btnTime = (Button) findViewById(R.id.time);
    }

    @Override
    protected void setView() {
        if (draft != null) {
            // Drafts store the check box state as 1 or 0.
            cbJzzc.setChecked(draft.jzzcCb == 1 ? true : false);
            etContent.setText(draft.content);
            btnTime.setText(draft.timing);
            tvContactNames.setText(draft.receiverNames);
        }
        ((TextView) findViewById(R.id.title)).setText(titleStrs[sendType - 1]);
        // Only users of type 1 get the check box row and the timed-send button.
        if (ChmobileApplication.mUser.type != 1) {
            findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
            findViewById(R.id.sms_timer_btn).setVisibility(View.GONE);
        }
        if (sendType == 2) {
            findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
        }
        // Reply mode locks the recipient: the contacts row gets no click listener and is made
        // unclickable, and content is capped at 140 characters.
        if (replyMsgId != 0) {
            tvContactNames.setText(replyName);
            findViewById(R.id.sms_timer_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
            findViewById(R.id.rl_contacts).setClickable(false);
            ((TextView) findViewById(R.id.title)).setText("回复");
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        } else {
            findViewById(R.id.rl_contacts).setOnClickListener(this);
        }
        // Runs after the reply branch, so a forward's title and settings win if both apply.
        if (forwardContent != null) {
            findViewById(R.id.sms_timer_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.title)).setText("转发");
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
            etContent.setText(forwardContent);
        }
        // Clicks on these views go to onClick below; rl_contacts is registered separately above,
        // and only outside reply mode.
        AppUtils.setOnClickForViews(this, new int[]{R.id.back, R.id.titlebtn_send, R.id.ll_jzzc,
                R.id.sms_timer_btn}, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 退出页面
                // Non-empty text asks whether to save a draft, and that dialog finishes the
                // activity whichever button is pressed.
                if (etContent.getText().length() != 0) {
                    showSaveDraftDialog();
                } else {
                    finish();
                }
                break;
            case R.id.titlebtn_send:// 提交
                sendsms();
                break;
            case R.id.sms_timer_btn:// 定时发送

                // The picker is built once and reused; it writes the chosen time into btnTime,
                // whose text is later sent and saved as the timing.
                if (dateTimePicKDialog == null) {
                    dateTimePicKDialog = new DateTimePickerDialog(this, R.style.customDialog);
                    dateTimePicKDialog.setCheckBox((CheckBox) findViewById(R.id.cb_dsfs));
                }
                dateTimePicKDialog.dateTimePicKDialog(btnTime, 0);
                break;
            case R.id.rl_contacts:// 选择收件人
                Intent intent = new Intent(context, SelectContactGroupActivity.class);
                intent.putExtra("send_type", sendType);
                // Type 1 limits the picker to a single selection.
                if (sendType == 1) {
                    intent.putExtra("multi_selectable", false);
                }
                startActivityForResult(intent, REQUEST_GET_CONTACTORS);
                break;
            case R.id.ll_jzzc:
                cbJzzc.setChecked(cbJzzc.isChecked() ? false : true);
                break;

            default:
                break;
        }
    }

    private AsyncTask<?, ?, ?> task;

    private void sendsms() {
        // Recipients are checked before content, so only the first missing item is reported.
        if (contactorNum <= 0) {
            AlertUtil.showText(context, "请选择联系人");
        } else if (TextUtils.isEmpty(etContent.getText().toString())) {
            AlertUtil.showText(context, "不能发送空消息");
        } else {
            // Any earlier send task is handed to CleanUtil.cancelTask before a new one starts, and
            // the field always holds the latest task.
            CleanUtil.cancelTask(task);
            task = new SendSmsTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous recipients unchanged.
        if (requestCode == REQUEST_GET_CONTACTORS && resultCode == RESULT_OK) {
            contactorNames = data.getStringExtra("contact_names");
            contactorNum = data.getIntExtra("num", 0);
            contactorIds = data.getStringExtra("ids");
            contactorClassIds = data.getStringExtra("classids");
            LogUtil.i("TAG", "contactorClassIds:" + contactorClassIds);
            tvContactNames.setText(contactorNames);
        }
    }

    private class SendSmsTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在提交...");
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = null;
            try {
                // Uses the recipients, text, check box and timing text as they stand when the task
                // runs; replyMsgId is 0 unless replying.
                result = ChmobileApplication.client.sendSMS(context, 0, contactorIds, etContent
                        .getText().toString(), sendTypeparams[sendType - 1], replyMsgId, cbJzzc
                        .isChecked(), btnTime.getText().toString());
            } catch (Exception e) {
                // Any exception leaves result null, which onPostExecute reports as a failure.
                LogUtil.i("TAG", "sendSMS exception:" + e);

            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null) {
                // Only result 1 counts as success: the opened draft is deleted and the screen
                // closes. A failure keeps the screen and its text for another try.
                if (result.result == 1) {
                    if (draft != null)// 发送成功后删除所发短信草稿
                        draftDaoImpl.delete(draft.get_id());
                    AlertUtil.showText(context, "发送成功");
                    finish();
                } else {
                    AlertUtil.showText(context, "发送失败！");
                }
            } else {
                AlertUtil.showText(context, "发送失败！");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back with text is consumed here so the dialog decides whether to close; empty text falls
        // through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && etContent.getText().length() != 0) {
            showSaveDraftDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void showSaveDraftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage(
                "是否保存草稿").setNegativeButton("取消", dialogOnclickListener).setPositiveButton(
                "确定", dialogOnclickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    saveDraft();
                    break;

                default:
                    break;
            }
            finish();
        }
    };

    private void saveDraft() {
        // Saving replaces rather than adds: the draft this screen was opened from is deleted
        // before a new row is inserted.
        if (draft != null) {
            draftDaoImpl.delete(draft.get_id());
        }
        SmsDraft sms = new SmsDraft();
        sms.timeStamp = System.currentTimeMillis();
        sms.account = ChmobileApplication.mUser.id;
        // startType is 2 for type 2 and 1 for every other type.
        sms.startType = (sendType == 2) ? 2 : 1;
        sms.sendType = sendType;
        sms.receiverIds = contactorIds;
        sms.num = contactorNum;
        sms.replyName = replyName;
        sms.receiverNames = contactorNames;
        sms.replyMsgId = replyMsgId;
        sms.content = etContent.getText().toString();
        sms.jzzcCb = cbJzzc.isChecked() ? 1 : 0;
        // Stores the button text as it is, whether or not a time was picked.
        sms.timing = btnTime.getText().toString();
        SmsDraftDaoImpl imp = new SmsDraftDaoImpl(context);
        imp.insert(sms);
    }
}
