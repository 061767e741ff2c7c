package com.telnenix.api.school.android;

import com.telnenix.school.social.Constant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 聊天服务器（XMPP）的连接，全进程一个。主机、端口、域名见 Constant 的设置。
 */
public class XmppConnectionManager {

	private static XmppConnectionManager instance;

	private XMPPConnection connection;

	public static synchronized XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/** 建立连接对象（尚不连接）。 */
	public void init() {
		connection = new XMPPConnection(new ConnectionConfiguration(Constant.XMPP_IP, Constant.XMPP_PONT,
				Constant.XMPP_HOST_NAME));
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void login(String username, String password) throws XMPPException {
		connection.login(username, password);
	}

	public void disconnect() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}
}
