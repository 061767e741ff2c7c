/*
 * Lets the user replace a classroom's avatar, starting from the ClassInfoBean passed under
 * "CLAZZ". The user picks a gallery image or takes a photo, either goes through the system crop
 * action, and the returned bitmap is saved to the app's upload file. Submit then posts a multipart
 * updateClassroomInfo request with that file. Request codes 1, 2 and 3 link the gallery, camera
 * and crop results to onActivityResult. imageFile is the shared state: it is set only after a
 * crop, and submit closes without uploading while it is null.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.http.ClassInfoBean;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级管理-> 班级头像设置
 */
public class ClazzAvatarActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	private Button submitButton;

	private ImageView avatarView;
	/**
	 * Read from the intent in onCreate and sent back under the same key after a successful upload.
	 */
	private ClassInfoBean classInfo;
	/**
	 * Set once a cropped bitmap has been saved; onClick checks it to choose between uploading and
	 * closing.
	 */
	private File imageFile;
	private static final String TAG = ClazzAvatarActivity.class.getSimpleName();

	/**
	 * The crop returns its bitmap in the "data" extra because cropImage asks for return-data. The
	 * bitmap is written to a file before it is shown, and a result with no extras changes nothing.
	 */
	private void applyCroppedBitmap(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			BitmapDrawable drawable = new BitmapDrawable(photo);
			saveBitmapToFile(photo);
			avatarView.setImageDrawable(drawable);
		}
	}

	/**
	 * The negative button starts the gallery picker (request 1). The positive button starts the
	 * camera (request 2), which writes to a fixed external-storage file that case 2 reads back by
	 * the same name.
	 */
	private void showAvatarPicker() {
		new AlertDialog.Builder(ClazzAvatarActivity.this)
				.setTitle("设置头像...")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, 1);
					}
				})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"xiaoma.jpg")));
								startActivityForResult(intent, 2);
							}
						}).show();
	}

	/**
	 * Sends the classroom id, description and name unchanged along with the new image. Text
	 * entries carry 1 and the file entry carries 2. onClick only calls this once imageFile is set.
	 */
	private void uploadClazzInfo() {
		DialogUtil.showProgress("正在提交，请稍候", this, false);
		List<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();
		entries.add(new KeyValueEntry("commandtype", "updateClassroomInfo",
				1));
		entries.add(new KeyValueEntry("classroomId", String
				.valueOf(classInfo.getClassroomId()),
				1));
		entries.add(new KeyValueEntry("description", classInfo.getDescription(), 1));
		entries.add(new KeyValueEntry("classroomName", classInfo.getClassroomName(),
				1));
		if (imageFile != null) {
			entries.add(new KeyValueEntry("fileupload", imageFile,
					2));
			MultipartRequest request = new MultipartRequest(
					ApiConfig.k12ServiceUrl, Request.Method.POST, entries, true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							DialogUtil.dismissProgress();
							int ret = response.optInt("ret");
							if (ret == 0) {
								// Clears both image-loader caches so cached copies of the previous
								// avatar are dropped.
								imageLoader.clearDiscCache();
								imageLoader.clearMemoryCache();
								classInfo.setClassroomName(classInfo
										.getClassroomName());
								classInfo.setDescription(classInfo
										.getDescription());
								ToastUtils.showTextToast(ClazzAvatarActivity.this,"修改成功");
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// Returns the bean under the same "CLAZZ" key it arrived with,
								// together with RESULT_OK.
								bundle.putSerializable("CLAZZ", classInfo);
								intent.putExtras(bundle);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								ErrorHandler.handleResponseError(response, ClazzAvatarActivity.this);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.dismissProgress();
							ErrorHandler.handleVolleyError(error, ClazzAvatarActivity.this);
						}
					});
			TApplication.getInstance().addToRequestQueue(request, TAG);
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the app's upload output file. imageFile is
	 * assigned before the write, so it stays set even when an IOException is caught.
	 */
	public void saveBitmapToFile(Bitmap bitmap) {
		imageFile = app.getUploadImageOutputFile();
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(imageFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 150 by 150. The bitmap comes
	 * back in the result extras and arrives as request 3.
	 */
	public void cropImage(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The gallery result needs only non-null data. The camera result checks RESULT_OK instead,
		// because the photo is written to the EXTRA_OUTPUT file and the returned intent may carry
		// no data.
		switch (requestCode) {
		// 相册
		case 1:
			if (data != null) {
				cropImage(data.getData());
			}
			break;
		// 拍照
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				cropImage(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/xiaoma.jpg")));
			}
			break;
		// 裁剪请求成功后
		case 3:
			if (data != null) {
				applyCroppedBitmap(data);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.clazz_avater:
			showAvatarPicker();
			break;
		case R.id.submit:
			// Without a cropped image, submit just closes and sends no request.
			if (imageFile == null) {
				finish();
			} else {
				uploadClazzInfo();
			}
			break;
		case R.id.back:
			finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazz_avatar);
		setTitle(R.string.title_clazz_info);
		// getExtras must not be null here. A missing bean closes the activity before any view is
		// bound.
		classInfo = (ClassInfoBean) getIntent().getExtras().getSerializable("CLAZZ");
		if (classInfo == null) {
			finish();
			return;
		}
		backButton = (Button) findViewById(R.id.back);
		submitButton = (Button) findViewById(R.id.submit);
		avatarView = (ImageView) findViewById(R.id.clazz_avater);
		groupImageLoader.displayImage(classInfo.getAvatar(),
				avatarView);
		avatarView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
}
