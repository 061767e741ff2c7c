package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Steps of the messaging tests: what the user does on the screens a screen opens. */
final class JxhdSteps {
    private JxhdSteps() {
    }

    interface Step<T> {
        void on(T screen) throws Exception;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps trigger, acts on the screen it starts (of the class expected) and hands its result back. */
    static <T extends Activity> void answer(Activity screen, View trigger, Class<T> expected, Step<T> act)
            throws Exception {
        trigger.performClick();
        idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        T opened = Robolectric.buildActivity(expected, started).setup().get();
        act.on(opened);
        shadowOf(screen).receiveResult(started, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
    }

    /** In the receiver picker: waits for the tree, ticks a whole section (R.id.ckClass or ckGroup), done. */
    static Step<SelectSchoolContactActivity> tick(int section) {
        return picker -> {
            ListView classes = picker.findViewById(R.id.treeClass);
            BackendRule.waitFor("receiver tree", () -> classes.getAdapter() != null && classes.getCount() > 0);
            picker.findViewById(section).performClick();
            picker.findViewById(R.id.set).performClick();
        };
    }

    /** Keeps a send away from a minute's end: the time picker offers the current minute. */
    static void awayFromMinuteEnd() throws InterruptedException {
        while (LocalTime.now().getSecond() >= 55) {
            Thread.sleep(200);
        }
    }

    /** Send button, the time picker's "ok" (the time shown: now), then "确定" in the confirmation. */
    static void sendNow(Activity screen) throws InterruptedException {
        awayFromMinuteEnd();
        screen.findViewById(R.id.set).performClick();
        idle();
        showing(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        idle();
        click("确定");
        BackendRule.waitFor("message sent", screen::isFinishing);
    }

    /** The topmost dialog still showing that holds the view. */
    static Dialog showing(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no such dialog; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Taps the button with that text in the topmost dialog showing one. */
    static void click(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View button = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text) : null;
            if (button != null) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in a dialog; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A message list as the signed-in user's app asks for it (classroomMessage, getOfficeMessageList). */
    static JSONObject list(String url, String... params) throws InterruptedException {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2) {
            form.put(params[i], params[i + 1]);
        }
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        TApplication.getInstance().addToRequestQueue(new JsonPostRequest(url, 1, form, true, reply::set,
                error -> reply.set(new JSONObject())), "JxhdSteps");
        BackendRule.waitFor(url, () -> reply.get() != null);
        return reply.get();
    }

    static JSONObject classMessages(long classroomId) throws InterruptedException {
        return list(ApiConfig.classroomMessageUrl, "commandtype", "classroomMessage", "classroomId",
                String.valueOf(classroomId), "queryRange", "2", "newestMsgTime", "");
    }

    /** The office message box as the class tab opens it. */
    static JxhdOfficeSmsActivity openOfficeBox() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JxhdOfficeSmsActivity.class)
                .putExtra("keyPageTitle", "班级首页").putExtra("keyPageUrl", "JSClassViewController");
        return Robolectric.buildActivity(JxhdOfficeSmsActivity.class, intent).setup().get();
    }

    /** The box's "+": the screen that writes an office message. */
    static JxhdOfficeSmsSendActivity startWriting(JxhdOfficeSmsActivity box) {
        box.findViewById(R.id.ivRightAdd).performClick();
        return Robolectric.buildActivity(JxhdOfficeSmsSendActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
    }

    /** The box's "+": writes an office message to the teachers' group and sends it now. */
    static void writeToTeachers(JxhdOfficeSmsActivity box, String text) throws Exception {
        JxhdOfficeSmsSendActivity write = startWriting(box);
        answer(write, write.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, tick(R.id.ckGroup));
        ((EditText) write.findViewById(R.id.edit_input)).setText(text);
        sendNow(write);
    }

    /** Waits until the list shows that many rows. */
    static ListView rows(Activity screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list);
        BackendRule.waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Long-press on a row, then an entry of the menu it opens (R.id.tvEdit, tvDel). */
    static void longPress(ListView list, int row, int entry) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        idle();
        showing(entry).findViewById(entry).performClick();
        idle();
    }

    static JSONArray officeBox(String receiveType) throws InterruptedException {
        return list(ApiConfig.officeMessageListUrl, "commandtype", "getOfficeMessageList", "receiveType", receiveType,
                "queryRange", "2", "newestMsgTime", "").optJSONArray("data");
    }
}
