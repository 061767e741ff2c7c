package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

/** A pupil's article (优秀作文) with its author. */
public class ArticleDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public String content;
	public int comment_count;
	public Author author;
	public List<YzzwComment> comments;

	public static class Author implements Serializable {
		private static final long serialVersionUID = 1L;

		public String author_name;
		public String school_name;
		public String grade_name;
	}
}
