package com.ralsarex.mobile72.js.im.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 聊天记录: every chat message (MessageTable) and one row per conversation (ChatMessages), the
 * latter holding the conversation's last message and its unread count. Inserting a message
 * updates or creates its conversation row; updates and deletes act on the table of the URI only.
 * A URI ending in a row id addresses that row.
 */
public class ChatProvider extends ContentProvider {

	private static final String AUTHORITY = "com.ralsarex.mobile72.js.im.provider.ChatProvider";

	/** 聊天消息表 */
	public static final class MessageTable implements BaseColumns {
		static final String TABLE = "messages";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
		public static final Uri contentUri = CONTENT_URI;
	}

	public static final class MessageTableMetaData {
		/** Messages inserted by the app itself (welcome texts); the same table as MessageTable. */
		public static final Uri CONTENT_URI_MESSAGE = MessageTable.CONTENT_URI;
	}

	/** 会话表 */
	public static final class ChatMessages implements BaseColumns {
		static final String TABLE = "chats";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
		public static final Uri contentUri = CONTENT_URI;
	}

	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	private static final int CHATS = 3;
	private static final int CHAT_ID = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, MessageTable.TABLE, MESSAGES);
		MATCHER.addURI(AUTHORITY, MessageTable.TABLE + "/#", MESSAGE_ID);
		MATCHER.addURI(AUTHORITY, ChatMessages.TABLE, CHATS);
		MATCHER.addURI(AUTHORITY, ChatMessages.TABLE + "/#", CHAT_ID);
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "chat.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + MessageTable.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " user_id TEXT, account_name TEXT, buddy_id INTEGER, buddy_name TEXT,"
					+ " buddy_role_userid TEXT, group_id TEXT, sender_id INTEGER, body TEXT,"
					+ " type INTEGER, is_inbound INTEGER, outbound_status INTEGER,"
					+ " sent_time TEXT, received_time TEXT, chat_type INTEGER, reserve7 TEXT)");
			// The message tab also reads a public account's publicnum_url/parameterized and, for a
			// conversation, reserve3 (user type), reserve4 and reserve5 (organisation type and id).
			db.execSQL("CREATE TABLE " + ChatMessages.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " user_id TEXT, account_name TEXT, buddy_id INTEGER, buddy_name TEXT,"
					+ " buddy_role_userid TEXT, group_id TEXT, chat_type INTEGER, msg_id INTEGER,"
					+ " msg_body TEXT, msg_type INTEGER, msg_is_inbound INTEGER,"
					+ " msg_outbound_status INTEGER, msg_sent_time TEXT, msg_receive_time TEXT,"
					+ " unread_count INTEGER DEFAULT 0, chat_grade INTEGER, publicnum_url TEXT,"
					+ " parameterized INTEGER, publicnum_icon TEXT, reserve1 TEXT, reserve2 TEXT,"
					+ " reserve3 TEXT, reserve4 TEXT, reserve5 TEXT, reserve6 TEXT, reserve7 TEXT,"
					+ " reserve8 TEXT, reserve9 TEXT, reserve10 TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case MESSAGES:
			return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + MessageTable.TABLE;
		case MESSAGE_ID:
			return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + MessageTable.TABLE;
		case CHATS:
			return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + ChatMessages.TABLE;
		case CHAT_ID:
			return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + ChatMessages.TABLE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table(uri));
		if (isItem(uri)) {
			qb.appendWhere("_id=" + ContentUris.parseId(uri));
		}
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Only messages are inserted from outside. The message's conversation, keyed by user_id,
	 * buddy_id and chat_type, takes its buddy fields and last-message fields (a single chat's
	 * reserve3 the user type of the buddy's role id); an inbound message adds one to its unread count.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId;
		db.beginTransaction();
		try {
			rowId = db.insert(MessageTable.TABLE, null, values);
			if (rowId < 0) {
				return null;
			}
			ContentValues chat = new ContentValues();
			chat.put("user_id", values.getAsString("user_id"));
			chat.put("account_name", values.getAsString("account_name"));
			chat.put("buddy_id", values.getAsLong("buddy_id"));
			chat.put("buddy_name", values.getAsString("buddy_name"));
			chat.put("buddy_role_userid", values.getAsString("buddy_role_userid"));
			chat.put("group_id", values.getAsString("group_id"));
			chat.put("chat_type", values.getAsInteger("chat_type"));
			String role = values.getAsString("buddy_role_userid");
			if (Integer.valueOf(0).equals(values.getAsInteger("chat_type")) && role != null
					&& (role.startsWith("100") || role.startsWith("300"))) {
				chat.put("reserve3", role.startsWith("300") ? "3" : "1"); // the role code's user type
			}
			chat.put("msg_id", rowId);
			chat.put("msg_body", values.getAsString("body"));
			chat.put("msg_type", values.getAsInteger("type"));
			chat.put("msg_is_inbound", values.getAsInteger("is_inbound"));
			chat.put("msg_outbound_status", values.getAsInteger("outbound_status"));
			chat.put("msg_sent_time", values.getAsString("sent_time"));
			chat.put("msg_receive_time", values.getAsString("received_time"));
			String where = "user_id=? AND buddy_id=? AND chat_type=?";
			String[] args = { String.valueOf(values.getAsString("user_id")),
					String.valueOf(values.getAsLong("buddy_id")),
					String.valueOf(values.getAsInteger("chat_type")) };
			Cursor c = db.query(ChatMessages.TABLE, new String[] { "unread_count" }, where, args,
					null, null, null);
			try {
				Integer inbound = values.getAsInteger("is_inbound");
				int unread = (inbound != null && inbound == 1) ? 1 : 0;
				if (c.moveToFirst()) {
					chat.put("unread_count", c.getInt(0) + unread);
					db.update(ChatMessages.TABLE, chat, where, args);
				} else {
					chat.put("unread_count", unread);
					db.insert(ChatMessages.TABLE, null, chat);
				}
			} finally {
				c.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(MessageTable.CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(ChatMessages.CONTENT_URI, null);
		return ContentUris.withAppendedId(MessageTable.CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(table(uri), values,
				where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(table(uri), where(uri, selection),
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case MESSAGES:
		case MESSAGE_ID:
			return MessageTable.TABLE;
		case CHATS:
		case CHAT_ID:
			return ChatMessages.TABLE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static boolean isItem(Uri uri) {
		int match = MATCHER.match(uri);
		return match == MESSAGE_ID || match == CHAT_ID;
	}

	/** Adds the row id of an item URI to the caller's selection. */
	private static String where(Uri uri, String selection) {
		if (!isItem(uri)) {
			return selection;
		}
		String idWhere = "_id=" + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? idWhere
				: idWhere + " AND (" + selection + ")";
	}
}
