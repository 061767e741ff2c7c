package cmcc.js.rdc.libuserrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsarex.mobile72.js.BackendRule;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback library: an app sends user feedback, an NPS score and a satisfaction score and
 * reads the replies (Handler what 0 ok, 1 network error, 2 refused by the server; obj the message).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackExampleTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };

    @BeforeClass
    public static void pointAtStandIn() {
        // the library's two servers are settings: here both are the backend stand-in
        String standIn = System.getProperty("mobile72.baseUrl") + "/";
        System.setProperty("cmcc.feedback.server", standIn);
        System.setProperty("cmcc.nps.server", standIn);
    }

    private Message reply() throws InterruptedException {
        int before = replies.size();
        BackendRule.waitFor("feedback reply", () -> replies.size() > before);
        return replies.get(before);
    }

    @Test
    public void sendsFeedbackAndScoresAndReadsTheReplies() throws Exception {
        assertTrue(CMCCFeedBack.asyncSendWithHandler(app, "mobile72", "13800000009", "张老师", "校讯通", "4.0.0",
                "建议", "界面", null, "希望作业能按科目筛选 & 排序", handler));
        Message feedback = reply();
        assertEquals(0, feedback.what);
        assertTrue(String.valueOf(feedback.obj), String.valueOf(feedback.obj).matches("已收到第\\d+条反馈"));

        assertTrue(CMCCFeedBack.asyncSendNPSWithHandler(app, "mobile72", "13800000009", "张老师", "校讯通", "4.0.0",
                "9", handler));
        Message nps = reply();
        assertEquals(0, nps.what);
        assertTrue(String.valueOf(nps.obj), String.valueOf(nps.obj).startsWith("评分9已记录"));

        assertTrue(CMCCFeedBack.asyncSendSFNWithHandler(app, "mobile72", "13800000009", "张老师", "校讯通", "4.0.0",
                "4", handler));
        Message sfn = reply();
        assertEquals(0, sfn.what);
        assertTrue(String.valueOf(sfn.obj), String.valueOf(sfn.obj).startsWith("评分4已记录"));
    }

    @Test
    public void emptyFeedbackIsNotSentAndARefusedScoreIsReportedAsServerFailure() throws Exception {
        assertFalse(CMCCFeedBack.asyncSendWithHandler(app, "mobile72", null, null, null, null, null, null, null, "",
                handler));
        assertFalse(CMCCFeedBack.asyncSendNPSWithHandler(app, "mobile72", null, null, null, null, "", handler));

        assertTrue(CMCCFeedBack.asyncSendNPSWithHandler(app, "mobile72", null, null, null, null, "11", handler));
        Message refused = reply();
        assertEquals(2, refused.what);
        assertEquals("评分无效", refused.obj);
        assertEquals(1, replies.size());
    }
}
