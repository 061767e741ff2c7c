package com.ralsarex.mobile72.js.data.model;

/** The push alias the server wants this device to use. */
public class SetAliasRet {
	public boolean need_update_alais;
	public String alais;
}
