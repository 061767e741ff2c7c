package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 课程表数据表: a subject offered when sending a message; the checked one is sent.
 */
public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private long id;
	@DatabaseField
	private String name;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
