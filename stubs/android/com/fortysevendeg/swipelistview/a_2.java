// Stand-in for the SwipeListView library's listener base class (obfuscated name a_2, as the app
// calls it; com.fortysevendeg.swipelistview): no jar on Maven Central. Every callback does nothing
// unless overridden.
package com.fortysevendeg.swipelistview;

public class a_2 {

	/** The front of the row at position was tapped. */
	public void a(int position) {
	}

	/** The row at position was swiped open (toRight: to the right). */
	public void a(int position, boolean toRight) {
	}

	/** The row at position was closed (fromRight: from the right). */
	public void b(int position, boolean fromRight) {
	}

	/** The rows at these positions (highest first) were swiped away. */
	public void a(int[] reverseSortedPositions) {
	}
}
