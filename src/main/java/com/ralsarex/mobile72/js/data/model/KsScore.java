package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** The player's result after a quiz game; isUp 1 when the rank went up. */
public class KsScore implements Serializable {

	private static final long serialVersionUID = 1L;

	public String nickname;
	public String profileUrl;
	public int passNum;
	public int rank;
	public int isUp;
}
