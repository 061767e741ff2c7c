/*
 * Composes a short text post with at most one picture, inline emoji and @-mentions, then submits
 * it off the main thread. Setup is split over base-class hook overrides, and setView uses the
 * views that initView looks up. A picture comes from the camera or gallery through
 * onActivityResult, where saveImage copies it into FileUtil.PHOTO and sets mfilename; the path
 * then goes into photoPaths, which PicAdapter draws. Mentions come through the shared
 * ChmobileApplication.chooseAtIds map that the contact picker fills. WriteTask sends the text and
 * first picture, and on success flags three other screens as changed.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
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
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.task.LogTask;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WriteShuoshuoActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener {

	/**
	 * Dialog id for the unsent-text confirmation built in onCreateDialog.
	 */
	private static final int DIALOG_CANCEL = 0;
	/**
	 * Request code for the contact picker; the onActivityResult switch needs it, PIC_SHOW and the
	 * two inherited photo codes to be distinct constants.
	 */
	private static final int REQUEST_CODE_fORAT = 0;
	/**
	 * Caps attachments: PicAdapter drops the add tile once this many pictures exist.
	 */
	private static final int MAX_PIC_NUM = 1;
	/**
	 * Request code for the picture-delete screen; its RESULT_OK removes the picture at index 0.
	 */
	private static final int PIC_SHOW = 34;

	private EditText etContent;
	// 图片grid
	private GridView gvPics;
	private PicAdapter adapter;
	// 放置图片路径
	private List<String> photoPaths = new ArrayList<String>();
	/**
	 * Name of the last saved picture, null after a failed save; PicAdapter draws every picture
	 * tile from it.
	 */
	private String mfilename;
	/**
	 * Send task in flight, cancelled before a new one starts.
	 */
	private AsyncTask<?, ?, ?> task;
	/**
	 * Each mentioned contact id mapped to its name, with one entry per id; setIds records which
	 * ids are already present.
	 */
	public Map<Long, String> mChooseAtIds = new HashMap<Long, String>();
	private Set<Long> setIds = new HashSet<Long>(); // 加入chooseAtIds已用过的Id
	// 调用系统相机时标记
	private File sdcardTempFile;
	/**
	 * Text captured in send() so the background task does not read the view.
	 */
	private String content;
	/**
	 * Read from the "is_open" extra; when true, getData opens the picture chooser immediately.
	 */
	private boolean isOpen = false;

	private MoodAdapter moodAdapter;
	// 装表情的grid
	private GridView gv_mood;
	private Face face;
	/**
	 * True while the emoji grid is shown; the back key closes the grid before it considers
	 * leaving.
	 */
	private boolean openflag;

	/**
	 * Start and end hold dates as yyyyMMdd numbers, e.g. 20140131, so plain numeric comparison
	 * orders them.
	 */
	private class Topic {
		public String name;
		public long startTime;
		public long endTime;

		public Topic(String name, int startTime, int endTime) {
			this.name = name;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}

	/**
	 * The first topic whose range contains today pre-fills the text box.
	 */
	private final Topic[] topics = new Topic[] {
			new Topic("#晒年味儿#", 20140131, 20140206),
			new Topic("#晒寒假#", 20140207, 20140228) };

	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		isOpen = getIntent().getBooleanExtra("is_open", false);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.shuoshuo_write_new);
	}

	@Override
	protected void initParmas() {
		face = Face.getinstance();
		new LogTask(this, MENU_FSS, "0").execute();
	}

	@Override
	protected void initView() {
		etContent = (EditText) findViewById(R.id.content);
		gvPics = (GridView) findViewById(R.id.pic_grid);
		gv_mood = (GridView) findViewById(R.id.gv_mood);
		etContent.addTextChangedListener(textWatcher);
	}

	@Override
	protected void setView() {
		// Today is formatted as a yyyyMMdd number, e.g. 20140203, which lies within
		// 20140131..20140206, so the first topic's name is set and the loop stops. Outside every
		// range the box stays empty, and parse errors are swallowed.
		for (int i = 0; i < topics.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			String now = format.format(new Date());
			try {
				if (Long.parseLong(now) >= topics[i].startTime
						&& Long.parseLong(now) <= topics[i].endTime) {
					etContent.setText(topics[i].name);
					break;
				}
			} catch (Exception e) {

			}
		}
		// 标准4个按钮，1个输入。
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		findViewById(R.id.titlebtn_send).setOnClickListener(this);
		findViewById(R.id.face).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		etContent.setOnClickListener(this);
		adapter = new PicAdapter();
		gvPics.setAdapter(adapter);
		gvPics.setOnItemClickListener(this);

		moodAdapter = new MoodAdapter(this);
		gv_mood.setAdapter(moodAdapter);
		// Both grids share this listener; onItemClick tells them apart by the parent view.
		gv_mood.setOnItemClickListener(this);
	}

	@Override
	protected void getData() {
		super.getData();
		if (isOpen) {
			showPhotoChoiceDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes face.imagename, and face.map turns that name into the
		// drawable resource id.
		if (parent == gv_mood) {
			editInsertBitmap(face.map.get(face.imagename[position]),
					face.imagename[position]);
		} else {
			// The position just past the last picture is the add tile.
			if (position == photoPaths.size()) {
				if (photoPaths.size() < MAX_PIC_NUM) {
					showPhotoChoiceDialog();
				}
			} else {
				// Tapping a picture opens the delete screen with its path; the answer returns as
				// PIC_SHOW.
				Intent intent = new Intent(context, ShuoShuoDeletePic.class);
				intent.putExtra("file_name", photoPaths.get(position));

				startActivityForResult(intent, PIC_SHOW);
			}
		}
	}

	private class PicAdapter extends BaseAdapter {

		/**
		 * One cell per picture plus an add tile until the limit: 0 pictures gives 1 cell (add), 1
		 * picture gives 1 cell (the picture).
		 */
		public int getCount() {
			if (photoPaths.size() == MAX_PIC_NUM) {
				return photoPaths.size();

			}
			return photoPaths.size() + 1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shuoshuo_pic_grid_item, null);
			}
			if (position == photoPaths.size()) {
				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				img.setImageResource(R.drawable.shuoshuo_pic_add_sel);
			} else {
				try {
					// The bitmap is decoded from mfilename rather than photoPaths.get(position);
					// on an exception the image view is left unchanged.
					String filepath = FileUtil.PHOTO + "/" + mfilename;
					FileInputStream fis = new FileInputStream(filepath);
					((ImageView) convertView.findViewById(R.id.img))
							.setImageBitmap(BitmapFactory.decodeStream(fis));
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private void showPhotoChoiceDialog() {

		// The order of R.array.takePhoto_method must match the cases in the switch below.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.takePhoto_method));
		new AlertDialog.Builder(this).setTitle(R.string.takePhoto)
				.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 takes a photo and item 1 picks from the gallery, answered under
						// REQUEST_LIBRARY_PHOTO.
						switch (which) {
						case 0:
							startTakePhoto();
							break;
						case 1:
							startActivityForResult(new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
									REQUEST_LIBRARY_PHOTO);
							break;
						default:
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Inserts the emoji's text name at the cursor with an ImageSpan over it, so the box shows the
	 * picture while the text keeps the name that gets sent. The bounds start at (5,5), which
	 * shifts the drawing and trims 5 pixels from each dimension.
	 */
	public void editInsertBitmap(int resId, String name) {
		SpannableString spanStr = new SpannableString(name);
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(5, 5, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spanStr.setSpan(span, 0, name.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int index = etContent.getSelectionStart(); // 获取光标所在位置
		Editable edit = etContent.getEditableText();// 获取EditText的文字
		edit.insert(index, spanStr); // 将表情插入光标所在位置
	}

	/** 点击事件监听回调 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			// With empty text the screen closes at once; otherwise the confirmation dialog asks
			// first.
			if (etContent.getText().toString() == null
					|| etContent.getText().toString().length() <= 0) {
				finish();
			} else {
				showDialog(DIALOG_CANCEL);
			}
			break;
		case R.id.titlebtn_send:
			send();
			break;
		case R.id.content:
			// Tapping the text box hides the emoji grid so the keyboard can take its place.
			gv_mood.setVisibility(View.GONE);
			openflag = false;
			break;
		case R.id.face:
			// 输入法关闭，对应layout为键盘，表情切换
			closeInput(v);
			gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
			openflag = openflag ? false : true;
			break;
		case R.id.at:
			// 每次打开先清空chooseAtIds
			ChmobileApplication.chooseAtIds.clear();
			Intent intent = new Intent();
			intent.setAction("com.ralsarex.mobile72.js.contacts.forat");
			intent.setClass(WriteShuoshuoActivity.this,
					FriendgroupActivity.class);
			startActivityForResult(intent, REQUEST_CODE_fORAT);
			break;
		}
	}

	private void send() {
		content = etContent.getText().toString();
		// A post is refused only when both the text and the picture list are empty; either one
		// alone is enough.
		if (TextUtils.isEmpty(etContent.getText().toString())
				&& photoPaths.size() == 0) {
			AlertUtil.showText(context, "发送内容不能为空!");
		} else {
			CleanUtil.cancelTask(task);
			task = new WriteTask().execute();
		}
	}

	private class WriteTask extends AsyncTask<Void, Void, Result2> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// Only the first path is sent, which matches the one-picture limit.
				String picAddress = photoPaths.size() == 0 ? null
						: photoPaths.get(0);
				result = getApi().addShuoshuoV3a(context, content, picAddress);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			mProgressDialog.dismiss();

			// Code 0 means success; the static hasChanged flags are set for three other screens
			// before this one closes with RESULT_OK. A null result from an exception or a non-zero
			// code keeps the screen open for another try.
			if (result != null && result.code == 0) {
				AlertUtil.showText(context, "发送成功!");
				UserSpaceActivity.hasChanged = true;
				ClassDynamicActivity.hasChanged = true;
				ShuoShuoListActivity.hasChanged = true;
				setResult(RESULT_OK, null);
				finish();
			} else {
				AlertUtil.showText(context, "发送失败!");
			}
			super.onPostExecute(result);
		}

	}

	// 收起输入法
	public void closeInput(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if the input manager reports it active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// On the first back press, an open emoji grid is closed (openflag is true here, so this
		// always yields GONE and false); otherwise it acts like the cancel button. Returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (openflag) {
				gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
				openflag = openflag ? false : true;
			} else {

				if (!TextUtils.isEmpty(etContent.getText())) {
					showDialog(DIALOG_CANCEL);

				} else {
					finish();
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			// Text over 80 characters is cut to its first 80, counting emoji names as text. The
			// second setText pass sees 80 and stops. Setting a plain String drops the ImageSpans,
			// so shown emoji turn back into their names.
			if (etContent.getText().toString().length() > 80) {
				Toast.makeText(WriteShuoshuoActivity.this.context, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				String content = etContent.getText().toString();
				content.substring(0, 4);
				etContent.setText(content.substring(0, 80));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}
	};

	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		android.app.Dialog dialog;
		switch (id) {
		// Confirming clears the shared mention map and closes the screen; the negative button's
		// handler does nothing.
		case DIALOG_CANCEL:
			CustomDialog customDialog = new CustomDialog(context);
			dialog = customDialog;
			customDialog
					.setCustomTitle("提示")
					.setMessage("还没有发送，您确定退出吗?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ChmobileApplication.chooseAtIds.clear();
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled pickers change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Each chosen contact is appended at the end of the text as "@name(id)", e.g.
			// "@name(42)". Picking the same contact again appends the text again but adds no
			// second map entry.
			case REQUEST_CODE_fORAT:
				Editable eb = etContent.getEditableText();
				Set<Long> keyS = ChmobileApplication.chooseAtIds.keySet();
				for (Iterator<Long> i = keyS.iterator(); i.hasNext();) {
					Long key = i.next();
					eb.append("@" + ChmobileApplication.chooseAtIds.get(key) + "(" + key + ")");
					if (!setIds.contains(key)) {
						setIds.add(key);
						mChooseAtIds.put(key, ChmobileApplication.chooseAtIds.get(key));
					}
				}

				break;

			case REQUEST_LIBRARY_PHOTO:

				// saveImage sets mfilename, or null on failure, so the path is added only when the
				// copy worked.
				saveImage(data.getData());
				if (mfilename != null) {
					photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
				}
				adapter.notifyDataSetChanged();

				break;
			//自定义拍照
			case REQUEST_TAKE_PHOTO:
				// The picture is kept only if the camera actually wrote the file given as
				// EXTRA_OUTPUT.
				if (sdcardTempFile != null && sdcardTempFile.exists()) {
					saveImage(Uri.fromFile(sdcardTempFile));
					if (mfilename != null) {
						photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
					}
				}
				adapter.notifyDataSetChanged();
				break;

			case PIC_SHOW:
				
				// Index 0 is the only possible picture under the one-picture limit.
				photoPaths.remove(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * mfilename is set before copying, so both catch blocks reset it to null to keep a failed save
	 * out of photoPaths. A missing source shows a toast, other I/O errors fail silently, and other
	 * exception types propagate.
	 */
	private void saveImage(Uri uri) {

		try {
			InputStream myInput = getContentResolver().openInputStream(uri);
			mfilename = FileUtil.getfilename() + ".jpg";
			File file = new File(FileUtil.PHOTO, mfilename);
			FileUtil.copy(myInput, file);
			// The copied file is passed to BitmapUtil.compress with 480 and 60, replacing the raw
			// image before it is shown or sent.
			int bitmapsize = 480;
			BitmapUtil.compress(file, bitmapsize, 60);

		} catch (FileNotFoundException e) {
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
			mfilename = null;
		} catch (IOException e) {
			mfilename = null;
		}
	}

	// 拍照
	private void startTakePhoto() {
		// The camera always writes to the same fixed name, so each shot overwrites the last one;
		// saveImage then copies it to a fresh name.
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		Uri uri;
		// 调用系统相机拍照
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// The camera starts only when external storage is mounted, because its output file lives
		// there.
		if (sdCardExist) {
			uri = Uri.fromFile(sdcardTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("android.intent.extra.videoQuality", 0);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Toast.makeText(WriteShuoshuoActivity.this, "请插入sd卡", Toast.LENGTH_LONG)
					.show();
		}
	}
}
