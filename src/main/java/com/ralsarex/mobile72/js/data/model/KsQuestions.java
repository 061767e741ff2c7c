package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A question bank of the 快速 quiz game: its file and the time it was published. */
public class KsQuestions implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public String fileName;
	public long timeLine;
}
