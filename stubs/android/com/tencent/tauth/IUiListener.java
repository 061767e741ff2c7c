// Stand-in for the QQ connect SDK (com.tencent.tauth.IUiListener): no jar on Maven Central.
// Result of a QQ sign-in or QQ API call.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
