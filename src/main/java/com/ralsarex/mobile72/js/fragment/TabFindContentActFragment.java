/*
 * Shows a paged two-column grid of activities loaded from the activityList endpoint:
 * pull-to-refresh reloads page 1, and load-more requests the next page. Each successful response
 * is merged into actList, and then the whole list is rebuilt with type 0 activities first and type
 * 1 activities after. Type 1 entries are marked alternately left (2) and right (1). The page field
 * and the loading flag coordinate refresh with load-more, so a reply for an outdated page is
 * dropped and a failed later page is rolled back. Tapping an item opens its detail through
 * TabFindFragment.openFindDetail, and pending requests are cancelled by tag on destroy.
 */
package com.ralsarex.mobile72.js.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.ralsarex.mobile72.js.adapter.ActivityListAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.HotAct;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class TabFindContentActFragment extends BaseFragment implements LoadMoreListener {

    private static final String LOG_TAG = TabFindContentActFragment.class.getName();

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;

    private List<HotAct> actList;

    private WrapperAdapter wrapperAdapter;
    private ActivityListAdapter actAdapter;

    /**
     * Number of the latest requested page: it starts at 1, a refresh resets it to 1, onLoadMore
     * increments it before requesting, and a failed later page decrements it.
     */
    private int page = 1;
    /**
     * Set when a request starts and cleared once the reply for the current page is handled;
     * onLoadMore ignores calls while it is true.
     */
    private boolean loading = false;

    /**
     * Becomes true once any loaded activity has type 1; nothing in this class sets it back to
     * false.
     */
    private boolean hasPairedAct = false;

    public static TabFindContentActFragment newInstance() {
        TabFindContentActFragment f = new TabFindContentActFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * The page size is fixed at 10. The refresh or load-more indicator is stopped before the
     * stale-page check, so it stops even for a reply that is then ignored.
     */
    private void loadActivities(final int pageNumber) {
        loading = true;

        int pageSize = 10;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "activityList");
        params.put("page", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));

        JsonPostRequest req = new JsonPostRequest(ApiConfig.activityListUrl, Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (pageNumber == 1) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(true);
                        }
                        // A reply for a page other than the latest requested one is ignored. For
                        // example, a page-2 reply that arrives after a refresh has reset page to 1
                        // returns here, and loading stays as the newer request left it.
                        if (pageNumber != page) {
                            return;
                        }
                        loading = false;

                        if (response.optInt("ret") == 0) {
                            // Page 1 replaces the list, and later pages are added after it.
                            if (pageNumber == 1)
                                actList.clear();

                            JSONArray actArray = response.optJSONArray("activityList");
                            List<HotAct> list = HotAct.parseFromJsonArray(actArray);
                            actList.addAll(list);

                            for (HotAct hotAct : list) {
                                if (hotAct.getActivityType() == 1) {
                                    hasPairedAct = true;
                                    break;
                                }
                            }

                            // Rebuilding actList from these two lists removes any activity whose
                            // type is neither 0 nor 1.
                            List<HotAct> singles = new ArrayList<>();
                            List<HotAct> grouped = new ArrayList<>();
                            for (HotAct hotAct : actList) {
                                if (hotAct.getActivityType() == 0) {
                                    singles.add(hotAct);
                                } else if (hotAct.getActivityType() == 1) {
                                    grouped.add(hotAct);
                                }
                            }

                            // Sides are assigned by index across the whole grouped list: index 0
                            // gets 2 (left), index 1 gets 1 (right), index 2 gets 2 again.
                            // Appending a page therefore keeps the sides of earlier entries.
                            for (int i = 0; i < grouped.size(); i++) {
                                HotAct act = grouped.get(i);
                                if (i % 2 != 0) {
                                    //right
                                    act.setLeft(1);
                                } else {
                                    //left
                                    act.setLeft(2);
                                }
                            }

                            actList.clear();
                            actList.addAll(singles);
                            actList.addAll(grouped);

                            wrapperAdapter.notifyDataChanged();

                            // A page with fewer than 10 items is taken as the last one. For
                            // example, 7 items disables load-more, while exactly 10 items keeps it
                            // enabled even if nothing follows.
                            if (Integer.valueOf(pageSize) > list.size()) {
                                refreshLayout.setLoadMoreEnable(false);
                            } else {
                                refreshLayout.setLoadMoreEnable(true);
                            }
                        } else if (pageNumber > 1) {
                            page = pageNumber - 1;
                        }

                        if (actList == null || actList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page 1 only stops the refresh. A failed later page is ignored
                        // if it is outdated, and otherwise rolls page back. In the page-1 case
                        // loading is cleared whatever page is current.
                        if (pageNumber == 1) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(true);
                            if (pageNumber != page) {
                                return;
                            }
                            page = pageNumber - 1;
                        }
                        if (actList == null || actList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        loading = false;
                    }
                });

        TApplication.getInstance().addToRequestQueue(req, LOG_TAG);
    }

    @Override
    public void onLoadMore() {
        // While a request is in flight the call is dropped without changing page.
        if (!loading) {
            page++;
            loadActivities(page);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList = new ArrayList<>();
        // The adapter gets the same list object that the replies change in place, so
        // wrapperAdapter.notifyDataChanged shows the rebuilt order.
        actAdapter = new ActivityListAdapter(getActivity(), actList, hasPairedAct);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_find_content, container, false);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.recycler_view_frame);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) view.findViewById(R.id.image_no_data);

        wrapperAdapter = new WrapperAdapter(actAdapter);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(wrapperAdapter);

        refreshLayout.setLoadMoreEnable(true);

        // Tapping the empty placeholder starts a refresh, which reloads page 1.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh(true);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadActivities(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(this);

        RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Positions the adapter reports as old headers are not activities and are skipped.
                if (actAdapter.isOldHeader(position)) return;
                HotAct act = actAdapter.getAct(position);
                StatisticsLogger.getInstance(getActivity()).logClick("RNFActivityH5Btn",
                        "跳转活动详情",
                        act.getDetailUrl(), String.valueOf(act.getId()), "");
                TabFindFragment.openFindDetail(getActivity(), 2, String.valueOf(act.getId()), act.getTitle(),
                        act.getTitle(), act.getPicUrlOne(), act.getDetailUrl(), act.getIsShare(), 0);
            }
        });

        // Starts an initial refresh as soon as the view is built; the PtrHandler above turns it
        // into a page-1 load.
        refreshLayout.autoRefresh(true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests under LOG_TAG, the tag every loadActivities request is queued with.
        TApplication.getInstance().cancelPendingRequests(LOG_TAG);
    }
}
