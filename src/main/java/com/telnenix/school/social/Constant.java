/*
 * Holds login result codes and the chat and service connection settings. Most settings are read
 * from JVM system properties, with defaults, when the class loads. The two callback URLs are built
 * from IM_SERVER at the same time. The properties must therefore be set before this class is first
 * used.
 */
package com.telnenix.school.social;

public class Constant
{  
	public static final int LOGIN_SECCESS = 0;
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
	public static final int SERVER_UNAVAILABLE = 4;
	public static final int LOGIN_ERROR = 5;
	
	/** 聊天服务器的设置（系统属性）：HTTP 接口 mobile72.old.imServer（主机:端口），XMPP 域名 mobile72.old.xmppDomain、主机 mobile72.old.xmppHost、端口 mobile72.old.xmppPort，OL_SEIVICE_HOST mobile72.old.olServiceHost */
	public static final String IM_SERVER = System.getProperty("mobile72.old.imServer", "im.school.example:80");
	public static final String XMPP_HOST_NAME=System.getProperty("mobile72.old.xmppDomain", "xmpp.school.example");
public	static final String XMPP_IP=System.getProperty("mobile72.old.xmppHost", "im.school.example");
	/**
	 * Integer.getInteger returns 5222 when the property is absent or not a valid integer.
	 */
	public static final int XMPP_PONT = Integer.getInteger("mobile72.old.xmppPort", 5222);
	
	//服务器Ip 服务端口
	public	static final String OL_SEIVICE_HOST=System.getProperty("mobile72.old.olServiceHost", "service.school.example");
	/**
	 * Fixed value, not read from a system property.
	 */
	public static final int OL_SEIVICE_POINT = 8080;
	
	//openfire 密码
	public static final String  LOGIN_OPENFIRE_PASS="OPENFIRE_PASSWORD";
	
	public static final String OFFLINE_MEAASGE_BACK = "http://" + IM_SERVER + "/sendOfflineServlet?act=sendOffMessage";
	public static final String MEAASGE_BACK = "http://" + IM_SERVER + "/ImTalkInfoServlet?act=res_submit";
}
