// Stand-in for the SwipeListView library's listener base class
// (com.fortysevendeg.swipelistview.BaseSwipeListViewListener): no jar on Maven Central. Every
// callback does nothing unless overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** The front of the row at position was tapped. */
	public void onClickFrontView(int position) {
	}

	/** The row at position was swiped open (toRight: to the right). */
	public void onOpened(int position, boolean toRight) {
	}

	/** The row at position was closed (fromRight: from the right). */
	public void onClosed(int position, boolean fromRight) {
	}

	/** The rows at these positions (highest first) were swiped away. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
