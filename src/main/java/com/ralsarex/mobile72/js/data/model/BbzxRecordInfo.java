package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A recorded class video of a camera (班班在线). */
public class BbzxRecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public long contentId;
	public long userId;
	public String vcuId;
	public String deviceId;
	public String deviceName;
	public String recordName;
	public String recordStartTime;
	public String recordEndTime;
	public String recordCommitTime;
	/** Size in bytes. */
	public String recordSize;
	public String recordPath;
	public String recordImg;
}
