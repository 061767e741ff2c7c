/*
 * Shows a paged list of topics fetched by POST. A pull-to-refresh reloads page 1, and load-more
 * asks for the next page. Both paths run through loadPage, which shares the page counter and
 * loading flag with its two callbacks. These callbacks stop the matching spinner, drop replies
 * whose page no longer matches the counter, step the counter back on a later-page failure, and
 * show or hide the empty view. The list and adapter come from onCreate. Tapping a row logs a click
 * and opens a detail screen with an image chosen by the topic's show style.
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
import com.ralsarex.mobile72.js.adapter.HotTopicAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.data.HotTopic;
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

public class TabFindContentTopicFragment extends BaseFragment implements LoadMoreListener{
	private static final String TAG = TabFindContentTopicFragment.class.getName();
	/**
	 * Names the most recent page asked for. A refresh sets it back to 1, and a failed later page
	 * lowers it by one.
	 */
	private int page = 1;
	/**
	 * Guards onLoadMore against raising page while a fetch is open. Only a reply for the current
	 * page clears it.
	 */
	private boolean loading=false;
	private PtrClassicFrameLayout refreshLayout;
	private RecyclerView recyclerView;
	private LinearLayout emptyView;
	private WrapperAdapter wrapperAdapter;
	private HotTopicAdapter adapter;
	/**
	 * The adapter holds this same list, so updates clear and append to it rather than assigning a
	 * new one.
	 */
	private List<HotTopic> items;

	public static TabFindContentTopicFragment newInstance() {
		TabFindContentTopicFragment fragment = new TabFindContentTopicFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onLoadMore() {
		// While a fetch is open, a load-more call does nothing.
		if(!loading) {
			page++;
			loadPage(page);
		}
	}
	private void loadPage(final int page) {
		loading = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "topicList");
		params.put("page", String.valueOf(page));
		params.put("pageSize", "10");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.topicListUrl, Request.Method.POST, params,
				true, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// This completes the right indicator before any early return, so a stale reply
				// cannot leave a spinner running.
				if (page == 1) {
					refreshLayout.refreshComplete();
				}else {
					refreshLayout.loadMoreComplete(true);
				}
				// If a refresh set page to 1 while page 2 was loading, the page-2 reply fails this
				// check and is ignored. Loading remains true until the page-1 reply clears it.
				if (page != TabFindContentTopicFragment.this.page) {
					return;
				}
				loading = false;
				if (response.optInt("ret") == 0) {
					if (page == 1) {
						// A page-1 reply replaces the list instead of adding to it.
						items.clear();
					}
					List<HotTopic> newEvents = HotTopic.parseFromJsonArray(response
							.optJSONArray("topicList"));
					items.addAll(newEvents);
					wrapperAdapter.notifyDataChanged();
					// A short page, one with fewer than the 10 sent as pageSize, turns load-more
					// off. For example, 4 topics disables it, while exactly 10 keeps it enabled.
					if (Integer.valueOf("10") > newEvents.size()) {
						refreshLayout.setLoadMoreEnable(false);
					} else {
						refreshLayout.setLoadMoreEnable(true);
					}
				} else if (page > 1) {
					// If page 4 fails, the counter drops to 3, so the next load-more asks for 4
					// again.
					TabFindContentTopicFragment.this.page = page - 1;
				}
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
				if (page != TabFindContentTopicFragment.this.page) {
					return;
				}
				if (page > 1) {
					TabFindContentTopicFragment.this.page = page - 1;
				}
				if(items == null || items.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
				// This is cleared only after the stale check, the same as on success.
				loading = false;
			}
		});
		// The TAG lets onDestroy cancel these requests together.
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = new ArrayList<>();
		adapter = new HotTopicAdapter(getActivity(), items);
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
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshLayout.autoRefresh(true);
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// This resets the counter without looking at loading, so an open later-page reply
				// will be treated as stale.
				page = 1;
				loadPage(page);
			}
		});
		refreshLayout.setOnLoadMoreListener(this);
		RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, View view, int position) {
				HotTopic topic = items.get(position);
				StatisticsLogger.getInstance(getActivity()).logClick("RNFTopicContentPressBtn",
						"跳转话题详情",
						topic.getDetailUrl(), String.valueOf(topic.getId()), "");
				// Topics with a show style of 4 pass their banner picture, and all others pass
				// their first picture.
				final String pic = (topic.getShowStyle()==4)?topic.getBannerPicUrl():topic.getPicUrlOne();
				TabFindFragment.openFindDetail(getActivity(), 1,
						String.valueOf(topic.getId()), topic.getTitle(), topic.getTitle(),pic, topic.getDetailUrl(),topic.getIsShare(),0);
			}
		});
		// Loads page 1 right away when the view is created.
		refreshLayout.autoRefresh(true);
		return v;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		TApplication.getInstance().cancelPendingRequests(TAG);
	}
}
