package com.ralsarex.mobile72.js.data.model;

/** Which classes have ordered 班班在线: bbzx_clazz is a comma-separated list of class ids. */
public class BbzxOrderState {
	public String bbzx_clazz;
}
