/*
 * Composes and sends a courseware message (smsMessageType 16) to a chosen set of contact groups
 * and persons. The factory methods pick the mode through arguments: a blank message, editing a
 * stored message, a single preselected courseware item, or preset receivers. onCreateView restores
 * the receivers and the grade, subject, semester and courseware choices saved for the current
 * class, or fetches server defaults, and then loads the matching courseware types. submit() checks
 * the input, builds comma-joined id lists and opens a date picker. The picked time comes back
 * through the handler, which shows a confirmation dialog that calls sendMessage(). Picker results
 * come back through onActivityResult and reload the type list, and scrolling to the bottom loads
 * further pages.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.JxhdSelectKejianActivity;
import com.ralsarex.mobile72.js.activity.SelectSchoolContactActivity;
import com.ralsarex.mobile72.js.adapter.CoursewareTypeAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.CoursewareGrade;
import com.ralsarex.mobile72.js.data.CoursewareSemester;
import com.ralsarex.mobile72.js.data.CoursewareSubject;
import com.ralsarex.mobile72.js.data.CoursewareType;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.Person;
import com.ralsarex.mobile72.js.data.http.JXEditBean;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DateUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.PreferenceObjectStore;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.DateTimePickerListener;
import com.ralsarex.mobile72.js.widget.ListViewForScrollView;
import com.ralsarex.mobile72.js.widget.SelectContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click listener for the receiver and selection rows, and as touch listener for the
 * content input only. The comma-joined receiver fields below are shared: loadEditInfo and
 * collectReceiverIds fill them, and sendMessage reads them.
 */
public class JxhdSendKejianFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener {

	private EditText contentInput;
	private TextWatcher textWatcher;
	private TextView totalWordsView;
	private DateTimePickerListener.DateTimePickerCallback dialogListener;

	private RelativeLayout receiverLayout;
	private TextView receiverView;
	private SelectContacts selectContacts;
	/**
	 * Each Group's checked flag means the whole group is addressed; when it is unchecked, only its
	 * checked persons are. After a successful send this list is saved under "homework_receiver"
	 * and restored on the next open.
	 */
	private ArrayList<Group> receivers;
	private LinearLayout gradeLayout;
	private TextView gradeView;
	private LinearLayout subjectLayout;
	private TextView subjectView;
	private LinearLayout semesterLayout;
	private TextView semesterView;
	private LinearLayout coursewareLayout;
	private TextView coursewareView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;

	/**
	 * Sets an empty bundle so getArguments() in onCreateView is not null. All mode flags then
	 * default to false, which selects the default-selection path.
	 */
	public static JxhdSendKejianFragment newInstance() {
		JxhdSendKejianFragment fragment = new JxhdSendKejianFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * In edit mode onCreateView fetches the stored message through loadEditInfo. A non-empty
	 * showtime makes deleteDraftRecord remove the old record once the new send succeeds.
	 */
	public static JxhdSendKejianFragment newEditInstance(String id,
			String time, String showtime) {
		JxhdSendKejianFragment fragment = new JxhdSendKejianFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isEdit", true);
		bundle.putString("id", id);
		bundle.putString("time", time);
		bundle.putString("showtime", showtime);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * onCreateView turns these values into one checked CoursewareType. variety goes through
	 * Integer.parseInt, so it must be a numeric string, or view creation throws
	 * NumberFormatException.
	 */
	public static JxhdSendKejianFragment newRedirectInstance(
			String coursewarePic, String coursewareName, String coursewareId,
			String coursewareType, String variety) {
		JxhdSendKejianFragment fragment = new JxhdSendKejianFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRedirect", true);
		bundle.putString("coursewarePic", coursewarePic);
		bundle.putString("coursewareName", coursewareName);
		bundle.putString("coursewareId", coursewareId);
		bundle.putString("coursewareType", coursewareType);
		bundle.putString("variety", variety);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The three values are comma lists read in parallel by fillReceivers. userIds "11,12" with
	 * userOrgIds "9,9" means two persons in group 9.
	 */
	public static JxhdSendKejianFragment newRecInstance(String userOrgIds,
			String userIds, String userNames) {
		JxhdSendKejianFragment fragment = new JxhdSendKejianFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRec", true);
		bundle.putString("userOrgIds", userOrgIds);
		bundle.putString("userIds", userIds);
		bundle.putString("userNames", userNames);
		fragment.setArguments(bundle);
		return fragment;
	}

	private ProgressDialog progressDialog;
	/**
	 * Comma-joined lists in the same order as the server expects them. collectReceiverIds writes
	 * every field except orgIds and userIds, which submit() takes from its return value.
	 */
	private String orgIds;
	private String orgNames;
	private String orgTypes;
	private String userIds;
	private String userNames;
	private String userOrgIds;
	private String userOrgTypes;
	private String content;
	/**
	 * The schedule time sent as "timing". The handler sets it to "" when the picked time equals
	 * the current minute or cannot be compared.
	 */
	private String timing = "";
	private String coursewareIds;
	private String coursewareVariety;
	/**
	 * Rebuilt on every submit from the adapter's checked flags.
	 */
	private List<CoursewareType> checkedTypes = new ArrayList<CoursewareType>();
	private CommonDialog confirmDialog;
	/**
	 * These stay empty unless edit mode sets them. deleteDraftRecord acts only when showTime is
	 * non-empty.
	 */
	private String editId = "";
	private String editTime = "";
	private String showTime = "";
	/**
	 * Store keyed by login name and class id, so each class keeps its own receivers and
	 * selections.
	 */
	private PreferenceObjectStore classPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_ attributes are not applied against
		// the container.
		View rootView = inflater.inflate(R.layout.fragment_jxhd_send_kejian,
				null);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll1);
		kejianList = (ListViewForScrollView) rootView.findViewById(R.id.listKj);
		// The adapter starts empty. Later loads replace its list, and submit reads the isChecked
		// flags back from it.
		kejianAdapter = new CoursewareTypeAdapter(context,
				new ArrayList<CoursewareType>());
		kejianList.setAdapter(kejianAdapter);
		// Created here, so the null check in showSendConfirm finds it already set when the
		// fragment came through onCreateView.
		progressDialog = new ProgressDialog(getActivity());
		gradeView = (TextView) rootView.findViewById(R.id.tvGrade);
		subjectView = (TextView) rootView.findViewById(R.id.tvSubject);
		semesterView = (TextView) rootView.findViewById(R.id.tvSemester);
		coursewareView = (TextView) rootView.findViewById(R.id.tvCourseware);

		gradeLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_Grade);
		gradeLayout.setOnClickListener(this);
		subjectLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_Subject);
		subjectLayout.setOnClickListener(this);
		semesterLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_Semester);
		semesterLayout.setOnClickListener(this);
		coursewareLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_Coursewarer);
		coursewareLayout.setOnClickListener(this);

		receiverLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_receiver);
		receiverLayout.setOnClickListener(this);
		receiverView = (TextView) rootView.findViewById(R.id.receiver);
		totalWordsView = (TextView) rootView.findViewById(R.id.tvInputTotal);
		contentInput = (EditText) rootView.findViewById(R.id.edit_input);
		contentInput.setOnTouchListener(this);
		// This store holds only the class id for the login.
		PreferenceObjectStore loginPrefs = new PreferenceObjectStore(context,
				getLoginName() + "_JXHD");
		// classId falls back to 0 when not stored. It keys classPrefs: login "a" with class 12
		// gives store "a_12_JXHD", so cached receivers and selections are kept per class.
		classId = loginPrefs.getObject("classId", Long.class) == null ? 0
				: loginPrefs.getObject("classId", Long.class);

		classPrefs = new PreferenceObjectStore(context, getLoginName() + "_"
				+ classId + "_JXHD");

		// This is null until a send has succeeded for this class, or a server rejection has
		// cleared it to an empty list. While it is null, the placeholder row stays visible.
		receivers = classPrefs.getObject("homework_receiver",
				ArrayList.class);
		selectContacts = (SelectContacts) rootView
				.findViewById(R.id.selectContacts);
		// Opens the contact picker seeded with the current receivers. Request code 1 is handled in
		// onActivityResult.
		selectContacts.setOnAddListener(new SelectContacts.OnAddListener() {

			@Override
			public void onAdd() {
				Intent intent = new Intent(getActivity(),
						SelectSchoolContactActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chooseReceivers", receivers);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		// After a removal, the field is replaced by the widget's groups so submit() sees the
		// deletion. When no contacts remain, the placeholder row is shown again.
		selectContacts.setOnDelListener(new SelectContacts.OnDelListener() {

			@Override
			public void onDelete() {
				if (selectContacts.getContactCount() == 0) {
					receiverLayout.setVisibility(View.VISIBLE);
					selectContacts.setVisibility(View.GONE);
				}

				receivers = selectContacts.getGroups();
			}
		});

		if (receivers != null) {
			receiverView.setText("");
			receiverLayout.setVisibility(View.GONE);
			selectContacts.setVisibility(View.VISIBLE);
			selectContacts.setChildren(receivers);
		}

		boolean isEdit = getArguments().getBoolean("isEdit", false);
		boolean isRedirect = getArguments().getBoolean("isRedirect", false);
		boolean isRec = getArguments().getBoolean("isRec", false);

		// Caps the content at 255 characters. When the text seen in beforeTextChanged is longer
		// than 255, it removes the range from one before the selection start to the selection end,
		// writes the text back and restores the cursor. Otherwise it shows the remaining count,
		// for example 200 typed gives 255 - 200 = 55.
		textWatcher = new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;
			private CharSequence previousText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = contentInput.getSelectionStart();
				selectionEnd = contentInput.getSelectionEnd();
				if (previousText.length() > 255) {
					Toast.makeText(context, R.string.input_limit,
							Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// setText notifies this same watcher again with the shortened text, which then
					// takes the counter branch.
					contentInput.setText(s);
					contentInput.setSelection(tempSelection);
				} else {
					String msg = String.format(
							getResources().getString(R.string.total_word),
							255 - s.length());
					totalWordsView.setText(msg);
				}
			}
		};
		contentInput.addTextChangedListener(textWatcher);

		// The counter starts at the full 255 before anything is typed.
		String msg = String.format(
				getResources().getString(R.string.total_word), 255);
		totalWordsView.setText(msg);
		dialogListener = new DateTimePickerListener.DateTimePickerCallback() {

		};

		// Only person lists are given, so fillReceivers builds groups just from userOrgIds. The
		// org type for these persons is "0".
		if (isRec) {
			this.userOrgIds = getArguments().getString("userOrgIds");
			this.userOrgTypes = "0";
			this.userIds = getArguments().getString("userIds");
			this.userNames = getArguments().getString("userNames");
			fillReceivers("", "", "", userIds, userNames, userOrgIds,
					userOrgTypes);
		}
		// Edit mode takes precedence: in edit mode the redirect arguments are not read.
		if (isEdit) {

			editId = getArguments().getString("id");
			editTime = getArguments().getString("time");
			showTime = getArguments().getString("showtime");
			loadEditInfo();
		} else {
			// The single passed item is shown pre-checked. The ll1 layout is hidden and the type
			// list is shown in its place.
			if (isRedirect) {
				List<CoursewareType> undefinedItem = new ArrayList<CoursewareType>();
				CoursewareType coursewareType = new CoursewareType();
				coursewareType.id = getArguments().getString("coursewareId");
				coursewareType.name = getArguments()
						.getString("coursewareName");
				coursewareType.typePic = getArguments()
						.getString("coursewarePic");

				coursewareType.variety = Integer.parseInt(
						getArguments().getString("variety"));

				coursewareType.isChecked = true;
				undefinedItem.add(coursewareType);
				kejianAdapter.setCoursewareList(undefinedItem);
				kejianList.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
		}

		// Becomes true only after loadDefaultData has stored server defaults for this class. A
		// missing value counts as false.
		boolean init_kejian=classPrefs.getObject("init_kejian", Boolean.class)==null?false:classPrefs.getObject("init_kejian", Boolean.class);
		
		// When getWeekdayIndex() returns 1, saved selections are ignored and defaults are fetched
		// again, which also rewrites the local courseware tables.
		if(DateUtils.getWeekdayIndex()==1){
			init_kejian =false;
		}
		
		// Only a plain new message uses saved or default selections and bottom-of-scroll paging.
		// Edit, redirect and preset-receiver modes fill the list in their own way.
		if (!isRedirect && !isEdit && !isRec) {
		
			if(!init_kejian){
				loadDefaultData();
			}else{
				// Each pair is applied only when both name and id are stored. The id goes into the
				// view tag, which loadCoursewareTypes and onClick read as the filter value.
				String grade_name=classPrefs.getObject("grade_name", String.class);
				String grade_id=classPrefs.getObject("grade_id", String.class);
				String subject_name=classPrefs.getObject("subject_name", String.class);
				String subject_id=classPrefs.getObject("subject_id", String.class);
				String semester_name=classPrefs.getObject("semester_name", String.class);
				String semester_id=classPrefs.getObject("semester_id", String.class);
				String courseware_name=classPrefs.getObject("courseware_name", String.class);
				String courseware_id=classPrefs.getObject("courseware_id", String.class);
				
				if(grade_name!=null&&grade_id!=null){
					gradeView.setText(grade_name);
					gradeView.setTag(grade_id);
				}
				if(subject_name!=null&&subject_id!=null){
					subjectView.setText(subject_name);
					subjectView.setTag(subject_id);
				}
				
				if(semester_name!=null&&semester_id!=null){
					semesterView.setText(semester_name);
					semesterView.setTag(semester_id);
				}
				
				if(courseware_name!=null&&courseware_id!=null){
					coursewareView.setText(courseware_name);
					coursewareView.setTag(courseware_id);
				}
				// pageNo still has its initial 1 here, so the first request asks for page 1, and
				// typeList is not cleared, since it is empty on a fresh fragment.
				loadCoursewareTypes();
			}
		

			scrollView.setOnTouchListener(new ScrollTouchListener());
		}
		return rootView;
	}

	/**
	 * Fetches a stored message by id and formatted time. On ret 0 it copies the receiver lists
	 * into the fields, rebuilds the receiver widget through fillReceivers, and restores the text,
	 * the four selections (id kept in each tag) and the courseware list from the parsed bean. Any
	 * other ret shows the server's msg.
	 */
	private void loadEditInfo() {
		HashMap<String, String> params = new HashMap<>();
		params.put("commandtype", "homeAndSchoolEditAgin");
		params.put("id", editId);
		params.put("time", TimeUtils.format(editTime));
		progressDialog.setMessage("正在获取信息");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.homeAndSchoolEditUrl, Request.Method.POST, params,
				true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						progressDialog.dismiss();
						if (jsonObject.optInt("ret") == 0) {
							JXEditBean bean = JXEditBean
									.parseFromJson(jsonObject);
							orgIds = bean.orgIds;
							orgNames = bean.orgNames;
							orgTypes = bean.orgTypes;
							userIds = bean.userIds;
							userNames = bean.userNames;
							userOrgIds = bean.userOrgIds;
							userOrgTypes = bean.userOrgTypes;
							content = bean.content;
							String allUserName = "";
							if (!orgNames.equals("")) {
								allUserName += orgNames;
							}

							if (!userNames.equals("")) {
								allUserName += userNames;
							}
							fillReceivers(orgIds, orgNames, orgTypes, userIds,
									userNames, userOrgIds, userOrgTypes);
							contentInput.setText(bean.content);

							gradeView.setText(bean.gradeName);
							gradeView.setTag(bean.gradeId);
							subjectView.setText(bean.subjectName);
							subjectView.setTag(bean.subjectId);
							semesterView.setText(bean.semesterName);
							semesterView.setTag(bean.semesterId);
							coursewareView.setText(bean.coursewareName);
							coursewareView.setTag(bean.coursewareId);
							kejianAdapter.setCoursewareList(bean.coursewareTypeList);
						} else {
							ToastHelper.showToast(context,
									jsonObject.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						progressDialog.dismiss();
						ErrorHandler.handleError(volleyError, context);
					}
				});
		// Tagged with logTag like every request in this class, so they share one queue tag.
		TApplication.getInstance().addToRequestQueue(request, logTag);

	}

	/**
	 * Flattens the receiver tree into comma lists. A checked group adds its id, name and type, and
	 * its persons are skipped. An unchecked group adds each checked person together with that
	 * group's id and type. Example: group 7 checked, group 9 unchecked with persons 11 and 12
	 * checked gives groupIds "7", personIds "11,12", userOrgIds "9,9". Returns groupIds, personIds
	 * and the first type seen, or "-1" when nothing is checked or the list is null or empty.
	 */
	private String[] collectReceiverIds(ArrayList<Group> receivers) {
		String groupIds = "";
		String personIds = "";
		int type = -1;

		// Reset first so the fields reflect only this call. With a null or empty list they end as
		// "".
		orgNames = "";
		orgTypes = "";
		userNames = "";
		userOrgIds = "";
		userOrgTypes = "";

		if (receivers != null && receivers.size() > 0) {
			for (Group group : receivers) {
				if (group.isChecked()) {

					groupIds += group.getId() + ",";

					orgNames += group.getName() + ",";
					orgTypes += group.getType() + ",";
					// A second, different type is only logged. The first type seen is kept and
					// nothing is rejected.
					if (type > -1 && type != group.getType()) {
						Logger.warn("1 conflick category type!! type=" + type
								+ " person group type=" + group.getType());
					} else if (type < 0) {
						type = group.getType();
					}
				} else {
					List<Person> persons = group.getPersons();
					if (persons != null && persons.size() > 0) {
						for (Person person : persons) {
							if (person.isChecked()) {
								personIds += person.getId() + ",";

								userNames += person.getName() + ",";
								userOrgIds += group.getId() + ",";
								userOrgTypes += group.getType() + ",";

								if (type > -1 && type != group.getType()) {
									Logger.warn("2 conflick category type!! type="
											+ type
											+ " person group type="
											+ group.getType());
								} else if (type < 0) {
									type = group.getType();
								}
							}
						}
					}
				}
			}
			// Each list was built with a trailing comma, so the last character is cut off when the
			// list is non-empty.
			if (groupIds.length() > 0) {
				groupIds = groupIds.substring(0, groupIds.length() - 1);
			}

			if (orgNames.length() > 0) {
				orgNames = orgNames.substring(0, orgNames.length() - 1);
			}
			if (orgTypes.length() > 0) {
				orgTypes = orgTypes.substring(0, orgTypes.length() - 1);
			}

			if (userNames.length() > 0) {
				userNames = userNames.substring(0, userNames.length() - 1);
			}
			if (userOrgIds.length() > 0) {
				userOrgIds = userOrgIds.substring(0, userOrgIds.length() - 1);
			}
			if (userOrgTypes.length() > 0) {
				userOrgTypes = userOrgTypes.substring(0,
						userOrgTypes.length() - 1);
			}

			if (personIds.length() > 0) {
				personIds = personIds.substring(0, personIds.length() - 1);
			}
		}

		return new String[] { groupIds, personIds, String.valueOf(type) };
	}

	/**
	 * Rebuilds the receiver tree from comma lists, the reverse of collectReceiverIds. Group lists
	 * are read in parallel by index and become checked groups; a repeated group id keeps the
	 * first. Each person is attached to the group with its org id, and an unchecked group is
	 * created with the person's org type when none exists. Lists of unequal length or non-numeric
	 * ids throw, are caught and printed, and leave receivers as before. The final order follows
	 * HashMap iteration, not input order.
	 */
	private void fillReceivers(String groupIds, String groupNames,
			String groupTypes, String personIds, String personNames,
			String personOrgIds, String personOrgTypes) {

		try {
			Map<String, Group> groupMap = new HashMap<String, Group>();
			if (!TextUtils.isEmpty(groupIds)
					&& !TextUtils.isEmpty(groupNames)
					&& !TextUtils.isEmpty(groupTypes)) {
				String[] groupIdArr = groupIds.split(",");
				String[] groupNameArr = groupNames.split(",");
				String[] groupTypeArr = groupTypes.split(",");
				for (int i = 0; i < groupIdArr.length; i++) {
					String groupId = groupIdArr[i];
					String groupName = groupNameArr[i];
					String groupType = groupTypeArr[i];

					Group group = new Group();
					group.setId(Long.parseLong(groupId));
					group.setChecked(true);
					group.setName(groupName);
					group.setType(Integer.parseInt(groupType));
					if (!groupMap.containsKey(groupId)) {
						groupMap.put(groupId, group);
					}
				}
			}

			if (!TextUtils.isEmpty(personIds)
					&& !TextUtils.isEmpty(personNames)
					&& !TextUtils.isEmpty(personOrgIds)
					&& !TextUtils.isEmpty(personOrgTypes)) {
				String[] personIdArr = personIds.split(",");
				String[] personNameArr = personNames.split(",");
				String[] personOrgIdArr = personOrgIds.split(",");
				String[] personOrgTypeArr = personOrgTypes.split(",");
				for (int i = 0; i < personIdArr.length; i++) {
					String personId = personIdArr[i];
					String personName = personNameArr[i];
					String personOrgId = personOrgIdArr[i];
					String personOrgType = personOrgTypeArr[i];
					Group group = null;
					if (!groupMap.containsKey(personOrgId)) {
						group = new Group();
						group.setId(Long.parseLong(personOrgId));
						group.setChecked(false);
						group.setType(Integer.parseInt(personOrgType));
						group.setPersons(new ArrayList<Person>());
						groupMap.put(personOrgId, group);
					} else {
						group = groupMap.get(personOrgId);
					}
					Person person = new Person();
					person.setId(Long.parseLong(personId));
					person.setName(personName);
					person.setChecked(true);
					group.getPersons().add(person);
				}
			}

			Set<Map.Entry<String, Group>> set = groupMap.entrySet();
			Iterator<Map.Entry<String, Group>> it = set.iterator();

			// Assigned only after all parsing succeeded, so a failure above never leaves a
			// half-built list in the field.
			receivers = new ArrayList<Group>();
			while (it.hasNext()) {
				Map.Entry<String, Group> entry = it.next();
				Group group = entry.getValue();
				receivers.add(group);
			}
			// An empty result changes nothing on screen, so the placeholder row stays.
			if (receivers != null && receivers.size() > 0) {
				receiverView.setText("");
				receiverLayout.setVisibility(View.GONE);
				selectContacts.setVisibility(View.VISIBLE);
				selectContacts.setChildren(receivers);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Each selection row logs a click event and launches the picker with kind 1 (grade), 2
	 * (subject), 3 (semester) or 4 (courseware). The courseware row needs a grade id in the tag
	 * and passes the other ids, with "" for any unset tag, so the picker can filter.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_receiver:
			intent = new Intent(getActivity(), SelectSchoolContactActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chooseReceivers", receivers);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;

		case R.id.linearLayout_Grade:
			StatisticsLogger.getInstance(context).logClick(
					"SMPushCoursewareGradeClick", "", "", "", "");
			JxhdSelectKejianActivity.launch(getActivity(), 1);
			break;
		case R.id.linearLayout_Subject:
			StatisticsLogger.getInstance(context).logClick(
					"SMPushCoursewareSubjectClick", "", "", "", "");
			JxhdSelectKejianActivity.launch(getActivity(), 2);
			break;
		case R.id.linearLayout_Semester:
			StatisticsLogger.getInstance(context).logClick(
					"SMPushCoursewareTermClick", "", "", "", "");
			JxhdSelectKejianActivity.launch(getActivity(), 3);
			break;
		case R.id.linearLayout_Coursewarer:
			StatisticsLogger.getInstance(context).logClick(
					"SMPushCoursewareClassClick", "", "", "", "");
			if (gradeView.getTag() == null) {
				Toast.makeText(context, "请选择年级", Toast.LENGTH_SHORT).show();
				return;
			}
			String grade = gradeView.getTag() == null ? "" : gradeView
					.getTag().toString();
			String subject = subjectView.getTag() == null ? "" : subjectView
					.getTag().toString();
			String semester = semesterView.getTag() == null ? "" : semesterView
					.getTag().toString();
			JxhdSelectKejianActivity.launchWithIds(getActivity(), 4, grade,
					subject, semester);
			break;
		}
	}

	/**
	 * Receives the time chosen in the date picker as message 1, with the time string in obj. A
	 * comparison result of 1 shows a toast and stops without a confirmation. A result of 0, or a
	 * comparison that throws, clears timing. Every other result keeps the picked time. Except for
	 * result 1, the confirmation dialog opens next.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				timing = (String) msg.obj;

				String currentTime = com.ralsarex.mobile72.js.utils.DateUtils
						.getNowMinuteString();
				try {
					if (com.ralsarex.mobile72.js.utils.DateUtils
							.compareDateStrings(timing, currentTime) == 1) {
						Toast.makeText(context, "发送时间不能小于当前时间，请重新选择",
								Toast.LENGTH_SHORT).show();
						break;
					} else if (com.ralsarex.mobile72.js.utils.DateUtils
							.compareDateStrings(timing, currentTime) == 0) {
						timing = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					timing = "";
				}
				showSendConfirm();
				break;
			}
		}
	};
	/**
	 * Used as the request queue tag and as the log prefix.
	 */
	private String logTag = JxhdSendKejianFragment.class.getSimpleName();
	/**
	 * Set in onCreateView, and 0 when no class is stored. loadDefaultData compares it as text
	 * against classId values in the server data.
	 */
	long classId = 0l;

	/**
	 * Builds a new two-button confirmation each time. Only the OK button goes on to sendMessage(),
	 * and cancel just closes the dialog.
	 */
	private void showSendConfirm() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		confirmDialog = new CommonDialog(context, "提示消息", "是否确认发送？", "取消", "确定");
		confirmDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				sendMessage();
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
			}
		});
		confirmDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}

			}
		});

		confirmDialog.show();

	}

	/**
	 * Posts the fields prepared by submit() and collectReceiverIds, so it must run after them. On
	 * ret 0 it deletes the edited record if there is one, saves the receivers for this class and
	 * finishes the activity with RESULT_OK. On ret 2 or 3 it shows the server message; its OK
	 * clears the saved receivers and reopens the contact picker with an empty list under request
	 * code 1. Any other ret shows msg.
	 */
	private void sendMessage() {
		if (confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("commandtype", "sendMessage");
		// The same message type 16 is used when deleteDraftRecord removes the edited record.
		params.put("smsMessageType", String.valueOf(16));
		params.put("orgIds", orgIds);
		params.put("orgNames", orgNames);
		params.put("orgTypes", orgTypes);
		params.put("userIds", userIds);
		params.put("userNames", userNames);
		params.put("userOrgIds", userOrgIds);
		params.put("userOrgTypes", userOrgTypes);
		params.put("subjectId", "");
		params.put("subjectName", "");
		params.put("messageContent", content);
		params.put("picUrls", "");
		params.put("voiceUrl", "");
		params.put("voicenum", "0");
		params.put("timing", timing);
		params.put("msgId", "");
		params.put("time", "");
		params.put("coursewareIds", coursewareIds);
		params.put("variety", coursewareVariety);
		params.put("videoUrl", "");
		params.put("videoCover", "");
		progressDialog.setMessage("正在发送");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		JsonPostRequest request = new JsonPostRequest(ApiConfig.sendMessageUrl,
				Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						progressDialog.dismiss();
						Logger.debug(logTag + ":response=" + jsonObject);
						if (jsonObject.optInt("ret") == 0) {
							ToastHelper.showToast(context,
									jsonObject.optString("msg"));
							deleteDraftRecord();
							classPrefs.putObject("homework_receiver",
									receivers);

							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						} else if (jsonObject.optInt("ret") == 2
								|| jsonObject.optInt("ret") == 3) {
							confirmDialog = new CommonDialog(context, "提示消息",
									jsonObject.optString("msg"),
									null, "确定");
							confirmDialog.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (confirmDialog.isShowing()) {
										confirmDialog.dismiss();
									}

									classPrefs.putObject(
											"homework_receiver",
											new ArrayList<Group>());

									Intent intent = new Intent(context,
											SelectSchoolContactActivity.class);

									Bundle bundle = new Bundle();
									bundle.putInt("receiver_from", 1);

									bundle.putSerializable("receiver_result",
											new ArrayList<Group>());
									intent.putExtras(bundle);
									startActivityForResult(intent, 1);

								}
							});

							confirmDialog.show();
						} else {
							ToastHelper.showToast(context,
									jsonObject.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						progressDialog.dismiss();
						ErrorHandler.handleError(volleyError, context);
					}
				});

		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * Runs only in edit mode, where showTime was passed. It deletes the previously stored message
	 * by id and formatted time. The result is only logged and errors are ignored, so the send
	 * still counts as successful either way.
	 */
	private void deleteDraftRecord() {

		if (!TimeUtils.isEmpty(showTime)) {
			Logger.info(logTag + "deletejxhdSendBoxRecord editId:" + editId
					+ "**showtime:" + showTime);

			HashMap<String, String> params = new HashMap<>();
			params.put("commandtype", "deleteMessage");
			params.put("type", "0");
			params.put("id", editId);
			params.put("smsMessageType", "16");
			params.put("time", TimeUtils.format(editTime));

			JsonPostRequest request = new JsonPostRequest(
					ApiConfig.deleteMessageUrl, Request.Method.POST, params,
					true, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							if (jsonObject.optInt("ret") == 0) {
								Logger.info(logTag
										+ "deletejxhdSendBoxRecord success");
							} else {
								Logger.info(logTag
										+ "deletejxhdSendBoxRecord error");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {

						}
					});
			TApplication.getInstance().addToRequestQueue(request, logTag);
		}
	}

	/**
	 * Checks the input in this order: receivers, non-blank content, then at least one checked
	 * courseware type. Each failure shows a toast and stops. On success it joins the checked type
	 * ids and varieties, for example ids 5 and 8 with varieties 1 and 2 give "5,8" and "1,2", and
	 * opens the date picker, which reports back to the handler.
	 */
	public void submit() {

		TimeUtils.showInput(context, contentInput);

		// With no receiver list, orgIds and userIds keep whatever edit mode or preset mode stored
		// in them earlier.
		if (receivers != null) {
			String[] contacts = collectReceiverIds(receivers);

			orgIds = contacts[0];

			userIds = contacts[1];
		}

		this.content = contentInput != null ? contentInput.getText().toString()
				: "";

		if (TextUtils.isEmpty(orgIds) && TextUtils.isEmpty(userIds)) {
			ToastHelper.showToast(context, "请选择接收人");
		} else if (TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(content.trim())) {
			ToastHelper.showToast(context, "请填写消息内容");
		} else {
			List<CoursewareType> list = kejianAdapter.getCoursewareList();
			checkedTypes.clear();
			for (CoursewareType type : list) {
				if (type.isChecked) {
					Logger.info(logTag + "isChecked:" + type.name);
					checkedTypes.add(type);
				}
			}

			if (checkedTypes.size() == 0) {
				ToastHelper.showToast(context, "请选择课节类型");
			} else {
				this.coursewareIds = "";
				this.coursewareVariety = "";

				for (CoursewareType type : checkedTypes) {
					this.coursewareIds += type.id + ",";
					this.coursewareVariety += type.variety + ",";
				}

				if (coursewareIds.length() > 0) {
					coursewareIds = coursewareIds.substring(0,
							coursewareIds.length() - 1);
				}
				if (coursewareVariety.length() > 0) {
					coursewareVariety = coursewareVariety.substring(0,
							coursewareVariety.length() - 1);
				}
				new ShareHelper().showDatePicker(context, handler);
			}
		}
	}

	/**
	 * Holds the displayed courseware types. Its isChecked flags decide what submit() sends.
	 */
	private CoursewareTypeAdapter kejianAdapter;

	private ListViewForScrollView kejianList;

	/**
	 * Request 1 carries the contact picker's result and replaces the receivers; the widget is
	 * shown, then hidden again if it ends up with zero contacts. Request 5 carries a selection of
	 * kind 1 to 4. Grade, subject and semester also clear the courseware choice. Every kind saves
	 * to classPrefs, sets pageNo to 0 and reloads, so the response replaces the list instead of
	 * appending.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			if (data != null) {
				receivers = (ArrayList<Group>) data.getExtras().getSerializable(
						"receiver_result");

				receiverView.setText("");
				receiverLayout.setVisibility(View.GONE);
				selectContacts.setVisibility(View.VISIBLE);
				selectContacts.setChildren(receivers);
				if (selectContacts.getContactCount() == 0) {
					receiverLayout.setVisibility(View.VISIBLE);
					selectContacts.setVisibility(View.GONE);
				}

			}
			break;
		case 5:
			if (data != null) {
				int type = data.getIntExtra("type", 0);
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				switch (type) {
				case 1:
					gradeView.setText(name);
					gradeView.setTag(id);
					classPrefs.putObject("grade_name", name);
					classPrefs.putObject("grade_id", id);
					resetCoursewareSelection();
					pageNo = 0;
					loadCoursewareTypes();
					break;
				case 2:
					subjectView.setText(name);
					subjectView.setTag(id);
					classPrefs.putObject("subject_name", name);
					classPrefs.putObject("subject_id", id);
					resetCoursewareSelection();
					pageNo = 0;
					loadCoursewareTypes();
					break;
				case 3:
					semesterView.setText(name);
					semesterView.setTag(id);

					classPrefs.putObject("semester_name", name);
					classPrefs.putObject("semester_id", id);
					resetCoursewareSelection();
					pageNo = 0;
					loadCoursewareTypes();
					break;
				case 4:
					coursewareView.setText(name);
					coursewareView.setTag(id);
					classPrefs.putObject("courseware_name", name);
					classPrefs.putObject("courseware_id", id);
					pageNo = 0;
					loadCoursewareTypes();
					break;
				}
			} 
			break;
		}

	}

	/**
	 * Clears the courseware text, tag and saved values and empties the adapter, so types from the
	 * previous filter are neither shown nor sent. The "" tag makes loadCoursewareTypes send an
	 * empty coursewareId.
	 */
	private void resetCoursewareSelection() {
		coursewareView.setText("请选择课节");
		coursewareView.setTag("");
		
		classPrefs.putObject("courseware_name","请选择课节");
		classPrefs.putObject("courseware_id","");
		kejianAdapter.setCoursewareList(new ArrayList<CoursewareType>());
	}

	/**
	 * pageNo is the page last requested. totalPages takes the response's "totalCount" and bounds
	 * paging in ScrollTouchListener.
	 */
	private int pageNo = 1, totalPages = 1;
	/**
	 * Accumulates pages, and the adapter is given this same list object.
	 */
	private List<CoursewareType> typeList = new ArrayList<>();

	/**
	 * Posts the four tag ids and pageNo. On ret 0 it stores totalCount, clears the list when
	 * pageNo is 0, appends the parsed items and hands the list to the adapter. A non-zero ret
	 * changes nothing. On a network error pageNo is stepped back when above 1, so the next scroll
	 * retries the same page: a failed page 3 returns to 2, and the next release at the bottom asks
	 * for 3 again.
	 */
	private void loadCoursewareTypes() {
		String grade = gradeView.getTag() == null ? "" : gradeView.getTag()
				.toString();
		String subject = subjectView.getTag() == null ? "" : subjectView
				.getTag().toString();
		String semester = semesterView.getTag() == null ? "" : semesterView
				.getTag().toString();
		String courseware = coursewareView.getTag() == null ? "" : coursewareView
				.getTag().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "coursewareTypeList");
		params.put("page", pageNo + "");
		params.put("gradeId", grade);
		params.put("subjectId", subject);
		params.put("semesterId", semester);
		params.put("coursewareId", courseware);
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.coursewareTypeListUrl, Request.Method.POST, params,
				true, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject jsonObject) {
						if (jsonObject.optInt("ret") == 0) {
							try {
								totalPages = jsonObject.optInt("totalCount");

								List<CoursewareType> list = CoursewareType
										.parseFromJsonList(jsonObject
												.optJSONArray("coursewareTypeList"));

								if (pageNo == 0) {
									typeList.clear();
								}

								for (CoursewareType item : list) {

									typeList.add(item);
								}

								if (typeList != null) {
									kejianAdapter.setCoursewareList(typeList);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (pageNo > 1) {
							pageNo--;
						}

						ErrorHandler.handleError(error, context);
					}

				});
		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * Fetches server defaults. On ret 0 it first rewrites the local grade, subject, semester and
	 * type tables. It then picks the defaults entry for classId and resolves the names from those
	 * tables. It saves all selections and init_kejian in classPrefs and shows the types for this
	 * class. If a lookup finds no row, get(0) throws, and the rest of the block, including setting
	 * init_kejian, is skipped.
	 */
	private void loadDefaultData() {
		DialogUtil.showProgress("", context, false);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "coursewareDefaultList");
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.coursewareDefaultListUrl, Request.Method.POST, params,
				true, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject jsonObject) {
						DialogUtil.dismissProgress();
						if (jsonObject.optInt("ret") == 0) {
							saveCoursewareData(jsonObject);
							try {
								JSONArray dataArray = jsonObject
										.optJSONArray("defaultDataList");
								String gradeId = "", subjectId = "", semesterId = "", coursewareName = "", coursewareId = "";
								// Use the entry of the current class; otherwise the last entry stays
								for (int i = 0; i < dataArray.length(); i++) {
									String entryClassId = dataArray.optJSONObject(i)
											.optString("classId");
									gradeId = dataArray.optJSONObject(i)
											.optString("gradeId");
									subjectId = dataArray.optJSONObject(i)
											.optString("subjectId");
									semesterId = dataArray.optJSONObject(i)
											.optString("semesterId");
									coursewareName = dataArray.optJSONObject(i)
											.optString("coursewareName");
									coursewareId = dataArray.optJSONObject(i)
											.optString("coursewareId");

									if (entryClassId.equals("" + classId)) {
										gradeId = dataArray.optJSONObject(i)
												.optString("gradeId");
										subjectId = dataArray.optJSONObject(i)
												.optString("subjectId");
										semesterId = dataArray.optJSONObject(i)
												.optString("semesterId");
										coursewareName = dataArray
												.optJSONObject(i).optString(
														"coursewareName");
										coursewareId = dataArray
												.optJSONObject(i).optString(
														"coursewareId");
										break;
									}
								}

								// The names are read from the tables that saveCoursewareData
								// rewrote from this same response.
								DatabaseHelper dbHelper = getDbManager();
								List<CoursewareGrade> grades = dbHelper
										.getCoursewareGradeDao()
										.queryBuilder().where()
										.eq("id", gradeId).query();
								gradeView.setText(grades.get(0).name);
								gradeView.setTag(gradeId);
								List<CoursewareSubject> subjects = dbHelper
										.getCoursewareSubjectDao()
										.queryBuilder().where()
										.eq("id", subjectId).query();
								subjectView.setText(subjects.get(0).name);
								subjectView.setTag(subjectId);
								List<CoursewareSemester> semesters = dbHelper
										.getCoursewareSemesterDao()
										.queryBuilder().where()
										.eq("id", semesterId).query();

								semesterView.setText(semesters.get(0).name);
								semesterView.setTag(semesterId);

								coursewareView.setTag(coursewareId);
								coursewareView.setText(coursewareName);
								classPrefs.putObject("grade_name", grades.get(0).name);
								classPrefs.putObject("grade_id", gradeId);
								classPrefs.putObject("subject_name",subjects.get(0).name);
								classPrefs.putObject("subject_id", subjectId);
								classPrefs.putObject("semester_name",semesters.get(0).name);
								classPrefs.putObject("semester_id", semesterId);
								classPrefs.putObject("courseware_name", coursewareName);
								classPrefs.putObject("courseware_id", coursewareId);
								classPrefs.putObject("init_kejian", true);
								
								List<CoursewareType> list = new ArrayList<>();
								List<CoursewareType> typeList = CoursewareType
										.parseFromJsonList(jsonObject
												.optJSONArray("coursewareTypeList"));
								// With a class id, a type is kept only when its classIds contain
								// that id as text, for example class 12 keeps a type with
								// ["3","12"] and drops one with ["3"]. With class 0, every type is
								// kept.
								if(classId!=0L){
									
								if(typeList!=null&&typeList.size()>0){
									for(int i=0;i<typeList.size();i++){
										CoursewareType coursewareType=typeList.get(i);
										if(coursewareType.classIds!=null&&coursewareType.classIds.size()>0){
									
											for(int k=0;k<coursewareType.classIds.size();k++){
												
												if(("" + classId).equals(coursewareType.classIds.get(k))){
													list.add(coursewareType);
													break;
												}
											}
										}
									}
								}
								}else{
									list=typeList;
								}
								
								
								// Qualified because the local typeList above hides the field. The
								// field is the list that paging appends to.
								JxhdSendKejianFragment.this.typeList.clear();
								JxhdSendKejianFragment.this.typeList.addAll(list);
								kejianAdapter.setCoursewareList(JxhdSendKejianFragment.this.typeList);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, context);
					}

				});
		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * Empties all four courseware tables, then inserts the parsed grade, subject, semester and
	 * type lists. An exception stops the remaining inserts, so the tables can stay partly filled.
	 * It is caught and printed.
	 */
	private void saveCoursewareData(JSONObject jsonObject) {
		try {
			DatabaseHelper dbHelper = getDbManager();
			dbHelper.getCoursewareGradeDao().deleteBuilder().delete();
			dbHelper.getCoursewareSubjectDao().deleteBuilder().delete();
			dbHelper.getCoursewareSemesterDao().deleteBuilder().delete();
			dbHelper.getCoursewareTypeDao().deleteBuilder().delete();

			List<CoursewareGrade> grades = CoursewareGrade.parseFromJsonList(jsonObject
					.optJSONArray("gradeList"));
			List<CoursewareSubject> subjects = CoursewareSubject
					.parseFromJsonList(jsonObject.optJSONArray("subjectList"));
			List<CoursewareSemester> semesters = CoursewareSemester
					.parseFromJsonList(jsonObject
							.optJSONArray("semesterList"));
			List<CoursewareType> types = CoursewareType.parseFromJsonList(jsonObject
					.optJSONArray("coursewareTypeList"));

			for (int k = 0; k < grades.size(); k++) {
				CoursewareGrade grade = grades.get(k);
				dbHelper.getCoursewareGradeDao().create(grade);
			}

			for (int k = 0; k < subjects.size(); k++) {
				CoursewareSubject subject = subjects.get(k);
				dbHelper.getCoursewareSubjectDao().create(subject);
			}
			for (int k = 0; k < semesters.size(); k++) {
				CoursewareSemester semester = semesters.get(k);
				dbHelper.getCoursewareSemesterDao().create(semester);
			}
			for (int k = 0; k < types.size(); k++) {
				CoursewareType coursewareType = types.get(k);
				dbHelper.getCoursewareTypeDao().create(coursewareType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Registered on the content input. During a touch it stops the outer ScrollView from taking
	 * the gesture, so the EditText can scroll its own text, and it hands control back on
	 * ACTION_UP. ACTION_MASK strips the pointer index bits before the comparison. Returning false
	 * lets the EditText still handle the touch for focus and cursor placement.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollView.requestDisallowInterceptTouchEvent(false);
		} else {
			scrollView.requestDisallowInterceptTouchEvent(true);
		}

		switch (view.getId()) {
		case R.id.edit_input:
			scrollView.requestDisallowInterceptTouchEvent(true);// 如果是EditText，那么当我们按到这个EditText时会禁止父scrollview拦截子view的touch事件
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				scrollView.requestDisallowInterceptTouchEvent(false);// 如果我们从EditText放开，那么会重新给他父亲减去拦截touch
				break;
			}
			return false;
		default:
			return true;
		}
	}

	/**
	 * Set while a move happens at the bottom of the scroll view, and read on release.
	 */
	private boolean loading;

	/**
	 * Loads the next page when a drag is released at the bottom. The bottom is an exact match of
	 * scrollY plus height with the child's measured height, for example 1200 + 800 = 2000. Paging
	 * continues while pageNo <= totalPages. Returning false keeps normal ScrollView scrolling.
	 */
	private class ScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				loading = false;
				if (v.getScrollY() + v.getHeight() == scrollView.getChildAt(0)
						.getMeasuredHeight()) {
					loading = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (loading && pageNo <= totalPages) {
					pageNo++;
					loadCoursewareTypes();
				}
				loading = false;
				break;
			}
			return false;
		}

	}
}
