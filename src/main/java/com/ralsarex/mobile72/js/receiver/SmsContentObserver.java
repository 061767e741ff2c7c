package com.ralsarex.mobile72.js.receiver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContentObserver extends ContentObserver {
    public Uri smsUri;
    private Handler handler;
    private Context context;

    /**
     * The handler both receives found codes and delivers onChange calls.
     */
    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        smsUri = Uri.parse("content://sms/");
    }

    // Returns the first standalone alphanumeric run of exactly the given length
    public String extractCode(String content, int length) {
        String regex = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + length + "})(?![a-zA-Z0-9])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }


    public void checkNewSms() {
        // 获取内容解析者对象
        ContentResolver resolver = context.getContentResolver();

        String[] projection = new String[]{"body"};
        // Only messages dated within the last ten minutes count: 10 * 60 * 1000 = 600000 ms before
        // now.
        String selection = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        // Rows come newest first, and only the newest row is read.
        Cursor cursor = resolver.query(smsUri, projection, selection, null, "date desc");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String code = extractCode(body, 6);
                if (TextUtils.isEmpty(code)) return;
                // The code travels as Message.obj, with what left at 0.
                Message message = new Message();
                message.obj = code;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Every change notification rescans the last ten minutes of messages.
        checkNewSms();
    }
}
