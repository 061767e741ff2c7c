package com.seldenia.tutor100.bean;

import java.util.ArrayList;

/** 追问对话一页；last_page 0 表示后面还有 */
public class AskDialogLook {
	public int last_page;
	public ArrayList<AskDetails> askList;
}
