package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

/** A top-level comment with its replies; commentDate in milliseconds. */
public class LayeringCommentV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public long srcuserId;
	public String srcUserName;
	public long commentDate;
	public String content;
	public List<CommonComment> childComments;
}
