package com.ralsarex.mobile72.js.data.model;

import java.util.List;

/** The ranking of one quiz level. */
public class KsRankBean {
	public List<KsRankInfo> ranks;
	/** The user's rank and best score this week and last week; a rank of 0 means none. */
	public int myCurWeekRank;
	public int myCurWeekBestScore;
	public int myPreWeekRank;
	public int myPreWeekBestScore;
}
