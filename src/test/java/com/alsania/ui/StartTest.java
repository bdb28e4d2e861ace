package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alsania.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J01: the app starts from its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppRun run;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void startsFromLoadingActivityWithItsLayout() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShowSelfApp);
		LoadingActivity loading = run.start(LoadingActivity.class);
		ViewGroup content = loading.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
	}
}
