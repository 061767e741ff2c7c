/*
 * Shows the class circle web page in a WebView, loaded by a signed POST built from the classId
 * argument, and lets the page ask for a refresh or an avatar change through the
 * "broadcast_action_h5" broadcast. The avatar flow runs showPhotoDialog, then the camera (1004) or
 * the gallery (1005), then cropImage (1006). onActivityResult then decodes the cropped file,
 * saveBitmap writes it to imageFile, and uploadAvatar posts it as multipart. After a successful
 * upload the page reloads through handler one second later: the last in-app URL if a link was
 * followed, otherwise a fresh postWebPage. lastUrl and history record in-app navigation so
 * handleBackPressed can return to the POSTed start page instead of stepping back past it.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.bridge.JsBridgeContext;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.MessageReadUtil;
import com.ralsarex.ui.widget.CustomDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are found in onCreateView but the WebView is set up and first loaded in
 * onActivityCreated, so that order is relied on. The receiver registered in onCreateView is
 * removed in onDestroy.
 */
public class BanjiquanFragment extends BaseFragment{
    private View rootView;
    private WebView webView;
    private CustomDialog dialog;
    private ProgressBar progressBar;
    /**
     * Assigned by saveBitmap and read by uploadAvatar; while it is null the upload sends an empty
     * "fileupload" value instead of a file.
     */
    private File imageFile;
    /**
     * Set by cropImage before the crop activity starts and read back when result 1006 arrives, so
     * both steps must use this same field.
     */
    Uri cropUri;
    
    /**
     * Last in-app URL followed through shouldOverrideUrlLoading; stays null until the first such
     * link, and that null/non-null state picks the reload mode after an avatar upload.
     */
    private String lastUrl;

    /**
     * Holds at most one URL, because shouldOverrideUrlLoading adds only when it is empty. That
     * entry marks the page whose back press re-POSTs the start page.
     */
    private List<String> history = new ArrayList<String>();

    /**
     * The classId stored here is read back by postWebPage on every page load, so the fragment
     * needs these arguments.
     */
    public static BanjiquanFragment newInstance(long classId) {
        BanjiquanFragment frag = new BanjiquanFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("classId", classId);
        frag.setArguments(bundle);
        return frag;
    }

    private JsBridgeContext jsBridge = null;

    // 0: 重新加载指定地址, 1: 重新提交页面请求
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    webView.loadUrl(String.valueOf(message.obj));
                    break;
                case 1:
                    postWebPage();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_banjiquan, null);
        webView = (WebView) rootView.findViewById(R.id.banjiquan_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.myProgressBar);
        // Paired with the unregister in onDestroy, which tolerates a receiver that is no longer
        // registered.
        context.registerReceiver(receiver, new IntentFilter("broadcast_action_h5"));
        // Marks two push message types as read for the current user, whose id is turned into a
        // string by concatenation.
        MessageReadUtil.markPushRead(context, "10011", ""
                + getDefaultAccount().getUserId());
        MessageReadUtil.markPushRead(context, "10015", ""
                + getDefaultAccount().getUserId());
        return rootView;
    }

    /**
     * Opened when the page sends key 11. It builds a full-width dialog pinned to the bottom of the
     * window with take-photo, album and cancel buttons, and each button dismisses it first.
     */
    private void showPhotoDialog() {
        dialog = new CustomDialog(context, true);
        dialog.setCustomView(R.layout.pic_select_dlg);
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        layout.setPadding(0, 0, 0, 0);
        // 取得三个自定义按钮对象

        Button btnTakePhoto = (Button) dialog.findViewById(R.id.btnTakePhoto);
        Button btnAlbum = (Button) dialog.findViewById(R.id.btnAlbum);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        // 处理点击事件
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The camera writes to xiaoma.jpg in external storage; onActivityResult for 1004
                // rebuilds this same path, so the two file names must match.
                Intent imageCaptureIntent = CameraLauncher.captureIntent(context,
                        new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg"));
                startActivityForResult(imageCaptureIntent, 1004);

            }
        });

        // 处理点击事件
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Picks one image from the media store; the chosen Uri comes back in
                // data.getData() under request 1005.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1005);
            }
        });

        // 处理点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // （非必须）true:点back和外部关闭dlg,false:点back和外部不关闭dlg
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Sends the saved image as a multipart POST tagged "BanjiquanFragment", with a blocking
     * progress dialog that both the success and the error listener dismiss.
     */
    private void uploadAvatar() {
        DialogUtil.showProgress("正在提交，请稍候", context, false);

        List<KeyValueEntry> multiParams = new ArrayList<KeyValueEntry>();
        multiParams.add(new KeyValueEntry("commandtype", "uploadMyAvatar",
                1));
        if (imageFile != null)
            multiParams.add(new KeyValueEntry("fileupload", imageFile, 2));
        else
            multiParams.add(new KeyValueEntry("fileupload", "", 2));
        MultipartRequest gsonRequest = new MultipartRequest(ApiConfig.uploadMyAvatarUrl,
                Request.Method.POST, multiParams, true, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        String msg = null;
                        String avatarUrl = null;
                        // With ret 0, "msg" and "data" (the new avatar URL) are read. If either is
                        // missing, getString throws and the value stays null, but the account is
                        // still saved and the page still reloaded.
                        if (response.optInt("ret") == 0) {
                            try {
                                msg = response.getString("msg");
                                avatarUrl = response.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The stored default account gets the new avatar and is persisted with
                            // createOrUpdate; the broadcast then announces the change with
                            // key_broad_for_what 1.
                            AccountData user = getDefaultAccount();
                            user.setAvatar(avatarUrl);
                            try {
                                app.mHelper.getAccountDataDao().createOrUpdate(user);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            Intent broadCastUpdateAvatar = new Intent(
                                    "broadcast_action_update_unread");
                            broadCastUpdateAvatar.putExtra("key_broad_for_what", 1);
                            context.sendBroadcast(broadCastUpdateAvatar);
                            Message message = new Message();
                            // 还未跳转过链接时重新提交班级圈页面
                            message.what = lastUrl == null ? 1 : 0;
                            message.obj = lastUrl;
                            handler.sendMessageDelayed(message, 1000);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissProgress();
                        ErrorHandler.handleVolleyError(error, context);

                    }
                });
        TApplication.getInstance().addToRequestQueue(gsonRequest, "BanjiquanFragment");
    }

    /**
     * imageFile is assigned before the write, so it is set even when the write throws. JPEG
     * quality 100 keeps the cropped pixels with the least loss.
     */
    public void saveBitmap(Bitmap bitmap) {
        imageFile = app.getUploadImageOutputFile();
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            // 格式为 JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a crop activity for a 1:1 square scaled to 150 by 150 pixels, written as JPEG to
     * small.jpg in external storage, with the result returned under request code 1006.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(CameraLauncher.grantedUri(context, intent, uri), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath()
                + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 1006);
    }

    /**
     * Only the "broadcast_action_h5" action is handled. Key 9 schedules a delayed re-POST and key
     * 11 opens the photo dialog. A missing key reads as 0 and, like any other value, is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_action_h5".equals(action)) {
                int key = intent.getIntExtra("key", 0);
                switch (key) {
                    case 9:
                        scheduleRefresh();
                        break;
                    case 11:
                        showPhotoDialog();// show photo
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // JS 接口只留给本应用的页面，其他站点的链接交给系统打开
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ApiConfig.classCircleUrl).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                Logger.debug("BanjiquanFragmenthistory add url:" + url);
                // Only the first in-app URL after a reset goes into history; later links just move
                // lastUrl.
                lastUrl = url;
                if (history.size() == 0)
                    history.add(url);
                // The WebView loads the URL itself, and returning true stops it from loading the
                // same URL a second time.
                view.loadUrl(url);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Hidden at 100; any later value below 100 shows the bar again before setting its
            // progress.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100)
                    progressBar.setVisibility(View.INVISIBLE);
                else {
                    if (View.INVISIBLE == progressBar.getVisibility())
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // No cache, so every load and every re-POST fetches the page from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // The bridge gets the context and WebView before it is exposed to page JavaScript under
        // its interfaceName.
        jsBridge = new WebAppBridge();
        if (jsBridge != null) {
            jsBridge.context = context;
            jsBridge.webView = webView;
            webView.addJavascriptInterface(jsBridge, jsBridge.interfaceName);
        }
        try {
            // The "BANJIQUAN_UNCLEAR" preference reads "1" while this view exists; onDestroyView
            // writes "0".
            TApplication.getInstance().getSp().edit().putString("BANJIQUAN_UNCLEAR", "1")
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First load of the start page, made as a POST rather than a plain GET.
        postWebPage();
    }

    /**
     * Returns true when the back press was used here. It only acts when the WebView can go back.
     * If the current original URL equals the stored history entry, the entry is dropped and the
     * start page is re-POSTed. With empty history it returns false so the caller handles back.
     * Otherwise it steps back one page. A null original URL throws inside the try, which leaves
     * the result false.
     */
    public boolean handleBackPressed() {
        boolean hasPressed = false;
        try {
            if (webView != null) {
                if (webView.canGoBack()) {
                    String originUrl = webView.getOriginalUrl();
                    if (history.size() > 0 && originUrl.equals(history.get(0))) {
                        history.remove(0);
                        postWebPage();
                        hasPressed = true;
                    } else if (history.size() == 0) {
                        hasPressed = false;
                    } else {
                        webView.goBack();
                        hasPressed = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPressed;
    }

    /**
     * description:以签名参数 POST 方式加载班级圈页面
     */
    public void postWebPage() {
        // The four page parameters go through ShareHelper.echoParams; a null result falls back to
        // buildSignedParams() with no input. The signed values are URL-encoded into a form body.
        // If UTF-8 encoding fails, postUrl stays "" and an empty body is posted.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("classId", getArguments().getLong("classId") + "");
        params.put("origin", "aa");
        params.put("position", "0");
        params.put("studentId", "0");

        HashMap<String, String> echoParams = ShareHelper.echoParams(params);
        String postUrl = "";
        try {
            HashMap<String, String> signedParams;
            if (echoParams == null) {
                signedParams = ShareHelper.buildSignedParams();
            } else {
                signedParams = ShareHelper.buildSignedParamsFrom(echoParams);
            }
            StringBuilder sb = new StringBuilder();
            // Body order: commandtype, extend, a fixed origin of K12, sig, secretStr,
            // secretVersion, osType and userType. Only the signed values are encoded.
            sb.append("commandtype=").append(
                    URLEncoder.encode(signedParams.get("commandtype"), "UTF-8"));
            sb.append("&extend=").append(URLEncoder.encode(signedParams.get("extend"), "UTF-8"));
            sb.append("&origin=K12&")
                    .append("sig=")
                    .append(URLEncoder.encode(signedParams.get("sig"), "UTF-8"))
                    .append("&secretStr=")
                    .append(URLEncoder.encode(signedParams.get("secretStr"), "UTF-8"))
                    .append("&secretVersion=")
                    .append(URLEncoder.encode(signedParams.get("secretVersion"), "UTF-8"));
            // Example: a teacher account gives userType=1, and every other account gives
            // userType=3.
            sb.append("&osType=aa&userType=")
                    .append(TApplication.getInstance().isTeacher() == true ? 1 : 3);
            postUrl = sb.toString();
            Logger.info("&userType=" + (TApplication.getInstance().isTeacher() == true ? 1 : 3));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (webView != null) {
            try {
                // Posts to classCircleUrl with the body as UTF-8 bytes; any exception from the
                // WebView is only printed.
                webView.postUrl(ApiConfig.classCircleUrl, EncodingUtils.getBytes(postUrl, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-POSTs the start page one second later on the fragment's handler; called when the page
     * sends key 9.
     */
    public void scheduleRefresh() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessageDelayed(message, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            TApplication.getInstance().getSp().edit().putString("BANJIQUAN_UNCLEAR", "0")
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the WebView and deletes its two cache databases. Unregistering ignores only the
     * "Receiver not registered" IllegalArgumentException and rethrows any other.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {

            } else {
                throw e;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored, so cancelling the camera, gallery or crop ends the avatar
        // flow.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // 从相机返回的数据
                case 1004:
                    // Same file the capture intent wrote to; it is handed straight to the crop
                    // step.
                    File tmpFile = new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
                    cropImage(Uri.fromFile(tmpFile));
                    break;
                // 从相册返回的数据
                case 1005:
                    if (data != null) {
                        cropImage(data.getData());
                    }
                    break;
                case 1006:
                    // A new local Handler, separate from the field, runs the decode 500 ms later.
                    // Any exception from decoding, saving or starting the upload is only printed,
                    // and the avatar is left unchanged.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 获取到这个图片的流
                                Bitmap bm = BitmapUtils.decodeStream(context, cropUri);
                                saveBitmap(bm);
                                uploadAvatar();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    break;
            }
        }
    }
}
