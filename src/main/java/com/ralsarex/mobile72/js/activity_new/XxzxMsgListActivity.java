/*
 * Shows one category of pushed messages, picked by the msg_type extra, as a paged pull-to-refresh
 * list inside a ViewPager that holds a single page. getData starts two background jobs: one
 * uploads locally stored operation records, the other fetches the next page of messages, and each
 * pull fetches one more page and appends it to msgs, which backs ListAdapter. Tapping a row marks
 * it read, opens a detail, flow or web screen and, for types 5 to 7, logs the tap. A long press
 * asks to delete the message on the server and removes the row locally on success. The adapter and
 * the click handler share read flags kept in SharedPreferences, plus the tmp and delPos fields.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.ListPagerAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.LogOperateRecordDaoImpl;
import com.ralsarex.mobile72.js.data.model.GetMessagePushListRet;
import com.ralsarex.mobile72.js.data.model.LogOperateRecord;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.PushMessage;
import com.ralsarex.mobile72.js.data.model.PushMessageContentWrapper;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.task.ClientLogAddTask;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.ClientParameters;
import com.telnenix.api.school.android.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 新消息消息列表
 *
 */
public class XxzxMsgListActivity extends BaseActivity2{

    private LayoutInflater mInflater;
    private ViewPager mPager;
    private List<View> listViews;

    private TextView title;
    private ListView lvMsg;
    /**
     * Holds the decoded content of whichever row was handled last; both getView and the click
     * handler overwrite it.
     */
    private PushMessageContentWrapper tmp = null;

    /**
     * Message category from the intent; getPushMsgType maps it to the server's type, and the click
     * handler uses it to choose a log entry.
     */
    private int msgType = 0;

    private List<PushMessage> msgs = new ArrayList<PushMessage>();
    private ListAdapter adapter;
    /**
     * Last page loaded successfully, 0 before any load; a fetch always asks for page + 1 and only
     * advances this value on success.
     */
    private int page;
    /**
     * Set to false once a page comes back with fewer than PAGE_SIZE items or with no data; it only
     * changes the footer text.
     */
    private boolean hasMore = true;
    private View footerView;

    private AsyncTask<?, ?, ?> taskSendLog;

    /**
     * Index into msgs of the long-pressed row, or -1 when the press fell on position 0.
     */
    private int delPos = 0;
    /**
     * Server id of the message to delete; DeleteMessagePushTask reads it when it runs.
     */
    private long positionId;
    private AsyncTask<?, ?, ?> task;

    /**
     * Static and only assigned in getView, so it stays null until at least one row has been drawn;
     * the click handler checks for null before writing flags.
     */
    private static SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private AsyncTask<?, ?, ?> clientLogAddTask;

    private AsyncTask<?, ?, ?> deleteMessagePushTask;

    private AdapterView.OnItemLongClickListener lvMsgItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // List positions are one ahead of msgs indexes: position 3 maps to msgs.get(2), and
            // position 0 gives -1, which matches no message.
            delPos = position - 1;

            PushMessageContentWrapper pressed = delPos != -1 ? IMChatService.getPushMessageContentWrapper(msgs.get(delPos).context) : null;
            int rr = pressed != null ? pressed.messageType : 0;

            System.out.print(Integer.toString(rr));

            // Rows whose decoded messageType is 1 cannot be deleted, and neither can position 0;
            // both get the same refusal toast.
            if (delPos != -1 && rr != 1) {

                AppUtils.showAlertDialog(context, "删除提示", "确定删除？", "删除", listener);

            } else {
                Toast.makeText(context, "对不起，最新活动不可删除!", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        private OnPosAndNegButtonClickListener listener = new OnPosAndNegButtonClickListener() {

            @Override
            public void onPosButtonClick() {
                // DeleteMessagePushTask reads positionId from a field, not arguments, and keeps
                // the delPos it was created with, because that index is what gets removed.
                positionId = msgs.get(delPos).id;
                if(CleanUtil.isAsynctaskFinished(deleteMessagePushTask)){
                    deleteMessagePushTask = new DeleteMessagePushTask().execute();
                }
            }

            @Override
            public void onNegButtonClick() {

            }

        };

    };

    @Override
    protected void setMainView() {


        setContentView(R.layout.xxzx_msg_list);
    }

    @Override
    protected void getIntentParams() {
        // With no extra the type is 0, which getPushMsgType also turns into server type 0.
        msgType = getIntent().getIntExtra("msg_type", 0);
    }

    @Override
    protected void initView() {
        mPager = (ViewPager) findViewById(R.id.vPager);

        title = (TextView) findViewById(R.id.title);
        title.setText(MsgBean.getMsgName(msgType));
        findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
    }

    @Override
    protected void setView() {



        this.mInflater = this.getLayoutInflater();
        this.listViews = new ArrayList<View>();

        // Builds the pager's only page; the ViewHold stored as its tag is how dofinish(0) later
        // reaches the list and the loading bar.
        View view = mInflater.inflate(R.layout.pulltorefreshlist, null);
        ViewHold vh = new ViewHold();
        vh.listview = (PullToRefreshListView)view.findViewById(R.id.list);
        vh.llloading = (LinearLayout)view.findViewById(R.id.llloading);
        view.setTag(vh);
        this.listViews.add(view);

        adapter = new ListAdapter();
        vh.listview.getRefreshableView().setAdapter(adapter);
        this.mPager.setAdapter(new ListPagerAdapter(this.listViews));

        footerView = LayoutInflater.from(this).inflate(R.layout.simplelistview_footer, null);
        vh.listview.getRefreshableView().setOnItemLongClickListener(lvMsgItemLongClickListener);

        vh.listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts a fetch only when no fetch is running, so a pull made during a load
                // starts nothing.
                if (CleanUtil.isAsynctaskFinished(task)) {
                    task = new GetMsgTask(page + 1).execute();
                }
            }
        });
        vh.listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int i = position - 1;
                if (i < 0) {
                    return;
                }
                // The read mark is kept only in memory for this session; the adapter shows it for
                // rows outside the special-id cases.
                msgs.get(i).isread = 1;
                adapter.notifyDataSetChanged();
                tmp = IMChatService.getPushMessageContentWrapper(msgs.get(i).context);
                // This one promotion title opens GetFlowActivity, but only while dateSubtract(10)
                // says its fixed cut-off has not passed; opening it sets the isclick0 flag.
                if (tmp.title.equalsIgnoreCase("新版特权-领流量")) {
                    if (dateSubtract(10)) {
                        if (sharedPreferences != null) {
                            saveLiulianUnReadNum(0, true);
                        }
                        Intent intent = new Intent(context, GetFlowActivity.class);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "对不起，活动已过期！", Toast.LENGTH_LONG).show();
                    }
                } else {

                    // Content ids 1 to 5 open a web page built from the id and set the matching
                    // isclick flag, so the row turns grey. Any other id opens XxzxDetailActivity
                    // with the message's server id.
                    if (tmp.id == 1 || tmp.id == 2 || tmp.id == 3 || tmp.id == 4 || tmp.id == 5) {

                        if (sharedPreferences != null) {
                            saveLiulianUnReadNum(tmp.id, true);
                        }
                        gotoWebViewActivity(Long.toString(tmp.id));
                    } else {

                        Intent intent = new Intent(context, XxzxDetailActivity.class);
                        intent.putExtra("id", msgs.get(i).id);
                        startActivity(intent);
                    }
                }

                // Each of types 5, 6 and 7 logs the tap with its own type number and label. Only
                // one log task runs at a time, so a tap made while an earlier log is still sending
                // is not logged.
                if (msgType == 5) {
                    if (CleanUtil.isAsynctaskFinished(clientLogAddTask)) {
                        clientLogAddTask = new ClientLogAddTask(XxzxMsgListActivity.this, 600201, 5, msgs.get(i).id, "最新活动").execute();
                    }
                } else if (msgType == 6) {
                    if (CleanUtil.isAsynctaskFinished(clientLogAddTask)) {
                        clientLogAddTask = new ClientLogAddTask(XxzxMsgListActivity.this, 600201, 6, msgs.get(i).id, "精彩话题").execute();
                    }
                } else if (msgType == 7) {
                    if (CleanUtil.isAsynctaskFinished(clientLogAddTask)) {
                        clientLogAddTask = new ClientLogAddTask(XxzxMsgListActivity.this, 600201, 7, msgs.get(i).id, "应用推荐").execute();
                    }
                }
            }

        });

    }

    /**
     * Called after every fetch, whether it succeeded or not, so the pull indicator and loading bar
     * never stay visible.
     */
    private void dofinish(int tabindex) {
        View view = listViews.get(tabindex);
        ViewHold vh = (ViewHold)view.getTag();
        vh.listview.onRefreshComplete();
        vh.llloading.setVisibility(View.GONE);
    }

    private class ViewHold {
        public PullToRefreshListView listview;
        public LinearLayout llloading;
    }

    /**
     * Maps activity types 5, 6 and 7 to server types 1, 2 and 3 (for example 6 - 4 = 2); any other
     * type maps to 0.
     */
    private int getPushMsgType() {

        int i = 0;
        switch (msgType) {
            case 5:
            case 6:
            case 7:
                i = msgType - 4;
                break;
        }

        return i;

    }

    @Override
    protected void getData() {

        // The record upload and the first page fetch run side by side, and each is skipped if its
        // earlier task is still running.
        if (CleanUtil.isAsynctaskFinished(taskSendLog)) {
            taskSendLog = new SendLogOperateRecord().execute();
        }

        if (CleanUtil.isAsynctaskFinished(task)) {
            task = new GetMsgTask(page + 1).execute();
        }


    }

    /**
     * Removes every space, then compares ignoring case, so "A b" and "ab" are equal.
     */
    static boolean compare(String word1, String word2) {
        word1 = word1.replace(" ", "");
        word2 = word2.replace(" ", "");
        return word1.equalsIgnoreCase(word2);

    }

    private String access_token;

    /**
     * Sends the content id, the current access token and a signature to WebViewActivity as one
     * URL.
     */
    private void gotoWebViewActivity(String url) {

        Intent intent = new Intent(context, WebViewActivity.class);

        access_token = ChmobileApplication.client.getAccessToken().getToken();
        // Uses the fourth "="-separated piece of the encoded parameter string as sig, so that
        // string has to contain at least three "=" signs.
        String[] s = getSig(url).split("=");
        String sig = s[3];

        intent.putExtra("uriPath", "https://school.example/active/client/gprs/index?access_token=" + access_token + "&id=" + url + "&v=3.0&sig=" + sig);
        intent.putExtra("UrlTitle", "最新活动");
        context.startActivity(intent);
    }

    /**
     * Returns null when encoding throws ClientException, because the exception is only printed.
     */
    private String getSig(String url) {
        ClientParameters params = new ClientParameters();
        params.add("id", url);
        String sig = null;
        try {
            sig = Utility.encodeUrl(params, ChmobileApplication.client.getAccessToken());
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return sig;

    }

    /**
     * Ids 1 to 5 write the flags isclick1 to isclick5, and every other id writes isclick0; id 7,
     * for example, sets isclick0. commit writes to disk at once, and sharedPreferences must
     * already be set.
     */
    private void saveLiulianUnReadNum(long id, boolean isclick) {
        editor = sharedPreferences.edit();

        if (id == 1) {
            editor.putBoolean("isclick1", isclick);
        } else if (id == 2) {
            editor.putBoolean("isclick2", isclick);
        } else if (id == 3) {
            editor.putBoolean("isclick3", isclick);
        } else if (id == 4) {
            editor.putBoolean("isclick4", isclick);
        } else if (id == 5) {
            editor.putBoolean("isclick5", isclick);
        } else {
            editor.putBoolean("isclick" + 0, isclick);
        }
        editor.commit();
    }


    /**
     * True while the current time is not past a fixed target moment. An argument of 10 or 50 picks
     * that target; any other value leaves the calendar at the moment it was created, so the result
     * is almost always false.
     */
    private boolean dateSubtract(int liuliang) {

        Calendar targetCal = Calendar.getInstance();
        if (liuliang == 10) {
            int year = 2014;
            int mouth = 8;
            int day = 1;
            targetCal.set(year, mouth, day, 0, 0, 0);
        } else if (liuliang == 50) {
            int year = 2014;
            int mouth = 9;
            int day = 1;
            targetCal.set(year, mouth, day, 0, 0, 0);
        }

        long msTarget = targetCal.getTimeInMillis();
        long ms = System.currentTimeMillis();

        if (ms <= msTarget) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null becomes "", every "##" is removed, and text longer than 40 characters is cut to its
     * first 40 with the suffix added; a 50-character string, for example, shows 40 characters plus
     * the suffix.
     */
    private String getShortMsg(String s){
        if (s == null)
            s = "";
        else {
            if (s.contains(("##")))
                s = s.replaceAll("##","");
            if (s.length() > 40)
                return s.substring(0, 40) + "。。。";
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebtn_cancel) {
            finish();
        }
    }

    /**
     * Draws straight from msgs. getItem and getItemId return placeholders, so the click listeners
     * look rows up in msgs by position.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgs == null ? 0 : msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.xxzx_msg_list_item, null);
            }
            tmp = IMChatService.getPushMessageContentWrapper(msgs.get(position).context);

            // Fetches the "save" preferences again on every row and stores them in the static
            // field that the click handler relies on.
            sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);

            // For the promotion row and for ids 1 to 5, the stored isclick flag decides grey or
            // green, and the value it read is written back. An id-3 row that was never tapped
            // reads false, shows green and commits false.
            if (tmp.title.equalsIgnoreCase("新版特权-领流量")) {
                if (sharedPreferences.getBoolean("isclick0", false)) {
                    convertView.findViewById(R.id.fl_read_state).setBackgroundResource(
                            R.drawable.v3_tit_bg_gary);
                    saveLiulianUnReadNum(0, true);
                } else {
                    convertView.findViewById(R.id.fl_read_state).setBackgroundResource(
                            R.drawable.v3_tit_bg_green);
                    saveLiulianUnReadNum(0, false);
                }
            } else {

                if (tmp.id == 1 || tmp.id == 2 || tmp.id == 3 || tmp.id == 4 || tmp.id == 5) {
                    if (sharedPreferences.getBoolean("isclick" + Long.toString(tmp.id), false)) {
                        convertView.findViewById(R.id.fl_read_state).setBackgroundResource(
                                R.drawable.v3_tit_bg_gary);
                        saveLiulianUnReadNum(tmp.id, true);
                    } else {
                        convertView.findViewById(R.id.fl_read_state).setBackgroundResource(
                                R.drawable.v3_tit_bg_green);
                        saveLiulianUnReadNum(tmp.id, false);
                    }
                } else {
                    // Every other row uses the in-memory isread field: 0 shows green, any other
                    // value grey.
                    if (msgs.get(position).isread == 0) {
                        convertView.findViewById(R.id.fl_read_state).setBackgroundResource(
                                R.drawable.v3_tit_bg_green);
                    } else {
                        convertView.findViewById(R.id.fl_read_state).setBackgroundResource(
                                R.drawable.v3_tit_bg_gary);
                    }
                }
            }

            ((TextView) convertView.findViewById(R.id.content)).setText(getShortMsg(tmp.content));
            ((TextView) convertView.findViewById(R.id.title)).setText(tmp.title);
            ((TextView) convertView.findViewById(R.id.time)).setText(msgs.get(position).createTime);
            return convertView;
        }
    }

    /**
     * Uploads the current user's stored operation records as one JSON string and deletes them
     * locally only when the server accepts the upload.
     */
    private class SendLogOperateRecord extends AsyncTask<Void, Void, Result2> {

        LogOperateRecordDaoImpl logOperateRecordDaoImpl = new LogOperateRecordDaoImpl(context);

        @Override
        protected Result2 doInBackground(Void... params) {
            List<LogOperateRecord> list = logOperateRecordDaoImpl.searchByUserId(ChmobileApplication.mUser.id);
            // When the user has no records nothing is sent, and onPostExecute does nothing with
            // the null result.
            if (list.size() != 0) {
                long user_id = list.get(0).user_id;
                // user_id comes from the first record; each record adds one action object. The
                // date goes to other1 and dn to other2.
                String s = "{\"user_id\": \"" + user_id + "\",\"app_id\":\"62\"," + "\"actions\": [";
                for (LogOperateRecord o : list) {

                    s += "{\"action_id\": \"" + o.action_id + "\"," + "\"other1\": \"" + o.date + "\"," + "\"other2\": \"" + o.dn
                            + "\"," + "\"other3\": \"" + o.other3 + "\"," + "\"other4\": \"" + o.other4 + "\"," + "\"other5\": \""
                            + o.other5 + "\"},";
                }
                // Removes the comma after the last action object. The list is non-empty here, so
                // that last character is always a comma.
                s = s.substring(0, s.length() - 1);
                s += "]}";
                Log.i("TAG", s);

                try {
                    Result2 result = getApi().sendLogOperateRecord(context, s);
                    return result;
                } catch (ClientException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result2 result) {

            super.onPostExecute(result);
            if (result != null) {
                // The local records are deleted only after checkResult accepts the reply, so a
                // failed upload leaves them in place to be sent on a later run.
                if (Result2.checkResult(context, result)) {
                    logOperateRecordDaoImpl.deleteByUserId(ChmobileApplication.mUser.id);
                    AlertUtil.showText(context, "同步活动记录成功。");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all four task fields so none of them reports back to a destroyed activity.
        CleanUtil.cancelTask(task);
        CleanUtil.cancelTask(deleteMessagePushTask);
        CleanUtil.cancelTask(taskSendLog);
        CleanUtil.cancelTask(clientLogAddTask);
    }

    /**
     * Fetches one page of PAGE_SIZE messages for the given page number and appends it to msgs.
     */
    private class GetMsgTask extends AsyncTask<Void, Void, GetMessagePushListRet> {
        private final int PAGE_SIZE = 10;
        private int page = 0;
        public GetMsgTask(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The footer progress only shows for pages after the first.
            if (page > 1) {
                footerView.findViewById(R.id.pull_to_refresh_progress)
                        .setVisibility(View.VISIBLE);
                ((TextView) footerView.findViewById(R.id.has_more))
                        .setText(R.string.pull_to_refresh_refreshing_label);
            }


            View view = listViews.get(0);
            ViewHold vh = (ViewHold) view.getTag();

        }

        @Override
        protected GetMessagePushListRet doInBackground(Void... params) {
            int clientVersion = ChmobileApplication.getApplication().getVersionCode();
            try {
                GetMessagePushListRet ret = getApi().getMessagePushList(context,getPushMsgType(), page, PAGE_SIZE,clientVersion);
                return ret;
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(GetMessagePushListRet result) {
            super.onPostExecute(result);
            footerView.findViewById(R.id.pull_to_refresh_progress)
                    .setVisibility(View.INVISIBLE);
            ((TextView) footerView.findViewById(R.id.has_more)).setText(R.string.see_more);
            // With a null result or a rejected reply, page, msgs and hasMore stay as they were, so
            // the next pull asks for the same page again.
            if (Result2.checkResult(context, result, false)) {
                XxzxMsgListActivity.this.page = page;

                if (result.data != null) {
                    msgs.addAll(result.data);
                    adapter.notifyDataSetChanged();

                    // A short page such as 7 of 10 marks the end, but its items are still added.
                    if (result.data.size() < PAGE_SIZE) {
                        hasMore = false;
                    }

                } else {
                    hasMore = false;
                }
            }

            if (!hasMore) {
                ((TextView) footerView.findViewById(R.id.has_more)).setText(R.string.nomore);

            }

            dofinish(0);
        }
    }

    private class DeleteMessagePushTask extends AsyncTask<Void, Void, Result2>{

        /**
         * Fixed when the task is created, so a later long press that changes delPos does not
         * change which row this task removes.
         */
        private final int removePos = delPos;

        @Override
        protected Result2 doInBackground(Void... params) {

            try {
                Result2 ret = getApi().deleteMessagePush(context, positionId);
                return ret;
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result2 result) {
            super.onPostExecute(result);
            // Code 0 is success. Only then is the row at removePos removed locally.
            if (result != null && result.code == 0) {
                msgs.remove(removePos);
                adapter.notifyDataSetChanged();
                Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "操作失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
