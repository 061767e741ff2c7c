package com.telnenix.school.social;

/**
 * Login result codes plus host names, ports and servlet URLs for the chat and offline-message
 * services.
 */
public class Constant
{  
	public static final int LOGIN_SECCESS = 0;
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
	public static final int SERVER_UNAVAILABLE = 4;
	public static final int LOGIN_ERROR = 5;
	
	public static final String XMPP_HOST_NAME="xmpp.school.example";
public	static final String XMPP_IP="im.school.example";
	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static final int XMPP_PONT = 5222; 
	
	//服务器Ip 服务端口
	public	static final String OL_SEIVICE_HOST="service.school.example";
	public static final int OL_SEIVICE_POINT = 8080;
	
	//openfire 密码
	public static final String  LOGIN_OPENFIRE_PASS="OPENFIRE_PASSWORD";
	
	public static final String OFFLINE_MEAASGE_BACK="http://im.school.example:80/sendOfflineServlet?act=sendOffMessage";
	public static final String MEAASGE_BACK="http://im.school.example:80/ImTalkInfoServlet?act=res_submit";
}
