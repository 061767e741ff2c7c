package com.ralsarex.mobile72.js.utils.multipic;

/**
 * Multi-picture selection. Only its check listener is used.
 */
public class MultiPicAdapter {

	/** The check listener under the adapter's name. */
	public interface MultiPicListener extends com.ralsarex.mobile72.js.utils.multipic.listener.MultiPicListener {
	}
}
