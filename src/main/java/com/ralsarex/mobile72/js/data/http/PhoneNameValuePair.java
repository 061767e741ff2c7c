package com.ralsarex.mobile72.js.data.http;

/**
 * A phone contact's name (PhoneContactAdapter2 lists them).
 */
public class PhoneNameValuePair {

	private String userName;

	public String getUserName() {
		return userName;
	}
}
