/*
 * Shows a pull-to-refresh grid of study recommendations, a floating ad and the user's avatar, and
 * opens web pages when items are tapped. onCreate builds studyList and its adapter. onCreateView
 * binds the views, starts the floating-ad load and calls autoRefresh, which reaches loadStudyInfo
 * through the PtrHandler. loadStudyInfo refills studyList in place and notifies wrapperAdapter,
 * and the item-click handler reads the same list by position. A receiver registered in
 * onActivityCreated and unregistered in onDestroy reloads the avatar. onStart and onStop log page
 * enter and leave through one shared PageLog.
 */
package com.ralsarex.mobile72.js.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.adapter.StudyNewAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountAdv;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.StudyNewData;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.RecyclerItemClickHelper;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.ptr.PtrClassicFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrHandler;
import com.ralsarex.mobile72.js.widget.ptr.adapter.WrapperAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TabStudyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the request-queue tag for both the roll-ads and the study-info requests.
     */
    private static final String TAG = TabStudyFragment.class.getName();
    /**
     * Set true when loadStudyInfo starts and cleared on both success and error; onRefreshBegin
     * checks it so a pull during a pending request does not send a second one.
     */
    private boolean loading = false;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView noDataView;
    private CircularImage avatarView;
    private AccountData accountData;
    private RelativeLayout floatAdvLayout;
    private ImageView floatAdvImage;
    /**
     * Filled from the local database after an ad load; onClick reads its title, actionUrl and
     * monitorParam when the ad image is tapped.
     */
    private AccountAdv floatAdv = null;
    /**
     * Assigned in refreshFloatAd, which onCreateView calls before any click can arrive, so the
     * close-button handler can write through it.
     */
    private SharedPreferences preferences4 = null;
    /**
     * The same list instance is handed to StudyNewAdapter in onCreate, so loadStudyInfo clears and
     * refills it rather than replacing it, and the adapter keeps seeing the current data.
     */
    private List<StudyNewData> studyList;
    private StudyNewAdapter studyAdapter;
    private WrapperAdapter wrapperAdapter;
    private HashMap<String, String> paramsCache = null;

    /**
     * Acts only when the extra "key_broad_for_what" is 1; intents without the extra read the
     * default -1 and are ignored.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("key_broad_for_what", -1) == 1) {
                accountData = getDefaultAccount();
                if (accountData != null) {
                    // Both image caches are cleared before redisplaying, so the avatar is loaded
                    // again rather than taken from a cached copy.
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiscCache();
                    imageLoader.displayImage(accountData.getAvatar(), avatarView);
                }
            }
        }
    };

    /**
     * Opens the teacher-recommendation index page with empty share parameters.
     */
    public static void openTeacherRecommendList(Context context){
        String url = ApiConfig.h5AppIndexUrl;
        HashMap<String, String> params = new HashMap<>();
        NewWebViewActivity.startWithClass(context, "详情", url, true,
                ShareHelper.emptyParams(), new WebAppBridge(), "");
    }

    /**
     * Opens one teacher recommendation; the appid comes from the tapped item and origins is always
     * "1".
     */
    public static void openTeacherRecommendDetail(Context context,String appId){
        String url = ApiConfig.h5AppDetailIosUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("origins", "1");
        NewWebViewActivity.startWithClass(context, "详情", url, true,
                ShareHelper.echoParams(params), new WebAppBridge(), "");
    }

    public static void openRecommendList(Context context){
        String api = ApiConfig.h5ResourceIndexUrl;
        HashMap<String, String> params = new HashMap<>();
        NewWebViewActivity.startWithClass(context, "详情", api, true,
                ShareHelper.emptyParams(), new WebAppBridge(), "");
    }
    /**
     * from_way is "2" only when fromWay is "3"; any other value, null included, gives "1". For
     * example, recommendType 3 becomes "2" and 5 becomes "1". optSrc is always "9".
     */
    public static void openResourceDetail(Context context,String resId,String fromWay){
        String url = ApiConfig.h5ResourcePlayListIosUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("res_id", resId);
        params.put("from_way", "3".equals(fromWay)?"2":"1");
        params.put("optSrc","9");
        NewWebViewActivity.startWithClass(context, "详情", url, true,
                ShareHelper.echoParams(params), new WebAppBridge(), "");
    }

    /**
     * Builds the fragment with an empty argument Bundle.
     */
    public static TabStudyFragment newInstance(int position) {
        TabStudyFragment tabStudyFragment = new TabStudyFragment();
        Bundle args = new Bundle();
        tabStudyFragment.setArguments(args);
        return tabStudyFragment;
    }

    /**
     * Posts a getRollAds request for the given slot type. On success it rebuilds that type's rows
     * in the local AccountAdv table and then shows or hides the floating ad based on what the
     * database returns.
     */
    private void loadRollAds(final int radsType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "getRollAds");
        params.put("radsType", radsType + "");
        JsonPostRequest jsonPostRequest = new JsonPostRequest(ApiConfig.rollAdsUrl, Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int ret = response.optInt("ret");
                        if (ret == 0) {
                            List<AccountAdv> advList = AccountAdv.parseFromJsonList(response.optJSONArray("advertisingList"));
                            // A null or empty list leaves both the database and the ad layout
                            // unchanged.
                            if (advList != null && advList.size() > 0) {
                                try {
                                    // Deleting the rows of this radsType before inserting keeps
                                    // only the latest list for the slot. A SQLException is only
                                    // printed, and the code still goes on to query the table.
                                    DeleteBuilder<AccountAdv, Integer> deleteBuilder = app.mHelper.getAccountAdvDao().deleteBuilder();
                                    deleteBuilder.where().eq("radsType", radsType);
                                    deleteBuilder.delete();
                                    for (int i = 0; i < advList.size(); i++) {
                                        AccountAdv accountAdv = advList.get(i);
                                        app.mHelper.getAccountAdvDao().create(accountAdv);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // The ad is read back from the database for slot 3, not taken from
                                // advList directly; a null result hides the layout.
                                floatAdv = AccountAdv.getAdvPicUrl(app.mHelper, 3);
                                if (floatAdv != null) {
                                    floatAdvLayout.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance()
                                            .displayImage(floatAdv.picUrl, floatAdvImage,
                                                    app.defaultOptionsPhoto2);
                                } else
                                    floatAdvLayout.setVisibility(View.GONE);
                            }
                        } else
                            ErrorHandler.handle(response, context);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only reported; the ad layout's visibility is not changed.
                ErrorHandler.handleError(error, context);
            }
        });
        TApplication.getInstance().addToRequestQueue(jsonPostRequest, TAG);
    }

    // 更新 浮动 广告
    private void refreshFloatAd() {
        // The flag defaults to true, so the ad keeps loading until the close button stores false;
        // that stored value then lasts across later calls.
        preferences4 = getActivity().getSharedPreferences("float_adv_config_sp_name", Context.MODE_PRIVATE);
        boolean isStudyAdvShow = preferences4.getBoolean("isStudyAdvShow", true);
        if (isStudyAdvShow) {
            loadRollAds(3); // 第三个 广告位
        } else {
            floatAdvLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the studyInfo request. The teacherRecommendList array in the response replaces the
     * grid's contents.
     */
    private void loadStudyInfo() {
        loading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "studyInfo");
        JsonPostRequest jsonPostRequest = new JsonPostRequest(ApiConfig.studyInfoApiUrl, Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // refreshComplete runs first on both paths, so the pull header stops
                        // whatever the outcome.
                        refreshLayout.refreshComplete();
                        loading = false;
                        int ret = response.optInt("ret");
                        if (ret == 0) {
                            // Clearing then adding keeps the list instance the adapter holds. When
                            // ret is not 0, the old items stay and no error is shown.
                            studyList.clear();
                            List<StudyNewData> newDataList = StudyNewData.parseFromJsonList(response.optJSONArray("teacherRecommendList"));
                            studyList.addAll(newDataList);
                            wrapperAdapter.notifyDataChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.refreshComplete();
                // The no-data image replaces the list only when nothing was loaded before; after a
                // failed refresh, items already shown stay visible.
                if (studyList == null || studyList.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                loading = false;
            }
        });
        TApplication.getInstance().addToRequestQueue(jsonPostRequest, TAG);
    }

    /**
     * Kept between onStart and onStop, so the leave time updates the same record that the enter
     * call logged.
     */
    PageLog pageLog = null;

    private void logPageEnter() {
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        // "G" when a user is logged in, "R" otherwise.
        pageLog.userType = isLoggedIn() ? "G" : "R";
        pageLog.pageUrl = "RnStudyViewController";
        pageLog.pageTitle = "学习页面";
        // enterTime is reset on every onStart, so each visible period is logged as its own visit.
        pageLog.enterTime = TimeUtils.now();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(getActivity()).logPage(pageLog);
    }

    private void logPageLeave() {
        // The leave time is recorded only if logPageEnter has created the record.
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.now();
            StatisticsLogger.getInstance(getActivity()).updatePageLeave(pageLog);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy.
        getActivity().registerReceiver(unreadReceiver, new IntentFilter(
                "broadcast_action_update_unread"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avater:
                // The drawer is opened only when it is closed, and the open call is posted to a
                // Handler, so it runs after the current click has been handled.
                if (!MainActivity.mDraweLayout.isDrawerOpen(Gravity.LEFT))
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.mDraweLayout.openDrawer(Gravity.LEFT);
                        }
                    });
                break;
            case R.id.study_iv_float_adv: // 浮动广告 图
                // monitorParam equal to 1 becomes the boolean flag; any other value passes false.
                NewWebViewActivity.start(context, floatAdv.title, floatAdv.actionUrl, floatAdv.monitorParam == 1,
                        ShareHelper.emptyParams(), "AdvertisementSuspensionEnter ");
                break;
            // Hides the ad and stores false, so later refreshFloatAd calls skip the request.
            // commit writes synchronously.
            case R.id.study_iv_float_adv_close: // 关闭 浮动广告
                floatAdvLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = preferences4.edit();
                editor.putBoolean("isStudyAdvShow", false);
                editor.commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateView uses its avatar URL right away.
        accountData = getDefaultAccount();
        studyList = new ArrayList<>();
        studyAdapter = new StudyNewAdapter(getActivity(), studyList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_study, container, false);
        avatarView = (CircularImage) v
                .findViewById(R.id.user_avater);
        // Shows the avatar stored when the fragment was created; the receiver above replaces it
        // after an update broadcast.
        imageLoader.displayImage(accountData.getAvatar(), avatarView);
        avatarView.setOnClickListener(this);
        setViewTitle(v, "学习");
        floatAdvLayout = (RelativeLayout) v.findViewById(R.id.study_rl_float_adv);
        floatAdvImage = (ImageView) v.findViewById(R.id.study_iv_float_adv);
        floatAdvImage.setOnClickListener(this);
        v.findViewById(R.id.study_iv_float_adv_close)
                .setOnClickListener(this);
        floatAdvLayout.setOnClickListener(this);
        // Runs after floatAdvLayout and floatAdvImage are bound, because the async callback writes
        // to them.
        refreshFloatAd();
        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.recycler_view_frame);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        noDataView = (ImageView) v.findViewById(R.id.image_no_data);

        wrapperAdapter = new WrapperAdapter(studyAdapter);
        // The grid has 12 spans, and the adapter is set through wrapperAdapter, which wraps
        // studyAdapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 12);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        refreshLayout.setLoadMoreEnable(true);

        // Tapping the no-data image shows the list again and calls autoRefresh, which reaches
        // loadStudyInfo through onRefreshBegin.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                refreshLayout.autoRefresh(true);
            }
        });

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Skips the request while one is pending, so repeated pulls do not stack requests.
                if (!loading)
                    loadStudyInfo();
            }
        });
        // This later call leaves load-more disabled, overriding the earlier enable.
        refreshLayout.setLoadMoreEnable(false);
        // The click position is used directly as an index into studyList, which holds the same
        // items the adapter displays.
        RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View child, int position) {
                StudyNewData studyNewData = studyList.get(position);
                // For pos 1, a recomID of -1 marks the "more" entry that opens the full list; any
                // other id opens that recommendation's detail. Each path logs a click first.
                if (studyNewData.pos == 1) {
                    if(studyNewData.recomID != -1){
                        StatisticsLogger.getInstance(getActivity()).
                                logClick("RNSDetailOfRecommendationByTeachers"
                                        , "进入单个教师推荐详情",ApiConfig.h5AppDetailIosUrl
                                        ,String.valueOf(studyNewData.recomID),"");
                        openTeacherRecommendDetail(getActivity(),String.valueOf(studyNewData.recomID));
                    }else{
                        StatisticsLogger.getInstance(getActivity()).
                                logClick("RNSShowMoreRecommendationByTeachers"
                                        , "更多教师推荐",ApiConfig.h5AppIndexUrl
                                        ,"","");
                        openTeacherRecommendList(getActivity());
                    }
                }else if(studyNewData.pos == 3){ //推荐资源
                    if(studyNewData.recomID != -1){
                        StatisticsLogger.getInstance(getActivity()).
                                logClick("RNSDetailOfRecommendatoryResource"
                                        , "进入单个推荐资源详情",ApiConfig.h5ResourcePlayListIosUrl
                                        ,String.valueOf(studyNewData.recomID),"");
                        // recommendType is passed as a string; openResourceDetail maps "3" to
                        // from_way "2".
                        openResourceDetail(getActivity(),String.valueOf(studyNewData.recomID),String.valueOf(studyNewData.recommendType));
                    }
                }
            }
        });

        // Starts the first load as soon as the view is built, by the same path a manual pull
        // takes.
        refreshLayout.autoRefresh(true);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated.
        getActivity().unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start logs a new page entry with the current login state.
        logPageEnter();
    }

    @Override
    public void onStop() {
        // Records the leave time before the superclass stops the fragment.
        logPageLeave();
        super.onStop();
    }
}
