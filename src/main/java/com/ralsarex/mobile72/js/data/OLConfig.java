package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * 应用开关表: addresses and token of the IM servers. TApplication.setOlConfig keeps a single row.
 */
public class OLConfig {
	@DatabaseField
	public String ol_ip;// IM 网关 (im.do)
	@DatabaseField
	public int ol_port;
	@DatabaseField
	public String ol_token;
	@DatabaseField
	public String ol_pushserver_ip;// XMPP 服务器
	@DatabaseField
	public int ol_pushserver_port;
	@DatabaseField
	public String ol_hostname;// XMPP 服务名
	@DatabaseField
	public String ol_socket_ip;// 附件上传 (socket)
	@DatabaseField
	public long ol_socket_port;
	@DatabaseField
	public String ol_userName;// IM 账号
}
