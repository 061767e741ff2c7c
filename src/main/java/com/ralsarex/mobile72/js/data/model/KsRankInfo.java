package com.ralsarex.mobile72.js.data.model;

/** One line of a quiz ranking. */
public class KsRankInfo {
	public long userId;
	public int number;
	public String nickname;
	public int passNum;
}
