package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** The school of a class. */
public class V2School implements Serializable {

	private static final long serialVersionUID = 1L;

	public String school_name;
}
