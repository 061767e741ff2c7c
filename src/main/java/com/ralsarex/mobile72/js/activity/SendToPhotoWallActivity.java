/*
 * Shows one picture and, depending on the intent action, lets the user send it somewhere. The
 * "action_edit" mode hands the picture back to the caller with a sync flag and text. The
 * "action_share" mode posts server paths to the share endpoint, and the "action_wall" mode uploads
 * a compressed local file and then joins the photo wall. Any other action is a plain preview
 * closed by a tap. A location client started in onCreate fills the text field with the street
 * address once one arrives. In wall mode, showConfirmDialog must run before uploadImage and
 * joinPhotoWall, because it creates both dialogs they use.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.OLConfig;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.ImageCompressor;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.widget.ZoomableImageView;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SendToPhotoWallActivity extends BaseActivity
{
    /**
     * Used as the request-queue tag for every request sent here, so onDestroy can cancel them all
     * at once.
     */
    private static final String TAG = SendToPhotoWallActivity.class.getName();
    private ZoomableImageView imageView;
    /**
     * The intent action; onCreate picks the screen mode from it.
     */
    private String action;
    private RelativeLayout rootLayout;
    private View okButton;
    private View bigImageToolBar;
    private EditText editText;
    private CheckBox syncCheckBox;
    /**
     * Set by the wall-mode OK button and read later by showConfirmDialog and by joinPhotoWall
     * inside a network callback, so it must live in a field.
     */
    private String content;
    /**
     * picUrls, widths and heights are comma-joined lists that are reset to "" before each upload;
     * one upload of url "a" gives "a", and a second would give "a,b".
     */
    private String picUrls;
    private String widths;
    private String heights;
    /**
     * Last street address from the location listener; stays null until the first non-blank address
     * arrives.
     */
    public String address;
    /**
     * Created lazily in showConfirmDialog; uploadImage and joinPhotoWall assume it already exists.
     */
    private ProgressDialog progressDialog; 
    private CommonDialog confirmDialog;
    /**
     * Only set in wall mode for file URIs; it stays "" for http images, so confirming then uploads
     * nothing.
     */
    private String localImagePath="";

    /**
     * baseUrl and the three paths below are filled only in share mode, from the "path" extra and
     * the server config.
     */
    private String baseUrl;
    private String imagePath;
    private String thumbnailPath;
    private String picPath;

	public LocationClient locationClient = null;
	public BDLocationListener locationListener = new LocationReceiver();

    /**
     * Builds a wall-mode intent; the "subid" and "studentid" extras are read back in joinPhotoWall
     * as shareid and studentId.
     */
    public static Intent newIntent(Activity activity, Uri uri, long id, String studentid)
    {
        Intent intent = new Intent(activity, SendToPhotoWallActivity.class);
        intent.setAction("action_wall");
        intent.setData(uri);
        intent.putExtra("subid", id);
        intent.putExtra("studentid",studentid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_sendto_photo_wall, null);
        setContentView(contentView);
        setTitle(R.string.photo);

        rootLayout = (RelativeLayout) findViewById(R.id.relativelayout1);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        imageView = (ZoomableImageView) findViewById(R.id.zoomable_image);
        action = getIntent().getAction();
        // Edit, wall and default modes call getScheme on this URI, so their intents must carry
        // data; share mode never reads it.
        final Uri uri = getIntent().getData();
        
        //定位
        locationClient = new LocationClient( getApplicationContext() );     //声明LocationClient类
        locationClient.registerLocationListener( locationListener );    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType( "bd09ll" );//返回的定位结果是百度经纬度
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress( true );//返回的定位结果包含地址信息
        option.setOpenGps( true );//打开gps
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe( true );//返回的定位结果包含地址描述
        option.setIsNeedLocationPoiList( true );//返回的定位结果包含POI
        option.setIgnoreKillProcess( false );
        option.SetIgnoreCacheException( false );
        option.setEnableSimulateGps( false );//不需要过滤模拟GPS产生的坐标
        locationClient.setLocOption( option );
        // Despite the 1000 ms scan span, the listener stops the client after the first usable
        // address.
        locationClient.start();
        // Edit mode returns the picture to the caller instead of sending it.
        if ("action_edit".equals(action))
        {
            String scheme = uri.getScheme();
            // http URIs go through the image loader with disc caching and the default image as
            // stub, empty and failure placeholder; file URIs are decoded locally; other schemes
            // leave the view empty.
            if ("http".equals(scheme))
            {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().showStubImage(R.drawable.default_image)
                        .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).build();
                TApplication.getInstance().imageLoader.displayImage(uri.toString(), imageView, options);
            }
            else if ("file".equals(scheme))
            {
                loadImage(uri.getPath());
            }

            bigImageToolBar = findViewById(R.id.big_image_tool_bar);
            bigImageToolBar.setVisibility(View.VISIBLE);

            editText = (EditText) findViewById(R.id.edittext);
            syncCheckBox = (CheckBox) findViewById(R.id.checkbox);
            
            // The text field stays hidden until the sync checkbox is ticked.
            editText.setVisibility(View.GONE);
            // The location listener fills the field later if it is still empty when an address
            // arrives.
            if (StringUtils.isBlank(address)||"null".equals(address))
            {
            	editText.setText("");
            }
            else
            {
            	editText.setText(""+address);
            }
            
            syncCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        editText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        editText.setVisibility(View.GONE);
                    }
                }
            });

            okButton = findViewById(R.id.ok_btn);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getText never yields null here; a blank entry is passed on untrimmed, any
                    // other entry is trimmed.
                    String content = editText.getText().toString();
                    if (!StringUtils.isBlank(content)) {
                    	content = content.trim();
                    }
                    Intent data = new Intent();
                    data.setData(uri);
                    // The caller reads "sync" and "sync_content" together with the original URI
                    // set as data.
                    data.putExtra("sync", syncCheckBox.isChecked());
                    data.putExtra("sync_content", content);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            rootLayout.setVisibility(View.VISIBLE);
            contentView.setBackgroundColor(getResources().getColor(R.color.white_gray));
        }
        else if ("action_share".equals(action))
        {
            // Share mode needs the server config to build URLs; without it only a toast appears
            // and the OK button is never wired.
            OLConfig olConfig = TApplication.getInstance().getOlConfig();
            if(olConfig==null){
            	ToastUtils.showTextToast(this, "网络异常");
            }else{
            	baseUrl = "http://" + olConfig.ol_ip + ":" + olConfig.ol_port + "//";
            	String path = this.getIntent().getStringExtra("path");
                if(path!=null){
    	            // Two path formats are accepted: "local,thumb#pic" sets imagePath to local,
    	            // thumbnailPath to thumb and picPath to pic, while "thumb#pic" sets only the
    	            // two server paths and leaves imagePath null.
    	            if(path.contains(",")&&path.contains("#")){
    	            	String[] array = path.split(",");
    	            	if(array!=null&&array.length>1){
    	            		imagePath = array[0];
    	            		String thumbnailAndPicPath = array[1];
    	            		if(thumbnailAndPicPath!=null&&thumbnailAndPicPath.contains("#")){
    	            			String[] pathArray = thumbnailAndPicPath.split("#");
    	            			thumbnailPath = pathArray[0];
    	            			picPath = pathArray[1];
    	            		}
    	            	}
    	            }else if(!path.contains(",")&&path.contains("#")){
    	    			String[] array = path.split("#");
    	    	        thumbnailPath = array[0];
    	    	        picPath = array[1];
    	            }
                }
                // A local copy is preferred; otherwise the full picture is fetched from the server
                // at baseUrl plus picPath.
                if(imagePath!=null){
                	loadImage(imagePath);
                }else{
                	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().showStubImage(R.drawable.default_image)
                            .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).build();
                    TApplication.getInstance().imageLoader.displayImage(baseUrl+picPath, imageView, options);
                }

                bigImageToolBar = findViewById(R.id.big_image_tool_bar);
                bigImageToolBar.setVisibility(View.VISIBLE);

                editText = (EditText) findViewById(R.id.edittext);
                syncCheckBox = (CheckBox) findViewById(R.id.checkbox);
                // Share mode has no sync option, so only the checkbox is hidden.
                syncCheckBox.setVisibility(View.GONE);

                okButton = findViewById(R.id.ok_btn);
                okButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String content = editText.getText().toString();
                        if (!StringUtils.isBlank(content)) {
                        	content = content.trim();
                        }
                        // Only the already-uploaded server paths and this trimmed text are sent;
                        // no file is uploaded in share mode.
                        shareToPhotoWall(content);
                    }
                });

                rootLayout.setVisibility(View.VISIBLE);
                contentView.setBackgroundColor(getResources().getColor(R.color.white_gray));
            }
        }
        else if ("action_wall".equals(action))
        {
        	// Wall mode uploads the local file after confirmation and returns the new photo-wall
        	// id to the caller.
        	String scheme = uri.getScheme();
        	if ("http".equals(scheme))
            {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().showStubImage(R.drawable.default_image)
                        .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).build();
                TApplication.getInstance().imageLoader.displayImage(uri.toString(), imageView, options);
            }
            else if ("file".equals(scheme))
            {
            	// Remembered so the confirm dialog can upload this exact file.
            	localImagePath = uri.getPath();
                loadImage(localImagePath);
            }

            bigImageToolBar = findViewById(R.id.big_image_tool_bar);
            bigImageToolBar.setVisibility(View.VISIBLE);

            editText = (EditText) findViewById(R.id.edittext);
            syncCheckBox = (CheckBox) findViewById(R.id.checkbox);
            
            editText.setVisibility(View.VISIBLE);
            // With photoWallLimit equal to 1 the text is hidden; joinPhotoWall then sends empty
            // content, and showConfirmDialog no longer requires text.
            if(WebAppBridge.photoWallLimit==1){
            	editText.setVisibility(View.INVISIBLE);
            	syncCheckBox.setVisibility(View.INVISIBLE);
            }
            if (StringUtils.isBlank(address)||"null".equals(address))
            {
            	editText.setText("");
            }
            else
            {
            	editText.setText(""+address);
            }
            
            okButton = findViewById(R.id.ok_btn);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Kept in the field rather than a local, because joinPhotoWall reads it only
                    // after the upload response arrives.
                    content = editText.getText().toString();
                    
                    if (!StringUtils.isBlank(content)) {
                    	content = content.trim();
                    }
                    // The path is "" for http images, so the dialog then closes without sending
                    // anything.
                    showConfirmDialog(localImagePath);
                }
            });

            rootLayout.setVisibility(View.VISIBLE);
            contentView.setBackgroundColor(getResources().getColor(R.color.white_gray));
        }
        else
        {
            // Plain preview: the tool layout is hidden, and a tap anywhere on the half-transparent
            // background closes the screen.
            String scheme = uri.getScheme();
            if ("http".equals(scheme))
            {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().showStubImage(R.drawable.default_image)
                        .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).build();
                TApplication.getInstance().imageLoader.displayImage(uri.toString(), imageView, options);
            }
            else if ("file".equals(scheme))
            {
                loadImage(uri.getPath());
            }
            rootLayout.setVisibility(View.GONE);

            contentView.setBackgroundColor(getResources().getColor(R.color.half_transparent_black));
            contentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }


    /**
     * Decodes the file downsampled to fit a square bounded by the screen width, e.g. 1080x1080 on
     * a 1080-pixel-wide screen; a null result shows a toast and closes the screen, while an
     * exception is only printed and leaves the view empty.
     */
    private void loadImage(String filePath)
    {
        try
        {
            int maxLength = getResources().getDisplayMetrics().widthPixels;

            Bitmap image = BitmapUtils.decodeSampledBitmap(filePath, maxLength, maxLength);
            if (image == null)
            {
                Toast.makeText(SendToPhotoWallActivity.this, "无法打开图片", Toast.LENGTH_SHORT).show();
                finish();
            }
            else
            {
                imageView.setImageBitmap(image);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling by tag keeps queued responses from reaching the callbacks of a finished
        // screen.
        TApplication.getInstance().cancelPendingRequests(TAG);
        // The client is set in onCreate, so this check only covers a failure before that point.
        if (locationClient != null)
        {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }
    
    /**
     * Posts the server-relative thumbnail and picture URLs with the text; ret 0 shows a toast and
     * closes, any other ret shows the server "msg" and keeps the screen open for a retry.
     */
    private void shareToPhotoWall(String content){
    	
    	// The progress shown here is dismissed in both callbacks, so it never outlives the
    	// request.
    	DialogUtil.showProgress("正在提交", SendToPhotoWallActivity.this, true);
    	
    	HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "shareToPhotoWall");
        params.put("thumbnailUrl", baseUrl + thumbnailPath);
        params.put("picUrl", baseUrl + picPath);
        params.put("content", content);

        JsonPostRequest jsonRequest = new JsonPostRequest(ApiConfig.shareToPhotoWallUrl, 1, params, true, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
            	DialogUtil.dismissProgress();
                Logger.info(TAG + ":response=" + response);
                if (response.optInt("ret") == 0)
                {
                	ToastHelper.showToast(SendToPhotoWallActivity.this, "照片上传成功");
                	finish();
                }
                else
                {
                	ToastHelper.showToast(SendToPhotoWallActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
            	DialogUtil.dismissProgress();
                ErrorHandler.handleError(error, SendToPhotoWallActivity.this);
            }
        });
        TApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
    
    }
    
    /**
     * Compresses the local image into the cache and sends it as a multipart upload; on ret 0 it
     * appends the returned url, width and height to the lists and chains straight into
     * joinPhotoWall.
     */
    private void uploadImage(String filepath)
    {
        progressDialog.setMessage("正在上传图片");
        if(!progressDialog.isShowing()){
        	progressDialog.show();
        }

        // The compressed copy, not the original, is what gets uploaded, keeping the request small.
        String compressPath = ImageCompressor.compressImageToCache(localImagePath, this);
        File file = new File(compressPath);

        List<KeyValueEntry> list = new ArrayList<KeyValueEntry>();
        list.add(new KeyValueEntry("commandtype", "sendClassChatAttachment", 1));
        list.add(new KeyValueEntry("fileupload", file, 2));
        list.add(new KeyValueEntry("filetype", 0, 1));

        MultipartRequest request = new MultipartRequest(ApiConfig.sendClassChatAttachmentUrl, 1, list, true, new Response.Listener<JSONObject>()
        {
        	@Override
        	public void onResponse(JSONObject response)
        	{
        		// Dismissed here and shown again by joinPhotoWall with a new message, so the user
        		// sees one continuous progress.
        		progressDialog.dismiss();
        		Logger.debug(TAG + ":response=" + response);
        		if (response.optInt("ret") == 0)
        		{
        			// The "data" object carries url, width and height; optString gives "" for any
        			// missing key.
        			JSONObject json = response.optJSONObject("data");

        			if (TextUtils.isEmpty(picUrls))
                    {
                        picUrls = json.optString("url");
                    }
                    else
                    {
                        picUrls += "," + json.optString("url");
                    }

                    if (TextUtils.isEmpty(widths))
                    {
                        widths = json.optString("width");
                    }
                    else
                    {
                        widths += "," + json.optString("width");
                    }

                    if (TextUtils.isEmpty(heights))
                    {
                        heights = json.optString("height");
                    }
                    else
                    {
                        heights += "," + json.optString("height");
                    }

                    joinPhotoWall(0);
        		}else{
        			progressDialog.dismiss();
        			ErrorHandler.handleResponseError(response, SendToPhotoWallActivity.this);
        		}
        	}
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            	progressDialog.dismiss();
                ErrorHandler.handleError(error, SendToPhotoWallActivity.this);
            }
        });

        TApplication.getInstance().addToRequestQueue(request, TAG);
    }
    
    /**
     * Sends the uploaded URL list with the text, the share id and the student id; only ret 0 sets
     * RESULT_OK with "zpId" ("" if the server omits "zp_id").
     */
    private void joinPhotoWall(int type)
    {
    	// confirmDialog always exists here, because the only route to this method runs through
    	// showConfirmDialog.
    	if(confirmDialog.isShowing()){
    		confirmDialog.dismiss();
    	}
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "joinPhotoWall");
        params.put("picUrl",picUrls );
        params.put("content", WebAppBridge.photoWallLimit==1?"":content);
        // A missing "subid" extra is sent as the string "-1".
        params.put("shareid", getIntent().getLongExtra("subid", -1)+"");
        params.put("studentId", getIntent().getStringExtra("studentid"));
        progressDialog.setMessage("正在发送");
        if(!progressDialog.isShowing()){
        	progressDialog.show();
        }
        JsonPostRequest request = new JsonPostRequest(ApiConfig.joinPhotoWallUrl, 1, params, true, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
            	progressDialog.dismiss();
                Logger.debug(TAG + ":response=" + response);
                if (response.optInt("ret") == 0)
                {
                	Intent intent = new Intent();
                	intent.putExtra("zpId", response.optString("zp_id",""));
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                	ToastHelper.showToast(SendToPhotoWallActivity.this, response.optString("msg"));
                	finish();
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
            	progressDialog.dismiss();
                ErrorHandler.handleError(error, SendToPhotoWallActivity.this);
                finish();
            }
        });
        TApplication.getInstance().addToRequestQueue(request, TAG);
    }
    
    /**
     * Requires non-empty text unless photoWallLimit is 1, in which case an empty message is
     * allowed; the dialog is rebuilt on every press, and the progress dialog is created only once.
     */
    private void showConfirmDialog(final String localPath//本地相片的路径
    		){
    	if (!TextUtils.isEmpty(content) || WebAppBridge.photoWallLimit==1) {
    		if(progressDialog == null){
    			progressDialog = new ProgressDialog(this);
    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    			progressDialog.setIndeterminate(false);
    			progressDialog.setCancelable(false);
        	}
    		confirmDialog = new CommonDialog(SendToPhotoWallActivity.this, "提示消息", "您确认现在发送吗？", "取消", "确定");
    		confirmDialog.setOkListener(new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
					if(confirmDialog.isShowing()){
						confirmDialog.dismiss();
					}
					
					// Clearing the lists first keeps a repeated send from appending new URLs to
					// those of an earlier attempt.
					picUrls = "";
                    widths = "";
                    heights = "";

                    // A blank path does nothing beyond closing the dialog.
                    if (!StringUtils.isBlank(localPath))
                    {
                        uploadImage(localPath);
                    }
					if(confirmDialog.isShowing()){
						confirmDialog.dismiss();
					}
				}
			});
    		confirmDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(confirmDialog.isShowing()){
						confirmDialog.dismiss();
					}
				}
			});
    		confirmDialog.show();
        }else{
            ToastHelper.showToast(this, "请填写发送内容");
        }
    }

    /*
*定位SDK监听函数
*/
    public class LocationReceiver implements BDLocationListener{


        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null locations and blank addresses are ignored, and the client keeps running until a
            // usable address arrives.
            if (location == null || StringUtils.isBlank(location.getAddrStr()))
                return;
            address = location.getAddrStr();
            // the text field only exists in the edit, share and wall modes
            if (editText != null && editText.getText().length() == 0 && !StringUtils.isBlank(address) && !"null".equals(address))
            {
                editText.setText(""+address);
            }
            // Stopping here makes the lookup one-shot; onDestroy stops it again if no address ever
            // came.
            locationClient.stop();
        }

    }
    
}
