package com.ralsarex.mobile72.js.data.model;

/** The push tags, comma-separated, the server wants this device to use. */
public class SetTagRet {
	public boolean need_update_tags;
	public String tags;
}
