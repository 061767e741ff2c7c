/*
 * Hosts a web page in a WebView and connects it to native photo, crop, upload, share and
 * message-read features. The static start methods and intent builders pack extras.
 * readIntentExtras reads them in onCreate, and initViews then configures the WebView, attaches the
 * optional serialized JsBridgeContext, registers a broadcast receiver and calls loadUrl, which
 * either GETs the address or POSTs signed parameters. The page drives the activity back through
 * broadcast_action_h5 broadcasts (back, close, reload, title, picture pickers) and through
 * hideTitle. Photo and upload flows are startActivityForResult round trips that onActivityResult
 * dispatches by request code. The static jsonString and photoWallFlag are shared by all instances;
 * setUploadJson sets them and onDestroy clears them.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.base.util.Logger;
import com.ralsarex.base.util.UriPathHelper;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.bridge.JsBridgeContext;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.StorageUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.ImageCompressor;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.MessageReadUtil;
import com.ralsarex.mobile72.js.utils.compress.UriUtil;
import com.ralsarex.ui.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and shared by every instance: readIntentExtras overwrites it with the opening URL of
     * the newest page, and loadData reports whatever value it holds at the moment it runs.
     */
    public static String pageUrl = "h5详情";
    private String title;
    private RelativeLayout titleLayout;
    private String content;
    /**
     * Parsed from the hashMap's isShare entry; only the value 1 makes initViews show the share
     * button and wire it to shareFromPage.
     */
    private int shareFlag = 0;// 0:不显示按钮 1：显示按钮
    /**
     * Defaults to true when the isPost extra is absent, so loadUrl and reloadPage POST signed
     * parameters unless a caller passes false.
     */
    private boolean isPost = true;
    private TextView searchView;// 右侧搜索项
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Comes from the isfrom extra: 2 makes loadUrl submit the appToken, and 1 makes the title
     * bar's back button finish without consulting the page history.
     */
    private int fromType;// 判断是从哪里进入的.0:外链或者默认值
    /**
     * Caller parameters. Besides being signed into the POST body, the map's isShare, picUrl,
     * faxianID, content, type and isPlay keys drive sharing and the isPlay field. It is null when
     * no map was passed.
     */
    private HashMap<String, String> hashMap = null;
    /**
     * Set only when the intent carries a javascript extra. Several onActivityResult branches do
     * nothing while it is null.
     */
    private JsBridgeContext javascriptInterface = null;
    /**
     * Starts at 1, so the back button first tries WebView history. A key 12 broadcast replaces it
     * with the page's isgoBack value, and 0 then makes goBack finish.
     */
    private int goBackFlag = 1;
    /**
     * The string "1" shows the filter item at the right of the title bar; any other value,
     * including null, hides it.
     */
    private String isShowSearch = null;
    private ImageButton shareButton;
    private String shareType;
    private String pendingValue = "";
    // 默认的用户最初访问的页面,事实上页面有重定向的情况
    private String url;
    /**
     * Used as the MobclickAgent page name in onPause; when null or empty, onPause skips both
     * analytics calls.
     */
    private String className;
    /**
     * Holds at most one URL. shouldOverrideUrlLoading adds the first in-site link only while the
     * list is empty, and goBack removes it when it returns to the start page by reloading it.
     */
    private List<String> history = new ArrayList<String>();
    /**
     * Static, so setUploadJson can set it from outside an instance. It is sent as the jsonString
     * field of attachment uploads and attached to the openUploadAttachments intent; onDestroy
     * clears it.
     */
    private static String jsonString;// 传上来的参数
    /**
     * Static flag set by setUploadJson. While it is true, cropImage and the photo-wall results
     * send the image to the attachment upload instead of the photo wall or avatar upload, and each
     * of those paths resets it after one use.
     */
    private static boolean photoWallFlag;
    /**
     * True between onResume and onPause. The key 10 broadcast changes the title and search item
     * only while this is true, so instances in the background keep their own titles.
     */
    private boolean resumed = false;
    /**
     * Created with the main thread's looper, so both messages run there. Message 0 reloads the
     * start URL and is sent one second after an avatar upload. Message 1 shows the title bar when
     * obj is 1 and hides it for any other Integer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadUrl();
                    break;
                case 1:
                    if (titleLayout != null) {
                        // obj must be an Integer. sendProgress boxes its int argument, so
                        // hideTitle(1) sends 0 and the bar becomes GONE, while hideTitle(0) sends
                        // 1 and shows it.
                        titleLayout.setVisibility(((Integer) msg.obj) == 1 ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    break;
            }

        };
    };
    /**
     * Registered in initViews for broadcast_action_h5 and removed in onDestroy. The int extra key
     * selects the action and defaults to 0, which matches no case. Each live instance has its own
     * receiver, so every open page reacts to the same broadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_action_h5".equals(action)) {
                int index = intent.getIntExtra("key", 0);
                switch (index) {
                    case 12:// 用户点击返回，JS返回是否需要回退的标记
                        // A missing isgoBack extra reads as 0, so goBack then finishes the
                        // activity instead of navigating the WebView.
                        goBackFlag = intent.getIntExtra("isgoBack", 0);
                        goBack(goBackFlag);
                        break;
                    case 21:
                        showPicSelectDialog();
                        break;
                    case 13:
                        finish();
                        break;
                    case 14:
                        reloadPage();
                        break;
                    case 10:
                        if (resumed) {
                            // Title and search flag are stored even though only the visible state
                            // changes here, so the values survive until the next broadcast.
                            title = intent.getStringExtra("title");
                            isShowSearch = intent.getStringExtra("isShow_Search");
                            setTitleText(title);
                            if ("1".equals(isShowSearch)) {
                                searchView.setVisibility(View.VISIBLE);
                                searchView.setText("筛选");
                            } else {
                                searchView.setVisibility(View.GONE);
                            }
                        }

                        break;

                    case 30:
                        // updatePic stays true until an attachment upload succeeds;
                        // uploadAttachment then also saves the returned file URL as the account
                        // avatar and clears it.
                        updatePic = intent.getBooleanExtra("isUpdatePic", false);
                        showPicSelectDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Opens the page with isfrom 2, so loadUrl sends the appToken; a type of "4" loads the URL
     * with a plain GET instead. No isPost extra is set, but the isfrom 2 branch in loadUrl is
     * checked before isPost.
     */
    public static void startWithToken(Context context, String title, String url, String appToken, String type,
                                      JsBridgeContext javascriptInterface) {
        Intent startIntent = new Intent(context, NewWebViewActivity.class);
        startIntent.putExtra("title", title);
        startIntent.putExtra("url", url);
        startIntent.putExtra("appToken", appToken);
        startIntent.putExtra("type", type);
        startIntent.putExtra("javascript", javascriptInterface);

        startIntent.putExtra("isfrom", 2);
        if (javascriptInterface != null) {
            startIntent.putExtra("javascript", javascriptInterface);
        }

        context.startActivity(startIntent);
    }

    /**
     * isFrom 进入h5的来源类型：1 返回时直接关闭页面，2 使用appToken提交
     */
    public static void startWithFrom(Context context, String title, String url, boolean isPost,
                                     HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, int isFrom, String className) {
        // Carries the same extras as buildIntentWithFrom, with the caller choosing isFrom. With 1,
        // the title bar's back button finishes at once; any other value leaves back to goBack.
        Intent startIntent = new Intent(context, NewWebViewActivity.class);
        startIntent.putExtra("title", title);
        startIntent.putExtra("url", url);
        startIntent.putExtra("isPost", isPost);
        startIntent.putExtra("hashMap", hashMap);
        startIntent.putExtra("isfrom", isFrom);
        startIntent.putExtra("className", className);

        if (javascriptInterface != null) {
            startIntent.putExtra("javascript", javascriptInterface);
        }

        context.startActivity(startIntent);
    }

    public static void start(Context context, String title, String url, boolean isPost, HashMap<String, String> hashMap,
                             String className) {
        // Overload with no bridge; it opens with isfrom 0 through startWithClass.
        startWithClass(context, title, url, isPost, hashMap, null, className);
    }

    /** As startWithClass: the page gets the bridge under its interfaceName. */
    public static void start(Context context, String title, String url, boolean isPost, HashMap<String, String> hashMap,
                             JsBridgeContext javascriptInterface, String className) {
        startWithClass(context, title, url, isPost, hashMap, javascriptInterface, className);
    }

    /** The intent start would send, for callers that add extras (forWhat, id) first. */
    public static Intent newIntent(Context context, String title, String url, boolean isPost,
                                   HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, String className) {
        return buildIntent(context, title, url, isPost, hashMap, javascriptInterface, className);
    }

    public static void startWithClass(Context context, String title, String url, boolean isPost,
                                      HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, String className) {
        // Logs the address and delegates with isFrom 0, the default that lets back walk the page
        // history.
        Logger.debug("url1:" + url);
        startWithClassAndFrom(context, title, url, isPost, hashMap, javascriptInterface, className, 0);
    }

    public static void startWithClassAndFrom(Context context, String title, String url, boolean isPost,
                                             HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, String className, int isFrom) {
        // Same extras as buildIntentWithFrom, started directly. The bridge is put only when
        // non-null, so initViews finds no javascript key otherwise.
        Intent startIntent = new Intent(context, NewWebViewActivity.class);
        startIntent.putExtra("title", title);
        startIntent.putExtra("url", url);
        startIntent.putExtra("isPost", isPost);
        startIntent.putExtra("hashMap", hashMap);
        startIntent.putExtra("className", className);
        startIntent.putExtra("isfrom", isFrom);

        if (javascriptInterface != null) {
            startIntent.putExtra("javascript", javascriptInterface);
        }

        context.startActivity(startIntent);
    }

    public static void startWithChatId(Context context, String title, String url, boolean isPost,
                                       HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, String ms_type, String className) {
        // Adds the push type as key_pushmessage_chat_id but no forWhat or id. initViews may then
        // pick a fixed title from it, and handlePushAction only marks the push type read. The type
        // must be a decimal integer string, because both places read it with Integer.parseInt.
        Intent startIntent = new Intent(context, NewWebViewActivity.class);
        startIntent.putExtra("title", title);
        startIntent.putExtra("url", url);
        startIntent.putExtra("isPost", isPost);
        startIntent.putExtra("hashMap", hashMap);
        startIntent.putExtra("className", className);
        startIntent.putExtra("key_pushmessage_chat_id", ms_type);
        startIntent.putExtra("isfrom", 0);

        if (javascriptInterface != null) {
            startIntent.putExtra("javascript", javascriptInterface);
        }

        context.startActivity(startIntent);
    }

    public static void startWithPushId(Context context, String title, String url, boolean isPost,
                                       HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, String ms_type, String id,
                                       String className) {
        try {
            // Unlike startWithChatId, this also stores forWhat, which handlePushAction switches on
            // after the first page load, and the message id.
            Intent startIntent = new Intent(context, NewWebViewActivity.class);
            startIntent.putExtra("title", title);
            startIntent.putExtra("url", url);
            startIntent.putExtra("isPost", isPost);
            startIntent.putExtra("hashMap", hashMap);
            startIntent.putExtra("className", className);
            if (!TextUtils.isEmpty(ms_type)) {
                startIntent.putExtra("key_pushmessage_chat_id", ms_type);
                // 10006、10014、10018 统一按 10004 处理
                int type = Integer.parseInt(ms_type);
                int forWhat = (type == 10006 || type == 10014 || type == 10018) ? 10004
                        : type;
                startIntent.putExtra("forWhat", forWhat);
            }

            // Put even when null; idExtra later reads it back as text whatever its type.
            startIntent.putExtra("id", id);

            startIntent.putExtra("isfrom", 0);

            if (javascriptInterface != null) {
                startIntent.putExtra("javascript", javascriptInterface);
            }
            context.startActivity(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_webview);

        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The extras must be read before initViews, which uses title, url, shareFlag, isShowSearch
        // and the bridge extra to build the views and start loading.
        readIntentExtras();
        initViews();
        // firstLoad is already true from its initializer; onPageFinished clears it after running
        // handlePushAction once.
        firstLoad = true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.relativelayout1);
        searchView = (TextView) findViewById(R.id.tvSet);
        shareButton = (ImageButton) findViewById(R.id.set);
        // Turns a null title into an empty string before it is shown or used for sharing.
        title = TextUtils.isEmpty(title) ? "" : title;

        // A push type opens with a fixed title for four listed values and with the caller's title
        // for any other. The extra must parse as an integer, or Integer.parseInt throws here
        // during onCreate.
        if (getIntent().hasExtra("key_pushmessage_chat_id")) {
            int pushType = Integer.parseInt(getIntent().getStringExtra("key_pushmessage_chat_id"));
            switch (pushType) {
                case 10001:
                    setTitleText("话题");
                    break;
                case 10002:
                    setTitleText("活动");
                    break;
                case 10016:
                    setTitleText("品牌教育");
                    break;
                case 10017:
                    setTitleText("专家");
                    break;
                default:
                    setTitleText(title);
                    break;
            }
        } else {
            setTitleText(title);
        }
        findViewById(R.id.back).setOnClickListener(this);
        searchView.setOnClickListener(this);
        if ("1".equals(isShowSearch)) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setText("筛选");
        } else {
            searchView.setVisibility(View.GONE);
        }
        if (shareFlag == 1) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setImageResource(R.drawable.share_menu_top);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the image, title, content, start URL, share type and faxianId reach
                    // ShareHelper; shareType must be an integer string, because shareFromPage
                    // parses it.
                    shareFromPage(picUrl, title, "", content, url, shareType, "2", "", "", faxianId);
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network. JavaScript must be on for the page to
        // call the bridge added further down.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes three interface names that some older system WebViews register on their own,
            // so pages cannot call them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        CommonUtils.enablePageCache(settings);
        webView.setWebViewClient(new WebViewClient() {
            // Every navigation returns true, so the WebView never follows a link on its own: links
            // handed off go to an ACTION_VIEW intent, and in-site links are loaded explicitly
            // here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 处理http和https之外的协议及其他站点的链接（JS 接口只留给本页所在站点）
                if (!url.startsWith("http:") && !url.startsWith("https:")
                        || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(NewWebViewActivity.this.url).getHost())) {
                    // The test reads as (neither http nor https) or (host differs from the start
                    // URL's host). For example, a tel: link or an https link on another host opens
                    // in another app. If no app can handle it, the exception is swallowed and
                    // nothing happens.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        NewWebViewActivity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    Logger.debug("NewWebViewActivity" + "history add url:" + url);
                    // Records only the first in-site link, which goBack uses to tell when the user
                    // is one step from the start page.
                    if (history.size() == 0) {
                        history.add(url);
                    }
                    //只处理http和https协议链接
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // 证书校验失败时停止加载
                Logger.debug("onReceivedSslErroronReceivedSslErroronReceivedSslError");
                // Cancelling means any certificate error stops the request instead of letting the
                // page go on loading.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debug("webview loadresource:" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("webview onPageFinished:" + url);
                // handlePushAction runs once, after the first page finishes, whatever page that
                // was; later loads skip it.
                if (firstLoad) {
                    handlePushAction();
                    firstLoad = false;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.debug("NewWebViewActivity" + "history add url:" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("NewWebViewActivity", "errorCode=" + errorCode);
            }
        });
        // Shows full-screen video by swapping the WebView out of its parent for the custom view,
        // drives the progress bar, and answers page file inputs through the activity's two
        // callback fields.
        webView.setWebChromeClient(new WebChromeClient() {
            private View customView = null;
            private CustomViewCallback customViewCallback = null;

            @Override
            public void onHideCustomView() {
                long threadid = Thread.currentThread().getId();
                // With no custom view showing there is nothing to restore.
                if (customView == null) {
                    return;
                }

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                // Puts the WebView back into the container that held the custom view, returns to
                // portrait and shows the title bar, reversing onShowCustomView.
                final ViewGroup container = (ViewGroup) customView.getParent();
                container.removeView(customView);
                container.addView(webView);
                customView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                titleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value makes it visible again before setting
                // it, so each new load after a finished one shows the bar again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(final View view, CustomViewCallback callback) {

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                } else {

                    // Switches to landscape with no title bar. The custom view takes the WebView's
                    // place in the same parent, and its callback is kept so onHideCustomView can
                    // report the end.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    titleLayout.setVisibility(View.GONE);
                    long threadid = Thread.currentThread().getId();
                    ViewGroup container = (ViewGroup) webView.getParent();
                    String className = container.getClass().getName();

                    container.removeView(webView);
                    container.addView(view);

                    customView = view;
                    customViewCallback = callback;
                }
            }

            // for Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Only one file request can be open at a time. While the previous callback is
                // unanswered this returns false and the new request is not served. The stored
                // callback is answered in onActivityResult or answerFileChooser.
                if (NewWebViewActivity.this.filePathCallback != null) {
                    return false;
                }
                NewWebViewActivity.this.filePathCallback = filePathCallback;
                showPickerDialog();
                return true;
            }

            // The openFileChooser overloads are not overrides; older WebViews look them up by name
            // for file inputs. All three end in the two-argument form, which ignores acceptType
            // and capture.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                openFileChooser(uploadFile, "");
            }

            public void openFileChooser(ValueCallback uploadFile, String acceptType) {
                // A second request while one is pending is ignored, and its callback is never
                // answered.
                if (NewWebViewActivity.this.fileUploadCallback == null) {
                    NewWebViewActivity.this.fileUploadCallback = uploadFile;
                    showPickerDialog();
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooser(uploadFile, acceptType);
            }
        });

        // The bridge arrives serialized in the intent, so its context and webView fields are set
        // here before it is registered under its own interfaceName.
        if (getIntent().hasExtra("javascript")) {
            javascriptInterface = (JsBridgeContext) getIntent().getSerializableExtra("javascript");
            if (javascriptInterface != null) {
                javascriptInterface.context = context;
                javascriptInterface.webView = webView;
                webView.addJavascriptInterface(javascriptInterface, javascriptInterface.interfaceName);
            }
        }
        // Registered before the first load, so broadcasts sent by the page are heard from the
        // start; onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter("broadcast_action_h5"));
        String activityId = idExtra();
        // When no URL was given but an id was, and forWhat is 10002, the address is fetched first
        // and loadActivityUrl calls loadUrl when it arrives. Otherwise loadUrl runs now.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(activityId)
                && getIntent().getIntExtra("forWhat", 0) == 10002) {// 来自消息通知的数据，需要通过接口获取url
            loadActivityUrl(activityId);
        } else {
            loadUrl();
        }

    }

    /**
     * Lets the user answer a page file input with a new photo (request 202) or a gallery image
     * (request 203). Without mounted external storage the input is answered empty at once. Backing
     * out of the dialog also answers empty, so the page and onShowFileChooser are not left
     * waiting.
     */
    private void showPickerDialog() {
        if (!StorageUtils.isExternalStorageMounted(context)) {
            answerFileChooser();
            return;
        }
        String[] options = new String[]{"camera", "photo"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromGallery();
                        break;
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answerFileChooser();
            }
        }).show();
    }

    /** Answers the page's pending file input with no file, as a cancelled choice. */
    private void answerFileChooser() {
        // Both callback kinds are cleared, so the next onShowFileChooser or openFileChooser call
        // is accepted.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
            fileUploadCallback = null;
        }
    }

    /**
     * Builds a new path under the app's workspace image folder, named by the current time in
     * milliseconds. It creates the folder when the file is new, or deletes an old file of that
     * name, then has the camera write there under request 202. prepareCameraUri reads
     * imageOutputPath again when the result comes back.
     */
    private void takePhoto() {
        imageOutputPath = app.getWorkspaceImage().getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(imageOutputPath);
        if (!imageFile.exists()) {
            File parent = imageFile.getParentFile();
            parent.mkdirs();
        } else if (imageFile.exists()) {
            imageFile.delete();
        }
        imageUri = Uri.fromFile(imageFile);
        Intent cameraIntent = CameraLauncher.captureIntent(this, imageFile);
        startActivityForResult(cameraIntent, 202);
    }

    /**
     * Runs for request 202 after the camera has written imageOutputPath. The full-size shot is
     * handed to the media scanner, and imageUri is replaced by a compressed copy in the cache,
     * which is what the page receives.
     */
    private void prepareCameraUri() {
        insertImageToGallery(new File(imageOutputPath));
        File newImageFile = new File(ImageCompressor.compressImageToCache(imageOutputPath, context));
        imageUri = Uri.fromFile(newImageFile);
    }

    /**
     * Sends the image to the page as a JSON object whose img field is a JPEG data URI, through
     * callBackToH5FilePath. If the file cannot be Base64-encoded, the page is not called.
     */
    private void callbackImagePath(String imgPath) {
        String imgBase64 = UriUtil.toBase64(imgPath);
        if (!TextUtils.isEmpty(imgBase64)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("img", "data:image/jpg;base64," + imgBase64);
                // JSONObject.toString yields a valid JavaScript object literal, so the argument
                // needs no further quoting.
                webView.loadUrl("javascript:callBackToH5FilePath(" + jsonObject + ")");
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Request 203; the chooser lets the user pick any app that returns an image.
     */
    private void pickFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(pickIntent, null);
        startActivityForResult(chooserIntent, 203);
    }

    private void insertImageToGallery(File imgFile) {
        // the media scanner adds the file (a media store refuses a _data path from apps of this targetSdk)
        MediaScannerConnection.scanFile(this, new String[] { imgFile.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
    }

    /**
     * Resolves the picked content to a file path and accepts only names ending in .png, .PNG, .jpg
     * or .JPG. For example, photo.jpeg or photo.Jpg is rejected with a toast and null is returned,
     * as it is for a null intent. Accepted images are compressed into the cache and returned as a
     * file URI.
     */
    private Uri pickImageUri(Intent fromIntent) {
        Uri uri = null;
        if (fromIntent != null) {
            String dataPath = UriPathHelper.getPath(this, fromIntent.getData());
            if (dataPath != null
                    && (dataPath.endsWith(".png") || dataPath.endsWith(".PNG")
                    || dataPath.endsWith(".jpg") || dataPath.endsWith(".JPG"))) {
                File newImageFile = new File(ImageCompressor.compressImageToCache(dataPath, context));
                uri = Uri.fromFile(newImageFile);
            } else {
                Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
            }
        }
        return uri;
    }

    /**
     * Passes the zpId returned by the photo-wall screen to the page's editPhoto function as a
     * quoted string.
     */
    private void editPhoto(String fileUrl) {
        webView.loadUrl("javascript:editPhoto(" + jsString(fileUrl) + ")");
    }

    /**
     * Hands the uploaded file URL and the server's jsonString back to the page in a single call.
     */
    private void refreshUploadMethod(String url, String jsonString) {
        webView.loadUrl("javascript:refreshUploadMethod(" + jsString(url) + "," + jsString(jsonString) + ")");
    }

    /**
     * Turns any value into a quoted, escaped JavaScript string literal, so quotes or backslashes
     * stay inside the javascript: call. For example, a"b becomes "a\"b", and null becomes the text
     * null wrapped in quotes.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Opens the attachment screen on the image under request 2003; its result is sent to the page
     * as Base64.
     */
    private void openUploadPicAttachment(String imgPath) {
        Intent intent = new Intent(context, UploadPicAttachmentsActivity.class);
        intent.setData(Uri.fromFile(new File(imgPath)));
        startActivityForResult(intent, 2003);
    }

    /**
     * The same screen with the shared jsonString attached, under request 1010; its result is
     * uploaded by uploadAttachment.
     */
    private void openUploadAttachments(String imgPath) {
        Intent intent = new Intent(context, UploadPicAttachmentsActivity.class);
        intent.setData(Uri.fromFile(new File(imgPath)));
        intent.putExtra("requestJsonData", jsonString);
        startActivityForResult(intent, 1010);
    }

    /**
     * Posts the file as a multipart request carrying the commandtype, the file, fileType
     * (isReloadLast) and the static jsonString. The progress dialog is dismissed on every reply. A
     * ret of 0 returns the file URL and jsonString to the page; any other ret goes to
     * ErrorHandler.
     */
    private void uploadAttachment(String fileUrl, String isReloadLast) {
        DialogUtil.showProgress("正在上传附件，请稍候", this, false);
        File fileupload = new File(fileUrl);
        List<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();
        // Here the last argument is 1 for the text fields and 2 for the file field.
        entries.add(new KeyValueEntry("commandtype", "h5AndNativeUploadFile", 1));
        entries.add(new KeyValueEntry("fileupload", fileupload, 2));
        entries.add(new KeyValueEntry("fileType", isReloadLast, 1));
        entries.add(new KeyValueEntry("jsonString", jsonString, 1));
        MultipartRequest request = new MultipartRequest(ApiConfig.h5UploadFileUrl, 1, entries,
                true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                DialogUtil.dismissProgress();
                Logger.verbose("NewWebViewActivity:response=" + response);
                if (response.optInt("ret") == 0) {
                    String url = response.optString("fileUrl");
                    String jsonString = response.optString("jsonString");
                    refreshUploadMethod(url, jsonString);
                    if (updatePic) {
                        updateAvatar(url);
                        updatePic = false;
                    }
                } else {
                    ErrorHandler.handleResponse(response, NewWebViewActivity.this);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                ErrorHandler.handleError(error, NewWebViewActivity.this);
            }
        });

        // Tagged with the activity name, the tag Volley's cancelAll uses to drop a group of
        // requests.
        TApplication.getInstance().addToRequestQueue(request, "NewWebViewActivity");

    }

    /**
     * Starts the page at url. Only addresses beginning with http or file are loaded; anything
     * else, including the empty string loadActivityUrl stores when the server sends no url, shows
     * a toast and finishes. url must not be null, since startsWith is called on it.
     */
    private void loadUrl() {

        Logger.debug("ur1:");
        if (url.startsWith("http")||url.startsWith("file")) {

            // For isfrom 2, a type of "4" is a plain GET. Any other type POSTs appToken and
            // userType, where userType is 1 for a teacher and 3 otherwise.
            if (fromType == 2) {
                String appToken = getIntent().getStringExtra("appToken");
                String type = getIntent().getStringExtra("type");
                if ("4".equals(type)) {
                    webView.loadUrl(url);
                } else {

                    String postData = "appToken=" + appToken + "&userType="
                            + (TApplication.getInstance().isTeacher() ? 1 : 3);

                    webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
                }
            } else if (isPost) {
                String postData = "";
                try {
                    HashMap<String, String> signedParams;
                    String sIsPlay = "";
                    if (hashMap == null) {
                        signedParams = ShareHelper.buildSignedParams();
                    } else {
                        if (hashMap.containsKey("isPlay")) {
                            sIsPlay = hashMap.get("isPlay");
                        } else {
                            sIsPlay = "0";
                        }
                        signedParams = ShareHelper.buildSignedParamsFrom(hashMap);
                    }
                    // Only the five signed values are URL-encoded; the fixed fields and isPlay are
                    // appended as they are. For a teacher with isPlay "1", the body ends with
                    // osType=aa&isPlay=1&userType=1.
                    postData = "commandtype=" + URLEncoder.encode(signedParams.get("commandtype"), "UTF-8")
                            + "&" + "extend=" + URLEncoder.encode(signedParams.get("extend"), "UTF-8") + "&origin="
                            + "K12" + "&" + "sig" + "=" + URLEncoder.encode(signedParams.get("sig"), "UTF-8") + "&"
                            + "secretStr" + "=" + URLEncoder.encode(signedParams.get("secretStr"), "UTF-8") + "&"
                            + "secretVersion" + "=" + URLEncoder.encode(signedParams.get("secretVersion"), "UTF-8")
                            + "&" + "osType=aa&isPlay=" + sIsPlay + "&userType=" + (TApplication.getInstance().isTeacher() ? 1 : 3);
                    Logger.verbose("&userType=" + (TApplication.getInstance().isTeacher() ? 1 : 3));
                    // The class circle address also gets the current time as parameter a, so each
                    // POST body differs.
                    if (url.equals(ApiConfig.classCircleUrl)) {
                        postData = postData + "&a=" + CommonUtils.formatNow(null);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.debug("NewWebViewActivity" + "webview posturl:" + url);
                Logger.debug("ur1 post:" + postData);
                webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
            } else {
                webView.loadUrl(url);
            }

            try {
                // A non-blank HE_ThirdNameA query parameter replaces the title; parse failures are
                // only logged.
                Uri uri = Uri.parse(url);
                String HE_ThirdNameA = uri.getQueryParameter("HE_ThirdNameA");
                Logger.debug("HE_ThirdNameA:" + HE_ThirdNameA);
                if (!StringUtils.isBlank(HE_ThirdNameA)) {
                    setTitleText(HE_ThirdNameA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showToast(this, "地址格式不对");
            finish();
        }

    }

    /**
     * h5端 调用提交头像的接口，相当于修改头像的提交按钮 更新头像
     */
    private void uploadAvatar() {
        // Posts avatarFile, written by saveBitmap, as uploadMyAvatar; with no file, an empty
        // string goes in the file field.
        DialogUtil.showProgress("正在提交，请稍候", NewWebViewActivity.this, false);
        List<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();
        entries.add(new KeyValueEntry("commandtype", "uploadMyAvatar", 1));
        if (avatarFile != null) {
            entries.add(new KeyValueEntry("fileupload", avatarFile, 2));
        } else {
            entries.add(new KeyValueEntry("fileupload", "", 2));
        }
        MultipartRequest request = new MultipartRequest(ApiConfig.uploadMyAvatarUrl, 1, entries,
                true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                DialogUtil.dismissProgress();
                // On ret 0, the data field is the new avatar address passed to updateAvatar, and
                // message 0 reloads the start page through the handler one second later.
                if (response.optInt("ret") == 0) {
                    String msg = null;
                    String avatar = null;
                    try {
                        msg = response.getString("msg");
                        avatar = response.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateAvatar(avatar);
                    // 延迟调用页面刷新的接口
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessageDelayed(message, 1000);// 延迟1秒
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                ErrorHandler.handleError(error, NewWebViewActivity.this);
            }
        });

        TApplication.getInstance().addToRequestQueue(request, "NewWebViewActivity");
    }

    /**
     * 更新本地保存的头像并发送广播
     */
    private void updateAvatar(String avatar) {
        // Stores the avatar on the default account in memory and in the account table, then
        // broadcasts broadcast_action_update_unread with key_broad_for_what 1. A database error is
        // only logged, and the broadcast still goes out.
        AccountData acc = getDefaultAccount();
        acc.setAvatar(avatar);// 更新内存中头像
        try {
            app.mHelper.getAccountDataDao().createOrUpdate(acc);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Intent mIntent = new Intent("broadcast_action_update_unread");
        mIntent.putExtra("key_broad_for_what", 1);
        sendBroadcast(mIntent);
    }

    /**
     * 刷新页面
     */
    private void reloadPage() {
        // Reloads the current page, taken from getOriginalUrl, rather than the start URL. The POST
        // body matches loadUrl's except that it has no isPlay field and no class circle timestamp.
        // A GET page is simply loaded again.
        if (isPost) {
            String postData = "";
            try {
                HashMap<String, String> signedParams;
                if (hashMap == null) {
                    signedParams = ShareHelper.buildSignedParams();
                } else {
                    signedParams = ShareHelper.buildSignedParamsFrom(hashMap);
                }

                postData = "commandtype=" + URLEncoder.encode(signedParams.get("commandtype"), "UTF-8")
                        + "&extend=" + URLEncoder.encode(signedParams.get("extend"), "UTF-8")
                        + "&origin=K12" + "&sig="
                        + URLEncoder.encode(signedParams.get("sig"), "UTF-8")
                        + "&secretStr=" + URLEncoder.encode(signedParams.get("secretStr"), "UTF-8")
                        + "&secretVersion=" + URLEncoder.encode(signedParams.get("secretVersion"), "UTF-8")
                        + "&osType=aa"
                        + "&userType=" + (TApplication.getInstance().isTeacher() ? 1 : 3);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Logger.debug("NewWebViewActivity" + "webview posturl:" + webView.getOriginalUrl());
            webView.postUrl(webView.getOriginalUrl(), EncodingUtils.getBytes(postData, "utf-8"));
        } else {

            webView.loadUrl(webView.getOriginalUrl());
        }
    }

    /**
     * Asks the server for the page address of activity id. On success the url field is replaced
     * and loadUrl runs; a missing url field becomes "", which loadUrl rejects by finishing. A
     * network error is only logged and leaves the WebView empty.
     */
    private void loadActivityUrl(String id) {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("commandtype", "getActivityUrl");
            param.put("id", id);
            JsonPostRequest request = new JsonPostRequest(ApiConfig.activityUrl, 1, param, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                url = response.optString("url", "");
                                loadUrl();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.info("NewWebViewActivity" + error.getMessage());
                }
            });
            TApplication.getInstance().addToRequestQueue(request, "NewWebViewActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears unread state for the pushed message once the first page has loaded, by forWhat. It
     * then marks the push read by its id and, unless the type is 10004, 10006, 10014 or 10018, by
     * its type and the user id.
     */
    private void handlePushAction() {
        switch (getIntent().getIntExtra("forWhat", 0)) {
            case 10004:
                MessageReadUtil.markJxRead(this, idExtra());

                Intent intent = new Intent("broadcast_action_push_class_sms");
                intent.putExtra("isJxhdSms", true);
                intent.putExtra("isFirstLoad", true);
                intent.putExtra("id", idExtra());
                sendBroadcast(intent);
                sendBroadcast(new Intent("RECEIVER_QUERY_JXHD"));
                sendBroadcast(new Intent("receiver_pushmessage_reload"));
                break;
            // 10011 clears every counter in the unread preferences, while 10015 zeroes only the
            // counter keyed by the id extra.
            case 10011: {
                SharedPreferences mSp = TApplication.getInstance().getApplication().getSharedPreferences(ApiConfig.unreadSharedName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSp.edit();
                editor.clear();
                editor.commit();
                sendBroadcast(new Intent("broadcast_action_new_shuoshuo"));
                break;
            }
            case 10015: {
                SharedPreferences mSp = TApplication.getInstance().getApplication()
                        .getSharedPreferences(ApiConfig.unreadSharedName, Context.MODE_PRIVATE);
                String userid = idExtra();
                SharedPreferences.Editor editor = mSp.edit();
                // A missing id gives the key "null".
                editor.putInt(userid + "", 0);
                editor.commit();
                sendBroadcast(new Intent("broadcast_action_new_shuoshuo"));
                break;
            }
            case 10005: {
                sendBroadcast(new Intent("RECEIVER_JXHD"));
                Intent jxhdIntent = new Intent("broadcast_action_push_class_sms");
                jxhdIntent.putExtra("isJxhdSms", true);
                sendBroadcast(jxhdIntent);
                break;
            }
            case 10013: {
                MessageReadUtil.markJxRead(this, idExtra());
                sendBroadcast(new Intent("broadcast_jxhd_office_sms"));
                Intent officeIntent = new Intent("broadcast_action_push_class_sms");
                officeIntent.putExtra("isOfficeSms", true);
                officeIntent.putExtra("id", "0");
                sendBroadcast(officeIntent);
                sendBroadcast(new Intent("receiver_pushmessage_reload"));
                break;
            }
            case 10020:
                sendBroadcast(new Intent("push_message_receiver_action"));
                MessageReadUtil.markSubscriptionRead(this, idExtra());
                break;
            default:
                break;
        }

        // hasExtra is true even when startWithPushId stored a null id.
        if (getIntent().hasExtra("id")) {
            MessageReadUtil.markPushReadByDataId(this, idExtra());
        }
        if (getIntent().hasExtra("key_pushmessage_chat_id")) {
            String ms_type = getIntent().getStringExtra("key_pushmessage_chat_id");
            // ms_type must parse as an integer here as well.
            int inttype = Integer.parseInt(ms_type);
            if (inttype != 10004 && inttype != 10006 && inttype != 10014
                    && inttype != 10018) {
                MessageReadUtil.markPushRead(this, ms_type, getDefaultAccount().getUserId() + "");
            }
        }
    }

    /**
     * Declared here but initialized before any method runs; it limits handlePushAction to the
     * first onPageFinished.
     */
    private boolean firstLoad = true;

    /**
     * Only the value 1 shows the title bar; the handler hides it for any other value. Going
     * through the handler moves the view change onto the main thread, whatever thread calls this.
     */
    public void sendProgress(int progress) {
        Message mess = new Message();
        mess.what = 1;
        mess.obj = progress;
        handler.sendMessage(mess);
    }

    /** Hides the title bar (isHide 1) or shows it again; called from the page's thread. */
    public void hideTitle(int isHide) {
        sendProgress(isHide == 1 ? 0 : 1);
    }

    /** The "id" extra: callers put it as a String or as a long. */
    private String idExtra() {
        // Reading through getExtras().get accepts any type, so a long 42 and a String "42" both
        // give "42". No extras, or no id, gives null.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("id");
        return id == null ? null : String.valueOf(id);
    }

    /**
     * Set by the key 30 broadcast and cleared after a successful attachment upload.
     */
    private boolean updatePic;
    /**
     * Written by saveBitmap and sent by uploadAvatar.
     */
    private File avatarFile;
    /**
     * Where cropImage asks the crop activity to write; read back in the 1006 and 1013 results.
     */
    Uri cropImageUri;

    /**
     * Overwrites the app's upload output file with the bitmap as full-quality JPEG; write errors
     * are only logged.
     */
    public void saveBitmap(Bitmap bitmap) {// 保存图片到上传文件
        avatarFile = app.getUploadImageOutputFile();
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(avatarFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 裁切图片
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Asks the system crop activity for a square 150 by 150 JPEG written to small.jpg at the
        // root of external storage.
        Intent intent = new Intent("com.android.camera.action.CROP"); // 打开系统自带的裁剪图片的intent
        intent.setDataAndType(CameraLauncher.grantedUri(this, intent, uri), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        cropImageUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Request 1013 sends the crop to the attachment upload and uses up photoWallFlag; request
        // 1006 leads to uploadAvatar.
        if (!photoWallFlag) {
            startActivityForResult(intent, 1006);
        } else {
            startActivityForResult(intent, 1013);
            photoWallFlag = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are acted on. Under RESULT_OK, the request code picks
        // the flow, and unknown codes fall through doing nothing.
        if (resultCode == Activity.RESULT_OK) {
            String dataPath;
            switch (requestCode) {
                // Photo-wall result: with WebAppBridge.photoWallLimit 0 the page is reloaded;
                // otherwise the returned zpId, or "" without data, goes to the page's editPhoto.
                case 1009:
                    if (webView != null) {
                        if (WebAppBridge.photoWallLimit == 0) {
                            reloadPage();
                        } else {
                            if (data != null) {
                                editPhoto(data.getStringExtra("zpId"));
                            } else {
                                editPhoto("");
                            }
                        }
                    }
                    break;
                // 1004 follows the camera button in showPicSelectDialog, which wrote xiaoma.jpg to
                // external storage. 1005 follows the album button and crops the picked image.
                case 1004:
                    cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg")));
                    break;

                case 1005:
                    if (data != null) {
                        cropImage(data.getData());
                    }
                    break;
                // Avatar crop result: 500 ms later the cropped file is decoded, saved to
                // avatarFile and uploaded. Any failure, such as a missing crop file, is only
                // logged.
                case 1006:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = BitmapUtils.decodeStream(NewWebViewActivity.this, cropImageUri);
                                saveBitmap(bitmap);
                                uploadAvatar();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    break;
                // The same decode and save as 1006, but the crop file's path is then uploaded as
                // an attachment with fileType "0".
                case 1013:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = BitmapUtils.decodeStream(NewWebViewActivity.this, cropImageUri);
                                saveBitmap(bitmap);
                                uploadAttachment(UriPathHelper.getPath(NewWebViewActivity.this, cropImageUri), "0");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    break;
                // Result of the filter page opened by the tvSet item; its jsonString is passed to
                // the page's searchResList as a quoted string.
                case 100:
                    if (data != null) {
                        String jsonString = data.getExtras().getString("jsonString");
                        webView.loadUrl("javascript:searchResList(" +
                                jsString(jsonString) + ")");
                    }
                    break;
                // 调用系统拍照功能
                case 202:
                    // Camera result for a page file input. The page receives the compressed copy
                    // from prepareCameraUri; a null URI would be replaced by an empty one, so the
                    // callback is still answered. Each callback is cleared after use so the next
                    // file input is accepted.
                    if (fileUploadCallback != null || filePathCallback != null) {
                        Uri uri = null;
                        prepareCameraUri();
                        uri = imageUri;
                        if (filePathCallback != null) {
                            if (uri != null) {
                                filePathCallback.onReceiveValue(new Uri[]{uri});
                            } else {
                                filePathCallback.onReceiveValue(new Uri[]{Uri.parse("")});
                            }
                            filePathCallback = null;
                        }
                        if (fileUploadCallback != null) {
                            if (uri == null) {
                                uri = Uri.parse("");
                            }
                            fileUploadCallback.onReceiveValue(uri);
                            fileUploadCallback = null;
                        }
                    }
                    break;
                case 203:
                    // Gallery result for a page file input; when pickImageUri rejects the file,
                    // the page gets an empty URI rather than no answer.
                    if (fileUploadCallback != null || filePathCallback != null) {
                        Uri uri = null;
                        uri = pickImageUri(data);

                        if (filePathCallback != null) {
                            if (uri != null) {
                                filePathCallback.onReceiveValue(new Uri[]{uri});
                            } else {
                                filePathCallback.onReceiveValue(new Uri[]{Uri.parse("")});
                            }
                            filePathCallback = null;
                        }
                        if (fileUploadCallback != null) {
                            if (uri == null) {
                                uri = Uri.parse("");
                            }
                            fileUploadCallback.onReceiveValue(uri);
                            fileUploadCallback = null;
                        }
                    }
                    break;
                // 2001 uses the image in the app's upload output file and 2002 uses a picked
                // image; both open the attachment screen only when a bridge is attached.
                case 2001:
                    String path = app.getUploadImageOutputFile().toString();
                    if (javascriptInterface != null) {
                        openUploadPicAttachment(path);
                    }
                    break;
                case 2002:
                    if (data != null) {
                        dataPath = UriPathHelper.getPath(this, data.getData());
                        if (javascriptInterface != null) {
                            openUploadPicAttachment(dataPath);
                        }
                    }
                    break;
                // The attachment screen returns filePath; a compressed copy is sent to the page as
                // Base64.
                case 2003:
                    if (webView != null && data != null) {
                        String imgPath = ImageCompressor.compressImageToCache(data.getStringExtra("filePath"), context);
                        callbackImagePath(imgPath);
                    }
                    break;
                // A picked image goes to the photo-wall screen under request 1009, unless
                // setUploadJson set photoWallFlag; then it goes to the attachment upload and the
                // flag is reset. photoWallName must be a decimal number, since Long.parseLong
                // reads it.
                case 3:
                    if (data != null) {
                        dataPath = UriPathHelper.getPath(this, data.getData());
                        if (javascriptInterface != null) {
                            if (!photoWallFlag) {
                                String photoWall = ((WebAppBridge) javascriptInterface).photoWallUrl;
                                long thirdUserId = Long.parseLong(((WebAppBridge) javascriptInterface).photoWallName);
                                startActivityForResult(SendToPhotoWallActivity.newIntent((Activity) context,
                                        Uri.fromFile(new File(dataPath)), thirdUserId, photoWall), 1009);
                            } else {
                                openUploadAttachments(dataPath);
                                photoWallFlag = false;
                            }
                        }
                    }
                    break;
                // Result of openUploadAttachments: the compressed image is uploaded with fileType
                // "0".
                case 1010:
                    if (webView != null && data != null) {
                        String imgPath = ImageCompressor.compressImageToCache(data.getStringExtra("filePath"), context);
                        int fileTypeFlag = 0;
                        uploadAttachment(imgPath, fileTypeFlag + "");
                    }
                    break;
                // Hands off to handlePhotoWallResult, which uses the upload output file rather
                // than the intent's data.
                case 107:
                    if (resultCode == Activity.RESULT_OK) {
                        handlePhotoWallResult(data);
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera or gallery pick for a page file input drops the pending photo
            // path and answers the page with no file, which also lets the next file input through.
            if ((requestCode == 202
                    || requestCode == 203)
                    && (fileUploadCallback != null || filePathCallback != null)) {
                imageOutputPath = null;
                imageUri = null;
                answerFileChooser();
            }
        }
    }

    /**
     * Routes the same way as request 3, but the image is the app's upload output file.
     */
    private void handlePhotoWallResult(Intent data) {
        String path = app.getUploadImageOutputFile().toString();
        if (javascriptInterface != null) {
            if (!photoWallFlag) {
                String photoWall = ((WebAppBridge) javascriptInterface).photoWallUrl;
                long thirdUserId = Long.parseLong(((WebAppBridge) javascriptInterface).photoWallName);
                startActivityForResult(SendToPhotoWallActivity.newIntent((Activity) context,
                        Uri.fromFile(new File(path)), thirdUserId, photoWall), 1009);
            } else {
                openUploadAttachments(path);
                photoWallFlag = false;
            }
        }
    }

    /**
     * imageUri and imageOutputPath hold the camera target from takePhoto until the 202 result,
     * which swaps imageUri for the compressed copy.
     */
    private Uri imageUri;
    private String imageOutputPath;
    /**
     * Callback of the current Android 5.0+ file input; while it is non-null, further requests are
     * refused.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Callback of the current older-style file input, answered with a single URI.
     */
    public ValueCallback<Uri> fileUploadCallback;


    /**
     * Flag 0 finishes. Otherwise, when the WebView can go back: on the recorded first link or the
     * start URL, with a record present, the record is dropped and loadUrl starts over at url; with
     * no record the activity finishes; on any other page the WebView steps back. Example: start A,
     * tap B (history [B]), tap C. Back from C goes to B, back from B reloads A and empties
     * history, and back from A finishes.
     */
    private void goBack(int goBackFlag) {
        if (goBackFlag == 0) {
            finish();
        } else {
            if (webView.canGoBack()) {
                String currentUrl = webView.getOriginalUrl();
                if (history.size() > 0 && (currentUrl.equals(history.get(0)) || currentUrl.equals(url))) {
                    history.remove(0);
                    loadUrl();
                } else {
                    if (history.size() == 0) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Only imgUrl, title, content, fromUrl, faxianId and moduleType reach ShareHelper; moduleType
     * must be a decimal integer string.
     */
    public void shareFromPage(String imgUrl, String title, String sender,
                              String content, String fromUrl, String moduleType, String replayNum,
                              String hotPoint, String fragmentName, String faxianId) {
        ShareHelper.shareIfValid(context, imgUrl, title, fromUrl,
                content, faxianId, Integer.parseInt(moduleType), "");
    }

    /**
     * picUrl and faxianId come from the hashMap when it has isShare, and feed the share button.
     */
    private String picUrl;
    private String faxianId;
    /**
     * Kept in a field so the button listeners can dismiss it.
     */
    private CustomDialog picDialog;

    /**
     * Bottom sheet with camera, album and cancel. Camera writes xiaoma.jpg to external storage
     * under 1004, and album picks from the media store under 1005; both continue to cropImage in
     * onActivityResult.
     */
    private void showPicSelectDialog() {
        picDialog = new CustomDialog(context, true);
        picDialog.setCustomView(R.layout.pic_select_dlg);
        Window window = picDialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutDialog = (LinearLayout) picDialog.findViewById(R.id.dialog_layout);
        layoutDialog.setPadding(0, 0, 0, 0);
        Button btnTakePhoto = (Button) picDialog.findViewById(R.id.btnTakePhoto);
        Button btnAlbum = (Button) picDialog.findViewById(R.id.btnAlbum);
        Button btnCancel = (Button) picDialog.findViewById(R.id.btnCancel);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
                Intent intent = CameraLauncher.captureIntent(context, new File(Environment
                                .getExternalStorageDirectory(), "xiaoma.jpg"));
                startActivityForResult(intent, 1004);
            }
        });
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
                // 调用相册
                Intent picture = new Intent(Intent.ACTION_PICK, null);
                picture.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(picture, 1005);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        picDialog.setCancelable(true); // 设置此dialog 是否能被取消
        picDialog.show();
    }

    /**
     * The same extras as startWithClass, returned instead of started, with isfrom 0.
     */
    public static Intent buildIntent(Context context, String title, String url, boolean isPost,
                                     HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, String className) {
        return buildIntentWithFrom(context, title, url, isPost, hashMap, javascriptInterface, className, 0);
    }

    public static Intent buildIntentWithFrom(Context context, String title, String url, boolean isPost,
                                             HashMap<String, String> hashMap, JsBridgeContext javascriptInterface, String className, int isFrom) {
        Intent startIntent = new Intent(context, NewWebViewActivity.class);
        startIntent.putExtra("title", title);
        startIntent.putExtra("url", url);
        startIntent.putExtra("isPost", isPost);
        startIntent.putExtra("hashMap", hashMap);
        startIntent.putExtra("className", className);
        startIntent.putExtra("isfrom", isFrom);

        // The bridge is put only when non-null, as in the start methods.
        if (javascriptInterface != null) {
            startIntent.putExtra("javascript", javascriptInterface);
        }
        return startIntent;

    }


    /**
     * Fills the fields from the extras: missing extras give null strings, isPost true and isfrom
     * 0. The sharing fields are read only when the map has an isShare key, whose value must be an
     * integer string.
     */
    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        isPost = getIntent().getBooleanExtra("isPost", true);
        fromType = getIntent().getIntExtra("isfrom", 0);
        hashMap = (HashMap<String, String>) getIntent().getSerializableExtra("hashMap");
        className = getIntent().getStringExtra("className");
        // pageUrl is static, so this also changes what other open instances report.
        pageUrl = url;
        if (hashMap != null) {
            if (hashMap.containsKey("isShare")) {
                shareFlag = Integer.parseInt(hashMap.get("isShare"));
                picUrl = hashMap.get("picUrl");
                faxianId = hashMap.get("faxianID");
                content = hashMap.get("content");
                shareType = hashMap.get("type");
            }
        }
        Logger.info("------------url--" + url);

    }

    @Override
    public void onClick(View v) {
        // Back finishes when the page was opened with isfrom 1; otherwise it goes through goBack
        // with the page's latest goBackFlag. tvSet opens the filter page in CommonWebViewActivity
        // under request 100.
        switch (v.getId()) {
            case R.id.back:
                if (fromType == 1) {
                    finish();
                } else {
                    goBack(goBackFlag);
                }
                break;
            case R.id.tvSet:
                Intent intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", ApiConfig.h5FindResLabelUrl);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Clears the static upload state, then tears the WebView down. Unless the
        // BANJIQUAN_UNCLEAR preference is "1", it also removes session cookies, cache, history and
        // the WebView databases and broadcasts receiver_fragment_webview_refresh. If that throws,
        // the full cleanup is attempted again in the catch.
        super.onDestroy();
        jsonString = null;
        photoWallFlag = false;
        if (webView != null) {
            try {
                if (!TApplication.getInstance().getSp().getString("BANJIQUAN_UNCLEAR", "0").equals("1")) {
                    // 清除Cookie、缓存和历史记录
                    android.webkit.CookieManager.getInstance().removeSessionCookie();
                    sendBroadcast(new Intent("receiver_fragment_webview_refresh"));
                    webView.clearCache(true);// 清除资源缓存
                    webView.clearHistory();
                    webView.removeAllViews();
                    webView.destroy();
                    // 清除数据库内容
                    context.deleteDatabase("webview.db");
                    context.deleteDatabase("webviewCache.db");
                } else {
                    webView.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
                android.webkit.CookieManager.getInstance().removeSessionCookie();
                sendBroadcast(new Intent("receiver_fragment_webview_refresh"));
                webView.clearCache(true);// 清除资源缓存
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
                // 清除数据库内容
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");

            }
        }
        CommonUtils.setWebViewWindowManager(null);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Only that message is swallowed; any other IllegalArgumentException is rethrown.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 忽略广播未注册的异常(Receiver not registered)
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does not use goBack. In landscape, as set by onShowCustomView, it
        // only returns to portrait; otherwise it finishes at once.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Clears resumed first so title broadcasts are ignored from now on. The analytics page end
        // is recorded only when className is set, and WebView.onPause is called by reflection with
        // any failure only logged.
        resumed = false;
        super.onPause();
        if (!"".equals(className) && className != null) {
            MobclickAgent.onPageEnd(className);
            MobclickAgent.onPause(this);
        }
        try {
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Sets resumed before the WebView is resumed by reflection, so title broadcasts apply
        // again; failures are only logged.
        resumed = true;
        super.onResume();
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the JSON the next attachment upload sends and sets photoWallFlag, so the next picked
     * or cropped image goes to the attachment upload instead of the photo wall or avatar. Both
     * values are static and shared by all instances until a flow uses them or onDestroy clears
     * them.
     */
    public static void setUploadJson(String requestJsonData) {
        jsonString = requestJsonData;// 回调给h5的值
        photoWallFlag = true;
    }

    /**
     * 用户埋点
     */
    @Override
    protected void loadData() {
        // Builds the page-view record. userType is G when logged in and R otherwise. The source
        // page comes from the keyPageUrl and keyPageTitle extras, or from PageStackManager's last
        // page when keyPageUrl is empty. The message id becomes pageK1.
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        pageLog.userType = isLoggedIn() ? "G" : "R";
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }

        pageLog.pageUrl = pageUrl;
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.now();
        pageLog.pageK1 = idExtra();
        pageLog.pageK2 = "";

        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    @Override
    protected void releaseResources() {
        // Stamps the leave time on the record from loadData and sends the update; nothing happens
        // if no record was created.
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.now();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

}
