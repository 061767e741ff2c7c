package com.ralsarex.mobile72.js.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    public interface CodeListener {
        void onCodeReceived(String number, String code);
    }

    private static CodeListener listener;

    /** Set by the screen waiting for a code (LoginActivity) and cleared when it goes. */
    public static void setCodeListener(CodeListener codeListener) {
        listener = codeListener;
    }

    // Returns the first standalone alphanumeric run of exactly the given length
    public String extractCode(String content, int length) {
        // The lookarounds reject a run inside a longer one. With length 6, "code A1B2C3D" gives
        // nothing, while "code 482913." gives 482913.
        String regex = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + length + "})(?![a-zA-Z0-9])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SMS_RECEIVED broadcasts are handled. The listener is static, so every instance
        // reports to the same one.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            for (Object pdu : pdus) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                String sender = smsMessage.getDisplayOriginatingAddress();
                String content = smsMessage.getDisplayMessageBody();
                long time = smsMessage.getTimestampMillis();
                Date d = new Date(time);
                SimpleDateFormat format
                        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.format(d);
                // A PDU without a six-character code returns from onReceive, so PDUs after it are
                // not examined.
                String code = extractCode(content, 6);
                if (TextUtils.isEmpty(code)) return;
                if (listener != null) {
                    listener.onCodeReceived(sender, code);
                }
            }
        }
    }

}
