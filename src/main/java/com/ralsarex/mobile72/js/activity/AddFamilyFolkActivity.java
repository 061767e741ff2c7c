/*
 * Lets the user invite a family member in two ways: by typing a phone number and picking a
 * relation, or by tapping invite on an address-book entry. onCreate binds the views. setupList
 * then reads the already-invited numbers from the intent, loads cached relations, requests fresh
 * ones from the server and starts a background scan of the contacts. ContactLoadTask reads,
 * normalises, filters and sorts numbers off the main thread and flags those found in
 * invitedPhones. Its onPostExecute fills the list that backs the adapter. A successful sendInvite
 * appends the number to invitedPhones and rescans, so the newly invited contact comes back
 * flagged.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.adapter.PhoneContactAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.FamilyRelation;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.PhoneContact;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.PinyinUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.widget.FamilyRelationDialog;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xclcharts.common.DensityUtil;

public class AddFamilyFolkActivity extends BaseActivity implements View.OnClickListener {

	// 输入手机号
	private EditText phoneEdit;
	// 家庭关系
	private EditText relationEdit;
	// 家庭关系
	private LinearLayout relationLayout;
	// 通讯录为空
	private LinearLayout noContactLayout;
	// 邀请
	private TextView inviteView;
	// 联系人列表
	private PullToRefreshListView contactList;

	// 处理好的手机通讯录列表
	private List<PhoneContact> contacts;
	/**
	 * Wraps the same contacts list instance. onPostExecute changes that list in place and then
	 * calls notifyDataSetChanged, so the field must not be reassigned to a new list.
	 */
	private PhoneContactAdapter contactAdapter;
	/**
	 * Created lazily on first use in showRelationDialog. fetchRelations refreshes it only if it
	 * already exists.
	 */
	private FamilyRelationDialog relationDialog;

	// 异步加载手机联系人任务
	private ContactLoadTask loadTask;

	// 家庭关系列表
	private List<FamilyRelation> relations;
	/**
	 * The family_relations preferences, opened lazily. They are shared by the cache read and by
	 * the write after a successful fetch.
	 */
	private SharedPreferences prefs;

	/**
	 * Comma-separated numbers already invited. Seeded from the intent and extended after each
	 * successful invite. ContactLoadTask splits it on commas: a value "a,b" flags contacts whose
	 * normalised number equals a or b.
	 */
	private String invitedPhones;

	/**
	 * Passed as the queue tag for both network requests this page makes.
	 */
	private final String logTag = AddFamilyFolkActivity.class.getSimpleName();

	// 请求页码
	private int pageIndex = 1;

	// 分页大小
	private int pageSize = 10;

	/**
	 * Posts an inviteMember request with the number, the relation code and the familyId extra (an
	 * empty string when the extra is absent). Both the success and the error callbacks dismiss the
	 * progress dialog shown first.
	 */
	private void sendInvite(final String phone, String relation) {
		DialogUtil.showProgress("邀请中...", this);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("commandtype", "inviteMember");
		paramsMap.put("phoneNumber", phone);
		paramsMap.put("title", relation);
		paramsMap.put("familyId",
				StringUtils.nullToEmpty(getIntent().getStringExtra(
						"familyId")));

		JsonPostRequest request = new JsonPostRequest(ApiConfig.inviteMemberUrl,
				Request.Method.POST, paramsMap, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						try {
							// ret 0 counts as success. Any other value only shows the server
							// message.
							if (response.optInt("ret") == 0) {
								ToastHelper.showToast(AddFamilyFolkActivity.this,
										response.optString("msg"));
								// The number must be appended before loadContacts, because the
								// rescan reads invitedPhones to flag it. RESULT_OK tells the
								// caller an invite succeeded. Clearing the field then fires the
								// text watcher, which disables the invite button again.
								if (TextUtils.isEmpty(invitedPhones)) {
									invitedPhones = phone;
								} else {
									invitedPhones = invitedPhones + "," + phone;
								}
								loadContacts();
								setResult(RESULT_OK);
								phoneEdit.setText("");
							} else {
								ToastHelper.showToast(AddFamilyFolkActivity.this,
										response.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, AddFamilyFolkActivity.this);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, logTag);

	}

	/**
	 * Looks up the views and wires their clicks, and sets the list's pull mode to DISABLED. The
	 * pull-up handler advances pageIndex before reloading; pull-down does nothing.
	 */
	private void bindViews() {
		DensityUtil.px2dip(this, DensityUtil.getScreenWidth(this));
		phoneEdit = (EditText) findViewById(R.id.add_folk_et_phone);
		relationEdit = (EditText) findViewById(R.id.add_folk_et_relation);
		relationLayout = (LinearLayout) findViewById(R.id.add_folk_ll_relation);
		noContactLayout = (LinearLayout) findViewById(R.id.add_folk_ll_no_contact);
		inviteView = (TextView) findViewById(R.id.add_folk_tv_invite);
		contactList = (PullToRefreshListView) findViewById(R.id.add_folk_lv_contact);
		findViewById(R.id.back).setOnClickListener(this);
		relationLayout.setOnClickListener(this);
		inviteView.setOnClickListener(this);
		relationEdit.setOnClickListener(this);
		contactList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				loadContacts();
			}
		});
		contactList.setMode(PullToRefreshBase.Mode.DISABLED);
		// Invite starts disabled. The watcher below enables it only when the trimmed text is
		// longer than 10 characters, so an 11-digit number enables it and 10 digits do not. The
		// format is checked again in onClick.
		inviteView.setEnabled(false);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptiness is tested on the raw text but length on the trimmed text. Text made
				// only of spaces trims to length 0, so it leaves the button disabled.
				if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
					inviteView.setEnabled(false);
				} else {
					if (phoneEdit.getText().toString().trim().length() > 10) {
						inviteView.setEnabled(true);
					} else {
						inviteView.setEnabled(false);
					}
				}
			}
		});
		noContactLayout.setOnClickListener(this);
	}

	/**
	 * Order matters. invitedPhones must be read before the first loadContacts so the scan can flag
	 * invited contacts. Cached relations are loaded before the network request so the dialog has
	 * data before the reply arrives.
	 */
	private void setupList() {
		setTitleText("添加成员");
		invitedPhones = getIntent().getStringExtra("invitedPhones");
		contacts = new ArrayList<PhoneContact>();
		contactAdapter = new PhoneContactAdapter(this, contacts,
				new PhoneContactAdapter.InviteClickListener() {

					@Override
					public void onInviteClick(int pos) {
						// Contacts chosen from the list are always invited with relation code 0,
						// not with the code picked in the dialog.
						StatisticsLogger.getInstance(context).logClick("AFMVInviteAddressBookBtn", "邀请", "", "", "");
						sendInvite(contactAdapter.getContact(pos).getPhone(), "0");
					}
				});
		contactList.setAdapter(contactAdapter);
		loadCachedRelations();
		fetchRelations();
		loadContacts();
	}

	// 开启 读取通讯录 的任务
	private void loadContacts() {
		// Each call starts a fresh task and overwrites loadTask, so only the latest task reaches
		// cancelTask in onDestroy.
		loadTask = new ContactLoadTask();
		loadTask.execute();
	}

	/**
	 * The dialog is built once with the current relations list. A selection writes the name into
	 * the relation field and the code into relationCode, which the invite button sends.
	 */
	private void showRelationDialog() {
		if (relationDialog == null) {
			relationDialog = new FamilyRelationDialog(this, relations,
					new FamilyRelationDialog.OnRelationSelectedListener() {

						@Override
						public void onRelationSelected(String code, String name) {
							StatisticsLogger.getInstance(context).logClick("AFMVAppellationSelectPressBtn", name, "", "", "");
							relationEdit.setText(StringUtils.nullToEmpty(name));
							relationCode = code;
						}
					});
		}
		if (!relationDialog.isShowing()) {
			relationDialog.show();
		}
	}

	/**
	 * Requests the relation list. On ret 0 with a non-empty array, it stores the raw JSON under
	 * the current user id plus _relations, then refills the in-memory list. Errors are ignored, so
	 * whatever relations were loaded from the cache stay in use.
	 */
	private void fetchRelations() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("commandtype", "myFamilyAppellationList");
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.myFamilyAppellationListUrl, Request.Method.POST, paramsMap, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.optInt("ret") == 0) {
								JSONArray arr = response
										.optJSONArray("familyAppellationList");
								if (arr != null && arr.length() > 0) {
									if (prefs == null) {
										prefs = TApplication.getInstance()
												.getApplication()
												.getSharedPreferences("family_relations",
														Context.MODE_PRIVATE);
									}
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString(TApplication.getInstance()
											.getCurrentUserId() + "_relations", arr.toString());
									// commit writes synchronously, so the cache is saved before
									// the list is refilled.
									editor.commit();
									if(relations == null){
										relations = new ArrayList<FamilyRelation>();
									}
									List<FamilyRelation> list = FamilyRelation.parseFromJsonArray(arr);
									if(list != null && !list.isEmpty()){
										// Clearing and refilling, instead of reassigning, keeps
										// the same list object that was passed to the dialog. A
										// parse result that is null or empty leaves the old
										// entries in place.
										relations.clear();
										relations.addAll(list);
									}
								}
								// Runs whenever ret is 0, even when the array was missing or
								// empty.
								if (relationDialog != null) {
									relationDialog.setRelations(relations);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * Reads the cached JSON for the current user, with an empty string as the default. Parsing
	 * that empty default throws JSONException, which is caught. With no cache, relations is left
	 * as it was.
	 */
	private void loadCachedRelations() {
		if (prefs == null) {
			prefs = TApplication.getInstance().getApplication()
					.getSharedPreferences("family_relations", Context.MODE_PRIVATE);
		}
		String result = prefs.getString(TApplication.getInstance()
				.getCurrentUserId() + "_relations", "");
		try {
			JSONArray arr = new JSONArray(result);
			if(relations == null){
				relations = new ArrayList<FamilyRelation>();
			}
			List<FamilyRelation> list = FamilyRelation.parseFromJsonArray(arr);
			if(list != null && !list.isEmpty()){
				relations.clear();
				relations.addAll(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A raw AsyncTask. doInBackground returns a List of PhoneContact or null, and onPostExecute
	 * casts the result back to that type.
	 */
	private class ContactLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			List<PhoneContact> contactsList = null;
			// Columns are read by index in phoneProjection order: 0 name, 1 number, 2 photo id, 3
			// contact id.
			Cursor cursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					phoneProjection, null, null, "");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String phone = cursor.getString(1);
					if (TextUtils.isEmpty(phone)) {
						continue;
					}
					// Removes spaces and hyphens, then a leading +86, before validation and before
					// matching against invitedPhones. For example, "+86 138-0000-0000" becomes
					// "13800000000".
					phone = phone.replace(" ", "").replace("-", "");
					if (phone.startsWith("+86")) {
						phone = phone.substring(3, phone.length());
					}
					if (CommonUtils.isValidPhoneNumber(phone)) {
						String name = cursor.getString(0);
						Long contactId = cursor.getLong(3);
						Long photoId = cursor.getLong(2);
						Uri uri = null;
						// A photo URI is built only when the photo id is above 0, by appending the
						// photo directory to the contact's URI.
						if (photoId > 0) {
							Uri contactUri = ContentUris.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI, contactId);
							uri = Uri.withAppendedPath(contactUri,
									ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
						}
						PhoneContact contact = new PhoneContact();
						if (uri != null) {
							contact.setHeadUri(uri);
						}
						contact.setName(name);
						contact.setPhone(phone);
						// Uses # as the sort key if index-key conversion throws. The category
						// label is then taken from that sort name.
						String pinyin = "#";
						try {
							pinyin = PinyinUtil.toIndexKey(name);
						} catch (Exception e) {
							e.printStackTrace();
						}
						contact.setSortName(pinyin);
						contact.setCategoryLabel(PinyinUtil.firstLetterUpper(contact
								.getSortName()));
						// The list is created on the first valid row. It stays null when no row
						// passes, so onPostExecute receives null for an empty or unreadable
						// address book.
						if (contactsList == null) {
							contactsList = new ArrayList<PhoneContact>();
						}
						contactsList.add(contact);
					}
				}
				cursor.close();
			}
			if (contactsList != null && !contactsList.isEmpty()) {
				try {
					// A sort failure is caught, so the list is still returned, unsorted.
					Collections.sort(contactsList);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// Compares every invited number with every contact. Each contact with a matching
				// number is flagged, including duplicates of the same number.
				if (!TextUtils.isEmpty(invitedPhones)) {
					String[] split = invitedPhones.split(",");
					if (split.length > 0) {
						for (String phone : split) {
							for (PhoneContact contact : contactsList) {
								if (phone.equals(contact.getPhone())) {
									contact.setIsInvited(1);
								}
							}
						}
					}
				}
			}
			return contactsList;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			List<PhoneContact> contactsList = (List<PhoneContact>) result;
			if (contactsList != null && !contactsList.isEmpty()) {
				// Page 1 replaces the list and later pages append to it. A null or empty result
				// leaves the list as it was.
				if(pageIndex == 1){
					contacts.clear();
				}
				contacts.addAll(contactsList);
			}
			contactAdapter.notifyDataSetChanged();
			contactList.onRefreshComplete();
			// When the adapter is empty after a load, a notice dialog opens and the empty-state
			// row replaces the list. Tapping that row runs loadContacts again, and another empty
			// result shows the dialog again.
			if(contactAdapter.getCount() == 0){
				final Dialog dialog = new Dialog(AddFamilyFolkActivity.this, R.style.NoFrameDialogStyle);
				dialog.setContentView(R.layout.dialog_notice);
				TextView title = (TextView)dialog.findViewById(R.id.dialog_notice_tv_title);
				TextView message = (TextView)dialog.findViewById(R.id.dialog_notice_tv_message);
				TextView confirm = (TextView)dialog.findViewById(R.id.dialog_notice_tv_confirm);
				title.setText("提示");
				message.setText("在您的通讯录里找不到手机号");
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				contactList.setVisibility(View.GONE);
				noContactLayout.setVisibility(View.VISIBLE);
			}else{
				contactList.setVisibility(View.VISIBLE);
				noContactLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The order of these columns fixes the cursor indexes used in doInBackground.
	 */
	private static final String[] phoneProjection = {Phone.DISPLAY_NAME,
			Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID};

	/**
	 * Relation code sent by the invite button. It stays 0 until a relation is picked in the
	 * dialog.
	 */
	private String relationCode = "0";

	@Override
	protected void loadData() {
		// The referrer comes from the keyPageUrl and keyPageTitle extras when keyPageUrl is
		// present. Otherwise it comes from PageStackManager's last page.
		if(pageLog == null){
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if(TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))){
			pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
		}else{
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "AddFamilyMembersViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}
	
	@Override
	protected void releaseResources() {
		// Stamps the leave time on the entry created in loadData, if one exists.
		if(pageLog != null){
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_folk_ll_relation:
			StatisticsLogger.getInstance(context).logClick("AFMVFamilyAppellationBtn", "选择称谓", "", "", "");
			showRelationDialog();
			break;
		case R.id.add_folk_et_relation:
			StatisticsLogger.getInstance(context).logClick("AFMVFamilyAppellationBtn", "选择称谓", "", "", "");
			showRelationDialog();
			break;
		case R.id.add_folk_tv_invite:
			// Empty text, or a trimmed number rejected by isValidPhoneNumber, shows a toast and
			// stops. Only the trimmed number is sent, with the current relationCode.
			StatisticsLogger.getInstance(context).logClick("AFMVInviteSureBtn", inviteView.getText().toString(), "", "", "");
			if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!CommonUtils.isValidPhoneNumber(phoneEdit.getText().toString().trim())){
				Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				break;
			}
			sendInvite(phoneEdit.getText().toString().trim(), relationCode);
			break;
		case R.id.add_folk_ll_no_contact:
			StatisticsLogger.getInstance(context).logClick("AFMVRefreshAddressBookBtn", "刷新联系人", "", "", "");
			loadContacts();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family_folk);
		bindViews();
		setupList();
	}

	@Override
	protected void onDestroy() {
		// Hands the most recent contact task to cancelTask before the activity is torn down.
		CommonUtils.cancelTask(loadTask);
		super.onDestroy();
	}
}
