package com.ralsarex.mobile72.js.data.model;

import java.util.List;

/** The outer apps offered to the user; code 1 is success. */
public class GetWonderfulAppListRet {
	public int code;
	public List<OuterAppDetail> data;
}
