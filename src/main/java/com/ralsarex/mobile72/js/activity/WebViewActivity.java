/*
 * Shows a web page named by the intent's "url" extra in a WebView, posting "appToken" or
 * "accesstoken" in the body when either extra is set and loading it plainly otherwise. Links on
 * the page's own host stay in the view, and other links go to the system as ACTION_VIEW. One
 * JavaScript bridge is exposed, picked by the "collectApp" extra, so the page can start video
 * playback or sharing. File inputs on the page open a camera/gallery dialog, and onActivityResult
 * sends the chosen image back through whichever pending callback is set. When a buddy id is given,
 * that chat's unread count is also reset.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralsarex.core.util.Logger;
import com.ralsarex.core.util.UriPathHelper;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.ImageCompressor;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = WebViewActivity.class.getSimpleName();

	private WebView webView;

	private String title;

	private String url;
	
	/**
	 * Camera output URI, set in openCamera and replaced by the compressed copy in
	 * handleCameraResult before it is handed to the page.
	 */
	Uri imageUri;

	private String token;

	private String accessToken;
	
	/**
	 * Absolute path of the photo the camera writes; it must survive from openCamera until
	 * handleCameraResult reads it.
	 */
	String imagePath;

	// 为4时注入视频接口(android)，否则注入injs接口
	private int collectType;
	private String buddyId;

	/**
	 * Pending callback from the older openFileChooser overloads; while it is non-null, new chooser
	 * requests are ignored until it is answered and cleared.
	 */
	private ValueCallback<Uri> uriCallback;

	/**
	 * Pending callback from onShowFileChooser; it is cleared after every answer so the page can
	 * ask again.
	 */
	private ValueCallback<Uri[]> uriArrayCallback;

	private WebChromeClient chromeClient = null;
	
	/**
	 * Created on the activity's thread; bridge methods run on a WebView thread, so UI work is
	 * posted here.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		token = getIntent().getStringExtra("token");
		accessToken = getIntent().getStringExtra("key_accesstoken");
		collectType = getIntent().getIntExtra("collectApp", 0);
		buddyId = getIntent().getStringExtra("mBuddyId");

		title = TextUtils.isEmpty(title) ? "详情" : title;
		setTitleText(title);
		findViewById(R.id.back).setOnClickListener(this);

		// Any URL not starting with "http" stops setup here, leaving webView null; the later null
		// checks in onPause, onResume and onDestroy cover this case.
		if (!url.startsWith("http")) {
			ToastHelper.showToast(this, "地址格式不对");
			return;
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(url);
				// 其他站点的链接交给系统打开，JS 接口只留给本页所在站点
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
						&& TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost())) {
					return false;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// If no app handles the link, only the error is logged; true is still
					// returned, so the WebView does not try to load it.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Logger.error(e.getMessage());
					}
					return true;
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}

		chromeClient = new WebChromeClient() {
			// State of the fullscreen (for example video) view that temporarily takes the
			// WebView's place in its parent.
			private View customView = null;
			private CustomViewCallback customViewCallback = null;

			@Override
			public void onHideCustomView() {
				// Acts only while a custom view is showing: it goes back to portrait, tells the
				// WebView, then puts the WebView back where the custom view was.
				if (customView != null) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (customViewCallback != null) {
						customViewCallback.onCustomViewHidden();
						customViewCallback = null;
					}
					ViewGroup viewGroup = (ViewGroup) customView.getParent();
					viewGroup.removeView(customView);
					viewGroup.addView(webView);
					customView = null;
				}
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback cb) {
				// When a callback is already held, the earlier custom view is dismissed through it
				// instead of being stacked; otherwise the WebView is swapped out of its parent for
				// the fullscreen view.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				} else {
					ViewGroup viewGroup = (ViewGroup) webView.getParent();
					viewGroup.removeView(webView);
					viewGroup.addView(view);
					this.customView = view;
					this.customViewCallback = cb;
					chromeClient = this;
				}
			}

			// 旧版WebView的文件选择回调
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				if (uriCallback != null) {
					return;
				}
				uriCallback = uploadMsg;
				showPickerDialog();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Returning false while a request is pending tells the WebView no chooser was
				// shown.
				if (uriArrayCallback != null) {
					return false;
				}
				uriArrayCallback = filePathCallback;
				showPickerDialog();
				return true;
			}
		};
		webView.setWebChromeClient(chromeClient);

		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSavePassword(false);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 按屏幕密度设置默认缩放
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		Logger.debug("devuser_densityDpi = " + densityDpi);
		if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_TV) {
			webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);

		// Only one bridge name exists per page, so the page's script must call the one that
		// matches the "collectApp" value.
		if (collectType == 4) {
			webView.addJavascriptInterface(new VideoBridge(), "android");
		} else {
			webView.addJavascriptInterface(new HtmlBridge(), "injs");
		}

		// The first load comes after the settings and bridge are in place, so that page already
		// sees them.
		loadPageWithToken();

		// Zeroes unread_count on this user's rows for the buddy where chat_type is 2 and msg_type
		// is 1, 2 or 3.
		if (!StringUtils.isBlank(buddyId)) {
			ContentValues values = new ContentValues();
			values.put("unread_count", 0);
			getContentResolver()
					.update(ChatProvider.ChatMessages.CONTENT_URI,
							values,
							"account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
							new String[] {
									getLoginName(),
									String.valueOf(buddyId),
									String.valueOf(2),
									});
		}
	}

	/**
	 * The content URI is turned into a file path. Only suffixes .png, .PNG, .jpg and .JPG pass,
	 * matched by case, so "a.jpeg" or "a.Png" gets the toast and null. An accepted image is
	 * compressed, and the compressed file's URI is returned.
	 */
	private Uri parseImageUri(Intent data) {
		// 未选择图片返回时没有数据
		if (data == null) {
			return null;
		}
		Uri uri = data.getData();
		String path = UriPathHelper.getPath(this, uri);
		if (path != null
				&& (path.endsWith(".png") || path.endsWith(".PNG")
						|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
			String compressPath = ImageCompressor.compressImageFile(path);
			uri = Uri.fromFile(new File(compressPath));
		} else {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
					.show();
			uri = null;
		}
		return uri;
	}

	/**
	 * Scans the file into the media store as image/jpeg with no completion callback, so it
	 * finishes asynchronously.
	 */
	private void insertImageToGallery(File file) {
		String path = file.getAbsolutePath();
		// the media scanner adds the file (a media store refuses a _data path from apps of this targetSdk)
		MediaScannerConnection.scanFile(this, new String[] { path }, new String[] { "image/jpeg" }, null);
	}

	/**
	 * Names the photo after the current millisecond time, creates missing parent folders or
	 * deletes a same-named file, then starts the capture under request code 2.
	 */
	private void openCamera() {
		imagePath = app.getWorkspaceImage().getAbsolutePath()
				+ File.separator + System.currentTimeMillis() + ".jpg";
		File file = new File(imagePath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else if (file.exists()) {
			file.delete();
		}
		imageUri = Uri.fromFile(file);
		Intent camera = CameraLauncher.captureIntent(this, file);
		startActivityForResult(camera, 2);
	}

	/**
	 * Request code 3 is matched in onActivityResult; a null chooser title leaves the system
	 * default.
	 */
	private void openGallery() {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(Intent.createChooser(pick, null), 3);
	}

	/**
	 * The full-size photo is scanned into the gallery first, and then only the compressed copy is
	 * sent to the page.
	 */
	private void handleCameraResult() {
		insertImageToGallery(new File(imagePath));
		String compressPath = ImageCompressor.compressImageFile(imagePath);
		imageUri = Uri.fromFile(new File(compressPath));
	}

	/**
	 * A non-blank token wins over accessToken. The token is URL-encoded, so "a+b" is posted as
	 * "appToken=a%2Bb", while accessToken is appended as given. Both bodies are sent as UTF-8
	 * bytes.
	 */
	private void loadPageWithToken() {
		try {
			if (!StringUtils.isBlank(token)) {
				String postData = "appToken="
						+ URLEncoder.encode(token, "UTF-8");

				webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
			} else if (!StringUtils.isBlank(accessToken)) {
				String postData = "accesstoken=" + accessToken;
				webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
			} else {
				webView.loadUrl(url);
			}
		} catch (UnsupportedEncodingException e) {
			Logger.error(e.getMessage());
			ToastUtils.showTextToast(this, "appToken编码错误");
			finish();
		}
	}

	/**
	 * Exposed to page scripts as "injs" when collectApp is not 4.
	 */
	final class HtmlBridge {

		@JavascriptInterface
		public void playHtmlVideo(final String url,final  String title) {
			// Starting an activity and showing a toast go through the handler onto the activity's
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(!StringUtils.isBlank(url)){
						Intent intent = new Intent(WebViewActivity.this, VideoPlayActivity.class);
						intent.putExtra("url", url);
						Logger.debug(TAG+"url:"+url);
						Logger.debug(TAG+"title:"+title);
						intent.putExtra("title", StringUtils.isBlank(title)?"视频":title);
						startActivity(intent);
					}else{
						ToastHelper.showToast(WebViewActivity.this, "获取视频地址失败");
					}
				}
			});
			
		}
		@JavascriptInterface
		public void shareHtmlApp(){
			Logger.info( "--->shareHtmlApp:id hahaaahh");
		}
		@JavascriptInterface
		public void shareHtmlApp(String id, String picUrl, String shareTitle,
				String durl, int type) {
			Logger.info( "--->shareHtmlApp:id"+id+" picurl="+picUrl+" title="+shareTitle+" durl="+durl+" type＝"+type);
			Intent intent = new Intent(WebViewActivity.this,SharetoClassActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("sharedPicurl", picUrl);
			intent.putExtra("shareTitle", shareTitle);
			intent.putExtra("sharedUrl", durl);
			intent.putExtra("shareType", type);
			startActivity(intent);
		}
	}

	/**
	 * Exposed as "android" when collectApp is 4; every video opens with the fixed title.
	 */
	class VideoBridge {
		@JavascriptInterface
		public void playVideo(String urlString) {
			Logger.verbose("JavaScriptinterface playVideo||urlString: " + urlString);
			Intent intent = new Intent(WebViewActivity.this,
					VideoPlayActivity.class);
			intent.putExtra("url", urlString);
			intent.putExtra("title", "视频");
			startActivity(intent);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * Anything other than MEDIA_MOUNTED, including read-only media, counts as absent and shows a
	 * toast.
	 */
	public final boolean isSdCardMounted() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected final void showPickerDialog() {
        // Without storage, the pending callback is answered with null and cleared, so the page is
        // not left waiting and a later request is accepted.
        if (!isSdCardMounted()) {
            if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(null);
                uriArrayCallback = null;
            } else if (uriCallback != null) {
                uriCallback.onReceiveValue(null);
                uriCallback = null;
            }
            return;
        }
        // Index 0 opens the camera and index 1 the gallery, matching the switch below.
        final String[] choices = { "camera", "photo" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                // 拍照
                case 0: {
                    openCamera();
                    break;
                }
                // 从图库选择
                case 1: {
                    openGallery();
                    break;
                }
                }
                compressImagePath = app.getWorkspaceImage().getAbsolutePath();
                compressImagePath += File.separator+"compress.jpg";
            }

        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling answers with a single empty URI so the page's file input completes,
                // and clearing the callback lets later requests through.
                if (uriArrayCallback != null) {
                    Uri[] uris = new Uri[1];
                    uris[0] = Uri.parse("");
                    uriArrayCallback.onReceiveValue(uris);
                    uriArrayCallback = null;
                } else {
                    uriCallback.onReceiveValue(Uri.parse(""));
                    uriCallback = null;
                }
            }
        }).show();
    }
    
    String compressImagePath = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only while a chooser callback is pending. The camera needs
		// RESULT_OK, while a gallery result is parsed whatever its code, and a null intent gives
		// null. A cancelled camera therefore yields an empty URI for the page.
		if (uriCallback != null || uriArrayCallback != null) {
			Uri result = null;
			if (requestCode == 2 && resultCode == RESULT_OK) {
				handleCameraResult();
				result = imageUri;
			} else if (requestCode == 3) {
				result = parseImageUri(data);
			}

			if (uriArrayCallback != null) {
				Uri[] uris = new Uri[1];
				if (result != null) {
					uris[0] = result;
				} else {
					uris[0] = Uri.parse("");
				}
				uriArrayCallback.onReceiveValue(uris);
			} else {
				if (result == null) {
					result = Uri.parse("");
				}
				uriCallback.onReceiveValue(result);
			}
			// Both callbacks are cleared, whichever was answered, so the next chooser request
			// starts fresh.
			uriArrayCallback = null;
			uriCallback = null;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // webView stays null when the URL check in onCreate failed. Otherwise its cache and
        // history are cleared, it is destroyed, and the WebView database files are deleted.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        }
        CommonUtils.setWebViewWindowManager(null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes the activity instead of stepping back through the page history; super still
    	// receives the key.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onPause() {
	    super.onPause();
		// Pausing and resuming are forwarded to the WebView, guarded for the case where it was
		// never set up.
		if(webView != null){
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(webView != null){
			webView.onResume();
		}
	}
}
