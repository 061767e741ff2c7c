package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The comments of a dynamic. */
public class CommentWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<Comment> comment = new ArrayList<Comment>();
}
