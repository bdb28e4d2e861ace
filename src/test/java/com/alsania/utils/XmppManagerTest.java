/*
 * Drives XmppManager against a stub XMPP server that knows two accounts. setUp saves a logged-in
 * user whose record carries the stub's host and port, plus a wrong password for login type 0. The
 * test first sees a send and a login fail, then stores the right password, logs in again and
 * checks that a second, plain Smack connection logged in as the other account receives the chat
 * body. tearDown closes the manager, the partner and the server, then clears AppPrefs' cached
 * user, because XmppManager and LoginInfoStore are reached through getInstance and so span tests.
 */
package com.alsania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsania.model.UserInfo;

import java.lang.reflect.Field;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.XmppServer;

/** J41's transport: private chat messages go through XmppManager to the other user. */
@RunWith(RobolectricTestRunner.class)
public class XmppManagerTest {
	private XmppServer xmpp;
	private XMPPConnection partner;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Account 1001 is the app's own user (uid 1001 below) and 1002 the partner; the passwords
		// are what the logins further down must match.
		xmpp = new XmppServer().account("1001", "secret").account("1002", "other");
		// The login reply gives the XMPP server's address; the app keeps it with the user.
		AppPrefs.saveUserInfo(app, UserInfo.fromJson(new JSONObject().put("sessionid", "s1").put("uid", 1001)
				.put("xmpp_server", xmpp.host()).put("xmpp_port", xmpp.port()).toString()));
		LoginInfoStore.getInstance().setLoginType(0);
		// Login type 0 with password "wrong" makes the first login in the test fail; the test
		// stores "secret" only later.
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "wrong");
	}

	@After
	public void tearDown() throws Exception {
		// Closes the manager's connection before the stub server stops underneath it.
		XmppManager.getInstance().disconnect();
		if (partner != null) {
			partner.disconnect();
		}
		xmpp.stop();
		// AppPrefs keeps the user in a static field, beyond this test's preferences.
		Field cached = AppPrefs.class.getDeclaredField("userInfo");
		cached.setAccessible(true);
		// A null receiver is allowed because the field is static, and null makes the next test
		// read the user from what its own setUp saves.
		cached.set(null, null);
	}

	@Test
	public void logsInWithTheStoredPasswordAndSendsAChatMessageThePartnerReceives() throws Exception {
		XmppManager manager = XmppManager.getInstance();
		// Before any login, sending returns 0; 1 is the success value checked after login.
		assertEquals(0, manager.sendChatMessage("1002", "too early", app));
		// With "wrong" stored, logging in for uid 1001 fails and the manager reports itself
		// offline.
		assertFalse(manager.loginByAccountType(1001));
		assertFalse(manager.isOnline());

		// Smack keeps a refused connection refused, so a new login starts from a new connection.
		manager.disconnect();
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		// Fetched again after disconnect so the rest of the test uses whatever instance
		// getInstance now returns.
		manager = XmppManager.getInstance();
		assertTrue(manager.loginByAccountType(1001));
		assertTrue(manager.isOnline());
		// The stub server's side confirms that the login reached it as account 1001.
		assertTrue(xmpp.isOnline("1001"));

		partner = new XMPPConnection(new ConnectionConfiguration(xmpp.host(), xmpp.port()));
		partner.connect();
		partner.login("1002", "other", "test");
		// The collector is created before the send, since a Smack collector only gathers packets
		// that arrive after it exists.
		PacketCollector inbox = partner.createPacketCollector(new PacketTypeFilter(Message.class));

		assertEquals(1, manager.sendChatMessage("1002", "{\"type\":1,\"message\":\"hi\"}", app));
		// nextResult waits up to 5000 ms and returns null on timeout, which the next assertion
		// reports.
		Message received = (Message) inbox.nextResult(5000);
		assertNotNull(received);
		assertEquals("{\"type\":1,\"message\":\"hi\"}", received.getBody());
		// The sender address is user@host/resource; startsWith leaves anything after the resource
		// unchecked, and the full From value is the failure message.
		assertTrue(received.getFrom(), received.getFrom().startsWith("1001@" + xmpp.host() + "/" + XmppManager.loginResource));
	}
}
