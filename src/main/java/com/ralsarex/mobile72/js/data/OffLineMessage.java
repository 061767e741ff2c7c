/*
 * Serializable wrapper holding one offline IM message plus an int id; the id has only a getter, so
 * a freshly built instance reports 0.
 */
package com.ralsarex.mobile72.js.data;

import com.ralsarex.mobile72.js.data.model.OffLineImMessage;

import java.io.Serializable;

public class OffLineMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private int _id;
	public OffLineImMessage message;

	public OffLineImMessage getMessage() {
		return message;
	}

	public int get_id() {
		return _id;
	}

	public void setMessage(OffLineImMessage message) {
		this.message = message;
	}

}
