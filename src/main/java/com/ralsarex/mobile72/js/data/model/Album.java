package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/**
 * A photo album. name/aid come from the v1 album list, albumname/albumid from the v2 one.
 */
public class Album implements Serializable {

	private static final long serialVersionUID = 1L;

	public long aid;
	public String name;
	public long albumid;
	public String albumname;
}
