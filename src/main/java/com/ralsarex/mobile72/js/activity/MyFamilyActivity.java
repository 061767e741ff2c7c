/*
 * Shows the current account's families and their members, and lets the user rename a family,
 * change a member's title, remove a member or leave, invite people and replace a family avatar.
 * Data moves from server to local database to screen: loadFamilies posts a list request and
 * rewrites the account's cached Family and Folk rows, then reloadFamilies runs FamilyLoadTask to
 * read them back and feed the adapter. On first open the cached rows are shown at once and one
 * network refresh follows. Renames, removals, avatar uploads and returns from the invite screen
 * call loadFamilies again, while a title change only patches the row in memory. The relation list
 * for the title picker is cached per user in SharedPreferences and refreshed from the server.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.FamilyListAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.Family;
import com.ralsarex.mobile72.js.data.FamilyRelation;
import com.ralsarex.mobile72.js.data.Folk;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ImagePathUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.EditTextDialog;
import com.ralsarex.mobile72.js.widget.FamilyRelationDialog;
import com.ralsarex.ui.widget.CustomDialog;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the back and invite views and
 * FamilyListAdapter.FamilyActionListener for per-row actions; initData registers it on the
 * adapter.
 */
public class MyFamilyActivity extends BaseActivity implements View.OnClickListener, FamilyListAdapter.FamilyActionListener {

    /**
     * Tag attached to every Volley request queued by this screen.
     */
    private final String logTag = MyFamilyActivity.class.getSimpleName();
    private TextView noDataInviteButton;
    private PullToRefreshListView familyListView;
    private RelativeLayout addFriendLayout;
    private RelativeLayout noDataLayout;
    /**
     * Backing list handed to the adapter; FamilyLoadTask refills it in place, and row indices from
     * adapter callbacks are looked up in it.
     */
    private List<Family> families;
    private FamilyListAdapter familyAdapter;
    /**
     * Its userId scopes every database query and delete here; it is set in initData, so it must
     * exist before any load runs.
     */
    private AccountData currentAccount;
    private EditTextDialog familyNameDialog;
    private FamilyRelationDialog appellationDialog;
    /**
     * Relation choices for the title picker; it stays null until either the cached list or the
     * server list has been parsed.
     */
    private List<FamilyRelation> familyRelations;
    /**
     * Id of the family whose avatar is being changed, set in onHeadClick and read by uploadAvatar
     * after the camera or album and crop activities return.
     */
    private String avatarFamilyId;
    private CustomDialog avatarDialog;
    Uri cropOutputUri;
    /**
     * Path of the crop output file, captured in startCrop so the 1007 result handler can find the
     * file.
     */
    private String croppedAvatarPath;
    private FamilyLoadTask familyLoadTask;
    private TextView appellationView;
    /**
     * These position fields serve the title and name dialogs: their listeners are created once, so
     * they read these fields rather than the arguments of the first click.
     */
    private int familyIndex;
    private int folkIndex;
    private TextView familyNameView;
    private int familyNameIndex;
    /**
     * True only until the first FamilyLoadTask finishes; it makes that first local load trigger
     * one network refresh.
     */
    private boolean needsRefresh = false;
    /**
     * Registered in initData for the refresh action, so other screens can force a reload without a
     * progress dialog by broadcasting it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFamilies(false);
        }
    };
    /**
     * Opened lazily by loadLocalRelations or loadAppellations; both use the same file name and a
     * per-user key.
     */
    private SharedPreferences relationPrefs;
    
    /**
     * Sends the relation id as the member's new title. On ret 0 it writes the display value into
     * the row's TextView and the in-memory Folk without a reload, so the database copy keeps the
     * old title until the next loadFamilies. The indices are resolved when the response arrives,
     * so they point into whatever families holds at that moment. A failure leaves the view
     * unchanged.
     */
    private void modifyMemberTitle(final TextView view, final int familyIndex, final int folkIndex, final String relationId, final String relationValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "modifyMemberTitile");
        params.put("id", families.get(familyIndex).getFolks().get(folkIndex).getId() + "");
        params.put("familyId", families.get(familyIndex).getId() + "");
        params.put("title", relationId);
        JsonPostRequest request = new JsonPostRequest(ApiConfig.modifyMemberTitleUrl, 1, params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int ret = response.optInt("ret");
                    if (ret == 0) {
                        view.setText(relationValue);
                        families.get(familyIndex).getFolks().get(folkIndex).setRelation(relationValue);
                        families.get(familyIndex).getFolks().get(folkIndex).setRelationId(relationId);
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
     * Shows a progress dialog and posts the new name for family i. On ret 0 it reloads everything
     * from the server with progress; nameView is not touched, and the refreshed list redraws it.
     * Errors go to ErrorHandler.
     */
    private void modifyFamilyName(String newFamilyName, final TextView nameView, int i) {
        DialogUtil.showProgress("正在提交...", this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "modifyFamilyName");
        params.put("name", newFamilyName);
        params.put("familyId", families.get(i).getId() + "");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.modifyFamilyNameUrl, 1, params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                DialogUtil.dismissProgress();
                try {
                    int ret = response.optInt("ret");
                    if (ret == 0) {
                        loadFamilies(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                ErrorHandler.handleError(error, MyFamilyActivity.this);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, logTag);
    }

    /**
     * Fetches every family of the account. Pull-to-refresh and the broadcast pass false, so only
     * the list's own indicator, or nothing, is shown.
     */
    private void loadFamilies(boolean isShowProgress) {
        if (isShowProgress) {
            DialogUtil.showProgress("加载中...", this);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "myFamilyList");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.myFamilyListUrl, 1, params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are stopped before the response is parsed, whatever ret is.
                DialogUtil.dismissProgress();
                familyListView.onRefreshComplete();
                try {
                    int ret = response.optInt("ret");
                    if (ret == 0) {
                        JSONArray familyList = response.optJSONArray("familyList");

                        List<Family> familiesList = Family.parseFromJsonArray(familyList, currentAccount.getUserId());
                        DatabaseHelper helper = DatabaseHelper.getInstance(MyFamilyActivity.this);
                        // The account's cached families and members are deleted before the fresh
                        // copy is inserted. Each delete has its own catch, so one failing does not
                        // stop the other or the inserts.
                        try {
                            DeleteBuilder<Family, Integer> familyDeleteBuilder = helper.getFamilyDao().deleteBuilder();
                            familyDeleteBuilder.where().eq("userId", currentAccount.getUserId());
                            familyDeleteBuilder.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            DeleteBuilder<Folk, Integer> folkDeleteBuilder = helper.getFolkDao().deleteBuilder();
                            folkDeleteBuilder.where().eq("userId", currentAccount.getUserId());
                            folkDeleteBuilder.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null or empty parse leaves the cache empty, which FamilyLoadTask then
                        // shows as the no-data layout.
                        if (familiesList != null && !familiesList.isEmpty()) {
                            for (int i = 0; i < familiesList.size(); i++) {
                                try {
                                    // Parsed family i is paired with raw JSON object i to read its
                                    // member list, so both lists are expected in the same order.
                                    // For example, familyList [A, B] gives familiesList [A', B'],
                                    // and A's familyMemberList becomes the folks of A'.
                                    JSONObject singleFamily = familyList.optJSONObject(i);
                                    if (singleFamily != null) {

                                        JSONArray folks = singleFamily.optJSONArray("familyMemberList");

                                        List<Folk> folksList = Folk.parseFromJsonArray(folks, currentAccount.getUserId(), familiesList.get(i).getId());
                                        familiesList.get(i).setFolks(folksList);
                                        helper.getFamilyDao().create(familiesList.get(i));
                                    }
                                    // Folks are inserted after their family row. An exception on
                                    // one family is caught, so the remaining families are still
                                    // stored.
                                    for (Folk liveFolk : familiesList.get(i).getFolks()) {
                                        helper.getFolkDao().create(liveFolk);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The screen is refreshed from the database rather than from familiesList,
                        // so the list shown matches the stored rows.
                        reloadFamilies();
                    }

                } catch (Exception e) {
                    DialogUtil.dismissProgress();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                familyListView.onRefreshComplete();
                DialogUtil.dismissProgress();
                ErrorHandler.handleError(error, MyFamilyActivity.this);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, logTag);
    }

    /**
     * Picks the endpoint by comparing memberId with the account's user id. For user id 42,
     * memberId "42" sends logoutFamily and the user leaves; any other id sends kickOutMember. The
     * same comparison picks the progress and success texts. On ret 0 the list is reloaded from the
     * server.
     */
    private void removeMember(final String familyId, final String memberId) {
        Map<String, String> params = new HashMap<String, String>();
        String url = "";
        String commandType = "";
        if (memberId.equals(String.valueOf(currentAccount.getUserId()))) {
            commandType = "logoutFamily";
            url = ApiConfig.logoutFamilyUrl;
            DialogUtil.showProgress("正在退出...", this);
        } else {
            commandType = "kickOutMember";
            url = ApiConfig.kickOutMemberUrl;
            DialogUtil.showProgress("正在移出...", this);
        }
        params.put("commandtype", commandType);
        params.put("memberId", memberId);
        params.put("familyId", familyId);
        JsonPostRequest request = new JsonPostRequest(url, 1, params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                DialogUtil.dismissProgress();
                try {
                    int ret = response.optInt("ret");
                    if (ret == 0) {
                        if (memberId.equals(String.valueOf(currentAccount.getUserId()))) {
                            ToastHelper.showToast(MyFamilyActivity.this, "退出成功！");
                        } else {
                            ToastHelper.showToast(MyFamilyActivity.this, "移除成功！");
                        }
                        loadFamilies(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                ErrorHandler.handleError(error, MyFamilyActivity.this);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, logTag);
    }

    /**
     * Must run after setContentView. Pull-to-refresh triggers a server reload with no progress
     * dialog.
     */
    private void bindViews() {
        noDataLayout = (RelativeLayout) findViewById(R.id.my_family_rl_no_data);
        addFriendLayout = (RelativeLayout) findViewById(R.id.my_family_rl_add_friend);
        noDataInviteButton = (TextView) findViewById(R.id.my_family_bt_no_data_invite);
        familyListView = (PullToRefreshListView) findViewById(R.id.my_family_lv_data);
        familyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFamilies(false);
            }
        });
        addFriendLayout.setOnClickListener(this);
        noDataInviteButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Order matters: families and the adapter must exist before reloadFamilies, whose task writes
     * into them, and currentAccount must be set before that task queries by user id. Cached
     * relations are read before the server copy is requested, so the picker has data even if that
     * request fails.
     */
    private void initData() {
        setTitleText("我的家庭");
        families = new ArrayList<Family>();
        familyAdapter = new FamilyListAdapter(this);
        familyListView.setAdapter(familyAdapter);
        familyAdapter.setListener(this);
        currentAccount = TApplication.getInstance().getDefaultAccount();
        registerReceiver(refreshReceiver, new IntentFilter("action_refresh_my_family"));
        // Makes the first local result start one network load; see FamilyLoadTask.onPostExecute.
        needsRefresh = true;
        reloadFamilies();
        loadLocalRelations();
        loadAppellations();
    }

    /**
     * The previous task goes to CommonUtils.cancelTask before the field is replaced, so onDestroy
     * only handles the latest task.
     */
    private void reloadFamilies() {
        CommonUtils.cancelTask(familyLoadTask);
        familyLoadTask = new FamilyLoadTask();
        familyLoadTask.execute();
    }

    /**
     * Stores the raw JSON under userId + "_relations" for loadLocalRelations and replaces the
     * in-memory list. This happens only on ret 0 with a non-empty array, and an empty parse keeps
     * the old list. If the dialog is already built it receives the list even when nothing new
     * arrived.
     */
    private void loadAppellations() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "myFamilyAppellationList");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.myFamilyAppellationListUrl, 1, params, true, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int ret = response.optInt("ret");
                    if (ret == 0) {
                        JSONArray relationArray = response.optJSONArray("familyAppellationList");
                        if (relationArray != null && relationArray.length() > 0) {
                            if (relationPrefs == null) {
                                relationPrefs = TApplication.getInstance().getApplication().getSharedPreferences("family_relations", Activity.MODE_PRIVATE);
                            }
                            SharedPreferences.Editor edit = relationPrefs.edit();
                            edit.putString(TApplication.getInstance().getCurrentUserId() + "_relations", relationArray.toString());
                            edit.commit();

                            if (familyRelations == null) {
                                familyRelations = new ArrayList<FamilyRelation>();
                            }
                            List<FamilyRelation> relations = FamilyRelation.parseFromJsonArray(relationArray);
                            if (relations != null && !relations.isEmpty()) {
                                familyRelations.clear();
                                familyRelations.addAll(relations);
                            }
                        }
                        if (appellationDialog != null) {
                            appellationDialog.setRelations(familyRelations);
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
     * Reads the cached relation JSON for the current user. If the text is missing or not a JSON
     * array, parsing throws and is caught, and familyRelations keeps its previous value, which may
     * be null.
     */
    private void loadLocalRelations() {
        if (relationPrefs == null) {
            relationPrefs = TApplication.getInstance().getApplication().getSharedPreferences("family_relations", Activity.MODE_PRIVATE);
        }
        String familyRelationString = relationPrefs.getString(TApplication.getInstance().getCurrentUserId() + "_relations", "");
        try {
            JSONArray relationArray = new JSONArray(familyRelationString);
            if (familyRelations == null) {
                familyRelations = new ArrayList<FamilyRelation>();
            }
            List<FamilyRelation> relations = FamilyRelation.parseFromJsonArray(relationArray);
            if (relations != null && !relations.isEmpty()) {
                familyRelations.clear();
                familyRelations.addAll(relations);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the cropped file as a multipart part together with avatarFamilyId. Nothing is sent
     * when the crop produced no file. On ret 0 a full reload with progress brings the list up to
     * date with the server.
     */
    private void uploadAvatar() {
        File file = new File(croppedAvatarPath);
        if (file != null && file.exists()) {
            DialogUtil.showProgress("修改中...", this);
            List<KeyValueEntry> params = new ArrayList<KeyValueEntry>();
            params.add(new KeyValueEntry("commandtype", "modifyFamilyAvatar", 1));
            params.add(new KeyValueEntry("fileupload", file, 2));
            params.add(new KeyValueEntry("familyId", avatarFamilyId, 1));
            MultipartRequest avatarRequest = new MultipartRequest(ApiConfig.modifyFamilyAvatarUrl, 1, params, true, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    DialogUtil.dismissProgress();
                    try {
                        int ret = response.optInt("ret");
                        if (ret == 0) {
                            ToastHelper.showToast(MyFamilyActivity.this, "修改成功！");
                            loadFamilies(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtil.dismissProgress();
                    ErrorHandler.handleError(error, MyFamilyActivity.this);
                }
            });
            TApplication.getInstance().addToRequestQueue(avatarRequest, logTag);
        }
    }

    /**
     * Builds a new bottom dialog on every call, full width and without padding. It offers camera
     * (request 1005), album (1006) or cancel, and each choice dismisses the dialog before acting.
     */
    private void showAvatarDialog() {
        avatarDialog = new CustomDialog(context, true);
        avatarDialog.setCustomView(R.layout.pic_select_dlg);
        Window window = avatarDialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout dialogPanel = (LinearLayout) avatarDialog.findViewById(R.id.dialog_layout);
        dialogPanel.setPadding(0, 0, 0, 0);
        final Button takePhotoButton = (Button) avatarDialog.findViewById(R.id.btnTakePhoto);
        final Button albumButton = (Button) avatarDialog.findViewById(R.id.btnAlbum);
        Button cancelButton = (Button) avatarDialog.findViewById(R.id.btnCancel);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each photo button logs two click events, a fixed one and one carrying the
                // button's text.
                StatisticsLogger.getInstance(context).logClick("CSPhotoBtn", "拍照", "", "", "");
                avatarDialog.dismiss();
                StatisticsLogger.getInstance(context).logClick("MFVSelectCamera", takePhotoButton.getText().toString(), "", "", "");
                CameraLauncher.openCamera(MyFamilyActivity.this, 1005);
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick("CSPhotoLibraryBtn", "相册", "", "", "");
                avatarDialog.dismiss();
                StatisticsLogger.getInstance(context).logClick("MFVSelectPhoto", albumButton.getText().toString(), "", "", "");
                CameraLauncher.openAlbum(MyFamilyActivity.this, 1006);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick("CSCancelBtn", "取消", "", "", "");
                avatarDialog.dismiss();
            }
        });

        avatarDialog.setCancelable(true);
        avatarDialog.show();

    }

    /**
     * Joins the phones of every member of every family with commas, for AddFamilyFolkActivity. The
     * builder's content decides whether a comma is needed, so leading empty phones add nothing.
     * For example, phones "", "p1", "p2" give "p1,p2", while "p1", "", "p2" give "p1,,p2".
     */
    private String collectInvitedPhones() {
        StringBuilder invitedPhones = new StringBuilder();
        if (families != null && !families.isEmpty()) {
            for (Family family : families) {
                if (family.getFolks() != null && !family.getFolks().isEmpty()) {
                    for (Folk folk : family.getFolks()) {
                        if (TextUtils.isEmpty(invitedPhones.toString())) {
                            invitedPhones.append(folk.getPhone());
                        } else {
                            invitedPhones.append(",").append(folk.getPhone());
                        }
                    }
                }
            }
        }
        return invitedPhones.toString();
    }

    /**
     * Fills the page statistics record. User type is G when logged in and R otherwise. The source
     * comes from the keyPageUrl and keyPageTitle extras when keyPageUrl is non-empty, and
     * otherwise from the page stack's current entry.
     */
    @Override
    protected void loadData() {
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        pageLog.userType = isLoggedIn() ? "G" : "R";
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getCurrentPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getCurrentPageTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "MyFamilyViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.getCurrentTime();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    /**
     * Remembers which family's avatar to change, because the id must survive the camera or album
     * activity and the crop that follow.
     */
    @Override
    public void onHeadClick(int i) {
        StatisticsLogger.getInstance(context).logClick("MFVEditFamilyAvatarBtn", "编辑头像", "", "", "");
        avatarFamilyId = families.get(i).getId() + "";
        showAvatarDialog();
    }

    /**
     * Writes the crop result to a fixed file under HEADIMAGEFILE, so each crop overwrites the
     * previous one. croppedAvatarPath is taken from that same Uri so the 1007 result can upload
     * it.
     */
    public void startCrop(Uri uri) {
        // 打开图片剪裁窗口
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source Uri is passed through CameraLauncher.grantedUri together with the intent
        // before being set as its data.
        intent.setDataAndType(CameraLauncher.grantedUri(this, intent, uri), "image/*");
        // 是否可剪裁
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        cropOutputUri = Uri.parse("file:///" + TApplication.HEADIMAGEFILE + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        croppedAvatarPath = cropOutputUri.getPath();
        // 开启一个带有返回值的Activity，请求码为1007
        startActivityForResult(intent, 1007);
    }

    /**
     * The dialog is built on first use with that row's name; later calls only reset its text. OK
     * checks the trimmed text: if it is empty or contains a single quote, a toast appears and the
     * dialog stays open. Unchanged text just closes the dialog, and anything else closes it and
     * calls modifyFamilyName.
     */
    @Override
    public void onNameEditClick(final TextView nameView, final int i) {
        StatisticsLogger.getInstance(context).logClick("MFVEditFamilyNameBtn", "编辑名称", "", "", "");
        familyNameView = nameView;
        familyNameIndex = i;
        if (familyNameDialog == null) {
            familyNameDialog = new EditTextDialog(MyFamilyActivity.this, 7, "请输入名称", StringUtils.nullToEmpty(nameView.getText().toString()), "取消", "确定");
            familyNameDialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    familyNameDialog.dismiss();
                }
            });
            familyNameDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String familyName = familyNameDialog.getEditText().getText().toString().trim();
                    if (TextUtils.isEmpty(familyName)) {
                        ToastUtils.showTextToast(MyFamilyActivity.this, "请输入名称");
                    } else if (familyName.contains("'")) {
                        ToastUtils.showTextToast(MyFamilyActivity.this, "名称不能有特殊字符");
                    } else if (familyName.equals(familyNameView.getText().toString())) {
                        familyNameDialog.dismiss();
                    } else {
                        familyNameDialog.dismiss();
                        modifyFamilyName(familyNameDialog.getEditText().getText().toString(), familyNameView, familyNameIndex);
                    }

                }
            });
        } else {
            familyNameDialog.getEditText().setText(StringUtils.nullToEmpty(nameView.getText().toString()));
        }
        familyNameDialog.show();
    }

    /**
     * The picker is created once, so its listener uses familyIndex, folkIndex and appellationView
     * from the latest click. The row's current relation is preselected, and show is skipped if the
     * dialog is already visible.
     */
    @Override
    public void onMemberEditClick(TextView editText, int i, int j) {
        StatisticsLogger.getInstance(context).logClick("MFVEditFamilyMemberAppellationBtn", editText.getText().toString(), "", "", "");
        familyIndex = i;
        folkIndex = j;
        appellationView = editText;
        if (appellationDialog == null) {
            // Built with whatever familyRelations holds now; loadAppellations later pushes its
            // list in through setRelations.
            appellationDialog = new FamilyRelationDialog(this, familyRelations, new FamilyRelationDialog.OnRelationSelectedListener() {

                @Override
                public void onRelationSelected(String key, String value) {
                    appellationDialog.dismiss();
                    StatisticsLogger.getInstance(MyFamilyActivity.this).logClick("MFVSelectSureAppellationBtn", value, "", "", "");
                    modifyMemberTitle(appellationView, familyIndex, folkIndex, key, value);
                }
            });
        }
        appellationDialog.selectByName(families.get(i).getFolks().get(j).getRelation());
        if (!appellationDialog.isShowing()) {
            appellationDialog.show();
        }
    }

    /**
     * Passes its first argument to removeMember as the family id and its second as the member id.
     */
    @Override
    public void onFolksSelected(String memberId, String id) {
        StatisticsLogger.getInstance(context).logClick("MFVDeleteFamilyMemberBtn", "退出", "", "", "");
        removeMember(memberId, id);
    }

    /**
     * Stamps the leave time on the record built in loadData and sends the update.
     */
    @Override
    protected void releaseResources() {
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.getCurrentTime();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    /**
     * Opens AddFamilyFolkActivity for family i with request code 0, passing all member phones and
     * that family's id. A RESULT_OK return reloads the list.
     */
    @Override
    public void onExitFamilyClick(int i) {
        String invitedPhones = collectInvitedPhones();
        Intent addIntent = new Intent(MyFamilyActivity.this, AddFamilyFolkActivity.class);
        addIntent.putExtra("invitedPhones", StringUtils.nullToEmpty(invitedPhones));
        addIntent.putExtra("familyId", families.get(i).getId() + "");
        startActivityForResult(addIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera result: the photo is read from the app's upload output file and then cropped.
            case 1005: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                startCrop(Uri.fromFile(new File(app.getUploadImageOutputFile().toString())));
                break;
            }
            // Album result, checked by data rather than resultCode. From KitKat on, the returned
            // Uri is turned into a file path, and an empty path skips the crop; older versions
            // crop the Uri directly.
            case 1006: {
                if (data != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String path = ImagePathUtil.getPathFromUri(this, data.getData());
                        if (!TextUtils.isEmpty(path)) {
                            startCrop(Uri.fromFile(new File(path)));
                        }
                    } else {
                        startCrop(data.getData());
                    }

                }
                break;
            }
            // Crop result: uploads the file at croppedAvatarPath, and any exception is only
            // logged.
            case 1007: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    File phone = new File(croppedAvatarPath);
                    uploadAvatar();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
                break;
            }
            // Return from AddFamilyFolkActivity, opened by onExitFamilyClick or the invite views.
            case 0:
                if (resultCode == RESULT_OK) {
                    loadFamilies(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both invite views open AddFamilyFolkActivity the same way, with request code 0 but no
     * familyId, unlike onExitFamilyClick.
     */
    @Override
    public void onClick(View v) {
        Intent addIntent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.my_family_bt_no_data_invite:
                StatisticsLogger.getInstance(context).logClick("MFVAddFamilyMemberBtn", "邀请", "", "", "");
                String invitedPhones = collectInvitedPhones();
                addIntent = new Intent(MyFamilyActivity.this, AddFamilyFolkActivity.class);
                addIntent.putExtra("invitedPhones", StringUtils.nullToEmpty(invitedPhones));
                startActivityForResult(addIntent, 0);
                break;
            case R.id.my_family_rl_add_friend:
                StatisticsLogger.getInstance(context).logClick("MFVAddFamilyMemberBtn", "邀请", "", "", "");
                invitedPhones = collectInvitedPhones();
                addIntent = new Intent(MyFamilyActivity.this, AddFamilyFolkActivity.class);
                addIntent.putExtra("invitedPhones", StringUtils.nullToEmpty(invitedPhones));
                startActivityForResult(addIntent, 0);
                break;
            default:
                break;
        }
    }

    /**
     * setContentView must come before bindViews, and bindViews before initData, which uses the
     * bound list view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family);
        bindViews();
        initData();
    }

    /**
     * Cancels the pending load and unregisters the receiver that initData registered.
     */
    @Override
    protected void onDestroy() {
        CommonUtils.cancelTask(familyLoadTask);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Reads the account's cached families, ordered by isManager descending so higher values come
     * first, then attaches each family's folks with a second query per family. A SQLException is
     * only printed, and whatever was read so far is returned.
     */
    private class FamilyLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            DatabaseHelper helper = DatabaseHelper.getInstance(MyFamilyActivity.this);
            List<Family> loadedFamilies = new ArrayList<Family>();
            try {
                QueryBuilder<Family, Integer> familyQueryBuilder = helper.getFamilyDao().queryBuilder();
                familyQueryBuilder.orderBy("isManager", false).where().eq("userId", currentAccount.getUserId());
                List<Family> familiesTemp = familyQueryBuilder.query();
                if (familiesTemp != null) {
                    loadedFamilies.addAll(familiesTemp);
                }
                for (Family family : loadedFamilies) {
                    QueryBuilder<Folk, Integer> folkQueryBuilder = helper.getFolkDao().queryBuilder();
                    // familyId is matched against the string form of the family id.
                    folkQueryBuilder.where().eq("userId", currentAccount.getUserId()).and().eq("familyId", family.getId() + "");
                    family.setFolks(folkQueryBuilder.query());
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            return loadedFamilies;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            families.clear();
            families.addAll((List<Family>) result);
            familyAdapter.setFamilies(families);
            if (familyAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                familyListView.setVisibility(View.GONE);
                addFriendLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                familyListView.setVisibility(View.VISIBLE);
                if (familyAdapter.getCount() == 1 && familyAdapter.getFamily(0).getIsManager() == 0) {
                    addFriendLayout.setVisibility(View.VISIBLE);
                } else {
                    addFriendLayout.setVisibility(View.GONE);
                }
            }
            // Only the first load after initData starts a server request, with progress only when
            // the cache was empty. Clearing the flag stops the reload caused by that request's
            // response from starting yet another request.
            if (needsRefresh) {
                loadFamilies(familyAdapter.getCount() == 0 ? true : false);
            }
            needsRefresh = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
