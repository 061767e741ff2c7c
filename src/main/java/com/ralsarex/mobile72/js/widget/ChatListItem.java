package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.utils.TimeUtils;

/**
 * One conversation of the message tab (a ChatProvider.ChatMessages row): icon (person or group),
 * name, last message, its time (hour and minute today, else month and day) and the unread count.
 */
public class ChatListItem extends RelativeLayout {

	private ImageView iconView;
	private TextView nameView;
	private TextView bodyView;
	private TextView timeView;
	private TextView unreadView;

	private int nameIndex;
	private int bodyIndex;
	private int timeIndex;
	private int unreadIndex;
	private int chatTypeIndex;

	public ChatListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.chat_item_icon);
		nameView = (TextView) findViewById(R.id.chat_item_name);
		bodyView = (TextView) findViewById(R.id.chat_item_body);
		timeView = (TextView) findViewById(R.id.chat_item_time);
		unreadView = (TextView) findViewById(R.id.chat_item_unread);
	}

	public void resolveColumnIndexes(Cursor cursor) {
		nameIndex = cursor.getColumnIndexOrThrow("buddy_name");
		bodyIndex = cursor.getColumnIndexOrThrow("msg_body");
		timeIndex = cursor.getColumnIndexOrThrow("msg_sent_time");
		unreadIndex = cursor.getColumnIndexOrThrow("unread_count");
		chatTypeIndex = cursor.getColumnIndexOrThrow("chat_type");
	}

	public void bindData(Cursor cursor) {
		iconView.setImageResource(cursor.getInt(chatTypeIndex) == 0 ? R.drawable.default_user : R.drawable.normal_class);
		nameView.setText(cursor.getString(nameIndex));
		bodyView.setText(cursor.getString(bodyIndex));
		// times are "yyyy-MM-dd HH:mm:ss"
		String time = cursor.getString(timeIndex);
		if (time != null && time.length() >= 16) {
			time = time.startsWith(TimeUtils.now().substring(0, 10)) ? time.substring(11, 16) : time.substring(5, 10);
		}
		timeView.setText(time);
		int unread = cursor.getInt(unreadIndex);
		unreadView.setVisibility(unread > 0 ? VISIBLE : GONE);
		unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
	}
}
