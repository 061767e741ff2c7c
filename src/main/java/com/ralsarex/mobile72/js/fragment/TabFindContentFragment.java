/*
 * Shows a paged list of hot news under a pull-to-refresh layout. A refresh, started when the view
 * is built or by tapping the empty view, resets page to 1 and loads the first page; each load-more
 * increments page and appends the next page of ten. A reply for a page other than the current one
 * only ends the indicator, and a failed later page rolls page back. Tapping an item logs the click
 * and opens the detail screen with a type mapped from the item's found type.
 */
package com.ralsarex.mobile72.js.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.HotNewsAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.data.HotNews;
import com.ralsarex.mobile72.js.utils.RecyclerItemClickHelper;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.widget.ptr.PtrClassicFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrHandler;
import com.ralsarex.mobile72.js.widget.ptr.adapter.WrapperAdapter;
import com.ralsarex.mobile72.js.widget.ptr.loadmore.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TabFindContentFragment extends BaseFragment implements LoadMoreListener {
    /**
     * Tag on every list request so onDestroy can cancel the pending ones together.
     */
    private static final String requestTag = TabFindContentFragment.class.getName();
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private List<HotNews> newsList;
    private HotNewsAdapter newsAdapter;
    private WrapperAdapter wrapperAdapter;

    /**
     * Page most recently requested; replies for any other page are ignored apart from ending the
     * indicator.
     */
    private int page = 1;
    /**
     * True while a list request is in flight, which blocks onLoadMore.
     */
    private boolean loading = false;

    /**
     * Requests one page of ten news items; page 1 replaces newsList and later pages append to it.
     * pageIndex is captured so the listeners can tell whether a newer request has superseded this
     * one.
     */
    private void loadNews(final int pageIndex) {
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("commandtype", "hotNewsList");
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", "10");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.hotNewsListUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The refresh or load-more indicator is ended even for stale replies.
                        if (pageIndex == 1) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(true);
                        }
                        // A stale reply, such as a page-3 reply arriving after a refresh reset
                        // page to 1, changes neither loading nor the list.
                        if (pageIndex != page) {
                            return;
                        }
                        loading = false;
                        if (response.optInt("ret") == 0) {
                            if (pageIndex == 1) {
                                newsList.clear();
                            }

                            List<HotNews> list = HotNews.parseFromJsonArray(response.optJSONArray("hotNewsList"));
                            newsList.addAll(list);
                            wrapperAdapter.notifyDataChanged();
                            // A page shorter than ten, for example 4 items, marks the end of the
                            // data and disables load-more.
                            if (Integer.valueOf("10") > list.size()) {
                                refreshLayout.setLoadMoreEnable(false);
                            } else {
                                refreshLayout.setLoadMoreEnable(true);
                            }
                        } else if (pageIndex > 1) {
                            // A non-zero ret on a later page undoes onLoadMore's increment, so the
                            // same page is requested next time.
                            page--;
                        }
                        if (newsList == null || newsList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pageIndex == 1) {
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete(true);
                }
                // A stale error returns before the empty view is updated.
                if (pageIndex != page) {
                    return;
                }
                if (newsList == null || newsList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // pageIndex == page already holds here, so only pageIndex > 1 decides: a failed
                // first page keeps page at 1, and a failed page 2 steps back to 1.
                if (pageIndex > 1 && pageIndex == page) {
                    page--;
                }
                loading = false;

            }
        });
        TApplication.getInstance().addToRequestQueue(request, requestTag);
    }

    public static TabFindContentFragment newInstance() {
        TabFindContentFragment fragment = new TabFindContentFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void onLoadMore() {
        // page is advanced before the request so the reply's staleness check compares against the
        // new value.
        if (!loading) {
            page++;
            loadNews(page);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter live as long as the fragment; onCreateView wraps this same adapter
        // each time it builds a view.
        newsList = new ArrayList<>();
        newsAdapter = new HotNewsAdapter(getActivity(), newsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_find_content, container, false);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.recycler_view_frame);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) view.findViewById(R.id.image_no_data);

        wrapperAdapter = new WrapperAdapter(newsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        // Load-more starts enabled; a short page turns it off.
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
                // A refresh always restarts from page 1, which marks any pending load-more reply
                // as stale.
                page = 1;
                loadNews(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(this);

        // Clicks are detected on the RecyclerView through RecyclerItemClickHelper, and position is
        // used directly as an index into newsList.
        RecyclerItemClickHelper.attachTo(recyclerView)
                .setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                        HotNews hotNews = newsList.get(position);
                        StatisticsLogger.getInstance(getActivity())
                                .logClick("RNFHotContentPressBtn", "跳转话题详情", hotNews.getDetailUrl(), String.valueOf(hotNews.getId()), "");

                        // Maps the item's found type to the detail type: 1 and 2 stay the same, 3
                        // becomes 5, 4 becomes 6, and anything else gives 0.
                        int foundType = 0;
                        switch (newsList.get(position).getFoundType()){
                            case 1:
                                foundType = 1;
                                break;
                            case 2:
                                foundType = 2;
                                break;
                            case 3:
                                foundType = 5;
                                break;
                            case 4:
                                foundType = 6;
                                break;
                        }
                        TabFindFragment.openFindDetail(getActivity(), foundType, String.valueOf(hotNews.getId()), hotNews.getTitle(), hotNews.getTitle(), hotNews.getPicUrlOne(), hotNews.getDetailUrl(), hotNews.getIsShare(), 0);
                    }
                });
        // Starts the first load as soon as the view is built, which runs onRefreshBegin.
        refreshLayout.autoRefresh(true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only pending requests need cancelling here; this screen starts no background task or
        // scheduler.
        TApplication.getInstance().cancelPendingRequests(requestTag);
    }
}
