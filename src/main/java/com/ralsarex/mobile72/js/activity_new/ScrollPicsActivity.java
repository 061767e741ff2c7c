/*
 * Full-screen picture viewer that shows a swipeable gallery with zoom, rotate and save-to-gallery
 * buttons. The "startType" extra picks one of three sources: 0 reads attachments from the static
 * DynamicListAdapter.mapOfImageSrcs, 1 splits a comma-separated "urls" extra, and any other value
 * shows photos from the static AlbumDetailActivity.forPicShow list. In album mode, selecting a
 * position near the end of the loaded pages starts GetMoreTask. That task fetches the next page
 * and appends it to both forPicShow and srcs, and the back key trims forPicShow back to its size
 * on entry. Sensor listeners are registered in onResume and removed in onStop.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.GalleryAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.customview.ScrollPicGallery;
import com.ralsarex.mobile72.js.data.model.Attachment;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class ScrollPicsActivity extends BaseActivity implements SensorEventListener {
	
	public static final int REQUEST_SEE_DETAIL = 0x33;
	
	/**
	 * Source mode set once in onCreate; 0 is dynamic attachments, 1 is the URL extra, anything
	 * else is album mode, and the listeners below branch on it.
	 */
	private int startType = 0;
	private int selectPos;
	/**
	 * Initial gallery selection; in mode 1 it is never read from the intent, so it stays 0 and the
	 * gallery opens on the first picture.
	 */
	private int selectPicId;
	/**
	 * Last selected gallery position, used by both detail listeners and by the paging check.
	 */
	private int curPos;
	/**
	 * Number of album pages already loaded; GetMoreTask requests currentPage + 1 and increments
	 * this only when that page is non-empty.
	 */
	private int currentPage;
	private ScrollPicGallery gallery;
	private TextView tvSelectItem;
	private Button btnDetail, saveBtn;		//detail, save
	
	
	private int totalPicNum = 0;
	/**
	 * Same list instance handed to GalleryAdapter, so GetMoreTask appends here and then calls
	 * notifyDataSetChanged.
	 */
	private List<String> srcs = new ArrayList<String>();
	
	private long ownerId;
	private String userName;
	private long aid;
	
	private SensorManager sensorManager;
	private long lastUpdate;
	
	/**
	 * False until a fetch completes, so reaching the last item before any fetch shows the "loading
	 * more" toast.
	 */
	private boolean isFinish;
	private AsyncTask<Object, Void, List<PhotoBean>> task;
	private boolean isEnd = false;
	
	/**
	 * Size of forPicShow when the viewer opened; onKeyDown removes every photo appended beyond it.
	 */
	private int enterSize = 0;
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Listens to every sensor the device reports, not just one type.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
 		for (Sensor sensor : sensors) {
 			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
 		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("ScrollPicsActivity", "放大图片！！！");
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		lastUpdate = System.currentTimeMillis();
		
		startType = getIntent().getIntExtra("startType", 0);
		
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    			   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.scroll_pic);
		tvSelectItem = (TextView)findViewById(R.id.tv);
		btnDetail = (Button)findViewById(R.id.detail);
		gallery = (ScrollPicGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
			
		Button big = (Button)findViewById(R.id.big);
		big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gallery.big();
			}
		});
		Button small = (Button)findViewById(R.id.small);
		small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gallery.small();
			}
		});
		Button rotate = (Button)findViewById(R.id.rotate);
		rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gallery.rotate(90f);
			}
		});
		if (startType == 0) {			//详情
			selectPos = getIntent().getIntExtra("selectPos", -1);
			selectPicId = getIntent().getIntExtra("selectPicId", -1);
			// The -1 defaults mean an extra was missing; returning here also skips the save button
			// setup at the end of onCreate.
			if (selectPos == -1 || selectPicId == -1) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Each attachment adds exactly one entry to srcs below, so this count matches
			// srcs.size().
			totalPicNum = DynamicListAdapter.mapOfImageSrcs.get(selectPos).size();
			for (Attachment a : DynamicListAdapter.mapOfImageSrcs.get(selectPos)) {
				String url = a.scr;
				LogUtil.e("TAG", "图片路径：" + url);
				LogUtil.e("TAG", "图片路径3：" + a.getFullAttachmentUrl());
				// comma-separated source: only the first entry is shown
				if (url != null && url.indexOf(",") > 1) {
					String[] urls = url.split(",");
					LogUtil.e("TAG", "图片路径2：" + urls[0]);
					if (urls.length > 0) {
						srcs.add(urls[0]);
					}
				}
				else {
					if (url != null) {
						srcs.add(url);
					}
					else {
						// A null scr falls back to the full attachment URL.
						srcs.add(a.getFullAttachmentUrl());
					}
				}
			}
			btnDetail.setOnClickListener(oclDetail);
			gallery.setAdapter(new GalleryAdapter(ScrollPicsActivity.this, srcs));
			gallery.setSelection(selectPicId);
			gallery.setOnItemSelectedListener(new GalleryChangeListener());
		}
		
		else if (startType == 1) {			//单张图片
			String urls = getIntent().getStringExtra("urls");
			// "x.jpg,y.jpg" becomes two entries; String.split drops trailing empty pieces, so
			// "x.jpg," gives one.
			if (urls.contains(",")) {
				String[] tmp = urls.split(",");
				for (int i = 0; i < tmp.length; i++) {
					srcs.add(tmp[i]);
				}
			}
			else {
				srcs.add(urls);
			}
			totalPicNum = srcs.size();
			btnDetail.setOnClickListener(oclDetail1);
			// Mode 1 has no detail screen to open, so the button is hidden.
			btnDetail.setVisibility(View.GONE);
			gallery.setAdapter(new GalleryAdapter(ScrollPicsActivity.this, srcs));
			gallery.setSelection(selectPicId);
			gallery.setOnItemSelectedListener(new GalleryChangeListener());
		}
		
		else {				//个人相册大图显示
			// Without the shared album list nothing can be shown; this return also skips the save
			// button setup.
			if (AlbumDetailActivity.forPicShow == null)
				return;
			
			selectPicId = getIntent().getIntExtra("selectPicId", -1);
			ownerId = getIntent().getLongExtra("ownerId", -1);
			userName = getIntent().getStringExtra("user_name");
			aid = getIntent().getLongExtra("aid", -1);
			currentPage = getIntent().getIntExtra("currentPage", -1);
			totalPicNum = AlbumDetailActivity.forPicShow.size();
			enterSize = totalPicNum;
			for (PhotoBean pb : AlbumDetailActivity.forPicShow) {
				srcs.add(pb.url_tiny);
			}
			btnDetail.setOnClickListener(oclDetail1);
			gallery.setAdapter(new GalleryAdapter(ScrollPicsActivity.this, srcs));
			gallery.setSelection(selectPicId);
			gallery.setOnItemSelectedListener(new GalleryChangeListener());
		}
		
		saveBtn = (Button)findViewById(R.id.savePhoto);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//保存
				new CustomDialog(ScrollPicsActivity.this).setCustomTitle("提示").setMessage("是否将该图片保存到相册?")
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Assumes the selected gallery view is an ImageView holding a
						// BitmapDrawable. insertImage stores the bitmap with empty title and
						// description and returns null on failure.
						ImageView imageView = (ImageView) gallery.getSelectedView();
						Bitmap photo = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
						String picPath = MediaStore.Images.Media.insertImage(getContentResolver(), photo, "", "");
						if (picPath == null) {
							Toast.makeText(ScrollPicsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// The broadcast URI is the string returned by insertImage.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(picPath)));
						Toast.makeText(ScrollPicsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		try {
			// Album mode only. On back, photos appended by GetMoreTask are removed from the end of
			// the shared list until it is back to enterSize. Any exception is swallowed so back
			// handling still reaches super.
			if (startType != 0 && startType != 1) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					while (AlbumDetailActivity.forPicShow.size() > enterSize) {
						AlbumDetailActivity.forPicShow.remove(AlbumDetailActivity.forPicShow.size()-1);
					}
				}
			}
		}
		catch(Exception e) {
			
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_DELETE from the detail screen closes this viewer as well.
		if (requestCode == REQUEST_SEE_DETAIL && resultCode == RESULT_DELETE) {
			this.finish();
		}
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		// Pairs with the registration in onResume.
		sensorManager.unregisterListener(this);
	}
	
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			curPos = pos;
			// Shows a 1-based position, for example "3/12" for pos 2.
			tvSelectItem.setText((pos+1) + "/" + totalPicNum);
			if (startType != 0 && startType != 1) {
				// At the last loaded item, a running fetch shows a loading toast. A finished fetch
				// that found no more photos shows "no more" and returns before the paging check.
				if (pos == totalPicNum -1) {
		    		if (!isFinish) {
		    			Toast.makeText(ScrollPicsActivity.this, "正在加载更多...", Toast.LENGTH_SHORT).show();
		    		}
		    		else if (isEnd){
		    			Toast.makeText(ScrollPicsActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
		    			return;
		    		}
		    	}
				// Assumes 10 photos per page: with currentPage 2 the threshold is 10, so selecting
				// index 10 or later triggers a fetch. The status check keeps at most one task
				// running.
				if (curPos >= (currentPage-1)*10 && !isEnd) {
					if (task == null || (task != null && task.getStatus() != AsyncTask.Status.RUNNING)) {
						task = new GetMoreTask().execute();
					}
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private class GetMoreTask extends AsyncTask<Object, Void, List<PhotoBean>> {
		
		@Override
		protected List<PhotoBean> doInBackground(Object... params) {
			// Cleared on the background thread and set again in onPostExecute on the UI thread.
			isFinish = false;
			List<PhotoBean> list = null;
			try {
				// A ClientException leaves list null, and onPostExecute then changes nothing but
				// isFinish.
				list = getApi().albumPhotos(ScrollPicsActivity.this, ownerId, aid, currentPage + 1, "");
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<PhotoBean> result) {
			isFinish = true;
			if (result != null) {
				if (result.size() > 0) {
					// Only a non-empty page advances the page counter, so a failed (null) fetch is
					// retried on the next qualifying selection.
					currentPage++;
					for (int i = 0; i < result.size(); i++) {
						AlbumDetailActivity.forPicShow.add(result.get(i));
						srcs.add(result.get(i).url_tiny);
					}
					// forPicShow and srcs grow together, so this count also equals srcs.size().
					totalPicNum = AlbumDetailActivity.forPicShow.size();
					tvSelectItem.setText((curPos+1) + "/" + totalPicNum);
					((GalleryAdapter)gallery.getAdapter()).notifyDataSetChanged();
					
				}
				else {
					// An empty page marks the album as exhausted, which stops all later fetches.
					isEnd = true;
					if (curPos == AlbumDetailActivity.forPicShow.size() -1) {
						Toast.makeText(ScrollPicsActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * 跳入动态图片详情
	 */
	private View.OnClickListener oclDetail = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			User user = new User();
			// curPos indexes the attachment list for selectPos, which lines up with srcs because
			// each attachment added one entry.
			user.id = DynamicListAdapter.mapOfImageSrcs.get(selectPos).get(curPos).owner_id;
			PhotoDetailActivity.start(ScrollPicsActivity.this, user, DynamicListAdapter.mapOfImageSrcs.get(selectPos).get(curPos).media_id);
			// Unlike oclDetail1, this closes the viewer after opening the detail screen.
			finish();
		}
	};
	
	private View.OnClickListener oclDetail1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = new User();
			user.nickname = userName;
			user.id = ownerId;
			// curPos indexes forPicShow directly, which lines up with srcs in album mode.
			PhotoDetailActivity.start(ScrollPicsActivity.this, user, AlbumDetailActivity.forPicShow.get(curPos).photoid);
		}
	};
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Accelerometer and gravity events are matched, but every case just breaks, so sensor data
		// has no effect.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			break;
		case Sensor.TYPE_GRAVITY:
			break;
		}
		
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
