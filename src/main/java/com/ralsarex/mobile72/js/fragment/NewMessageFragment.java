package com.ralsarex.mobile72.js.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.ChatSetClazzActivity;
import com.ralsarex.mobile72.js.activity.DiscussCreateActivity;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.adapter.MessageTabHeaderAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.DiscussionData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.PushMessage;
import com.ralsarex.mobile72.js.data.http.ConfigurationData;
import com.ralsarex.mobile72.js.data.http.SkinInfo;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.im.provider.ChatProvider.ChatMessages;
import com.ralsarex.mobile72.js.im.provider.ChatProvider.MessageTable;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.WebLauncher;
import com.ralsarex.mobile72.js.widget.ChatListItem;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NewMessageFragment extends BaseFragment implements View.OnClickListener {

  public static final String TAG = NewMessageFragment.class.getSimpleName();

  private ViewPager viewPager;
  private View rootView;


  private PushMessageReceiver pushReceiver;


  private AccountData account;
  private CircularImage avatarView;
  private MessageTabHeaderAdapter entryAdapter;

  private int chatType;

  private PullToRefreshListView listView;

  private Cursor cursor;
  private ChatHistoryAdapter adapter;
  private BroadcastReceiver chatSetReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String chatAccount = (isLoggedIn() ? "100" : "300")
              + TApplication.getInstance().getDefaultAccount().getUserId();

      ContentResolver resolver = getActivity().getContentResolver();
      cursor = resolver.query(ChatMessages.contentUri, PROJECTION, "user_id=? and buddy_role_userid <>? ",
                              new String[] { chatAccount, "10020" }, "msg_sent_time desc");
      adapter.changeCursor(cursor);
    }

  };
  public static final String[] PROJECTION = { "_id",
          "buddy_id",
          "buddy_name",
          "group_id",
          "buddy_role_userid",
          "msg_body",
          "msg_id",
          "msg_is_inbound",
          "msg_outbound_status",
          "msg_receive_time",
          "msg_sent_time",
          "msg_type",
          "unread_count",
          "user_id",
          "chat_type",
          "chat_grade",
          "publicnum_url",
          "parameterized",
          "publicnum_icon",
          "reserve1", "reserve2", "reserve3", "reserve6",
          "reserve5", "reserve7", "reserve4",
          "reserve8", "reserve9", "reserve10"};
  private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("broadcast_action_faxian_unread".equals(action)) {
        int type = intent.getIntExtra("msgType", 0);
        if (type == 0) {
          entryAdapter.setUnreadFlag(0, true);
        } else if (type == 1) {
          entryAdapter.setUnreadFlag(1, true);
        } else if (type == 2) {
          entryAdapter.setUnreadFlag(4, true);
        } else if (type == 5) {
          entryAdapter.setUnreadFlag(5, true);
        }
      }

    }
  };
  private ImageView addButton;

  private Dialog dialog;
  private ImageView dotView;
  private TextView tvNotice;
  private ImageView activityIcon;
  private GridView entranceGrid;

  private Handler pageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      viewPager.setCurrentItem(chatType);
    }
  };

  private void reloadData() {
  }

  private void setupEntries() {
    entranceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConfigurationData entry = (ConfigurationData) entryAdapter.getItem(position);
        NewWebViewActivity.startWithClass(getActivity(), entry.getConfigurationName(), entry.getConfigurationAddress(),
                true, ShareHelper.emptyParams(), new WebAppBridge(), "");
      }
    });
  }

  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // map the list position to the cursor row, skipping the header
      position -= ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
      cursor.moveToPosition(position);
      int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
      String buddyRoleUserid = cursor.getString(cursor.getColumnIndexOrThrow("buddy_role_userid"));

      if (msgType == 1 || msgType == 2 || msgType == 3) {
        Logger.debug("TYPE_MSG_MSGTYPE_MSG_MSG:");
        if (!StringUtils.isBlank(buddyRoleUserid) && buddyRoleUserid.equalsIgnoreCase("10020")) {
          MobclickAgent.onEvent(getActivity(), "clickMessageSubscribe");
          int parameterized = cursor.getInt(cursor.getColumnIndexOrThrow("parameterized"));
          String publicnum_url = cursor.getString(cursor.getColumnIndexOrThrow("publicnum_url"));
          String buddyName = cursor.getString(cursor.getColumnIndexOrThrow("buddy_name"));
          long uid = cursor.getLong(cursor.getColumnIndexOrThrow("buddy_id"));

          StatisticsLogger.getInstance(getActivity()).logClick("CCChatBtn", "", publicnum_url, uid+"","");
          WebLauncher.openWebPage(getActivity(), publicnum_url, parameterized, buddyName, uid + "");
        } else {
          long uid = cursor.getLong(cursor.getColumnIndexOrThrow("buddy_id"));
          StatisticsLogger.getInstance(getActivity()).logClick("CCChatBtn", "", "", uid+"","");
          String buddyName = cursor.getString(cursor.getColumnIndexOrThrow("buddy_name"));
          int chat_type = cursor.getInt(cursor.getColumnIndexOrThrow("chat_type"));
          String group_id = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
          String org_type = cursor.getString(cursor.getColumnIndexOrThrow("reserve4"));
          String org_id = cursor.getString(cursor.getColumnIndexOrThrow("reserve5"));
          String usertype = cursor.getString(cursor.getColumnIndexOrThrow("reserve3"));
          openChat(uid,chat_type,buddyName,group_id,org_type,org_id,usertype);
        }
      }

    }

  };


  private BroadcastReceiver threadChangedReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      intent.getAction();
      boolean isSubscription = intent.getBooleanExtra("isSubscription", false);
      if (isSubscription) {
        entryAdapter.setUnreadFlag(3, true);
      } else {
        reloadData();
      }
      String chatAccount = (isLoggedIn() ? "100" : "300")
              + TApplication.getInstance().getDefaultAccount().getUserId();

      ContentResolver resolver = getActivity().getContentResolver();
      cursor = resolver.query(ChatMessages.contentUri, PROJECTION, "user_id=? and buddy_role_userid <>? ",
                              new String[] { chatAccount, "10020" }, "msg_sent_time desc");
      adapter.changeCursor(cursor);
    }
  };

  @Override
  public void onStart() {
    super.onStart();
    logPageEnter();
  }

  @Override
  public void onStop() {
    logPageLeave();
    super.onStop();
  }

  public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean boo = hasSubscription();
      entryAdapter.setUnreadFlag(3, boo);
    }

  }

  private boolean hasSubscription() {
    SharedPreferences appPrefs = TApplication.getInstance().getApplication().getSharedPreferences("Sub_"
            + TApplication.getInstance().getDefaultAccount().getUserId(), 0);
    Map<String, ?> all = appPrefs.getAll();
    for (String key : all.keySet()) {
      Boolean bool = (Boolean) all.get(key);
      if (bool) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    account = getDefaultAccount();

    updateHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0: {
            int type = msg.arg1;
            String content = (String) msg.obj;
            onPushEvent(type, content);
          }
            break;
        }
      }

    };
  }

  @SuppressLint("NewApi")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



    rootView = inflater.inflate(R.layout.fragment_msg, container, false);

    avatarView = (CircularImage) rootView.findViewById(R.id.user_avater);
    imageLoader.displayImage(account.getAvatar(), avatarView);
    listView = (PullToRefreshListView) rootView.findViewById(R.id.base_pull_list);
    setViewTitle(rootView, "消息");

    // 如果后台有配置tab名字就显示配置的
    String tabbartwotitle = TApplication.getInstance().getAppInterfaceInfoConfigurable().getTabBarTwoTitle();
    if (!StringUtils.isBlank(tabbartwotitle)) {
      setViewTitle(rootView, tabbartwotitle);
    }

    addButton = (ImageView) rootView.findViewById(R.id.ivRightAdd);
    addButton.setImageDrawable(getResources().getDrawable(R.drawable.tab_message_add_icon));
    addButton.setVisibility(View.VISIBLE);
    addButton.setOnClickListener(this);

    dotView = (ImageView) rootView.findViewById(R.id.dian);

    avatarView.setOnClickListener(this);

    entranceGrid = (GridView) rootView.findViewById(R.id.msg_type_entrance);
    List<ConfigurationData> entryList = app.getConfigurationData();
    entryAdapter = new MessageTabHeaderAdapter(context, entryList, imageLoader,defaultOptionsPhoto);
    entranceGrid.setAdapter(entryAdapter);

    return rootView;
  }

  public static NewMessageFragment newInstance(int type) {
    NewMessageFragment fragment = new NewMessageFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    pushReceiver = new PushMessageReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("push_message_receiver_action");
    getActivity().registerReceiver(pushReceiver, filter);// 注册广播接收器

    getActivity().registerReceiver(updateReceiver, new IntentFilter("broadcast_action_update_unread"));

    defaultOptionsPhoto = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory()
            .showStubImage(R.drawable.appdetail_icon_def).showImageForEmptyUri(R.drawable.appdetail_icon_def)
            .showImageOnFail(R.drawable.appdetail_icon_def).build();



    ContentResolver resolver = getActivity().getContentResolver();
    String chatAccount = (isLoggedIn() ? "100" : "300")
            + TApplication.getInstance().getDefaultAccount().getUserId();
    cursor = resolver.query(ChatMessages.contentUri, PROJECTION, "user_id=? and buddy_role_userid <>? ",
                            new String[] { chatAccount, "10020" }, "msg_sent_time desc");
    adapter = new ChatHistoryAdapter(getActivity(), cursor);
    listView.setAdapter(adapter);

    listView.setDivider(null);

    listView.setOnItemClickListener(itemClickListener);
    listView.setMode(PullToRefreshBase.Mode.DISABLED);



    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // map the list position to the cursor row, skipping the header rows
        position -= ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
        cursor.moveToPosition(position);
        int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
        if (msgType == 1 || msgType == 2 || msgType == 3) {
          Logger.debug("TYPE_MSG_MSG_TYPE_MSG_MSG:");
          long uid = cursor.getLong(cursor.getColumnIndexOrThrow("buddy_id"));
          int chat_type = cursor.getInt(cursor.getColumnIndexOrThrow("chat_type"));
          showDeleteDialog(uid, chat_type);
        }
        return true;
      }
    });

    getActivity().registerReceiver(threadChangedReceiver, new IntentFilter("THREAD_CONTENT_CHAGED"));

    getActivity().registerReceiver(unreadReceiver, new IntentFilter("broadcast_action_faxian_unread"));

    context.registerReceiver(chatSetReceiver, new IntentFilter("broadcast_action_chat_set"));

    setupEntries();
  }

  public void showDeleteDialog(final long uid, final int chat_type) {

    if (dialog == null) {

      dialog = new Dialog(getActivity(), R.style.NoFrameDialogStyle);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_class_jxhd_edit);
      dialog.setCanceledOnTouchOutside(true);
      ((TextView) dialog.findViewById(R.id.tvEdit)).setVisibility(View.GONE);
      TextView delTxt = (TextView) findViewOrNull(R.id.tvDel);
      Window mWindow = dialog.getWindow();

      WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
      // 设置显示的重心位置
      mWindow.setGravity(Gravity.CENTER);
      mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
      mWindow.setAttributes(mLayoutParams);
    }
    dialog.getWindow().findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    });

    dialog.getWindow().findViewById(R.id.tvDel).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        final CommonDialog ComDialog = new CommonDialog(NewMessageFragment.this.context, "提示消息", "您确定删除该记录？", "取消",
                                                        "确定");
        ComDialog.setCancelable(true);

        ComDialog.setCancelListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            if (ComDialog.isShowing()) {
              ComDialog.dismiss();
              dialog.dismiss();
            }
          }
        });

        ComDialog.setOkListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            if (ComDialog.isShowing()) {
              ComDialog.dismiss();
              final ContentResolver cr = getActivity().getContentResolver();
              cr.delete(MessageTable.contentUri, "user_id=? AND buddy_id=? AND chat_type=?", new String[] {
                      TApplication.getInstance().getCurrentUserId(), String.valueOf(uid),
                      String.valueOf(chat_type) });

              // delete messages
              cr.delete(ChatMessages.contentUri, "user_id=? AND buddy_id=? AND msg_type in " + "(1,3,2)",
                      new String[] {
                      TApplication.getInstance().getCurrentUserId(), String.valueOf(uid) });
              getActivity().sendBroadcast(new Intent("THREAD_CONTENT_CHAGED"));
              reloadData();
              adapter.notifyDataSetChanged();
              dialog.dismiss();
            }
            if (dialog.isShowing()) {
              dialog.dismiss();
            }
          }
        });
        ComDialog.show();
      }
    });

    if (dialog.isShowing()) {
      dialog.dismiss();
    } else {
      dialog.show();
    }
  }




  void openChat(long uid, int chat_type, String group_name, String groupId, String orgType,
                String orgId,String usertype) {
    if (chat_type == 0) {
      DatabaseHelper dbHelper = getDbManager();
      try {
        QueryBuilder<Contact, Integer> queryBuilder = dbHelper.getContactDao().queryBuilder();
        queryBuilder.where().eq("id", uid).and().eq("receiveMessage", 0).and()
                .in("userType", 1, 2);
        List<Contact> contacts = queryBuilder.query();

        QueryBuilder<AccountData, Integer> queryBuilder1 = dbHelper.getAccountDataDao().queryBuilder();
        queryBuilder1.where().eq("userId", TApplication.getInstance().getDefaultAccount().getUserId()).and()
          .eq("receive_chat", "0");
        List<AccountData> accounts = queryBuilder1.query();
        if ((contacts != null && contacts.size() > 0) || (accounts !=null && accounts.size() > 0)) {
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("userid", String.valueOf(uid));
          NewWebViewActivity.startWithClass(getActivity(), "好友信息",
                  ApiConfig.friendProfileUrl, true, ShareHelper.echoParams(params),
                  new WebAppBridge(), "FriendInfo");

        } else {
          try {
            QueryBuilder<Contact, Integer> qb = dbHelper.getContactDao().queryBuilder();
            qb.where().eq("id", uid);
            Contact contact = dbHelper.getContactDao().queryForFirst(qb.orderBy("usertype", true).prepare());
            if (contact != null) {
              startActivity(NewChatActivity.createIntent(getActivity(), uid, group_name,contact.getType(), chat_type, 0, ""));
            } else {
              startActivity(NewChatActivity.createIntent(getActivity(), uid, group_name,Integer.valueOf(usertype), chat_type, 0,""));
            }
          } catch (SQLException e) {
            e.printStackTrace();
          }

        }
      } catch (SQLException e) {
        e.printStackTrace();
      }

    } else {
      DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
      AccountData currentAccount = TApplication.getInstance().getDefaultAccount();
      try {

        int istype = 0;
        if (!TextUtils.isEmpty(orgType) && !TextUtils.isEmpty(orgId)) {
          if (orgType.equals("1")) {

            istype =  ApiConfig.discussionGroup;
            startActivity(NewChatActivity.createIntent(getActivity(), uid, group_name,0, chat_type, 0, istype,Long.valueOf(orgId)));
          } else {
            QueryBuilder<ClassRoom, Integer> queryBuilder = dbHelper.getClassRoomDao().queryBuilder();
            queryBuilder.where().eq("id", orgId).and().eq("loginName", currentAccount.getLoginname());
            ClassRoom bean = queryBuilder.queryForFirst();

            if (bean == null || bean.getIsProhibitIM() != 0) {
              istype = ApiConfig.classGroup;
              if (orgId != null) {
                startActivity(NewChatActivity.createIntent(getActivity(), uid, group_name,0, chat_type, 0, istype, Long.valueOf(orgId)));
              }
            } else{
              try {
                Intent intent = new Intent(context, ChatSetClazzActivity.class);
                intent.putExtra("groupId", StringUtils.isBlank(groupId) ? "0" : (Serializable) Long.valueOf(Long.parseLong(groupId)));
                intent.putExtra("isDiscuss", 0);
                intent.putExtra("orgType", orgType);
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgAvatar", bean.getAvatar());
                intent.putExtra("orgName", bean.getClassroomNickName());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("keyPageTitle", "消息");
                intent.putExtra("keyPageUrl", "ChatContactViewController");
                startActivity(intent);

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

          }

        } else {
          istype = 0;
          // 根据taskId查出来班级
          QueryBuilder<ClassRoom, Integer> queryBuilder = dbHelper.getClassRoomDao().queryBuilder();
          queryBuilder.where().eq("loginName", currentAccount != null ? currentAccount.getLoginname() : "").and().eq("taskid", uid);
          List<ClassRoom> list = queryBuilder.query();
          if (list != null && list.size() > 0) {
            istype =  ApiConfig.classGroup;
            if (list.get(0).getIsProhibitIM() != 0) {
              if (TextUtils.isEmpty(groupId)) {
                groupId = String.valueOf(list.get(0).getId());
              }
            } else {
              orgType = list.get(0).getClassroomType() == 0 ? "0" : "2";
              Intent intent = new Intent(context, ChatSetClazzActivity.class);
              intent.putExtra("groupId",  StringUtils.isBlank(groupId) ? list.get(0).getId() : Long.parseLong(groupId));
              intent.putExtra("isDiscuss", istype);
              intent.putExtra("orgType", orgType);
              intent.putExtra("orgId", list.get(0).getId());
              intent.putExtra("orgAvatar", list.get(0).getAvatar());
              intent.putExtra("orgName", list.get(0).getClassroomNickName());
              intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
              intent.putExtra("keyPageTitle", "消息");
              intent.putExtra("keyPageUrl", "ChatContactViewController");
              startActivity(intent);
              return;
            }
          } else {
            QueryBuilder<DiscussionData,Integer> builder = dbHelper.getDiscussionDataDao().queryBuilder();
            builder.where().eq("taskid", uid);
            List<DiscussionData> data = builder.query();
            if (data != null && data.size() > 0) {
              istype =  ApiConfig.discussionGroup;
              if (TextUtils.isEmpty(groupId)) {
                groupId = String.valueOf(data.get(0).discussionGroupId);
              }
              startActivity(NewChatActivity.createIntent(getActivity(), uid, group_name,0, chat_type, 0, istype,Long.valueOf(groupId)));
              return;
            }
          }

          if (!TextUtils.isEmpty(groupId)) {
              startActivity(NewChatActivity.createIntent(getActivity(), uid, group_name,0, chat_type, 0, istype, Long.valueOf(groupId)));
          }

        }
      } catch (SQLException e) {
        e.printStackTrace();
      }

    }
  }

  public static ArrayList<UnreadListener> listeners = new ArrayList<UnreadListener>();

  private final class ChatHistoryAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    public ChatHistoryAdapter(Context context, Cursor cursor) {
      super(context, cursor);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      if (!NewMessageFragment.this.isLoggedIn() && listeners.size() > 0) {
        for (int i = 0; i < listeners.size(); i++) {
          listeners.get(i).onCountChanged(1);
        }
      }
      ((ChatListItem) view).bindData(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      ChatListItem view = (ChatListItem) inflater.inflate(R.layout.chat_history_list_item, parent, false);
      view.resolveColumnIndexes(cursor);
      return view;
    }

  }

  public interface UnreadListener {

    public void onCountChanged(int unreadCount);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.user_avater: {
        if (!MainActivity.mDraweLayout.isDrawerOpen(3)) {
          Handler handler = new Handler();
          handler.post(new Runnable() {

            @Override
            public void run() {
              MainActivity.mDraweLayout.openDrawer(3);
            }
          });


        }
      }
        break;

      case R.id.ivRightAdd:
        StatisticsLogger.getInstance(getActivity()).logClick("CCGroupChatBtn", "", "","","");
        MobclickAgent.onEvent(getActivity(), "clickMessageGroupChat");
        DiscussCreateActivity.startWithGroup(context, null, null, 0);
        break;
      default:
        break;
    }
  }

  public static Handler updateHandler;

  public void onPushEvent(int msgType, String content) {

    SharedPreferences appPrefs = TApplication.getInstance().getApplication().getSharedPreferences(
            getDefaultAccount().getUserId() + "", 0);
    SharedPreferences.Editor ed = appPrefs.edit();
    if (msgType == 10001) {
      ed.putInt("Huati", 1);
      ed.commit();
    } else if (msgType == 10002) {
      ed.putInt("Huodong", 1);
      if (activityIcon != null) {
        activityIcon.setVisibility(View.VISIBLE);
      }
      if (tvNotice != null && !StringUtils.isNullOrEmpty(content)) {
        tvNotice.setText(content);
      }
      ed.commit();

    } else if (msgType == 10012) {
      try {
        JSONObject object = new JSONObject(content);
        ed.putInt("Notice_tuniu" + (isLoggedIn() ? object.optString("id") : object.optString("configurationId")), 1);
        ed.commit();
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }else if (msgType == 10007) {//好友请求
      ed.putInt("Friend_req", 1);
      if (dotView != null) {
        dotView.setVisibility(View.GONE);
      }
      ed.commit();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (getActivity()!=null){
      getActivity().unregisterReceiver(threadChangedReceiver);
      getActivity().unregisterReceiver(chatSetReceiver);
      getActivity().unregisterReceiver(pushReceiver);
      getActivity().unregisterReceiver(updateReceiver);
      getActivity().unregisterReceiver(unreadReceiver);
    }
    if (cursor != null) {
      cursor.close();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();

    try {
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);

    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }



  @Override
  public void onResume() {
    super.onResume();
    SkinInfo skininfo = app.getSkinInfo();
    if (skininfo != null && !StringUtils.isBlank(skininfo.getTabBarOneTitle())) {
      if (rootView != null) {
        setViewTitle(rootView, skininfo.getTabBarOneTitle());
      }
    }


    reloadData();
    adapter.notifyDataSetChanged();
    SharedPreferences appPrefs = TApplication.getInstance().getApplication().getSharedPreferences(
        getDefaultAccount().getUserId() + "", 0);
    int act = appPrefs.getInt("Huodong", 0);
    int t = appPrefs.getInt("Huati", 0);
    int friendReq = appPrefs.getInt("Friend_req", 0);
    dotView.setVisibility(View.GONE);
    if (friendReq == 1) {
      dotView.setVisibility(View.GONE);
    }

    DatabaseHelper dbHelper = getDbManager();
    try {
      // push message types counted as unread
      Object[] type = new Object[] { 10007, 10020, 10002, 10001, 10016, 10017, 10004, 10006, 10014, 10018,
          10013, 10011, 10015, 10023, 10022 };
      AccountData bean = TApplication.getInstance().getDefaultAccount();
      String accountId = bean.getUserId() + "";
      String accountType = bean.getUserType() + "";

      QueryBuilder<PushMessage, Integer> queryBuilder = dbHelper.getPushMessageDao().queryBuilder();
      queryBuilder.where().in("messageType", type).and().eq("userId", accountId)
              .and().eq("userType", accountType).and()
              .eq("readFlag", "0");
      List<PushMessage> list = queryBuilder.query();
      if (entryAdapter != null) {
        if (list != null && list.size() > 0) {
          entryAdapter.setUnreadFlag(5, true);
        } else {
          entryAdapter.setUnreadFlag(5, false);
        }
      }

    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  PageLog pageLog = null;

  private void logPageEnter() {
    if (pageLog  == null) {
      pageLog = new PageLog();
    }
    pageLog.userType = isLoggedIn() ? "G" : "R";
    pageLog.pageUrl = "ChatContactViewController";
    pageLog.pageTitle = "消息";
    pageLog.enterTime = TimeUtils.now();
    pageLog.pageK1 = "";
    pageLog.pageK2 = "";
    StatisticsLogger.getInstance(getActivity()).logPage(pageLog);
  }

  private void logPageLeave() {
    if (pageLog != null) {
      pageLog.leaveTime = TimeUtils.now();
      StatisticsLogger.getInstance(getActivity()).updatePageLeave(pageLog);
    }
  }

  private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int what = intent.getIntExtra("key_broad_for_what", -1);
      switch (what) {
        case 1:
          account = getDefaultAccount();
          if (account != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiscCache();
            imageLoader.displayImage(account.getAvatar(), avatarView);
            checkLoadingImage();
          }
          break;
        case 2:
          break;
      }
    }
  };
}
