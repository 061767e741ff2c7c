/*
 * Shows the user's launchable apps in a horizontal strip, and a server-fetched catalogue of apps
 * not yet installed in an expandable list, and lets the user start, download or uninstall them.
 * GetOuterData fetches the catalogue and replaces the app_detail table with it. getLocalDataFromDb
 * then rebuilds both lists from that table: installed packages go to the strip along with built-in
 * entries, and missing ones go into a single group of the expandable list. Tapping a catalogue row
 * either starts the app or runs one DownloadTask at a time; when the download ends it opens the
 * package installer and refetches the catalogue. startApp launches an app in one of three ways,
 * chosen by the entry's type: an intent action, a bundle carrying the session token, or a per-app
 * token fetched by GetTokenAndStartTask. The field task is the single slot for catalogue fetches,
 * and every trigger starts a new fetch only when CleanUtil reports the previous one finished.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.BaseListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.BaseSearchAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.activity_new.HomeTabActivity;
import com.ralsarex.mobile72.js.activity_new.XKZWebviewActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.HorizontalListView;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.AppDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.LogOperateRecordDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.data.model.GetWonderfulAppListRet;
import com.ralsarex.mobile72.js.data.model.LogOperateRecord;
import com.ralsarex.mobile72.js.data.model.OuterAppDetail;
import com.ralsarex.mobile72.js.task.ClientLogAddTask;
import com.ralsarex.mobile72.js.task.LogTask;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DownFile;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshQEListView;
import com.ralsarex.mobile72.js.widget.QExListView;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XxtFragment extends BaseFragment implements HorizontalListView.OnScrollListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String CLICK_APP_NAME = "口算大比拼";
    private View footerView;
    private QExListView qexListView;
    private HorizontalListView hasInstallListView;
    private PullToRefreshQEListView suggestListView;
    private AppSuggestListAdapter outAppsAdapter;
    private AppSuggestListAdapter outSearchAppsAdapter;
    private AppListAdapter hasInstallAdapter;
    private RadioGroup radioGroup;
    private ImageDownloader downloader;
    /**
     * Slot for the running DownloadTask; a catalogue row refuses to start a second download while
     * this one is unfinished.
     */
    private AsyncTask<?, ?, ?> downloadTask;
    private TextView tvLoading;
    /**
     * Built-in type 0 entries appended by addDefaultApp, which clears this list first so rebuilds
     * do not pile them up.
     */
    private List<AppDetail> defaultInstall = new ArrayList<AppDetail>();
    /**
     * Package names collected from fetched catalogue entries; the broadcast receiver matches
     * incoming app_task_id extras against this list.
     */
    private List<String> packageNameArrayList = new ArrayList<String>();

    /**
     * Maps a category id to the apps listed under that group in the expandable list;
     * getLocalDataFromDb fills only key 1, with apps that are not installed.
     */
    private Map<Integer, List<AppDetail>> suggestAppList = new HashMap<Integer, List<AppDetail>>();

    /**
     * 存放所有分类id的list集合
     */
    private List<Integer> categorySuggestList = new ArrayList<Integer>();

    private AppDaoImpl appDaoImpl;
    /**
     * Progress label of the row currently downloading; getChildView captures it and the
     * DownloadTask updater thread writes the percentage into it every second.
     */
    private TextView tvProgress;

    /**
     * When true, getChildView leaves rows unbound, and the cancel button reloads from the database
     * instead of the server.
     */
    private boolean isMyApp = false;
    private int page = 1;
    private int searchPage = 1;
    /**
     * With 999 per page, one request covers a catalogue of up to 999 apps, and each fetch asks
     * only for the first page.
     */
    private final int pageSize = 999;
    /**
     * When false, a footer click shows a "no more" notice instead of fetching.
     */
    private boolean hasMore = true;

    private EditText etSearch;
    private Button btnCancel;
    private boolean isSearchMode;
    private LogOperateRecordDaoImpl logOperateRecordDaoImpl;
    /**
     * Single slot for GetOuterData runs, shared by every refresh trigger in this class.
     */
    private AsyncTask<?, ?, ?> task;
    //获取token的task
    private AsyncTask<?, ?, ?> getTokenTask;
    private BaseSearchAdapter searchAdapter;

    /**
     * outAppIds of rows that are downloading; such rows show progress views instead of the
     * download button, and DownloadTask clears the whole set when it ends.
     */
    private Set<Long> downloadStates = new HashSet<Long>();

    /**
     * 点击应用录入log日志任务
     */
    private AsyncTask<?, ?, ?> clientLogAddTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_xxt_layout, container, false);
    }
    protected ProgressDialog mProgressDialog;
    @Override
    protected void initParam() {
        appDaoImpl = new AppDaoImpl(context);
        logOperateRecordDaoImpl = new LogOperateRecordDaoImpl(context);
        downloader = ImageDownloader.getinstace(context);
        mProgressDialog = new ProgressDialog(context);
        // The no-title feature has to be requested before the dialog is first shown.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        IntentFilter filter = new IntentFilter("com.ralsarex.mobile72.js.intent.action.app_message");
        // Broadcasts with this action make the receiver refetch the catalogue; onDestroy
        // unregisters the same receiver.
        context.registerReceiver(receiver, filter);
    }

    @Override
    protected void initView() {
        footerView = context.getLayoutInflater().inflate(R.layout.listview_footer, null);
        suggestListView = (PullToRefreshQEListView) findViewById(R.id.suggestListView);
        // The pull-to-refresh wrapper hosts the expandable list that AppSuggestListAdapter feeds.
        qexListView = suggestListView.getRefreshableView();
        radioGroup = (RadioGroup) findViewById(R.id.rg_app);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        hasInstallListView = (HorizontalListView) findViewById(R.id.myHscroll);
        // Taps on strip entries go to onItemClick, and long presses go to the uninstall prompt.
        hasInstallListView.addOnScrollListener(this);
        hasInstallListView.setOnItemClickListener(this);
        hasInstallListView.setOnItemLongClickListener(mhasInstallItemLongClickListener);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setView() {
        // setView depends on the views found in initView, so initView has to run first.
        suggestListView.setOnRefreshListener(onRefreshListener);
        ((TextView) footerView.findViewById(R.id.ask_for_more)).setText("查看更多");
        footerView.setVisibility(View.GONE);
        hasInstallAdapter = new AppListAdapter();
        outAppsAdapter = new AppSuggestListAdapter(context);
        outSearchAppsAdapter = new AppSuggestListAdapter(context);
        qexListView.setAdapter(outAppsAdapter);
        // Without the group indicator no expand arrows are drawn; GetOuterData expands every group
        // after each successful fetch.
        qexListView.setGroupIndicator(null);
        footerView.setOnClickListener(this);
        // The first catalogue fetch; its result fills both the strip and the catalogue.
        if (CleanUtil.isAsynctaskFinished(task)) {
                task = new GetOuterData().execute();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.footer:
            // hasMore starts true, so the footer fetches unless something has cleared it.
            if (!hasMore) {
                AlertUtil.showText(context, "没有更多了");
                return;
            }
            if (CleanUtil.isAsynctaskFinished(task)) {
                task = new GetOuterData().execute();
            }
            break;

        case R.id.cancel:
            isSearchMode = false;
            Log.i("TAG", "btn cancel");
            etSearch.setText("");
            etSearch.clearFocus();
            // The keyboard is hidden through the search field's window token after the field loses
            // focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);  
            btnCancel.setVisibility(View.GONE);
            // The reload source depends on isMyApp: the database copy, or a fresh server fetch.
            if (isMyApp) {
                getLocalDataFromDb();
            } else {
                if (CleanUtil.isAsynctaskFinished(task)) {
                    task = new GetOuterData().execute();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Appends built-in entries to both the strip adapter and defaultInstall. They are type 0, so
     * startApp launches them by intent action and a long press refuses to uninstall them. The
     * strip must have been cleared before this call or they show twice; getLocalDataFromDb clears
     * it.
     */
    private void addDefaultApp() {
        defaultInstall.clear();
        // 口算大比拼
        AppDetail tmp = new AppDetail();
        tmp.type = 0;
        tmp.appName = "口算大比拼";
        tmp.icoResId = R.drawable.ks_ico;
        tmp.action = "com.ralsarex.mobile72.js.intent.action.KOUSUAN";
        hasInstallAdapter.add(tmp);
        defaultInstall.add(tmp);
            // 七彩活动
            tmp = new AppDetail();
            tmp.type = 0;
            tmp.appName = "七彩活动";
            tmp.icoResId = R.drawable.icon_qchd;
            tmp.action = "com.ralsarex.mobile72.js.intent.action.qchd";
            hasInstallAdapter.add(tmp);
            defaultInstall.add(tmp);
        // 宝宝在线
        tmp = new AppDetail();
        tmp.type = 0;
        tmp.appName = "宝宝在线";
        tmp.icoResId = R.drawable.ico_bbzx;
        tmp.action = "com.ralsarex.mobile72.js.intent.action.bbzx";
        hasInstallAdapter.add(tmp);
        defaultInstall.add(tmp);
        // The extra entry is added only for a logged-in user of type 3 who has a class whose
        // school has city_id 3; the break keeps it to one entry when several classes match.
        // doItemClick handles this entry by its name, so its empty action is not used to launch
        // it.
        if(ChmobileApplication.mUser != null && ChmobileApplication.mUser.type == 3 ){
        for (int i = 0; i < ChmobileApplication.mUser.clazz.size(); i++) {
            if (ChmobileApplication.mUser.clazz.get(i).school.city_id == 3) {
                // 培训推荐
                tmp = new AppDetail();
                tmp.type = 0;
                tmp.appName = "培训推荐";
                tmp.icoResId = R.drawable.home_ico_xkz;
                tmp.action = "";
                hasInstallAdapter.add(tmp);
                defaultInstall.add(tmp);
                break;
            }
        }
        }
    }

    @Override
    protected void initData() {
        // hasInstallAdapter is created in setView, so setView must run before this, or the strip
        // gets a null adapter.
        suggestListView.setVisibility(View.VISIBLE);
        hasInstallListView.setAdapter(hasInstallAdapter);
    }

    /**
     * Rebuilds the strip and group 1 of the catalogue from the app_detail table. Uninstalled apps
     * move to the catalogue, installed apps are deduplicated by name and put in the strip, and the
     * built-in entries follow them. The caller still has to notify outAppsAdapter, as GetOuterData
     * does.
     */
    private void getLocalDataFromDb() {
        tvLoading.setText("加载中...");
        hasInstallAdapter.clear();
        suggestAppList.clear();
        // Two separate reads: apps is filtered down to installed apps, while apps2 keeps the full
        // table list to drive the duplicate pass below.
        List<AppDetail> apps = appDaoImpl.findAllOrderId();
        List<AppDetail> apps2 = appDaoImpl.findAllOrderId();
        //默认类别为未安装
        int k = 1;
        if (!suggestAppList.containsKey(k)) {
            suggestAppList.put(k, new ArrayList<AppDetail>());
            categorySuggestList.add(k);
        }
        // Walks from the end, so removing the current entry only shifts entries already visited.
        for (int i=apps.size()-1; i >= 0; i--) {
                AppDetail app = apps.get(i);
                if (!AppUtils.isAppAvailable(context, app.packageName)) {
                    Log.d("专看成长守护的包名",app.packageName);
                    apps.remove(app);
                    suggestAppList.get(k).add(app);
                    
                }
                // Shortens any name containing that text in place; this changes the apps entries
                // but not the separately read apps2 entries.
                if(app.appName.contains("小课桌")){
                    app.appName= "小课桌";
                }
        }
        // 防止重复
        for (int i = 0; i < apps2.size(); i++) {
            AppDetail appDetail = apps2.get(i);
            int g = 0;
            for (int j = 0; j < apps.size(); j++) {
                AppDetail appDetail2 = apps.get(j);
                if (appDetail2.appName.equals(appDetail.appName)) {
                     g++;
                }
            }
            if (g > 1) {
                for (int j = 0; j < apps.size(); j++) {
                    AppDetail appDetail2 = apps.get(j);
                    if (appDetail2.appName.equals(appDetail.appName)) {
                        if (g > 0) {
                            apps.remove(j);
                            break;
                        }
                        g++;
                    }
                }

            }
        }
        hasInstallAdapter.addAll(apps);
        // The built-in entries are appended after the database apps, so they sit at the end of the
        // strip.
        addDefaultApp();
        hasInstallAdapter.notifyDataSetChanged();
        tvLoading.setVisibility(View.INVISIBLE);
    }
    // 本地是否已经有数据的判断
    private boolean container(AppDetail appDetails) {
        boolean isContainer = false;
        AppDetail appDetail = null;
        for (int i = 0; i < hasInstallAdapter.getCount(); i++) {
            appDetail = (AppDetail) hasInstallAdapter.getItem(i);
            if (appDetail.packageName != null) {
                if (appDetail.packageName.equals(appDetails.packageName)) {
                    isContainer = true;
                    break;
                }
            }
        }
        return isContainer;
    }

    /**
     * Launches a type 2 app that needs its own login. The background step exchanges the current
     * user's stored credentials, plus the app's key and secret, for a token. The UI step starts
     * the app's main activity with that token as the "token" extra.
     */
    private class GetTokenAndStartTask extends AsyncTask<Void, Void, Token> {
        private AppDetail appDetail;

        public GetTokenAndStartTask(AppDetail appDetail) {
            this.appDetail = appDetail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertUtil.showText(context, "正在进入应用...");
        }

        @Override
        protected Token doInBackground(Void... params) {
            Account curUserAccount = null;
            AccountDaoImpl mAccountDaoImpl = new AccountDaoImpl(context);

            List<Account> accounts = mAccountDaoImpl.find();
            if (accounts != null) {
                for (Account account : accounts) {
                    // If several stored accounts match the current user id, the last one wins.
                    if (account != null && account.userid == ChmobileApplication.mUser.id) {
                        curUserAccount = account;
                    }
                }
            }
            Token token = null;
            try {
                // A missing account or a ClientException leaves token null, which onPostExecute
                // reports as a login failure.
                token = curUserAccount != null
                        ? context.getApi().getOAuth2AccessTokenForOtherApp(context, curUserAccount.username,
                                curUserAccount.getPasswords(), curUserAccount.usertype, appDetail.appKey,
                                appDetail.appSecret) : null;
            } catch (ClientException e) {
            }
            return token;
        }

        @Override
        protected void onPostExecute(Token result) {
            super.onPostExecute(result);
            if (result != null) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.putExtra("token", result.getToken());
                // 得到activityInfo
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed; that case shows the same failure message.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(appDetail.packageName, 0);
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.setPackage(pi.packageName);
                    final List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
                    // Only the first activity that answers ACTION_MAIN in that package is started,
                    // and NEW_TASK opens it in a task of its own.
                    ResolveInfo ri = apps.iterator().next();
                    if (ri != null) {
                        String packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;
                        ComponentName cn = new ComponentName(packageName, className);

                        intent.setComponent(cn);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    AlertUtil.showText(context, "应用登录失败");
                }
            } else {
                AlertUtil.showText(context, "应用登录失败");
            }
        }
    }

    /**
     * Expandable list adapter over the fragment's shared catalogue state. Groups are the ids in
     * categorySuggestList, in order; children are the matching lists in suggestAppList. Both
     * collections must be changed together and followed by notifyDataSetChanged.
     */
    public class AppSuggestListAdapter extends BaseExpandableListAdapter {

        private Context context;

        /**
         * Holder of the row bound most recently; every getChildView call reassigns it.
         */
        private ViewHolder viewHolder;

        public AppSuggestListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            int key = categorySuggestList.get(groupPosition);
            return suggestAppList.get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            AppDetail tmp = (AppDetail) getChild(groupPosition, childPosition);
            // Child ids are outAppIds, which hasStableIds promises stay tied to the same app.
            return tmp.outAppId;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v2_app_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
                viewHolder.btnDownloadOrStart = (Button) convertView.findViewById(R.id.download_or_start);
                viewHolder.progressBar = convertView.findViewById(R.id.progress_bar);
                viewHolder.tvProgress = (TextView) convertView.findViewById(R.id.progress);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AppDetail cursor = (AppDetail) getChild(groupPosition, childPosition);
            // Rows are bound only outside my-app mode; otherwise a row keeps whatever the layout
            // or an earlier binding left in it.
            if (!isMyApp) {
                String name = cursor.appName;
                System.out.print(name);
                viewHolder.tvName.setText(cursor.appName);
                downloader.download(cursor.icoUrl, viewHolder.ivImage);

                // A downloading row shows the progress views and hides the button, and its label
                // becomes the fragment's tvProgress for the updater thread.
                if (downloadStates.contains(cursor.outAppId)) {
                    viewHolder.tvProgress.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.btnDownloadOrStart.setVisibility(View.INVISIBLE);
                    tvProgress = viewHolder.tvProgress;
                } else {
                    viewHolder.tvProgress.setVisibility(View.INVISIBLE);
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.btnDownloadOrStart.setVisibility(View.VISIBLE);
                    // The "group;child" tag lets the shared click listener find the app again;
                    // only rows that show the button get it.
                    viewHolder.btnDownloadOrStart.setTag(groupPosition + ";" + childPosition);
                    viewHolder.btnDownloadOrStart.setOnClickListener(onClickListener);
                    // Installed apps get a disabled button, and their text is left as the layout
                    // or an earlier binding set it.
                    if (AppUtils.isAppAvailable(context, cursor.packageName)) {
                        viewHolder.btnDownloadOrStart.setEnabled(false);
                    } else {
                        viewHolder.btnDownloadOrStart.setEnabled(true);
                        viewHolder.btnDownloadOrStart.setText("下载");
                    }
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int key = (Integer) getGroup(groupPosition);
            return suggestAppList.get(key).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categorySuggestList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return categorySuggestList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return categorySuggestList.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v2_xxt_suggest_group_list_item, null);
            }
            TextView groupNameTextView = (TextView) convertView.findViewById(R.id.groupNameTextView);
            int type = (Integer) getGroup(groupPosition);
            // The group title is looked up from the category id, not stored in the adapter.
            String groupName = OuterAppDetail.CategoryName(type);
            groupNameTextView.setText(groupName);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ViewHolder {
            public ImageView ivImage;
            public TextView tvName;
            public View progressBar;
            public Button btnDownloadOrStart;
            public TextView tvProgress;
        }

        /**
         * Decodes the tag into positions, for example "0;3" gives group 0, child 3, and reads the
         * app from outAppsAdapter. An installed app is started. Otherwise the click is refused
         * while a download runs, or else it logs, marks the row as downloading and starts a
         * DownloadTask.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] pos = ((String) v.getTag()).split(";");
                int groupPosition = Integer.parseInt(pos[0]);
                int childPosition = Integer.parseInt(pos[1]);
                AppDetail tmp = (AppDetail) outAppsAdapter.getChild(groupPosition, childPosition);
                if (tmp != null) {
                    if (AppUtils.isAppAvailable(context, tmp.packageName)) {
                        startApp(tmp);
                    } else {
                        if(!CleanUtil.isAsynctaskFinished(downloadTask)){
                            AlertUtil.showText(context, "其他任务正在下载中...");
                            return;
                        }
                            Log.d("ceshi"," outAppId: " + tmp.outAppId
                                    + " appName: " + tmp.appName
                                    + " packageName: "
                                    + tmp.packageName
                                    +" id:" + tmp.get_id());
                            // The click log task starts only when the previous one has finished,
                            // so a click during a running log task is not logged.
                            if (CleanUtil.isAsynctaskFinished(clientLogAddTask)) {
                                clientLogAddTask = new ClientLogAddTask(XxtFragment.this.context, 600402, 0,
                                        tmp.outAppId, tmp.appName).execute();
                            }
                            // Marking the id before notifyDataSetChanged switches the row to its
                            // progress views; that rebinding is what hands its label to
                            // tvProgress.
                            downloadStates.add(tmp.outAppId);
                            new LogTask((BaseActivity) context,21L,""+tmp.outAppId).execute();
                            outAppsAdapter.notifyDataSetChanged();
                            logOperateRecordDaoImpl.insert(LogOperateRecord.getInstance(500008));
                            downloadTask = new DownloadTask(tmp).execute();
                    }
                }
            }
        };
    }

    /**
     * True only when an active network exists and is Wi-Fi; no network, or any exception, gives
     * false.
     */
    public boolean isWifi(Context mContext) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Downloads one catalogue app's APK into a folder on external storage while a helper thread
     * shows the progress, then opens the installer when the download returns 0. It shares
     * tvProgress, downloadStates and task with the fragment, and ends by refetching the catalogue.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
        private AppDetail appDetail;
        private String baseUrl;
        private String fileName;
        private DownFile downfile;
        private Thread updateThread;
        private volatile boolean finished;

        private DownloadTask(AppDetail appDetail) {
            this.appDetail = appDetail;
            // Slashes and backslashes in the app name become underscores so the name stays a
            // single file in the folder: "A/B" becomes "/A_B.apk".
            this.fileName = "/" + String.valueOf(appDetail.appName).replace('/', '_').replace('\\', '_') + ".apk";
            // The updater loops once a second until finished is set or the task is cancelled. It
            // posts through radioGroup so the label is changed on the UI thread; finished is
            // volatile because onPostExecute sets it from another thread.
            updateThread = new Thread(new Runnable() {
                public void run() {
                    while (!finished && !isCancelled()) {
                        radioGroup.post(new Runnable() {
                            public void run() {
                                // downfile stays null until doInBackground creates it, so early
                                // ticks skip the update.
                                if (downfile != null) {
                                    tvProgress.setText(downfile.getDownProgress() + "%");
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isSdCardExist()) {
                return DOWN_NOSDCARD;
            }
            // mkdir creates only the last folder level, so the parent folders must already exist
            // or the result is -2.
            baseUrl = Environment.getExternalStorageDirectory() + "/72ch/apps";
            File file = new File(baseUrl);
            if (file.exists() || file.mkdir()) {
                downfile = new DownFile();
                // The updater starts only after the folder exists and downfile is set.
                updateThread.start();
                // The download result is passed on unchanged; onPostExecute treats 0 as success.
                return downfile.downfile(appDetail.downloadUrl, baseUrl, fileName);
            }

            return DOWN_SDCARDFULL;
        }

        /**
         * 没有SD卡
         */
        private final static int DOWN_NOSDCARD = -1;
        /**
         * 下载目录创建失败
         */
        private final static int DOWN_SDCARDFULL = -2;

        private boolean isSdCardExist() {
            return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Stops the updater and clears every downloading id, so all rows go back to showing
            // their buttons.
            finished = true;
            downloadStates.clear();
            outAppsAdapter.notifyDataSetChanged();
            if (result != null) {
                // -1 reports missing storage, 0 opens the installer for the saved file, and -2 or
                // any other code ends without a message.
                switch (result) {
                case DOWN_NOSDCARD:
                    AlertUtil.showText(context, "没有插入sd卡！");
                    break;
                case 0:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(baseUrl + "/" + fileName);
                    // The installer is opened through ACTION_VIEW on a file Uri with the APK MIME
                    // type.
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                default:
                    break;
                }
            } else {
                AlertUtil.showText(context, "下载失败，请检查网络后重试");
            }

            // The refetch rebuilds both lists, so a newly installed app can move into the strip.
            if (CleanUtil.isAsynctaskFinished(task)) {
                task = new GetOuterData().execute();
            }
        }
    }

    /**
     * Fetches the catalogue from the API, taking an optional search keyword as the first
     * parameter. On a successful response it rewrites the app_detail table, rebuilds both lists
     * and expands every group.
     */
    private class GetOuterData extends AsyncTask<String, Void, GetWonderfulAppListRet> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetWonderfulAppListRet doInBackground(String... params) {
            GetWonderfulAppListRet ret = null;
            try {
                // Each execute call in this class passes no parameter, so the full-list request is
                // the one that runs.
                String keyWord = params.length > 0 ? params[0] : null;
                if (keyWord == null) {
                    ret = context.getApi().getWonderfulAppList(context, 1, 0, pageSize, 1);
                } else {
                    ret = context.getApi().getWonderfulAppListByContent(context, keyWord, 0, pageSize);
                }
            } catch (Exception e) {
                // Any failure returns null, which onPostExecute treats like a failed response:
                // only the refresh spinner stops.
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(GetWonderfulAppListRet result) {
            Log.i("TAG", "TASK POST");
            super.onPostExecute(result);
            // The spinner is stopped for every outcome, so a pull-to-refresh never hangs on a
            // failed fetch.
            suggestListView.onRefreshComplete();
            if (result != null && result.code == 1) {
                if (result.data != null) {
                    suggestAppList.clear();
                    categorySuggestList.clear();
                    // The table is emptied and refilled, so after this it mirrors the latest
                    // successful fetch.
                    appDaoImpl.deleteAll();
                    for (OuterAppDetail outerAppDetail : result.data) {
                        Log.d("XxtFargment", "appname:" + outerAppDetail.applicationName
                                + "**packageName:" + outerAppDetail.packageName);
                        packageNameArrayList.add(outerAppDetail.packageName);
                        AppDetail tmp = new AppDetail();
                        // No appKey means type 1, started without login; otherwise type 2, whose
                        // key and secret GetTokenAndStartTask needs later.
                        if (outerAppDetail.appKey == null) {
                            tmp.type = 1;
                        } else {
                            tmp.type = 2;
                            tmp.appKey = outerAppDetail.appKey;
                            tmp.appSecret = outerAppDetail.appSecret;
                        }
                        tmp.outAppId = outerAppDetail.id;
                        tmp.outlink = outerAppDetail.outlink;
                        tmp.appName = outerAppDetail.applicationName;
                        tmp.icoUrl = outerAppDetail.applicationImage;
                        tmp.packageName = outerAppDetail.packageName;
                        tmp.downloadUrl = outerAppDetail.applicationUrl;
                        // Because the table was just emptied, this check only skips ids repeated
                        // within the same response.
                        if (!appDaoImpl.isExist("select * from app_detail where out_app_id=" + outerAppDetail.id,
                                null)) {
                            appDaoImpl.insert(tmp);
                        }
                    }
                    
                    // Reads the table back, putting installed apps in the strip and the others in
                    // group 1.
                    getLocalDataFromDb();
                    
                    outAppsAdapter.notifyDataSetChanged();
                    // 默认展开所有列表
                    int groupCount = categorySuggestList.size();
                    for (int i = 0; i < groupCount; i++) {
                        qexListView.expandGroup(i);
                    }
                    hasInstallAdapter.notifyDataSetChanged();
                } else {
                    suggestAppList.clear();
                    categorySuggestList.clear();
                    outAppsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Strip adapter: type 0 entries show a bundled drawable, all others load their icon from
     * icoUrl.
     */
    private class AppListAdapter extends BaseListAdapter<AppDetail> {

        private ViewHolder viewHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v3_app_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            cursor = getItem(position);
            viewHolder.tvName.setText(cursor.appName);
            if (cursor.type == 0) {
                viewHolder.ivImage.setImageResource(cursor.icoResId);
            } else {
                downloader.download(cursor.icoUrl, viewHolder.ivImage);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView ivImage;
            public TextView tvName;
        }
    }

    /**
     * Records the launch, then dispatches by entry type: 0 fires the entry's intent action, 1
     * starts the package with the session token, 2 fetches an app-specific token first.
     */
    private void startApp(AppDetail tmp) {
        logOperateRecordDaoImpl.insert(LogOperateRecord.getInstance(500007));
        switch (tmp.type) {
        case 0: // 默认应用
            Intent intent = new Intent(tmp.action);
            // For this action, the start is refused with a not-subscribed notice when
            // HomeTabActivity.bbzxClazzs is null or empty.
            if (tmp.action == "com.ralsarex.mobile72.js.intent.action.bbzx" && (HomeTabActivity.bbzxClazzs == null
                    || HomeTabActivity.bbzxClazzs.length == 0)) {
                AlertUtil.showText(context, "你尚未订购宝宝在线功能");
            } else {
                startActivity(intent);
            }
            break;
        case 1: // 无需登录
            // The started app receives the user's dn and the current session token as bundle
            // extras.
            Bundle bundle = new Bundle();
            bundle.putString("user", ChmobileApplication.mUser.dn);
            bundle.putString("token", ChmobileApplication.client.getOAuthToken().getToken());
            if(tmp.packageName.equals("com.liveaa.yifudao")){
               
                AppUtils.startOtherApp(context, tmp.packageName, bundle);
            }else{
                AppUtils.startOtherApp(context, tmp.packageName, bundle);
            }
            break;
        case 2: // 需要登录
            // A pending token fetch is cancelled first, so only the most recently tapped app is
            // launched.
            CleanUtil.cancelTask(getTokenTask);
            getTokenTask = new GetTokenAndStartTask(tmp).execute();
            break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the running tasks so their callbacks do not touch this fragment's views, and
        // unregisters the receiver registered in initParam.
        CleanUtil.cancelTask(downloadTask);
        CleanUtil.cancelTask(task);
        CleanUtil.cancelTask(getTokenTask);
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Refetches the catalogue when the broadcast's app_task_id extra equals, ignoring case, a
     * package name from a fetched catalogue; it stops at the first match and skips the refetch
     * while one is running.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            for (int i = 0; i < packageNameArrayList.size(); i++) {
                if (intent.getStringExtra("app_task_id").equalsIgnoreCase(packageNameArrayList.get(i))) {
                    if (CleanUtil.isAsynctaskFinished(task)) {
                        task = new GetOuterData().execute();
                        outAppsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Rows recheck the install state when rebound, so refreshing on resume updates buttons for
        // apps installed or removed while away.
        outAppsAdapter.notifyDataSetChanged();
        super.onResume();
    }
    private AdapterView.OnItemLongClickListener mhasInstallItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        
        // Position of the strip entry chosen for removal, remembered between the long press and
        // the dialog's confirm button.
        int pos = 2;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            AppDetail app = (AppDetail) hasInstallAdapter.getItem(position);
            // Only non-built-in entries can be removed; returning true consumes the long press, so
            // no tap fires with it.
            if(app.type != 0 ){
                pos = position;
                AppUtils.showAlertDialog(context, "删除提示", "确定删除？", "删除",
                        listener);
            }else{
                Toast.makeText(context, "对不起，默认应用不可卸载！", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        private OnPosAndNegButtonClickListener listener = new OnPosAndNegButtonClickListener() {
            @Override
            public void onPosButtonClick() {
                // Uninstalling is handed to AppUtils, and a refetch follows to rebuild the lists.
                AppUtils.uninstallAPK(context, ((AppDetail) hasInstallAdapter.getItem(pos)).packageName);
                if (CleanUtil.isAsynctaskFinished(task)) {
                    task = new GetOuterData().execute();
                }
            }
            @Override
            public void onNegButtonClick() {
            }

        };
    };
    @Override
    public void reachToResult(int direction) {
    }
    /**
     * Pull-to-refresh starts a fetch only when none is running; a running fetch ends the spinner
     * itself in onPostExecute.
     */
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (CleanUtil.isAsynctaskFinished(task)) {
                    task = new GetOuterData().execute();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On Wi-Fi the entry starts directly. Otherwise, entries with outlink 1 first show a
        // notice using the entry's alert text or the default text; the positive button, labelled
        // cancel, dismisses it and the negative button, labelled continue, proceeds.
        final AppDetail tmp = (AppDetail) hasInstallAdapter.getItem(position);
        if (tmp != null) {
            if(isWifi(context)){
                doItemClick(tmp);
            }else{
                 SharedPreferences sp = getActivity().getSharedPreferences("applist", Context.MODE_PRIVATE);
                String key = tmp.appName;
                sp.getString(key, "");
                if(tmp != null && tmp.outlink == 1){
                        String alertString = tmp.alert;
                        if (alertString == null || alertString.equals("")) {
                            alertString = "您正在访问的链接所产生的数据流量不纳入优学、优教-500M专用（定向）流量减免范围，您确认是否继续访问。";
                        }
                        new AlertDialog.Builder(getActivity())
                        .setTitle("权益说明")
                        .setMessage(alertString)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
    
                            
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                                
                            }
                        })
                        .setNegativeButton("继续", new DialogInterface.OnClickListener() {
    
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                doItemClick(tmp);
                            }
                        }).show();
                }else{
                    doItemClick(tmp);
                }
            }
           
        }
    }
    /**
     * Logs the tap, then either opens the web view for the built-in training entry, matched by
     * name, or passes the entry to startApp. Off Wi-Fi, the training entry first shows a notice
     * using the alert text of the first strip entry with outlink 1, or the default text.
     */
    private void doItemClick(AppDetail tmp){
        Log.d("ceshi", "点击已下载应用" + tmp.appName + " outAppId: " + tmp.outAppId
                + " packageName: " + tmp.packageName + " paramsName: "
                + tmp.paramsName +" id:" + tmp.get_id());
        if (CleanUtil.isAsynctaskFinished(clientLogAddTask)) {
            clientLogAddTask = new ClientLogAddTask(context, 600401, 0,
                    tmp.outAppId, tmp.appName).execute();
        }
        if (tmp.appName.equals("培训推荐")) {
            if(isWifi(context)){
                Intent intent = new Intent(context, XKZWebviewActivity.class);
                startActivity(intent);
            }else{
                String alertString = "";
                // Takes the first strip entry with outlink 1; when it has no alert text, the
                // default text below is used.
                for (int i = 0; i < hasInstallAdapter.getCount(); i++) {
                    AppDetail appDetail = (AppDetail) hasInstallAdapter.getItem(i);
                    if (appDetail.outlink == 1) {
                        alertString = appDetail.alert;
                        break;
                    }
                }
                if (alertString == null || alertString.equals("")) {
                    alertString = "您正在访问的链接所产生的数据流量不纳入优学、优教-500M专用（定向）流量减免范围，您确认是否继续访问。";
                }
                new AlertDialog.Builder(getActivity())
                .setTitle("权益说明")
                .setMessage(alertString)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("继续", new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, XKZWebviewActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        } else {
            startApp(tmp);
        }
    }
}
