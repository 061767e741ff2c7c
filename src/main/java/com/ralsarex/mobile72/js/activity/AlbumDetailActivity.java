/*
 * Shows one user's album as a paged photo grid with a trailing "more" tile, and lets the album's
 * owner delete photos by long press. onCreate checks the extras, builds the grid and starts
 * RetrievePhotoTask, which loads page 1 into ImageAdapter. Tapping the footer runs GetMoreTask,
 * which appends the next page. mCurrentPage is shared between the two tasks and the photo viewer
 * intent. The adapter's list is also exposed through the static forPicShow, so code that reads or
 * removes through forPicShow sees and changes the same list the grid draws from.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends BaseActivity {

	public static final String EXTRAS_OWNER = "album_owner";
	
	public static final String EXTRAS_AID = "album_id";
	
	/**
	 * Album id from the intent; 0 is treated as missing and makes onCreate finish early.
	 */
	private long mAid;
	private User mOwner;
	
	private GridView mGridView;
	private ImageAdapter mAdapter;
	private RetrievePhotoTask mRetrieveTask;
	private GetMoreTask mMoreTask;
	
	/**
	 * Highest page appended so far: RetrievePhotoTask resets it to 1, and GetMoreTask increments
	 * it only after a non-empty page arrives.
	 */
	private int mCurrentPage = 1;
	/**
	 * Points at ImageAdapter.mData (set in the adapter constructor), so the long-press handler
	 * reads and deletes from the list the grid renders.
	 */
	public static List<PhotoBean> forPicShow = null;
	
	public static void start(Context context, long aid, User owner) {
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		intent.putExtra(EXTRAS_AID, aid);
		intent.putExtra(EXTRAS_OWNER, owner);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// validate params.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			AlertUtil.showText(this, "找不到信息.");
			finish();
			return;
		}
		mAid = extras.getLong(EXTRAS_AID);
		mOwner = (User) extras.get(EXTRAS_OWNER);
		// Both extras are required, since every later request and the title depend on the owner
		// and album id.
		if (mAid == 0 || mOwner == null) {
			AlertUtil.showText(this, "找不到信息.");
			finish();
			return;
		}
		
		setContentView(R.layout.album_detail);
		
		// back key
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(User.getName(mOwner) + "的照片");
		titleText.setSelected(true);
		
		mGridView = (GridView)findViewById(R.id.album_gridview);
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The adapter always appends one footer after the photos, so a position equal to
				// the photo count is the "more" tile and is ignored here.
				if (position == forPicShow.size()) { // 底部的“更多”项
					return true;
				}
				final PhotoBean photo = forPicShow.get(position);
				// The delete dialog is only offered when the album owner's id matches the
				// logged-in user's id; for anyone else the long press is consumed and nothing
				// happens.
				if (mOwner.id == ChmobileApplication.mUser.id){
					new CustomDialog(AlbumDetailActivity.this)
					.setCustomTitle("系统提示")
					.setMessage("确定删除？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The delete request runs off the UI thread; any ClientException is
							// swallowed, leaving a null result that falls into the "删除失败" toast.
							new AsyncTask<Void, Void, Result>() {
								@Override
								protected Result doInBackground(Void... params) {
									Result result = null;
									try {
										// The photo captured at long press is used both for the
										// delete request and for the later local removal.
										result = ChmobileApplication.client.deletePhoto(AlbumDetailActivity.this, photo.pid);
									} catch (ClientException e) {
									}
									return result;
								}
								@Override
								protected void onPostExecute(Result result) {
									if (result != null && result.result == 1) {
										Toast.makeText(AlbumDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									// Removes the same PhotoBean object captured at long press,
									// then refreshes the grid; the footer shifts up by one
									// position automatically because getCount derives from the
									// list size.
									forPicShow.remove(photo);
										mAdapter.notifyDataSetChanged();
									} else {
										if (result != null) {
											Toast.makeText(AlbumDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(AlbumDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}.execute();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				
				return true;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last adapter position is the footer; every earlier position is a photo. For
				// example, with 3 photos getCount is 4, positions 0–2 open the viewer and position
				// 3 loads more.
				if (position < parent.getCount() - 1) {
					Intent intent = new Intent(AlbumDetailActivity.this,
							ScrollPicsActivity.class);
					intent.putExtra("startType", 1);
					intent.putExtra("ownerId", mOwner.id);
					intent.putExtra("aid", mAid);
					// The viewer receives the owner, the album, the number of pages loaded so far
					// and the tapped index within the combined list.
					intent.putExtra("currentPage", mCurrentPage);
					intent.putExtra("selectPicId", position);
					AlbumDetailActivity.this.startActivity(intent);
				}
				else {
					doMore();
				}
			}
			
		});
		
		doRetrieve();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// cancel(true) on a running task interrupts its background work, and AsyncTask then skips
		// onPostExecute, so the result does not touch this destroyed activity's views.
		if (mRetrieveTask != null && mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRetrieveTask.cancel(true);
		}
		if (mMoreTask != null && mMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMoreTask.cancel(true);
		}
	}

	public void doRetrieve() {
		// A finished AsyncTask cannot be executed again, so a fresh instance is created; a
		// still-running one is left alone to avoid duplicate requests.
		if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask = new RetrievePhotoTask();
			mRetrieveTask.execute();
		}
	}
	
	public void doMore() {
		if (mMoreTask == null || mMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mMoreTask = new GetMoreTask();
			mMoreTask.execute();
		}
	}
	
	/**
	 * Every call to getView inflates or builds a new view; convertView is never reused.
	 */
	private class ImageAdapter extends BaseAdapter {

		private static final int TYPE_NORMAL = 0;
		private static final int TYPE_FOOTER = 1;
		
		private List<PhotoBean> mData = new ArrayList<PhotoBean>();
		private LayoutInflater mInflater = getLayoutInflater();
		private ImageDownloader imageDownloader = ImageDownloader.getinstace(AlbumDetailActivity.this);
		private View mFooterView = getLayoutInflater().inflate(R.layout.gridview_footer, null);
		
		public ImageAdapter() {
			forPicShow = mData;
		}
		
		/**
		 * append=false replaces the contents (used for page 1), and append=true adds to the end
		 * (used for later pages).
		 */
		public void add(List<PhotoBean> list, boolean append) {
			if(!append)mData.clear();
			mData.addAll(list);
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemViewType(int position) {
			// Every position before the last is a photo; the last is always the footer, even when
			// the list is empty.
			return position < (getCount() - 1) ? TYPE_NORMAL : TYPE_FOOTER;
		}
		
		@Override
		public int getCount() {
			// One extra slot for the footer, so an empty album still shows the "more" tile.
			return mData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < (getCount() - 1) ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View view = null;
			switch (type) {
			case TYPE_NORMAL: {
				view = mInflater.inflate(R.layout.photo_gridview_item, parent, false);
				TextView tv = (TextView)view.findViewById(R.id.photo_cell_info);
				ImageView iv = (ImageView)view.findViewById(R.id.photo_cell);
				
				PhotoBean photo = mData.get(position);
				imageDownloader.download(photo.url_head, iv);
				tv.setText(String.format("评论:%d", photo.comment_count));
			}
				break;
			case TYPE_FOOTER:
				ImageView imageView = new ImageView(AlbumDetailActivity.this);
				view = imageView;
				
				// 96 dp is converted to pixels for the current screen density; for example, at
				// density 2.0 this gives a 192×192 px tile.
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96,  getResources().getDisplayMetrics());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int)px, (int)px);
				imageView.setLayoutParams(lp);
				imageView.setImageResource(R.drawable.more_image);
				
				break;
			}
			return view;
		}
	}

	private class RetrievePhotoTask extends AsyncTask<Object, Void, List<PhotoBean>> {

		@Override
		protected List<PhotoBean> doInBackground(Object... params) {
			List<PhotoBean> data = null;
			try {
				data = getApi().albumPhotos(AlbumDetailActivity.this, mOwner.id, mAid, mCurrentPage, "");
			} catch (ClientException e) {
				e.printStackTrace();
			} 
			return data;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so doInBackground always asks for page 1.
			mCurrentPage = 1;
		}

		@Override
		protected void onPostExecute(List<PhotoBean> result) {
			// hide loading bar
			findViewById(R.id.loadingBar).setVisibility(View.GONE);
			if (result != null) {
				// A null result, from a ClientException, leaves the grid as it was; the loading
				// bar is hidden in either case.
				mAdapter.add(result, false);
				mGridView.requestLayout();
			}
		}
	}
	
	private class GetMoreTask extends AsyncTask<Object, Void, List<PhotoBean>> {
		@Override
		protected List<PhotoBean> doInBackground(Object... params) {
			List<PhotoBean> data = null;
			try {
				// Asks for the page after the last one appended, without changing mCurrentPage
				// until the result is known.
				data = getApi().albumPhotos(AlbumDetailActivity.this, mOwner.id, mAid, mCurrentPage + 1, "");
			} catch (ClientException e) {
				e.printStackTrace();
			} 
			return data;
		}

		@Override
		protected void onPostExecute(List<PhotoBean> result) {
			if (result != null) {
				// Only a non-empty page advances the counter. From page 1, a page 2 with 5 photos
				// appends them and sets mCurrentPage to 2; an empty page leaves it at 1 and shows
				// "没有照片了".
				if (result.size() > 0) {
					mAdapter.add(result, true);
					mCurrentPage++;
					mGridView.requestLayout();
				}
				if (result.size() == 0) {
					AlertUtil.showText(AlbumDetailActivity.this, "没有照片了");
				}
			} else {
				AlertUtil.showText(AlbumDetailActivity.this, "获取更多照片失败");
			}
		}
	}
	
}
