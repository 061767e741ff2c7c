package com.ralsarex.mobile72.js.receiver;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.idle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The log-in screen fills the SMS code from the phone's SMS store and from SMS_RECEIVED. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {
    private static final long MINUTE = 60 * 1000;

    @Rule
    public BackendRule backend = new BackendRule();

    private LoginActivity login;
    private EditText code;

    @Before
    public void openCodeLogIn() {
        SmsStore.install();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvTabCode).performClick();
        code = (EditText) login.findViewById(R.id.etCode);
    }

    @Test
    public void theCodeTextedToThePhoneFillsTheCodeField() throws Exception {
        ((EditText) login.findViewById(R.id.etUsername)).setText(LoggedIn.TEACHER);
        login.findViewById(R.id.btnSendCode).performClick();
        BackendRule.waitFor("SMS code", () -> backend.state().smsCode(LoggedIn.TEACHER, "1") != null);
        String sent = backend.state().smsCode(LoggedIn.TEACHER, "1");
        SmsStore.receive(login, "10657", "【和教育】您的登录验证码为" + sent + "，10分钟内有效。", System.currentTimeMillis());
        BackendRule.waitFor("code filled", () -> sent.equals(code.getText().toString()));
    }

    @Test
    public void onlyASixCharacterCodeOfTheLastTenMinutesIsTaken() {
        SmsStore.receive(login, "10657", "验证码 111111", System.currentTimeMillis() - 11 * MINUTE);
        SmsStore.receive(login, "10657", "验证码 A1B2C3D，请勿告诉他人", System.currentTimeMillis());
        idle();
        assertEquals("", code.getText().toString());
        SmsStore.receive(login, "10657", "验证码 A1B2C3", System.currentTimeMillis() + 1);
        idle();
        assertEquals("A1B2C3", code.getText().toString());
    }

    /** An SMS-DELIVER PDU (3GPP) from a number, its text in UCS-2. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] {0x52, 0x50, 0x10, 0x21, 0x43, 0x00, 0x00}); // sent 2025-05-01 12:34:00
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    private void broadcast(String from, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu(from, text)});
        new SMSBroadcastReceiver().onReceive(login, sms); // as the host delivers SMS_RECEIVED to the manifest's receiver
    }

    @Test
    public void smsReceivedFillsTheCodeOnlyFromTheServiceNumber() {
        broadcast("13912345678", "验证码 222222");
        assertEquals("", code.getText().toString());
        broadcast("18100000000", "您的验证码是 482913。");
        assertEquals("482913", code.getText().toString());
    }
}
