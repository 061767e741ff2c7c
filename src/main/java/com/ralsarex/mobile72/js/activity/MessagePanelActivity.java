/*
 * Compose screen for a guestbook reply. The field is prefilled with a prefix made of two fixed
 * characters, the replied-to name shown in blue, and a colon, and the prefix is kept from being
 * deleted. Emoticon spans are inserted at the caret. Send returns the whole text, prefix included,
 * to the caller as reply_content with RESULT_OK.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.widget.EmoticonPanel;

/**
 * 留言板输入界面
 */
public class MessagePanelActivity extends BaseActivity {
	private EditText inputMessageView;
	private View replyBtn;
	private EmoticonPanel emoticonPanel;
	/**
	 * Prefix length, which is 2 plus the name length plus 1; a three-character name gives 6.
	 */
	private int readOnlyLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leavemessage_board);

		inputMessageView = (EditText) findViewById(R.id.input_message);
		String name = getIntent().getExtras().getString("replyed_name");
		SpannableStringBuilder ssb = new SpannableStringBuilder("\u56de\u590d" + name
				+ ":");
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
		// Span indices 2 to name.length() + 2 cover only the name, not the leading characters or
		// the colon.
		ssb.setSpan(fcs, 2, name.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		inputMessageView.setText(ssb);
		readOnlyLength = inputMessageView.getEditableText().length();
		inputMessageView.setSelection(readOnlyLength, readOnlyLength);
		inputMessageView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete is swallowed when the text is exactly the prefix, or when it would remove
				// any prefix character at the caret or selection.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					int length = inputMessageView.getEditableText().length();
					int selStart = Math.min(inputMessageView.getSelectionStart(), inputMessageView.getSelectionEnd());
					int selEnd = Math.max(inputMessageView.getSelectionStart(), inputMessageView.getSelectionEnd());
					// With readOnlyLength 6, a caret at 7 deletes normally, while a caret at 6 or
					// a selection from 5 to 9 is swallowed.
					if (length == readOnlyLength || selStart < readOnlyLength || selEnd <= readOnlyLength)
						return true;
				}
				return false;
			}
		});
		replyBtn = findViewById(R.id.send_btn);

		emoticonPanel = (EmoticonPanel) findViewById(R.id.emoticon_panel);
		emoticonPanel
				.setOnEmoticonClickListener(new EmoticonPanel.OnEmoticonClickListener() {
					@Override
					public void onEmotionItemClick(SpannableString spannableStr) {
						int index = inputMessageView.getSelectionStart();
						Editable edit = inputMessageView.getEditableText();
						edit.insert(index, spannableStr);
					}
				});

		findViewById(R.id.emoticon_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (emoticonPanel.isShown()) {
							emoticonPanel.setVisibility(View.GONE);
						} else {
							emoticonPanel.setVisibility(View.VISIBLE);
							// Opening the panel also hides the soft keyboard if it is active.
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}
						}
					}
				});

		replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = inputMessageView.getEditableText().toString();
				// Trimming drops trailing spaces, so a prefix of length 6 followed only by spaces
				// trims to 6 and is rejected as empty.
				if (content.trim().length() == readOnlyLength) {
					AlertUtil.showText(MessagePanelActivity.this, "\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
				} else {
					// Returns the launching intent, so the caller gets its own leave_msg_id and
					// reply_to extras back along with the content.
					Intent intent = getIntent();
					intent.putExtra("reply_content", content);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.pull_bottom_to_top,
							R.anim.pull_top_to_bottom);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoticon panel and only leaves the screen when the panel is
		// hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK && emoticonPanel.isShown()) {
			emoticonPanel.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
