package com.ralsarex.mobile72.js.activity.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stack of the running screens with the page url (the subtitle, e.g. "LoginViewController") and
 * title each one last reported. An activity moves to the top every time it resumes.
 *
 * A screen builds its PageLog in onStart, before its own onResume puts it on the stack, so the
 * top of the stack is then the page the user came from: every url/title getter below returns
 * the top entry. They are "" while the stack is empty.
 */
public class PageStackManager {

	private static PageStackManager instance;

	private final LinkedList<Page> pages = new LinkedList<Page>();

	private static class Page {
		Activity activity;
		String url;
		String title;
	}

	private PageStackManager() {
	}

	public static synchronized PageStackManager getInstance() {
		if (instance == null) {
			instance = new PageStackManager();
		}
		return instance;
	}

	/** Puts the activity on top, keeping the url and title it reported before. */
	public void addActivity(Activity activity) {
		Page page = find(activity);
		if (page == null) {
			page = new Page();
			page.activity = activity;
		} else {
			pages.remove(page);
		}
		pages.addLast(page);
	}

	public void removeActivity(Activity activity) {
		Page page = find(activity);
		if (page != null) {
			pages.remove(page);
		}
	}

	/** Finishes every activity on the stack and empties it. */
	public void finishAll() {
		List<Page> all = new ArrayList<Page>(pages);
		pages.clear();
		for (Page page : all) {
			if (!page.activity.isFinishing()) {
				page.activity.finish();
			}
		}
	}

	/** Title of the page on top. */
	public void setPageTitle(String title) {
		if (!pages.isEmpty()) {
			pages.getLast().title = title;
		}
	}

	/** Url (page key) of the page on top. */
	public void setPageSubtitle(String url) {
		if (!pages.isEmpty()) {
			pages.getLast().url = url;
		}
	}

	public String getCurrentUrl() {
		return pages.isEmpty() || pages.getLast().url == null ? "" : pages.getLast().url;
	}

	public String getCurrentTitle() {
		return pages.isEmpty() || pages.getLast().title == null ? "" : pages.getLast().title;
	}

	public String getCurrentPageUrl() {
		return getCurrentUrl();
	}

	public String getCurrentPageTitle() {
		return getCurrentTitle();
	}

	public String currentPageUrl() {
		return getCurrentUrl();
	}

	public String currentPageTitle() {
		return getCurrentTitle();
	}

	public String getLastPageUrl() {
		return getCurrentUrl();
	}

	public String getLastPageTitle() {
		return getCurrentTitle();
	}

	public String getSourceUrl() {
		return getCurrentUrl();
	}

	public String getSourceTitle() {
		return getCurrentTitle();
	}

	private Page find(Activity activity) {
		for (Page page : pages) {
			if (page.activity == activity) {
				return page;
			}
		}
		return null;
	}
}
