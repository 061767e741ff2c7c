/*
 * Shows a pick list of the user's classes and returns the choice to the caller. onCreate reads the
 * preselected and excluded class ids, then loadClasses turns app.getAllClassRoom() into the shared
 * groups list. Index 0 of that list is a nameless placeholder that backs the "all classes" row,
 * and each class row follows it. The adapter draws rows from groups, and its click listeners
 * toggle checks while keeping row 0 in step with the class rows. On confirm the placeholder is
 * dropped and the list is returned under "receiver_result" with RESULT_OK, while loadData and
 * releaseResources record page entry and leave.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SelectClassActivity extends BaseActivity implements OnClickListener {

	private PullToRefreshListView listView;
	private TextView emptyView;
	private ClassListAdapter adapter;
	/**
	 * Shared by loadClasses, the adapter and both listeners. It holds every listed class, checked
	 * or not, so the caller gets unchecked groups too.
	 */
	private ArrayList<Group> groups ;
	private List<ClassRoom> classRooms;
	/**
	 * True only when onCreate had to create groups, which is the only case that triggers
	 * loadClasses.
	 */
	private Boolean firstLoad = false;
	/**
	 * Id of the class that starts checked, taken from the "classId" extra and 0 when absent.
	 */
	private long classId = 0;
	/**
	 * Class id left out of the list entirely, from "excluded_clazz_id" and 0 when absent.
	 */
	private long excludedClassId;
	
	private View progressContainer;
	
	private Button confirmButton;

	/**
	 * Holds one row's views; getView makes a new one for every row and stores it as the row's tag.
	 */
	class ViewHolder {
		public CheckBox checkBox;
		public TextView titleView;
		public ImageView imageView;
	}

	/**
	 * Must run before loadClasses, which uses confirmButton, adapter and emptyView.
	 * Pull-to-refresh is switched off, so the list is loaded once.
	 */
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.set);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(this);
        progressContainer = findViewById(R.id.progress_container);
		listView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new ClassListAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setText("查无数据");
	}
	
	/**
	 * Rebuilds groups from scratch. For example, classes with ids 5 and 7, excludedClassId 7 and
	 * classId 5 give [placeholder, class 5 checked]. With no classrooms, groups stays empty and
	 * the confirm button is not made visible here.
	 */
	private void loadClasses() {
		classRooms = app.getAllClassRoom();
		groups.clear();
		if(null != classRooms && classRooms.size() > 0) {
			confirmButton.setVisibility(android.view.View.VISIBLE);
			// unnamed entry at index 0 backs the "all classes" row
			Group allGroup = new Group();
			allGroup.setChecked(false);
			allGroup.setPersons(new ArrayList<>());
			groups.add(allGroup);
			for(int i=0;i<classRooms.size();i++) {
				ClassRoom classRoom = classRooms.get(i);
				if(classRoom.getId() != excludedClassId){
					Group group = new Group();
					group.setId(classRoom.getId());
					group.setName(classRoom.getSchoolName() + " " + classRoom.getName());
					group.setTaskid(classRoom.getTaskid());
					if (group.getId() == classId) {
						group.setChecked(true);
					}else {
						group.setChecked(false);
					}
					groups.add(group);
				}
			}
			adapter.notifyDataSetChanged();
		}
		
		// BaseAdapter.isEmpty is getCount() == 0, so the empty text appears only when there were
		// no classrooms; a list with every class excluded still has the placeholder row.
		if (adapter.isEmpty()) {
			emptyView.setVisibility(android.view.View.VISIBLE);
		} else {
			emptyView.setVisibility(android.view.View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves without setting a result.
		case R.id.back:
			finish();
			break;
		case R.id.set:
			StatisticsLogger.getInstance(context).logClick(
					"LSCConfirmMomentEvent",
					confirmButton.getText().toString(), "", "",
					"");
			// Row 0 is only the placeholder, so only a checked class row from index 1 on means
			// at least one class is chosen.
			boolean checked = false;
			if (groups != null) {
				for (int i = 1; i < groups.size(); i++) {
					if (groups.get(i).isChecked()) {
						checked = true;
						break;
					}
				}
			}
			// The placeholder is removed before the list is serialized, so index 0 of the result
			// is a real class.
			if (checked) {
				removeBlankFirstGroup();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("receiver_result", groups);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastHelper.showToastWithDuration(SelectClassActivity.this,
						"请选择班级", 0);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Only an unnamed first entry is dropped. Class names are built as school + " " + name and so
	 * are never empty, which means only the placeholder matches.
	 */
	private void removeBlankFirstGroup(){
			if(null != groups && groups.size() >0){
				if(groups.get(0).getName()== null || groups.get(0).getName().equals("")){
					groups.remove(0);
				}
			}
	}

	/**
	 * Reads groups directly by position; row 0 is always drawn as "all classes".
	 */
	class ClassListAdapter extends BaseAdapter {
		
		public Group getGroup(int position) {
			return groups.get(position);
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return getGroup(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if(position == 0){
				convertView = getLayoutInflater().inflate(
						R.layout.item_list_single_class_select_checkbox, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.list_checkbox);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.list_textshow);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image_group_item);
				holder.titleView.setText("所有班级");
				holder.imageView.setVisibility(View.GONE);
				// The "all classes" box mirrors the placeholder's checked flag.
				holder.checkBox.setChecked(getGroup(0).isChecked());

				holder.checkBox.setOnClickListener(new AllClassClickListener());
				convertView.setOnClickListener(new AllClassClickListener());
				holder.checkBox.setOnClickListener(new AllClassClickListener());
			}else{
				convertView = getLayoutInflater().inflate(
						R.layout.item_list_single_class_select_checkbox, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.list_checkbox);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.list_textshow);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image_group_item);
				holder.imageView.setVisibility(View.GONE);

				Group group = getGroup(position);
				holder.titleView.setText((group).getName());
				holder.checkBox.setChecked((group).isChecked());

				holder.checkBox.setOnClickListener(new SingleClassClickListener(
						position));
				convertView.setOnClickListener(new SingleClassClickListener(
						position));
				holder.checkBox.setOnClickListener(new SingleClassClickListener(
						position));
			}

			convertView.setTag(holder);
			return convertView;
		}

		/**
		 * Toggles one class row, then recomputes row 0. With three class rows and two checked,
		 * checking the third sets row 0; unchecking any class row clears it.
		 */
		class SingleClassClickListener implements OnClickListener {

			private int position;

			SingleClassClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				boolean selectAll = true;
				// Logs the task id of the tapped class.
				StatisticsLogger.getInstance(context).logClick(
						"LSCConfirmOrNotOneClass",
						"", "", String.valueOf(groups.get(position).getTaskid()),
						"");
				groups.get(position).toggle();
				// the "all classes" row is checked only when every class row is
				for (int i = 1; i < groups.size(); i++) {
					selectAll = groups.get(i).isChecked();
					if (!selectAll) {
						break;
					}
				}
				groups.get(0).setChecked(selectAll);
				notifyDataSetChanged();
			}

		}

		/**
		 * Toggles the placeholder and copies its new state to every entry. If row 0 was unchecked,
		 * one tap checks all class rows; a second tap clears them all.
		 */
		class AllClassClickListener implements OnClickListener {
			private boolean allChecked;

			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick(
						"LSCConfirmOrNotAllClasses",
						"所有班级", "", "", "");
				groups.get(0).toggle();
				allChecked = groups.get(0).isChecked();
				// Starts at 0, which rewrites the placeholder with the value it already holds.
				for (int i = 0; i < groups.size(); i++) {
					groups.get(i).setChecked(allChecked);
				}
				notifyDataSetChanged();
			}
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		setTitleText("选择发表范围");
		setSubtitle("LASelectClassroomViewController");
		
		// Both extras are read before loadClasses, which filters and prechecks by them.
		classId = getIntent().getLongExtra("classId",0);
		excludedClassId = getIntent().getLongExtra("excluded_clazz_id", 0);
		if (groups == null) {
			groups = new ArrayList<Group>();
			firstLoad = true;
		}
		
		initViews();
		if (firstLoad) {
           loadClasses();
		} else {
			// Reached only when groups already existed, so the list keeps its earlier state.
			confirmButton.setVisibility(android.view.View.VISIBLE);
		}
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests queued under this activity's tag so none complete after the screen is
		// gone.
		TApplication.getInstance().cancelPendingRequests("SelectClassActivity");
	}
	
	@Override
	protected void loadData() {
		if(pageLog==null){
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn()?"G":"R";
		if(TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))){
			pageLog.sourceUrl = PageStackManager.getInstance().getSourceUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getSourceTitle();
		}else{
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "LASelectClassroomViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		if(pageLog!= null){
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

}
