// Stand-in for the QQ connect SDK (com.tencent.tauth.UiError): no jar on Maven Central.
// Why a QQ sign-in or QQ API call failed.
package com.tencent.tauth;

public class UiError {
	public final int errorCode;
	public final String errorMessage;
	public final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
