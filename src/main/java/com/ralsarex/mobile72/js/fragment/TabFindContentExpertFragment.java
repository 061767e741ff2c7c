/*
 * Shows a paged list of expert entries under a pull-to-refresh layout, with an auto-scrolling
 * banner header above it. A refresh, started once when the view is built or by tapping the empty
 * view, resets page to 1 and requests the first expert page and the banner list together.
 * Load-more increments page and requests the next page. Banner data passes through the local
 * database: a successful response replaces the stored rows of radsType 4, then LoadBannersTask
 * reads them back and rebuilds the pager pages and dots. A single-thread scheduler advances
 * bannerPosition every six seconds and hands the page change to bannerHandler, and onDestroy
 * cancels the queued requests, the banner task and the scheduler.
 */
package com.ralsarex.mobile72.js.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.adapter.ExpertAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.data.AccountAdv;
import com.ralsarex.mobile72.js.data.HotExpert;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.DisplayUtil;
import com.ralsarex.mobile72.js.widget.ptr.PtrClassicFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrHandler;
import com.ralsarex.mobile72.js.widget.ptr.adapter.WrapperAdapter;
import com.ralsarex.mobile72.js.widget.ptr.loadmore.LoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TabFindContentExpertFragment extends BaseFragment implements
        LoadMoreListener {
    /**
     * Tag attached to both kinds of request this fragment queues, so onDestroy can cancel all of
     * them with one call.
     */
    private static final String requestTag = TabFindContentExpertFragment.class.getName();
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * Passed to expertAdapter in onCreate and afterwards only cleared or appended to, never
     * reassigned.
     */
    private List<HotExpert> expertList;
    private ExpertAdapter expertAdapter;
    private WrapperAdapter wrapperAdapter;
    private View headerView;
    /**
     * Pages shown by bannerPager; bannerAdapter holds this same list, so LoadBannersTask refills
     * it in place and then notifies the adapter.
     */
    private List<NetworkImageView> bannerViews;
    private ViewGroup dotContainer;
    private ViewPager bannerPager;
    /**
     * Indicator dots, one slot per stored banner; the slots stay null when there is at most one
     * page, which is why selectDot stops at the first null.
     */
    private ImageView[] dotViews;
    private BannerPagerAdapter bannerAdapter;
    private LoadBannersTask loadBannersTask;
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the current auto-scroll schedule; it is cancelled before a new one starts so that
     * rebuilding the banners does not stack several timers.
     */
    private ScheduledFuture<?> autoScrollFuture;
    /**
     * Page the pager should show next; written by AutoScrollTask on the scheduler thread and read
     * by bannerHandler.
     */
    private int bannerPosition;

    /**
     * Page most recently requested, starting at 1; replies carrying any other page index are
     * treated as stale.
     */
    private int page = 1;
    /**
     * True while a list request is in flight; onLoadMore does nothing while it is set.
     */
    private boolean loading = false;

    /**
     * Posts a request for one page of ten experts. A page-1 result replaces expertList and later
     * pages append to it. A failed later page steps page back, so the next load-more asks for the
     * same page again.
     */
    private void loadExperts(final int pageIndex) {
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("commandtype", "expertWorkList");
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", "10");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.expertWorkListUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The refresh or load-more indicator is ended for each reply, stale ones
                        // included.
                        if (pageIndex == 1) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(true);
                        }
                        // A pull-to-refresh resets page to 1 while an older load-more may still be
                        // pending; such a late reply must not change loading or the list.
                        if (pageIndex != page) {
                            return;
                        }
                        loading = false;
                        if (response.optInt("ret") == 0) {
                            if (pageIndex == 1) {
                                expertList.clear();
                            }

                            List<HotExpert> list = HotExpert.parseFromJsonArray(response.optJSONArray("expertWorkList"));
                            expertList.addAll(list);
                            wrapperAdapter.notifyDataChanged();
                            // A page shorter than the page size marks the end of the data: 7 items
                            // disable load-more, while exactly 10 keep it on.
                            if (Integer.valueOf("10") > list.size()) {
                                refreshLayout.setLoadMoreEnable(false);
                            } else {
                                refreshLayout.setLoadMoreEnable(true);
                            }
                        } else if (pageIndex > 1) {
                            // A server-side failure on a later page undoes the increment made in
                            // onLoadMore, so page 3 goes back to 2.
                            page--;
                        }
                        // Set after every non-stale reply, whatever its outcome; tapping the empty
                        // view starts a new refresh.
                        if (expertList == null || expertList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first page leaves page at 1. A failed later page is rolled back only if
                // it is still the current page.
                if (pageIndex == 1) {
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete(true);
                    if (pageIndex != page) {
                        return;
                    }
                    page--;
                }
                if (expertList == null || expertList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                loading = false;

            }
        });
        TApplication.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Runs on the scheduler thread and only advances bannerPosition, wrapping after the last
     * banner (with 3 banners, 2 becomes 0). The view change is left to bannerHandler because
     * Android views may only be changed from the UI thread.
     */
    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            int size = bannerViews.size();
            // With no banners there is nothing to advance, and this also avoids a modulo by zero.
            if (size == 0) {
                return;
            }
            bannerPosition = (bannerPosition + 1) % size;
            bannerHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Message 1 is the only case handled. It moves the pager to bannerPosition, which fires
     * onPageSelected and so updates the dots.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bannerPager.setCurrentItem(bannerPosition);
                    break;
            }

        }
    };

    /**
     * Gives the dot at position the selected drawable and every other dot the plain one. The loop
     * ends at the first null slot, which is the state when no dots were drawn because there is at
     * most one page.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dotViews.length; i++) {
            if (dotViews[i] == null) {
                break;
            }
            if (i == position) {
                dotViews[i].setBackgroundResource(R.drawable.find_dot_select);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.find_dot);
            }
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; this class reads no arguments from it.
     */
    public static TabFindContentExpertFragment newInstance() {
        TabFindContentExpertFragment fragment = new TabFindContentExpertFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 轮播广告
     */
    private void loadBanners() {
        // On a successful response with at least one item, the stored type-4 banners are replaced
        // and then reloaded from the database through refreshBanners, so the pager shows what was
        // persisted.
        HashMap<String, String> params = new HashMap<>();
        params.put("commandtype", "expertWorkScrollList");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.expertWorkScrollListUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("ret") == 0) {
                            List<AccountAdv> list = AccountAdv.parseFromJsonList(response.optJSONArray("expertWorkList"));
                            // An empty or missing list keeps the previously stored banners, and
                            // the pager is not rebuilt.
                            if (list != null && list.size() > 0) {
                                try {
                                    DeleteBuilder<AccountAdv, Integer> deleteBuilder = app.mHelper.getAccountAdvDao()
                                            .deleteBuilder();
                                    // This screen stores its banners as radsType 4; deleting that
                                    // type first stops the table from collecting duplicates across
                                    // refreshes.
                                    deleteBuilder.where().eq("radsType", 4);
                                    deleteBuilder.delete();
                                    for (int i = 0; i < list.size(); i++) {
                                        AccountAdv adv = list.get(i);
                                        // Each parsed item is stamped with type 4 before insert so
                                        // that LoadBannersTask's query finds it.
                                        adv.radsType = 4;
                                        app.mHelper.getAccountAdvDao().create(adv);
                                    }
                                } catch (SQLException e) {
                                    // A database error is only printed; refreshBanners still runs
                                    // and shows whatever rows the table holds.
                                    e.printStackTrace();
                                }

                                refreshBanners();
                            }

                        } else {
                            ErrorHandler.handleResponseError(response, context);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleVolleyError(error, context);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, requestTag);
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is in flight, so page is advanced only once per load. page is
        // advanced before the call so that the reply's staleness check compares against the new
        // value.
        if (!loading) {
            page++;
            loadExperts(page);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list, adapter and scheduler are made once per fragment rather than once per view.
        // The scheduler cannot be reused after onDestroy's shutdownNow.
        expertList = new ArrayList<>();
        expertAdapter = new ExpertAdapter(getActivity(), expertList);
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_find_content, container, false);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.recycler_view_frame);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) view.findViewById(R.id.image_no_data);

        wrapperAdapter = new WrapperAdapter(expertAdapter);
        // The header is full screen width with a 0.4 ratio: for example, 1080 px wide gives 432 px
        // high.
        headerView = inflater.inflate(R.layout.head_fragment_ads_expert, container, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                headerView.getLayoutParams();
        params.width = TimeUtils.getScreenWidth(getActivity());
        params.height = (int) (params.width * 0.4);
        headerView.setLayoutParams(params);

        dotContainer = (ViewGroup) headerView.findViewById(R.id.tips);
        bannerPager = (ViewPager) headerView
                .findViewById(R.id.today_topic_layout);
        // Starts empty and is filled only by LoadBannersTask after a banner load.
        bannerViews = new ArrayList<>();
        bannerAdapter = new BannerPagerAdapter(bannerViews);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        selectDot(position % bannerViews.size());
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        bannerPager.setCurrentItem(0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        // Load-more starts enabled; each page reply turns it off once a short page arrives.
        refreshLayout.setLoadMoreEnable(true);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh(true);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads the banners as well as restarting the list at page 1.
                loadBanners();
                page = 1;
                loadExperts(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(this);

        expertAdapter.setOnItemClickListener(new ExpertAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // The item is looked up by position in expertList. The click is logged, then the
                // detail screen is opened with type 5 and the title passed twice.
                HotExpert hotExpert = expertList.get(position);
                StatisticsLogger.getInstance(getActivity())
                        .logClick("RNFExpertContentPressBtn", "跳转专家工作室详情", hotExpert.getDetailUrl(), String.valueOf(hotExpert.getId()), "");

                TabFindFragment.openFindDetail(getActivity(), 5, String.valueOf(hotExpert.getId()), hotExpert.getTitle(), hotExpert.getTitle(), hotExpert.getPicUrlOne(), hotExpert.getDetailUrl(), hotExpert.getIsShare(), 0);
            }
        });
        // Starts the first refresh as soon as the view exists, which runs onRefreshBegin and so
        // both network loads.
        refreshLayout.autoRefresh(true);

        return view;
    }

    /**
     * Pages are the prebuilt image views in banners, added to and removed from the pager on
     * request; each view is its own page key.
     */
    class BannerPagerAdapter extends PagerAdapter {
        List<NetworkImageView> banners;

        public BannerPagerAdapter(List<NetworkImageView> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 强制每次都刷新视图，这样第一次无banner没有添加banner视图时候，后来添加后可刷新出来
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so destroyItem has to remove it before the pager
            // asks for it again.
            container.addView(banners.get(position));
            return banners.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Reads the stored type-4 banners in the background, then on the main thread rebuilds the
     * pages, dots, auto-scroll schedule and header. It is started only through refreshBanners.
     */
    private class LoadBannersTask extends AsyncTask<Void, Void, Void> {
        List<AccountAdv> banners = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                QueryBuilder<AccountAdv, Integer> queryBuilder = getDbManager().getAccountAdvDao()
                        .queryBuilder();
                queryBuilder.where().eq("radsType", 4);
                banners = queryBuilder.query();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (banners != null) {

                int size = banners.size();

                // One slot per stored banner; a slot is filled only when dots are drawn.
                dotViews = new ImageView[size];
                if (bannerViews != null) {
                    bannerViews.clear();
                }
                // Each banner becomes a full-width page 0.4 times the screen width high, loading
                // picUrl and showing the default drawable until the image arrives.
                for (int i = 0; i < size; i++) {
                    final AccountAdv adv = banners.get(i);
                    FragmentActivity activity = getActivity();
                    NetworkImageView imageView = new NetworkImageView(activity);
                    imageView.setDefaultImageResId(R.drawable.app_one);
                    imageView.setImageUrl(adv.picUrl,
                            TApplication.getInstance().getNetworkImageLoader());
                    int width = TimeUtils.getScreenWidth(getActivity());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            width, (int) (width * 0.4));
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            params));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on a banner without an action URL is ignored.
                            if (!TextUtils.isEmpty(adv.actionUrl)) {
                                MobclickAgent.onEvent(getActivity(), "clickHomeBanner");
                                /*
                                 * 埋点
                                 */
                                StatisticsLogger.getInstance(context)
                                        .logClick("JSCVClickAdvsItem", "", adv.actionUrl, String.valueOf(adv.subid), "");
                                // Extras passed to the web page: isShare is taken from the
                                // banner's type field, and type is fixed at 3.
                                HashMap<String, String> data = new HashMap<>();
                                data.put("isShare", String.valueOf(adv.type));
                                data.put("content", adv.title);
                                data.put("type", String.valueOf(3));
                                data.put("faxianID", adv.id);
                                data.put("picUrl", adv.picUrl);
                                NewWebViewActivity.startWithClass(context,
                                        adv.title, adv.actionUrl, adv.monitorParam == 1,
                                        ShareHelper.echoParams(data), new WebAppBridge(), "BannerAdsEnter_banner");
                            }
                        }
                    });
                    bannerViews.add(imageView);
                }
                // With no stored banners, a single local placeholder image is shown so that the
                // pager is not left empty.
                if (bannerViews.size() == 0) {
                    FragmentActivity activity = getActivity();
                    NetworkImageView imageView = new NetworkImageView(activity);
                    imageView.setDefaultImageResId(R.drawable.app_one);
                    imageView.setImageResource(R.drawable.img_tab_class_ad_default);
                    int width = TimeUtils.getScreenWidth(getActivity());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            width, (int) (width * 0.4));
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            params));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    bannerViews.add(imageView);
                }
                // 清除掉所有的点点，重新添加
                if (dotContainer != null) {
                    dotContainer.removeAllViews();
                }
                // 有多个广告时候才加点
                if (bannerViews.size() > 1) {
                    // Loops over size, the stored banner count. This equals bannerViews.size()
                    // here because the placeholder is added only when size is 0.
                    for (int i = 0; i < size; i++) {
                        FragmentActivity activity = getActivity();
                        ImageView imageView = new ImageView(activity);
                        imageView.setBackgroundResource(R.drawable.find_dot);
                        dotViews[i] = imageView;
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // 添加右边间距
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                params);
                        // Each dot is 7 dp square, with 5 dp margins on the left, right and
                        // bottom.
                        layoutParams.rightMargin = DisplayUtil.getInstance(getActivity()).dpToPx(5);
                        layoutParams.leftMargin = DisplayUtil.getInstance(getActivity()).dpToPx(5);
                        layoutParams.bottomMargin = DisplayUtil.getInstance(getActivity()).dpToPx(5);
                        layoutParams.width = DisplayUtil.getInstance(getActivity()).dpToPx(7);
                        layoutParams.height = DisplayUtil.getInstance(getActivity()).dpToPx(7);
                        dotContainer.addView(dotViews[i], layoutParams);
                    }
                }
                // Marks the first dot as selected to match the rebuilt pages.
                selectDot(0);
                // The pager sees the refilled list only after this call.
                bannerAdapter.notifyDataSetChanged();
                if (autoScrollFuture != null) {
                    autoScrollFuture.cancel(false);
                }
                // The first advance comes 6 s after scheduling, and then 6 s pass between the end
                // of one run and the start of the next. It also runs with one page, where (0 + 1)
                // % 1 keeps the position at 0.
                autoScrollFuture = scheduler.scheduleWithFixedDelay(new AutoScrollTask(), 6, 6, TimeUnit.SECONDS);
                // A header is attached here only when there is more than one page; with a single
                // page this step is skipped.
                if (bannerViews.size() > 1) {
                    expertAdapter.setHeaderView(headerView);
                }
            } else {
                // Reached only if the query returned null. The pages and dots are cleared, and the
                // auto-scroll schedule is left as it was.
                if (bannerViews != null) {
                    bannerViews.clear();
                }
                if (dotContainer != null) {
                    dotContainer.removeAllViews();
                }
                bannerAdapter.notifyDataSetChanged();
            }
            // The wrapper is notified in both branches so the list redraws with the current header
            // state.
            wrapperAdapter.notifyDataChanged();
            super.onPostExecute(aVoid);
        }
    }

    public void refreshBanners() {
        // Any earlier LoadBannersTask is handed to CommonUtils.cancelTask before a fresh task is
        // started.
        CommonUtils.cancelTask(loadBannersTask);
        loadBannersTask = new LoadBannersTask();
        loadBannersTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued request with this fragment's tag, stops a running banner task, and
        // shuts down the auto-scroll scheduler.
        TApplication.getInstance().cancelPendingRequests(requestTag);
        if (loadBannersTask != null) {
            loadBannersTask.cancel(true);
        }
        scheduler.shutdownNow();
    }
}
