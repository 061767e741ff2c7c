/*
 * Lets the user pick message recipients from three trees built from one server reply: a school
 * hierarchy, online classes and custom groups. It then returns the picks to the calling screen as
 * a list of Group objects holding their checked Person entries. onCreate reads the caller's
 * earlier picks, initViews binds the widgets, and setupViews sets the labels and listeners and
 * starts loadContactTree. The response callback fills the three flat TreeNode lists, pre-checking
 * earlier picks through isReceiverChecked, and hands the lists to the tree views. On "完成",
 * buildSelectedGroups turns the same lists back into groups, and the activity finishes with
 * RESULT_OK.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Grade;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.Person;
import com.ralsarex.mobile72.js.data.SchoolData;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.tree.TreeNode;
import com.ralsarex.mobile72.js.tree.TreeViewReceiver;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSchoolContactActivity extends BaseActivity implements OnClickListener {

	/**
	 * Used as the Volley request tag when the contact-tree request is queued.
	 */
	private static final String TAG = SelectSchoolContactActivity.class.getSimpleName();

	/** 界面上展示的树的内容 */
	private List<TreeNode> schoolItems, classItems, groupItems;

	/** 完成按钮 */
	private Button completeButton;

	/** 调用者返回的数据 */
	private ArrayList<Group> selectedGroups;

	/** 调用者传进来的数据 */
	private ArrayList<Group> chosenReceivers;

	/** 用户类型 */
	private int userType = 0;

	/**
	 * Must run before setupViews, because setupViews and the response callback use these fields
	 * without null checks.
	 */
	private void initViews() {
		// R.id.set is the "完成" button; onClick uses the same id to build and return the result.
		completeButton = (Button) findViewById(R.id.set);
		completeButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		// Each section's header row is hidden together with its tree when that tree's list is
		// empty after loading.
		schoolLayout = (LinearLayout) findViewById(R.id.llSchool);
		classLayout = (LinearLayout) findViewById(R.id.llClass);
		groupLayout = (LinearLayout) findViewById(R.id.llGroup);

		schoolLabel = (TextView) findViewById(R.id.tvSchool);
		classLabel = (TextView) findViewById(R.id.tvClass);
		groupLabel = (TextView) findViewById(R.id.tvGroup);

		schoolCheck = (CheckBox) findViewById(R.id.ckSchool);
		classCheck = (CheckBox) findViewById(R.id.ckClass);
		groupCheck = (CheckBox) findViewById(R.id.ckGroup);

		// These trees stay empty until loadContactTree's response callback passes them their node
		// lists.
		schoolTree = (TreeViewReceiver) findViewById(R.id.treeSchool);
		classTree = (TreeViewReceiver) findViewById(R.id.treeClass);
		groupTree = (TreeViewReceiver) findViewById(R.id.treeGroup);
	}

	/** 界面上的组件 */
	LinearLayout schoolLayout;
	LinearLayout classLayout;
	LinearLayout groupLayout;

	TextView schoolLabel;
	TextView classLabel;
	TextView groupLabel;

	CheckBox schoolCheck;
	CheckBox classCheck;
	CheckBox groupCheck;

	TreeViewReceiver schoolTree;
	TreeViewReceiver classTree;
	TreeViewReceiver groupTree;

	/**
	 * 判断该项是否已经被选中在调用者那边了
	 */
	private boolean isReceiverChecked(String itemID, String parentID) {
		// Returns true if the caller already picked the item. That holds when the item's id is a
		// checked group, or its parent id is a checked group, or it is a checked person inside the
		// group whose id equals the parent id. Example: group 7 is unchecked and holds a checked
		// person 42; item "42" with parent "7" fails the first two tests and matches in the
		// persons loop.
		boolean isChecked = false;

		// A non-numeric id throws NumberFormatException; inside the response handler this is
		// caught there, parsing stops, and the nodes built so far are still shown.
		long itemId = Long.parseLong(itemID);
		// A null parent becomes 0, so class and group nodes, passed with a null parent, can only
		// match by their own id.
		long parentId = (parentID == null) ? 0 : Long.parseLong(parentID);

		// With no earlier picks (null or empty), every node starts unchecked.
		if (chosenReceivers != null && chosenReceivers.size() != 0) {
			for (int i = 0, n = chosenReceivers.size(); i < n; i++) {
				Group group = chosenReceivers.get(i);

				// 此项是组或班级
				if (group.getId() == itemId && group.isChecked()) {
					isChecked = true;
					break;
				}

				// 此项是该组或班级的子项
				if (parentID != null && parentId == group.getId() && group.isChecked()) {
					isChecked = true;
					break;
				}

				// 此项是该组或班级的子项
				List<Person> persons = group.getPersons();
				// The break below leaves only the inner loop; the outer loop keeps going, but
				// isChecked stays true, so the result is unchanged.
				if (persons != null && persons.size() > 0) {
					if (parentId == group.getId()) {
						for (int j = 0; j < persons.size(); j++) {
							if (persons.get(j).getId() == itemId && persons.get(j).isChecked()) {
								isChecked = true;
								break;
							}
						}
					}
				}
			}
		}

		return isChecked;
	}

	/**
	 * userType, read from the default account, sets the school label here and the level numbers
	 * used later in loadContactTree and buildSelectedGroups.
	 */
	private void setupViews() {
		setTitleText("选择收件人");
		setSubtitle("NewRecipientListVC");
		completeButton.setText("完成");
		completeButton.setVisibility(View.VISIBLE);
		completeButton.setEnabled(true);
		completeButton.setClickable(true);

		// 初始化变量
		schoolItems = new ArrayList<TreeNode>();
		classItems = new ArrayList<TreeNode>();
		groupItems = new ArrayList<TreeNode>();
		userType = TApplication.getInstance().getDefaultAccount().userType;
		// Types 10 and 5 get the full school > grade > class > student tree, type 4 starts at
		// grade, and every other type starts at class.
		if (userType == 10 || userType == 5) {
			schoolLabel.setText("认证学校");
		} else if (userType == 4) {
			schoolLabel.setText("认证年级");
		} else {
			schoolLabel.setText("认证班级");
		}

		// 设置checkbox的监听器
		schoolCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StatisticsLogger.getInstance(context).logClick("NRLCheckBtn", "", "", "", "");
				// The header checkbox passes its new state to the whole school tree; the other two
				// listeners do the same for their own trees.
				schoolTree.setAllChecked(isChecked);
			}
		});
		classCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StatisticsLogger.getInstance(context).logClick("NRLCheckBtn", "", "", "", "");
				classTree.setAllChecked(isChecked);
			}
		});
		groupCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StatisticsLogger.getInstance(context).logClick("NRLCheckBtn", "", "", "", "");
				groupTree.setAllChecked(isChecked);
			}
		});

		// Called last, so the node lists and userType are ready before the asynchronous reply
		// starts filling them.
		loadContactTree();

	}

	/**
	 * 格式化调用者返回的选择结果
	 */
	private List<Group> buildSelectedGroups() {
		// Walks the three flat lists. Each class-level or group-level node becomes a Group,
		// checked or not, and each checked member node becomes a Person carrying its parent id.
		// Each person is then attached to every group with that id. A group is kept only when it
		// is checked or has at least one checked person.
		List<Group> groups = new ArrayList<Group>();
		List<Person> persons = new ArrayList<Person>();

		// 对于学校或教育局判断各个数组是否有这三个类型的数据的循环
		for (TreeNode node : schoolItems) {
			// For types 5 and 10, level 3 is a class and level 4 a student; school and grade nodes
			// (levels 1 and 2) are not returned.
			if (userType == 5 || userType == 10) {
				if (node.getLevel() == 3) {
					Group groupItem = new Group();
					groupItem.setId(Long.valueOf(node.getId()));
					groupItem.setName(node.getName());
					// classType 2 marks a class from the school tree; online classes below use 1,
					// and custom groups set type 1 instead.
					groupItem.setClassType(2);
					groupItem.setType(0);
					groupItem.setChecked(node.isChecked());
					groups.add(groupItem);
				} else if (node.getLevel() == 4) {
					if (node.isChecked()) {
						Person person = new Person();
						person.setId(Long.valueOf(node.getId()));
						person.setName(node.getName());
						person.setChecked(true);
						person.setGroupId(Long.valueOf(node.getParentId()));
						persons.add(person);
					}
				}
			} else if (userType == 4) {
				// Type 4 has no school level, so a class is level 2 and a student level 3.
				if (node.getLevel() == 2) {
					Group groupItem = new Group();
					groupItem.setId(Long.valueOf(node.getId()));
					groupItem.setName(node.getName());
					groupItem.setClassType(2);
					groupItem.setType(0);
					groupItem.setChecked(node.isChecked());
					groups.add(groupItem);
				} else if (node.getLevel() == 3) {
					if (node.isChecked()) {
						Person person = new Person();
						person.setId(Long.valueOf(node.getId()));
						person.setName(node.getName());
						person.setChecked(true);
						person.setGroupId(Long.valueOf(node.getParentId()));
						persons.add(person);
					}
				}
			} else {
				// For other types the class is the top level, at 1, and students are at 2.
				if (node.getLevel() == 1) {
					Group groupItem = new Group();
					groupItem.setId(Long.valueOf(node.getId()));
					groupItem.setName(node.getName());
					groupItem.setClassType(2);
					groupItem.setType(0);
					groupItem.setChecked(node.isChecked());
					groups.add(groupItem);
				} else if (node.getLevel() == 2) {
					if (node.isChecked()) {
						Person person = new Person();
						person.setId(Long.valueOf(node.getId()));
						person.setName(node.getName());
						person.setChecked(true);
						person.setGroupId(Long.valueOf(node.getParentId()));
						persons.add(person);
					}
				}
			}
		}

		// Online classes are always two levels deep, whatever the user type.
		for (TreeNode node : classItems) {
			if (node.getLevel() == 1) {
				Group groupItem = new Group();
				groupItem.setId(Long.valueOf(node.getId()));
				groupItem.setName(node.getName());
				groupItem.setChecked(true);
				groupItem.setClassType(1);
				groupItem.setType(0);
				groupItem.setChecked(node.isChecked());
				groups.add(groupItem);
			} else if (node.getLevel() == 2) {
				if (node.isChecked()) {
					Person person = new Person();
					person.setId(Long.valueOf(node.getId()));
					person.setName(node.getName());
					person.setChecked(true);
					person.setGroupId(Long.valueOf(node.getParentId()));
					persons.add(person);
				}
			}
		}

		// Custom groups are marked with type 1.
		for (TreeNode node : groupItems) {
			if (node.getLevel() == 1) {
				Group groupItem = new Group();
				groupItem.setId(Long.valueOf(node.getId()));
				groupItem.setName(node.getName());
				groupItem.setType(1);
				groupItem.setChecked(node.isChecked());
				groups.add(groupItem);
			} else if (node.getLevel() == 2) {
				if (node.isChecked()) {
					Person person = new Person();
					person.setId(Long.valueOf(node.getId()));
					person.setName(node.getName());
					person.setChecked(true);
					person.setGroupId(Long.valueOf(node.getParentId()));
					persons.add(person);
				}
			}
		}

		// Example: class 7 is unchecked and its student 42 is checked, so group 7 is kept with
		// persons [42]. An unchecked class with no checked students is dropped.
		List<Group> mGroups = new ArrayList<Group>();
		for (Group group : groups) {
			for (Person person : persons) {
				if (person.getGroupId() == group.getId()) {
					if (group.getPersons() == null) {
						group.setPersons(new ArrayList<Person>());
					}
					group.getPersons().add(person);
				}
			}
			if ((group.getPersons() != null && group.getPersons().size() > 0)
					|| group.isChecked()) {
				mGroups.add(group);
			}
		}

		return mGroups;
	}

	/**
	 * 从网络上加载树
	 */
	private void loadContactTree() {
		// Posts the command "getHomeSchoolGroupInfo" and builds all three trees from the one
		// reply.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getHomeSchoolGroupInfo");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.homeSchoolGroupInfoUrl,
				Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.log(response.toString());
						// A missing "ret" is read as 1, so only an explicit 0 counts as success;
						// anything else shows the server's "msg".
						if (response.optInt("ret", 1) == 0) {
							try {
								// parser schoollist
								JSONArray schools = response
										.optJSONArray("schoolList");
								// The same index i reads both the parsed SchoolData list and the
								// raw schools array, so the two are expected to stay in the same
								// order.
								if (schools != null && schools.length() > 0) {
									List<SchoolData> sData = SchoolData
											.parseFromJsonList(schools);
									if (sData != null && sData.size() > 0) {
										// init treenode
										for (int i = 0; i < sData.size(); i++) {
											// A school with id 0 is skipped together with all its
											// grades, classes and students.
											if (sData.get(i).schoolId != 0) {
												TreeNode schoolNode = new TreeNode();
												schoolNode.setId(sData.get(i).schoolId + "");
												schoolNode.setLevel(1);
												schoolNode.setName(sData.get(i).schoolName);
												schoolNode.setExpanded(false);
												schoolNode.setHasParent(false);
												schoolNode.setParentId("");
												JSONArray gradeList = schools
														.getJSONObject(i).optJSONArray(
																"gradeList");
												schoolNode.setHasChildren(gradeList != null
														&& gradeList.length() > 0);
												// The school node is shown only to types 5 and 10,
												// but its grades are still walked for every type, so
												// their classes and students are still added.
												if (userType == 5
														|| userType == 10) {
													schoolItems.add(schoolNode);
												}
												if (gradeList != null && gradeList.length() > 0) {
													// parser GradeList
													List<Grade> gData = Grade
															.parseFromJsonList(gradeList,
																	sData.get(i).schoolId + "");
													if (gData != null && gData.size() > 0) {
														for (int j = 0; j < gData.size(); j++) {
															TreeNode gradeNode = new TreeNode();
															gradeNode.setId(gData.get(j).gradeId);
															if (userType == 5
																	|| userType == 10) {
																gradeNode.setLevel(2);
															} else {
																gradeNode.setLevel(1);
															}
															gradeNode.setName(gData.get(j).gradeName);
															gradeNode.setExpanded(false);
															gradeNode.setHasParent(true);
															gradeNode
																	.setParentId(gData.get(j).schoolId);
															JSONArray classList = gradeList
																	.getJSONObject(j)
																	.optJSONArray(
																			"orgList");
															gradeNode
																	.setHasChildren(classList != null
																			&& classList
																					.length() > 0);
															// Grade nodes are added for types 5, 4 and 10. For
															// other types only classes and students from this
															// branch reach the list.
															if (userType == 5
																	|| userType == 4
																	|| userType == 10) {
																schoolItems.add(gradeNode);
															}
															if (classList != null
																	&& classList.length() > 0) {
																for (int k = 0; k < classList
																		.length(); k++) {
																	TreeNode classNode = new TreeNode();
																	classNode
																			.setId(classList
																					.getJSONObject(k)
																					.optString(
																							"orgId"));
																	if (userType == 5
																			|| userType == 10) {
																		classNode.setLevel(3);
																	} else if (userType == 4) {
																		classNode.setLevel(2);
																	} else {
																		classNode.setLevel(1);
																	}
																	classNode
																			.setName(classList
																					.getJSONObject(k)
																					.optString(
																							"orgName"));
																	classNode.setClassNode(true);
																	classNode.setExpanded(false);
																	classNode.setHasParent(true);
																	classNode.setParentId(gData.get(j).gradeId);
																	// Class nodes are checked only on a direct id match,
																	// since no parent is passed.
																	classNode
																			.setChecked(isReceiverChecked(
																					classNode
																							.getId(),
																					null));
																	JSONArray studentList = classList
																			.getJSONObject(k)
																			.optJSONArray(
																					"orgMembers");
																	classNode
																			.setHasChildren(studentList != null
																					&& studentList
																							.length() > 0);
																	// Class nodes are added for every user type. Each
																	// parent node is added just before its children, so
																	// the list keeps tree order.
																	schoolItems.add(classNode);
																	if (studentList != null
																			&& studentList.length() > 0) {
																		for (int l = 0; l < studentList
																				.length(); l++) {
																			TreeNode studentNode = new TreeNode();
																			studentNode
																					.setId(studentList
																							.getJSONObject(
																									l)
																							.optString(
																									"id"));
																			if (userType == 5
																					|| userType == 10) {
																				studentNode.setLevel(4);
																			} else if (userType == 4) {
																				studentNode.setLevel(3);
																			} else {
																				studentNode.setLevel(2);
																			}
																			studentNode
																					.setName(studentList
																							.getJSONObject(
																									l)
																							.optString(
																									"name"));
																			studentNode.setExpanded(false);
																			studentNode.setHasParent(true);
																			studentNode
																					.setParentId(classList
																							.getJSONObject(
																									k)
																							.optString(
																									"orgId"));
																			studentNode.setHasChildren(false);
																			// Here a missing "sex" defaults to 1; the
																			// online-class and group members below default to 0.
																			studentNode
																					.setSex(studentList
																							.getJSONObject(
																									l)
																							.optInt("sex",
																									1));
																			studentNode
																					.setMember(true);
																			// The class orgId is the parent, so a student shows
																			// checked when its class was checked or the student
																			// was picked in that class.
																			studentNode
																					.setChecked(isReceiverChecked(
																							studentNode
																									.getId(),
																							studentNode
																									.getParentId()));
																			schoolItems.add(studentNode);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}

								// Online classes go into classItems as one flat list: each class
								// at level 1 is followed by its members at level 2.
								JSONArray classList = response
										.optJSONArray("InternetClassList");
								if (classList != null && classList.length() > 0) {
									for (int i = 0; i < classList.length(); i++) {
										TreeNode node = new TreeNode();
										// A missing orgId becomes "0", which still parses as a
										// number in isReceiverChecked.
										node.setId(classList.getJSONObject(i).optString(
												"orgId", "0"));
										node.setLevel(1);
										node.setName(classList.getJSONObject(i).optString(
												"orgName", ""));
										node.setExpanded(false);
										node.setHasParent(false);
										node.setParentId("");
										node.setChecked(isReceiverChecked(node.getId(), null));

										JSONArray orgMembers = classList.getJSONObject(i)
												.optJSONArray("orgMembers");
										if (orgMembers != null && orgMembers.length() > 0) {
											node.setHasChildren(true);
										} else {
											node.setHasChildren(false);
										}
										classItems.add(node);

										if (orgMembers != null && orgMembers.length() > 0) {
											for (int j = 0; j < orgMembers.length(); j++) {
												TreeNode childNode = new TreeNode();
												childNode.setId(orgMembers.getJSONObject(j)
														.optString("id", "0"));
												childNode.setLevel(2);
												childNode.setName(orgMembers.getJSONObject(j)
														.optString("name", ""));
												childNode.setExpanded(false);
												childNode.setHasParent(true);
												childNode.setParentId(node.getId());
												childNode.setHasChildren(false);
												childNode.setSex(orgMembers.getJSONObject(j)
														.optInt("sex", 0));
												childNode.setMember(true);
												childNode.setChecked(isReceiverChecked(childNode.getId(),
														childNode.getParentId()));
												classItems.add(childNode);
											}
										}
									}
								}

								// Custom groups follow the same two-level layout into groupItems;
								// a missing group name defaults to "0".
								JSONArray groupList = response
										.optJSONArray("groupList");
								if (groupList != null && groupList.length() > 0) {
									for (int i = 0; i < groupList.length(); i++) {
										TreeNode node = new TreeNode();
										node.setId(groupList.getJSONObject(i).optString(
												"orgId", "0"));
										node.setName(groupList.getJSONObject(i).optString(
												"orgName", "0"));
										node.setLevel(1);
										node.setExpanded(false);
										node.setHasParent(false);
										node.setParentId("");
										node.setChecked(isReceiverChecked(node.getId(), null));
										JSONArray orgMembers = groupList.getJSONObject(i)
												.optJSONArray("orgMembers");

										if (orgMembers != null && orgMembers.length() > 0) {
											node.setHasChildren(true);
										} else {
											node.setHasChildren(false);
										}
										groupItems.add(node);

										if (orgMembers != null && orgMembers.length() > 0) {
											List<Long> ids = new ArrayList<Long>();
											for (int j = 0; j < orgMembers.length(); j++) {
												TreeNode childNode = new TreeNode();
												childNode.setId(orgMembers.getJSONObject(j)
														.optString("id",
																"0"));
												childNode.setName(orgMembers.getJSONObject(j)
														.optString("name", ""));
												childNode.setSex(orgMembers.getJSONObject(j)
														.optInt("sex", 0));
												childNode.setLevel(2);
												childNode.setExpanded(false);
												childNode.setHasParent(true);
												childNode.setParentId(node.getId());
												childNode.setHasChildren(false);
												childNode.setMember(true);
												childNode.setChecked(isReceiverChecked(childNode.getId(),
														childNode.getParentId()));
												groupItems.add(childNode);
											}
										}
									}
								}
							} catch (Exception e) {
								// Any parse failure ends all further parsing; the lists keep what
								// they had and are still handed to the trees below.
								e.printStackTrace();
							}

							// Each tree gets its data and function type 1 before its height is set
							// from that content.
							schoolTree.setData(context, schoolItems);
							schoolTree.setFunctionType(1);
							CommonUtils.setTreeViewHeight(schoolTree);
							classTree.setData(context, classItems);
							classTree.setFunctionType(1);
							CommonUtils.setTreeViewHeight(classTree);
							groupTree.setData(context, groupItems);
							groupTree.setFunctionType(1);
							CommonUtils.setTreeViewHeight(groupTree);
							// A section with no nodes is hidden as a whole, both its header row
							// and its tree.
							if (schoolItems.size() > 0) {
								schoolLayout.setVisibility(View.VISIBLE);
								schoolTree.setVisibility(View.VISIBLE);
							} else {
								schoolLayout.setVisibility(View.GONE);
								schoolTree.setVisibility(View.GONE);
							}
							if (classItems.size() > 0) {
								classLayout.setVisibility(View.VISIBLE);
								classTree.setVisibility(View.VISIBLE);
							} else {
								classLayout.setVisibility(View.GONE);
								classTree.setVisibility(View.GONE);
							}
							if (groupItems.size() > 0) {
								groupLayout.setVisibility(View.VISIBLE);
								groupTree.setVisibility(View.VISIBLE);
							} else {
								groupLayout.setVisibility(View.GONE);
								groupTree.setVisibility(View.GONE);
							}
						} else {
							// Shown when "ret" is not 0; the trees stay empty and hidden content
							// is not set.
							Toast.makeText(SelectSchoolContactActivity.this,
									response.optString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failure: only the error's message is shown, and the
						// trees are left empty.
						Toast.makeText(SelectSchoolContactActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
		// Adds the request to the app-wide queue under TAG.
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	protected void loadData() {
		// pageLog is inherited and reused if it already exists; loadData fills the entry-time page
		// record, and releaseResources completes it.
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		// "G" is recorded for a logged-in user and "R" otherwise.
		pageLog.userType = isLoggedIn() ? "G"
				: "R";
		// The source page comes from the "keyPageUrl" and "keyPageTitle" extras when given,
		// otherwise from the page stack's current page.
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getCurrentPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getCurrentPageTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "NewRecipientListVC";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		// Records the leave time on the same record that loadData logged, so a record with no
		// entry log is not updated.
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.set:
				StatisticsLogger.getInstance(context).logClick("NRLCompleteBtn",
						completeButton.getText().toString(), "", "", "");
				// Created on first use and cleared, so the result holds only the groups built at
				// this tap.
				if (selectedGroups == null) {
					selectedGroups = new ArrayList<Group>();
				}
				selectedGroups.clear();
				selectedGroups.addAll(buildSelectedGroups());
				Intent intent = new Intent();
				// The list is returned to the caller under "receiver_result" with RESULT_OK;
				// "back" finishes without setting a result.
				intent.putExtra("receiver_result", selectedGroups);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school_contact);
		// If there are no extras, the exception is caught and chosenReceivers stays null, so no
		// node starts checked. It must be read before setupViews starts the request that uses it.
		try {
			chosenReceivers = (ArrayList<Group>) getIntent().getExtras().getSerializable(
					"chooseReceivers");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		setupViews();
	}

}
