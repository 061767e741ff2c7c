/*
 * Serializable wrapper around one OffLineImMessage that extends Base, with a plain getter and
 * setter.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class OffLineMessage extends Base implements Serializable{

	private static final long serialVersionUID = 1L;
	public OffLineImMessage message;

	public OffLineImMessage getMessage() {
		return message;
	}

	public void setMessage(OffLineImMessage message) {
		this.message = message;
	}
	
	
}
