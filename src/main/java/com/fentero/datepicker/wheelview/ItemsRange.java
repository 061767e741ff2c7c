package com.fentero.datepicker.wheelview;

/**
 * Contiguous run of wheel item indexes: count items from first. Indexes may be negative or past
 * the item count on a cyclic wheel.
 */
public class ItemsRange {
	private final int first;
	private final int count;

	public ItemsRange(int first, int count) {
		this.first = first;
		this.count = count;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return first + count - 1;
	}

	public boolean contains(int index) {
		return index >= first && index <= getLast();
	}
}
