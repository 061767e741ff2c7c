package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A user who praised (赞) a photo or a dynamic. */
public class Praise implements Serializable {

	private static final long serialVersionUID = 1L;

	public long userid;
	public String userNickName;
}
