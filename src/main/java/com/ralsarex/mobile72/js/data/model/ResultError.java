package com.ralsarex.mobile72.js.data.model;

/** Reply of the password change: error "1" is success, anything else the message. */
public class ResultError {
	public String error;
}
