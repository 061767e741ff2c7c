package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

/** A user found by the friend search. */
public class singleUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String nickname;
	public String profile_url;
	public String dn;
	public int type;
	public boolean is_friend;
	public List<UserClazz> clazz;
}
