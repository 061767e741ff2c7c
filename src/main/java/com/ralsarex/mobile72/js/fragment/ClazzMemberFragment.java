/*
 * Shows one class's member roster in a pull-to-refresh list with an alphabet jump bar, and lets
 * the viewer invite friends, open the class chat, and manage students and parents. Data flows one
 * way: fetchMembers posts to the server, replaces the class's Contact, Parent and SubjectForClass
 * rows in the local database, and then loadMembersFromDb rebuilds the shared members list and
 * categoryIndexMap that the adapter and jump bar read. Every edit, delete or approval request
 * calls fetchMembers again on success. A pull, the refresh broadcast, and view creation (after a
 * cached load) also call it. ContactListAdapter decides per row which taps, long presses and
 * approval buttons are live, and showMemberMenu picks the actions its dialog offers from the class
 * role and the account type.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.base.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.ChatSetClazzActivity;
import com.ralsarex.mobile72.js.activity.JxhdSendContainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.Parent;
import com.ralsarex.mobile72.js.data.SubjectForClass;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.EditTextDialog;
import com.ralsarex.mobile72.js.widget.QuickAlphabeticBar;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the two bottom buttons, tvBtn1 and tvBtn2, which onCreateView
 * wires to this fragment.
 */
public class ClazzMemberFragment extends BaseFragment implements OnClickListener {

	/**
	 * Used both as the Volley tag for every request added here and as the log prefix in
	 * onCreateView.
	 */
	private static final String logTag = ClazzMemberFragment.class.getSimpleName();
	/**
	 * 班级
	 */
	private ClassRoom classRoom;
	/**
	 * 列表
	 */
	private PullToRefreshListView listView;
	/**
	 * 列表适配
	 */
	private ContactListAdapter contactAdapter;
	/**
	 * 拖动导航
	 */
	private QuickAlphabeticBar alphabeticBar;
	/**
	 * 邀请好友
	 */

	private TextView inviteButton;
	/**
	 * 群聊
	 */
	private TextView chatButton;

	/**
	 * Created lazily on the first showMemberMenu call and reused afterwards; its three action
	 * views get new listeners on every call.
	 */
	private Dialog memberMenuDialog;

	/**
	 * Replaced by a new EditTextDialog each time the edit action is chosen; its OK and cancel
	 * listeners reach the dialog through this field.
	 */
	private EditTextDialog inputDialog;
	/**
	 * 班级ID
	 */
	private long classId = 0;
	/**
	 * Backing list of ContactListAdapter; only loadMembersFromDb replaces its contents, in the
	 * order admins, teachers, unaudited students, audited students.
	 */
	private List<Contact> members = new ArrayList<Contact>();
	/**
	 * Counts admins, teachers and audited students from the last non-empty database load, i.e.
	 * everything except the unaudited group; onClick uses it to decide whether to request a chat
	 * task id.
	 */
	private int normalMemberCount = 0;
	/**
	 * Maps a category label to the first list position of its group; rebuilt by buildCategoryIndex
	 * and read by the alphabet bar.
	 */
	private Map<String, Integer> categoryIndexMap = new HashMap<String, Integer>();

	/**
	 * Registered in onCreateView only when the class exists; any matching broadcast triggers a
	 * full server refetch rather than a database reload.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadMembers();
		}
	};

	/**
	 * The id travels in the fragment arguments, so onCreateView reads it from there and it is
	 * restored along with the fragment.
	 */
	public static ClazzMemberFragment newInstance(long classroomId) {
		ClazzMemberFragment fragment = new ClazzMemberFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("classId", classroomId);
		fragment.setArguments(bundle);
		return fragment;
	}

	// 删除学生
	private void deleteStudent(final String classId, final String studentId) {
		// The classId parameter shadows the field, so the refetch on success reuses the same
		// string that was sent. Progress stays up until one of the two callbacks dismisses it; on
		// success the roster is refetched from the server rather than edited locally.
		DialogUtil.showProgress("", context, true);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "deleteStudent");
		params.put("classroomId", classId);
		params.put("studentId", studentId);

		JsonPostRequest request = new JsonPostRequest(ApiConfig.deleteStudentUrl, Method.POST, params, true, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DialogUtil.dismissProgress();
				try {
					// optInt yields 0 when ret is absent, so a response without ret takes the
					// success branch.
					int ret = json.optInt("ret");
					if (ret == 0) {
						Toast.makeText(context, "删除成功。", Toast.LENGTH_SHORT).show();
						fetchMembers("" + classId);
					} else {
						ErrorHandler.handleResponseError(json, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissProgress();
				ErrorHandler.handleRequestError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	// 删除家长
	private void deleteParent(final String classId, final String studentId, final String parentId) {
		DialogUtil.showProgress("", context, true);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "deleteParent");
		params.put("classroomId", classId);
		params.put("studentId", studentId);
		params.put("parentId", parentId);

		// On success the full refetch rewrites every Parent row of this class, which is how the
		// removed parent disappears from the list.
		JsonPostRequest request = new JsonPostRequest(ApiConfig.deleteParentUrl, Method.POST, params, true, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DialogUtil.dismissProgress();
				try {
					int ret = json.optInt("ret");
					if (ret == 0) {
						Toast.makeText(context, "删除成功。", Toast.LENGTH_SHORT).show();
						fetchMembers("" + classId);
					} else {
						ErrorHandler.handleResponseError(json, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissProgress();
				ErrorHandler.handleRequestError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(request, logTag);

	}

	// 更新家长信息
	private void updateParentInfo(final String classId, final String studentId, final String parentId, final String parentName) {
		DialogUtil.showProgress("", context, true);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "updateParentInfo");
		params.put("classroomId", classId);
		params.put("studentId", studentId);
		params.put("parentId", parentId);
		params.put("parentName", parentName);
		// The new name shows only after fetchMembers returns and the list is rebuilt from the
		// database.
		JsonPostRequest request = new JsonPostRequest(ApiConfig.updateParentInfoUrl, Method.POST, params, true, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DialogUtil.dismissProgress();
				try {
					int ret = json.optInt("ret");
					if (ret == 0) {
						Toast.makeText(context, "昵称修改成功。", Toast.LENGTH_SHORT).show();
						fetchMembers("" + classId);
					} else {
						ErrorHandler.handleResponseError(json, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissProgress();
				ErrorHandler.handleRequestError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(request, logTag);

	}

	/**
	 * Reads this class's contacts from the database (fetchMembers stores them with usertype equal
	 * to the class id), sorted by sortKey ascending, attaches subjects and parents, and regroups
	 * them by role. It runs on the calling thread, with one subject query per contact plus one
	 * parent query per student. An exception raised before members.clear leaves the previous list
	 * on screen.
	 */
	private void loadMembersFromDb(long classId) {
		try {

			QueryBuilder<Contact, Integer> builder = app.mHelper.getContactDao().queryBuilder();
			builder.where().eq("usertype", classId);
			builder.orderBy("sortKey", true);
			List<Contact> tempList = builder.query();
			// With no stored rows the list is emptied, but categoryIndexMap and normalMemberCount
			// keep their previous values.
			if (null != tempList && tempList.size() != 0) {
				long currentId = getDefaultAccount().getUserId();
				getDefaultAccount().getLoginname();

				List<Contact> adminList = new ArrayList<Contact>();
				List<Contact> teacherList = new ArrayList<Contact>();
				List<Contact> parentList = new ArrayList<Contact>();
				List<Contact> parentUnAuditedList = new ArrayList<Contact>();

				for (int i = 0; i < tempList.size(); i++) {
					Contact contact = tempList.get(i);

					// 查询学科
					QueryBuilder<SubjectForClass, Integer> subjectBuilder = app.mHelper.getSubjectForClassDao().queryBuilder();
					subjectBuilder.where().eq("userId", contact.getId()).and().eq("classId", classId);
					List<SubjectForClass> subList = subjectBuilder.query();

					// A role other than 1, 2 or 3 matches no case, so that contact is dropped from
					// members entirely.
					switch (contact.getMemberRole()) {
					case 1:// 管理员
						// Admins and teachers share the empty label, so they form one header group
						// at the top, and their subject list is attached for the row's subject
						// line.
						contact.setCategoryLabel("");
						contact.subjectForClassList = subList;
						adminList.add(contact);
						break;
					case 2:// 老师
						contact.setCategoryLabel("");
						contact.subjectForClassList = subList;
						teacherList.add(contact);
						break;
					case 3:// 学生
						// Students get their parents loaded here; the subject list queried above
						// is not attached to them.
						QueryBuilder<Parent, Integer> parentBuilder = app.mHelper.getParentDao().queryBuilder();
						parentBuilder.where().eq("memId", contact.getId());
						List<Parent> parents = parentBuilder.query();
						contact.setParentList(parents);
						// isParentsMember is set only when isLoggedIn() returns false and one of
						// this student's parents has a parentId equal to the current user id as
						// text, e.g. user id 88 matches parentId "88".
						if (!isLoggedIn()) {
							if (contact.getMemberRole() == 3) {
								if (contact.getParentList() != null) {
									for (Parent parent : contact.getParentList()) {
										if (parent.parentId.equals("" + currentId)) {
											contact.isParentsMember = true;
											break;
										}
									}
								}
							}
						}

						// Member state 1 puts the student in the unaudited group under a
						// single-space label, giving them their own header apart from staff's
						// empty label; audited students keep the label they were stored with.
						if (contact.getMemberState() == 1) {
							contact.setCategoryLabel(" ");
							parentUnAuditedList.add(contact);
						} else {
							parentList.add(contact);
						}
						break;
					}
				}
				// The order of these addAll calls is the on-screen grouping. buildCategoryIndex
				// runs on the same list, so jump targets match the headers the adapter draws.
				members.clear();
				members.addAll(adminList);
				members.addAll(teacherList);
				members.addAll(parentUnAuditedList);
				members.addAll(parentList);
				buildCategoryIndex();
				contactAdapter.notifyDataSetChanged();
				// Example: 1 admin, 3 teachers, 2 pending and 20 audited students give 26 members
				// and a count of 24.
				normalMemberCount = members.size() - parentUnAuditedList.size();

			} else {
				members.clear();
				contactAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取班级成员列表
	private void fetchMembers(final String classId) {
		// Replaces the local copy of the class roster with the server's memberList, then reloads
		// the screen from the database. The network call goes through Volley; all database work
		// happens inside the response callback.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getClassroomRemListByCId");
		params.put("classroomID", classId);

		JsonPostRequest request = new JsonPostRequest(ApiConfig.classroomRemListUrl, Method.POST, params, true, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// Completion is signalled before any parsing so the pull indicator stops even if
				// the work below throws.
				listView.onRefreshComplete();
				JSONArray jsonArray = json.optJSONArray("memberList");
				try {
					int ret = json.optInt("ret");
					if (ret == 0) {
						// classId must parse as a long here and as an int below; a value outside
						// int range throws in parseInt, which the outer catch prints, so nothing
						// is deleted and the list stays as it was.
						List<Contact> contactList = Contact.parseFromJsonByClassMember(jsonArray, Long.parseLong(classId));
						// 删除家长，再删除联系人表
						QueryBuilder<Contact, Integer> builder = app.mHelper.getContactDao().queryBuilder();
						builder.where().eq("usertype", Integer.parseInt(classId));
						List<Contact> tempList = builder.query();

						// Parents are removed before contacts because they are found through the
						// stored contacts' ids; deleting the contacts first would leave no ids to
						// look the parents up by.
						for (Contact contact : tempList) {
							DeleteBuilder<Parent, Integer> parentDeleteBuilder = app.mHelper.getParentDao().deleteBuilder();
							parentDeleteBuilder.where().eq("memId", contact.getId());
							parentDeleteBuilder.delete();
						}
						DeleteBuilder<Contact, Integer> contactDeleteBuilder = app.mHelper.getContactDao().deleteBuilder();
						contactDeleteBuilder.where().eq("usertype", Integer.parseInt(classId));
						contactDeleteBuilder.delete();

						// A null or empty list from the server still leaves the class cleared, so
						// loadMembersFromDb then shows an empty roster.
						if (null != contactList && contactList.size() > 0) {
							Contact contact = null;
							for (int i = 0; i < contactList.size(); i++) {
								contact = contactList.get(i);
								// usertype is overwritten with the class id, the column that
								// loadMembersFromDb and the deletes above filter on.
								contact.setUsertype(Integer.parseInt(classId));
								// A SQLException for one contact is printed and skips the rest of
								// that contact's parents and subjects, but the loop goes on with
								// the next contact.
								try {
									app.mHelper.getContactDao().create(contact);

									// 更新家长
									DeleteBuilder<Parent, Integer> parentDeleteBuilder = app.mHelper.getParentDao().deleteBuilder();
									parentDeleteBuilder.where().eq("memId", contact.getId());
									parentDeleteBuilder.delete();

									for (Parent parent : contact.getParentList()) {
										app.mHelper.getParentDao().createOrUpdate(parent);
									}

									// 先清除再更新学科
									List<SubjectForClass> subList = contact.subjectForClassList;
									DeleteBuilder<SubjectForClass, Integer> subjectDeleteBuilder = app.mHelper.getSubjectForClassDao().deleteBuilder();
									// Subjects are cleared per userId and classId pair, so the
									// same user's subjects in other classes are kept.
									subjectDeleteBuilder.where().eq("userId", contact.getId()).and().eq("classId", classId);
									subjectDeleteBuilder.delete();
									if (null != subList && subList.size() > 0) {
										for (SubjectForClass sub : subList) {
											try {
												// A subject that arrives without a class id gets
												// this class's id, so loadMembersFromDb's classId
												// query finds it.
												if (TextUtils.isEmpty(sub.classId)) {
													sub.classId = classId;
												}
												app.mHelper.getSubjectForClassDao().create(sub);

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

								} catch (SQLException e) {
									e.printStackTrace();
								}
							}

						}
						// Reloads from the database even if some inserts failed, so the screen
						// shows exactly what was stored.
						loadMembersFromDb(Long.parseLong(classId));
					} else {
						ErrorHandler.handleResponseError(json, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				ErrorHandler.handleRequestError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * Same request and refresh flow as updateParentInfo, but keyed only by student id.
	 */
	private void updateStudentInfo(final String classId, final String studentId, final String studentName) {
		DialogUtil.showProgress("", context, true);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "updateStudentInfo");
		params.put("classroomId", classId);
		params.put("studentId", studentId);
		params.put("studentName", studentName);
		JsonPostRequest request = new JsonPostRequest(ApiConfig.updateStudentInfoUrl, Method.POST, params, true, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DialogUtil.dismissProgress();
				try {
					int ret = json.optInt("ret");
					if (ret == 0) {
						Toast.makeText(context, "昵称修改成功。", Toast.LENGTH_SHORT).show();
						fetchMembers("" + classId);
					} else {
						ErrorHandler.handleResponseError(json, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissProgress();
				ErrorHandler.handleRequestError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * isApprove is "1" from the agree button and "2" from the refuse button; any value other than
	 * "1" shows the refusal toast. Either way the roster is refetched so the row reflects the
	 * server's new state.
	 */
	private void approveJoinClassroom(final String classId, final String memberId, final String memberName, final String isApprove) {
		DialogUtil.showProgress("", context, true);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "approveJoinClassroom");
		params.put("classroomId", classId);
		params.put("memberId", memberId);
		params.put("memberName", memberName);
		params.put("isApprove", isApprove);

		JsonPostRequest request = new JsonPostRequest(ApiConfig.approveJoinClassroomUrl, Method.POST, params, true, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DialogUtil.dismissProgress();
				try {
					int ret = json.optInt("ret");
					if (ret == 0) {
						Toast.makeText(context, isApprove.equals("1") ? "审核成功。" : "已拒绝", Toast.LENGTH_SHORT).show();
						fetchMembers("" + classId);
					} else {
						ErrorHandler.handleResponseError(json, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissProgress();
				ErrorHandler.handleRequestError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	// 获取班级群聊ID并进入群聊
	private void openClassChat(final String classId) {

		DialogUtil.showProgress("", context, true);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getClassTaskId");
		params.put("classId", classId);

		JsonPostRequest request = new JsonPostRequest(ApiConfig.classTaskIdUrl, Method.POST, params, true, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DialogUtil.dismissProgress();
				try {
					int ret = json.optInt("ret");
					if (ret == 0) {
						// The task id is stored on classRoom and persisted, so later chat-button
						// taps see a non-zero taskid and open the chat directly without this
						// request.
						long taskId = json.optLong("taskId");
						classRoom.setTaskid(taskId);
						getDbManager().getClassRoomDao().createOrUpdate(classRoom);
						// ClazzMemberFragment.this reaches the long field past the String
						// parameter of the same name.
						Intent intent = NewChatActivity.createIntent(context, classRoom.getTaskid(), classRoom.getName(), 0, 1, 0, ApiConfig.classGroup,
								ClazzMemberFragment.this.classId);
						startActivity(intent);
					} else {
						ErrorHandler.handleResponseError(json, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissProgress();
				ErrorHandler.handleRequestError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	// 记录每个分组标签第一次出现的位置
	private void buildCategoryIndex() {
		// Example: labels "", "", " ", "A", "A", "B" give {"":0, " ":2, "A":3, "B":5}. An entry is
		// written only where the label changes from the previous row, so a label that reappears
		// after a different one is overwritten with the later run's start.
		categoryIndexMap.clear();
		Contact preContact = null;
		for (int i = 0; i < members.size(); i++) {
			Contact contact = members.get(i);
			if (i == 0 || (preContact != null && !preContact.getCategoryLabel().equals(contact.getCategoryLabel()))) {
				categoryIndexMap.put(contact.getCategoryLabel(), i);
			}
			preContact = contact;
		}
	}

	/**
	 * memberType 1 targets a student by studentId, 2 a parent by parentId under studentId; the
	 * adapter passes empty strings for fields that do not apply. Views are looked up and given
	 * fresh listeners on each call, so they act on this call's arguments, not an earlier call's.
	 */
	public void showMemberMenu(final int memberType,
			final String studentId, final String parentId,
			final String studentName, final String parentName) {
		if (memberMenuDialog == null) {
			memberMenuDialog = new Dialog(getActivity(), R.style.NoFrameDialogStyle);
			memberMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			memberMenuDialog.setContentView(R.layout.dialog_member_op);
			memberMenuDialog.setCanceledOnTouchOutside(true);
			Window window = memberMenuDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);

		}
		TextView delView = (TextView) memberMenuDialog.getWindow().findViewById(R.id.tvDel);
		TextView sendView = (TextView) memberMenuDialog.getWindow().findViewById(R.id.tvSend);
		TextView editView = (TextView) memberMenuDialog.getWindow().findViewById(R.id.tvEdit);

		// The delete label depends only on memberType; the visibility rules below decide whether
		// it is shown at all.
		delView.setText("删除" + (memberType == 1 ? "学生" : "家长"));

		editView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 编辑用户
				if (memberMenuDialog.isShowing()) {
					memberMenuDialog.dismiss();
				}
				// The dialog is prefilled with the name matching memberType. Empty input keeps it
				// open with a toast, and an unchanged name just closes it without a request.
				String name = memberType == 1 ? studentName : parentName;

				inputDialog = new EditTextDialog(getActivity(), 7, "请输入名称", name, "取消", "确定");
				inputDialog.setCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						inputDialog.dismiss();
					}
				});
				final String oldName = name;
				inputDialog.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String inputName = inputDialog.getEditText().getText().toString().trim();
						if (TextUtils.isEmpty(inputName)) {
							ToastUtils.showTextToast(context, "请输入名称");
							return;
						} else if (inputName.equals(oldName)) {
							inputDialog.dismiss();
							return;
						}
						inputDialog.dismiss();
						if (memberType == 1) {
							// classId here is the fragment's long field, turned into text for the
							// request.
							updateStudentInfo("" + classId, studentId, inputName);
						} else {
							updateParentInfo("" + classId, studentId, parentId, inputName);
						}
					}
				});
				inputDialog.show();
			}
		});

		// 发消息
		sendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick("ECClassMemberToSendMsgEvent", "", "", studentId, "");
				if (memberMenuDialog.isShowing()) {
					memberMenuDialog.dismiss();
				}

				// This action can only become visible for a student menu, so studentId and
				// studentName are filled whenever it runs.
				JxhdSendContainActivity.startReceive(
						context, 1,
						classRoom.getId() + "", studentId,
						studentName);
			}
		});

		// 删除学生、家长
		delView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick("ECClassMemberDeleteParentEvent", "", "", studentId, "");
				// Nothing is sent until the confirmation dialog's OK; cancelling closes both
				// dialogs.
				final String msg = memberType == 1 ? "您确定删除该成员？" : "您确定删除该家长？";
				final CommonDialog confirmDialog = new CommonDialog(context, "提示消息", msg, "取消", "确定");
				confirmDialog.setCancelable(true);
				confirmDialog.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
						if (memberMenuDialog.isShowing()) {
							memberMenuDialog.dismiss();
						}
					}
				});
				confirmDialog.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete is sent only if the confirm dialog was still showing, so a
						// second tap after dismissal does not send another request.
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
							if (memberType == 1) {

								// 删除学生
								deleteStudent("" + classId, studentId);
							} else {
								// 删除家长
								deleteParent("" + classId, studentId, parentId);
							}
						}
						if (memberMenuDialog.isShowing()) {
							memberMenuDialog.dismiss();
						}
					}
				});
				confirmDialog.show();
			}
		});
		// Visibility is rebuilt from scratch each call because the dialog is reused. Class role 0
		// gets delete (only when classroomType is not 0) and edit, and roles 0 and 1 can message a
		// student.
		editView.setVisibility(View.GONE);
		delView.setVisibility(View.GONE);
		sendView.setVisibility(View.GONE);
		if (classRoom.getUserRole() == 0) {
			if (classRoom.getClassroomType() != 0) {
				delView.setVisibility(View.VISIBLE);
			}
			editView.setVisibility(View.VISIBLE);
			if (memberType == 1) {
				sendView.setVisibility(View.VISIBLE);
			}

		} else if (classRoom.getUserRole() == 1) {
			if (memberType == 1) {
				sendView.setVisibility(View.VISIBLE);
			}
		}

		// Accounts whose user type is not 1, 2 or 3 get edit, delete (when classroomType is not 0)
		// and, for students under class role 0 or 1, send; this only adds actions to what the role
		// checks above set.
		boolean flag = true;
		int identity = getDefaultAccount().getUserType();
		switch (identity) {
		case 1:
		case 2:
		case 3:
			flag = false;
		}
		if (flag) {
			editView.setVisibility(View.VISIBLE);
			if (classRoom.getClassroomType() != 0) {
				delView.setVisibility(View.VISIBLE);
			}
			if ((classRoom.getUserRole() == 0 || classRoom.getUserRole() == 1) && memberType == 1) {
				sendView.setVisibility(View.VISIBLE);
			} else {
				sendView.setVisibility(View.GONE);
			}
		}
		// 不显示编辑名称
		editView.setVisibility(View.GONE);

		// Calling this while the dialog is open closes it instead of refreshing it. When every
		// action ended up hidden, the dialog is closed right after being shown, so the user sees
		// nothing.
		if (memberMenuDialog.isShowing()) {
			memberMenuDialog.dismiss();
		} else {
			memberMenuDialog.show();
		}

		if (editView.getVisibility() == View.GONE &&
				delView.getVisibility() == View.GONE &&
				sendView.getVisibility() == View.GONE) {
			memberMenuDialog.dismiss();
		}
	}

	/**
	 * Used by the refresh broadcast; it always goes to the server rather than the database.
	 */
	public void reloadMembers() {
		fetchMembers("" + classId);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvBtn1:// 班级，邀请好友
			// Shares an invitation built from the class avatar, a link carrying the class id, and
			// the current user's name.
			StatisticsLogger.getInstance(context).logClick("ECClassMemberInviteFriendClickEvent", inviteButton.getText().toString(), "", "", "");// 统计
			String avatar = classRoom.getAvatar();
			String url = null;
			try {
				url = ApiConfig.toInvitationUrl + "?classId=" + classRoom.getId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String msg = "你的好友 " + getDefaultAccount().getUserName() + " 邀请您加入 " + classRoom.getName() + ",点击链接：";
			String shareTitle = " 请您加入 " + classRoom.getName() + "班级:";
			ShareHelper.share(context, avatar, "", url, msg, shareTitle, "", 2, 2, "EveryClassViewController");
			break;

		case R.id.tvBtn2:// 班级，群聊
			StatisticsLogger.getInstance(context).logClick("ECClassMemberJoinClassChatroomClickEvent", chatButton.getText().toString(), "", "", "");// 统计
			// An IsProhibitIM value of 0 opens the class chat settings screen; any other value
			// goes to the chat itself.
			if (classRoom.getIsProhibitIM() == 0) {
				Intent intent = new Intent(context, ChatSetClazzActivity.class);
				intent.putExtra("groupId", classRoom.getId());
				intent.putExtra("isDiscuss", 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				// A task id is requested only when at least two members sit outside the unaudited
				// group and none is stored; e.g. a count of 5 with taskid 0 calls openClassChat,
				// while a count of 1 opens the chat with taskid 0. The direct path titles the chat
				// with the class nickname, openClassChat with the class name.
				if (normalMemberCount > 1 && classRoom.getTaskid() == 0) {
					openClassChat(classRoom.getId() + "");
				} else {
					Intent intent = NewChatActivity.createIntent(context, classRoom.getTaskid(),
							classRoom.getClassroomNickName(),
							0, 1, 0, ApiConfig.classGroup, classId);
					startActivity(intent);
				}

			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_clazz_member, null);
		// classId must be present in the arguments, as newInstance puts it; the database key is an
		// int, so the long is narrowed through its decimal text.
		classId = getArguments().getLong("classId");

		try {
			classRoom = app.mHelper.getClassRoomDao().queryForId(Integer.parseInt(classId + ""));
		} catch (Exception e) {
			Logger.log(logTag + e.getMessage());
		}
		// When the class is missing, the activity is finished and listView, the adapter, the
		// alphabet bar and the receiver are never set up.
		if (classRoom == null) {
			Toast.makeText(context, "班级不存在", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			listView = (PullToRefreshListView) view.findViewById(R.id.list);
			contactAdapter = new ContactListAdapter();
			listView.setAdapter(contactAdapter);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					fetchMembers("" + classId);
				}
			});

			alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.contacts_bladeview);
			alphabeticBar.setOnItemClickListener(new QuickAlphabeticBar.OnLetterSelectedListener() {
				@Override
				public void onLetterSelected(String character) {
					// A letter with no entry in categoryIndexMap leaves the list where it is.
					int index = -1;
					if (categoryIndexMap.containsKey(character)) {
						index = categoryIndexMap.get(character);
					}
					if (index != -1) {
						listView.setSel(index);
					}
				}
			});

			inviteButton = (TextView) view.findViewById(R.id.tvBtn1);
			inviteButton.setOnClickListener(this);

			chatButton = (TextView) view.findViewById(R.id.tvBtn2);
			chatButton.setOnClickListener(this);
			try {
				// Class roles 0, 1 and 2 see the chat button, but a family-member class hides it
				// regardless of role. INVISIBLE keeps the button's space in the layout.
				if (classRoom.getUserRole() == 0 || classRoom.getUserRole() == 1 || classRoom.getUserRole() == 2) {
					chatButton.setVisibility(View.VISIBLE);
				} else {
					chatButton.setVisibility(View.INVISIBLE);
				}

				if (classRoom.getIsFamilyMember() == 1)
				{
					chatButton.setVisibility(View.INVISIBLE);
				}

				// Cached rows appear first, then are replaced when the server answer arrives.
				loadMembersFromDb(classId);
				fetchMembers(classId + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			getActivity().registerReceiver(refreshReceiver, new IntentFilter("broadcast_action_new_shuoshuo"));
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// 只有班级存在时才注册过广播
		if (classRoom != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Reads members directly, so it shows whatever loadMembersFromDb last put there. Each getView
	 * call rebinds all listeners and visibilities because rows are recycled.
	 */
	private class ContactListAdapter extends BaseAdapter {

		class ContactViewHolder {
			CircularImage avatar;
			TextView name;
			TextView category;

			TextView subject;

			ImageView arrowIcon;
			ImageView roleIcon;

			LinearLayout categoryLayout;
			LinearLayout rightLayout;

			ListView parentListView;
			Button agreeButton;
			Button disagreeButton;

			FrameLayout avatarLayout;
		}

		public Contact getContact(int index) {
			return members.get(index);
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever members is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder = null;
			View view = null;
			// Rows are inflated once and reused through the holder in the view tag; a recycled row
			// still carries the previous contact's state, so everything below is set on every
			// bind.
			if (convertView == null) {
				holder = new ContactViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_clazz_member, null);
				holder.avatar = (CircularImage) view.findViewById(R.id.ivIcon);
				holder.avatarLayout = (FrameLayout) view.findViewById(R.id.flIcon);

				holder.rightLayout = (LinearLayout) view.findViewById(R.id.llRight);
				holder.name = (TextView) view.findViewById(R.id.tvName);
				holder.subject = (TextView) view.findViewById(R.id.tvSubject);
				holder.arrowIcon = (ImageView) view.findViewById(R.id.ivRightArrow);
				holder.roleIcon = (ImageView) view.findViewById(R.id.ivRole);
				holder.categoryLayout = (LinearLayout) view.findViewById(R.id.category_layout);
				holder.category = (TextView) view.findViewById(R.id.category);

				holder.parentListView = (ListView) view.findViewById(R.id.listParent);
				holder.agreeButton = (Button) view.findViewById(R.id.btnAgree);
				holder.disagreeButton = (Button) view.findViewById(R.id.btnDisagree);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ContactViewHolder) view.getTag();
			}

			Contact contact = getContact(position);
			// Students use a default image chosen by sex (1 boy, 0 girl); any other sex value, and
			// every admin or teacher, loads contact.getAvatar().
			if (contact.getMemberRole() == 3 && contact.memberSex == 1) {
				holder.avatar.setImageResource(R.drawable.defaultboy);
			} else if (contact.getMemberRole() == 3 && contact.memberSex == 0) {
				holder.avatar.setImageResource(R.drawable.defaultgirl);
			} else {
				imageLoader.displayImage(contact.getAvatar(), holder.avatar);
			}

			holder.name.setText(contact.getName());

			String categoryStr = contact.getCategoryLabel();
			holder.category.setText(categoryStr);
			// Hidden on every bind and re-shown only by the unaudited and parent-list blocks
			// below, so a recycled row never shows another contact's buttons or parents.
			holder.arrowIcon.setVisibility(View.GONE);
			holder.parentListView.setVisibility(View.GONE);
			holder.agreeButton.setVisibility(View.GONE);
			holder.disagreeButton.setVisibility(View.GONE);

			// The header shows on the first row and wherever the label differs from the row above,
			// the same rule buildCategoryIndex uses, so a jump lands on a header.
			holder.categoryLayout.setVisibility(View.VISIBLE);
			if (position > 0) {
				Contact previous = getContact(position - 1);
				if (previous == null || !previous.getCategoryLabel().equals(categoryStr)) {
					holder.categoryLayout.setVisibility(View.VISIBLE);
				} else {
					holder.categoryLayout.setVisibility(View.GONE);
				}
			}

			// Copied into finals so the listeners below act on this row's contact.
			final int role = contact.getMemberRole();
			final long contactId = contact.getId();

			final List<Parent> parents = contact.getParentList();
			final View itemView = view;

			// Tapping the right side opens the web profile for admins and teachers; for students
			// it toggles the parent list and the arrow's selected state together, and does nothing
			// when the student has no parents.
			holder.rightLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (role) {
					case 1:
					case 2: {
						StatisticsLogger.getInstance(context).logClick("ECClassMemberPersonalInformationClickEvent", "", ApiConfig.friendProfileUrl, String.valueOf(contactId), "");// 统计
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("userid", "" + contactId);
						NewWebViewActivity.start(context, "个人资料", ApiConfig.friendProfileUrl, true, ShareHelper.echoParams(params), new WebAppBridge(),
								"PersonInformation");
					}
						break;
					case 3: {
						// 检查是否有家长信息
						ListView parentListView = (ListView) itemView.findViewById(R.id.listParent);
						ImageView ivRightArrow = (ImageView) itemView.findViewById(R.id.ivRightArrow);
						if (parents != null && parents.size() > 0) {

							StatisticsLogger.getInstance(context).logClick("ECClassMemberExpandParentInfoByCellAssistant", "", "", String.valueOf(contactId), "");// 统计

							if (parentListView.getVisibility() == View.GONE) {
								parentListView.setVisibility(View.VISIBLE);
								ivRightArrow.setSelected(true);
								CommonUtils.setTreeViewHeight(parentListView);
							} else {
								parentListView.setVisibility(View.GONE);
								ivRightArrow.setSelected(false);
								CommonUtils.setTreeViewHeight(parentListView);
							}
						}
					}
					}
				}
			});

			final boolean isParentsMember = contact.isParentsMember;

			// Avatar taps are ignored unless the viewer is logged in or is a parent of this
			// student. Students open the child profile with the id appended to the URL, e.g.
			// contact 512 gives childProfileUrl + "512".
			holder.avatarLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!isParentsMember && !isLoggedIn())
					{
						return;
					}

					switch (role) {
					case 1:
					case 2: {
						StatisticsLogger.getInstance(context).logClick("ECClassMemberPersonalInformationClickEvent", "", ApiConfig.friendProfileUrl, String.valueOf(contactId), "");// 统计
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("userid", "" + contactId);
						NewWebViewActivity.start(context, "个人资料", ApiConfig.friendProfileUrl, true, ShareHelper.echoParams(params), new WebAppBridge(),
								"PersonInformation");
					}
						break;
					case 3: {
						StatisticsLogger.getInstance(context).logClick("ECClassMemberPersonalInformationClickEvent", "", "EveryClassViewController", ApiConfig.childProfileUrl, "");// 统计
						NewWebViewActivity.start(context, "个人资料", ApiConfig.childProfileUrl + contactId, true, ShareHelper.emptyParams(), new WebAppBridge(),
								"childinfo");
						break;
					}
					default: {
						// 是否有家长信息
						ListView parentListView = (ListView) itemView.findViewById(R.id.listParent);
						ImageView ivRightArrow = (ImageView) itemView.findViewById(R.id.ivRightArrow);
						if (parents != null && parents.size() > 0) {
							if (parentListView.getVisibility() == View.GONE) {
								parentListView.setVisibility(View.VISIBLE);
								ivRightArrow.setSelected(true);
								CommonUtils.setTreeViewHeight(parentListView);
							} else {
								parentListView.setVisibility(View.GONE);
								ivRightArrow.setSelected(false);
								CommonUtils.setTreeViewHeight(parentListView);
							}
						}
					}
					}
				}
			});

			// isParent is true only for user types outside 1 to 3; with no account, identity stays
			// 3 and the viewer counts as not a parent.
			boolean isParent = false;
			int identity = 3;
			if (getDefaultAccount() != null) {
				identity = getDefaultAccount().getUserType();
			}

			switch (identity) {
			case 1:
			case 2:
			case 3:
				isParent = false;
				break;
			default:
				isParent = true;
			}

			// Cleared first so a recycled row does not keep an admin or teacher badge on a
			// student.
			holder.roleIcon.setImageDrawable(null);

			if (contact.getMemberRole() == 1) {
				holder.roleIcon.setImageDrawable(getResources().getDrawable(R.drawable.mem_admin));
			} else if (contact.getMemberRole() == 2) {
				holder.roleIcon.setImageDrawable(getResources().getDrawable(R.drawable.mem_teacher));
			}

			if (contact.getMemberRole() != 3) {
				// Staff show their default subject when they have one; students never show a
				// subject line.
				SubjectForClass sub = contact.getDefaultSubject();
				if (sub != null) {
					holder.subject.setText(sub.name);
					holder.subject.setVisibility(View.VISIBLE);
				} else {
					holder.subject.setVisibility(View.GONE);
				}
			} else {
				holder.subject.setVisibility(View.GONE);
			}

			// 未审核
			List<Parent> parentList = contact.getParentList();
			// A pending student shows the approve and refuse buttons to class role 0 or a
			// parent-type account, with the parent list already expanded and the arrow selected so
			// the applicant's parents are visible before deciding.
			if (contact.getMemberState() == 1) {
				if (classRoom.getUserRole() == 0 || isParent) {
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.disagreeButton.setVisibility(View.VISIBLE);
					if (parentList != null && parentList.size() > 0) {
						holder.arrowIcon.setVisibility(View.VISIBLE);
						holder.arrowIcon.setSelected(true);
						ParentListAdapter parentListAdapter = new ParentListAdapter(parentList);
						holder.parentListView.setAdapter(parentListAdapter);
						holder.parentListView.setVisibility(View.VISIBLE);
					}
				}
			}

			// isShowLable marks class roles 0 and 1, which may see and expand any student's
			// parents.
			boolean isShowLable = false;
			if (classRoom.getUserRole() == 0 || classRoom.getUserRole() == 1) {
				isShowLable = true;
			}

			// This runs after the unaudited block. A list that block has already expanded is left
			// expanded.
			if (parentList != null && parentList.size() > 0 && holder.parentListView.getVisibility() == View.GONE) {

				// The list gets its adapter but stays collapsed; a tap on the right side or the
				// avatar expands it.
				if (isShowLable || isParent || isParentsMember) {
					// 展开
					holder.arrowIcon.setVisibility(View.VISIBLE);
					holder.arrowIcon.setSelected(false);

					ParentListAdapter parentListAdapter = new ParentListAdapter(parentList);
					holder.parentListView.setAdapter(parentListAdapter);
					holder.parentListView.setVisibility(View.GONE);
				}

			}

			final String contactIdText = contact.getId() + "";
			final String name = contact.getName();

			final boolean allowParentOp;

			// Both flags need class role 0 or 1, or a parent-type account, plus an audited
			// student; class role 1 is then barred from parent actions but keeps student actions.
			// Example: a role 1 viewer on an audited student gets allowStudentOp true and
			// allowParentOp false.
			boolean canParentOp = false;
			if (isShowLable || isParent) {
				if (contact.getMemberRole() == 3) {
					if (contact.getMemberState() == 0) {
						canParentOp = true;
					}
				}
			}

			if (classRoom.getUserRole() == 1) {
				allowParentOp = false;
			} else {
				allowParentOp = canParentOp;
			}

			final boolean allowStudentOp;
			if (isShowLable || isParent) {
				if (contact.getMemberRole() == 3) {
					if (contact.getMemberState() == 0) {
						allowStudentOp = true;
					} else {
						allowStudentOp = false;
					}
				} else {
					allowStudentOp = false;
				}
			} else {
				allowStudentOp = false;
			}

			// Returning false leaves the long press unconsumed, so the view's ordinary click can
			// still follow it.
			holder.rightLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (allowStudentOp) {
						showMemberMenu(1, contactIdText, "", name, "");
					}
					return false;
				}
			});
			// The menu opens when class role is 0 in a class whose type is not 0 and allowParentOp
			// holds, or when the account type is outside 1 to 3. id comes from
			// ParentListAdapter.getItemId, the parentId parsed as a long, so it turns back into
			// the same text, e.g. "1024" to 1024 to "1024". Returning true consumes the press so
			// the item click does not also fire.
			holder.parentListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View row, int pos, long id) {
					boolean isFlag = true;
					int identity = getDefaultAccount().getUserType();
					switch (identity) {
					case 1:
					case 2:
					case 3:
						isFlag = false;
					}
					if ((classRoom.getUserRole() == 0 && classRoom.getClassroomType() != 0) || isFlag) {
						if (allowParentOp || isFlag) {
							showMemberMenu(2, contactIdText, id + "", "", parents.get(pos).parentName);
						}
					}
					return true;
				}
			});

			holder.parentListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View row, int pos, long id) {

					// pos indexes the same parents list this row's adapter was built from.
					StatisticsLogger.getInstance(context).logClick("ECClassMemberPersonalInformationClickEvent", "", ApiConfig.friendProfileUrl, parents.get(pos).parentId, "");// 统计

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", parents.get(pos).parentId);
					NewWebViewActivity.start(context, "个人资料", ApiConfig.friendProfileUrl, true, ShareHelper.echoParams(params), new WebAppBridge(),
							"PersonInformation");
				}
			});

			// Agree sends isApprove "1" and refuse sends "2" for this student.
			holder.agreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					StatisticsLogger.getInstance(context).logClick("ECClassMemberAgreeApplyBtn", ((TextView) view).getText().toString(), "", contactIdText, "");// 统计
					approveJoinClassroom("" + classId, contactIdText, name, "1");
				}
			});

			holder.disagreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					StatisticsLogger.getInstance(context).logClick("ECClassMemberRefuseApplyBtn", ((TextView) view).getText().toString(), "", contactIdText, "");// 统计
					approveJoinClassroom("" + classId, contactIdText, name, "2");
				}
			});

			return view;
		}
	}

	/**
	 * Holds the list it is given by reference, so it shows the same Parent objects as the
	 * contact's parent list.
	 */
	public class ParentListAdapter extends BaseAdapter {
		private List<Parent> parents = new ArrayList<Parent>();

		public ParentListAdapter(List<Parent> parents) {
			this.parents = parents;
		}

		class ParentViewHolder {
			CircularImage avatar;
			TextView name;
		}

		public Parent getParent(int index) {
			return parents.get(index);
		}

		@Override
		public int getCount() {
			return parents.size();
		}

		@Override
		public Object getItem(int position) {
			return getParent(position);
		}

		@Override
		public long getItemId(int position) {
			// parentId must be a decimal long string or this throws NumberFormatException; the
			// parent long-click handler turns this id back into the parentId it sends.
			return Long.parseLong(parents.get(position).parentId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParentViewHolder holder = null;

			View view = null;
			if (convertView == null) {
				holder = new ParentViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_clazz_parent, null);
				holder.avatar = (CircularImage) view.findViewById(R.id.ivIcon);
				holder.name = (TextView) view.findViewById(R.id.tvName);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ParentViewHolder) view.getTag();
			}
			Parent parentInfo = getParent(position);
			holder.name.setText(parentInfo.parentName);

			// Parent rows always load the avatar URL; unlike students, they get no default image
			// by sex.
			imageLoader.displayImage(parentInfo.parentAvatar, holder.avatar);
			return view;
		}
	}
}
