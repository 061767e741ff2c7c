package com.ralsarex.mobile72.js.utils;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.PushMessage;
import com.ralsarex.mobile72.js.data.SubscriptionMessage;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.sql.SQLException;

/**
 * Marks stored messages as read once they are opened: readFlag 1 on home-school messages and
 * notices, and no unread count left on a subscription.
 */
public class MessageReadUtil {

	/** Marks the home-school message with this id read. */
	public static void markJxRead(Context context, String id) {
		try {
			UpdateBuilder<JXBean, Integer> builder = DatabaseHelper.getInstance(context).getJXBeanDao().updateBuilder();
			builder.updateColumnValue("readFlag", 1);
			builder.where().eq("id", new SelectArg(id));
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Marks the notice whose message id is dataId (the "id" of its payload) read. */
	public static void markPushReadByDataId(Context context, String dataId) {
		try {
			UpdateBuilder<PushMessage, Integer> builder = DatabaseHelper.getInstance(context).getPushMessageDao()
					.updateBuilder();
			builder.updateColumnValue("readFlag", 1);
			builder.where().eq("id", new SelectArg(dataId));
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Marks all of the user's notices of this message type read. */
	public static void markPushRead(Context context, String messageType, String userId) {
		try {
			UpdateBuilder<PushMessage, Integer> builder = DatabaseHelper.getInstance(context).getPushMessageDao()
					.updateBuilder();
			builder.updateColumnValue("readFlag", 1);
			builder.where().eq("messageType", new SelectArg(messageType)).and().eq("userId", new SelectArg(userId));
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Clears the unread mark and count of the subscription with this id. */
	public static void markSubscriptionRead(Context context, String id) {
		context.getSharedPreferences("Sub_" + TApplication.getInstance().getDefaultAccount().getUserId(), 0).edit()
				.putBoolean("unreadSub_" + id, false).commit();
		try {
			UpdateBuilder<SubscriptionMessage, Integer> builder = DatabaseHelper.getInstance(context)
					.getSubscriptionMessageDao().updateBuilder();
			builder.updateColumnValue("count", 0);
			builder.where().eq("id", new SelectArg(id));
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
