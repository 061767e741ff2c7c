/*
 * Shows a full-screen, swipeable gallery of large images with a "current/total" counter and a
 * detail button. When startType is 0 the image URLs come from the attachment group at selectPos in
 * DynamicListAdapter.mapOfImageSrcs. Otherwise they come from the shared
 * AlbumDetailActivity.forPicShow list. With startType 1, swiping far enough runs GetMoreTask,
 * which fetches the next album page and appends it to forPicShow and srcs. The detail button runs
 * DetailTask to load the owner and then open SinglePhotoDetail, and the back key trims forPicShow
 * to its size on entry.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.GalleryAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.Attachment;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图界面使用的Activity，可以左右滑动
 */
public class ScrollPicsActivity extends BaseActivity {

	/**
	 * curPos is the gallery position last reported by GalleryChangeListener; the counter and both
	 * detail click listeners read it.
	 */
	private int selectPos, selectPicId, startType = 0, totalPicNum = 0,
			currentPage, curPos;
	private long aid, ownerId;
	private Gallery gallery;
	private List<String> srcs = new ArrayList<String>();
	private TextView tvSelectItem;
	private Button btnDetail;
	private AsyncTask<Object, Void, List<PhotoBean>> task;
	/**
	 * isFinish is false while a fetch is in flight and true once its result is posted; isEnd
	 * becomes true after an empty page and stops further fetches.
	 */
	private boolean isFinish, isEnd = false;
	/**
	 * enterSize records forPicShow's size on entry so onKeyDown can remove the photos appended
	 * here.
	 */
	private int enterSize = 0;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startType = getIntent().getIntExtra("startType", 0);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scroll_pic);
		tvSelectItem = (TextView) findViewById(R.id.tv);

		btnDetail = (Button) findViewById(R.id.detail);

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		if (startType == 0) {
			selectPos = getIntent().getIntExtra("selectPos", -1);
			selectPicId = getIntent().getIntExtra("selectPicId", -1);
			// On a missing extra the method returns before any adapter or listener is attached, so
			// the screen stays empty apart from the toast.
			if (selectPos == -1 || selectPicId == -1) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			totalPicNum = DynamicListAdapter.mapOfImageSrcs.get(selectPos)
					.size();
			for (Attachment attachment : DynamicListAdapter.mapOfImageSrcs
					.get(selectPos)) {
				srcs.add(attachment.scr);
			}

			btnDetail.setOnClickListener(oclDetail);
			gallery.setAdapter(new GalleryAdapter(this, srcs));
			gallery.setSelection(selectPicId);
			gallery.setOnItemSelectedListener(new GalleryChangeListener());
		} else if (AlbumDetailActivity.forPicShow != null) {
			selectPicId = getIntent().getIntExtra("selectPicId", -1);
			ownerId = getIntent().getLongExtra("ownerId", -1);
			aid = getIntent().getLongExtra("aid", -1);
			currentPage = getIntent().getIntExtra("currentPage", -1);
			totalPicNum = AlbumDetailActivity.forPicShow.size();
			enterSize = totalPicNum;
			for (PhotoBean pb : AlbumDetailActivity.forPicShow) {
				srcs.add(pb.url_tiny);
			}

			btnDetail.setOnClickListener(oclAlbumDetail);
			gallery.setAdapter(new GalleryAdapter(this, srcs));
			gallery.setSelection(selectPicId);
			gallery.setOnItemSelectedListener(new GalleryChangeListener());
		}
	};

	private class GalleryChangeListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			curPos = position;
			// Positions are zero-based, so position 0 of 12 shows "1/12".
			tvSelectItem.setText((position + 1) + "/" + totalPicNum);
			if (startType == 1) {
				if (position == totalPicNum - 1) {
					if (!isFinish) {
						Toast.makeText(ScrollPicsActivity.this, "正在加载更多...", Toast.LENGTH_SHORT)
								.show();
					} else if (isEnd) {
						Toast.makeText(ScrollPicsActivity.this, "没有更多了", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				// Loading starts once curPos reaches (currentPage - 1) * 10; with currentPage 2
				// that is position 10 or later. A new task starts only when none exists or the
				// previous one is not RUNNING.
				if (curPos >= (currentPage - 1) * 10 && !isEnd) {
					if (task == null
							|| (task != null && task.getStatus() != Status.RUNNING))
						task = new GetMoreTask().execute();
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
			isFinish = false;
			List<PhotoBean> list = null;
			try {
				// Requests the page after currentPage. On ClientException the list stays null,
				// which onPostExecute reports as a failure.
				list = getApi().albumPhotos(ScrollPicsActivity.this, ownerId,
						aid, currentPage + 1, "");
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
					// currentPage advances only for a non-empty page. Photos go to both forPicShow
					// and srcs, so gallery positions keep matching the forPicShow indices that
					// oclAlbumDetail reads.
					currentPage += 1;
					for (int i = 0; i < result.size(); i++) {
						AlbumDetailActivity.forPicShow.add(result.get(i));
						srcs.add(result.get(i).url_tiny);
					}
					totalPicNum = AlbumDetailActivity.forPicShow.size();
					tvSelectItem
							.setText(curPos + 1 + "/" + totalPicNum);
					((GalleryAdapter) gallery.getAdapter())
							.notifyDataSetChanged();
				} else {
					isEnd = true;
					// The end toast appears only if the user is already on the last loaded photo.
					if (curPos == AlbumDetailActivity.forPicShow.size() - 1) {
						Toast.makeText(ScrollPicsActivity.this, "没有更多了", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				AlertUtil.showText(ScrollPicsActivity.this, "获取更多照片失败");
			}
		}
	}

	private OnClickListener oclDetail = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the owner and media ids from the attachment at curPos within the selected
			// group.
			new DetailTask(DynamicListAdapter.mapOfImageSrcs.get(selectPos)
					.get(curPos).owner_id, DynamicListAdapter.mapOfImageSrcs
					.get(selectPos).get(curPos).media_id).execute();
		}
	};

	private OnClickListener oclAlbumDetail = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new DetailTask(ownerId, AlbumDetailActivity.forPicShow.get(curPos).pid)
					.execute();
		}
	};

	/** Fetches the photo's owner off the main thread, then opens the photo's detail. */
	private class DetailTask extends GetUserTask {
		private long photoId;

		/**
		 * userId goes to GetUserTask; photoId is kept for opening the detail after the user loads.
		 */
		public DetailTask(long userId, long photoId) {
			super(ScrollPicsActivity.this, userId);
			this.photoId = photoId;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			// With a null user nothing opens.
			if (result != null) {
				SinglePhotoDetail.start(ScrollPicsActivity.this, result.user,
						photoId);
			}
		}
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Runs only for the back key in album mode with a shared list present. Removing from the
		// end undoes this screen's appends.
		if (startType == 1 && AlbumDetailActivity.forPicShow != null && keyCode == KeyEvent.KEYCODE_BACK) {
			// Drop the photos loaded on this screen so the album list keeps its original size
			while (AlbumDetailActivity.forPicShow.size() > enterSize) {
				AlbumDetailActivity.forPicShow
						.remove(AlbumDetailActivity.forPicShow.size() - 1);
			}
		}
		// Defers to the superclass, so back still leaves the screen after trimming.
		return super.onKeyDown(keyCode, event);
	};

}
