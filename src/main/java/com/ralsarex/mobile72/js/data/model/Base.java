package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;

import java.io.Serializable;

/**
 * Base of the entities kept in the local database: _id is the row's auto-increment key.
 */
public class Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "_id")
	public int _id;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
}
