/*
 * Checks that EventReporter, once initialised with a player version, passes each non-null event
 * string or JSON object to StatsClient, and that submitTask makes the client upload what it holds.
 * Since this work runs off the test thread, results are read back from the client's log lines by
 * polling. A second poll checks that the value stored in the "interval" preferences is what
 * IntervalPrefs returns once start-up has loaded it. tearDown clears the three static fields by
 * reflection so that the next test starts without any of them.
 */
package com.ksyun.media.player.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralviria.monitor.util.IntervalPrefs;
import com.ralviria.stats.client.StatsClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J78: the player's event reporter in the tree, with the monitor's interval settings. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterExampleTest {

	/** The reporter, the stats client and the interval store live for the process: a new test starts with none. */
	@After
	public void tearDown() throws Exception {
		for (Object[] f : new Object[][] { { EventReporter.class, "instance" }, { StatsClient.class, "instance" },
				{ IntervalPrefs.class, "preferences" } }) {
			// Each pair names a class and its static field; set(null, null) clears that field.
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private static List<String> clientLog() {
		List<String> out = new ArrayList<String>();
		// ShadowLog keeps android.util.Log output, so the client's messages under the StatsClient
		// tag are the record of what it received.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsClient")) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void eventsGoToTheStatsClientTaggedWithThePlayerVersionAndAreUploadedOnSubmit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is stored before init runs.
		app.getSharedPreferences("interval", 0).edit().putInt("interval_key", 30).commit();
		EventReporter reporter = EventReporter.getInstance();
		reporter.init(app, null, "1.2.3");
		reporter.reportEvent("{\"event\":\"first_screen\"}");
		// A null event is dropped: only two reports appear below.
		reporter.reportEvent((String) null);
		reporter.reportEvent(new JSONObject().put("event", "stop"));
		reporter.submitTask(null);
		// Polls up to 100 times at 20 ms, about 2 s, until three log lines have appeared.
		for (int i = 0; i < 100 && clientLog().size() < 3; i++) {
			Thread.sleep(20);
		}
		List<String> log = clientLog();
		// The tag ends in the version "1.2.3" with its dots removed, giving 123.
		assertEquals("report ksyplayer_android_123 {\"event\":\"first_screen\"}", log.get(0));
		assertEquals("report ksyplayer_android_123 {\"event\":\"stop\"}", log.get(1));
		// The upload line counts the two reports; anything after the count is not checked.
		assertTrue(log.get(2), log.get(2).startsWith("upload 2 reports, "));
		int interval = -1;
		for (int i = 0; i < 100 && interval < 0; i++) {
			try {
				// Retries while getInterval throws, that is, until the store has been loaded.
				interval = IntervalPrefs.getInterval();
			} catch (NullPointerException e) { // the start-up task has not loaded the store yet
				Thread.sleep(20);
			}
		}
		assertEquals(30, interval);
	}
}
