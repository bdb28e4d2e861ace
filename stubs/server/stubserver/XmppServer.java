package stubserver;

/*
 * Stand-in for the app's XMPP server (an Openfire server with the show plugin that answers the
 * jabber:iq:showspace IQ: a game's server that can't be had here), for runs and tests only. It
 * listens on a free port of 127.0.0.1 and speaks just enough XMPP for Smack 3.2.1: stream header
 * and features (no TLS), SASL PLAIN, resource bind, session, an empty roster; it routes message
 * stanzas between connected users by bare or full JID; it answers each jabber:iq:showspace
 * request with the reply the run or test gave for the request's "type", wrapped in CDATA as
 * OpenfireConnector's ShowIQProvider reads it (no reply given: no answer); and it can push a
 * message or IQ to a connected user. A thread per connection; stanzas are split by a small tag
 * scanner.
 */

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmppServer {

	/** A message stanza as the server routed it. */
	public static class Message {
		public final String from;
		public final String to;
		public final String body;

		Message(String from, String to, String body) {
			this.from = from;
			this.to = to;
			this.body = body;
		}

		public String toString() {
			return from + " -> " + to + ": " + body;
		}
	}

	private final ServerSocket server;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, String> replies = new HashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();
	private final List<Message> messages = new ArrayList<Message>();
	private int ids;

	public XmppServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Session s = new Session(server.accept());
						sessions.add(s);
						Thread t = new Thread(s, "xmpp-stub-session");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "xmpp-stub-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public String host() {
		return "127.0.0.1";
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Allows this account; once one is given, only the accounts given may log in. */
	public synchronized XmppServer account(String user, String password) {
		accounts.put(user, password);
		return this;
	}

	/** Answers jabber:iq:showspace requests whose JSON "type" is type with this JSON text. */
	public synchronized XmppServer reply(int type, String json) {
		replies.put("" + type, json);
		return this;
	}

	/** The JSON payloads of the jabber:iq:showspace requests received, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The message stanzas routed, in order. */
	public synchronized List<Message> messages() {
		return new ArrayList<Message>(messages);
	}

	/** Whether user (the part before '@') has bound a resource and is connected. */
	public boolean isOnline(String user) {
		for (Session s : sessions) {
			if (user.equals(s.user) && s.resource != null) {
				return true;
			}
		}
		return false;
	}

	public boolean awaitOnline(String user, long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		while (!isOnline(user) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return isOnline(user);
	}

	/** The message stanzas routed to user (the part before '@'), in order. */
	public synchronized List<Message> messagesTo(String user) {
		List<Message> out = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.to.startsWith(user + "@")) {
				out.add(m);
			}
		}
		return out;
	}

	/** Sends a chat message from fromUser to each connected session of toUser. */
	public void message(final String fromUser, String toUser, final String body) {
		push(toUser, new Stanza() {
			public String to(String domain, String jid) {
				return "<message type=\"chat\" from=\"" + fromUser + "@" + domain + "\" to=\"" + jid + "\"><body>" + escape(body) + "</body></message>";
			}
		});
	}

	/** Pushes a jabber:iq:showspace IQ set with this JSON to each connected session of toUser. */
	public void iq(String toUser, final String json) {
		push(toUser, new Stanza() {
			public String to(String domain, String jid) {
				return "<iq type=\"set\" id=\"push" + nextId() + "\" from=\"" + domain + "\" to=\"" + jid
						+ "\"><request xmlns=\"jabber:iq:showspace\"><![CDATA[" + json + "]]></request></iq>";
			}
		});
	}

	/** A stanza for one session, given the session's domain and full JID. */
	private interface Stanza {
		String to(String domain, String jid);
	}

	/** Writes a stanza to each connected session of toUser (the part before '@'). */
	private void push(String toUser, Stanza stanza) {
		for (Session s : sessions) {
			if (toUser.equals(s.user) && s.resource != null) {
				s.send(stanza.to(s.domain, s.jid()));
			}
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	private synchronized int nextId() {
		return ++ids;
	}

	private class Session implements Runnable {
		final Socket socket;
		Writer out;
		String domain = "localhost";
		volatile String user;
		volatile String resource;
		boolean authenticated;

		Session(Socket socket) {
			this.socket = socket;
		}

		String jid() {
			return user + "@" + domain + "/" + resource;
		}

		public void run() {
			try {
				Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				String piece;
				while ((piece = next(in)) != null) {
					handle(piece);
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				close();
			}
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void handle(String xml) {
			String head = xml.substring(0, xml.indexOf('>') + 1);
			if (xml.startsWith("<stream:stream")) {
				String to = attr(head, "to");
				if (to != null) {
					domain = to;
				}
				send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"stub"
						+ nextId() + "\" from=\"" + domain + "\" version=\"1.0\"><stream:features>"
						+ (authenticated ? "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>"
								: "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>")
						+ "</stream:features>");
			} else if (xml.startsWith("</stream:stream")) {
				send("</stream:stream>");
			} else if (xml.startsWith("<auth")) {
				String[] parts = new String(Base64.getDecoder().decode(text(xml, "auth").trim()), StandardCharsets.UTF_8).split("\0", -1);
				boolean ok = parts.length == 3 && allowed(parts[1], parts[2]);
				if (ok) {
					user = parts[1];
					authenticated = true;
					send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
				} else {
					send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
				}
			} else if (xml.startsWith("<iq")) {
				iq(xml, head);
			} else if (xml.startsWith("<message") && resource != null) {
				route(xml, head);
			}
		}

		void iq(String xml, String head) {
			String id = attr(head, "id");
			String type = attr(head, "type");
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			String result = "<iq type=\"result\" id=\"" + id + "\"" + (resource != null ? " to=\"" + jid() + "\"" : "") + ">";
			if (xml.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
				String r = text(xml, "resource");
				resource = r != null && r.length() > 0 ? r : "stub";
				send(result + "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + escape(jid()) + "</jid></bind></iq>");
			} else if (xml.contains("jabber:iq:showspace")) {
				String payload = text(xml, "request").replace("<![CDATA[", "").replace("]]>", "");
				String reply;
				synchronized (XmppServer.this) {
					requests.add(payload);
					reply = replies.get(typeOf(payload));
				}
				if (reply != null) {
					send(result + "<request xmlns=\"jabber:iq:showspace\"><![CDATA[" + reply + "]]></request></iq>");
				}
			} else if (xml.contains("jabber:iq:roster")) {
				send(result + "<query xmlns=\"jabber:iq:roster\"/></iq>");
			} else {
				send(result + "</iq>");
			}
		}

		void route(String xml, String head) {
			String to = attr(head, "to");
			if (to == null) {
				return;
			}
			String from = jid();
			String stanza = "<message from=\"" + escape(from) + "\"" + head.substring("<message".length()).replaceAll("\\sfrom=\"[^\"]*\"", "")
					+ xml.substring(head.length());
			String body = text(xml, "body");
			synchronized (XmppServer.this) {
				messages.add(new Message(from, to, body != null ? unescape(body) : null));
			}
			String toUser = to.split("@")[0];
			String toResource = to.contains("/") ? to.substring(to.indexOf('/') + 1) : null;
			for (Session s : sessions) {
				if (toUser.equals(s.user) && s.resource != null && (toResource == null || toResource.equals(s.resource))) {
					s.send(stanza);
				}
			}
		}
	}

	private synchronized boolean allowed(String user, String password) {
		return accounts.isEmpty() || password.equals(accounts.get(user));
	}

	/**
	 * The next top-level piece of the stream: a stream header or its end, or a whole stanza; null
	 * at the end of input. Whitespace between stanzas (Smack's keep-alive) is skipped.
	 */
	static String next(Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		while (true) {
			int c = in.read();
			if (c < 0) {
				return null;
			}
			if (c != '<') {
				if (depth > 0) {
					sb.append((char) c);
				}
				continue;
			}
			String tag = tag(in);
			if (tag.startsWith("<?") || tag.startsWith("<!--")) {
				continue;
			}
			sb.append(tag);
			if (tag.startsWith("<![CDATA[")) {
				continue;
			}
			if (tag.startsWith("</")) {
				depth--;
			} else if (tag.startsWith("<stream:stream") && depth == 0) {
				return tag;
			} else if (!tag.endsWith("/>")) {
				depth++;
			}
			if (depth <= 0) {
				return sb.toString();
			}
		}
	}

	/** Reads one tag after its '<': up to '>', or to the end marker of a CDATA section, comment or declaration. */
	private static String tag(Reader in) throws IOException {
		StringBuilder t = new StringBuilder("<");
		String end = ">";
		while (true) {
			int c = in.read();
			if (c < 0) {
				throw new IOException("end of stream in a tag");
			}
			t.append((char) c);
			if (t.length() == 9 && t.toString().equals("<![CDATA[")) {
				end = "]]>";
			} else if (t.length() == 4 && t.toString().equals("<!--")) {
				end = "-->";
			} else if (t.length() == 2 && c == '?') {
				end = "?>";
			}
			if (c == '>' && t.length() > end.length() && t.toString().endsWith(end)) {
				return t.toString();
			}
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=[\"']([^\"']*)[\"']").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** The content of the first element of this name, or null. */
	private static String text(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(2) : null;
	}

	/** The request's "type", or null when the payload is no JSON object. */
	private static String typeOf(String json) {
		try {
			return new org.json.JSONObject(json).optString("type", null);
		} catch (org.json.JSONException e) {
			return null;
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
