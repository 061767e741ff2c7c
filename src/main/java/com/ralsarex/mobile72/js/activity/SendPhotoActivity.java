/*
 * Gets a photo from the camera or the gallery, copies it into a new file under FileUtil.PHOTO,
 * compresses it, previews it, and uploads it. The upload goes either as the profile image (avatar
 * action) or into an album with a caption. onCreate launches request 1 (camera writing into
 * sdcardTempFile) or request 2 (gallery pick). onActivityResult then copies the picture with
 * saveImage and shows it with setImageView; request 3 returns the album chosen on the selection
 * screen. `mfilename` connects these steps. It is kept across recreation through
 * onSaveInstanceState, and an upload starts only when it is set and no earlier upload task is
 * still running.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Album;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.telnenix.api.school.android.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 手机拍照上传照片
 */
public class SendPhotoActivity extends BasetaskActivity implements
		OnClickListener {
	/**
	 * The "type" extra (from MyUserInfoActivity "photo_type") picks the source: 0 opens the camera
	 * and 1 opens a gallery pick. The avatar action changes the upload call and shrinks the image
	 * more.
	 */
	static final String TAG = "SendPhotoActivity";
	/**
	 * The intent action selects the avatar flow at four points: fields hidden in onCreate, the
	 * compression size, the upload call, and the success handling.
	 */
	private String action;
	
	private ImageView imageView;
	private EditText editText;
	private Button upload_button;
	private Button cancle_button;
	private TextView photo_album_name;
	private Button change_photo_album;
	private TextView photo_album_name_label;
	private Button back_button;

	/**
	 * Bare file name of the copy inside FileUtil.PHOTO. It is null when no image was obtained or
	 * the copy failed, and that blocks both the preview and the upload.
	 */
	private String mfilename;

	/**
	 * The camera writes its capture here. saveImage copies it elsewhere, and onDestroy deletes it.
	 */
	protected File sdcardTempFile;
	private int phototype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_photo);

		back_button = (Button) findViewById(R.id.back_button);
		photo_album_name = (TextView) findViewById(R.id.photo_album_name);
		editText = (EditText) findViewById(R.id.editText);
		change_photo_album = (Button) findViewById(R.id.change_photo_album);
		imageView = (ImageView) findViewById(R.id.imageView);
		upload_button = (Button) findViewById(R.id.upload_button);
		photo_album_name_label = (TextView) findViewById(R.id.photo_album_name_label);
		cancle_button = (Button) findViewById(R.id.cancle_button);

		upload_button.setOnClickListener(this);
		back_button.setOnClickListener(this);
		change_photo_album.setOnClickListener(this);
		cancle_button.setOnClickListener(this);

		FileUtil.checksdfilepath(FileUtil.PHOTO);

		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");

		action = getIntent().getAction();
		// Reads "type" first, then "photo_type", defaulting to 0 (camera); any value other than 0
		// or 1 launches nothing.
		phototype = getIntent().getIntExtra("type", getIntent().getIntExtra("photo_type", 0));
		// When the activity is recreated, the picker is not launched again; the previously copied
		// file is redisplayed.
		if (savedInstanceState != null) {
			mfilename = savedInstanceState.getString("mfilename");
			setImageView();
		} else if (phototype == 0) {
			starttakepictrue();
		} else if (phototype == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
		}
		if ("com.ralsarex.mobile72.js.photo.avatar".equals(action)) {
			photo_album_name_label.setVisibility(View.INVISIBLE);			
			photo_album_name.setVisibility(View.INVISIBLE);
			change_photo_album.setVisibility(View.GONE);			
			editText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 启动相机
	 */
	private void starttakepictrue() {
		// The camera is started only when external storage is mounted, since the capture is
		// written there.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Intent intent = CameraLauncher.captureIntent(this, sdcardTempFile);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// Results other than RESULT_OK, such as a cancelled pick, are ignored entirely.
		if (resultCode == RESULT_OK) {
			if (1 == requestCode) {
				LogUtil.d(TAG, "take photo success");
				saveImage(Uri.fromFile(sdcardTempFile));
				setImageView();
			} else if (2 == requestCode) {
				// The gallery pick returns a content Uri, which saveImage reads through the
				// content resolver.
				Uri uri = data.getData();
				saveImage(uri);
				setImageView();
			} else if (3 == requestCode) {
				// Request 3 returns the album picked on the selection screen as a serializable
				// extra.
				album = (Album) data.getSerializableExtra("album");
				photo_album_name.setText(album.name);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 添加图片
	 */
	private void saveImage(Uri uri) {
		try {
			InputStream myInput = getContentResolver().openInputStream(uri);
			// Each pick gets its own file named by FileUtil.getfilename, so the camera's temporary
			// file can be reused.
			mfilename = FileUtil.getfilename() + ".jpg";
			File file = new File(FileUtil.PHOTO, mfilename);

			FileUtil.copy(myInput, file);// 将要保存图片的路径

			/* 压缩 */
			int outPut = 480;
			// The avatar flow passes 120 instead of 480 as the size argument to
			// BitmapUtil.compress.
			if ("com.ralsarex.mobile72.js.photo.avatar".equals(action)) {
				outPut = 120;
			}
			BitmapUtil.compress(file, outPut, 60);

		} catch (FileNotFoundException e) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
			// Clearing the name makes setImageView and sendphoto do nothing. An IOException clears
			// it as well but shows no toast.
			mfilename = null;
			LogUtil.e(TAG, e.getMessage());
		} catch (IOException e) {
			mfilename = null;
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * 刷新imageview控件
	 */
	private void setImageView() {
		if (null != mfilename) {
			try {
				FileInputStream fit = new FileInputStream(FileUtil.PHOTO + "/"
						+ mfilename);
				Bitmap bp = BitmapFactory.decodeStream(fit);
				// The preview is a 240x240 thumbnail cropped from the centre of the full decoded
				// bitmap.
				imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(bp,
						240, 240));
				fit.close();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		}
	}

	private void sendphoto() {
		/* 访问接口 */
		if (CleanUtil.isAsynctaskFinished(task) && null != mfilename) {
			task = new sendphototask().execute();
		}
	}

	/**
	 * Remains null until request 3 returns; the upload then sends album id -1.
	 */
	Album album;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.change_photo_album: {
			Intent intent = new Intent(
					"com.ralsarex.mobile72.js.photo.selectalbum");
			intent.putExtra("user", ChmobileApplication.mUser);
			// The signed-in user is passed along, and the chosen album comes back through request
			// 3.
			startActivityForResult(intent, 3);
		}
			break;
		case R.id.upload_button:
			sendphoto();
			break;
		case R.id.cancle_button:
			finish();
			break;
		}
	}

	/**
	 * 上传照片
	 */
	private class sendphototask extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				/* 上传头像接口 */
				String path = FileUtil.PHOTO + File.separator + mfilename;
				if ("com.ralsarex.mobile72.js.photo.avatar".equals(action)) {
					result = ChmobileApplication.client.profileimage(
							SendPhotoActivity.this, path);
				} else {
					/* 上传图片接口 */
					long aid = (album == null ? -1 : album.aid);
					result = ChmobileApplication.client.uploadPhoto(
							SendPhotoActivity.this, editText.getText()
									.toString(), aid, path);
				}
			} catch (ClientException e) {
				doError(e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Only result code 1 counts as success. In the avatar flow the server's text is shown
			// and RESULT_OK is set for the caller; on success both flows then close the screen.
			if (result != null && result.result == 1) {
				if ("com.ralsarex.mobile72.js.photo.avatar".equals(action)) {
					AlertUtil.showText(SendPhotoActivity.this, result.desc);
					setResult(RESULT_OK);
				} else {
					AlertUtil.showText(SendPhotoActivity.this, "发送成功!");
				}
				finish();
			} else {
				AlertUtil.showText(SendPhotoActivity.this, "发送失败!");
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the file name is saved; the copied file stays on disk and is reloaded in onCreate.
		outState.putString("mfilename", mfilename);
	}

	@Override
	protected void onDestroy() {
		// 删除拍的照
		FileUtil.deleteFile(sdcardTempFile.getAbsolutePath());
		super.onDestroy();
	}
}
