package com.ralsarex.mobile72.js.imol.xmpp;

import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.OLConfig;

import java.util.HashMap;

import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Process-wide holder of one XMPP connection and its configuration. configure must run before the
 * first getConnection, because the connection is built from the static configuration.
 */
public class XmppManager {

	private static XmppManager instance;
	private static ConnectionConfiguration connectionConfiguration;
	private XMPPConnection connection;

	private HashMap<String, Boolean> statusMap = new HashMap<String, Boolean>();

	public static int retryCount = 0;
	public static int connectCount = 0;

	static {
		// Class.forName runs the reconnection manager's static initialiser before any connection
		// exists. A failure is only logged.
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private XmppManager() {
	}

	public static XmppManager getInstance() {
		if (instance == null) {
			instance = new XmppManager();
		}
		return instance;
	}

	/**
	 * Maps each element name and namespace pair to the parser Smack uses for incoming IQ and
	 * extension elements.
	 */
	public void registerProviders(ProviderManager pm) {
		pm
				.addIQProvider("query", "jabber:iq:private",
						new PrivateDataManager.PrivateDataIQProvider());
		// The time and version providers are loaded by class name. If the class is absent, that
		// provider is silently skipped.
		try {
			pm
					.addIQProvider(
							"query",
							"jabber:iq:time",
							Class
									.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
		}

		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());

		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster",
				new RosterExchangeProvider());
		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());
		// Chat State
		pm.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		// Each chat-state element name needs its own registration, all under one namespace with
		// the same provider type.
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());

		// FileTransfer
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());

		// Group Chat Invitations
		pm
				.addExtensionProvider("x", "jabber:x:conference",new GroupChatInvitation.Provider());
		// Service Discovery # Items
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new org.jivesoftware.smackx.provider.DiscoverItemsProvider());
		// Service Discovery # Info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		// Data Forms
		pm.addExtensionProvider("x", "jabber:x:data",
				new org.jivesoftware.smackx.provider.DataFormProvider());

		// MUC User
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
				new MUCUserProvider());

		// MUC Admin
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
				new MUCAdminProvider());

		// MUC Owner
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
				new org.jivesoftware.smackx.provider.MUCOwnerProvider());

		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay",
				new DelayInformationProvider());

		// Version
		try {
			pm.addIQProvider("query", "jabber:iq:version", Class
					.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
		}

		// VCard
		pm.addIQProvider("vCard", "vcard-temp",
				new VCardProvider());

		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
				new org.jivesoftware.smackx.packet.OfflineMessageRequest.Provider());
		// Offline Message Indicator
		pm.addExtensionProvider("offline",
				"http://jabber.org/protocol/offline",
				new org.jivesoftware.smackx.packet.OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new org.jivesoftware.smackx.packet.LastActivity.Provider());

		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new org.jivesoftware.smackx.search.UserSearch.Provider());

		// SharedGroupsInfo
		pm.addIQProvider(
				"sharedgroup",
				"http://www.jivesoftware.org/protocol/sharedgroup",
				new SharedGroupsInfo.Provider());

		// Extended Stanza Addressing
		pm.addExtensionProvider("addresses",
				"http://jabber.org/protocol/address",
				new MultipleAddressesProvider());
	}

	/**
	 * Logs in on the shared connection, deletes the offline messages, then sends an available presence.
	 * Returns false if any step throws, and steps already done are not undone.
	 */
	public boolean login(String account, String password) {
		boolean success = false;
		try {
			if (getConnection() != null) {
				// smack 连接
				getConnection().login(account, password);
				new org.jivesoftware.smackx.OfflineMessageManager(getConnection()).deleteMessages();
				Presence presence = new Presence(Presence.Type.available);
				getConnection().sendPacket(presence);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Registers providers and rebuilds the shared configuration from OLConfig. When OLConfig is
	 * null, the configuration from an earlier call is kept. Always returns null; obtain the
	 * connection through getConnection.
	 */
	public XMPPConnection configure() {
		Connection.DEBUG_ENABLED = false;
		registerProviders(ProviderManager.getInstance());
		// Create the configuration for this new connection
		OLConfig olCfg = TApplication.getInstance().getOlConfig();
		if (olCfg != null) {
			String xmppHost = olCfg.ol_pushserver_ip;
			// String.valueOf lets the port field be of any type. A non-numeric value throws
			// NumberFormatException.
			int xmppServerPort = Integer.parseInt(String
					.valueOf(olCfg.ol_pushserver_port));
			String hostName = olCfg.ol_hostname;
			connectionConfiguration = new ConnectionConfiguration(xmppHost,
					xmppServerPort, hostName);
		}
		// Login is without SASL, and TLS is used when the server offers it. Smack may reconnect
		// after a drop, and every incoming subscription request is accepted.
		if (connectionConfiguration != null) {
			connectionConfiguration.setSASLAuthenticationEnabled(false);
			connectionConfiguration.setSecurityMode( ConnectionConfiguration.SecurityMode.enabled );
			connectionConfiguration.setReconnectionAllowed(true);
			connectionConfiguration.setSendPresence(true);
		}
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		return null;
	}
	

	/**
	 * Builds the connection lazily from the last configuration without connecting it. The same
	 * object is returned until disconnect.
	 */
	public XMPPConnection getConnection() {
		if (connection != null) {
			return connection;
		} else {
			connection = new XMPPConnection(connectionConfiguration);
			return connection;
		}
	}

	/**
	 * Clearing the reference makes the next getConnection build a fresh connection.
	 */
	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

}
