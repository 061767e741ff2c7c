package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A praise (赞) of a dynamic. */
public class DynamicPraise implements Serializable {
	private static final long serialVersionUID = 1L;

	public long user_id;
	public String nickname;
}
