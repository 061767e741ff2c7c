/*
 * Lets the user look up a classroom by the text they enter and shows the single match in a
 * pull-to-refresh list. A search starts from the search button or a keyboard action. The trimmed
 * text must be non-empty; it is then posted as a searchClassroomInfo request on the application
 * queue, under a tag that onDestroy cancels. A successful reply replaces classRooms with one
 * parsed room, which ClassSearchAdapter draws, and a tap on a row or its button opens a page in
 * NewWebViewActivity with that room's fields. The keyword field links input, request and onResume,
 * which reruns the last search.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClassSearchActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Draws the outer activity's classRooms list directly and holds no copy, so
	 * notifyDataSetChanged must follow any change to that list.
	 */
	public class ClassSearchAdapter extends BaseAdapter {

		/**
		 * Caches a row's child views so findViewById runs only when the row is first inflated;
		 * recycled rows get it back from their tag.
		 */
		class SearchViewHolder {
			TextView classNameView;
			TextView schoolNameView;
			CircularImage avatarView;
			Button actionButton;
		}

		public ClassRoom getRoom(int position) {
			return classRooms.get(position);
		}

		@Override
		public int getCount() {
			return classRooms.size();
		}

		@Override
		public Object getItem(int position) {
			return getRoom(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the room's server id, so list callbacks receive the classroom id
			// rather than the position.
			return classRooms.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SearchViewHolder holder;
			if (null == convertView) {
				holder = new SearchViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search_class, null);
				holder.avatarView = (CircularImage) convertView
						.findViewById(R.id.ivIcon);
				holder.classNameView = (TextView) convertView
						.findViewById(R.id.tvClassName);
				holder.schoolNameView = (TextView) convertView
						.findViewById(R.id.tvSchoolName);
				holder.actionButton = (Button) convertView
						.findViewById(R.id.btn1);
				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}
			ClassRoom room = getRoom(position);

			// Rows are recycled, so the centering rule is both added and removed explicitly;
			// otherwise a row once used for a typed classroom would stay centered. Rooms with a
			// type above zero show only the name, centered, and hide the school name.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.classNameView
					.getLayoutParams();
			if (room.getClassroomType() > 0) {
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.classNameView.setLayoutParams(params);
				holder.schoolNameView.setVisibility(View.GONE);
			} else {
				params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				holder.classNameView.setLayoutParams(params);
				holder.schoolNameView.setVisibility(View.VISIBLE);
			}

			// An isJoined value of 0 always gives an enabled join action. Otherwise isLoggedIn
			// decides: a logged-in user sees a disabled joined label, and anyone else gets an
			// enabled add-child action.
			if (room.getIsJoined() == 0) {
				holder.actionButton.setText("申请加入");
				holder.actionButton.setEnabled(true);
			} else if (isLoggedIn()){
				holder.actionButton.setText("已加入");
				holder.actionButton.setEnabled(false);
			} else {
				holder.actionButton.setText("添加孩子");
				holder.actionButton.setEnabled(true);
			}
			
			// A new listener is set on every bind and captures this position, so a recycled button
			// always acts on the room it currently shows.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String titleString = "";
					ClassRoom room = classRooms.get(position);
					HashMap<String, String> extras = new HashMap<String, String>();
					String url = "";
					// isLoggedIn picks the page and parameter: "classid" with the subject page
					// URL, or "classId" with the child list URL. The key's spelling differs
					// between the two branches.
					if (isLoggedIn()) {
						extras.put("classid", String.valueOf(room.getId()));
						url = ApiConfig.h5ToSubjectPageUrl;
						titleString = "您当前为教师身份，如需用家长身份申请加入，请通过侧边栏进行身份切换！";
					} else {
						extras.put("classId", String.valueOf(room.getId()));
						url = ApiConfig.childListUrl;
						titleString = "您当前为家长身份，如需用教师身份申请加入，请通过侧边栏进行身份切换！";
					}
					
					Toast.makeText(context, titleString, Toast.LENGTH_LONG).show();
					NewWebViewActivity.startWithFrom(context, "申请加入班级",
							url, true,
							ShareHelper.echoParams(extras), new WebAppBridge(),
							1 ,"SelectChildren");
				}
			});
			
			holder.classNameView.setText(room.getClassroomNickName());
			holder.schoolNameView.setText(room.getSchoolName());
			// Icon display options also depend on the classroom type, matching the layout choice
			// above.
			imageLoader.displayImage(room.getAvatar(), holder.avatarView,
					BitmapUtils.buildClassIconOptions(room.getClassroomType()));

			return convertView;
		}

	}

	/**
	 * After each successful search it is cleared and given exactly one parsed room. Before the
	 * first search it is empty.
	 */
	private List<ClassRoom> classRooms = new ArrayList<ClassRoom>();
	private ClassSearchAdapter adapter;

	private PullToRefreshListView listView;
	private EditText searchEdit;
	private TextView searchButton;
	private TextView scanButton;
	private LinearLayout noDataView;
	/**
	 * The last trimmed search text. It stays set after a search so onResume can repeat it.
	 */
	private String keyword;

	/**
	 * Requests are queued under this tag so onDestroy can cancel the ones still pending.
	 */
	private static final String TAG = ClassSearchActivity.class
			.getSimpleName();

	/**
	 * Disables the search button first to block repeated taps. On empty input it is re-enabled
	 * here; otherwise searchClassroom's listeners re-enable it. For example, "  " trims to empty,
	 * so the field is cleared, shaken and a toast is shown.
	 */
	private void checkAndSearch() {
		searchButton.setEnabled(false);
		Animation shakeAnimation = AnimationUtils.loadAnimation(
				ClassSearchActivity.this, R.anim.shake);
		keyword = searchEdit.getEditableText().toString();
		keyword = keyword.trim();
		if (TextUtils.isEmpty(keyword)) {
			searchEdit.setText("");
			searchEdit.startAnimation(shakeAnimation);
			ToastUtils.showTextToast(ClassSearchActivity.this, "搜索内容不能为空");
			searchButton.setEnabled(true);
		} else {
			searchClassroom();
		}
	}

	private void searchClassroom() {
		DialogUtil.showProgress("查找中", ClassSearchActivity.this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "searchClassroomInfo");
		// The keyword is sent as classroomId, so the server looks up a classroom id, not a name.
		params.put("classroomId", keyword);
		JsonPostRequest request = new JsonPostRequest(ApiConfig.searchClassroomUrl,
				Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Both listeners stop the refresh indicator, dismiss the progress dialog
						// and re-enable the search button, so the screen leaves its busy state on
						// success and on failure.
						listView.onRefreshComplete();
						DialogUtil.dismissProgress();
						searchButton.setEnabled(true);
						// optInt returns 0 when "ret" is absent, so a reply without ret takes the
						// success branch.
						int ret = response.optInt("ret");
						if (ret == 0) {
							try {
								// Parsing runs before clear, so an exception leaves the previous
								// result showing; the exception is only printed.
								ClassRoom item = ClassRoom.parseJson(response,
										0);
								classRooms.clear();
								classRooms.add(item);
								// Switches between the no-data view and the list, and refreshes
								// the adapter only when rooms are present.
								if (classRooms != null
										&& classRooms.size() > 0) {
									noDataView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								} else {
									noDataView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							// A non-zero ret goes to ErrorHandler with the whole reply, and the
							// list keeps its earlier contents.
							ErrorHandler.handleResponseError(response, context);
						}
						listView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						searchButton.setEnabled(true);
						DialogUtil.dismissProgress();
						ErrorHandler.handleVolleyError(error, ClassSearchActivity.this);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		// The source page comes from the keyPageUrl and keyPageTitle extras when the URL extra is
		// non-empty. Otherwise it comes from PageStackManager's current page.
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
			pageLog.sourceTitle = PageStackManager.getInstance()
					.getCurrentTitle();

		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "JionInClassroomViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.now();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		// releaseResources later stamps a leave time on this same pageLog instance, so both calls
		// describe one visit.
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {

		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.now();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	@Override
	public void onBackPressed() {
		// Hides the soft keyboard for the search field's window before the default back handling
		// closes the activity.
		hideKeyboard(searchEdit.getApplicationWindowToken());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Every handled click first logs a statistics event under its own name, then acts.
		switch (v.getId()) {
		case R.id.back:
			StatisticsLogger.getInstance(context).logClick("JICReturnBtn", "",
					"", "", "");
			onBackPressed();
			break;
		case R.id.tvSearch:
			StatisticsLogger.getInstance(context).logClick("JICSearchBtn",
					searchButton.getText().toString(), "", "", "");
			TimeUtils.hideKeyboard(context, searchEdit);
			checkAndSearch();
			break;
		case R.id.tvSs:
			StatisticsLogger.getInstance(context).logClick("JICOpenCameraBtn",
					"", "", "", "");
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing CaptureActivity in the task is brought
			// forward and the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_search);
		setTitleText("加入班级");
		setSubtitle("JionInClassroomViewController");
		findViewById(R.id.back).setOnClickListener(this);
		scanButton = (TextView) findViewById(R.id.tvSs);
		scanButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (TextView) findViewById(R.id.tvSearch);
		noDataView = (LinearLayout) findViewById(R.id.llNoneData);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new ClassSearchAdapter();
		listView.setAdapter(adapter);

		// A row tap opens the invitation page with the room's id, school, name, creator and avatar
		// as parameters. It also logs the click with the room's task id.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    ClassRoom room = classRooms.get(position);
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("classId", String.valueOf(room.getId())); 
				extras.put("schoolName", room.getSchoolName());
				extras.put("className", room.getClassroomNickName());
				extras.put("classLeader", room.getCreatePersonName());
				extras.put("headpic", room.getAvatar());
				NewWebViewActivity.startWithClassAndFrom(context, "",
						ApiConfig.h5ToInvitationUrl, true,
						ShareHelper.echoParams(extras), new WebAppBridge(),
						"ClassroomInfo",
						1);
				StatisticsLogger.getInstance(context).logClick("JICOpenJoinClassH5Click", "", 
						ApiConfig.h5ToInvitationUrl, String.valueOf(room.getTaskid()), "");
			}
		});

		searchButton.setOnClickListener(this);

		// Done, Search, Go or a hardware Enter key runs the same empty-check as checkAndSearch,
		// but does not disable the search button. The listener returns true for every action, so
		// it consumes all editor actions, matched or not.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_GO || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard only when the input method is active for this window.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}

					Animation shakeAnimation = AnimationUtils.loadAnimation(
							ClassSearchActivity.this, R.anim.shake);
					keyword = searchEdit.getEditableText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
						searchEdit.setText("");
						searchEdit.startAnimation(shakeAnimation);
						ToastUtils.showTextToast(ClassSearchActivity.this,
								"搜索内容不能为空");
					} else {
						searchClassroom();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests still queued under TAG, so Volley delivers no response to this
		// destroyed activity's views.
		TApplication.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	protected void onResume() {
		// Repeats the last non-empty search each time the activity resumes, for example after
		// returning from a web page, so the list is fetched again.
		if (!TextUtils.isEmpty(keyword)) {
			searchClassroom();
		}
		super.onResume();
	}
}
