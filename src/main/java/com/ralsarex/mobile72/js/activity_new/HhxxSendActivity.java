package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.HhxxtoupiaoModel;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads a work for the photo activity: the picture saved by HhxxShowActivity (extra "photo_path":
 * its name in FileUtil.PHOTO) under a name the user types. On success the new work goes back as
 * extra "model" with RESULT_OK.
 */
public class HhxxSendActivity extends BaseActivity2 {

	private File photo;
	private EditText etWorkName;
	private AsyncTask<?, ?, ?> sendTask;

	@Override
	protected void getIntentParams() {
		String name = getIntent().getStringExtra("photo_path");
		if (name != null) {
			photo = new File(FileUtil.PHOTO, name);
		}
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.activity_hhxxsend);
	}

	@Override
	protected void initView() {
		etWorkName = (EditText) findViewById(R.id.etWorkName);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	@Override
	protected void setView() {
		if (photo == null) {
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnSend:
			String workName = etWorkName.getText().toString().trim();
			if (workName.length() == 0) {
				AlertUtil.showText(context, "请输入作品名");
			} else if (CleanUtil.isAsynctaskFinished(sendTask)) {
				sendTask = new SendWorkTask(workName).execute();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(sendTask);
		super.onDestroy();
	}

	private class SendWorkTask extends AsyncTask<Void, Void, String> {
		private String workName;

		SendWorkTask(String workName) {
			this.workName = workName;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在上传...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return getApi().createWork(context, workName, photo);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			HhxxtoupiaoModel model = null;
			try {
				JSONObject json = new JSONObject(result);
				if (json.get("code").toString().equals("0")) {
					model = HhxxtoupiaoModel.getEntity(json.get("data").toString());
				}
			} catch (Exception e) {
				// no reply or not JSON: reported below
			}
			if (model == null) {
				AlertUtil.showText(context, "上传失败");
				return;
			}
			// a row of the work list
			model.msgtype = 1;
			setResult(RESULT_OK, new Intent().putExtra("model", model));
			finish();
		}
	}
}
