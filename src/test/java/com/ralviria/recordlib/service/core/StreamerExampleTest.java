/*
 * Drives the core streaming classes the way the library does and checks their effects through
 * returned sizes and ShadowLog output. HardwareStreamer's video size depends on the static
 * CameraSharedData.previewDegrees. TimeOverlayTask reads its overlay settings from a KSYStreamer
 * that holds the streamer, and flushStats is checked against its streaming and once-a-second
 * rules. The package-private FilterRenderer is built by reflection and driven through the GL
 * surface callbacks, and a FrameListener records what it reports.
 */
package com.ralviria.recordlib.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.ralviria.recordlib.service.hardware.CameraEncoder;
import com.ralviria.recordlib.service.hardware.CameraSession;
import com.ralviria.recordlib.service.streamer.FrameListener;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.streamer.renderer.BaseSurfaceRenderer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J77: the live streaming library in the tree, configured and driven as its own code drives it. */
@RunWith(RobolectricTestRunner.class)
public class StreamerExampleTest {

	/**
	 * These fields are static, so without this reset a previewDegrees of 90 or a display size
	 * written here would leak into the next test.
	 */
	@After
	public void tearDown() {
		CameraSharedData.previewDegrees = 0;
		CameraSharedData.displayWidth = 0;
		CameraSharedData.displayHeight = 0;
	}

	/**
	 * Returns the messages logged under the tag, in order. The assertions read effects from these
	 * rather than from return values.
	 */
	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void aStreamerSizesTheVideoDrawsTheTimeFlushesOnceASecondAndItsRendererDrawsCameraFrames() throws Exception {
		RecordConfig config = new RecordConfig();
		config.setVideoResolution(2);
		HardwareStreamer streamer = new HardwareStreamer();
		assertEquals(0, streamer.getVideoWidth());
		streamer.recorder = new CameraSession(config, Camera.open());
		CameraSharedData.previewDegrees = 90;
		// With resolution 2, a 90-degree preview gives 540 wide and 960 high, while 0 degrees
		// gives 960 wide.
		assertEquals(540, streamer.getVideoWidth());
		assertEquals(960, streamer.getVideoHeight());
		CameraSharedData.previewDegrees = 0;
		assertEquals(960, streamer.getVideoWidth());

		// the time overlay task of KSYStreamer draws the clock onto the stream while the timestamp is on
		KSYStreamer ks = new KSYStreamer();
		ks.streamer = streamer;
		ks.overlayX = 0.05f;
		ks.overlayY = 0.1f;
		ks.overlayScale = 1f;
		ks.overlayAlpha = 0.8f;
		new TimeOverlayTask(ks).run();
		// showTimestamp is still false, so the task draws nothing and logs nothing.
		assertTrue(logs("CameraSession").isEmpty());
		ks.showTimestamp = true;
		new TimeOverlayTask(ks).run();
		// The overlay's pixel size varies, so the pattern pins only the position, scale and alpha
		// set above.
		assertTrue(logs("CameraSession").get(0), logs("CameraSession").get(0).matches("overlay \\d+x\\d+ at 0.05,0.1 scale 1.0 alpha 0.8"));

		// stats flush: only while streaming, at most once a second unless forced; the flush ends streaming
		assertFalse(streamer.flushStats(false));
		// The unforced flush above failed because streaming was false; once it is true, the first
		// flush passes.
		streamer.streaming = true;
		assertTrue(streamer.flushStats(false));
		// The flush completes on another thread, so this waits at most 100 x 20 ms = 2 s for it to
		// clear streaming.
		for (int i = 0; i < 100 && streamer.streaming; i++) {
			Thread.sleep(20);
		}
		assertFalse(streamer.streaming);
		assertTrue(logs("CameraSession").contains("flush"));
		streamer.streaming = true;
		// A second unforced flush within the same second is refused, while force bypasses that
		// limit.
		assertFalse(streamer.flushStats(false));
		assertTrue(streamer.flushStats(true));

		// the camera view's renderer (package-private in the hardware package): the camera previews into
		// its texture, each frame goes to the frame listener, and the first camera frame is reported once
		Constructor<?> make = Class.forName("com.ralviria.recordlib.service.hardware.FilterRenderer").getConstructor(CameraEncoder.class);
		// The class is package-private, so its public constructor can be invoked from here only
		// after setAccessible.
		make.setAccessible(true);
		CameraEncoder camera = new CameraEncoder(true);
		BaseSurfaceRenderer renderer = (BaseSurfaceRenderer) make.newInstance(camera);
		Method initialize = BaseSurfaceRenderer.class.getDeclaredMethod("initialize", RecordConfig.class);
		initialize.setAccessible(true);
		initialize.invoke(renderer, config);
		final List<String> frames = new ArrayList<String>();
		renderer.setListener(new FrameListener() {
			@Override
			public int onFrame(int textureId, int width, int height) {
				frames.add("frame " + width + "x" + height);
				return textureId;
			}

			@Override
			public void onSizeChanged(int width, int height) {
				frames.add("size " + width + "x" + height);
			}
		});
		renderer.onSurfaceCreated(null, null);
		assertTrue(camera.isPreviewing());
		renderer.onSurfaceChanged(null, 720, 1280);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		// Surface creation reports a 0x0 size, onSurfaceChanged reports 720x1280, and each draw
		// reports one frame at that size.
		assertEquals("[size 0x0, size 720x1280, frame 720x1280, frame 720x1280]", frames.toString());
		assertFalse(renderer.canRender());
		int firstFrameReports = 0;
		for (String line : logs("StatsReporter")) {
			// Two frames were drawn but only one line starting with "report 1000 " is expected, so
			// the first frame is reported once.
			firstFrameReports += line.startsWith("report 1000 ") ? 1 : 0;
		}
		assertEquals(1, firstFrameReports);
	}
}
