/*
 * Shows one selectable list of classes, discussion groups and contacts, and turns the user's picks
 * into a new discussion group, an invitation into an existing group, or a shared link or image.
 * The mode comes from the isfromset extra, stored in fromSet. onCreate reads the extras, then
 * loadContacts fills the shared contacts list from the local database and may start network
 * fetches. After fetched data is stored, the list is cleared and refreshContacts rebuilds
 * categoryIndex, checkedMap and selectedContacts, all keyed by list position. ContactAdapter draws
 * rows from those same structures and toggles checkedMap on taps. The confirm button runs
 * checkSelection, then either shares through ChatMessageSender or, after a dialog, submitSelection
 * posts to the server and opens the resulting chat.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.WebParams;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.DiscussionData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.RefDiscussionMember;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.ChatMessageSender;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.QuickAlphabeticBar;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussCreateActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Static, so it is shared by every instance. A value assigned in readIntentExtras outlives
	 * this activity, so every branch there assigns it.
	 */
	private static String pageKey = "LaunchGroupChatViewController";
	private static String title = "创建讨论组";
	private PullToRefreshListView listView;
	private ContactAdapter adapter;
	private List<Contact> contacts = new ArrayList<Contact>();
	private QuickAlphabeticBar alphabeticBar;
	/**
	 * Maps a category label to the position of the first row in a run of that label; filled by
	 * indexCategories and read by the alphabetic bar. It is never cleared, so a label from an
	 * earlier build stays until it is overwritten.
	 */
	private Map<String, Integer> categoryIndex = new HashMap<String, Integer>();
	/**
	 * Keyed by position in contacts, not by contact id. refreshContacts puts an entry for every
	 * position, and getView and checkSelection unbox get(i) for i from 0 to size-1, so the keys
	 * must stay dense and match the current list.
	 */
	private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	/**
	 * Filled with prechecked rows by refreshContacts and rebuilt from checkedMap by checkSelection
	 * before any submit or share uses it.
	 */
	private List<Contact> selectedContacts = new ArrayList<Contact>();
	private String url;
	/**
	 * Mirrors the number of true entries in checkedMap and is shown as the count suffix on the
	 * confirm button.
	 */
	private int selectedCount = 0;
	/**
	 * Raw comma-separated ids from the "conactId" extra, set only by startWithGroup.
	 */
	private String contactIdsRaw;
	private String groupId;
	private Button confirmButton;
	private LinearLayout emptyView;
	private CommonDialog confirmDialog;
	private AccountData account = null;
	/**
	 * Mode switch: 0 and 2 create a discussion group, 1 invites into the group named by groupId, 3
	 * shares url. Modes 1 and 2 also precheck the ids from contactIdsRaw.
	 */
	private int fromSet = 0;
	/**
	 * Ids that start out checked. In getView and the row click handler, a contact whose id is
	 * listed is drawn gray and cannot be toggled, and in mode 1 checkSelection drops these ids
	 * from the submission.
	 */
	private String[] selectedIds = null;
	
	private List<ClassRoom> classRooms = new ArrayList<ClassRoom>();
	private List<DiscussionData> discussions = new ArrayList<DiscussionData>();
	private List<Contact> contactsFromDb = null;
	/**
	 * The running background save; it is cancelled before a new one starts and again in onDestroy.
	 */
	private SaveDiscussionTask saveTask;
	/**
	 * Setup order matters: the chat check, then views, then extras, then the list load, then the
	 * receiver registration that onDestroy undoes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discusscreate);
		// finish() only schedules the close, so the rest of onCreate still runs after this toast.
		if(TApplication.getInstance().getDefaultAccount().receive_chat == 0){
			Toast.makeText(context, "您已关闭聊天功能，无法发起群聊", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Views must exist before loadContacts, because refreshContacts writes to confirmButton,
		// emptyView and adapter. selectedCount is still 0 here, so the button reads "确定".
		initViews();
		contacts.clear();
		// Must run before loadContacts: refreshContacts reads selectedIds and fromSet to precheck
		// rows.
		readIntentExtras();
		loadContacts();
		// The receiver reloads the list on chat-set broadcasts; it stays registered until
		// onDestroy.
		registerReceiver(chatSetReceiver, new IntentFilter("broadcast_action_chat_set"));
	}
	/**
	 * Copies the launch extras into fields and picks the title and the statistics page key.
	 * Precheck ids are split only in modes 1 and 2 with a non-empty raw string. For example,
	 * "12,34,,56" gives ["12","34","","56"]; every comparison skips the empty entry.
	 */
	private void readIntentExtras() {
		url = getIntent().getStringExtra("url");
		contactIdsRaw = getIntent().getStringExtra("conactId");
		groupId = getIntent().getStringExtra("groupId");
		fromSet = getIntent().getIntExtra("isfromset",0);
		if((fromSet == 1 || fromSet == 2) && (!"".equals(contactIdsRaw) && contactIdsRaw != null)){
			selectedIds = contactIdsRaw.split(",");
		}
		// 0 selects the launch key and 3 the invite key; every other value, including 1 and 2,
		// falls to the add-more key.
		if (fromSet == 0) {
			setTitleText("发起群聊");
			pageKey = "LaunchGroupChatViewController";
		} else if (fromSet == 3) {
			setTitleText("邀请好友");
			pageKey = "InviteFriendViewController";
		} else {
			setTitleText("邀请好友");
			pageKey = "GroupChatAddMoreViewController";
		}
		setSubtitle(pageKey);
	}
	/**
	 * Binds the back and confirm buttons to onClick, which tells them apart by view id, and wires
	 * the letter bar to jump to category positions.
	 */
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		emptyView = (LinearLayout) findViewById(R.id.llNoneData);
		confirmButton = (Button) findViewById(R.id.set);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		if (selectedCount > 0) {
			confirmButton.setText("确定(" + selectedCount + ")");
		} else {
			confirmButton.setText("确定");
		}
		
		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.contacts_bladeview);
		// Looks up the first row of the tapped label and passes that position plus one to setSel;
		// a letter with no rows leaves the list where it is.
		alphabeticBar.setOnItemClickListener(new QuickAlphabeticBar.OnLetterSelectedListener() {
			@Override
			public void onLetterSelected(String s) {
				int position = -1;
				if (categoryIndex.containsKey(s)) {
					position = categoryIndex.get(s);

				}
				if (position != -1) {
					listView.setSel(position + 1);
				}
			}
		});
		// Pull-to-refresh is turned off; reloads come only from fetch callbacks and the broadcast
		// receiver.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		
	}
	/**
	 * Modes 1 to 3 show only stored contacts and fetch the friend list from the server when none
	 * are stored. Mode 0 also reads stored classes and discussions, always refreshes discussion
	 * groups from the server, and fetches friends when the contact table is empty. Nothing loads
	 * when there is no default account.
	 */
	private void loadContacts() {
		account = getDefaultAccount();
		if (account != null) {
			if (fromSet == 1 || fromSet == 2 || fromSet == 3) {
				refreshContacts(fromSet);
				if(contacts != null){
					if(contacts.size()==0){
						fetchJoinedFriends();
					}
				}
			}else{
				classRooms = ClassRoom.getAccountClassRoomList(app.mHelper, account);
				discussions = DiscussionData.getAccountDiscussionList(app.mHelper, account);
				refreshContacts(0);
				// The response replaces the stored discussions on a background task, whose
				// onSaveFinished rebuilds the list.
				fetchDiscussionGroups();
				try {
					contactsFromDb = Contact.getContactforSortandTypeKey(app.mHelper, account);
					if(contactsFromDb == null || contactsFromDb.size()==0){
						fetchJoinedFriends();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			
			// refreshContacts has already moved every "#" row to the end. Removing and
			// re-appending them in order restores that same order, so positions in checkedMap and
			// categoryIndex stay valid. Example: [A,B,#1,#2] becomes [A,B,#2,#1] and then
			// [A,B,#1,#2].
			if(contacts != null){
				if(contacts.size()>0){
					List<Contact> removes=null;
					for(Contact cc:contacts){
						if(cc.getCategoryLabel().equals("#")){
							if(removes==null){
								removes = new ArrayList<Contact>();
							}
							removes.add(cc);
						}
					}
					if(removes != null){
						for(Contact r:removes){
							contacts.remove(r);
							contacts.add(r);
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Records the position where each run of equal labels begins. Labels [normalClass,
	 * normalClass, discussion, A, A, B] give {normalClass:0, discussion:2, A:3, B:5}. If a label
	 * appears again after a different one, the later run's start overwrites the earlier one.
	 */
	private void indexCategories() {
		Contact prev = null;
		for (int i = 0; i < contacts.size(); i++) {
			Contact fi = contacts.get(i);
			if (i == 0 || (prev != null) && !prev.getCategoryLabel().equals(fi.getCategoryLabel())) {
				categoryIndex.put(fi.getCategoryLabel(), i);
			}
			prev = fi;
		}
	}
	
	/**
	 * Launches the share flow with only url and mode. With SINGLE_TOP, an instance already on top
	 * gets onNewIntent instead of onCreate.
	 */
	public static void startWithUrl(Context context,String url,int fromSet) {
		Intent intent = new Intent(context, DiscussCreateActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isfromset", fromSet);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	/**
	 * Launches a group flow with the group id and the comma-separated ids of rows to precheck.
	 */
	public static void startWithGroup(Context context,String groupId,String ids,int fromSet) {
		Intent intent = new Intent(context, DiscussCreateActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("conactId", ids);
		intent.putExtra("isfromset", fromSet);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	/**
	 * Receives ChatMessageSender results on the main thread: 99 shows a failure toast and
	 * re-enables the button so the user can retry, and 100 shows a success toast and closes the
	 * screen.
	 */
	private Handler shareHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 99:
				Toast.makeText(context, "分享失败!", Toast.LENGTH_LONG).show();
				confirmButton.setEnabled(true);
				break;
			case 100:
				Toast.makeText(context, "分享成功!", Toast.LENGTH_LONG).show();
				confirmButton.setEnabled(true);
				finish();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		case R.id.set: {
			// The statistics event id depends on the mode, the same way the row click ids do.
			String paraId = (fromSet == 0)?"LGCVSubmitCreateBtn":(fromSet ==3)?"IFConfirmInvitingFriendsEvent":"GCAOKBtn";
			StatisticsLogger.getInstance(this).logClick(paraId, "", pageKey, "", "");
			// checkSelection rebuilds selectedContacts and returns false when nothing is picked or
			// when a single mode-0 pick has already opened a chat or profile.
			if (checkSelection(checkedMap)) {
				if (fromSet == 3) {
					if(selectedContacts != null && selectedContacts.size()> 0){
						if (!StringUtils.isNullOrEmpty(url)) {
							// The button stays disabled until shareHandler reports a result.
							confirmButton.setEnabled(false);
							if(!confirmButton.isEnabled()){
								Toast.makeText(context, "正在分享，请稍后！", Toast.LENGTH_SHORT).show();
							}
							String srcStrs = "";
							String names = "";
							String nameStr = "";
							Contact tempContact = null;
							// Builds three '#'-joined strings in the same order: receivers with a
							// type prefix, raw ids, and names. Example: type 4 id 7 and type 1 id
							// 9 give srcStrs "1007#3007#1009" and names "7#9".
							for (int i = 0; i < selectedContacts.size(); i++) {
								tempContact = selectedContacts.get(i);
								// receivers get a "100" or "300" prefix by contact type; type 4 gets both
								if(tempContact.getType()==4){
									srcStrs += "100" + tempContact.getId() + "#";
									srcStrs += "300" + tempContact.getId() + "#";
								}else{
									if(tempContact.getType()==3){
										srcStrs += "300" + tempContact.getId() + "#";
									}else if(tempContact.getType()==1){
										srcStrs += "100" + tempContact.getId() + "#";
									}else{
										srcStrs += tempContact.getId() + "#";
									}
								}
								names += tempContact.getId() + "#";
								nameStr += tempContact.getName() + "#";
							}
							// Each string ends in one trailing '#', removed here. selectedContacts
							// is non-empty at this point, so every string has at least one
							// character.
							srcStrs = srcStrs.substring(0, srcStrs.length() - 1);
							nameStr = nameStr.substring(0, nameStr.length() - 1);
							names = names.substring(0, names.length() - 1);
							ChatMessageSender cms = new ChatMessageSender(context, account, app);
							// A url that contains jpg, png or jpeg anywhere (in any case) is sent
							// as type "6". Any other url goes as type "1" and carries the type of
							// the last contact in the loop.
							if(url.toLowerCase().contains("jpg")||url.toLowerCase().contains("png")||url.toLowerCase().contains("jpeg")){
								cms.sendMessage(url, srcStrs, nameStr, null, 0, 0, shareHandler, "6",names);
							}else{
								cms.sendMessage(url, srcStrs, nameStr, null, 0, tempContact.getType(), shareHandler, "1",names);
							}
							
						}else{
							Toast.makeText(context, "分享链接为空!", Toast.LENGTH_SHORT).show();
						}
					}
					
					
				} else {

					String msgText = "";
					// The dialog text depends on the mode; a mode other than 0, 1 or 2 leaves it
					// empty.
					if (fromSet == 0 || fromSet == 2) {
						msgText = "是否创建讨论组？";
					} else if (fromSet == 1) {
						msgText = "是否邀请好友进入讨论组？";
					}

					confirmDialog = new CommonDialog(this, "提示消息", msgText, "取消", "确定");
					confirmDialog.setOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (confirmDialog.isShowing()) {
								confirmDialog.dismiss();
							}
							// The button is disabled before the request starts; the create and
							// invite callbacks enable it again.
							confirmButton.setEnabled(false);
							submitSelection();

						}
					});
					confirmDialog.setCancelListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (confirmDialog.isShowing()) {
								confirmDialog.dismiss();
							}
							confirmButton.setEnabled(true);
						}
					});
					confirmDialog.show();
				}
			} else {
				// A failed or short-circuited selection re-enables the button for the next try.
				confirmButton.setEnabled(true);
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * The new intent replaces the old one for later getIntent calls in this class, such as in
	 * loadData. Fields copied by readIntentExtras keep the values from onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
	}
	
	/**
	 * Only appends, so every caller clears contacts first. Type 0 puts classes and discussions
	 * before the stored contacts, then "#" rows go last, categories are indexed and check state is
	 * rebuilt. Example: selectedIds ["12"] with contact 12 at position 5 gives checkedMap {5:true,
	 * others false}, selectedCount 1 and a button reading "确定(1)".
	 */
	private void refreshContacts(int type){
		if(type == 0){
			buildContactList(classRooms,discussions);
		}
		contactsFromDb = Contact.getContactforSortandTypeKey(app.mHelper, account);
		contacts.addAll(contactsFromDb);
		if(contacts != null){
			if(contacts.size()>0){
				List<Contact> removes=null;
				for(Contact cc:contacts){
					if(cc.getCategoryLabel().equals("#")){
						if(removes==null){
							removes = new ArrayList<Contact>();
						}
						removes.add(cc);
					}
				}
				if(removes != null){
					for(Contact r:removes){
						contacts.remove(r);
						contacts.add(r);
					}
				}
			}
		}
		
		indexCategories();
		checkedMap.clear();
		selectedContacts.clear();
		selectedCount = 0;
		// The inner loop writes false for each non-matching id and true on the first match before
		// breaking. The entry is therefore true only if some id matched.
		for (int i = 0; i < contacts.size(); i++) {
			if(selectedIds != null){
				if(selectedIds.length>0){
					for (int j = 0; j < selectedIds.length; j++) {
						if(!"".equals(selectedIds[j]) && selectedIds[j].equals(String.valueOf(contacts.get(i).getId()))){
							checkedMap.put(i, true);
							selectedContacts.add(contacts.get(i));
							selectedCount++;
							break;
						}
						checkedMap.put(i, false);
					}
				}else{
					checkedMap.put(i, false);
				}
			}else{
				checkedMap.put(i, false);
			}
		}
		if (selectedCount > 0) {
			confirmButton.setText("确定(" + selectedCount + ")");
		} else {
			confirmButton.setText("确定");
		}
		// isEmpty follows getCount, which is contacts.size(), so the empty view shows exactly when
		// no rows were built.
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Turns classes and discussions into list rows. Family-member classes are skipped, and a class
	 * is labelled normalClass for classroom type 0 and internetClass otherwise. Discussions
	 * without a taskid are skipped, a missing group id becomes 0, and the IM name is used as the
	 * title when present. A non-numeric group id throws NumberFormatException to the caller.
	 */
	private void buildContactList(List<ClassRoom> classrooms, List<DiscussionData> discussionList){
		
		if (classrooms != null && classrooms.size() > 0) {
			for (int i = 0; i < classrooms.size(); i++) {
				ClassRoom room = classrooms.get(i);
				if(room.getIsFamilyMember() != 1){
					Contact co = new Contact();
					co.setId(room.getId());
					co.setAvatar(room.getAvatar());
					co.setName(room.getName());
					co.setCategoryLabel((room.getClassroomType()==0)?"normalClass":"internetClass");
					co.setSortKey("class");
					co.setTaskid(String.valueOf(room.getTaskid()));
					contacts.add(co);
				}
			}
		}
		if (discussionList != null && discussionList.size() > 0) {
			for (int i = 0; i < discussionList.size(); i++) {
				DiscussionData discussion = discussionList.get(i);
				if(StringUtils.isNullOrEmpty(discussion.taskid)){
					continue;
				}
				Contact co = new Contact();
				if(StringUtils.isNullOrEmpty(discussion.discussionGroupId)){
					co.setId(0L);
				}else{
					co.setId(Long.parseLong(discussion.discussionGroupId));
				}
				co.setAvatar(discussion.discussionGroupAvatar);
				if(StringUtils.isNullOrEmpty(discussion.discussionGroupIMName)){
					co.setName(discussion.discussionGroupName);
				}else{
					co.setName(discussion.discussionGroupIMName);
				}
				co.setCategoryLabel("discussion");
				co.setSortKey("discussion");
				co.setTaskid(String.valueOf(discussion.taskid));
				contacts.add(co);
			}
		}
	}
	
	/**
	 * On ret 0, the parsed list goes to a new SaveDiscussionTask after any running one is
	 * cancelled. Any other ret, or a network error, rebuilds the list from the discussions already
	 * held.
	 */
	private void fetchDiscussionGroups() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "discussionGroupsList");
		
		JsonPostRequest request = new JsonPostRequest(ApiConfig.discussionGroupsListUrl, Request.Method.POST,
				params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	int ret = response.optInt("ret");
            	if (ret == 0) {
            		JSONArray array = response.optJSONArray("data");
	    			List<DiscussionData> discussionList = DiscussionData.parseFromJsonList(array);
	    			CommonUtils.cancelTask(saveTask);
	    			saveTask = new SaveDiscussionTask();
	    			saveTask.execute(discussionList);
            	}else{
            		contacts.clear();
            		refreshContacts(0);
            	}
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	ErrorHandler.handleError(error, context);
            	contacts.clear();
            	refreshContacts(0);
            }
        });
		TApplication.getInstance().addToRequestQueue(request, "DiscussCreateActivity");
	}
	/**
	 * Replaces every stored discussion and discussion-member row with the server list, off the
	 * main thread. discussions is cleared and refilled here on the worker thread. refreshContacts
	 * reads it later, in onSaveFinished on the main thread.
	 */
	private class SaveDiscussionTask extends AsyncTask<List<DiscussionData>, Integer, Void>{
		
		@Override
		protected Void doInBackground(List<DiscussionData>... params) {
			try {
				List<DiscussionData> discussionList = params[0];
				DeleteBuilder<DiscussionData,Integer> builder = app.mHelper.getDiscussionDataDao().deleteBuilder();
		        builder.delete();
				app.mHelper.getRefDiscussionMemberDao().deleteBuilder().delete();
				discussions.clear();
				//保存讨论组 
				if (discussionList != null && discussionList.size() > 0) {
					for (int i = 0; i < discussionList.size(); i++) {
						DiscussionData discuss = discussionList.get(i);
						// Discussions without a taskid are still saved but are left out of the
						// list, matching the filter in buildContactList.
						if (discuss != null) {
							if(!StringUtils.isNullOrEmpty(discuss.taskid)){
								discussions.add(discuss);
							}
							DiscussionData.saveDiscussion(app.mHelper, discuss);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Runs on the main thread and is skipped once the task is cancelled, as AsyncTask calls
		 * onCancelled instead.
		 */
		@Override
		protected void onPostExecute(Void result) {
			onSaveFinished(result);
		}
		
		protected void onSaveFinished(Void result) {
			contacts.clear();
			refreshContacts(0);
			Logger.info("DiscussCreateActivity发起群聊异步加载完成");
		}
	}
	/**
	 * Rebuilds selectedContacts from positions 0 to size-1 of the map. In mode 1, existing members
	 * are removed so that only new invitees remain: selectedIds ["5","8"] with picks 5 and 9
	 * leaves [9]. No pick shows a toast. A single pick in mode 0 opens that contact instead of
	 * creating a group. Both of these return false; any other case returns true.
	 */
	private boolean checkSelection(HashMap<Integer, Boolean> selectedMap) {
		boolean result = false;
		selectedContacts.clear();
		for (int i = 0; i < selectedMap.size(); i++) {
			if (selectedMap.get(i)) {
				selectedContacts.add(contacts.get(i));
			}
		}
		if(fromSet == 1){
			if(selectedIds != null){
				for (int i = 0; i < selectedIds.length; i++) {
					for (int j = 0; j < selectedContacts.size(); j++) {
						if(selectedIds[i].equals(String.valueOf(selectedContacts.get(j).getId()))){
							selectedContacts.remove(j);
							break;
						}
					}
				}
			}
		}
		if (selectedContacts.size() == 0) {
			if(fromSet == 3){
				Toast.makeText(context, "您还没有选择分享的好友!", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "请选择讨论组成员", Toast.LENGTH_SHORT).show();
			}
		} else if (selectedContacts.size() == 1 && fromSet == 0) {
			Contact cont = selectedContacts.get(0);
			
			DatabaseHelper mHelper = getDbManager();
			
			try {
				int isDiscuss = ApiConfig.intZero;
				QueryBuilder<Contact, Integer> queryBuilder = mHelper.getContactDao().queryBuilder();
				// Finds the picked contact only if its receiveMessage is 0 and its userType is 1
				// or 2. The second query finds the current user's account row only if receive_chat
				// is "0". Either hit opens the profile page in place of a chat.
				queryBuilder.where().eq("id", cont.getId()).and().eq("receiveMessage", 0).and().in("userType", 1, 2);
				List<Contact> queryContacts = queryBuilder.query();
				QueryBuilder<AccountData, Integer> queryBuilder2 = mHelper.getAccountDataDao().queryBuilder();
				queryBuilder2.where().eq("userId", TApplication.getInstance().getDefaultAccount().getUserId()).and().eq("receive_chat", "0");
				List<AccountData> accountDatas = queryBuilder2.query();
				if((queryContacts != null && queryContacts.size() > 0) || (accountDatas != null && accountDatas.size() > 0)){
					HashMap<String, String> params = new HashMap<String, String>();
					// The profile page gets the picked contact's id as its userid parameter.
					params.put("userid", String.valueOf(cont.getId()));
					NewWebViewActivity.startWithClass(context, "好友信息", ApiConfig.friendProfileUrl, true, WebParams.echoParams(params),
							new WebAppBridge(),"FriendInfo");
				}else{
					Intent chat = NewChatActivity.createIntent(context, cont.getId(),cont.getName(),cont.getType(), 0, 0, isDiscuss,0l);
					chat.putExtra("keyPageTitle",getTitleText());
					chat.putExtra("keyPageUrl",pageKey);
					startActivity(chat);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			result = true;
		}
		return result;
	}
	/**
	 * Joins ids and types with commas in the same order, then, outside mode 1, appends the current
	 * user with type 4 when doubleType is 1, or else the user type. Example: mode 0, picks 7 (type
	 * 1) and 9 (type 2), user 3 of type 1 gives "7,9,3" and "1,2,1". Mode 1 sends only the
	 * invitees, with groupId.
	 */
	private void submitSelection() {
		StringBuffer sb = new StringBuffer();
		StringBuffer types = new StringBuffer();
		for (int i = 0; i < selectedContacts.size(); i++) {
			if (i > 0) {
				sb.append(",");
				types.append(",");
			}
			sb.append(selectedContacts.get(i).getId());
			types.append(selectedContacts.get(i).getType());
		}
		if (fromSet != 1) {
			sb.append(",");
			types.append(",");
			sb.append(account.userId);
			if(account.doubleType == 1){
				types.append("4");
			}else{
				types.append(account.getUserType());
			}
		}

		String intrantIdStr = sb.toString();
		String intrantType = types.toString();
		// Mode 3 never gets here, because onClick sends it down the share path.
		if (fromSet == 0 || fromSet == 2) {
			if (intrantIdStr != null && intrantType != null) {
				createDiscussion(intrantIdStr, intrantType, fromSet);
			}
		} else if (fromSet == 1) {
			if (intrantIdStr != null && intrantType != null) {
				inviteFriends(groupId, intrantIdStr, intrantType);
			}
		}
	}
	/**
	 * On ret 0, saves the returned group, opens its chat with CLEAR_TOP, broadcasts, and resets
	 * the selection. A parse or save failure is caught; the progress is dismissed and the button
	 * is enabled again below.
	 */
	private void createDiscussion(String intrantIdStr, String intrantType, final int fromSet) {
		DialogUtil.showProgress("创建中...", context, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "creatdiscussionGroup");
		params.put("intrantId", intrantIdStr);
		params.put("intrantType", intrantType);
		JsonPostRequest request = new JsonPostRequest(ApiConfig.createDiscussionGroupUrl, Request.Method.POST,
				params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	DialogUtil.dismissProgress();
            	int ret = response.optInt("ret");
            	if (ret == 0) {
            		try {
						DiscussionData disc = DiscussionData.parseFromJson(response);
						DiscussionData.saveDiscussion(app.mHelper, disc);

							int isDiscuss = ApiConfig.discussionGroup;
							// taskid and discussionGroupId from the response must be numeric;
							// otherwise the exception lands in the catch below.
							Intent chat = NewChatActivity.createIntent(context,
									Long.parseLong(disc.taskid), disc.discussionGroupName,0,
									1,0,isDiscuss,Long.valueOf(disc.discussionGroupId));
							chat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							chat.putExtra("keyPageUrl",pageKey);
							chat.putExtra("keyPageTitle",getTitleText());
							startActivity(chat);

					if(fromSet == 2){
					}

						// Key 1 tells this class's own receiver not to reload, so creating a group
						// does not reset the list under the user.
						Intent intentBroadcast = new Intent("broadcast_action_chat_set");
						intentBroadcast.putExtra("key", 1);
						sendBroadcast(intentBroadcast);
							selectedCount = 0;
						confirmButton.setText("确定");
						selectedContacts.clear();
						// Resets every position to false, which keeps checkedMap's keys dense.
						for (int i = 0; i < contacts.size(); i++) {
							checkedMap.put(i, false);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						DialogUtil.dismissProgress();
						e.printStackTrace();
					}
            		confirmButton.setEnabled(true);
            	} else {
            		confirmButton.setEnabled(true);
            		DialogUtil.dismissProgress();
            		ErrorHandler.handleError(response, context);
            	}
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	DialogUtil.dismissProgress();
            	ErrorHandler.handleError(error, context);
            	confirmButton.setEnabled(true);
            }
        });
		TApplication.getInstance().addToRequestQueue(request, "DiscussCreateActivity");
	}
	/**
	 * Posts the new members for groupId. On ret 0, drops the cached members of that group before
	 * saving the returned group, then opens its chat, reports RESULT_OK to a caller, broadcasts
	 * key 1 and clears the selection.
	 */
	private void inviteFriends(String discussionGroupId, String intrantIdStr, String intrantType) {
		DialogUtil.showProgress("正在邀请...", context, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "inviteFriendTodiscussGroup");
		params.put("groupid", discussionGroupId);
		params.put("intrantId", intrantIdStr);
		params.put("intrantType", intrantType);
		JsonPostRequest request = new JsonPostRequest(ApiConfig.inviteFriendToDiscussGroupUrl, Request.Method.POST,
				params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	DialogUtil.dismissProgress();
            	int ret = response.optInt("ret");
            	if (ret == 0) {
            		try {
						DiscussionData disc = DiscussionData.parseFromJson(response);
						//成员列表清除
						DeleteBuilder<RefDiscussionMember, Integer> deleteBuilder = app.mHelper.getRefDiscussionMemberDao().deleteBuilder();
						// Limits the delete to members of the returned group, so other groups'
						// cached members stay.
						Where<RefDiscussionMember, Integer> where = deleteBuilder.where();
						where.eq("discussionGroupId", disc.discussionGroupId);
						deleteBuilder.delete();
						
						DiscussionData.saveDiscussion(app.mHelper, disc);

							int isDiscuss = ApiConfig.discussionGroup;
							Intent chat = NewChatActivity.createIntent(context,
									Long.parseLong(disc.taskid), disc.discussionGroupName,0,
									1,0,isDiscuss,Long.valueOf(disc.discussionGroupId));
							chat.putExtra("keyPageTitle",getTitleText());
							chat.putExtra("keyPageUrl",pageKey);
							startActivity(chat);

						Intent intentBroadcast = new Intent("broadcast_action_chat_set");
						setResult(Activity.RESULT_OK, intentBroadcast);
						intentBroadcast.putExtra("key", 1);
						sendBroadcast(intentBroadcast);
							// Same reset as after creating a group, so the screen is ready for
							// another selection.
							selectedCount = 0;
						confirmButton.setText("确定");
						selectedContacts.clear();
						for (int i = 0; i < contacts.size(); i++) {
							checkedMap.put(i, false);
						}
						adapter.notifyDataSetChanged();
						confirmButton.setEnabled(true);
					} catch (Exception e) {
						confirmButton.setEnabled(true);
						e.printStackTrace();
					}
            	}else{
            		confirmButton.setEnabled(true);
            		DialogUtil.dismissProgress();
            		ErrorHandler.handleError(response, context);
            	}
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	confirmButton.setEnabled(true);
            	DialogUtil.dismissProgress();
            	ErrorHandler.handleError(error, context);
            }
        });
		TApplication.getInstance().addToRequestQueue(request, "DiscussCreateActivity");
	}
	
	/**
	 * Loads the joined-friend list, splits it into usertype 1 and everyone else, and stores each
	 * part, replacing that type's stored rows. It then rebuilds the list for the current mode. The
	 * progress dialog can be cancelled; a failure leaves the list as it was.
	 */
	private void fetchJoinedFriends(){
		DialogUtil.showProgress("", context, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getJoinedFriendList");

		JsonPostRequest request = new JsonPostRequest(ApiConfig.joinedFriendListUrl, Request.Method.POST,
				params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	try {
	            	int ret = response.optInt("ret");
	            	if (ret == 0) {
	            		JSONArray array = response.optJSONArray("data");
	    	        	// This local list shadows the field, which is why the field is reached
	    	        	// through DiscussCreateActivity.this below.
	    	        	List<Contact> contacts = Contact.parseFromJson(array);
	    	        	List<Contact> teacher = new ArrayList<Contact>();
	    	        	List<Contact> parent = new ArrayList<Contact>();
	    	        	if(contacts!=null&&contacts.size()>0){
	    	        		for(Contact con : contacts){
	    	        			// Every usertype other than 1 goes to the second group and is
	    	        			// stored with usertype 2.
	    	        			if(con.getUsertype() == 1){
	    	        				teacher.add(con);
	    	        			}else{
	    	        				parent.add(con);
	    	        			}
	    	        		}
	    	        	}
	    	        	// Both calls run even for an empty group, and an empty list still clears
	    	        	// the stored rows of that type.
	    	        	saveContacts(teacher,1);
	    				saveContacts(parent,2);
	    				
	    				DiscussCreateActivity.this.contacts.clear();
	    				refreshContacts(fromSet);
	    				DialogUtil.dismissProgress();
	            	} else {
	            		DialogUtil.dismissProgress();
	            		ErrorHandler.handleError(response, context);
	            	}
				} catch (Exception e) {
					DialogUtil.dismissProgress();
					e.printStackTrace();
				}
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	DialogUtil.dismissProgress();
            	ErrorHandler.handleError(error, context);
            }
        });
		TApplication.getInstance().addToRequestQueue(request, "DiscussCreateActivity");
	}
	/**
	 * A broadcast without key, or with any key other than 1, clears and reloads the list, which
	 * may start network fetches again. Key 1 comes from this class after a create or invite and is
	 * ignored here.
	 */
	private BroadcastReceiver chatSetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int key = intent.getIntExtra("key", 0);
			if (key != 1) {
				contacts.clear();
				loadContacts();
			}
		}
	};
	/**
	 * Deletes the stored contacts of the current login with this usertype, then inserts each given
	 * contact under that usertype. A failed insert is printed and skipped so that the rest still
	 * go in. A null list leaves the table untouched.
	 */
	private void saveContacts(List<Contact> contacts,int usertype) {
		try {
			DatabaseHelper manager = DatabaseHelper.getInstance(context);
			final String loginName = TApplication.getInstance().getDefaultAccount().getLoginname();
			//先清空数据
			if(contacts!=null && contacts.size()>=0){
				DeleteBuilder<Contact, Integer> contactDb = manager.getContactDao().deleteBuilder();
				Where<Contact, Integer> where = contactDb.where();
				where.eq("loginName", loginName).and().eq("usertype", usertype);
				// Logs the number of rows the delete removed.
				Logger.debug("ContactData().deleteBuilder().delete():" + contactDb.delete());

				for (Contact con : contacts) {
					con.setUsertype(usertype);
					try {
						manager.getContactDao().create(con);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling the save keeps onSaveFinished from rebuilding the list on a destroyed activity.
	 * The unregister pairs with the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		CommonUtils.cancelTask(saveTask);
		unregisterReceiver(chatSetReceiver);
		super.onDestroy();
	}

	/**
	 * Rows are backed by the outer contacts list, and row positions are the keys of checkedMap.
	 * holder is reassigned on each getView and used only within that call.
	 */
	private class ContactAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ViewHolder holder = null;

		public ContactAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows have no other stable key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflated rows keep their ViewHolder in the tag so that recycled views skip
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_discusscreate, null);
				holder = new ViewHolder();
				holder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.category_layout);
				holder.categoryView = (TextView) convertView.findViewById(R.id.category);
				holder.avatarView = (CircularImage) convertView.findViewById(R.id.imIcon);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A fresh listener is bound on every call and captures this row's position. Discussion
			// rows open the group chat, class rows open class chat or class settings, and other
			// rows toggle selection. The first two also clear the selection.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean flg = false;
					Contact con = contacts.get(position);
					if (con != null && ("discussion").equals(con.getCategoryLabel())) {
						String paraId = (fromSet == 0)?"LGCVClickGroupChatItem":(fromSet ==3)?"IFChooseOrNotTheFriend":"GCChooseBtn";
						StatisticsLogger.getInstance(DiscussCreateActivity.this).logClick(paraId, "", pageKey, con.getId()+"", "");
						int isDiscuss = ApiConfig.discussionGroup;
						// taskid is non-empty for discussion rows because buildContactList skips
						// discussions without one.
						Intent chat = NewChatActivity.createIntent(context,
								Long.parseLong(con.getTaskid()), con.getName(),0,
								1,0,isDiscuss,Long.valueOf(con.getId()));
						chat.putExtra("keyPageTitle",getTitleText());
						chat.putExtra("keyPageUrl",pageKey);
						startActivity(chat);
						for (int i = 0; i < contacts.size(); i++) {
							checkedMap.put(i, false);
						}
						selectedCount = 0;
						confirmButton.setText("确定");
						selectedContacts.clear();
					}  else if (("normalClass").equals(con.getCategoryLabel()) || ("internetClass").equals(con.getCategoryLabel())) {
						String paraId = (fromSet == 0)?"LGCVClickClassChatItem":(fromSet ==3)?"IFChooseOrNotTheFriend":"GCChooseBtn";
						StatisticsLogger.getInstance(DiscussCreateActivity.this).logClick(paraId, "", pageKey, con.getId()+"", "");
						int isDiscuss = ApiConfig.classGroup;
						try {
							QueryBuilder<ClassRoom, Integer> builder=app.mHelper.getClassRoomDao().queryBuilder();
							builder.where().eq("id", con.getId()).and().eq("loginName", account.getLoginname());
							ClassRoom classRoom = builder.queryForFirst();
							// orgType is "0" only for a found class of classroom type 0; any other
							// type, or no stored row, gives "2".
							String orgType = "0";
							if (classRoom != null && classRoom.getClassroomType() == 0) {
								orgType= "0";
							}else{
								orgType = "2";
							}
							// When a stored class has isProhibitIM 0, its settings screen opens
							// with a toast and the method returns before the selection is cleared.
							// Otherwise, including when no row is found, the class chat opens.
							if (classRoom!=null && classRoom.getIsProhibitIM() == 0){
								Intent clazz = new Intent(context, ChatSetClazzActivity.class);
								clazz.putExtra("groupId", classRoom.getId());
								clazz.putExtra("isDiscuss", isDiscuss);
								clazz.putExtra("orgType", orgType);
								clazz.putExtra("orgId", classRoom.getId());
								clazz.putExtra("orgAvatar", classRoom.getAvatar());
								clazz.putExtra("orgName", classRoom.getClassroomNickName());
								clazz.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(clazz);
								Toast.makeText(context, "设置了禁止班级群聊!", Toast.LENGTH_SHORT).show();
								return;
							}else{
								Intent chat = NewChatActivity.createIntent(context,
										Long.parseLong(con.getTaskid()), con.getName(),0,
										1,0,isDiscuss,Long.valueOf(con.getId()));
								chat.putExtra("keyPageTitle",getTitleText());
								chat.putExtra("keyPageUrl",pageKey);
								startActivity(chat);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						for (int i = 0; i < contacts.size(); i++) {
							checkedMap.put(i, false);
						}
						selectedCount = 0;
						confirmButton.setText("确定");
						selectedContacts.clear();
					}else{
						String paraId = (fromSet == 0)?"LGCVClickContactItem":(fromSet ==3)?"IFChooseOrNotTheFriend":"GCChooseBtn";
						StatisticsLogger.getInstance(DiscussCreateActivity.this).logClick(paraId, "", pageKey, con.getId()+"", "");
						// Rows whose id is among the prechecked ids are locked: flg stays true and
						// a tap changes nothing.
						if (selectedIds != null) {
							for (int i = 0; i < selectedIds.length; i++) {
								if (!StringUtils.isNullOrEmpty(selectedIds[i])) {
									if (selectedIds[i].equals(String.valueOf(con.getId()))) {
										flg = true;
										break;
									}
								}
							}
						}
						CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);

						if(flg==false){
							// A contact with receiveMessage 0 cannot be picked; the tap only shows
							// a toast.
							if (con.getReceiveMessage() == 0) {
								Toast.makeText(context, "对方关闭聊天，不可选!", Toast.LENGTH_SHORT).show();
							} else {
								// The visible checkbox and checkedMap are flipped together so the
								// drawn state and the stored state agree.
								if (cb.isChecked()) {
									cb.setChecked(false);
									checkedMap.put(position, false);
								} else {
									cb.setChecked(true);
									checkedMap.put(position, true);
								}
								// Recounts the whole map instead of adding or subtracting one,
								// then writes the result to the field this local shadows. Example:
								// {0:true,1:false,2:true} gives 2 and "确定(2)".
								int selectedCount = 0;
								for (int i = 0; i < checkedMap.size(); i++) {
									if (checkedMap.get(i)) {
										selectedCount++;
									}
								}
								DiscussCreateActivity.this.selectedCount = selectedCount;
								if (selectedCount > 0) {
									confirmButton.setText("确定(" + selectedCount + ")");
								} else {
									confirmButton.setText("确定");
								}
							}
						}
					}
				}
			});

			// Check state is reapplied on every bind because a recycled row keeps the previous
			// row's checkbox state.
			if (checkedMap.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// Marks a prechecked contact, which is drawn gray and disabled below.
			boolean flg = false;
			Contact contact = contacts.get(position);

			if (contact != null) {

				if (selectedIds != null) {
					for (int i = 0; i < selectedIds.length; i++) {
						if (!StringUtils.isNullOrEmpty(selectedIds[i])) {
							if (selectedIds[i].equals(String.valueOf(contact.getId()))) {
								flg = true;
								break;
							}
						}
					}
				}
				holder.titleView.setText(contact.getName());
				String key = contact.getCategoryLabel();

				// A header shows only on the first row of a run of equal labels; row 0 always
				// shows one.
				if (position > 0) {
					Object prevItem = getItem(position - 1);
					if (prevItem != null && prevItem instanceof Contact
							&& ((Contact) prevItem).getCategoryLabel().equals(key)) {
                        // same category as the previous row
						holder.categoryLayout.setVisibility(View.GONE);
						// Class and discussion rows act as links, not picks: the checkbox is
						// disabled and drawn as an arrow. Class avatars use option 0 for
						// normalClass and 1 for internetClass.
						if (!"".equals(key)&&key!=null&&("normalClass".equals(key)||"internetClass".equals(key))) {
							holder.checkBox.setEnabled(false);
							holder.checkBox.setBackgroundResource(R.drawable.item_arrow_right);
							if("normalClass".equals(contact.getCategoryLabel())){
								ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildClassIconOptions(0));
							}else{
								ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildClassIconOptions(1));
							}
						}else if (!"".equals(key)&&key!=null&&(key.equals("discussion"))) {
							holder.checkBox.setEnabled(false);
							holder.checkBox.setBackgroundResource(R.drawable.item_arrow_right);
							ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildGroupIconOptions());
						}else{
							ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildUserIconOptions());
							// Prechecked contacts are drawn gray and disabled; all others get the
							// selectable round checkbox.
							if (flg) {
								holder.checkBox.setEnabled(false);
								holder.checkBox.setBackgroundResource(R.drawable.round_gray);
							} else {
								holder.checkBox.setEnabled(true);
								holder.checkBox.setBackgroundResource(R.drawable.checkbox_round_selector);
							}
						}
					} else {
                        // category
                        holder.categoryLayout.setVisibility(View.VISIBLE);
                        // Class and discussion headers get fixed text and a height of 70 pixels;
                        // contact headers show the label itself, such as a letter or "#".
                        if (!"".equals(key)&&key!=null&&("normalClass".equals(key)||"internetClass".equals(key))) {
                            holder.categoryView.setText("选择一个班级");
                            holder.categoryView.setHeight(70);
                            holder.checkBox.setEnabled(false);
                            holder.checkBox.setBackgroundResource(R.drawable.item_arrow_right);
                            if("normalClass".equals(contact.getCategoryLabel())){
                            	ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildClassIconOptions(0));
                            }else{
                            	ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildClassIconOptions(1));
                            }
                        }else if (!"".equals(key)&&key!=null&&(key.equals("discussion"))) {
                            holder.categoryView.setText("选择一个讨论组");
                            holder.categoryView.setHeight(70);
                            holder.checkBox.setEnabled(false);
                            holder.checkBox.setBackgroundResource(R.drawable.item_arrow_right);
                            ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildGroupIconOptions());
                        }else{
                        	ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildUserIconOptions());
                            holder.categoryView.setText(key);
                            if (flg) {
                                holder.checkBox.setEnabled(false);
                                holder.checkBox.setBackgroundResource(R.drawable.round_gray);
                            } else {
                                holder.checkBox.setEnabled(true);
                                holder.checkBox.setBackgroundResource(R.drawable.checkbox_round_selector);
                            }
                        }


					}
				} else {
                    // category
                    holder.categoryLayout.setVisibility(View.VISIBLE);
                    // Row 0 takes the same three branches as a header row further down.
                    if (!"".equals(key)&&key!=null&&("normalClass".equals(key)||"internetClass".equals(key))) {
                        holder.categoryView.setText("选择一个班级");
                        holder.categoryView.setHeight(70);
                        holder.checkBox.setEnabled(false);
                        holder.checkBox.setBackgroundResource(R.drawable.item_arrow_right);
                        if("normalClass".equals(contact.getCategoryLabel())){
                            ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildClassIconOptions(0));
                        }else{
                            ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildClassIconOptions(1));
                        }
                    }else if (!"".equals(key)&&key!=null&&(key.equals("discussion"))) {
                        holder.categoryView.setText("选择一个讨论组");
                        holder.categoryView.setHeight(70);
                        holder.checkBox.setEnabled(false);
                        holder.checkBox.setBackgroundResource(R.drawable.item_arrow_right);
                        ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildGroupIconOptions());
                    }else{
                    	ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,BitmapUtils.buildUserIconOptions());
                        holder.categoryView.setText(key);
                        if (flg) {
                            holder.checkBox.setEnabled(false);
                            holder.checkBox.setBackgroundResource(R.drawable.round_gray);
                        } else {
                            holder.checkBox.setEnabled(true);
                            holder.checkBox.setBackgroundResource(R.drawable.checkbox_round_selector);
                        }
                    }


				}
				// In share mode, contacts that refuse chat also get a disabled checkbox. In other
				// modes, the tap handler's toast is what blocks them.
				if (contact.getReceiveMessage() == 0&&fromSet==3) {
					holder.checkBox.setEnabled(false);
				}
			}

			return convertView;
		}

		/**
		 * Holds one row's views between binds, stored in the row view's tag.
		 */
		public final class ViewHolder {
			public TextView titleView;
			public TextView categoryView;
			public CheckBox checkBox;
			public CircularImage avatarView;
			public LinearLayout categoryLayout;
		}
	}
	/**
	 * Starts a page-view record. userType is "G" when logged in and "R" otherwise. The source
	 * comes from the keyPageUrl and keyPageTitle extras when present, or else from
	 * PageStackManager's current page. pageKey serves as the page url.
	 */
	@Override
	protected void loadData() {
		if(pageLog == null){
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn()?"G":"R";
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getCurrentTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl =  pageKey;
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.now();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	/**
	 * Stamps the leave time on the record made by loadData and sends the update; does nothing if
	 * no record exists.
	 */
	@Override
	protected void releaseResources() {
		if(pageLog != null){
			pageLog.leaveTime = TimeUtils.now();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}
}
