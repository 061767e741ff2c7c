/*
 * Composes a text post with at most one picture and submits it in the background. The picture
 * comes from the camera (request 1) or the gallery (request 2); saveImage copies it into
 * FileUtil.PHOTO under a generated name and compresses it, and its path is added to photoPaths.
 * PicAdapter draws the picture followed by an add tile until MAX_PIC_NUM is reached. Tapping the
 * picture opens ShuoShuoDeletePic, and an OK result removes it. A REQUEST_CODE_fORAT result
 * appends "@name(id)" mentions taken from the global ChmobileApplication.chooseAtIds, and
 * SubmitTask posts the text and the optional picture while a progress dialog is shown.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.activity_new.ShuoShuoDeletePic;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AskQuestionActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener {
	private static final int DIALOG_CANCEL = 0;
	private EditText etContent;
	private GridView gvPics;
	private PicAdapter adapter;
	/**
	 * The submit task currently in flight, if any; send hands it to CleanUtil.cancelTask before
	 * replacing it.
	 */
	private AsyncTask<?, ?, ?> task;
	/**
	 * Snapshot of the text taken on the UI thread in send, so SubmitTask reads it instead of
	 * touching the EditText from a worker thread.
	 */
	private String content;
	/**
	 * Fixed camera output file; the camera writes here, and on result it is copied into a uniquely
	 * named file.
	 */
	private File sdcardTempFile;
	private static final int PIC_SHOW = 34;
	private boolean openflag;
	/**
	 * Name of the file written by the last saveImage call, or null after a failure;
	 * onActivityResult adds a path only when it is non-null.
	 */
	private String mfilename;
	/**
	 * Limit on attached pictures, which decides both when the add tile appears and which grid
	 * position means "add".
	 */
	private static final int MAX_PIC_NUM = 1;
	private List<String> photoPaths = new ArrayList<String>();
	private static final int REQUEST_CODE_fORAT = 0;
	/**
	 * Mentions already appended to the text, keyed by user id; setIds keeps an id from being
	 * entered twice.
	 */
	public Map<Long, String> mChooseAtIds = new HashMap<Long, String>();
	private Set<Long> setIds = new HashSet<Long>();

	@Override
	protected void setMainView() {
		setContentView(R.layout.suggestion_giving_page);
	}

	@Override
	protected void initView() {
		etContent = (EditText) findViewById(R.id.content);
		gvPics = (GridView) findViewById(R.id.grid);
	}

	@Override
	protected void setView() {
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		adapter = new PicAdapter();
		gvPics.setAdapter(adapter);
		gvPics.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The add tile sits right after the last picture, so a position equal to the picture count
		// means "add".
		if (position == photoPaths.size()) {
			// 点击＋
			if (photoPaths.size() < MAX_PIC_NUM) { // 最多只能有MAX_PIC_NUM张图片
				showPhotoChoiceDialog();
			}
		} else {
			// 点击图片
			Intent intent = new Intent(context, ShuoShuoDeletePic.class);
			intent.putExtra("file_name", photoPaths.get(position));
			startActivityForResult(intent, PIC_SHOW);
		}
	}

	private void showPhotoChoiceDialog() {
		ArrayAdapter<String> array = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.takePhoto_method));

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.takePhoto)
				.setAdapter(array, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 相机
							startTakePhoto();
							break;

						case 1:
							// 相册
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// The request code 2 here and 1 in startTakePhoto are the codes
							// onActivityResult switches on to tell gallery and camera results
							// apart.
							startActivityForResult(intent, 2);
							break;
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
		case R.id.titlebtn_cancel:
			// Asks for confirmation only when text has been typed; an empty post closes straight
			// away.
			if (etContent.getText().toString() != null
					&& etContent.getText().toString().length() > 0) {
				showDialog(DIALOG_CANCEL);
			} else
				finish();
			break;
		case R.id.send:
			send();
			break;
		case R.id.titlebtn_send:
			send();
			break;
		}
	}

	/* 发送 */
	private void send() {
		content = etContent.getText().toString();
		// Whitespace-only text counts as non-empty, because TextUtils.isEmpty only checks for null
		// or zero length.
		if (TextUtils.isEmpty(etContent.getText().toString())) {
			AlertUtil.showText(context, "内容不能为空!");
		} else {
			CleanUtil.cancelTask(task);
			task = new SubmitTask().execute();
		}

	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param v
	 */
	public void closeInput(View v) {
		// Hides the keyboard for the window that v belongs to, and only while the input method is
		// active.
		InputMethodManager closeIMM = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (closeIMM.isActive()) {
			closeIMM.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	// 拦截back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While openflag is set, a back press only clears it and the screen stays open;
			// otherwise back behaves like the cancel button.
			if (openflag) {
				openflag = openflag ? false : true;
			} else {
				if (!TextUtils.isEmpty(etContent.getText()))
					showDialog(DIALOG_CANCEL);
				else {
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CANCEL:
			CustomDialog customDialog = new CustomDialog(context);
			dialog = customDialog;
			customDialog
					.setCustomTitle("提示")
					.setMessage("还没有提交，您确定退出吗?")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clearing the global mention map keeps selections made here
									// from being seen by the next screen that reads it.
									ChmobileApplication.chooseAtIds.clear();
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_fORAT:
				Editable mEditContent = etContent.getEditableText();
				// Walks every entry of the global map, so each entry is appended as text every
				// time this result arrives; setIds only keeps mChooseAtIds free of duplicates. For
				// example, {7: name} appends "@name(7)".
				Set<Long> keyS = ChmobileApplication.chooseAtIds.keySet();
				Iterator<Long> it = keyS.iterator();
				while (it.hasNext()) {
					Long key = it.next();
					mEditContent.append("@"
							+ ChmobileApplication.chooseAtIds.get(key) + "("
							+ key.toString() + ")");
					if (!setIds.contains(key)) {
						setIds.add(key);
						mChooseAtIds.put(key,
								ChmobileApplication.chooseAtIds.get(key));
					}
				}
				break;
			case PIC_SHOW:
				// With MAX_PIC_NUM at 1, index 0 is the only picture, so an OK from the delete
				// screen empties the list and brings back the add tile.
				photoPaths.remove(0);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Reset first so that, if the camera left no file, no stale name from an earlier
				// pick gets added.
				mfilename = null;
				if (sdcardTempFile != null && sdcardTempFile.exists())
					saveImage(Uri.fromFile(sdcardTempFile));
				if (mfilename != null)
					photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
				adapter.notifyDataSetChanged();
				break;

			case 2:
				saveImage(data.getData());
				adapter.notifyDataSetChanged();
				if (mfilename != null)
					photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
				break;
			}

		}
	}

	private void saveImage(Uri uri) {
		try {
			InputStream myInput = getContentResolver().openInputStream(uri);
			// A newly generated name each time, so the camera's fixed upload.jpg can be reused
			// without overwriting an attached picture.
			mfilename = FileUtil.getfilename() + ".jpg";
			File outfile = new File(FileUtil.PHOTO, mfilename); // 创建图片文件
			FileUtil.copy(myInput, outfile); // 保存文件

			// store compress image to sdcard
			int bitmapsize = 480;
			int ratio = 60;
			// Compresses the copy in FileUtil.PHOTO with a size of 480 and a ratio of 60; the
			// source uri is left untouched.
			BitmapUtil.compress(outfile, bitmapsize, ratio);
		} catch (FileNotFoundException e) {
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
			// Clearing the name on either failure keeps onActivityResult from adding a path to a
			// file that was not written.
			mfilename = null;
		} catch (IOException e) {
			mfilename = null;
		}

	}

	/**
	 * 拍照
	 */
	private void startTakePhoto() {
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg"); // 创建图片文件
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 检查sd卡是否可用
		// The camera is launched only when external storage is mounted, since the output file
		// lives there.
		if (sdCardExist) {
			Intent intent = CameraLauncher.captureIntent(this, sdcardTempFile);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 选择的图片适配器
	 * 
	 */
	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no picture this gives 1 (just the add tile); with MAX_PIC_NUM pictures the add
			// tile is dropped, so the count stays at the picture count.
			return photoPaths.size() == MAX_PIC_NUM ? photoPaths.size()
					: photoPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shuoshuo_pic_grid_item, null);
			}
			if (position == photoPaths.size()) {
				((ImageView) convertView.findViewById(R.id.img))
						.setImageResource(R.drawable.shuoshuo_pic_add_sel);
			} else
				try {
					// Decodes the file named by mfilename, the last picture saved, rather than
					// looking it up by position.
					FileInputStream fis = new FileInputStream(FileUtil.PHOTO
							+ "/" + mfilename);
					((ImageView) convertView.findViewById(R.id.img))
							.setImageBitmap(BitmapFactory.decodeStream(fis));
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			return convertView;
		}

	}

	/**
	 * 提交到后台
	 * 
	 */
	private class SubmitTask extends
			AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {
		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(
				Void... params) {
			com.ralsarex.mobile72.js.data.model.Result result = null;
			try {
				File image = null;
				// No attached picture sends a null image, so a text-only post is submitted.
				if (photoPaths.size() != 0)
					image = new File(photoPaths.get(0));

				result = getApi().addShuoshuoNew(context, content, image);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(
				com.ralsarex.mobile72.js.data.model.Result data) {
			mProgressDialog.dismiss();
			// Only result == 1 counts as success and closes the screen; on failure the text stays
			// so the user can retry.
			if (data != null && data.result == 1) {
				AlertUtil.showText(context, "发送成功!");
				finish();
			} else
				AlertUtil.showText(context, "发送失败!");
			super.onPostExecute(data);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

	}

}
