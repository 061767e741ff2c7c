package com.seldenia.tutor100.bean;

import java.io.Serializable;

/** 一条提问（questioner）与对它的解答（respondent） */
public class AskDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public AskContent questioner;
	public AskContent respondent;

	public class AskContent implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;
		/** 1 提问方，2 解答方 */
		public int is_ask;
		/** 1 文字，2 图片 */
		public int content_type;
		/** 0 待解答，1 待采纳，2 已采纳，3 不满意 */
		public int is_accept;
		public int user_id;
		/** 1 问题详情里的提问或解答，2 追问对话里的一条 */
		public int is_respondent = 1;
		public String grade;
		public String subject;
		public String content;
		public String content_url;
		public String create_time;
		public String user_name;
	}
}
