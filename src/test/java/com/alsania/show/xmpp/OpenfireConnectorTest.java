package com.alsania.show.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsania.utils.LoginInfoStore;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.SmackConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.XmppServer;

/** The show room's IQ channel (J19/J20): requests go to the show server and replies come back as JSON. */
@RunWith(RobolectricTestRunner.class)
public class OpenfireConnectorTest {
	private static final JSONObject NO_REPLY = new JSONObject();
	private XmppServer xmpp;
	private OpenfireConnector connector;
	private int replyTimeout;

	@Before
	public void setUp() throws Exception {
		xmpp = new XmppServer().account("1001", "secret");
		LoginInfoStore.getInstance().setLoginType(0);
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		replyTimeout = SmackConfiguration.getPacketReplyTimeout();
	}

	@After
	public void tearDown() {
		SmackConfiguration.setPacketReplyTimeout(replyTimeout);
		connector.cleanup();
		xmpp.stop();
	}

	@Test
	public void sendIqGivesTheServersReplyAsJsonAndNullWhenNoneComes() throws Exception {
		// As AudioShowActivity does with the room's stream config (shall_serv_ip, shall_serv_port).
		connector = new OpenfireConnector();
		connector.setHost(xmpp.host());
		connector.setPort(xmpp.port());
		connector.setResource(OpenfireConnector.resourcePrefix + "_88");
		connector.connect(1001);
		assertTrue(xmpp.awaitOnline("1001", 10000));

		xmpp.reply(104, "{\"status\":{\"statuscode\":0,\"message\":\"welcome\"},\"data\":{\"roomid\":88}}");
		assertEquals("welcome", send(new JSONObject().put("type", 104).put("uid", 1001).put("roomid", 88))
				.getJSONObject("status").getString("message"));
		assertEquals(88, new JSONObject(xmpp.requests().get(0)).getInt("roomid"));

		// The stand-in has no reply for type 109: the connector gives up after Smack's reply timeout.
		SmackConfiguration.setPacketReplyTimeout(500);
		assertNull(send(new JSONObject().put("type", 109).put("uid", 1001).put("roomid", 88)));

		// Leaving the room and entering another at once: the connect sent right after the cleanup logs in again.
		SmackConfiguration.setPacketReplyTimeout(replyTimeout);
		connector.cleanup();
		connector.connect(1001);
		assertEquals("welcome", send(new JSONObject().put("type", 104).put("uid", 1001).put("roomid", 89))
				.getJSONObject("status").getString("message"));
	}

	/** Sends a request and waits for what onResponse gets (null stands for null). */
	private JSONObject send(JSONObject request) throws InterruptedException {
		final BlockingQueue<JSONObject> responses = new ArrayBlockingQueue<JSONObject>(1);
		connector.sendIQ(new ShowIq(request) {
			@Override
			public void onResponse(JSONObject json) {
				responses.add(json != null ? json : NO_REPLY);
			}
		});
		JSONObject response = responses.poll(10, TimeUnit.SECONDS);
		assertNotNull("onResponse was not called", response);
		return response == NO_REPLY ? null : response;
	}
}
