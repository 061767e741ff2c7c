package com.ralsarex.mobile72.js.activity_new;

/**
 * The talk list of this version: the same screen as activity.ShuoShuoListActivity. Screens that
 * change a talk set hasChanged (inherited) so the list reloads when it comes back.
 */
public class ShuoShuoListActivity extends com.ralsarex.mobile72.js.activity.ShuoShuoListActivity {
}
