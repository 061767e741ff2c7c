package com.seldenia.tutor100.bean;

import java.util.ArrayList;

/** 我的提问一页；last_page 0 表示后面还有 */
public class AskAll {
	public int last_page;
	public ArrayList<Ask> askAll;

	public class Ask {
		public int id;
		public int content_type;
		public int is_accept;
		public String subject_id;
		public String grade_id;
		public String content;
		public String content_url;
		public String create_time;
		public String grade_name;
		public String subject_name;
	}
}
