package com.alsania;

import android.app.Activity;

import com.alsania.ui.LoadingActivity;
import com.alsania.utils.LoginInfoStore;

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
		Activity screen = run.start(LoadingActivity.class);
		AppRun.show(screen);
		for (int i = 0; i < 4; i++) {
			Activity next = run.next(8000);
			if (next == null) {
				break;
			}
			run.settle(3000);
			AppRun.show(next);
		}
		for (stubserver.ApiServer.Request r : run.api.requests()) {
			System.out.println("sent: " + r);
		}
		run.stop();
	}
}
