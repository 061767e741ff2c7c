package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A classroom camera (班班在线). */
public class CameraInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String vcuId;
	public String deviceId;
	public String deviceName;
}
