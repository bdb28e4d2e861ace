/*
 * Runs the background service against a local XMPP server and the scripted HTTP API that AppRun
 * holds, and checks what it does for a logged-in user. setUp saves a user whose XMPP host and port
 * point at that server, stores the account and reports HomeActivity as the top task. The first
 * test starts HomeActivity, builds the service from the start request it recorded, and then
 * follows one message, the push dialogs, and the session closing and reopening as the app leaves
 * and regains the front. The second test only sends broadcasts and checks what gets started,
 * stopped and cleared. tearDown destroys the service before it disconnects XMPP and stops both
 * servers.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.database.ChatDao;
import com.alsania.model.UserInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.XmppManager;
import com.hailang.ui.R;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.XmppServer;

/** J73: the background service that HomeActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class ShowselfServiceTest {
	/**
	 * A status-0 reply with no data, for endpoints whose answers the test never reads.
	 */
	private static final String OK = "{\"status\":{\"statuscode\":0,\"message\":\"\"}}";
	private AppRun run;
	private XmppServer xmpp;
	private ServiceController<ShowselfService> service;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		// The server knows account 1001 with password "secret", the same uid and password that
		// setUp saves for the app.
		xmpp = new XmppServer().account("1001", "secret");
		Application app = RuntimeEnvironment.getApplication();
		// Logged in: the login reply's user (with the XMPP server's address) and the stored account.
		AppPrefs.saveUserInfo(app, UserInfo.fromJson(new JSONObject().put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo")
				.put("notification_interval", 60).put("xmpp_server", xmpp.host()).put("xmpp_port", xmpp.port()).toString()));
		LoginInfoStore.getInstance().setLoginType(0);
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		// HomeActivity starts out as the top task; the last steps of the first test turn this off
		// and on so that the session closes and then logs in again.
		setInFront(true);
	}

	@After
	public void tearDown() throws Exception {
		// service stays null in the broadcast test, and also when startedService fails, so only a
		// service that was actually built gets destroyed.
		if (service != null) {
			service.destroy();
		}
		// XmppManager is a shared instance, so its session is closed before the server stops and
		// the next test begins with no session.
		XmppManager.getInstance().disconnect();
		xmpp.stop();
		run.stop();
	}

	@Test
	public void keepsXmppInStepWithTheAppAndShowsThePushedDialogThenTheActionDialog() throws Exception {
		// The reply carries push 77 with two actions: the first becomes the push dialog and the
		// second the follow-up action dialog. counts() supplies the counters that every reply
		// needs.
		run.api.reply("serv_getmsgbox.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{" + counts()
				+ ",\"pushmessage\":{\"pushid\":\"77\",\"action\":["
				+ "{\"action_type\":\"2\",\"action_sub_type\":\"1\",\"pid\":\"5\",\"content\":\"Lily liked your photo\",\"first_button\":\"Like back\"},"
				+ "{\"action_type\":\"1\",\"action_sub_type\":\"29\",\"content\":\"You liked Lily's photo too\",\"first_button\":\"Fine\"}]}}}");
		run.api.reply("serv_deal_sysmessage.php", OK);
		run.api.reply("serv_interact.php", OK);

		// setup() runs create, start and resume, so Home asks for the service; Robolectric only
		// records that request, and startedService builds the service from it.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		service = startedService();
		assertTrue(xmpp.awaitOnline("1001", 10000));

		// A private message that comes over the session is stored and acknowledged to its sender.
		xmpp.message("1002", "1001", "{\"type\":1,\"_seq\":\"42\",\"message\":\"hello\",\"dateline\":1700000000,\"avatar\":\"Lily\"}");
		// The acknowledgement goes back from 1001 to the sender 1002 and echoes the message's _seq
		// "42" as _res.
		assertEquals("1001 -> 1002: {\"_res\":\"42\"}", awaitMessage("1002"));
		assertEquals("hello", new ChatDao().queryMessages(1001, 1002, 0, 10).get(0).getContent());

		// The heartbeat fetches the message box, whose push message comes up as a dialog.
		assertNotNull(run.await("serv_getmsgbox.php", 10000));
		// A null previous means any service dialog counts.
		Dialog push = awaitDialog(null);
		assertEquals("Lily liked your photo", ((TextView) push.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("Like back", ((TextView) push.findViewById(R.id.btn_cancel)).getText().toString());

		// Confirming reports the push and runs its first action; the next one shows as an action dialog.
		push.findViewById(R.id.btn_cancel).performClick();
		// Tapping the first button reports pushid 77 and then runs action type 2, which sends the
		// interaction for pid 5.
		ApiServer.Request report = run.await("serv_deal_sysmessage.php", 10000);
		assertEquals(77, report.data().getInt("pushid"));
		ApiServer.Request praise = run.await("serv_interact.php", 10000);
		assertEquals(5, praise.data().getInt("pid"));
		// Passing push skips the first dialog in case it is still showing, so only the action
		// dialog can match.
		Dialog action = awaitDialog(push);
		assertEquals("You liked Lily's photo too", ((TextView) action.findViewById(R.id.tv_content)).getText().toString());

		// The app goes behind: the XMPP session closes; back in front, it logs in again.
		setInFront(false);
		home.pause().stop();
		run.settle(200);
		// until only polls; the assertion after it is what fails the test if the session stayed
		// online.
		run.until(10000, () -> !xmpp.isOnline("1001"));
		assertFalse(xmpp.isOnline("1001"));
		setInFront(true);
		home.restart().start().resume();
		run.settle(200);
		assertTrue(xmpp.awaitOnline("1001", 10000));
	}

	/**
	 * The shadow ActivityManager returns one running task topped by HomeActivity when inFront is
	 * true, and no tasks when it is false.
	 */
	private static void setInFront(boolean inFront) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(inFront ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
	}

	/** Waits for the first message the stand-in routed to user and tells it as "from -> to: body" by user names. */
	private String awaitMessage(String user) throws Exception {
		// Waits up to ten seconds for any message addressed to user, then reads the oldest one.
		assertTrue("no message to " + user, run.until(10000, () -> !xmpp.messagesTo(user).isEmpty()));
		XmppServer.Message m = xmpp.messagesTo(user).get(0);
		// from is a full XMPP address, so splitting at "@" keeps only the user part; "1001@host"
		// becomes "1001".
		return m.from.split("@")[0] + " -> " + user + ": " + m.body;
	}

	/** Waits until a dialog other than previous shows. */
	private Dialog awaitDialog(Dialog previous) throws Exception {
		// The lambda's result is not kept, so the dialog is looked up once more after the wait
		// succeeds.
		assertTrue("no dialog came up", run.until(10000, () -> serviceDialog(previous) != null));
		return serviceDialog(previous);
	}

	/** A showing dialog of the service other than previous, or null. */
	private static Dialog serviceDialog(Dialog previous) {
		// The service's dialogs are the ones with a content line; Home may show others meanwhile.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs that are still showing and hold tv_content count, and previous is
			// skipped.
			if (d != previous && d.isShowing() && d.findViewById(R.id.tv_content) != null) {
				return d;
			}
		}
		return null;
	}

	/** The counters every message box reply carries. */
	private static String counts() {
		// Builds a bare fragment with no braces, dateline followed by thirteen counters all set to
		// "0", which the caller splices into its data object.
		StringBuilder sb = new StringBuilder("\"dateline\":\"1700000000\"");
		for (String key : new String[] { "praise", "visit", "fans", "gift", "support", "showoff", "sys", "actions_following",
				"actions_upload", "actions_gift", "actions_glory", "glory", "comment" }) {
			sb.append(",\"").append(key).append("\":\"0\"");
		}
		return sb.toString();
	}

	/** Creates the ShowselfService that the app asked to start, as the system would. */
	private ServiceController<ShowselfService> startedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// getNextStartedService pops one recorded start request per call, so other services
		// started by Home are drained and skipped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (ShowselfService.class.getName().equals(intent.getComponent().getClassName())) {
				// Create, then a start command with flags 0 and start id 1, the same order the
				// system would use.
				return Robolectric.buildService(ShowselfService.class, intent).create().startCommand(0, 1);
			}
		}
		throw new AssertionError("ShowselfService was not started");
	}

	@Test
	public void receiversStartTheServiceAtBootAndOpenTheLoginScreenWhenTheSessionExpires() {
		Application app = RuntimeEnvironment.getApplication();
		// The boot broadcast has to make a receiver request the service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run.settle(100);
		assertEquals(ShowselfService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Session expiry must open LoginListActivity, stop the service and leave the login_info
		// preferences empty.
		app.sendBroadcast(new Intent("HAIXIU_SESSION_EXPIRED_ACTION").putExtra("message", "登录已过期"));
		run.settle(100);
		assertEquals(com.alsania.ui.login.LoginListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ShowselfService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(app.getSharedPreferences("login_info", 0).getAll().isEmpty());
	}
}
