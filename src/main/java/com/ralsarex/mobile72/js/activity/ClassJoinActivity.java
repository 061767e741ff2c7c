/*
 * Runs the join-class screen: a search field, a search button and a result list backed by
 * ClassSearchAdapter, which starts with an empty list. Pressing search asks the adapter to refresh
 * and shows the results heading, which stays hidden until the first search. Page entry and exit
 * are recorded through StatisticsLogger in the same way as on the create-class screen.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.adapter.ClassSearchAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;

import java.util.ArrayList;

public class ClassJoinActivity extends BaseActivity implements OnClickListener {
    private EditText searchInput;
    private Button searchButton;
    private ListView resultList;
    private TextView resultTitle;//搜索结果提示
    private ClassSearchAdapter resultAdapter;

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.etSearch);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        resultList = (ListView) findViewById(R.id.list);
        resultTitle = (TextView) findViewById(R.id.tvSearchResultTitle);

        // Starting with an empty list gives the ListView an adapter before any search is made.
        resultAdapter = new ClassSearchAdapter(context, new ArrayList<>());
        resultList.setAdapter(resultAdapter);
        resultTitle.setVisibility(View.GONE);
    }

    /**
     * 记录页面进入统计
     */
    @Override
    protected void loadData() {
        // 统计
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        pageLog.userType = isLoggedIn() ? "G" : "R";
        // The source page comes from the keyPageUrl and keyPageTitle extras when keyPageUrl is
        // non-empty, and otherwise from the last page recorded by PageStackManager.
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "JionInClassroomViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.now();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    /**
     * 记录页面离开统计
     */
    @Override
    protected void releaseResources() {
        if (pageLog != null) {
            // leaveTime completes the PageLog logged on entry; nothing is sent if loadData never
            // created one.
            pageLog.leaveTime = TimeUtils.now();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_join);
        setTitleText("加入班级");
        setSubtitle("JionInClassroomViewController");
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnSearch:
                // refresh() takes no arguments, so the adapter decides what to load. The heading
                // is made visible on every search, whatever the outcome.
                resultAdapter.refresh();
                resultTitle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
