/*
 * Lists the subscription messages stored in the local database, newest first, and opens a web page
 * for the row the user taps. initData registers a broadcast receiver and starts a
 * LoadMessagesTask, which queries off the main thread and then refills the same messages list the
 * adapter was built on. Each broadcast on the push action reruns that task, and onDestroy
 * unregisters the receiver. Tapping a row starts the page for a result and sets that message's
 * count to zero; onActivityResult refreshes the adapter so the change shows on return. onStart and
 * onStop run loadData and releaseResources for page statistics.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.adapter.SubscriptionMessageAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.SubscriptionMessage;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionMessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Made visible only when the adapter has no rows after a load finishes.
     */
    private TextView emptyView;
    private PullToRefreshListView listView;
    /**
     * The adapter holds this same list object, so loads change its contents with clear and addAll
     * instead of assigning a new list.
     */
    private List<SubscriptionMessage> messages;

    private SubscriptionMessageAdapter adapter;

    private ImageView addButton;

    /**
     * Must run before initData, which uses listView and addButton.
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.subscription_message_lv_content);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView = (TextView) findViewById(R.id.subscription_message_tv_nodata);
        addButton = (ImageView) findViewById(R.id.ivRightAdd);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initData() {
        setTitleText("订阅号");
        setSubtitle("SubscribeViewController");
        // Paired with the unregisterReceiver call in onDestroy; each matching broadcast reloads
        // the list.
        this.registerReceiver(refreshReceiver, new IntentFilter(
                    "push_message_receiver_action"));
        addButton.setImageResource(R.drawable.clazz_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
        messages = new ArrayList<SubscriptionMessage>();
        adapter = new SubscriptionMessageAdapter(this, messages);
        listView.setAdapter(this.adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Pull-to-refresh stays disabled, so reloads come from the first load and the receiver.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);
        // First load, with the progress dialog shown.
        new SubscriptionMessageActivity.LoadMessagesTask(true).execute(new Void[0]);
    }

    @Override
    protected void loadData() {
        pageLog = new PageLog();
        pageLog.userType = isLoggedIn() ? "G" : "R";
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "SubscribeViewController";
        pageLog.pageTitle = "订阅号";
        pageLog.enterTime = TimeUtils.currentTime();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
    }

    @Override
    protected void releaseResources() {
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.currentTime();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    /**
     * The request code is not checked; any returning result redraws the rows so a count reset in
     * onItemClick becomes visible.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.adapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Logs the click before opening the all-subscriptions page.
            case R.id.ivRightAdd:
                StatisticsLogger.getInstance(this).logClick("SAddBtn", "", ApiConfig.subIndexUrl, "", "");
                NewWebViewActivity.startWithClass(context, "订阅号", ApiConfig.subIndexUrl, true, ShareHelper.emptyParams(), new WebAppBridge(), "AllSubscription");
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_message);
        initViews();
        initData();
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Maps the tapped row to its message, logs the click, and opens the message page with the
     * message id appended to the base address.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // the message of the row: the list's header rows come first
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        StatisticsLogger.getInstance(this).logClick("SSubscribeBtn", "", ApiConfig.ucenterSubIndexUrl, messages.get(index).id, "");
    	try {    		
            // With one header view, tapping position 3 gives index 2, and the url is
            // ucenterSubIndexUrl plus "/" plus that message's id.
            String url = ApiConfig.ucenterSubIndexUrl + "/" + messages.get(index).id;
            HashMap<String,String> params = new HashMap<>();
            Intent intent = NewWebViewActivity.buildIntent(
                    this, messages.get(index).title, url, true, ShareHelper.emptyParams(), new WebAppBridge(), "");
            intent.putExtra("forWhat", 10020);
            intent.putExtra("id", messages.get(index).id);
            startActivityForResult(intent, 0);
            // 直接改掉count
            messages.get(index).count=0;
            Logger.verbose("点击了第" + index + "项");
            
         } catch (Exception e) {
            e.printStackTrace();
         }
    }

    protected void onStart() {
        super.onStart();
        this.loadData();
    }

    protected void onStop() {
        // The leave time is stamped before the base class stops the activity.
        this.releaseResources();
        super.onStop();
    }

    /**
     * Each broadcast starts a new task with the progress dialog shown.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            new LoadMessagesTask(true).execute(new Void[0]);
        }
    };

    /**
     * Raw AsyncTask: onPreExecute may show progress, doInBackground runs queryMessages off the
     * main thread, and onPostExecute passes the result to onQueryDone on the main thread.
     */
    public class LoadMessagesTask extends AsyncTask {
        private boolean showLoading;
        private List<SubscriptionMessage> loaded;

        public LoadMessagesTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        /**
         * Reads every stored message ordered by date; on SQLException the trace is printed and
         * loaded stays null.
         */
        protected Void queryMessages(Void... params) {
            DatabaseHelper databaseHelper = getDbManager();
            try {
            QueryBuilder<SubscriptionMessage, Integer> builder = databaseHelper
                    .getSubscriptionMessageDao().queryBuilder();
            // Passing false sorts in descending order, so the newest date comes first.
            builder.orderBy("date",false);
                loaded = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Swaps in the loaded rows, redraws, closes the progress dialog and shows the empty view
         * when no rows remain.
         */
        protected void onQueryDone(Void result) {
            super.onPostExecute(result);
            // A failed query leaves loaded null, so the previous rows stay on screen.
            if (loaded != null) {
                messages.clear();
                messages.addAll(loaded);
            }
            adapter.notifyDataSetChanged();
            DialogUtil.dismissProgress();
            if (adapter.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is always started with a Void array, so the cast holds.
            return queryMessages((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onQueryDone((Void)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only when requested, though onQueryDone dismisses it either way.
            if (showLoading) {
                DialogUtil.showProgress("加载中", SubscriptionMessageActivity.this);
            }
        }
    }
}
