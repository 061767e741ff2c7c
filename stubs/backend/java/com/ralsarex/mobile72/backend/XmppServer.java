// Stand-in for the app's XMPP push server (OLConfig.ol_pushserver_ip/port, imol/xmpp/XmppManager):
// as much XMPP as smack 3.2.1 uses when it logs in without SASL and TLS and listens for messages.
// A client opens its stream, logs in with jabber:iq:auth (username: its IM id "100"/"300" + userId,
// password: the IM token the gateway issued it), sends its presence and from then on receives the
// chat messages ImGateway delivers to it. Every other IQ it sends gets an empty result; messages it
// sends are not routed (the app sends through the gateway's im.do). Every two seconds each open
// stream gets an XMPP ping (XEP-0199), as servers check their clients: it also ends the read of a
// client that shuts down without writing its end of stream (smack 3.2.1's writer can miss that
// wake-up), whose disconnect waits for that read.
package com.ralsarex.mobile72.backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

class XmppServer {
	static final String DOMAIN = "mobile72";

	/** Called once a client is online, to hand it what waits for it. */
	interface Online {
		void online(String imId);
	}

	private static final ScheduledExecutorService PINGS = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "xmpp-ping");
		thread.setDaemon(true);
		return thread;
	});

	private final ServerSocket socket;
	private final State state;
	private final Online online;
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();

	/** Listens on a free loopback port (port()). */
	XmppServer(State state, Online online) throws IOException {
		this.state = state;
		this.online = online;
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Client client = new Client(socket.accept());
					Thread thread = new Thread(client::run, "xmpp-client");
					thread.setDaemon(true);
					thread.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "xmpp-accept");
		accept.setDaemon(true);
		accept.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	/** Sends a chat message to the client logged in as imId; false when it is not online. */
	boolean deliver(String imId, String fromImId, String id, String body) {
		Client client = clients.get(imId);
		return client != null && client.send("<message to='" + imId + "@" + DOMAIN + "' from='" + fromImId + "@"
				+ DOMAIN + "' type='chat' id='" + escape(id) + "'><body>" + escape(body) + "</body></message>");
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	/** An element of the client's stream with its attributes, text and child elements. */
	private static class Element {
		String name;
		String namespace;
		final Map<String, String> attributes = new HashMap<String, String>();
		final StringBuilder text = new StringBuilder();
		final List<Element> children = new ArrayList<Element>();

		Element child(String childName) {
			for (Element child : children) {
				if (child.name.equals(childName)) {
					return child;
				}
			}
			return null;
		}

		String childText(String childName) {
			Element child = child(childName);
			return child == null ? "" : child.text.toString().trim();
		}
	}

	private class Client {
		private final Socket connection;
		private Writer out;
		private String user;
		private ScheduledFuture<?> ping;

		Client(Socket connection) {
			this.connection = connection;
		}

		void run() {
			try {
				out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser parser = new MXParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && parser.getDepth() == 1) {
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
								+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + Long.toHexString(System.nanoTime())
								+ "' from='" + DOMAIN + "' version='1.0'><stream:features/>");
						ping = PINGS.scheduleWithFixedDelay(() -> send("<iq type='get' id='ping" + System.nanoTime()
								+ "'><ping xmlns='urn:xmpp:ping'/></iq>"), 2, 2, TimeUnit.SECONDS);
					} else if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
						handle(read(parser));
					} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				if (ping != null) {
					ping.cancel(false);
				}
				if (user != null) {
					clients.remove(user, this);
				}
				try {
					connection.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		private Element read(XmlPullParser parser) throws Exception {
			Element element = new Element();
			element.name = parser.getName();
			element.namespace = parser.getNamespace();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					element.children.add(read(parser));
				} else if (event == XmlPullParser.TEXT) {
					element.text.append(parser.getText());
				}
			}
			return element;
		}

		private void handle(Element stanza) {
			String type = stanza.attributes.get("type");
			String id = escape(String.valueOf(stanza.attributes.get("id")));
			if (stanza.name.equals("iq") && ("get".equals(type) || "set".equals(type))) {
				Element query = stanza.children.isEmpty() ? null : stanza.children.get(0);
				if (query != null && "jabber:iq:auth".equals(query.namespace) && "get".equals(type)) {
					send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>"
							+ escape(query.childText("username")) + "</username><password/><resource/></query></iq>");
				} else if (query != null && "jabber:iq:auth".equals(query.namespace)) {
					String username = query.childText("username");
					if (username.equals(state.imSession(query.childText("password")))) {
						user = username;
						clients.put(user, this);
						send("<iq type='result' id='" + id + "'/>");
					} else {
						send("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized"
								+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
					}
				} else {
					send("<iq type='result' id='" + id + "'/>");
				}
			} else if (stanza.name.equals("presence") && type == null && user != null) {
				online.online(user);
			}
		}

		synchronized boolean send(String xml) {
			try {
				out.write(xml);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
