package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 家人表: one receiver inside a Group, tied to it by groupId.
 */
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private long id;
	@DatabaseField
	private String name;
	@DatabaseField
	private long groupId;
	@DatabaseField
	private boolean checked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
