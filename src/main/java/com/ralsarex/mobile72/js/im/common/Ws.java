package com.ralsarex.mobile72.js.im.common;

import android.net.Uri;

import com.ralsarex.mobile72.js.im.provider.ChatProvider;

/**
 * Names of the IM store as the old chat views use them. The chat messages (columns _id, body,
 * is_inbound, type, sender_id, sent_time, received_time) are ChatProvider's message table.
 */
public class Ws {

	public static final class MessageTable {
		public static final Uri CONTENT_URI = ChatProvider.MessageTable.CONTENT_URI;
	}
}
