/*
 * Keeps two pools of detached wheel item views. One holds views for real items, which on a cyclic
 * wheel means any index; the other holds views for indexes past either end of a non-cyclic wheel.
 * recycleItems sorts removed children into the pools, the getters hand them back oldest first, and
 * clearCache empties both.
 */
package com.fentero.datepicker.wheelview;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler {
	
	/**
	 * Both lists stay null until addToList creates them on the first cached view of that kind.
	 */
	private List<View> inRangeViews;
	private List<View> outOfRangeViews;
	
	private WheelView wheelView;
	
	public ViewRecycler(WheelView wheelView){
		this.wheelView = wheelView;
	}
	
	/**
	 * Returns null when the pool is null or empty.
	 */
	private View pollView(List<View> list) {
		if (list != null && list.size() > 0) {
			View view = list.get(0);
			list.remove(0);
			return view;
		} else {
			return null;
		}
	}

	private List<View> addToList(View view, List<View> list) {
		if (list == null) {
			list = new LinkedList<View>();
		}
		list.add(view);
		return list;
	}

	private void cacheView(View view, int index) {
		int count = wheelView.getViewAdapter().getItemsCount();

		if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
			outOfRangeViews = addToList(view, outOfRangeViews);
		} else {
			// A cyclic wheel needs a positive count here, because the index is wrapped into
			// 0..count-1. For example, with count 12, index -13 becomes 11.
			while (index < 0) {
				index = count + index;
			}
			index = index % count;
			inRangeViews = addToList(view, inRangeViews);
		}
	}
	/**
	 * When a child is removed, i stays put so the next child slides into slot i, and only removals
	 * at slot 0 advance first. For example, with first 5, range 7..9 and children for 5..9,
	 * children 5 and 6 are cached and 7 is returned.
	 */
	public int recycleItems(LinearLayout list, int first,
			ItemsRange ranges) {
		int index = first;
		for (int i = 0; i < list.getChildCount();) {
			if (!ranges.contains(index)) {
				cacheView(list.getChildAt(i), index);
				list.removeViewAt(i);
				if (i == 0) { // first item
					first++;
				}
			} else {
				i++; // go to next item
			}
			index++;
		}
		return first;
	}
	public View getInRangeView() {
		return pollView(inRangeViews);
	}

	public View getOutOfRangeView() {
		return pollView(outOfRangeViews);
	}
	public void clearCache() {
		if (inRangeViews != null) {
			inRangeViews.clear();
		}
		if (outOfRangeViews != null) {
			outOfRangeViews.clear();
		}
	}

}
