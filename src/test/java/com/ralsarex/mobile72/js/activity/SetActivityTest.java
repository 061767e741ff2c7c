package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private SetActivity settings;

    @Before
    public void openSettings() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        settings = Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    /** Taps a settings row and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        settings.findViewById(row).performClick();
        BackendRule.waitFor(screen.getSimpleName(), () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void tap(Dialog dialog, String button) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aboutShowsTheVersionAndLogOutReturnsToLogInWithTheSavedLogInCleared() throws Exception {
        AboutUsActivity about = open(R.id.set_about, AboutUsActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.view2)).getText().toString().startsWith("版本号：V"));

        settings.findViewById(R.id.set_logout).performClick();
        tap(ShadowDialog.getLatestDialog(), "确定");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(TApplication.getInstance().getDefaultAccount().getLoginname());
    }

    private static void submit(PasswordEditActivity edit, String old, String changed) {
        ((EditText) edit.findViewById(R.id.input_old_passsword)).setText(old);
        ((EditText) edit.findViewById(R.id.input_new_password)).setText(changed);
        ((EditText) edit.findViewById(R.id.input_re_password)).setText(changed);
        edit.findViewById(R.id.submit).performClick();
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndTheNewPasswordLogsIn() throws Exception {
        PasswordEditActivity edit = open(R.id.set_password, PasswordEditActivity.class);
        submit(edit, "abc999", "new456");
        BackendRule.waitFor("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        submit(edit, LoggedIn.PASSWORD, "new456");
        BackendRule.waitFor("change", edit::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvTabPwd).performClick();
        ((EditText) login.findViewById(R.id.etUsername)).setText(LoggedIn.TEACHER);
        ((EditText) login.findViewById(R.id.etPassword)).setText("new456");
        login.findViewById(R.id.btnLogin).performClick();
        BackendRule.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackWithAPictureUploadsItAndIsRecorded() throws Exception {
        OpinionActivity opinion = open(R.id.set_opinion, OpinionActivity.class);
        GridView pictures = (GridView) opinion.findViewById(R.id.pic_gridview);
        pictures.performItemClick(null, 0, 0); // the "add" cell
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
        File picture = new File(opinion.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(opinion).receiveResult(shadowOf(opinion).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ((EditText) opinion.findViewById(R.id.edt_opinion)).setText("希望增加夜间模式");
        opinion.findViewById(R.id.opsubmit).performClick();
        BackendRule.waitFor("sent", opinion::isFinishing);
        assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
        JSONObject record = backend.state().list("feedbackRecords").getJSONObject(0);
        assertEquals("希望增加夜间模式", record.getString("content"));
        assertEquals("1", record.getString("opinionId")); // the first type of getFeedbackTypeList
        assertTrue(record.getString("picUrl"), record.getString("picUrl").contains("/files/"));
    }

    @Test
    public void receiveSettingsLoadTheUsersFlagsAndStoreASwitch() throws Exception {
        backend.state().object("receiveFlags").put("1001", new JSONObject().put("92", 0));
        SetOTTPullActitvity receive = open(R.id.set_receive, SetOTTPullActitvity.class);
        BackendRule.waitFor("flags", () -> TApplication.getInstance().getDefaultAccount().receive_chat == 0);

        receive.findViewById(R.id.recvImg_chat).performClick();
        BackendRule.waitFor("switch", () -> "开启".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.state().object("receiveFlags").getJSONObject("1001").getInt("92"));
        AccountData account = TApplication.getInstance().getDefaultAccount();
        assertEquals(1, account.receive_chat);
    }
}
