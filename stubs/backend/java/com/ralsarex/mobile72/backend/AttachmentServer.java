// Stand-in for the app's attachment socket server (OLConfig.ol_socket_ip/port, activity/ClazzShareActivity):
// a client sends one header line "Content-Length=N;filename=...;taskId=...;fromUserId=...;sendTime=...;
// type=...;voiceLength=...;action=task;fromUserName=...\r\n" and then the file's N bytes. The file is kept
// in State and posted through the IM gateway to the class or discussion group with that taskid (type 2: a
// picture, its URL as the contents); the reply is one line {"path": URL, "createTime": server time}, or
// {"response_code": ...} when the gateway refuses it.
package com.ralsarex.mobile72.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AttachmentServer {
	/** Posts a message from an IM id to a chat, as the gateway's sendmsg; returns the gateway's reply. */
	interface Poster {
		JSONObject post(String from, Map<String, String> form) throws JSONException;
	}

	private final ServerSocket socket;

	/** Listens on a free loopback port (port()). */
	AttachmentServer(State state, Poster poster) throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try (Socket client = socket.accept()) {
					receive(client, state, poster);
				} catch (IOException | JSONException e) {
					if (socket.isClosed()) {
						return;
					}
					e.printStackTrace();
				}
			}
		}, "attachment-accept");
		accept.setDaemon(true);
		accept.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	private static void receive(Socket client, State state, Poster poster) throws IOException, JSONException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		Map<String, String> head = new HashMap<String, String>();
		for (String pair : line.toString(StandardCharsets.UTF_8).split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				head.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		byte[] content = new byte[Integer.parseInt(head.get("Content-Length"))];
		in.readFully(content);
		String url = state.storeFile(head.get("filename"), content);
		Map<String, String> form = new HashMap<String, String>();
		form.put("chatid", head.get("taskId"));
		form.put("chattype", "task".equals(head.get("action")) ? "1" : "0");
		form.put("type", head.get("type"));
		form.put("fromusername", head.get("fromUserName"));
		form.put("sendcontents", url);
		form.put("sendtime", head.get("sendTime"));
		form.put("chatseq", url);
		JSONObject reply;
		synchronized (state) {
			reply = poster.post(head.get("fromUserId"), form);
		}
		if ("200".equals(reply.optString("response_code"))) {
			reply = new JSONObject().put("path", url).put("createTime", reply.getString("server_time"));
		}
		System.out.println("[im] attachment " + head.get("filename") + " -> " + reply);
		OutputStream out = client.getOutputStream();
		out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
