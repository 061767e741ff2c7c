/*
 * Screen for composing and sending a message. It takes its send type, recipients and reply target
 * from a saved draft or from intent extras, shows the editor, and opens the contact picker unless
 * a class id is given or the type is 5, 6 or 7. Results from the contact picker, the photo sources
 * and the @-mention screen come back through onActivityResult and update shared fields such as
 * contactorIds, photoPaths and sendFilePath. The send button runs SendSmsTask, which passes those
 * fields, the text, the timer and the voice path to the application client, then deletes the
 * loaded draft and closes on success. Two worker threads post step messages to moveHandler to
 * slide the toolbar and resize the editor and panel, and a confirm dialog can store the current
 * input as a new draft.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.SmsDraftDaoImpl;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.DateTimePickerDialog;
import com.ralsarex.mobile72.js.widget.RecoderPanel;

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

// 写短信
public class NewWriteSmsActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the contact picker; onActivityResult handles this code in a branch of its
	 * own, before the switch on the other codes.
	 */
	private final int REQUEST_GET_CONTACTORS = 1;
	/**
	 * Indexed by sendType - 1, so sendType 1 picks the first title and 6 the last; setView sets
	 * the screen title from it.
	 */
	private final String[] titleStrs = { "发短信", "发办公短信", "发作业", "发通知", "回复", "回复", };
	/**
	 * Uses the same sendType - 1 index as titleStrs; it gives the code handed to the client, e.g.
	 * sendType 3 sends 14 and sendType 2 sends 1.
	 */
	private final int[] sendTypeparams = { 8, 1, 14, 2, 6, 7, };

	private EditText etContent;

	private LinearLayout rlEditArea;

	private CheckBox cbJzzc;
	private RelativeLayout ll_jzzc;
	private Button btnTime;
	private TextView tvTimer;

	private int sendType;
	private String contactorNames;
	private int contactorNum;
	/**
	 * Starts empty. It is replaced by the picker's "ids", by the "reply_id" extra or a draft, and
	 * in SendSmsTask by group_id when a class is the target.
	 */
	private String contactorIds = "";

	/**
	 * Passed to the picker as "class_id" and sent with the message; setView fills it from the
	 * "class_ids" extra.
	 */
	private String contactorClassIds = "";
	private String forwardContent;
	/**
	 * A nonzero value puts setView into reply mode: fixed recipient, hidden timer and checkbox
	 * row, contacts row not clickable, 140-character limit.
	 */
	private long replyMsgId;
	private String replyName;
	/**
	 * Holds at most one path, because each gallery or camera result clears the list before adding;
	 * the grid's cell count follows its size.
	 */
	private List<String> photoPaths = new ArrayList<String>();
	private GridView gvPics;
	private PicAdapter adapter;
	private RecoderPanel ibTalking;
	private Button btnVoice;

	/**
	 * @-mentions added from the mention screen, keyed by id; setIds makes sure each id is stored
	 * once.
	 */
	public Map<Long, String> mChooseAtIds = new HashMap<Long, String>();
	private Set<Long> setIds = new HashSet<Long>();

	private TextView tvContactNames;

	// 图形
	private String mfilename;
	/**
	 * Camera output target; onActivityResult reads it only if the camera actually wrote the file.
	 */
	private File sdcardTempFile;

	/**
	 * isMove keeps an animation loop running. isMoveto records whether the panel is raised:
	 * moveToUp loops only while it is false and sets it true at the end, and moveToDown does the
	 * reverse.
	 */
	private boolean isMove = true;
	private boolean isMoveto = false;
	/**
	 * Captured when an animation starts; moveHandler adds or subtracts each step's offset from
	 * these base values rather than from the current sizes.
	 */
	private int etContentHeight;
	private int rlPanelHeight;

	float ddel_y1 = 0;
	float ddel_y2 = 0;
	private InputMethodManager imm;
	private Thread moveThread;

	private RelativeLayout llVoice;
	private Button btnPic;
	private ImageView arrow;
	/**
	 * An empty value means no image. It is set to photoPaths.get(0) after a pick and cleared when
	 * the preview screen removes the image.
	 */
	private String sendFilePath = "";// 发送的文件，图片
	private String voiceFilePath;
	private SmsDraft draft;
	private SmsDraftDaoImpl draftDaoImpl;
	private int fileType = 0;// MIME_PIC; Voice =1;
	private static final int REQUEST_CODE_fORAT = 0x0;
	private static final int DIALOG_CANCEL = 0;
	private static final int MAX_PIC_NUM = 1;
	private static final int PIC_SHOW = 34;
	private RelativeLayout rlPanel;
	/**
	 * Set in setView to 70% of the screen height minus 45, e.g. 1280 px gives 896 - 45 = 851;
	 * moveToUp compares the toolbar's Y with it.
	 */
	private float firstrlToolbarHeight;
	private RelativeLayout rlToolbar;
	/**
	 * 班级id
	 */
	private long group_id = -1;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v3_write_sms);
	}

	/**
	 * Runs before the views exist. A draft passed as "draft" takes priority over every other
	 * extra. Otherwise sendType comes from "send_type" (default 0), and the reply fields are read
	 * only for types 5 and 6, or for type 2 with a nonzero "msg_id".
	 */
	@Override
	protected void initParmas() {
		// 删除个人头像
		ImageDownloader.detelefile(AppUtils
				.getUserProfileSmallUrl(ChmobileApplication.mUser.id));
		draftDaoImpl = new SmsDraftDaoImpl(context);
		draft = (SmsDraft) getIntent().getSerializableExtra("draft");
		if (draft != null) {
			sendType = draft.sendType;
			contactorNum = draft.num;
			contactorNames = draft.receiverNames;
			contactorIds = draft.receiverIds;
			replyMsgId = draft.replyMsgId;
			replyName = draft.replyName;
		} else {
			sendType = getIntent().getIntExtra("send_type", 0);
			Log.d("12323123", String.valueOf(sendType));
			// For types 5 and 6 the recipient is always the single sender being replied to, so the
			// count is fixed at 1.
			if (sendType == 5 || sendType == 6) {
				contactorNum = 1;
				contactorIds = getIntent().getStringExtra("reply_id");
				replyName = getIntent().getStringExtra("reply_name");
				replyMsgId = getIntent().getLongExtra("msg_id", 0);
			}
			if (sendType == 2) {
				replyMsgId = getIntent().getLongExtra("msg_id", 0);
				// Type 2 becomes a reply only when a message id comes with it; with msg_id 0 it
				// stays a normal send whose contacts are picked by the user.
				if (replyMsgId != 0) {
					contactorNum = 1;
					contactorIds = getIntent().getStringExtra("reply_id");
					replyName = getIntent().getStringExtra("reply_name");
				}
			}

			// Stays null unless a "content" extra exists; a non-null value makes setView switch to
			// forward mode.
			forwardContent = getIntent().getStringExtra("content");
			Log.i("TAG", "**********:" + contactorIds);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		tvContactNames = (TextView) findViewById(R.id.contact_name);
		etContent = (EditText) findViewById(R.id.sms_edit);
		cbJzzc = (CheckBox) findViewById(R.id.cb_jzzc);
		ll_jzzc = (RelativeLayout) findViewById(R.id.ll_jzzc);
		btnTime = (Button) findViewById(R.id.sms_timer_btn);
		gvPics = (GridView) findViewById(R.id.pic_grid);
		llVoice = (RelativeLayout) findViewById(R.id.llVoice);
		btnVoice = (Button) findViewById(R.id.voices);
		btnPic = (Button) findViewById(R.id.photos);
		ibTalking = (RecoderPanel) findViewById(R.id.ivRecoderVoice);
		rlToolbar = (RelativeLayout) findViewById(R.id.rlToolbar);
		rlEditArea = (LinearLayout) findViewById(R.id.rlEditArea);
		rlPanel = (RelativeLayout) findViewById(R.id.rlPanel);
		btnTime.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		btnPic.setOnClickListener(this);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		if (ChmobileApplication.mUser.type == 3) {
			cbJzzc.setVisibility(View.GONE);
			((TextView) findViewById(R.id.jzzc)).setVisibility(View.GONE);
			btnTime.setVisibility(View.GONE);
		} else if (ChmobileApplication.mUser.type == 1) {
			cbJzzc.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.jzzc)).setVisibility(View.VISIBLE);
			btnTime.setVisibility(View.VISIBLE);
		}

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);

	}

	@SuppressLint("NewApi")
	@Override
	protected void setView() {
		if (draft != null) {
			cbJzzc.setChecked(draft.jzzcCb == 1 ? true : false);
			etContent.setText(draft.content);
			tvTimer.setText(draft.timing);
			tvContactNames.setText(draft.receiverNames);
		}
		((TextView) findViewById(R.id.title)).setText(titleStrs[sendType - 1]);
		// Type 2 never offers the cb_jzzc row, draft or not.
		if (sendType == 2) {
			findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
		}
		if (replyMsgId != 0) {
			tvContactNames.setText(replyName);
			findViewById(R.id.sms_timer_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
			findViewById(R.id.rl_contacts).setClickable(false);
			((TextView) findViewById(R.id.title)).setText("回复");
			etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					140) });
		} else {
			findViewById(R.id.rl_contacts).setOnClickListener(this);
		}
		// Runs after the reply block, so a forward's title and text replace the reply setup; the
		// same 140-character filter applies.
		if (forwardContent != null) {
			findViewById(R.id.sms_timer_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.title)).setText("转发");
			etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					140) });
			etContent.setText(forwardContent);
		}
		AppUtils.setOnClickForViews(this, new int[] { R.id.back,
				R.id.titlebtn_send, R.id.ll_jzzc }, this);

		adapter = new PicAdapter();
		gvPics.setAdapter(adapter);
		gvPics.setOnItemClickListener(this);

		WindowManager wm = this.getWindowManager();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int editAreaHeight = (int) (screenHeight * 0.7);
		firstrlToolbarHeight = editAreaHeight - 45;
		// With a class target, group_id takes the "class_id" value and the picker opens only if
		// that value is -1. Without one, the picker opens for every type except 5, 6 and 7, which
		// already have their recipient.
		if (getIntent().hasExtra("class_id")) {
			group_id = getIntent().getLongExtra("class_id", 0);
			contactorClassIds = String.valueOf(getIntent().getLongExtra(
					"class_ids", 0));
			tvContactNames.setText(getIntent().getStringExtra("class_name"));
			if (group_id == -1) {
				startSelectContactor();
			}
		} else if (sendType != 5 && sendType != 6 && sendType != 7) {
			startSelectContactor();
		}

		arrow = (ImageView) findViewById(R.id.arrow);
		// Reply types have a fixed recipient, so the arrow hinting at the picker is hidden.
		if (sendType == 5 || sendType == 6) {
			arrow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			CleanUtil.closeSoftKeyboard(context, etContent);
			finish();
			break;
		case R.id.titlebtn_send:
			sendsms();
			break;
		case R.id.sms_timer_btn:
			// The picker dialog is built once and reused; it is bound to the cb_dsfs checkbox and
			// writes the chosen time into tvTimer, which is later sent and saved as the timing.
			if (dateTimePicKDialog == null) {
				dateTimePicKDialog = new DateTimePickerDialog(NewWriteSmsActivity.this, R.style.customDialog);
				dateTimePicKDialog.setCheckBox(((CheckBox) findViewById(R.id.cb_dsfs)));
			}
			dateTimePicKDialog.dateTimePicKDialog(tvTimer, 0);
			break;
		case R.id.rl_contacts:
			startSelectContactor();
			break;
		case R.id.ll_jzzc:
			// Tapping anywhere on the row toggles the checkbox, so the send flag follows
			// cbJzzc.isChecked().
			cbJzzc.setChecked(!cbJzzc.isChecked());
			break;
		case R.id.photos:
			llVoice.setVisibility(View.GONE);
			gvPics.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); // 隐藏

			// fileType 0 marks photo mode and 1 voice mode; the keyboard is hidden so the grid or
			// the recorder panel is visible.
			fileType = 0;
			showPhotoChoiceDialog();

			break;
		case R.id.voices:
			llVoice.setVisibility(View.VISIBLE);
			gvPics.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); // 隐藏

			fileType = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the current send type and class ids so the picker can start from them; its result
	 * lands in the REQUEST_GET_CONTACTORS branch of onActivityResult.
	 */
	private void startSelectContactor() {
		Intent intent = new Intent(context,
				SelectContactorActivity2.class);
		intent.putExtra("send_type", sendType);
		intent.putExtra("class_id", contactorClassIds);
		startActivityForResult(intent, REQUEST_GET_CONTACTORS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the list size would be a cell with no image; only real images open
		// the preview, and its PIC_SHOW result removes the image.
		if (position != photoPaths.size()) {
			Intent intent = new Intent(context, ShuoShuoDeletePic.class);
			intent.putExtra("file_name", photoPaths.get(position));
			startActivityForResult(intent, PIC_SHOW);
		}
	}

	/**
	 * Needs a recipient (contactorNum above 0 or a class in group_id) and at least one of text,
	 * voice path or image path not empty. The voice path is read from RecoderPanel's static field
	 * at send time. Any earlier task is cancelled first, so only the latest send runs.
	 */
	private void sendsms() {
		if (contactorNum <= 0 && group_id == -1) {
			AlertUtil.showText(context, "请选择联系人");
		} else {
			voiceFilePath = RecoderPanel.sendFilePath;
			if ((etContent.getText().toString() == null || "".equals(etContent
					.getText().toString()))
					&& ((voiceFilePath == null || "".equals(voiceFilePath)) && (sendFilePath == null || ""
							.equals(sendFilePath)))) {
				AlertUtil.showText(context, "发送内容不能为空");
			} else {
				CleanUtil.cancelTask(task);
				task = new SendSmsTask().execute();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both buttons go to dialogOnclickListener, which saves only on confirm but always finishes.
	 */
	private void showSaveDraftDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否保存草稿")
				.setNegativeButton("取消", dialogOnclickListener)
				.setPositiveButton("确定", dialogOnclickListener).create().show();
	}

	/**
	 * 保存草稿
	 */
	private void saveDraft() {
		// Deletes the draft this screen was opened with, so saving again replaces it instead of
		// adding a second copy.
		if (draft != null) {
			draftDaoImpl.delete(draft.get_id());
		}
		// This local draft shadows the field, so the field still refers to the draft that was
		// loaded. startType is 2 for type 2 and 1 for every other type.
		SmsDraft draft = new SmsDraft();
		draft.timeStamp = System.currentTimeMillis();
		draft.account = ChmobileApplication.mUser.id;
		draft.startType = sendType == 2 ? 2 : 1;
		draft.sendType = sendType;
		draft.receiverIds = contactorIds;
		draft.num = contactorNum;
		draft.replyName = replyName;
		draft.receiverNames = contactorNames;
		draft.replyMsgId = replyMsgId;
		draft.content = etContent.getText().toString();
		draft.jzzcCb = cbJzzc.isChecked() ? 1 : 0;
		draft.timing = tvTimer.getText().toString();
		SmsDraftDaoImpl daoImpl = new SmsDraftDaoImpl(context);
		daoImpl.insert(draft);
	}

	private DateTimePickerDialog dateTimePicKDialog;

	private void showPhotoChoiceDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.takePhoto_method));
		new AlertDialog.Builder(this).setTitle(R.string.takePhoto)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the order of the takePhoto_method array: 0 opens the
						// camera and 1 the gallery picker.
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
	 * Copies the stream into FileUtil.PHOTO under a generated name ending in .jpg, then calls
	 * BitmapUtil.compress with 480 and 60. On success it returns with mfilename set; a
	 * FileNotFoundException (shown as a toast) or an IOException falls through to set mfilename to
	 * null, and callers check for that null.
	 */
	private void saveImage(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			mfilename = FileUtil.getfilename() + ".jpg";
			File dstFile = new File(FileUtil.PHOTO, mfilename);
			FileUtil.copy(in, dstFile);
			// 压缩图片
			int bitmapsize = 480;
			BitmapUtil.compress(dstFile, bitmapsize, 60);
			return;
		} catch (FileNotFoundException e) {
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
		}
		mfilename = null;
	}

	private void startTakePhoto() {
		// The camera always writes to the same upload.jpg through EXTRA_OUTPUT, and saveImage then
		// copies it to a uniquely named file. Without mounted external storage only a toast is
		// shown.
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Uri uri = Uri.fromFile(sdcardTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs on its own, outside the switch below, and only when the picker returned
		// "contact_names". It resets group_id to -1 so that a picked contact list replaces any
		// class target.
		if (requestCode == REQUEST_GET_CONTACTORS && resultCode == RESULT_OK
				&& data != null && data.hasExtra("contact_names")) {
			contactorNames = data.getStringExtra("contact_names");
			contactorNum = data.getIntExtra("num", 0);
			contactorIds = data.getStringExtra("ids");
			contactorClassIds = data.getStringExtra("classids");
			LogUtil.i("TAG", contactorNames + "\n " + "contactorNum:"
					+ contactorNum + "\n contactorIds:" + contactorIds
					+ "\n contactorClassIds:" + contactorClassIds);
			tvContactNames.setText(contactorNames);
			group_id = -1;
		}

		// Cancelled results leave every field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_fORAT:
				// Appends "@name(id)" for every entry in the app-wide chooseAtIds, e.g. id 42
				// named Li adds "@Li(42)". The text gets a tag for every entry on each return,
				// while mChooseAtIds gains only ids not already in setIds.
				Editable editable = etContent.getEditableText();
				Set<Long> keyS = ChmobileApplication.chooseAtIds.keySet();
				Iterator<Long> it = keyS.iterator();
				while (it.hasNext()) {
					Long key = it.next();
					editable.append("@" + ChmobileApplication.chooseAtIds.get(key)
							+ "(" + key + ")");
					if (!setIds.contains(key)) {
						setIds.add(key);
						mChooseAtIds.put(key,
								ChmobileApplication.chooseAtIds.get(key));
					}
				}
				break;
			case REQUEST_LIBRARY_PHOTO:
				saveImage(data.getData());
				if (mfilename != null) {
					// Clearing before adding keeps a single image, so get(0) is the one to send.
					photoPaths.clear();
					photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
					sendFilePath = photoPaths.get(0);
				}
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_TAKE_PHOTO:
				// The copy is skipped if the camera produced no file; the path is built from
				// mfilename only when the copy succeeded.
				if (sdcardTempFile != null && sdcardTempFile.exists()) {
					saveImage(Uri.fromFile(sdcardTempFile));
					if (mfilename != null) {
						photoPaths.clear();
						photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
						sendFilePath = photoPaths.get(0);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case PIC_SHOW:
				// Index 0 is removed because the list holds at most one image; the send path is
				// cleared with it.
				photoPaths.remove(0);
				sendFilePath = "";
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The most recently started send; sendsms cancels it before starting a new one.
	 */
	private AsyncTask<?, ?, ?> task;

	private class SendSmsTask extends
			AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown before the background work starts and dismissed in
			// onPostExecute, whatever the result.
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(
				Void... params) {
			com.ralsarex.mobile72.js.data.model.Result result = null;
			try {
				int reciverType = 0;
				// Type 0 sends to the picked contact ids. Type 1 sends to a class, and the class
				// id replaces contactorIds, e.g. group_id 15 sends "15".
				if (group_id == -1) {
					reciverType = 0;
				} else {
					reciverType = 1;
					contactorIds = String.valueOf(group_id);
				}
				// Any exception from the client leaves result null, which onPostExecute reports as
				// a failure.
				result = ChmobileApplication.client.sendSmsNew(context,reciverType,contactorIds,
						etContent.getText().toString(),sendTypeparams[sendType - 1],replyMsgId,
						cbJzzc.isChecked(),tvTimer.getText().toString(),
						sendFilePath, contactorClassIds, voiceFilePath);
			} catch (Exception e) {
				LogUtil.i("TAG", "sendSmsNew exception:" + e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(
				com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null) {
				// Only result 1 counts as success. The loaded draft is then deleted and the static
				// voice path cleared so the next compose does not send it again. Types 3 and 2
				// open the SmsTeacher list with msg_type and query_type 1 or 2, and every
				// successful type finishes.
				if (result.result == 1) {
					if (draft != null) {
						draftDaoImpl.delete(draft.get_id());
					}
					AlertUtil.showText(context, "发送成功");
					RecoderPanel.sendFilePath = null;
					if (sendType == 3) {
						startActivity(new Intent(context, SmsTeacher.class)
								.putExtra("msg_type", 1)
								.putExtra("query_type", 1).putExtra("curPage",
										1));
					} else if (sendType == 2) {
						startActivity(new Intent(context, SmsTeacher.class)
								.putExtra("msg_type", 2)
								.putExtra("query_type", 2).putExtra("curPage",
										1));
					}
					finish();
				} else {
					AlertUtil.showText(context, "发送失败！");
				}
			} else {
				AlertUtil.showText(context, "发送失败！");
			}
		}
	}

	/******************************* 动画移动 *******************************/
	private int moveCount = 1;

	@SuppressLint("NewApi")
	private void moveToUp() {
		isMove = true;
		moveThread = new Thread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				float startY = rlToolbar.getY();
				Log.d("asadas", String.valueOf(firstrlToolbarHeight) + ":"
						+ String.valueOf(startY));
				etContentHeight = etContent.getHeight();
				Log.d("线程开始时的输入区域高度", String.valueOf(etContentHeight));
				rlPanelHeight = rlPanel.getLayoutParams().height;
				int panelHeight = 400;

				// 因为面板高度为400，假设移动次数为25次
				// 每次移动距离就应该为16
				int move = panelHeight / 25;
				while (isMove && !isMoveto) {
					try {
						// With moveCount 25 the offset is 400 and a message is posted; at 26 it is
						// 416, which ends the loop.
						if (panelHeight >= (moveCount * 16)) {
							Message msg = new Message();
							msg.what = 1;
							if (Math.abs(firstrlToolbarHeight - startY) > 200) {
								msg.obj = startY - 0;
								msg.arg2 = 0;
							} else {
								msg.obj = startY - (moveCount * 16);
								msg.arg2 = moveCount * 16;
							}
							msg.arg1 = moveCount * 16;

							Log.d("各部件高度", "移动距离:" + String.valueOf(moveCount * 16)
									+ "；单位移动:" + String.valueOf(move) + ";工具条锚定:"
									+ String.valueOf(rlToolbar.getY()) + ";次数:"
									+ String.valueOf(moveCount));

							moveHandler.sendMessage(msg);
							moveCount++;
						} else {
							isMove = false;
							moveCount = 1;
							isMoveto = true;
						}

						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		moveThread.start();
	}

	@SuppressLint("NewApi")
	private void moveToDown() {
		isMove = true;
		moveThread = new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				float startY = rlToolbar.getY();
				etContentHeight = etContent.getLayoutParams().height;
				rlPanelHeight = rlPanel.getLayoutParams().height;
				int panelHeight = 400;

				// 因为面板高度为400，假设移动次数为25次
				// 每次移动距离就应该为16
				int move = panelHeight / 25;
				while (isMove && isMoveto) {
					try {
						if (panelHeight >= (moveCount * 16)) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = startY + (moveCount * 16);
							msg.arg1 = moveCount * 16;
							msg.arg2 = moveCount * 16;

							Log.d("各部件高度", "移动距离:" + String.valueOf(moveCount * 16)
									+ "；单位移动:" + String.valueOf(move) + ";工具条锚定:"
									+ String.valueOf(rlToolbar.getY()) + ";次数:"
									+ String.valueOf(moveCount));

							moveHandler.sendMessage(msg);
							moveCount++;
						} else {
							isMove = false;
							moveCount = 1;
							isMoveto = false;
						}

						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		moveThread.start();
	}

	@SuppressLint("NewApi")
	private Handler moveHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			rlToolbar.setX(0);
			float moveY = Float.parseFloat(msg.obj.toString());
			int height = msg.arg1;
			Log.d("1232", String.valueOf(moveY));
			rlToolbar.setY((int) moveY);
			ViewGroup.LayoutParams lp = etContent.getLayoutParams();
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rlPanel
					.getLayoutParams();
			switch (msg.what) {
			case 1:
				Log.d("输入区域高度", String.valueOf(etContentHeight - height));
				// Raising shrinks the editor by arg2 and grows the panel by arg1 from the saved
				// base heights, e.g. at step 5 the panel grows by 80.
				lp.height = etContentHeight - msg.arg2;
				etContent.setSingleLine(false);
				etContent.setLayoutParams(lp);
				lp1.height = rlPanelHeight + height;
				rlPanel.setLayoutParams(lp1);
				rlPanel.setY(rlToolbar.getLayoutParams().height + moveY);
				rlPanel.setX(0);

				break;
			case 2:
				lp.height = etContentHeight + msg.arg2;
				etContent.setSingleLine(false);
				etContent.setLayoutParams(lp);
				lp1.height = rlPanelHeight - height;
				rlPanel.setLayoutParams(lp1);
				rlPanel.setY(rlToolbar.getLayoutParams().height + moveY);
				rlPanel.setX(0);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 照片Adapter
	 */
	private class PicAdapter extends BaseAdapter {

		/**
		 * The cell count follows photoPaths, and getItem and getItemId return placeholders that
		 * the item click handler does not use.
		 */
		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates only when no recycled view is given, and decodes the file named by mfilename on
		 * every call. Any exception is printed, and the cell is returned with whatever image it
		 * already had.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shuoshuo_pic_grid_item, null);
			}
			FileInputStream fis;
			try {
				fis = new FileInputStream(FileUtil.PHOTO + "/" + mfilename);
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
	 * The dialog is dismissed before the draft is saved and the screen finished.
	 */
	private DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
			// Only the confirm button saves a draft, but either button closes the screen.
			case DialogInterface.BUTTON_POSITIVE:
				saveDraft();
				break;
			default:
				break;
			}
			finish();
		}
	};
}
