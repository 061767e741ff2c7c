package com.ralsarex.mobile72.js.activity_new;

/**
 * The contact picker of this version: the same screen as activity.FriendgroupActivity. Opened
 * with the action "com.ralsarex.mobile72.js.contacts.forat" it returns RESULT_OK with the chosen
 * contacts in ChmobileApplication.chooseAtIds.
 */
public class FriendgroupActivity extends com.ralsarex.mobile72.js.activity.FriendgroupActivity {
}
