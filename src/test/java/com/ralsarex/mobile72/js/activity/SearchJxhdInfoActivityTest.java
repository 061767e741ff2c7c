package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.activity.JxhdSteps.click;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.idle;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.longPress;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.officeBox;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.openOfficeBox;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.rows;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.writeToTeachers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralsarex.mobile72.js.BackendRule;

/** Search the sent office messages, open one and read it, edit it again, delete it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJxhdInfoActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    @Config(shadows = H5Page.class)
    public void sentMessageIsFoundOpenedEditedAgainAndDeleted() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdOfficeSmsActivity box = openOfficeBox();
        writeToTeachers(box, "期末考试安排");
        writeToTeachers(box, "运动会分工");
        box.findViewById(R.id.btnSend).performClick();
        rows(box, 2);
        box.findViewById(R.id.rlSearch).performClick();
        SearchJxhdInfoActivity search = Robolectric.buildActivity(SearchJxhdInfoActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("期末");
        search.findViewById(R.id.search_btn).performClick();
        ListView found = rows(search, 1);

        shadowOf(found).performItemClick(0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10004, detail.getIntExtra("forWhat", 0));
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, detail).setup().get();
        H5Page web = H5Page.of((WebView) page.findViewById(R.id.webView));
        assertTrue(web.page().contains("期末考试安排"));
        assertEquals(200, web.status);
        longPress(found, 0, R.id.tvEdit);
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("receiveType", 0)); // the outbox, as the send screen reads it
        JxhdOfficeSmsSendActivity again = Robolectric.buildActivity(JxhdOfficeSmsSendActivity.class, edit).setup().get();
        EditText text = again.findViewById(R.id.edit_input);
        BackendRule.waitFor("message loaded", () -> "期末考试安排".equals(text.getText().toString()));

        longPress(found, 0, R.id.tvDel);
        click("确定");
        rows(search, 0);
        idle();
        assertEquals("运动会分工", officeBox("2").getJSONObject(0).getString("messageContent"));
        assertEquals(1, officeBox("2").length());
    }
}
