package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** An education news item (教育资讯) of a news section. */
public class EduNewsData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int sectionId;
	public String sourceTitle;
	public String sourceSummary;
	public String sourceLink;
	public String sourceImgUrl;
	public String publishAt;
	public String other1;
}
