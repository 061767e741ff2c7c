package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A message-centre (消息中心) message with its read flag (1 read). */
public class XxzxMsgPack implements Serializable {

	private static final long serialVersionUID = 1L;

	public XxzxMsg message;
	public int readFlag;
}
