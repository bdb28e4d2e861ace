/*
 * Starts the app from LoadingActivity with replies scripted from start.json, and checks where it
 * lands within eight seconds. When an account is stored, the app logs in with that account,
 * activates, loads my info and opens HomeActivity. When no account is stored, it opens the login
 * list and sends no login. When the server refuses the login, its message appears as a toast and
 * the login list opens.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.alsania.AppRun;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.LoginInfoStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J01: the app starts from its launcher screen and logs in with the stored account. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * The credentials are saved before AppRun and the loading screen exist, so they are already
	 * stored when the launch begins; passing null skips saving and leaves no stored account.
	 */
	private Activity startWithAccount(String account) throws Exception {
		if (account != null) {
			LoginInfoStore.getInstance().saveAccountCredentials(0, account, "secret");
			LoginInfoStore.getInstance().setLoginType(0);
		}
		run = new AppRun("start.json");
		LoadingActivity loading = run.start(LoadingActivity.class);
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShowSelfApp);
		// The loading screen must have exactly one view in its content frame.
		assertEquals(1, ((ViewGroup) loading.findViewById(android.R.id.content)).getChildCount());
		// Returns the activity that the loading screen opens next, waiting up to eight seconds.
		return run.next(8000);
	}

	@Test
	public void storedAccountLogsInAndOpensHomeWithTheRooms() throws Exception {
		Activity home = startWithAccount("demo");
		assertTrue(home instanceof HomeActivity);
		JSONObject sent = run.api.last("serv_login.php").data();
		assertEquals("demo", sent.getString("account"));
		assertEquals("secret", sent.getString("password"));
		assertTrue(run.api.last("serv_activate.php") != null);
		// Waits for the my-info request and lets its reply settle before Home is searched for the
		// text "120".
		run.await("serv_getmyinfo.php", 5000);
		run.settle(1500);
		assertTrue(AppRun.texts(home).contains("120"));
	}

	@Test
	public void noStoredAccountOpensTheLoginScreen() throws Exception {
		assertTrue(startWithAccount(null) instanceof LoginListActivity);
		// With no stored account, no login request is ever sent.
		assertEquals(null, run.api.last("serv_login.php"));
	}

	@Test
	public void refusedLoginShowsItsMessageAndOpensTheLoginScreen() throws Exception {
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "wrong");
		LoginInfoStore.getInstance().setLoginType(0);
		run = new AppRun("start.json");
		// Replaces the login reply with status -1; the server's message must then appear as the
		// latest toast.
		run.api.reply("serv_login.php", "{\"status\":{\"statuscode\":-1,\"message\":\"密码错误\"}}");
		run.start(LoadingActivity.class);
		assertTrue(run.next(8000) instanceof LoginListActivity);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}
}
