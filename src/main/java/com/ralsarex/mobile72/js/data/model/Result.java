package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/**
 * Reply of the v1 calls: result 1 (or success) is success, desc/msg/message say why not.
 * data is the question bank of the quiz call.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public int result;
	public int resultcode;
	public boolean success;
	public String desc;
	public String msg;
	public String message;
	public KsQuestions data;
}
