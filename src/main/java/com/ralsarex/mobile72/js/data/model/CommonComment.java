package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A reply under a layered comment. */
public class CommonComment implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public long srcuserId;
	public String srcUserName;
	public long touserId;
	public String toUserName;
	public String content;
}
