/*
 * Plain mutable holder pairing a ClassRoom with an add flag and an int position; it has no logic
 * beyond its getters and setters.
 */
package com.ralsarex.mobile72.js.data;

public class ClassRoomCompare {
	private ClassRoom data;
	private boolean isAdd;
	private int position;
	
	public ClassRoom getData() {
		return data;
	}

	public int getPosition() {
		return position;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public void setData(ClassRoom data) {
		this.data = data;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
