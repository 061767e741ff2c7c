package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A file in the cloud disk (网盘). */
public class WpContent implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contentID;
	public String contentName;
}
