/*
 * Shows a paged list of brand-education entries fetched by POST, where a pull-to-refresh reloads
 * page 1 and scrolling to the end fetches the next page. Both triggers go through loadPage, which
 * sets the shared loading flag. The page counter is shared too: each callback ends its spinner,
 * ignores replies for a page that is no longer current, steps the counter back when a later page
 * fails, and toggles the empty view. The items list and adapter are built in onCreate, before
 * onCreateView wraps them. Tapping a row logs a click and opens its detail screen.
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
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.PinJiaoAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.data.HotPinJiao;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.RecyclerItemClickHelper;
import com.ralsarex.mobile72.js.widget.ptr.PtrClassicFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrFrameLayout;
import com.ralsarex.mobile72.js.widget.ptr.PtrHandler;
import com.ralsarex.mobile72.js.widget.ptr.adapter.WrapperAdapter;
import com.ralsarex.mobile72.js.widget.ptr.loadmore.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TabFindContentPinJaoFragment extends BaseFragment implements LoadMoreListener{
	private static final String TAG = TabFindContentPinJaoFragment.class.getName();
	/**
	 * The last page requested. It starts at 1, is raised by onLoadMore, is reset to 1 by a
	 * refresh, and is lowered when a page after the first fails.
	 */
	private int page = 1;
	/**
	 * Set by loadPage and cleared only by a callback for the current page. onLoadMore checks it so
	 * the counter is not raised twice while a fetch is still open.
	 */
	private boolean loading=false;
	private PtrClassicFrameLayout refreshLayout;
	private RecyclerView recyclerView;
	private LinearLayout emptyView;
	private WrapperAdapter wrapperAdapter;
	private PinJiaoAdapter adapter;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<HotPinJiao> items;

	public static TabFindContentPinJaoFragment newInstance() {
		TabFindContentPinJaoFragment fragment = new TabFindContentPinJaoFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onLoadMore() {
		if(!loading) {
			page++;
			loadPage(page);
		}
	}
	private void loadPage(final int page) {
		loading = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "brandEducationList");
		params.put("page", String.valueOf(page));
		params.put("pageSize", "10");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.brandEducationListUrl, Request.Method.POST, params,
				true, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The spinner is ended before the stale check, so a discarded reply still stops
				// its indicator.
				if (page == 1) {
					refreshLayout.refreshComplete();
				}else {
					refreshLayout.loadMoreComplete(true);
				}
				// Suppose page 3 is loading when a refresh sets page to 1. The page-3 reply sees 3
				// != 1 and is dropped, and loading stays true until the page-1 reply arrives.
				if (page != TabFindContentPinJaoFragment.this.page) {
					return;
				}
				loading = false;
				if (response.optInt("ret") == 0) {
					if (page == 1) {
						items.clear();
					}
					List<HotPinJiao> newEvents = HotPinJiao.parseFromJsonArray(response
							.optJSONArray("brandEducationList"));
					items.addAll(newEvents);
					wrapperAdapter.notifyDataChanged();
					// A page with fewer items than the 10 requested is taken as the last. For
					// example, 7 items turns load-more off. A full page of 10 leaves it on even
					// when nothing follows.
					if (Integer.valueOf("10") > newEvents.size()) {
						refreshLayout.setLoadMoreEnable(false);
					} else {
						refreshLayout.setLoadMoreEnable(true);
					}
				} else if (page > 1) {
					// If ret is not 0 on a later page, the counter steps back so the next
					// load-more asks for that page again. For example, page 3 fails, the counter
					// becomes 2, and the next call requests 3.
					TabFindContentPinJaoFragment.this.page = page - 1;
				}
				// The empty view shows whenever the list is empty, either after an empty first
				// page or after a first page failed with no earlier data.
				if(items == null || items.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (page == 1) {
					refreshLayout.refreshComplete();
				}else {
					refreshLayout.loadMoreComplete(true);
				}
				if (page != TabFindContentPinJaoFragment.this.page) {
					return;
				}
				if (page > 1) {
					TabFindContentPinJaoFragment.this.page = page - 1;
				}
				if(items == null || items.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
				loading = false;
			}
		});
		// Queued under TAG so that onDestroy can cancel every open request from this fragment.
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = new ArrayList<>();
		adapter = new PinJiaoAdapter(getActivity(), items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View  v= inflater.inflate(R.layout.view_find_content, container, false);
		refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.recycler_view_frame);
		recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		emptyView = (LinearLayout) v.findViewById(R.id.image_no_data);
		wrapperAdapter = new WrapperAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(wrapperAdapter);

		refreshLayout.setLoadMoreEnable(true);
		// Tapping the empty view retries by starting a refresh of page 1.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshLayout.autoRefresh(true);
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh does not check loading, so any later page still loading becomes stale.
				page = 1;
				loadPage(page);
			}
		});
		refreshLayout.setOnLoadMoreListener(this);
		RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, View view, int position) {
				// The click position is used as a direct index into items.
				HotPinJiao topic = items.get(position);
				StatisticsLogger.getInstance(getActivity()).logClick("RNFEducationH5Btn",
						"跳转品牌教育详情",
						topic.getDetailUrl(), String.valueOf(topic.getId()), "");
				TabFindFragment.openFindDetail(getActivity(), 6,
						String.valueOf(topic.getId()), topic.getTitle(), topic.getTitle(), topic.getPicUrlOne(),topic.getDetailUrl(),topic.getIsShare(),0);
			}
		});
		// Starts the first load as soon as the view exists.
		refreshLayout.autoRefresh(true);
		return v;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests still queued under this fragment's TAG.
		TApplication.getInstance().cancelPendingRequests(TAG);
	}
}
