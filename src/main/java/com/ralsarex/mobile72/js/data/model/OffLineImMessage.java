package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** An IM message as the server relays it: position "1" chat, "8" system. */
public class OffLineImMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uuid;
	public String position;
	public V2Message ImMessage;
}
