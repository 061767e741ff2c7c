package com.ralsarex.mobile72.js.activity.im;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.ChatSetClazzActivity;
import com.ralsarex.mobile72.js.activity.ChatSetFriendActivity;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.utils.ChatMessageSender;

/**
 * 聊天. One conversation: a single chat with a contact (chatType 0) or a group chat (chatType 1:
 * discussion group or class, buddyId = its task id). Shows the stored messages of the
 * conversation and sends text through ChatMessageSender. The settings button opens the chat
 * settings of the friend (ChatSetFriendActivity) or of the group or class (ChatSetClazzActivity);
 * when they end the chat (friend deleted, group left or dissolved) this screen closes too.
 */
public class NewChatActivity extends BaseActivity {

	private static final String EXTRA_BUDDY_ID = "buddy_id";
	private static final String EXTRA_BUDDY_NAME = "buddy_name";
	private static final String EXTRA_CONTACT_TYPE = "contact_type";
	private static final String EXTRA_CHAT_TYPE = "chat_type";
	private static final String EXTRA_FLAG = "flag";
	private static final String EXTRA_FROM = "from";
	private static final String EXTRA_IS_DISCUSS = "is_discuss";
	private static final String EXTRA_GROUP_ID = "group_id";

	private long buddyId;
	private String buddyName;
	private int contactType;
	private int chatType;
	private int isDiscuss;
	private long groupId;

	private EditText input;
	private ListView listView;
	private MessageAdapter adapter;
	private ChatMessageSender sender;

	/**
	 * @param buddyId contact id, or the group's task id when chatType is 1
	 * @param contactType the contact's user type (1 teacher, 3 parent, ...)
	 * @param chatType 0 single chat, 1 group chat
	 * @param from the opening page
	 */
	public static Intent createIntent(Context context, long buddyId, String name, int contactType,
			int chatType, int flag, String from) {
		Intent intent = new Intent(context, NewChatActivity.class);
		intent.putExtra(EXTRA_BUDDY_ID, buddyId);
		intent.putExtra(EXTRA_BUDDY_NAME, name);
		intent.putExtra(EXTRA_CONTACT_TYPE, contactType);
		intent.putExtra(EXTRA_CHAT_TYPE, chatType);
		intent.putExtra(EXTRA_FLAG, flag);
		intent.putExtra(EXTRA_FROM, from);
		return intent;
	}

	public static Intent newIntent(Context context, long buddyId, String name, int contactType,
			int chatType, int flag, String from) {
		return createIntent(context, buddyId, name, contactType, chatType, flag, from);
	}

	/**
	 * @param isDiscuss 1 discussion group, 2 class, 0 neither
	 * @param groupId the discussion group id or class id
	 */
	public static Intent createIntent(Context context, long buddyId, String name, int contactType,
			int chatType, int flag, int isDiscuss, long groupId) {
		Intent intent = createIntent(context, buddyId, name, contactType, chatType, flag, "");
		intent.putExtra(EXTRA_IS_DISCUSS, isDiscuss);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		return intent;
	}

	private final Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ChatMessageSender reports 100 when the server took the message, 99 otherwise.
			if (msg.what == 99) {
				Toast.makeText(context, R.string.new_chat_send_failed, Toast.LENGTH_SHORT).show();
			}
			reload();
		}
	};

	private final ContentObserver messageObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_chat);
		Intent intent = getIntent();
		buddyId = intent.getLongExtra(EXTRA_BUDDY_ID, 0);
		buddyName = intent.getStringExtra(EXTRA_BUDDY_NAME);
		contactType = intent.getIntExtra(EXTRA_CONTACT_TYPE, 0);
		chatType = intent.getIntExtra(EXTRA_CHAT_TYPE, 0);
		groupId = intent.getLongExtra(EXTRA_GROUP_ID, 0);
		isDiscuss = intent.getIntExtra(EXTRA_IS_DISCUSS, 0);

		((TextView) findViewById(R.id.new_chat_title)).setText(buddyName);
		findViewById(R.id.new_chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.new_chat_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
			}
		});
		input = (EditText) findViewById(R.id.new_chat_input);
		findViewById(R.id.new_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		listView = (ListView) findViewById(R.id.new_chat_list);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		sender = new ChatMessageSender(this, getDefaultAccount(), app);

		getContentResolver().registerContentObserver(ChatProvider.MessageTable.CONTENT_URI, true,
				messageObserver);
		reload();
	}

	private String[] conversationArgs() {
		return new String[] { getDefaultAccount().getLoginname(), String.valueOf(buddyId),
				String.valueOf(chatType) };
	}

	/** Reads the conversation's messages again. */
	private void reload() {
		Cursor cursor = getContentResolver().query(ChatProvider.MessageTable.CONTENT_URI, null,
				"account_name=? AND buddy_id=? AND chat_type=?", conversationArgs(), "_id ASC");
		adapter.changeCursor(cursor);
		listView.setSelection(adapter.getCount() - 1);
	}

	private void send() {
		String body = input.getText().toString().trim();
		if (TextUtils.isEmpty(body)) {
			return;
		}
		input.setText("");
		// A single chat goes to the role id of the contact ("100" teacher, "300" parent prefix,
		// the same rule ChatMessageSender stores as buddy_role_userid); a group chat to the
		// group's task id.
		String chatId = String.valueOf(buddyId);
		if (chatType == 0 && (contactType == 1 || contactType == 4 || contactType == 5
				|| contactType == 10)) {
			chatId = "100" + buddyId;
		} else if (chatType == 0 && contactType == 3) {
			chatId = "300" + buddyId;
		}
		sender.sendMessage(body, chatId, buddyName, String.valueOf(groupId), chatType, contactType,
				sendHandler, "1", String.valueOf(buddyId));
	}

	private void openSettings() {
		Intent settings;
		if (chatType == 0) {
			settings = new Intent(this, ChatSetFriendActivity.class);
			settings.putExtra("contactId", buddyId);
		} else {
			settings = new Intent(this, ChatSetClazzActivity.class);
			settings.putExtra("groupId", groupId);
			settings.putExtra("isDiscuss", isDiscuss);
			// what the settings show while the group or class is not stored locally
			settings.putExtra("orgId", String.valueOf(groupId));
			settings.putExtra("orgName", buddyName);
			if (isDiscuss == 1) {
				settings.putExtra("orgType", "1");
			}
		}
		startActivityForResult(settings, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this conversation is on screen the IM service does not notify for it, and its
		// row in the message list counts as read.
		app.setActiveBuddy(buddyId, chatType);
		ContentValues values = new ContentValues();
		values.put("unread_count", 0);
		getContentResolver().update(ChatProvider.ChatMessages.CONTENT_URI, values,
				"account_name=? and buddy_id=? and chat_type=?", conversationArgs());
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.setActiveBuddy(0, chatType);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(messageObserver);
		adapter.changeCursor(null);
		super.onDestroy();
	}

	/** Rows of the message table: received messages on the left, own messages on the right. */
	private static class MessageAdapter extends CursorAdapter {

		MessageAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.new_chat_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			boolean inbound = cursor.getInt(cursor.getColumnIndex("is_inbound")) == 1;
			((LinearLayout) view).setGravity(inbound ? Gravity.LEFT : Gravity.RIGHT);
			((TextView) view.findViewById(R.id.new_chat_item_time)).setText(
					cursor.getString(cursor.getColumnIndex("sent_time")));
			((TextView) view.findViewById(R.id.new_chat_item_body)).setText(
					cursor.getString(cursor.getColumnIndex("body")));
		}
	}
}
