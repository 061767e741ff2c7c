/*
 * Shows a list of AccountChild entries drawn by ChildAdapter. It starts with one entry of showType
 * 1 and one of showType 2, and has a footer whose add control appends another entry of showType 2.
 * The start helper opens the screen from any Context with no extras.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.ChildAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.AccountChild;

import java.util.ArrayList;
import java.util.List;

public class ClassJoinSelectChildrenActivity extends BaseActivity implements OnClickListener {
    private ListView childList;
    private List<AccountChild> children;
    private ChildAdapter childAdapter;

    /**
     * A plain launch that passes no extras, since the screen reads no input from its intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ClassJoinSelectChildrenActivity.class);
        context.startActivity(intent);
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        childList = (ListView) findViewById(R.id.list);
        children = new ArrayList<AccountChild>();
        AccountChild child = new AccountChild();
        // The seed list starts with one showType 1 entry followed by one showType 2 entry, before
        // the user adds any more.
        child.showType = 1;
        children.add(child);
        AccountChild child1 = new AccountChild();
        child1.showType = 2;
        children.add(child1);
        View footer = LayoutInflater.from(context).inflate(R.layout.item_footer_class_select_children, null);
        footer.findViewById(R.id.tvAdd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountChild child = new AccountChild();
                child.showType = 2;
                children.add(child);
                // notifyDataSetChanged redraws the list after the new entry is appended to
                // children, the list that was handed to the adapter.
                childAdapter.notifyDataSetChanged();
            }
        });
        // Added before setAdapter, since older Android versions accept footer views only before an
        // adapter has been set.
        childList.addFooterView(footer);
        childAdapter = new ChildAdapter(context, children);
        childList.setAdapter(childAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_join_select_children);
        setTitleText("选择孩子");
        initViews();
    }
}
