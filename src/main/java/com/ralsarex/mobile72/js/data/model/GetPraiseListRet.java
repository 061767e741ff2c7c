package com.ralsarex.mobile72.js.data.model;

import java.util.List;

/** The praises of a photo or a dynamic. */
public class GetPraiseListRet extends Result2 {
	public Data data;

	public static class Data {
		public List<Praise> praiseList;
	}
}
