/*
 * Shows a swipeable, zoomable gallery of images given as URLs and lets the user delete, save,
 * share or scan the current image as a QR code. onCreate builds imageUrls from the launch extras
 * and binds a ViewPager adapter that loads each page through Glide. A long press on a page opens a
 * menu dialog whose actions, like the bottom buttons, act on imageUrls at currentPosition. Slow
 * work such as downloading a picture to save it or decoding a QR code runs on a plain thread and
 * reports back through the handler's message codes (1 for saved, 3 for QR result), so UI updates
 * happen on the main thread. Page-visit statistics are opened in loadData and closed in
 * releaseResources.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.Result;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.widget.CustomViewPager;
import com.ralsarex.mobile72.js.widget.CommonDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xclcharts.common.DensityUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureReviewActivity extends BaseActivity implements
OnClickListener {
	/**
	 * app图片保存的根目录
	 */
	public static String basePath = TApplication.BASEPATH + "/";
	/**
	 * The single source of truth for the pager: getCount, page loading, sharing, saving and
	 * deleting all read this list, and it may be replaced by the "res" list from the intent.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Index into imageUrls of the visible page; set from the "position" extra and then kept in
	 * step by onPageSelected.
	 */
	private int currentPosition;
	
	private CustomViewPager viewPager;
	private PictureAdapter pagerAdapter;
	
	Button deleteButton;
	private LinearLayout bottomLayout;
	private Button shareButton,saveButton;
	private String url;
	
	//来源类型，决定是否显示删除按钮
	private int fromH5Type = 0;
	
	private ArrayList<String> resultList = new ArrayList<String>();
	private String title;

	// 保存的文件名
	private static String savedFileName;
	private Dialog menuDialog;

    /**
     *
     * @Title: start2
     * @Description:带url的启动方法
     * @param @param context
     * @param @param position
     * @param @param url 多个用逗号分隔
     * @param @param isFromH5 0：显示删除按钮   1、2：不显示
     * @return void    返回类型
     */
    public static void start2(Context context, String position, String url,int isFromH5) {
    	Intent intent = new Intent(context, PictureReviewActivity.class);
    	intent.putExtra("url", url);
  		// Integer.parseInt throws NumberFormatException if position is not a plain decimal number,
  		// so callers must pass something like "0" or "2".
  		intent.putExtra("position", Integer.parseInt(position));
    	intent.putExtra("isfrom_h5", isFromH5);
    	context.startActivity(intent);
    }
    
	/**
	 * 初始化请求数据
	 */
	private void initData() {
		// getExtras() is assumed non-null here; start2 always puts extras, so launching through it
		// meets that precondition.
		resultList = this.getIntent().getExtras().getStringArrayList("res");
		currentPosition = getIntent().getExtras().getInt("position", 0);
		
		url = getIntent().getExtras().getString("url");
		fromH5Type = getIntent().getExtras().getInt("isfrom_h5", 0);
		
		title = getIntent().getExtras().getString("title");
	}

	private void showMenuDialog(){
		Logger.info("PictureReviewActivity长按触发");
		// The dialog and its window settings are built once and reused; the click listeners below
		// are reattached on every call.
		if(menuDialog == null) {
			menuDialog = new Dialog(this, R.style.NoFrameDialogStyle);
			menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			menuDialog.setContentView(R.layout.layout_dialog_pic_menu);
			menuDialog.setCanceledOnTouchOutside(true);
			Window window = menuDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
		menuDialog.getWindow().findViewById(R.id.dialog_pic_menu_tv_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(PictureReviewActivity.this).logClick("LACPPSDSavingByLongPress", "", "", "", "");
                // Saving is confirmed first; the menu dialog is closed only after the user picks
                // OK, and stays open on cancel.
                final CommonDialog dialog = new CommonDialog(context, "提示消息", "您确定保存该张图片吗？", "取消", "确定");
    			dialog.setCancelable(true);
    			dialog.setCancelListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					if (dialog.isShowing()) {
    						dialog.dismiss();
    					}
    				}
    			});
    			dialog.setOkListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.dismiss();
							
							saveCurrentPicture();
						}
					    if(menuDialog.isShowing()){
					    	menuDialog.dismiss();
					    }
    				}
    			});
    			dialog.show();
			}
		});
		menuDialog.getWindow().findViewById(R.id.dialog_pic_menu_tv_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(PictureReviewActivity.this).logClick("LACPPSDSharingByLongPress", "", "", "", "");
				String imageUrl = imageUrls.get(currentPosition);
				String netUrl = null;
				if(!imageUrl.contains("http://") && !imageUrl.contains("https://")){
					netUrl = PictureReviewActivity.this.getIntent().getStringExtra("netUrl");
				}else{
					netUrl = imageUrl;
				}
				ShareHelper.shareToPlatformsWithUrl(context, netUrl, "", "", netUrl, "", 0, 0, "LAClassroomPlusPhotoShowDetailViewController");
				menuDialog.dismiss();
			}
		});
		menuDialog.getWindow().findViewById(R.id.dialog_pic_menu_tv_two_dimension_code).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(PictureReviewActivity.this).logClick("LACPPSDRecognisingQRCodeByLongPress", "", "", "", "");
				
				
				int picWidthPx = DensityUtil.getScreenWidth(PictureReviewActivity.this);
				int picHeightPx = DensityUtil.getScreenHeight(PictureReviewActivity.this)-DensityUtil.dip2px(PictureReviewActivity.this, 50);
				// Glide delivers the bitmap on the main thread; decoding is moved to a new thread
				// and its Result, possibly null, is handed back as message 3.
				Glide.with(PictureReviewActivity.this).load(imageUrls.get(currentPosition)).asBitmap().fitCenter().
					into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									Result result = BitmapUtils.decodeQrCode("", bitmap);
									Message msg = new Message();
									msg.what = 3;
									msg.obj = result;
									handler.sendMessage(msg);
								}
							}).start();
						}
					});
				
				menuDialog.dismiss();
			}
		});
		menuDialog.getWindow().findViewById(R.id.dialog_pic_menu_tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		// Toggles the dialog: a long press while it is already showing closes it.
		if(menuDialog.isShowing()){
			menuDialog.dismiss();
		}else{
			menuDialog.show();
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 保存图片
			if (msg.what == 1) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				String path = basePath + savedFileName;
				intent.setData(Uri.fromFile(new File(path)));
				sendBroadcast(intent);
				Toast.makeText(context, "图片保存至"+basePath + "目录",
						Toast.LENGTH_SHORT).show();
				PictureReviewActivity.this.finish();
			} else if (msg.what == 2) {
				// Rebuilds the adapter and restores the page, then reapplies the same
				// delete-button rule used in onCreate.
				if (bitmaps != null && bitmaps.size() > 0) {
					pagerAdapter = new PictureAdapter(context);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(currentPosition);
				}
				
				/**
				 * 在这处理是否显示删除按钮
				 */
				if(fromH5Type == 0){
					deleteButton.setVisibility(View.VISIBLE);
				}else if(fromH5Type == 1){
					deleteButton.setVisibility(View.GONE);
				}else if(fromH5Type == 2){
					deleteButton.setVisibility(View.GONE);
				}
			} else if(msg.what == 3){
				Result result = (Result)msg.obj;
				// A null result means no QR code was found; otherwise the decoded text is opened
				// in a web view.
				if(result == null){
					Toast.makeText(context, "这不是一张二维码图片!", Toast.LENGTH_SHORT).show();
				}else{
					NewWebViewActivity.startWithClass(context, "", result.toString(), true, ShareHelper.emptyParams(), new WebAppBridge(), "TwoDimensionCode");
				}
			}
		};
	};

	/** Saves the picture shown on a worker thread; message 1 reports success. */
	private void saveCurrentPicture() {
		new Thread(new Runnable() {
			public void run() {
				// Reads the list on the worker thread at the time it runs, so it saves whatever
				// page is current then.
				String frefixUrl = imageUrls.get(currentPosition);
				try {
					// The image is downloaded again through URL.openStream rather than taken from
					// Glide; any failure is only printed, and since no message is sent, nothing is
					// shown to the user.
					URL url = new URL(frefixUrl);
					InputStream is = url.openStream();
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						// Stored in the static field so the handler can build the scanned path
						// basePath + savedFileName after the thread finishes.
						savedFileName = TimeUtils.getFileNameFromUrl(frefixUrl);
						boolean isSucess = TimeUtils.saveBitmap(savedFileName,
								bitmap);
						if (isSucess) {
							handler.sendEmptyMessage(1);
						}
					} finally {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(this,JxhdSendContainActivity.class);
		Bundle mBundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			mBundle.putStringArrayList("pic_result", imageUrls);
			intent.putExtras(mBundle);
			finish();

			break;
		case R.id.set:
			// Removes the current entry from both lists when bitmaps holds entries, otherwise from
			// imageUrls alone.
			if (bitmaps.size() > 0) {
				bitmaps.remove(currentPosition);
				imageUrls.remove(currentPosition);
			} else if (imageUrls.size() > 0) {
				imageUrls.remove(currentPosition);
			}
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so the
			// deleted image's view is dropped.
			pagerAdapter.notifyDataSetChanged();
			
			// When the last image has been deleted, the now empty list is returned as the result
			// and the activity finishes.
			if(imageUrls.size() < 1){
				mBundle.putStringArrayList("pic_result", imageUrls);
				intent.putExtras(mBundle);
				setResult(RESULT_OK, intent);
				finish();
			}else if(title != null && !"".equals(title)){
				setTitleText(title);
			}else{
				// Counter title, for example page index 1 of 3 remaining images gives "2 / 3".
				setTitleText(viewPager.getCurrentItem()+1+" / "+viewPager.getAdapter().getCount());
			}
			
			// Each deletion reports the updated list as pic_result, so the caller gets the
			// remaining URLs even if the user leaves with the back button.
			mBundle.putStringArrayList("pic_result", imageUrls);
			intent.putExtras(mBundle);
			setResult(RESULT_OK, intent);
			
			break;
		case R.id.btn_save:
			saveCurrentPicture();
			break;
		case R.id.btn_share:
			String imageUrl = imageUrls.get(currentPosition);

			ShareHelper.shareIfValid(context, imageUrl, "", "", imageUrl, "",0, "LAClassroomPlusPhotoShowDetailViewController");
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_review);
		initData();

		// A comma-separated url wins, for example "a.jpg,b.jpg" gives two pages; a single url is
		// used only if there is no "res" list; otherwise the "res" list itself becomes imageUrls.
		if (url != null && url.contains(",")) {
			String[] temporary = url.split(",");
			if (temporary != null && temporary.length > 0) {
				imageUrls.clear();
				for (int i = 0; i < temporary.length; i++) {
					imageUrls.add(temporary[i]);
				}
			}
		} else if (imageUrls != null && imageUrls.size() == 0
				&& resultList == null) {
			imageUrls.add(url);
		} else if (resultList != null && resultList.size() > 0) {
			imageUrls = resultList;
		}
		
		title = getIntent().getExtras().getString("title");
		Logger.debug("PictureReviewNetActivity" + currentPosition);

		if(title != null && !"".equals(title)){
			setTitleText(title);
		}else{
			// currentPosition is zero-based, so position 0 with 3 images shows "1 / 3".
			setTitleText(currentPosition + 1 + " / " + imageUrls.size());
		}
		setSubtitle("LAClassroomPlusPhotoShowDetailViewController");
		
		ImageView backBtn = (ImageView) findViewById(R.id.back);
		deleteButton = (Button) findViewById(R.id.set);
		
		bottomLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		
		shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		backBtn.setOnClickListener(this);
		deleteButton.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		deleteButton.setText("删除");
		deleteButton.setOnClickListener(this);
		
		// Type 0 shows the delete button and types 1 and 2 hide it; any other value keeps the GONE
		// set just above.
		if(fromH5Type == 0){
			deleteButton.setVisibility(View.VISIBLE);
		}else if(fromH5Type == 1){
			deleteButton.setVisibility(View.GONE);
		}else if(fromH5Type == 2){
			deleteButton.setVisibility(View.GONE);
		}

		this.viewPager = (CustomViewPager) findViewById(R.id.view_pager);
		this.pagerAdapter = new PictureAdapter(this);
		this.viewPager.setAdapter(pagerAdapter);
		this.viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A fixed title from the extras takes priority over the page counter.
				if(title != null && !"".equals(title)){
					setTitleText(title);
				}else{
					setTitleText(viewPager.getCurrentItem()+1+" / "+viewPager.getAdapter().getCount());
				}

				currentPosition = position;
			}

		});
	}

	/**
	 * Pages are created fresh for each position and read imageUrls directly, so any change to that
	 * list must be followed by notifyDataSetChanged.
	 */
	class PictureAdapter extends PagerAdapter {
		private Context context;

		public PictureAdapter(Context context) {
			this.context = context;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Treats every existing page as changed, which forces the pager to recreate all pages
			// after a deletion instead of keeping stale ones.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logger.debug("PictureReviewActivity"+"position:" + position);
			final ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ScaleType.FIT_CENTER);
			
			int picWidthPx = DensityUtil.getScreenWidth(PictureReviewActivity.this);
			// Glide decodes to at most the screen width by the screen height minus 50dp, which
			// bounds the bitmap's memory.
			int picHeightPx = DensityUtil.getScreenHeight(PictureReviewActivity.this)-DensityUtil.dip2px(PictureReviewActivity.this, 50);
			final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(
					imageView);
			Glide.with(PictureReviewActivity.this).load(imageUrls.get(position)).asBitmap().fitCenter()
					.into(new SimpleTarget<Bitmap>(picWidthPx, picHeightPx) {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
							imageView.setImageBitmap(bitmap);
							// Recomputes the zoom attacher's matrix for the newly loaded bitmap;
							// without this, the new image would keep the empty view's scaling.
							photoViewAttacher.update();
						}
					});
			// The long-press handler is set on both the view and the zoom attacher, and each route
			// opens the same menu.
			imageView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					StatisticsLogger.getInstance(PictureReviewActivity.this).logClick("LACPPSDLongPressEvent", "", "", "", "");
					showMenuDialog();
					return true;
				}
			});
			photoViewAttacher.setOnLongPressListener(new PhotoViewAttacher.OnLongPressListener() {
				@Override
				public void onLongPress() {
					showMenuDialog();
				}

			});

			((ViewPager) container).addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	};
	
	@Override
	protected void loadData() {
		if(pageLog==null){
			pageLog=new PageLog();
		}
		// "G" is recorded for a logged-in user and "R" otherwise.
		pageLog.userType=isLoggedIn()?"G":"R";
		// The source page comes from the keyPageUrl/keyPageTitle extras when given, else from the
		// current top of PageStackManager.
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl=PageStackManager.getInstance().getCurrentPageUrl();
			pageLog.sourceTitle=PageStackManager.getInstance().getCurrentPageTitle();
		}else{
			pageLog.sourceUrl=getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle=getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl="LAClassroomPlusPhotoShowDetailViewController";
		pageLog.pageTitle=getTitleText();
		pageLog.enterTime=TimeUtils.getCurrentTime();
		pageLog.pageK1="";
		pageLog.pageK2="";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}
	
	@Override
	protected void releaseResources() {
		// Closes the visit opened in loadData by stamping the leave time; it does nothing if
		// loadData never created pageLog.
		if(pageLog!=null){
			pageLog.leaveTime=TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}
}
