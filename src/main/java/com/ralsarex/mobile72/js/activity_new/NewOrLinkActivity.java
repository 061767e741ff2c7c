/*
 * Single screen with three modes chosen by the start_type extra: a read-only link view that can
 * copy the link, a new-folder name entry, and a rename form. onCreate sets the title and field
 * visibility for the mode and closes on a missing or invalid parameter; listeners are attached
 * only after a valid mode is set up. onClick validates the entered name and returns it (plus a
 * description when type is 1) through setResult. Back returns RESULT_CANCELED.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;

/*
 * 进来的时候的intent必须有start_type，0：外链，1：新建文件夹，2：重命名
 * 0：外链的时候需要传网址（link_address），只能查看和复制到剪贴板，不能编辑
 * 1：新建文件夹，允许编辑，确定的时候判断是否为空、是否超长，不能含有“/\:*?<>|"”
 * 2：重命名，需要传type和name，type为1时还可传desc
 */
public class NewOrLinkActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvTitle;
	private EditText etContent;
	private EditText etDesc;
	private int startType;
	private String linkAddress;
	private Context context;
	private String desc;
	private int type;// 为1时显示描述输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_wp_new_or_link);
		context = this;
		tvTitle = (TextView) findViewById(R.id.titlebar_label);
		etContent = (EditText) findViewById(R.id.content);
		// A missing extra yields -1, which reaches the final else: a "request error" toast is
		// shown and the screen closes.
		startType = getIntent().getIntExtra("start_type", -1);
		if (startType == 0) {
			tvTitle.setText("外链");
			linkAddress = getIntent().getStringExtra("link_address");
			if (linkAddress == null) {
				finish();
				return;
			}
			// The link is shown as a hint, not as text, and the field is disabled so it cannot be
			// edited.
			etContent.setHint(linkAddress);
			etContent.setEnabled(false);
		} else if (startType == 1) {
			tvTitle.setText("新建文件夹");
			etContent.setHint("请输入文件夹名");
			findViewById(R.id.link_address).setVisibility(View.GONE);
            findViewById(R.id.bottom_bg).setVisibility(View.GONE);
            findViewById(R.id.copy).setVisibility(View.GONE);
		} else if (startType == 2) {
			tvTitle.setText("重命名");
			// Rename needs a type; without one the screen closes before any listener is attached.
			type = getIntent().getIntExtra("type", -1);
			if (type == -1) {
				finish();
				return;
			}
			if (type == 1) {// 多一个填写描述的框
				findViewById(R.id.ll_desc).setVisibility(View.VISIBLE);
				etDesc = (EditText) findViewById(R.id.desc);
				etDesc.setText(getIntent().getStringExtra("desc"));
			}
			// Unlike the folder mode, the current name is placed as real text so it can be edited
			// in place.
			etContent.setText(getIntent().getStringExtra("name"));
			findViewById(R.id.link_address).setVisibility(View.GONE);
            findViewById(R.id.bottom_bg).setVisibility(View.GONE);
            findViewById(R.id.copy).setVisibility(View.GONE);
		} else {
			Toast.makeText(this, "请求出错", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Each error branch above returns first, so buttons are wired only for a valid mode.
		setView();
	}

	private void setView() {
		findViewById(R.id.copy).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	// 隐藏键盘
	private void hideInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state; it is called just before finishing so the
		// keyboard does not linger over the previous screen.
		inputMethodManager
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.copy:
			// Uses android.text.ClipboardManager and puts the link as plain text on the clipboard.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(linkAddress);
			Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ok:
			// Checks run in this order: blank after trimming, longer than 20 characters (counted
			// with spaces), then FileUtil.stringFilter. For example, "   " is rejected as empty,
			// while a 21-character name is rejected for length.
			if (startType == 1 || startType == 2) {
				if (etContent.getText() == null
						|| etContent.getText().toString().trim().length() == 0) {
					AlertUtil.showText(context, "不能为空，请重新输入");
					return;
				}
				if (etContent.getText().toString().length() > 20) {
					AlertUtil.showText(context, "名称不能超过20个字符");
					return;
				}
				if (!FileUtil.stringFilter(etContent.getText().toString())) {
					AlertUtil.showText(context, "不能包含/\\:*?<>|\",请重新输入");
					return;
				}
			}
			// In mode 0 no result is set, so OK simply closes the screen.
			if (startType == 1) {
				Intent data = new Intent();
				data.putExtra("new_folder_name", etContent.getText().toString());
				setResult(Activity.RESULT_OK, data);
			} else if (startType == 2) {
				Intent data = new Intent();
				data.putExtra("name_new", etContent.getText().toString());
				if (type == 1) {
					// The description limit is checked only after the name passes; a failure shows
					// a message and keeps the screen open with no result set.
					if (etDesc.getText().toString().length() > 80) {
						AlertUtil.showText(context, "描述不能超过80个字符");
						return;
					}
					data.putExtra("desc", etDesc.getText().toString());
				}
				setResult(Activity.RESULT_OK, data);
			}
			hideInput();
			finish();
			break;
		case R.id.back_button:
			hideInput();
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

}
