/*
 * Lists the signed-in account's discussion groups, first from the local database and then from the
 * server. Each onResume calls loadDiscussions, which reads the cached rows and then calls
 * requestGroups to post a discussionGroupsList command. When the server answers with ret 0, the
 * parsed list goes to LoadDiscussionTask, which rewrites the cached tables off the main thread and
 * refills the shared discussions list on the main thread. DiscussionAdapter renders that same
 * list, and tapping a row opens the group chat and closes this screen. loadData and
 * releaseResources record page entry and exit for statistics.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.util.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.DiscussionData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.ui.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DiscussMyActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView listView;
	private DiscussionAdapter adapter;
	private LoadDiscussionTask loadTask;

	/**
	 * Shared by the adapter, the row click handler and LoadDiscussionTask. loadDiscussions swaps
	 * in a new list object, while updateList clears and refills the current one in place. The
	 * adapter reads the field on every call, so it follows either change.
	 */
	private List<DiscussionData> discussions = new ArrayList<DiscussionData>();
    private AccountData account = null;
    private LinearLayout emptyLayout;
	
	public static void start(Context context) {
		Intent intent = new Intent(context, DiscussMyActivity.class);
		context.startActivity(intent);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);

		emptyLayout = (LinearLayout) findViewById(R.id.llNoneData);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new DiscussionAdapter();
        listView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is used directly as the index into discussions.
				DiscussionData disData = discussions.get(position);
                String tittle = disData.discussionGroupName;
                // An empty or null group id becomes 0. A non-numeric id makes Integer.parseInt
                // throw NumberFormatException.
                int groupId = StringUtils.isNullOrEmpty(disData.discussionGroupId) ? 0 : Integer.parseInt(disData.discussionGroupId);

                StatisticsLogger.getInstance(DiscussMyActivity.this).logClick("NMGCVClickGroupItem", "", "", "" + groupId, "");

                // Long.valueOf throws NumberFormatException on a null or non-numeric taskid. Rows
                // loaded from the cache are not filtered for taskid the way updateList filters
                // server rows.
                Intent nextIntent = NewChatActivity.createIntent(context, Long.valueOf(disData.taskid), tittle, 0,1, 0,ApiConfig.discussionGroup,Long.valueOf(groupId));
                // Passes this page as the source page, the same extra pair this class's loadData
                // reads from its own intent.
                nextIntent.putExtra("keyPageTitle",getTitleText());
                nextIntent.putExtra("keyPageUrl","NewMyGroupChatViewController");
                startActivity(nextIntent);
                // Finishing removes this screen, so leaving the chat does not return here.
                finish();
			}

		});
	}

    /**
     * Runs on every resume. With no default account, nothing is loaded or requested and the list
     * keeps whatever it held.
     */
    private void loadDiscussions() {
        account = getDefaultAccount();
        if (account != null) {
            try {
                discussions = DiscussionData.getAccountDiscussionList(app.mHelper, account);
                // A failure reading the cache is only printed, so the server request below still
                // runs.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestGroups();
        }
    }

    private void requestGroups() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("commandtype", "discussionGroupsList");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.discussionGroupsListUrl, Request.Method.POST, param, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A non-zero ret is ignored. The list then keeps the cached rows and the
                        // empty view is not updated.
                        if (response.optInt("ret") == 0) {
                            List<DiscussionData> discussionList = DiscussionData.parseFromJsonList(response.optJSONArray("data"));
                            // Each successful response starts a new task, and resuming repeatedly
                            // can produce several responses. The previous task is cancelled first.
                            CommonUtils.cancelTask(loadTask);
                            loadTask = new LoadDiscussionTask();
                            // Java cannot create a generic array, so a raw List array carries the
                            // list, and the task reads it as params[0].
                            loadTask.execute(new List[]{
                                    discussionList
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorHandler.handleError(error, context);
                    }
                }
        );

        TApplication.getInstance().addToRequestQueue(request, DiscussMyActivity.class.getSimpleName());
    }

    @Override
    protected void loadData() {
        // The existing pageLog is reused if present. userType is "G" when logged in, otherwise
        // "R".
        if(pageLog == null) {
            pageLog = new PageLog();
        }
        pageLog.userType = isLoggedIn()?"G":"R";
        // The source page comes from the caller's extras when keyPageUrl is set, otherwise from
        // the page stack's current entry.
        if(TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getCurrentTitle();
        }else{
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "NewMyGroupChatViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.now();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";

        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    @Override
    protected void releaseResources() {
        // Does nothing if no page log was ever created, so no leave time is recorded.
        if(pageLog != null) {
            pageLog.leaveTime = TimeUtils.now();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ly_search:
			startActivity(new Intent(context, LocalSearchResultActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
        setTitleText("我的讨论组");
        setSubtitle("NewMyGroupChatViewController");
        initView();
	}

    @Override
    protected void onDestroy() {
        // Cancels the pending task so it does not go on to update this destroyed screen's list.
        CommonUtils.cancelTask(loadTask);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        loadDiscussions();
        super.onResume();
    }

	/**
	 * Writes the server list into the local cache off the main thread, then shows it. The list
	 * reaches onPostExecute through the serverList field, not the Void result.
	 */
	private class LoadDiscussionTask extends AsyncTask<List<DiscussionData>, Object, Void> {
		List<DiscussionData> serverList = new ArrayList<DiscussionData>();
		@Override
		protected Void doInBackground(List<DiscussionData>... params) {
			try {
                serverList = params[0];

                // Clear the cached discussion tables before saving the fresh list
                app.mHelper.getDiscussionDataDao().deleteBuilder().delete();
                // Both tables are emptied even when the fresh list is null or empty. For a null
                // list the database then holds nothing while the screen keeps its previous rows.
                app.mHelper.getRefDiscussionMemberDao().deleteBuilder().delete();

				// Null entries are skipped. Rows with an empty taskid are still saved, because
				// only updateList filters on taskid. Any exception is only printed, which can
				// leave the cache holding part of the list while onPostExecute still shows all of
				// it.
				if (serverList != null && serverList.size() > 0) {
					for (int i = 0; i < serverList.size(); i++) {
						DiscussionData discussionData = serverList.get(i);
                        if (discussionData != null) {
                            DiscussionData.saveDiscussion(app.mHelper, discussionData);
                        }
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Void result is always null and is ignored by updateList.
			updateList(result);
		}

		private void updateList(Void result) {
			// A null server list leaves discussions untouched, so the rows loaded from
			// the cache in loadDiscussions stay visible.
			if (serverList != null) {
				// Example: the server returns three rows and one has an empty taskid. All three
				// are saved to the cache, but only two are shown. The third comes back from the
				// cache on the next resume.
				discussions.clear();
				for (int i = 0; i < serverList.size(); i++) {
					DiscussionData data = serverList.get(i);
	                if (data != null && ! StringUtils.isNullOrEmpty(data.taskid) ) {
	                    discussions.add(data);
	                }
				}
			}
	        // BaseAdapter.isEmpty is getCount() == 0. The empty view is set only here, not after
	        // the cache load.
	        if (adapter.isEmpty()) {
	            emptyLayout.setVisibility(View.VISIBLE);
	        } else {
	            emptyLayout.setVisibility(View.GONE);
	        }
	        adapter.notifyDataSetChanged();
			Logger.log("DiscussMyActivity我的讨论组异步加载完成");
		}
	}

	public class DiscussionAdapter extends BaseAdapter {
		public DiscussionData getDiscussion(int position) {
			return discussions.get(position);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return discussions == null ? 0 : discussions.size();
		}

		@Override
		public Object getItem(int position) {
			return getDiscussion(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflating with a null parent drops the layout_* attributes of the item's root
				// view.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_discusscreate,
								null);

				holder = new ViewHolder();
				holder.avatarView = (CircularImage) convertView.findViewById(R.id.imIcon);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.checkBox = (TextView)convertView.findViewById(R.id.checkbox);
				holder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.category_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both views are hidden on every bind, including for recycled views.
			holder.checkBox.setVisibility(View.GONE);
			holder.categoryLayout.setVisibility(View.GONE);
			DiscussionData data = discussions.get(position);
			// For a null entry, a recycled view keeps the previous row's avatar and title.
			if (data != null) {				
				ImageLoader.getInstance().displayImage(data.discussionGroupAvatar,
						holder.avatarView, BitmapUtils.buildGroupIconOptions());
				holder.titleView.setText(data.discussionGroupName);
			}
			return convertView;
		}

		public final class ViewHolder {
			public CircularImage avatarView;
			public TextView titleView;
			public TextView checkBox;
            public LinearLayout categoryLayout;
		}
	}
	
	
}
