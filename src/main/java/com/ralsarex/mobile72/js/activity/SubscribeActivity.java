/*
 * Shows one subscription page inside a WebView and keeps the title-bar buttons in step with a
 * numeric page type. The page is opened with a signed form POST rather than a plain load. onCreate
 * and onNewIntent copy intent extras into the shared fields (type, title, url, detailUrl, id),
 * record them with saveItem under the url, then call initViews to set up the buttons and WebView
 * and post the page. Page scripts reach the JsBridge registered as "injs", which moves each call
 * onto the main thread and starts this activity again or a friend profile page. On back, onKeyDown
 * walks the WebView history, restoring the header from the saved item for the page it returns to,
 * or reposts the first URL when only one step is left.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.AltParamSigner;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DesCipher;
import com.ralsarex.mobile72.js.utils.FullscreenChromeClient;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 功能：我订阅
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = SubscribeActivity.class.getSimpleName();
    private WebView webView;
    //title
    private String title;
    //url
    private String url;

    /**
     * Detail page address; gotoDetail hands it to a new type-4 page when the set button is pressed
     * on a type-3 page, and onDestroy resets it to empty.
     */
    private String detailUrl;

    /**
     * The url this instance was created with; onNewIntent does not change it, so onKeyDown reposts
     * this first address when history runs down to one step.
     */
    private String originalUrl;
    private String token;
    private String allUrl;
    private String id;
    //1：订阅，2：全部订阅，3：订阅返回webview，4：打开详情
    private int type;

    private Button setButton;
    private ImageView searchButton;
    /**
     * Form body of the last postSignedUrl call; it stays empty until the first post.
     */
    private String postData = "";

    /**
     * Snapshot of one page's header state, so back navigation can restore id, title, type and the
     * URLs after the WebView returns to that page.
     */
    class SubscribeItem{
        private String id;
        private String title;
        private int type;
        private String url;
        private String detailUrl;
        public void setId(String id) {
            this.id=id;
        }
        public String getId() {
            return id;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
        public void setType(int type) {
            this.type = type;
        }
        public int getType() {
            return type;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getUrl() {
            return url;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
    /**
     * Keyed by page url, so saving the same url again replaces the earlier item; entries build up
     * for the life of this instance, including those added from onNewIntent.
     */
    private Map<String,SubscribeItem> historyItems=new HashMap<String,SubscribeItem>();

    /**
     * id, title and type are always replaced, but url and detailUrl only when the item holds a
     * non-empty value, so an item with an empty url keeps the current one.
     */
    private void applyItem(SubscribeItem item) {
        id = item.getId();
        title = item.getTitle();
        type = item.getType();
        if (!StringUtils.isNullOrEmpty(item.getUrl()))
            url = item.getUrl();
        if (!StringUtils.isNullOrEmpty(item.getDetailUrl()))
            detailUrl = item.getDetailUrl();
    }
    /**
     * Joins user id, user type, the current time (CommonUtils default format, since the format
     * argument is null) and a random long with commas, e.g. "id,type,time,random", then
     * DES-encrypts the text; if encryption throws, the trace is printed and null is returned.
     */
    private String buildSignature() {
        String des=null;
        StringBuffer sb = new StringBuffer().append(getDefaultAccount().getUserId())
                .append(",").append(getDefaultAccount().getUserType())
                .append(",").append(CommonUtils.formatNow((SimpleDateFormat) null)).append(",").append(CommonUtils.randomLong());
        try {
            des= DesCipher.encryptWithFixedKey(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return des;
    }

    /**
     * Signs the extend and origin pair with AltParamSigner, URL-encodes the values into an
     * "extend=...&origin=activitys&sig=..." body and posts it to the url as UTF-8 bytes, so the
     * server receives form parameters, not a GET.
     */
    private void postSignedUrl(String url) {
        String extend = buildSignature();
        Map<String,String> signParams = new HashMap<String, String>();
        signParams.put("extend", extend);
        signParams.put("origin", "activitys");
        String sig = AltParamSigner.sign(signParams);
        Logger.debug("url:"+url);
        Logger.debug("origin:activitys");
        try {
            postData="extend="+ URLEncoder.encode(extend,"UTF-8")+
                    "&origin=activitys" +
                    "&sig="+URLEncoder.encode(sig, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
    }

    /**
     * The extra keys, including lowercase "detailurl", are the ones onCreate and onNewIntent read
     * back.
     */
    private void openSubscribe(String title, int type, String url, String detailUrl, String id){
        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("detailurl", detailUrl);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Builds a SubscribeItem from the given values and stores it under url; the map is recreated
     * if it has been set to null.
     */
    private void saveItem(String id,String title,int type,String url,String detailUrl){
        if(historyItems == null)
            historyItems = new HashMap<String,SubscribeItem>();
        SubscribeItem item = new SubscribeItem();
        item.setId(id);
        item.setTitle(title);
        item.setType(type);
        item.setUrl(url);
        item.setDetailUrl(detailUrl);
        historyItems.put(url, item);
        // This loop only logs every saved item and changes nothing.
        for(Map.Entry<String,SubscribeItem> entry : historyItems.entrySet()){
            SubscribeItem tmpItem = entry.getValue();
            Logger.debug("--->id="+tmpItem.getId()+" title="+tmpItem.getTitle()+" type="+tmpItem.getType()+" url="+tmpItem.getUrl());
        }
    }

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; JsBridge
     * uses it because JavaScript interface methods are not called on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Called from onCreate and again from onNewIntent, so it re-binds the buttons and reposts the
     * current url each time; the fields must already be filled from the intent.
     */
    private void initViews(){
        setButton= (Button) findViewById(R.id.set);
        searchButton= (ImageView) findViewById(R.id.btn_search);
        if (TextUtils.isEmpty(title)){
            title="详情";
        }
        updateButtons();
        findViewById(R.id.back).setOnClickListener(this);
        // A url without an http prefix stops here after the toast, so the WebView is neither
        // configured nor loaded for this page.
        if (!url.startsWith("http")){
            ToastHelper.showToast(SubscribeActivity.this,"地址格式不对");
            return;
        }
        webView = (WebView) findViewById(R.id.webView);
        // This chrome client is replaced further down, so only the FullscreenChromeClient stays in
        // effect.
        webView.setWebChromeClient(new WebChromeClient());
        // Compares each link's host with the activity's current url field, which applyItem and
        // onNewIntent can change.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // 其他站点的链接交给系统打开，JS 接口只留给本页所在站点
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
                        && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(SubscribeActivity.this.url).getHost())){
                    // Returning false lets the WebView load same-host http or https links itself,
                    // for example a link on host A while url is on host A.
                    handled = false;
                }else {
                    // Other schemes and other hosts are handed to whatever app handles
                    // ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        SubscribeActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // True is returned even when no app could open the link, so the WebView never
                    // loads it itself.
                    handled = true;
                }
                return handled;
            }
        });
        FullscreenChromeClient fullscreenChromeClient = new FullscreenChromeClient(this);
        webView.setWebChromeClient(fullscreenChromeClient);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        CommonUtils.enablePageCache(webSettings);
        // Page scripts call the JsBridge methods through the name "injs"; it needs JavaScript
        // enabled just above.
        webView.addJavascriptInterface(new JsBridge(),"injs");
        postSignedUrl(url);
    }

    /**
     * Sets the title and the two header buttons from type; onClick later picks the set button's
     * action from the same type, so both must change together.
     */
    private void updateButtons() {
        //订阅号，全部订阅，订阅详情
        switch (type) {
            case 1://我订阅
                SubscribeActivity.this.setTitle(R.string.subscribe);
                searchButton.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                searchButton.setOnClickListener(this);
                break;
            case 2://全部订阅
                SubscribeActivity.this.setTitle(R.string.all_subscribe);
                searchButton.setVisibility(View.GONE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            case 3://订阅返回webview
                SubscribeActivity.this.setTitleText(title);
                setButton.setVisibility(View.VISIBLE);
                setButton.setText(R.string.title_detail);
                setButton.setOnClickListener(this);
                searchButton.setVisibility(View.GONE);
                break;
            case 4://打开详情
                SubscribeActivity.this.setTitleText(title);
                setButton.setVisibility(View.VISIBLE);
                setButton.setText(R.string.share);
                setButton.setOnClickListener(this);
                searchButton.setVisibility(View.GONE);
                break;
            case 5://订阅号详情
                SubscribeActivity.this.setTitleText(title);
                setButton.setVisibility(View.VISIBLE);
                setButton.setText(R.string.cancel_attention);
                setButton.setOnClickListener(this);
                searchButton.setVisibility(View.GONE);
                break;
            // Type 6 shows the given title with no active button.
            case 6:
                SubscribeActivity.this.setTitleText(title);
                searchButton.setVisibility(View.GONE);
                setButton.setVisibility(View.INVISIBLE);
                break;
            // Any unknown type falls back to the same layout as type 1.
            default:
                SubscribeActivity.this.setTitle(R.string.subscribe);
                searchButton.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                searchButton.setOnClickListener(this);
                Logger.debug("invalid type, use default!");
                break;
        }
    }

    @Override
    protected void loadData() {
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
        pageLog.pageUrl = "SubscribeViewController";
        pageLog.pageTitle = "订阅号";
        pageLog.enterTime = TimeUtils.currentTime();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    @Override
    protected void releaseResources() {
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.currentTime();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.set:
                if(3 == type) {
                    gotoDetail();
                } else if(4 == type) {
                    showShare();
                } else if(5 == type) {
                    cancelAttention();
                }
                break;

            case R.id.btn_search:
                gotoAllSubscribe();
                break;
        }
    }

    /**
     * Shows a toast when there is no detail address; otherwise opens a type-4 page with the
     * current title, an empty url and the detail address.
     */
    private void gotoDetail() {
        Logger.info("---> gotoGivenDetail");
        if(StringUtils.isNullOrEmpty(detailUrl)) {
            ToastHelper.showToast(this, R.string.no_sub_detail);
        } else {
            openSubscribe(title,4,"",detailUrl,"");
        }
    }

    private void showShare() {
        Logger.info("---> showShare");
    }

    private void cancelAttention() {
        Logger.info("---> cancelAttention");
    }

    /**
     * The allurl extra read in onCreate is overwritten here with the ApiConfig address before the
     * type-2 page is opened.
     */
    private void gotoAllSubscribe() {
        Logger.info("---> gotoAllSubscribe");
        //allUrl需要初始化
        allUrl = ApiConfig.educloudUrl+"/ucenter/experts/html5/expertsList";
        if(StringUtils.isNullOrEmpty(allUrl)) {
            Logger.debug("allUrl is null!!");
            ToastHelper.showToast(this, R.string.no_all_suburl);
        } else {
            openSubscribe(getResources().getString(R.string.all_subscribe),2,allUrl,"","");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        SubscribeActivity.this.setSubtitle("SubscribeViewController");
        SubscribeActivity.this.setTitleValue("订阅号");
        Intent intent = getIntent();
        if(intent == null) {
            Logger.debug("intent is null!!");
            this.finish();
        } else {
            // A missing type extra means type 1, the subscription list layout.
            type = intent.getIntExtra("type", 1);
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            token = intent.getStringExtra("token");
            id = intent.getStringExtra("id");
            allUrl = intent.getStringExtra("allurl");
            detailUrl = intent.getStringExtra("detailurl");
            originalUrl = url;

            Logger.info("--->type="+type+" title="+title+" id="+id+" url="+url+" allUrl="+allUrl+" detailUrl="+detailUrl);
            // The first page is saved before loading so back navigation can find its header state.
            saveItem(id,title,type,url,detailUrl);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detailUrl = "";
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        Logger.debug("---> onKeyDown="+webView.getUrl()+" keycode:"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                Logger.verbose("--->url==onKeyDown url=" + webView.getUrl());
                // Two steps back is impossible when exactly one previous page exists; then the
                // first url is posted again with a fresh signature instead of going back.
                if(!webView.canGoBackOrForward(-2)) {
                    Logger.verbose("--->load org url");
                    postSignedUrl(originalUrl);
                    // History is cleared one second later, after the repost has had time to start,
                    // so the reposted page becomes the root and the next back press finishes the
                    // activity.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    },1000);

                } else {
                    Logger.debug("---> org url=" + webView.getUrl());
                    webView.goBack();
                    Logger.debug("---> back url=" + webView.getUrl());
                    //获取订阅详情参数
                    SubscribeItem subItem = historyItems.get(webView.getUrl());
                    // The page returned to is looked up by the address the WebView now reports;
                    // when it matches a saved item the fields and buttons are restored, otherwise
                    // they stay as they were.
                    if(subItem != null) {
                        applyItem(subItem);
                        updateButtons();
                    }else{
                        Logger.debug("---> err no histroy!!!");
                    }
                }
                // Returning true consumes the back key so the activity stays open.
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        type = intent.getIntExtra("type", 1);
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        detailUrl = intent.getStringExtra("detailurl");
        token = intent.getStringExtra("token");
        id = intent.getStringExtra("id");

        Logger.info("--->onNewIntent type="+type+" title="+title+" id="+id+" url="+url+" allUrl="+allUrl+" detailUrl="+detailUrl);
        saveItem(id,title,type,url,detailUrl);
        initViews();
    }
    /**
     * Methods marked JavascriptInterface are the only ones page scripts can call; each one posts
     * its work to handler so that UI calls run on the main thread.
     */
    final class JsBridge {
        @JavascriptInterface
        public void mySubscibeClick(final String subName,final String url,final String detailUrl,final String id){
            Logger.warn("--->JavaScriptinterface mySubscibeClick,subname: "+subName+" id="+id+" url="+url+" durl="+detailUrl);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openSubscribe(subName, 3, url, detailUrl, id);
                }
            });
        }

        @JavascriptInterface
        public void specificSubsItemClick(final String id,final String subName,final String url,final String detailUrl){
            Logger.warn("--->JavaScriptinterface specificSubsItemClick,id="+id+" subname: "+subName+" url="+url+" durl="+detailUrl);
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void openFriendInf(final String userId){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isBlank(userId)) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("userid", userId);
                        NewWebViewActivity.startWithClass(context, "好友信息",
                                ApiConfig.friendProfileUrl, true,  ShareHelper.echoParams(params), new WebAppBridge(), "FriendInfo");
                    } else {
                        ToastHelper.showToast(SubscribeActivity.this,"用户id为空，暂时无法查看此人信息");
                    }
                }
            });
        }
    }
}
