package com.alsania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsania.net.ServerUrls;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.XmppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/**
 * Runs the app in Robolectric against the server stand-ins: starts them with reply sets, points
 * ServerUrls at them, launches screens as the app starts them, and shows what a screen holds.
 */
public class AppRun {
	public final ApiServer api;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<String, org.robolectric.android.controller.ServiceController<?>>();
	private int startId;

	/** Starts the API stand-in with the reply sets named (files under src/test/resources/replies). */
	public AppRun(String... replySets) throws Exception {
		// Frames follow the clock, so endless view animations don't spin idle() at one instant.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// The app's start loads the request dispatcher, whose replies come on the main thread,
		// long before a service or a worker thread sends through it.
		com.alsania.service.RequestDispatcher.listeners.size();
		api = new ApiServer();
		for (String set : replySets) {
			// "$SERVER" in a reply stands for the stand-in's own address, for image and page URLs.
			api.replies(resource("replies/" + set).replace("$SERVER", api.url()));
		}
		ServerUrls.setApiUrl(api.url());
		ServerUrls.fallbackApiUrl = api.url();
	}

	public static String resource(String name) {
		InputStream in = AppRun.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IllegalArgumentException("no resource " + name);
		}
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	public <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		return launch(type, intent).get();
	}

	/** Starts a screen as start does and hands back its controller, for a test that pauses or ends it. */
	public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		settle(200);
		return c;
	}

	/** Lets the main looper and the request threads run for about this many milliseconds. */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until the app starts a screen, then launches it; null if none came. */
	@SuppressWarnings("unchecked")
	public Activity next(long maxMillis) {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				try {
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
					return start(type, intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		return null;
	}

	/** Hands each service start the app asked for since the last call to one running instance of that service, as the system does. */
	@SuppressWarnings("unchecked")
	public List<android.app.Service> startServices() {
		List<android.app.Service> started = new ArrayList<android.app.Service>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			org.robolectric.android.controller.ServiceController<?> c = services.get(name);
			try {
				if (c == null) {
					c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
					services.put(name, c);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			c.withIntent(intent).startCommand(0, ++startId);
			started.add(c.get());
			settle(200);
		}
		return started;
	}

	/** Waits until the stand-in has seen a request whose path ends with pathEnd. */
	public ApiServer.Request await(String pathEnd, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			ApiServer.Request r = api.last(pathEnd);
			if (r != null) {
				settle(300);
				return r;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		return null;
	}

	/**
	 * Waits for the n-th request (from 1) whose path ends with pathEnd, lets the app take its reply,
	 * and returns it; fails if it did not come within maxMillis.
	 */
	public ApiServer.Request await(String pathEnd, int n, long maxMillis) throws Exception {
		if (!until(maxMillis, () -> api.requests(pathEnd).size() >= n)) {
			throw new AssertionError("no request " + n + " to " + pathEnd + " in " + api.requests());
		}
		settle(300);
		return api.requests(pathEnd).get(n - 1);
	}

	/** Lets the app run until the check holds or maxMillis passed; whether it holds. */
	public boolean until(long maxMillis, Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + maxMillis;
		while (!check.call()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			settle(50);
		}
		return true;
	}

	/** Waits until the latest dialog shows and holds this view, and returns it; fails if none did within maxMillis. */
	public Dialog awaitDialog(int viewId, long maxMillis) throws Exception {
		if (!until(maxMillis, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(viewId) != null;
		})) {
			throw new AssertionError("no dialog with view " + viewId);
		}
		return ShadowDialog.getLatestDialog();
	}

	/** A success reply with this data; single quotes stand for double quotes. */
	public static String ok(String data) {
		return "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":" + data.replace('\'', '"') + "}";
	}

	/** The text of the TextView with this id on the screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts a person sees on the screen, in view order (hints in brackets). */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts shown inside a view, such as a dialog's window, in view order (hints in brackets). */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	/** Fails with what the screen shows unless it shows each of these texts. */
	public static void assertShows(Activity activity, String... wanted) {
		List<String> texts = texts(activity);
		for (String w : wanted) {
			assertTrue(w + " not in " + texts, texts.contains(w));
		}
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText() != null && t.getText().length() > 0) {
				out.add(t.getText().toString());
			} else if (t.getHint() != null && t.getHint().length() > 0) {
				out.add("[" + t.getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Prints the screen's name and texts and saves a PNG of it under target/screens. */
	public static void show(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name + ": " + texts(activity));
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the screens this run started, as the system would, and stops the stand-in. */
	public void stop() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> c = controllers.get(i);
			try {
				if (!c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				// a screen that was already finishing may refuse a step; the rest still ends
			}
		}
		for (org.robolectric.android.controller.ServiceController<?> c : services.values()) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service that stopped itself may refuse a second end
			}
		}
		api.stop();
		XmppManager.getInstance().disconnect();
		resetStatics();
	}

	/** The app's singletons and static caches, which would die with its process. */
	private static final String[] SINGLETONS = { "com.alsania.oauth.WeiboClient", "com.alsania.model.SystemInfo",
			"com.alsania.model.BadgeCounter", "com.alsania.database.FoxMessageDao", "com.alsania.database.MediaDatabase",
			"com.alsania.database.ProvinceCityDatabase", "com.alsania.net.ApiClient",
			"com.alsania.ui.notificationbox.NotificationBoxManager", "com.alsania.ui.ShowselfService",
			"com.alsania.share.weixin.WeixinShare", "com.alsania.image.ImageSaver", "com.alsania.view.RewardDialog",
			"com.alsania.view.FoxManager", "com.alsania.utils.XmppManager", "com.alsania.utils.LoginInfoStore",
			"com.alsania.utils.LocationHelper", "com.alsania.utils.talent.show.AudioPlayer",
			"com.alsania.utils.TextFormatter", "com.alsania.utils.CrashHandler",
			"com.android.volley.toolbox.ImageLoader" };

	/** Clears what the app keeps in statics, as a new process would start, so tests don't see each other's state. */
	static void resetStatics() {
		try {
			for (String name : SINGLETONS) {
				Class<?> type = Class.forName(name);
				for (java.lang.reflect.Field f : type.getDeclaredFields()) {
					int m = f.getModifiers();
					if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && f.getType() == type) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
			for (String[] field : new String[][] { { "com.alsania.utils.AppPrefs", "userInfo" },
					{ "com.alsania.utils.Utils", "appContext" }, { "com.alsania.utils.Utils", "progressDialog" },
					{ "com.alsania.utils.Utils", "lastClickTime" },
					{ "com.alsania.utils.LocationHelper", "appContext" } }) {
				java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
				f.setAccessible(true);
				if (f.getType() == long.class) {
					f.setLong(null, 0L);
				} else {
					f.set(null, null);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShowSelfApp.setLoggedIn(false);
		com.alsania.service.RequestDispatcher.requestQueue.clear();
		com.alsania.service.RequestDispatcher.activities.clear();
		com.alsania.service.RequestDispatcher.listeners.clear();
		com.alsania.ui.BaseActivity.activityList.clear();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
