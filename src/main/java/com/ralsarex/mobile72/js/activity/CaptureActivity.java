/*
 * Scans QR codes from the live camera or from a picked gallery image, then opens the decoded text
 * as a page in NewWebViewActivity. Camera setup follows the preview surface's lifecycle. onResume
 * builds a fresh CameraManager and either opens it at once, when the surface already exists, or
 * waits for surfaceCreated. onPause tears down the decode handler and closes the driver, and the
 * hasSurface flag decides which path runs. Once the camera opens, calculateCropRect maps the
 * on-screen crop frame into camera coordinates; live decodes arrive in handleDecodeResult and
 * album picks return through onActivityResult under request code 1005.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.qrcode.scanner.camera.CameraManager;
import com.qrcode.scanner.utils.BeepManager;
import com.qrcode.scanner.utils.CaptureActivityHandler;
import com.qrcode.scanner.utils.InactivityTimer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 二维码扫描页面
 */
public final class CaptureActivity extends BaseActivity implements android.view.SurfaceHolder.Callback,View.OnClickListener
{
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;

    /**
     * Created in initCamera after the driver opens and reset to null in both onResume and onPause,
     * so it exists only while the camera is open.
     */
    private CaptureActivityHandler decodeHandler;

    private SurfaceView previewView = null;

    private RelativeLayout captureContainer;

    private RelativeLayout cropView;

    private ImageView scanLine;

    private TextView albumButton;

    /**
     * Crop frame in camera-resolution coordinates; null until calculateCropRect runs after the
     * first successful camera open.
     */
    private Rect cropRect = null;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; lets onResume open the camera
     * directly when the surface survived a pause instead of waiting for a callback.
     */
    private boolean hasSurface = false;
    
    private InactivityTimer inactivityTimer;
    
    private BeepManager beepManager;
    
    /**
     * Opens the camera on the given surface, creates the decode handler if none exists, then
     * computes the crop rectangle; the crop needs the camera resolution, so it must come after
     * openDriver.
     */
    private void initCamera(SurfaceHolder surfaceHolder)
    {
        if (surfaceHolder == null)
        {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Stops a second open when surfaceCreated arrives after onResume has already opened the
        // camera.
        if (cameraManager.isOpen())
        {
            Logger.debug(TAG + "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try
        {
            cameraManager.openDriver(surfaceHolder);
            if (decodeHandler == null)
            {
                decodeHandler = new CaptureActivityHandler(this, cameraManager, 768);
            }
            calculateCropRect();
        }
        catch (IOException ioe)
        {
            // Any failure, including a runtime error thrown while computing the crop, ends in the
            // error dialog.
            Logger.debug(TAG + ioe);
            showCameraErrorDialog();
        }
        catch (RuntimeException e)
        {
            Logger.error(TAG + "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }
    
    /**
     * Confirming or cancelling the dialog both finish the activity.
     */
    private void showCameraErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("相机打开出错，请稍后重试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int which)
            {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        });
        builder.show();
    }
    
    
    /**
     * Calculates a rect to decode
     */
    private void calculateCropRect()
    {
        // The resolution's axes are swapped: for a camera resolution of 1920x1080,
        // cameraResolutionX becomes 1080 and cameraResolutionY 1920.
        int cameraResolutionX = cameraManager.getCameraResolution().y;
        int cameraResolutionY = cameraManager.getCameraResolution().x;
        // 裁剪框在窗口中的位置，减去状态栏高度
        int location[] = new int[2];
        cropView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1]-getStatusBarHeight();
        int width = cropView.getWidth();
        int height = cropView.getHeight();
        int screenWidth = captureContainer.getWidth();
        int screenHeight = captureContainer.getHeight();
        //由于相机识别图像区域是和屏幕反向旋转90°，所以这里计算需要把前面的xy方向代入
        int xCoord = left * cameraResolutionX / screenWidth;
        int yCoord = top * cameraResolutionY / screenHeight;
        int cropWidth = width * cameraResolutionX / screenWidth;
        int cropHeight = height * cameraResolutionY / screenHeight;
        cropRect = new Rect(xCoord, yCoord, xCoord + cropWidth, yCoord + cropHeight);
    }
    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
        return sbarHeight;
    }

   /**
    * Records the page visit: userType is "G" when logged in and "R" otherwise. The source page
    * comes from the keyPageUrl and keyPageTitle extras when keyPageUrl is non-empty, and otherwise
    * falls back to the last page tracked by PageStackManager.
    */
   @Override
    protected void loadData()
    {
        if (pageLog == null)
        {
            pageLog = new PageLog();
        }
        pageLog.userType = isLoggedIn() ? "G" : "R";
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl")))
        {
            pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
        }else{
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "QRCodeScanViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.getCurrentTime();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }
   
    /**
     * Closes the visit that loadData logged by stamping its leave time on the same PageLog object;
     * nothing happens if no log was created.
     */
    @Override
    protected void releaseResources()
    {
        // 更新页面离开时间
        if (pageLog != null)
        {
            pageLog.leaveTime = TimeUtils.getCurrentTime();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }
    
   
    
    /**
     * Handles a successful live decode. It resets the inactivity timer, beeps or vibrates, and
     * writes the crop size and decoded text into the supplied bundle. It then shows an identity
     * hint chosen by isLoggedIn, opens the decoded text as a URL in NewWebViewActivity and closes
     * the scanner. The bundle must be non-null, and cropRect must already be set, which it is once
     * initCamera has succeeded.
     */
    public void handleDecodeResult(Result rawResult,Bundle bundle)
    {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        bundle.putInt("width", cropRect.width());
        bundle.putInt("height", cropRect.height());
        bundle.putString("result", rawResult.getText());
        String message;
        if(isLoggedIn()){
            message = "您当前为教师身份，如需用家长身份申请加入，请通过侧边栏进行身份切换！";
        }else{
            message = "您当前为家长身份，如需用教师身份申请加入，请通过侧边栏进行身份切换！";
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        NewWebViewActivity.startWithClass(this, "",rawResult.getText(), true,
                ShareHelper.emptyParams(), new WebAppBridge(),"TwoDimensionCode");
        finish();
    }
    
    /**
     * Null before initCamera runs and after onPause clears it.
     */
    public Handler getDecodeHandler()
    {
        return decodeHandler;
    }

    public CameraManager getCameraManager()
    {
        return cameraManager;
    }

    /**
     * Null until calculateCropRect has run.
     */
    public Rect getCropRect()
    {
        return cropRect;
    }
    
    

    /**
     * Acts only on a successful pick with request code 1005, the code the album button uses. The
     * chosen image is read from its content URI and scanned. A null scan result shows a
     * not-a-QR-code toast and keeps the scanner open. A hit shows the same identity hint as the
     * live path and opens the text in NewWebViewActivity, but unlike handleDecodeResult it does
     * not finish this activity.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        if (resultCode == RESULT_OK )
        {
            switch (requestCode)
            {
                case 1005:
                if(data!=null){
                    Uri uri = data.getData();
                    InputStream in = null;
                    try
                    {
                        in = getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                       Result rawResult = BitmapUtils.decodeQrCode(null, bitmap);
                       if(rawResult == null){
                           Toast.makeText(context, "这不是一张二维码图片!", Toast.LENGTH_LONG).show();
                       }else{
                           String message;
                           if(isLoggedIn()){
                               message = "您当前为教师身份，如需用家长身份申请加入，请通过侧边栏进行身份切换！";
                           }else{
                               message = "您当前为家长身份，如需用教师身份申请加入，请通过侧边栏进行身份切换！";
                           }
                           Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                           NewWebViewActivity.startWithClass(context, "",rawResult.getText(), true,
                                   ShareHelper.emptyParams(), new WebAppBridge(),"TwoDimensionCode");
                       }
                    }
                    catch (Exception e)
                    {
                        // Any failure opening, decoding or scanning the image is printed and
                        // otherwise ignored; the finally block still closes the stream if it was
                        // opened.
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                
            }
         }
       }

    /**
     * The album button logs a click, then launches a picker for external-storage images whose
     * result comes back through onActivityResult under request code 1005.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.tvSet:
                StatisticsLogger.getInstance(this).logClick("QRCSVToAlbumBtn",albumButton.getText().toString(),"","","");
                Intent innerIntent = new Intent(Intent.ACTION_PICK,null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
                startActivityForResult(innerIntent,1005);
                break;
            
        }
    }
    /**
     * Binds the views and starts the scan-line animation; the camera itself is opened later, from
     * onResume or surfaceCreated.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        //抑制系统休眠和关屏
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture_new);
        ((TextView)findViewById(R.id.title)).setText("扫一扫");
        setSubtitle("QRCodeScanViewController");
        setTitleValue("扫一扫");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        albumButton = (TextView)findViewById(R.id.tvSet);
        albumButton.setVisibility(View.VISIBLE);
        albumButton.setText("相册");
        albumButton.setOnClickListener(this);
        
        // The inactivity timer lives for the whole activity: onResume and onPause toggle it, and
        // onDestroy shuts it down.
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        
        // 边框扫描线动画
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        
        // The animation moves the line from the top of its parent to 90% of the parent's height in
        // 4500 ms, then restarts from the top without end.
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }
   
    @Override
    protected void onDestroy()
    {
        inactivityTimer.shutdown();
        super.onDestroy();
    }
    
    
    /**
     * quitSynchronously runs before closeDriver, and the handler is dropped so the next onResume
     * builds a new one. If the surface never appeared, the callback is removed so surfaceCreated
     * cannot open the camera while the activity is paused.
     */
    @Override
    protected void onPause()
    {
        if (decodeHandler != null)
        {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        
        cameraManager.closeDriver();
        if (!hasSurface)
        {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }
    
    /**
     * A new CameraManager replaces the old one on every resume, and decodeHandler is cleared so
     * initCamera creates a fresh handler for it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cameraManager = new CameraManager(getApplication());
        decodeHandler = null;
        
        if (hasSurface)
        {
          initCamera(previewView.getHolder());
        }
        else
        {
          previewView.getHolder().addCallback(this);
        }
        
        inactivityTimer.onResume();
        
      }

    @Override
    public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
    {
    }

    /**
     * Only the first creation after a destroy opens the camera. A null holder is logged, and
     * initCamera then throws IllegalStateException for it before its try block.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (holder == null)
        {
            Logger.error(TAG + "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }
    
    /**
     * Only clears the flag; the camera itself is closed in onPause.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
      hasSurface = false;
    }

}
