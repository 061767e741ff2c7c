/*
 * Shows a reply box that starts with a fixed prefix "回复<name>:", where the name comes from the
 * launching intent's "replyed_name" extra and is drawn in blue. readOnlyLength records the prefix
 * length. The key listener and the send check both use it, so the prefix cannot be deleted and is
 * not counted as reply text. Emoticons from the panel are inserted at the caret. Opening the panel
 * hides the soft keyboard. Send returns the full text, prefix included, to the caller as
 * "reply_content" with RESULT_OK.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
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

public class MessagePanelActivity extends BaseActivity {

	private EditText inputMessageView;
	
	private View replyBtn;
	
	private EmoticonPanel emoticonPanel;
	
	/**
	 * Character count of the prefix "回复" + name + ":", fixed once in onCreate and used as the
	 * boundary of the text the user may edit.
	 */
	private int readOnlyLength;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);																										
		setContentView(R.layout.leavemessage_board);
		inputMessageView = (EditText) findViewById(R.id.input_message);
		String name =  getIntent().getExtras().getString("replyed_name");
		
		SpannableStringBuilder style=new SpannableStringBuilder("回复"+name+":");
		
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
        // The colored range starts after the two prefix characters and ends before the colon. For
        // name "Li" the text is "回复Li:" (5 chars) and the span covers indices 2 to 4.
        style.setSpan(fcs, 2, name.length()+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		inputMessageView.setText(style);
		readOnlyLength = inputMessageView.getEditableText().length();
		// Places the caret after the prefix, so typing starts in the editable part.
		inputMessageView.setSelection(readOnlyLength, readOnlyLength);
		inputMessageView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//the reply prefix cannot be deleted.
				if(keyCode == KeyEvent.KEYCODE_DEL)
				{
				   int length = inputMessageView.getEditableText().length();
				   // Selection start can be greater than end when the user selects backwards, so
				   // the bounds are put in order before being compared with readOnlyLength.
				   int selStart = Math.min(inputMessageView.getSelectionStart(), inputMessageView.getSelectionEnd());
				   int selEnd = Math.max(inputMessageView.getSelectionStart(), inputMessageView.getSelectionEnd());
				   // Delete is swallowed when the text is exactly the prefix, or when it would
				   // remove any prefix character at the caret or selection.
				   if(length == readOnlyLength || selStart < readOnlyLength || selEnd <= readOnlyLength)
				   {
					 return true;
				      }
				}
				return false;
			}
			
		});
		replyBtn = findViewById(R.id.send_btn);
		emoticonPanel = (EmoticonPanel) findViewById(R.id.emoticon_panel);
		emoticonPanel.setOnEmoticonClickListener(new EmoticonPanel.OnEmoticonClickListener() {
			@Override
			public void onEmotionItemClick(SpannableString spannableStr) {
				// Uses the selection start as the insert point, so with a range selected the
				// emoticon goes in front of it rather than replacing it.
				int index = inputMessageView.getSelectionStart();
				Editable edit = inputMessageView.getEditableText();
				edit.insert(index, spannableStr);
			}
		});
		findViewById(R.id.emoticon_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emoticonPanel.isShown()) {
					emoticonPanel.setVisibility(View.GONE);
				} else {
					emoticonPanel.setVisibility(View.VISIBLE);
					// The emoticon panel and the soft keyboard would otherwise both take up screen
					// space, so the keyboard is hidden while the panel opens.
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			}
		});
		replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content=inputMessageView.getEditableText().toString();
				// Text that is only the prefix plus whitespace has a trimmed length equal to
				// readOnlyLength. It is rejected as an empty reply.
				if(content.trim().length()==readOnlyLength)
				{
					AlertUtil.showText(MessagePanelActivity.this, "回复内容不能为空");
				}else
				{
					// Returns the same intent the activity was started with, now with the reply
					// added, so the caller still gets the extras it sent.
					Intent intent = getIntent();
					intent.putExtra("reply_content", content);
					setResult(RESULT_OK, intent);
					finish();
					// Called after finish() so the closing animation replaces the default one.
					overridePendingTransition(R.anim.pull_bottom_to_top, R.anim.pull_top_to_bottom);
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoticon panel and uses up the key. Only when the panel is
		// hidden does Back reach the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && emoticonPanel.isShown()) {
			emoticonPanel.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
