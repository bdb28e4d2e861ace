/*
 * Runs one scripted start of the app end to end. It stores account credentials so LoadingActivity
 * logs in on its own, starts AppRun with start.json alongside an XmppServer, and rewrites the
 * login reply so the app connects to that XMPP server.
 */
package com.alsania;

import android.app.Activity;

import com.alsania.ui.LoadingActivity;
import com.alsania.utils.LoginInfoStore;

import stubserver.XmppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from LoadingActivity against the stand-in server
 * with the start reply set, and prints and saves each screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		// A user who logged in before: LoadingActivity logs in with the stored account.
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		LoginInfoStore.getInstance().setLoginType(0);
		AppRun run = new AppRun("start.json");
		// The login reply tells the app where its XMPP server is: the XMPP stand-in.
		XmppServer xmpp = new XmppServer();
		org.json.JSONObject login = new org.json.JSONObject(AppRun.resource("replies/start.json")).getJSONObject("serv_login.php");
		login.getJSONObject("data").put("xmpp_server", xmpp.host()).put("xmpp_port", xmpp.port());
		// The rewritten reply replaces the one loaded from start.json, so it must be set before
		// LoadingActivity sends its login.
		run.api.reply("serv_login.php", login.toString());
		Activity screen = run.start(LoadingActivity.class);
		AppRun.show(screen);
		// At most four screens are followed; for each, pending service starts run and the app gets
		// three seconds to fill the screen.
		for (int i = 0; i < 4; i++) {
			Activity next = run.next(8000);
			if (next == null) {
				break;
			}
			run.startServices();
			run.settle(3000);
			AppRun.show(next);
		}
		for (stubserver.ApiServer.Request r : run.api.requests()) {
			System.out.println("sent: " + r);
		}
		// Waits up to 5 s for user 1001 to come online over XMPP and prints the result rather than
		// asserting it.
		System.out.println("XMPP online: " + xmpp.awaitOnline("1001", 5000));
		run.stop();
		xmpp.stop();
	}
}
