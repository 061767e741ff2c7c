package com.seldenia.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Logger screen: the demo turns Logg on and logs one line a level, to logcat and to the file. */
@RunWith(RobolectricTestRunner.class)
public class LoggerScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void demoLogsOneLineALevelToLogcatAndFile() throws Exception {
        File file = new File(tmp.getRoot(), "logs/app.log");
        Logg.setLogFilePath(file.getPath()); // the host names the file (tutor100's BootApp does)

        Robolectric.buildActivity(MainActivity.class).setup();

        List<Integer> levels = new ArrayList<Integer>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            assertEquals("输出日志内容测试1", item.msg);
            levels.add(item.type);
        }
        assertEquals(List.of(Log.INFO, Log.ERROR, Log.VERBOSE, Log.DEBUG, Log.WARN), levels);
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(5, lines.size());
        assertTrue(lines.get(1), lines.get(1).endsWith(" E/MainActivity: 输出日志内容测试1"));
    }
}
