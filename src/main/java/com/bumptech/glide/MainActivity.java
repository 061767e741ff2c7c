/*
 * Shows the activity's main layout and, on first creation only, adds a placeholder fragment into
 * the container view. The fragment inflates its own content layout from a different resource class
 * than the one the activity uses. The options menu is inflated from a menu resource, and selecting
 * the settings item is consumed without any further action.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.videodemo.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralsarex.mobile72.js.R.layout.activity_main);
        // Adds the fragment only when there is no saved state. After a recreation, the fragment
        // manager restores the existing fragment itself, so adding it again would put a second
        // copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(com.ralsarex.mobile72.js.R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.ralsarex.mobile72.js.R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == com.ralsarex.mobile72.js.R.id.action_settings) {
            // The settings item is consumed with no action, and every other item falls through to
            // the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.content_main, container, false);
            return rootView;
        }
    }
}
