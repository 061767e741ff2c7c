package com.ralsarex.mobile72.js.activity_new;

import com.ralsarex.mobile72.js.activity.EduNewsActivity;

/**
 * The education news list as the tab home opens it (message type 0): the same screen as the
 * older grid home's activity.EduNewsActivity.
 */
public class EduNewsListActivity extends EduNewsActivity {
}
