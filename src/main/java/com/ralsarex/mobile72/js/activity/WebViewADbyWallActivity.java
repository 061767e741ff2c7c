/*
 * Shows a remote web page in a WebView, loading it with a POST whose form body carries signed
 * account parameters, and sets up the title bar's right-hand control according to intent extras.
 * That control is one of three: a popup menu with upload and share entries, a plain share button,
 * or an upload-picture button. Uploads are gated on the activity status flag and start the camera,
 * and a return with request code 1009 re-posts the page with freshly signed parameters. Sharing
 * goes through OnekeyShare, with completed shares logged to the server by a Volley request tagged
 * with TAG. onDestroy tears down the WebView, cancels those requests and, when opened from a
 * notification as the task's only activity, starts MainActivity.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.util.Logger;
import com.ralsarex.common.util.UriPathHelper;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.WonderExercise;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.AltParamSigner;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DesCipher;
import com.ralsarex.mobile72.js.utils.FullscreenChromeClient;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.PopMenu;
import com.ralsarex.ui.widget.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Acts as its own click listener: the back button, the "set" button and the search icon are all
 * routed through onClick by view id.
 */
public class WebViewADbyWallActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = WebViewADbyWallActivity.class.getSimpleName();

    /**
     * Compared with the "from" intent extra in onCreate; a match sets fromNotify to 1, which
     * onDestroy checks.
     */
    public static String FROM_NOTIFY = "from_notify";

    private WebView webView;

    private Button rightButton;

    private ImageView searchButton;

    private CustomDialog picDialog;

    private long subId;

    /**
     * Read from the "flag" extra with default 1; 2 and 0 block uploads with a toast, and any other
     * value opens the picture dialog.
     */
    private int status;

    /**
     * Only created in the isPhWall branch, which is also the only branch that attaches a listener
     * to the search icon, so onClick never reaches it while it is null.
     */
    private PopMenu popupMenu;

    /**
     * Deserialized from the "wdinfo" extra; the share dialog and logShare read its id, title,
     * picture URL and detail URL.
     */
    private WonderExercise exercise;

    /**
     * Body of the re-post made after returning with request 1009; it keeps its previous value if
     * encoding fails there.
     */
    private String postData = "";

    /**
     * Target of every POST; set from the "url" extra in onCreate.
     */
    private String url = "";

    private int fromNotify = 0;

    /**
     * Takes precedence over needRightShare when both are true.
     */
    private boolean isPhWall = false;

    private boolean needRightShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String _fromNotify = getIntent().getStringExtra("from");
        // Only the exact FROM_NOTIFY value counts; any other non-blank value leaves fromNotify at
        // 0.
        if (!StringUtils.isBlank(_fromNotify) && FROM_NOTIFY.equals(_fromNotify))
        {
            fromNotify = 1;
        }
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        // Falls back to a fixed default title when the extra is missing or empty.
        if (TextUtils.isEmpty(title))
        {
            title = "详情";
        }
        subId = getIntent().getLongExtra("subid", -1);

        status = getIntent().getIntExtra("flag", 1);
        isPhWall = getIntent().getBooleanExtra("is_phwall", false);
        exercise = (WonderExercise) getIntent().getSerializableExtra("wdinfo");

        needRightShare = getIntent().getBooleanExtra("need_right_share", false);

        setTitleText(title);

        findViewById(R.id.back).setOnClickListener(this);

        // The prefix test admits both http and https. On failure only a toast is shown and webView
        // stays null, which is why the lifecycle methods below check it.
        if (!url.startsWith("http"))
        {
            ToastHelper.showToast(this, "地址格式不对");
        }
        else
        {
            Logger.info("--->WebViewADbyWallActivity, isPhWall=" + isPhWall + " needRightShare=" + needRightShare);
            // Picks one of three right-hand controls; for example isPhWall=true with
            // needRightShare=true gives the popup menu and no share button.
            if(isPhWall){
                searchButton = (ImageView) findViewById(R.id.btn_search);
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setOnClickListener(this);

                // 创建弹出菜单
                popupMenu = new PopMenu(this);
                // 设置弹出菜单的菜单项
                String[] items = {"上传图片", "分享"};
                // Item order matters: index 0 maps to the upload path and index 1 to the share
                // dialog in the listener below.
                popupMenu.setItems(items);
                // 设置点击事件
                popupMenu.setItemSelectedListener(new PopMenu.OnPopMenuItemSelectedListener() {
    
                    @Override
                    public void onItemSelected(int index)
                    {
                        Logger.trace("---> index=" + index);
                        switch (index)
                        {
                            case 0:
                                checkActivityStatus();
                                break;
                            case 1:
                                showShareDialog();
                                break;
                            default:
                                Logger.trace("---> invalid index=" + index);
                                break;
                        }
                    }
                });
            }else if(needRightShare){
                // Reuses the "set" button; onClick checks needRightShare again to decide between
                // sharing and uploading.
                rightButton = (Button) findViewById(R.id.set);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("分享");
                rightButton.setOnClickListener(this);
            }else{
                rightButton = (Button) findViewById(R.id.set);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("上传图片");
                rightButton.setOnClickListener(this);
            }


            webView = (WebView) findViewById(R.id.webView);

            // Replaced by the FullscreenChromeClient set a few lines later; the last client set is
            // the one the WebView uses.
            webView.setWebChromeClient(new WebChromeClient());

            // 非 http:// 和 https:// 的链接交给外部应用打开
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  // Returning false lets the WebView load http and https links itself. Any other
                  // scheme is handed to an ACTION_VIEW intent, and returning true stops the
                  // WebView from trying to load it.
                  if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                  } else {
                      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                      try {
                          startActivity(intent);
                      } catch (ActivityNotFoundException e) {
                          e.printStackTrace();
                      }
                    return true;
                  }
                }
              });

            // removeJavascriptInterface exists from API 11, so the three named bridges are removed
            // only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");

                webView.removeJavascriptInterface("accessibility");

                webView.removeJavascriptInterface("accessibilityTraversal");
            }

            // 全屏
            final FullscreenChromeClient mFullscreenChromeClient = new FullscreenChromeClient(this);

            webView.setWebChromeClient(mFullscreenChromeClient);

            WebSettings webPageSettings = webView.getSettings();

            // 启用javascript
            webPageSettings.setJavaScriptEnabled(true);

            webPageSettings.setSavePassword(false);

            // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
            // content.
            webPageSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Runs last so the first load happens with JavaScript and the cache mode already
            // configured.
            postWebData();
        }
    }

    /**
     * Builds an x-www-form-urlencoded body from ShareHelper's signed parameters and posts it to
     * url. The five server values are URL-encoded individually, and origin=K12 and osType=aa are
     * appended as fixed fields, giving
     * "commandtype=..&extend=..&origin=K12&sig=..&secretStr=..&secretVersion=..&osType=aa".
     */
    private void postWebData() {
        String params = "";
        String sig = null;
        String extend = null;
        String secretStr = null;
        String secretVersion = null;
        HashMap<String, String> signedParams = ShareHelper.emptyParams();
        HashMap<String, String> allParams = null;
        // When emptyParams returns null a fresh signed set is built; otherwise the signed set is
        // derived from the returned map.
        if(signedParams == null){
            allParams = ShareHelper.buildSignedParams();
        }else{
           allParams = ShareHelper.buildSignedParamsFrom(signedParams);
        }
        try {
            String commandType = URLEncoder.encode(allParams.get("commandtype"), "UTF-8");
            extend = URLEncoder.encode(allParams.get("extend"), "UTF-8");
            sig = URLEncoder.encode(allParams.get("sig"), "UTF-8");
            secretStr = URLEncoder.encode(allParams.get("secretStr"), "UTF-8");
            secretVersion = URLEncoder.encode(allParams.get("secretVersion"), "UTF-8");
            params = "commandtype=" + commandType + "&"
                    + "extend=" + extend  + "&" + "origin=K12" + "&"
                    + "sig=" + sig + "&" + "secretStr=" + secretStr  + "&" 
                    + "secretVersion=" + secretVersion + "&osType=aa";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the page is still posted, with an empty body.
            params = "";
        }
        // postUrl issues a POST with these bytes as the request body and loads the response in the
        // WebView.
        webView.postUrl(url, EncodingUtils.getBytes(params, "utf-8"));
    }


    /**
     * Joins user id, user type, the current time and a random long with commas, e.g.
     * "userId,userType,now,random", then DES-encrypts the result with a fixed key. The random part
     * makes each value differ, and null is returned if encryption throws.
     */
    private String buildExtendSign()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(this.getDefaultAccount().getUserId()).append(",").append(this.getDefaultAccount().getUserType())
                .append(",").append(CommonUtils.formatNow(null)).append(",").append(CommonUtils.randomLong());
        String extend = null;
        try
        {
            extend = DesCipher.encryptWithFixedKey(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return extend;
    }

    /**
     * Shows a bottom-anchored, full-width sheet with take-photo, album and cancel buttons; each
     * button dismisses the dialog first.
     */
    private void showPicSelectDialog(){
        picDialog = new CustomDialog(this, true);
        picDialog.setCustomView(R.layout.pic_select_dlg);
        Window window = picDialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        LinearLayout mainbox = (LinearLayout) picDialog
                .findViewById(R.id.dialog_layout);

        // Zero padding lets the sheet's content reach the screen edges.
        mainbox.setPadding(0, 0, 0, 0);

        Button btnTakePhoto = (Button) picDialog.findViewById(R.id.btnTakePhoto);
        Button btnAlbum = (Button) picDialog.findViewById(R.id.btnAlbum);
        Button btnCancel = (Button) picDialog.findViewById(R.id.btnCancel);

        btnTakePhoto.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                picDialog.dismiss();
                // Request code 1005 is the one onActivityResult routes to handleTakePhotoResult.
                CameraLauncher.takePhoto(WebViewADbyWallActivity.this, 1005);
            }
        });
        btnAlbum.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                picDialog.dismiss();
                // The album button only dismisses and shows a toast through ToastUtils; it does
                // not start a picker.
                ToastUtils.showResToast(WebViewADbyWallActivity.this, 3);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                picDialog.dismiss();
            }
        });
        picDialog.setCancelable(true);
        picDialog.show();
    }

    /**
     * Reports a share to shareLogUrl with the user id and type, the exercise id as shareTypeId,
     * shareType 2 and the platform label. Both the response and the error are ignored.
     */
    private void logShare(String whichPlatform) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "shareLog");
        params.put("userId", "" + app.getDefaultAccount().getUserId());
        params.put("userType", "" + app.getDefaultAccount().getUserType());
        params.put("shareTypeId", String.valueOf(exercise.getId()));
        params.put("shareType", String.valueOf(2));
        params.put("shareToName", whichPlatform);
        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.shareLogUrl,
                Request.Method.POST, params, true, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Tagging with TAG lets onDestroy cancel the request if it is still pending.
        TApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Configures and shows the OnekeyShare grid for the current exercise, with one platform hidden
     * and two custom entries added for SMS and class sharing.
     */
    private void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.setTitle(exercise.getTitle());
        // The image URL is set only from the load callback: the picture URL on success and an
        // empty string on failure.
        ImageLoader.getInstance().loadImage(exercise.getPicUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                oks.setImageUrl("");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                oks.setImageUrl(exercise.getPicUrl());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        oks.setUrl(exercise.getDetailUrl());

        String intro = exercise.getTitle();
        // Blank titles become empty, and titles over 20 characters are cut; for example a
        // 25-character title becomes its first 20 characters plus "...", 23 in all.
        if(StringUtils.isBlank(intro)){
            intro = "";
        }else if(intro.length() > 20){
            intro = intro.substring(0, 20) + "...";
        }
        oks.setText(intro);
        oks.setSilent(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // ShareCallback logs only completed shares from the SDK's own platforms; the custom
        // entries below do not go through it.
        oks.setCallback(new ShareCallback());


        // The SMS entry opens a compose screen for no fixed recipient, with the detail URL in the
        // body, and then logs the share itself under its own label.
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.short_sms), BitmapFactory.decodeResource(getResources(), R.drawable.short_sms), "短信", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "我在和教育客户端看到一个很好的文章推荐给你："+exercise.getDetailUrl());
                startActivity(intent);
                logShare("短信");
            }
        });

        // The class entry passes the exercise fields to SharetoClassActivity, using the same
        // shareType 2 as logShare, and logs nothing here.
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.bjkj), BitmapFactory.decodeResource(getResources(), R.drawable.bjkj), "班级+", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebViewADbyWallActivity.this, SharetoClassActivity.class);
                intent.putExtra("id", exercise.getId());
                intent.putExtra("sharedPicurl", exercise.getPicUrl());
                intent.putExtra("shareTitle", exercise.getTitle());
                intent.putExtra("sharedUrl", exercise.getDetailUrl());
                intent.putExtra("shareType", 2);
                startActivity(intent);
            }
        });

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Listener for OnekeyShare outcomes: cancel is ignored, completion is logged and errors are
     * only printed.
     */
    class ShareCallback implements PlatformActionListener {

        @Override
        public void onCancel(Platform platform, int i) {
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            String whichPlatform = "";
            // A null platform is recorded under the fixed label "Wechat"; otherwise the platform's
            // own name is used.
            if(platform == null){
                whichPlatform = "Wechat";
            }else{
                whichPlatform = platform.getName();
            }
            logShare(whichPlatform);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {   
        // Request codes: 1005 comes from the camera launcher, 3 only logs the resolved file path,
        // and 1009 reloads the page.
        switch (requestCode)
        {
            case 1005:
            	if (resultCode == RESULT_OK)
            	{
            		handleTakePhotoResult(data);
            	}
                break;
            case 3:
                if (data != null)
                {
                    // 从返回的Uri中获取图片的真实路径
                    String filePath = UriPathHelper.getPath(this, data.getData());
                    Logger.info("filePath:" + filePath);
                }
                break;
            case 1009:
                // Re-posts with a different body from the first load: a fresh encrypted extend,
                // origin "activitys", and a signature from AltParamSigner over those two fields.
                // This case has no break and falls into default, which only breaks.
                if(webView != null){
                    Logger.info("从上传界面返回，刷新界面");
                    needRefresh = false;
                    String extend = buildExtendSign();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("extend", extend);
                    params.put("origin", "activitys");
                    String sig = AltParamSigner.sign(params);
                    Logger.debug("url:" + url);
                    Logger.debug("extend:" + extend);
                    Logger.debug("origin:" + "activitys");
                    Logger.debug("sig:" + sig);
                    try
                    {
                        // Only extend and sig are encoded; origin is a fixed literal that needs no
                        // encoding.
                        postData = "extend=" + URLEncoder.encode(extend, "UTF-8") + "&origin=activitys&sig="
                                + URLEncoder.encode(sig, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
                }
            default:
                break;

        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.set:
                // With needRightShare the button shares; otherwise it applies the same status gate
                // as checkActivityStatus.
                if(needRightShare){
                    showShareDialog();
                }else{
                    if (status == 2) {
                        ToastHelper.showToast(this, "活动未开始");
                    }else if (status == 0){
                        ToastHelper.showToast(this, "活动已结束");
                    }else{
                        showPicSelectDialog();
                    }
                }
                break;
            case R.id.btn_search:
                // 在点击的View下面展示
                popupMenu.showAt(v, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Gate for uploads: status 2 and 0 each show a toast, and any other value opens the picture
     * dialog.
     */
    private void checkActivityStatus() {
        if (status == 2) {
            ToastHelper.showToast(this, "活动未开始");
        }else if (status == 0){
            ToastHelper.showToast(this, "活动已结束");
        }else{
            showPicSelectDialog();
        }
    }

    private void handleTakePhotoResult(Intent data)
    {
        Logger.info("onTakePhotoSucced:" + data);
        // Only logs the application's upload output file; nothing is uploaded here.
        Logger.info("filePath:" + app.getUploadImageOutputFile().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down only if it was created, and the WebView database files are
        // deleted along with it.
        if(webView != null){
            webView.clearCache(true); 
            webView.clearHistory(); 
            webView.removeAllViews(); 
            webView.destroy(); 
            context.deleteDatabase("webview.db");  
            context.deleteDatabase("webviewCache.db");  
        }
        CommonUtils.setWebViewWindowManager(null);
        // Cancels pending share-log requests tagged with TAG.
        TApplication.getInstance().cancelPendingRequests(TAG);
        // When opened from a notification, finds the first running task whose base activity
        // belongs to this package.
        if (fromNotify == 1)
        {
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<RunningTaskInfo> runningTaskList = am.getRunningTasks(Integer.MAX_VALUE);
            RunningTaskInfo runningTaskInfo = null;
            Iterator<RunningTaskInfo> listIterator = runningTaskList.iterator();

            while (listIterator.hasNext())
            {
                runningTaskInfo = listIterator.next();
                if (runningTaskInfo.baseActivity.getPackageName().equals(getPackageName()))
                {
                    break;
                }
                else
                {
                    // Resetting to null means an exhausted loop with no match leaves
                    // runningTaskInfo null.
                    runningTaskInfo = null;
                }
            }

            Logger.debug("runningTaskInfo--" + runningTaskInfo);
            if (runningTaskInfo != null)
            {
                Logger.debug("runningTaskInfo-numActivities-" + runningTaskInfo.numActivities);
            }

            // A count of 1 means this activity is the task's last one, so MainActivity is started
            // instead of leaving the app; for example a count of 3 starts nothing.
            if (runningTaskInfo != null && runningTaskInfo.numActivities == 1)
            {
                // 说明要退出应用了
                Logger.debug("runningTaskInfo--" + runningTaskInfo.numActivities + ";" + runningTaskInfo.topActivity.getClassName() );
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Finishes on back and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    boolean needRefresh = false;

    @Override
    protected void onPause() {  
        super.onPause();  
        // Forwards the pause so the page stops with the activity; the null check covers the
        // rejected-URL path where no WebView was set up.
        if(webView != null){
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the page that onPause paused, under the same null guard.
        if(webView != null){
            webView.onResume();
        }
    }
}
