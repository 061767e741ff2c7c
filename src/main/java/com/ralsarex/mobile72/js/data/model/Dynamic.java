/*
 * Feed item with text, attachments, author, comments and praises, whose feed_type also selects an
 * app id.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class Dynamic implements Serializable {
	private static final long serialVersionUID = -7887821344334833270L;
	public static final int TYPE_DIARY = 1;
	public static final int TYPE_SHUOSHUO = 2;
	public static final int TYPE_LEAVE_MESSAGE = 3;
	public static final int TYPE_PHOTO = 4;
	public static final int TYPE_CLAZZ_MESSAGE = 5;
	public static final int TYPE_FABIAOZUOYE = 6;
	/*
	 * 	1 校园日志日志
	2 校讯通说说
	3 校讯通留言
	4 班级相册图片
	5 班级消息
	6 发表作业*/
	
	
	private static final int[] appIds = new int[] { 1010, 9002, 0, 1020, 0, 3010 };

	public long post_id;
	public String title;
	public String description;
	public String message;
	public int feed_type;
	public long source_id;
	public String update_time;
	public List<Attachment> attachment;
	public User user;
	public CommentWrapper comments = new CommentWrapper();
	public List<DynamicPraise> praises;
	public String prefix;
	public int commentState;

	/**
	 * Indexes appIds by feed_type minus one. TYPE_PHOTO (4) gives index 3 and so 1020, while types
	 * 3 and 5 give 0. A feed_type outside 1 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public int getAppId() {
		return appIds[feed_type - 1];
	}

	public String href;
	
	public boolean isPraisedByMe;
}
