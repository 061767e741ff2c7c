/*
 * One editing screen driven by the "start_type" extra: 0 shows a read-only external link with a
 * copy button, 1 asks for a new folder name, and 2 renames an item whose kind arrives as "type",
 * with type 1 adding a description field. onCreate configures the views and finishes at once on a
 * missing link, a missing type or an unknown start type, skipping setView so no buttons get
 * listeners. The ok button validates the name and returns it to the caller through setResult, and
 * back returns RESULT_CANCELED.
 */
package com.ralsarex.mobile72.js.activity;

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

public class NewOrLinkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity, set in onCreate, for the messages shown from the click listener.
	 */
	private Context context;

	private TextView tvTitle;

	/**
	 * Only set when startType is 0; the copy button puts this value on the clipboard.
	 */
	private String linkAddress;

	private EditText etContent;

	private String desc;

	private EditText etDesc;

	/**
	 * 创建类型：0 外链，1 新建文件夹，2 重命名
	 */
	private int startType;

	/**
	 * 类型：重命名资源类型 标志
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wp_new_or_link);

		context = this;

		tvTitle = (TextView) findViewById(R.id.titlebar_label);
		etContent = (EditText) findViewById(R.id.content);
		startType = getIntent().getIntExtra("start_type", -1);
		if (startType == 0) {
			tvTitle.setText("外链");

			linkAddress = getIntent().getStringExtra("link_address");
			if (null == linkAddress) {
				finish();
				return;
			}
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
			
			type = getIntent().getIntExtra("type", -1);
			if(type == -1){
				finish();
				return ;
			}
			
			// Only type 1 creates etDesc, and onClick reads etDesc only when type is 1.
			if(type == 1){
				findViewById(R.id.ll_desc).setVisibility(View.VISIBLE);
				etDesc = (EditText) findViewById(R.id.desc);
				etDesc.setText(getIntent().getStringExtra("desc"));
			}
			
			etContent.setText(getIntent().getStringExtra("name"));
			findViewById(R.id.link_address).setVisibility(View.GONE);
			findViewById(R.id.bottom_bg).setVisibility(View.GONE);
			findViewById(R.id.copy).setVisibility(View.GONE);
		} else {
			Toast.makeText(this, "请求出错", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		setView();

	}

	private void setView() {

		findViewById(R.id.copy).setOnClickListener(this);

		findViewById(R.id.ok).setOnClickListener(this);

		findViewById(R.id.back_button).setOnClickListener(this);

	}

	/**
	 * 隐藏输入法
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the application context's input method service and toggles the keyboard with
		// HIDE_NOT_ALWAYS rather than issuing a plain hide request.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_button:
			hideInput();
			setResult(RESULT_CANCELED);
			finish();
			break;

		// 完成
		case R.id.ok:

			// 新建文件夹、重命名：校验名称
			if (startType == 1 || startType == 2) {
				// Names that are blank after trimming are rejected, e.g. "   ".
				if (etContent.getText() == null
						|| etContent.getText().toString().trim().length() == 0) {
					AlertUtil.showText(context, "不能为空，请重新输入");
					break;
				}

				// Counts the untrimmed text, so " abc" counts as 4; 21 characters or more are
				// rejected and the screen stays open.
				if (etContent.getText().toString().length() > 20) {
					AlertUtil.showText(context, "名称不能超过20个字符");
					break;
				}

				if (!FileUtil.stringFilter(etContent.getText().toString())) {
					AlertUtil.showText(context, "不能包含/\\:*?<>|\",请重新输入");
					break;
				}
			}

			// startType 0 sets no result here and only closes the screen.
			if (startType == 1) {
				Intent data = new Intent();
				data.putExtra("new_folder_name", etContent.getText().toString());
				setResult(RESULT_OK, data);
			} else if (startType == 2) {
				Intent data = new Intent();
				data.putExtra("name_new", etContent.getText().toString());
				if (type == 1) {
					// A description over 80 characters breaks out before setResult and finish, so
					// the user can edit it and retry.
					if(etDesc.getText().toString().length() > 80){
						AlertUtil.showText(context, "描述不能超过80个字符");
						break;
					}
					data.putExtra("desc", etDesc.getText().toString());
				}
				setResult(RESULT_OK, data);
			}
			hideInput();
			finish();
			break;

		// 复制链接
		case R.id.copy:
			// Uses android.text.ClipboardManager, whose setText copies the plain link string.
			ClipboardManager cmb = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(linkAddress);
			Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
			break;
		}

	}
}
