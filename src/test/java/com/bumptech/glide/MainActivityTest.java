package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The template activity: it shows its placeholder fragment and a settings item in its menu. */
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

    @Test
    public void optionsMenuHoldsTheSettingsItem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem settings = menu.findItem(com.ralsarex.mobile72.js.R.id.action_settings);
        assertEquals(activity.getString(com.ralsarex.mobile72.js.R.string.action_settings),
                settings.getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(settings));
    }
}
