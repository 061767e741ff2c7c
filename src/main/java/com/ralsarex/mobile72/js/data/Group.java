package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

/**
 * 群表: a receiver group (class, school org or custom group) chosen when sending a message.
 * Checked means the whole group receives it; otherwise only its checked persons do.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private long id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int type;// 0 班级, 1 自定义组
	@DatabaseField
	private int classType;// 1 互联网班级, 2 学校班级
	@DatabaseField
	private long taskid;
	@DatabaseField
	private boolean checked;

	private List<Person> persons;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setClassType(int classType) {
		this.classType = classType;
	}

	public long getTaskid() {
		return taskid;
	}

	public void setTaskid(long taskid) {
		this.taskid = taskid;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void toggle() {
		checked = !checked;
	}

	public List<Person> getPersons() {
		return persons;
	}

	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}
}
