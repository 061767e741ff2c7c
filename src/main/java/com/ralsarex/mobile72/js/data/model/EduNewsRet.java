package com.ralsarex.mobile72.js.data.model;

import java.util.List;

/** Reply of the news list call; result 1 is success. */
public class EduNewsRet {
	public int result;
	public List<EduNewsData> push_contents;
}
