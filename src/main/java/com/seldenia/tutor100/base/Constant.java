package com.seldenia.tutor100.base;

import android.content.Context;

import com.seldenia.tutor100.bean.FeeInfo;

import java.io.File;

public class Constant {
	public static Context context;
	/** 宿主应用的 access token（Tutor100Helper.start），用来换取答疑后台的 token */
	public static String ACCESS_TOKEN = "";
	/** 答疑后台的 token 与用户 id（sdk_register/getToken），"" 表示尚未取得 */
	public static String TOKEN = "";
	public static String USER_ID = "";
	/** 可提问次数（user_num/getAskNum 或提问的回复） */
	public static FeeInfo FEEINFO;

	/** 缓存根目录：外部缓存目录，没有时用内部缓存目录 */
	public static String getCacheRootPath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/** 任务代码（Task.what），结果回到界面时据此区分 */
	public static class TaskAction {
		public static final int CODE_GET_TOKEN = 1;
		public static final int CODE_GET_ASKNUM = 2;
		public static final int CODE_GET_USERINFO = 3;
		public static final int CODE_GET_REFRESH_TOKEN = 4;
		public static final int CODE_GET_GRADEALL = 5;
		public static final int CODE_GET_SUBJECT_BY_GRADEID = 6;
		public static final int CODE_USER_ASKAPPEAR = 7;
		public static final int CODE_GET_ASKALL = 8;
		public static final int CODE_USER_ASKDETAILS = 9;
		public static final int CODE_ASK_DIALOGLOOK = 10;
		public static final int CODE_QUESTION_INSERT = 11;
		public static final int CODE_ACCEPT = 12;
		public static final int CODE_APPRAISE_INSERT = 13;
	}
}
