package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.ImServiceRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * A picture shared to class chats (ClazzShareActivity, which nothing in the tree starts:
 * joined by the manifest, started with its extras pic_url, share_str, clazz_task_id). The picture goes
 * over the attachment socket the IM log-in names, the comment through im.do.
 */
@RunWith(RobolectricTestRunner.class)
public class ClazzShareActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();
    @Rule
    public ImServiceRule im = new ImServiceRule();

    @Test
    public void pictureAndCommentReachTheClassChat() throws Exception {
        HomeSteps.open(LoggedIn.TEACHER, 0);
        HomeSteps.waitFor("IM online and the class", () -> im.service().isConnected()
                && TApplication.getInstance().mHelper.getClassRoomDao().countOf() == 1);
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "photo.jpg");
        byte[] content = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
        Files.write(picture.toPath(), content);
        ClazzShareActivity share = Robolectric.buildActivity(ClazzShareActivity.class,
                new Intent(app, ClazzShareActivity.class).putExtra("pic_url", picture.getPath())
                        .putExtra("share_str", "运动会照片")).setup().get();

        share.findViewById(R.id.set).performClick(); // one class: 发送
        JSONArray chats = backend.state().list("chats");
        HomeSteps.waitFor("picture and comment sent", () -> chats.length() == 2);
        JSONObject sent = chats.getJSONObject(0);
        assertEquals("9301", sent.getString("chatid"));
        assertEquals("2", sent.getString("type"));
        assertEquals("1001001", sent.getString("fromuserid"));
        assertEquals("[\"1001004\",\"3001003\",\"3001004\"]", sent.getJSONArray("to").toString());
        String url = sent.getString("sendcontents");
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
        assertEquals("运动会照片", chats.getJSONObject(1).getString("sendcontents"));
        HomeSteps.waitFor("picture marked sent", () -> {
            try (Cursor row = app.getContentResolver().query(ChatProvider.MessageTable.CONTENT_URI,
                    new String[] { "body", "outbound_status" }, "type=3", null, null)) {
                return row.moveToFirst() && row.getInt(1) == 1
                        && (picture.getPath() + "," + url).equals(row.getString(0));
            }
        });
    }
}
