package com.ralsarex.mobile72.js.widget.ptr;

/**
 * Told when a PtrFrameLayout starts refreshing (pulled down far enough, or autoRefresh). The
 * handler loads its data and ends with the frame's refreshComplete().
 */
public interface PtrHandler {
	void onRefreshBegin(PtrFrameLayout frame);
}
