package com.bumptech.glide;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The template activity: it shows its placeholder fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsThePlaceholderFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        ViewGroup placeholder = (ViewGroup) activity.getFragmentManager()
                .findFragmentById(com.ralsarex.mobile72.js.R.id.container).getView();
        assertEquals(activity.getString(com.ralsarex.mobile72.js.R.string.app_name),
                ((TextView) placeholder.getChildAt(0)).getText().toString());
    }
}
