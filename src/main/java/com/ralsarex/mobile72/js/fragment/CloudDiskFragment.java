/*
 * Lists a class's cloud disk files in a pull-to-refresh list, paging through a POST API with an
 * optional search keyword. Pull-down and any change of the search text reset to page 1; pull-up
 * moves pageIndex forward while it stays within totalPages, and a network error rolls it back. A
 * page-1 response clears both the in-memory list and the local CloudDisk table, and each page's
 * results are then appended to both. A download-complete receiver, registered in onCreateView and
 * removed in onDestroyView, lets the adapter refresh the row for that download.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.adapter.CloudDiskAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.CloudDisk;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CloudDiskFragment extends BaseFragment{
    private View rootView;
    private PullToRefreshListView listView;
    private EditText searchEdit;

    /**
     * Null when classId is 0, when no stored room has that id, or when the query fails; the
     * adapter then gets false for its role flag.
     */
    private ClassRoom classRoom;
    private CloudDiskAdapter adapter;

    /**
     * The same list instance the adapter shows; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<CloudDisk> disks;

    /**
     * 1-based page number of the next request; totalPages comes from the latest successful
     * response.
     */
    private int pageIndex = 1;
    private int totalPages = 1;
    private long classId;
    /**
     * Sent as "searchContent"; a blank search box is sent as "".
     */
    private String searchKeyword = "";

    public static CloudDiskFragment newInstance(long classId) {
        CloudDiskFragment frag = new CloudDiskFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("classId", classId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clouddisk, null);
        // Must run before the adapter is built, because the role flag reads classRoom.
        loadClassRoom();
        searchKeyword = "";
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        disks = new ArrayList<CloudDisk>();
        // True only when the room was found and its user role is 0.
        adapter = new CloudDiskAdapter(context, classRoom != null && classRoom.getUserRole() == 0, disks);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadDisks();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with totalPages 3 and pageIndex 3, a pull-up makes pageIndex 4, shows
                // the end toast and loads nothing. pageIndex stays 4 until a pull-down or search
                // resets it. The background thread waits 500 ms and then ends the refresh
                // animation through refreshHandler on the main thread.
                pageIndex++;
                if(pageIndex <= totalPages){
                    loadDisks();
                }else {
                    Toast.makeText(context, "已经到底了", Toast.LENGTH_SHORT).show();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                                Message msg = new Message();
                                msg.what = 1;
                                refreshHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        searchEdit = (EditText) rootView.findViewById(R.id.class_info_et_search);
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only logs a statistics event; the search itself starts from the editor action or
                // from a text change.
                StatisticsLogger.getInstance(context).logClick("ECClassNetDiskSearchConfirmEvent",
                        "", "", "", "");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Starts a page-1 search on the search key or Enter, with a blank box sent as "".
                // Returning true always consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String text = searchEdit.getText().toString();
                    if (StringUtils.isBlank(text)) {
                        searchKeyword = "";
                        pageIndex = 1;
                        loadDisks();
                    } else {
                        searchKeyword = text;
                        pageIndex = 1;
                        loadDisks();
                    }
                }
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit loads page 1 again; typing "abc" sends three requests, with "a", "ab"
                // and "abc".
                String text = searchEdit.getText().toString();
                if (StringUtils.isBlank(text)) {
                    searchKeyword = "";
                    pageIndex = 1;
                    loadDisks();
                } else {
                    searchKeyword = text;
                    pageIndex = 1;
                    loadDisks();
                }

            }
        });
        // 注册广播
        getActivity().registerReceiver(downloadReceiver,
                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load of page 1 once the activity exists.
        pageIndex = 1;
        loadDisks();
    }

    private void loadClassRoom() {
        // classId comes from the arguments set by newInstance; a value of 0 skips the database
        // lookup.
        classId = getArguments().getLong("classId");
        Logger.info("班级网盘 班级id：" + classId);
        if (classId != 0) {
            try {
                // Takes the first stored ClassRoom whose id matches; query errors are only printed
                // and leave classRoom null.
                List<ClassRoom> classData = getDbManager()
                        .getClassRoomDao().queryBuilder()
                        .where().eq("id", classId).query();
                if (classData != null && classData.size() > 0) {
                    classRoom = classData.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (classRoom == null) {

            }
        }
    }

    private void loadDisks() {
        Log.i(CloudDiskFragment.class.getSimpleName(), "" + pageIndex);
        HashMap<String, String> params = new HashMap<String, String>();
        // Each request carries the class id, keyword and page, and is queued under the class's
        // simple name as its tag.
        params.put("commandtype", "classroomNetDisk");
        params.put("classroomId", classId + "");
        params.put("searchContent", searchKeyword);
        params.put("page", pageIndex + "");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.classroomNetDiskUrl, Request.Method.POST,
                params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                listView.onRefreshComplete();
                Log.i(CloudDiskFragment.class.getSimpleName(), "" + pageIndex);
                if (response.optInt("ret") == 0) {
                    try {
                        // optInt gives 0 when "totalPage" is absent, and then every later pull-up
                        // is treated as past the end.
                        totalPages = response.optInt("totalPage");
                        List<CloudDisk> result = CloudDisk.parseFromJsonList(response
                                .optJSONArray("data"));
                        if (pageIndex == 1 && (result == null || result.size() == 0)) {
                            disks.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Page 1 replaces everything: the list is cleared and every row of the
                        // local CloudDisk table is deleted, not only this class's rows.
                        if (pageIndex == 1) {
                            disks.clear();
                            try {
                                DatabaseHelper.getInstance(context)
                                        .getCloudDiskDao().deleteBuilder().delete();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // Each item is stored one by one, and an insert error skips only that
                        // item. Example: a page 2 of 10 items adds 10 rows after page 1's rows.
                        if (result != null && result.size() > 0) {
                            for (CloudDisk disk : result) {
                                try {
                                    DatabaseHelper.getInstance(context)
                                            .getCloudDiskDao().create(disk);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        disks.addAll(result);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                } else {
                    ErrorHandler.handleResponse(response, context);
                }                    
            }
        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Undoes the pull-up increment so the next pull-up asks for the same page
                        // again; page 1 is never lowered.
                        if(pageIndex > 1) 
                            pageIndex --;
                        listView.onRefreshComplete();
                        ErrorHandler.handleVolleyError(error, context);
                    }
                });
        TApplication.getInstance().addToRequestQueue(request,
                CloudDiskFragment.class.getSimpleName());

    }

    /**
     * Runs on the main thread so the refresh animation can be ended from the background thread
     * started on pull-up.
     */
    private Handler refreshHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    listView.onRefreshComplete();
                    break;
                }
                default:
                    break;
            }

        };
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);
             String action = intent.getAction();
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // 下载完成的处理逻辑
                DownloadManager.Query query = new DownloadManager.Query();
                // A missing download id reads as 0. The adapter is handed the list's inner
                // ListView so it can update the matching row.
                long downloadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                adapter.refreshDownloadState(listView.getRefreshableView(), downloadId);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistered here, the counterpart of the register call in onCreateView, so each view
        // creation registers the receiver only once.
        getActivity().unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }
}
