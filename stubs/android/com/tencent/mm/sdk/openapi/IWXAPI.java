// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI): no jar on Maven Central.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();
}
