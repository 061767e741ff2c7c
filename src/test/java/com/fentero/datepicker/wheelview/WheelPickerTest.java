package com.fentero.datepicker.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Wheel picker: ShareHelper's date/time dialog, turned by touch. */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    private static void drag(View wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turningTheMonthWheelPicksTheNextMonth() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> picked = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                picked.add(msg.obj);
            }
        };
        new ShareHelper().showDatePicker(screen, handler);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView month = dialog.findViewById(R.id.month);
        WheelView day = dialog.findViewById(R.id.day);
        int before = month.getCurrentItem();
        assertTrue("wheel laid out", month.getHeight() > 0);

        drag(month, -month.getHeight() / 7); // one row up: the next month comes to the middle

        assertEquals((before + 1) % 12, month.getCurrentItem());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        String date = (String) picked.get(0);
        int pickedMonth = (before + 1) % 12 + 1;
        assertTrue(date, date.matches(String.format("\\d{4}-%02d-\\d{2} \\d{2}:\\d{2}", pickedMonth)));
        // the day wheel now holds that month's days
        int days = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), pickedMonth - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(days, day.getViewAdapter().getItemsCount());
        TextView lastDay = (TextView) day.getViewAdapter().getItemView(days - 1, null, (ViewGroup) day.getParent());
        assertEquals(days + "日", lastDay.getText().toString());
    }
}
