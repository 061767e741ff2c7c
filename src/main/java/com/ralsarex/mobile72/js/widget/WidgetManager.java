package com.ralsarex.mobile72.js.widget;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide register of the activities that show the app's widgets. Activities are held
 * weakly, so a finished activity drops out without an unregister call.
 */
public class WidgetManager {
	private static WidgetManager instance;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized WidgetManager getInstance() {
		if (instance == null) {
			instance = new WidgetManager();
		}
		return instance;
	}

	/**
	 * Adds the activity once; entries whose activity was collected are removed on the way.
	 */
	public synchronized void register(Activity activity) {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity registered = it.next().get();
			if (registered == null) {
				it.remove();
			} else if (registered == activity) {
				return;
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}
}
