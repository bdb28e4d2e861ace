/*
 * Robolectric tests drive the media screens against the stub API server that AppRun owns. Each
 * test queues canned JSON replies and starts a screen. It clicks views, then checks both the form
 * fields the screen sent and what it displays. setUp stores a logged-in user before each AppRun is
 * created, and tearDown stops it. The helpers awaitSent and lastSent wait on the stub's request
 * log, while device, recorded and queued fake the cameras, storage, media metadata and
 * upload-queue rows, so recording and uploading run without hardware. Players advance only when
 * idleFor moves the main looper's clock.
 */
package com.alsania.ui;

import static com.alsania.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.database.MediaDatabase;
import com.alsania.fragment.HotPhotoFragment;
import com.alsania.model.ActivityDetail;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.MediaInfo;
import com.alsania.model.MediaRecord;
import com.alsania.model.UserInfo;
import com.alsania.ui.takepicture.PictrueUploadActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.talent.show.AudioPlayer;
import com.alsania.utils.talent.show.MyVideoView;
import com.dreamwin.recorder.CameraVideoPreivew;
import com.dreamwin.upload.VideoInfo;
import com.hailang.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubserver.ApiServer;

/** J67-J70: the talent show, recording and publishing a video, the upload queue, playing a video or voice. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	/**
	 * Success envelope with status code 0, left open after "data": so each reply appends its data
	 * object plus one more closing brace; for example OK + "{}}" yields an empty data object and a
	 * closed envelope.
	 */
	private static final String OK = "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":";
	/**
	 * A new AppRun is made for each test in setUp; its api field is the stub server whose request
	 * log every helper below reads.
	 */
	private AppRun run;

	@Before
	public void setUp() throws Exception {
		// The user is saved before AppRun is created, so every screen runs as session s1 and uid
		// 1001; this is where the fuid and auid values of 1001 asserted later come from, and why
		// queue rows for 1001 count as this user's own.
		AppPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), UserInfo.fromJson(new JSONObject()
				.put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo").toString()));
		run = new AppRun();
	}

	@After
	public void tearDown() {
		// Pairs with the AppRun created in setUp, so each test starts from its own run.
		run.stop();
	}

	private int count(String pathEnd) {
		// Counts logged requests whose path ends with pathEnd; 0 when the screen has sent none.
		return run.api.requests(pathEnd).size();
	}

	/** Waits for the n-th request to this path and returns the data it sent. */
	private JSONObject awaitSent(String pathEnd, int n) throws Exception {
		// Waits up to 5000 ms for the n-th request; the exact count check then fails if the screen
		// had already sent more than n.
		ApiServer.Request r = run.await(pathEnd, n, 5000);
		assertEquals(n, count(pathEnd));
		return r.data();
	}

	/** Waits for at least n requests to this path and for the screen to stop sending more; returns the last one's data. */
	private JSONObject lastSent(String pathEnd, int n) throws Exception {
		// First waits up to 5 s until at least n requests exist, then asserts it in case the wait
		// timed out.
		run.until(5000, () -> count(pathEnd) >= n);
		assertTrue(count(pathEnd) >= n);
		// Settles 700 ms per round until a round adds no request, at most 20 rounds; for example a
		// screen that loads once on open and again when its category is selected goes from 1 to 2
		// in round one, and round two sees 2 both times and stops.
		int seen;
		int rounds = 0;
		do {
			seen = count(pathEnd);
			run.settle(700);
		} while (count(pathEnd) != seen && ++rounds < 20);
		// Reaching 20 rounds means the request count was still changing, so the returned data
		// could not be the final request.
		assertTrue("the screen keeps sending " + pathEnd, rounds < 20);
		// Returns the most recent request, not the n-th, because later requests reflect the
		// screen's settled state.
		return run.api.last(pathEnd).data();
	}

	/** Lets this much of the device's time pass on the main thread (players keep time by it). */
	private static void idleFor(long millis) {
		// Advances the main looper's clock and runs every task posted to it that falls due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void talentShowListsPhotosOfTheDefaultCategoryAndFiltersByGender() throws Exception {
		// Two categories with default 2; the first photo carries a voice note of duration 12,
		// which the list shows as 12", while the second has none.
		run.api.reply("serv_gethot.php", OK + "{\"default_category\":2,\"category_lists\":["
				+ "{\"category_id\":2,\"category_name\":\"最新\",\"category_displaynum\":2,\"category_type\":1},"
				+ "{\"category_id\":3,\"category_name\":\"才艺\",\"category_displaynum\":1,\"category_type\":1}],"
				+ "\"album\":[{\"pid\":11,\"nickname\":\"Lily\",\"note\":\"晚安\",\"url\":\"/img/p11.png\",\"audio_url\":\"/a/11.amr\",\"duration\":12},"
				+ "{\"pid\":12,\"nickname\":\"Mia\",\"note\":\"早安\",\"url\":\"/img/p12.png\"}]}}");
		// the "hotshow" link opens the talent show in the fragment host
		FragmentContainerActivity host = run.start(FragmentContainerActivity.class,
				new Intent().putExtra("className", HotPhotoFragment.class.getName()));
		// lastSent rather than awaitSent, because the screen sends this request more than once:
		// its first load, then the load for the selected default category.
		lastSent("serv_gethot.php", 1);
		// The first request's fields: fuid from the stored user, plus the fixed type, gender and
		// record count the screen opens with.
		JSONObject req = run.api.requests("serv_gethot.php").get(0).data();
		assertEquals(1001, req.getInt("fuid"));
		assertEquals(999, req.getInt("type"));
		assertEquals(2, req.getInt("gender"));
		assertEquals(24, req.getInt("recordnum"));
		// the server's default category is selected in the title gallery, which loads it
		assertEquals(2, run.api.last("serv_gethot.php").data().getInt("type"));
		assertTrue(AppRun.texts(host).toString(), AppRun.texts(host).containsAll(Arrays.asList("最新", "Lily", "晚安", "12\"", "Mia", "早安")));
		ListView list = (ListView) host.findViewById(R.id.lv_hotphoto_album);
		// Two photos fill one list row, so the adapter count minus footer rows is 1; the photo
		// click below uses the second slot of that row.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

		// boys only
		host.findViewById(R.id.btn_nav_right).performClick();
		// The gender dialog's btn_two triggers a new load whose gender is 1, and the nav button
		// then shows the boys label.
		Dialog genders = ShadowDialog.getLatestDialog();
		genders.findViewById(R.id.btn_two).performClick();
		assertEquals(1, lastSent("serv_gethot.php", count("serv_gethot.php") + 1).getInt("gender"));
		assertEquals(host.getString(R.string.select_gender_boy), text(host, R.id.btn_nav_right));

		// a photo opens the photo viewer at its place in the list
		list.getChildAt(0).findViewById(R.id.ll_album_item2).performClick();
		Intent photo = shadowOf(host).getNextStartedActivity();
		assertEquals(PhotoScrollActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("index", -1));
		assertEquals(3, photo.getIntExtra("phototype", 0));
	}

	@Test
	public void talentLeadListsMyVideosAndHandsBackTheOnePicked() throws Exception {
		// The profile fixture's data is overwritten with this user's uid and two videos; only the
		// first has praise and comment counts, which is where "4" and "2" come from.
		JSONObject profile = new JSONObject(AppRun.resource("replies/profile.json")).getJSONObject("serv_getprofile.php");
		profile.getJSONObject("data").put("uid", "1001").put("nickname", "Demo").put("media", new JSONArray(
				"[{\"pid\":31,\"type\":2,\"note\":\"街舞\",\"url\":\"/img/v31.png\",\"media_url\":\"/v/31.mp4\",\"praisenum\":4,\"commentnum\":2},"
				+ "{\"pid\":32,\"type\":2,\"note\":\"爵士\",\"url\":\"/img/v32.png\",\"media_url\":\"/v/32.mp4\"}]"));
		run.api.reply("serv_getprofile.php", profile.toString());
		TalentLead lead = run.start(TalentLead.class, new Intent());
		assertEquals(1001, awaitSent("serv_getprofile.php", 1).getInt("fuid"));
		assertTrue(AppRun.texts(lead).containsAll(Arrays.asList("街舞", "4", "2", "爵士")));
		ListView list = (ListView) lead.findViewById(R.id.lv_talent_lead);
		// The second slot of the first row is video 32; picking it sets RESULT_OK with that
		// MediaInfo and finishes the screen.
		list.getChildAt(0).findViewById(R.id.rl_show_item2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(lead).getResultCode());
		assertEquals(32, ((MediaInfo) shadowOf(lead).getResultIntent().getSerializableExtra("mediaInfo")).getMediaId());
		assertTrue(lead.isFinishing());

		// the voice-and-picture screen opens with its views and goes back
		AudioPicture picture = run.start(AudioPicture.class, new Intent());
		// Checks only that the layout inflated, then that the left nav button closes the screen.
		assertTrue(picture.findViewById(R.id.rl_audio_picture_play) != null);
		picture.findViewById(R.id.btn_nav_left).performClick();
		assertTrue(picture.isFinishing());
	}

	/** The device has a back and a front camera and room on its storage. */
	private static void device() {
		// Camera ids matter to the recording test: id 0 faces back and id 1 faces front, and the
		// registered StatFs blocks give the external storage free space.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** What the camera recorded at this path: a file, a frame for its thumbnail and a length the player reads. */
	private static void recorded(String path, int seconds) throws Exception {
		// 2048 zero bytes, so the file exists with non-zero length.
		FileOutputStream out = new FileOutputStream(path);
		out.write(new byte[2048]);
		out.close();
		// Metadata is keyed by the file path; the duration is in milliseconds, so 3 seconds is
		// stored as "3000".
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff3366cc);
		// The frame is keyed by time in microseconds, at the middle of the clip; 3 seconds gives 3
		// * 1000 * 1000 / 2 = 1,500,000.
		ShadowMediaMetadataRetriever.addFrame(path, seconds * 1000L * 1000 / 2, frame);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				RuntimeEnvironment.getApplication(), Uri.parse("file://" + path)),
				new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
	}

	/** Records for a little over three seconds on the recording screen and stops; returns the preview it opens. */
	private MediaActivityDemo recordThreeSeconds(MediaActivity rec) throws Exception {
		// The first tap starts recording; the timer reads elapsed/limit, with the 30-second limit
		// coming from the max_video extra.
		rec.findViewById(R.id.iv_take_pictrue).performClick();
		run.until(10000, () -> text(rec, R.id.tv_transcribe_time).startsWith("00:03"));
		assertEquals("00:03/00:30", text(rec, R.id.tv_transcribe_time));
		// back asks before the take is dropped; cancelling records on
		rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(rec.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The second tap stops recording and opens the preview with the whole seconds recorded,
		// then the recorder finishes.
		rec.findViewById(R.id.iv_take_pictrue).performClick();
		Intent preview = shadowOf(rec).getNextStartedActivity();
		assertEquals(MediaActivityDemo.class.getName(), preview.getComponent().getClassName());
		assertEquals(3, preview.getIntExtra("duration", 0));
		assertTrue(rec.isFinishing());
		// Registered only now because the recorder picks the path itself, and before the preview
		// starts, since the preview reads its thumbnail frame when it opens.
		recorded(preview.getStringExtra("path"), 3);
		return run.start(MediaActivityDemo.class, preview);
	}

	@Test
	public void withoutExternalStorageTheRecorderSaysSoAndCloses() throws Exception {
		// Storage reported as removed, so the recorder cannot save and must close with the
		// no-sdcard toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// a device starts no screen that finished in onCreate, so only create runs
		MediaActivity rec = Robolectric.buildActivity(MediaActivity.class, new Intent()).create().get();
		assertTrue(rec.isFinishing());
		assertEquals(rec.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecordedVideoIsPreviewedAndPublishedToTheUploadQueue() throws Exception {
		device();
		// the add tile of my videos opens the recorder with my length limit
		ActivityController<MediaActivity> screen = run.launch(MediaActivity.class, new Intent().putExtra("max_video", 30));
		MediaActivity rec = screen.get();
		FrameLayout preview = (FrameLayout) rec.findViewById(R.id.picture_surfaceview);
		assertTrue(preview.getChildAt(0) instanceof CameraVideoPreivew);
		// a dialog over it pauses it without stopping it: the camera view stays
		screen.pause().resume();
		assertTrue(preview.getChildAt(0) instanceof CameraVideoPreivew);
		// the front camera by default; switching goes to the back one, which keeps the choice
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		rec.findViewById(R.id.iv_camara_swith).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, LoginInfoStore.getInstance().getCameraMode());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.iv_flash_light).getVisibility());
		// Lets the camera switch finish before recording starts.
		run.settle(600);

		MediaActivityDemo demo = recordThreeSeconds(rec);
		// The thumbnail is the frame registered by recorded().
		assertTrue(((ImageView) demo.findViewById(R.id.iv_bitmap)).getDrawable() != null);
		// the take plays before it is kept
		demo.findViewById(R.id.video_play).performClick();
		ShadowVideoView take = (ShadowVideoView) Shadow.extract(
				demo.findViewById(R.id.play_myVideoView));
		// The shadow never prepares the video itself, so onPrepared is called by hand; START then
		// shows the take is playing from the preview intent's Uri.
		assertEquals(demo.getIntent().getData().toString(), take.getVideoURIString());
		take.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, take.getCurrentVideoState());
		demo.findViewById(R.id.bt_affirm).performClick();
		Intent publishIntent = shadowOf(demo).getNextStartedActivity();
		assertEquals(PutvideoActivity.class.getName(), publishIntent.getComponent().getClassName());
		assertEquals(3, publishIntent.getIntExtra("duration", 0));
		// bigmap is the path of a cover image the preview wrote, checked as a non-empty file.
		String cover = publishIntent.getStringExtra("bigmap");
		assertTrue(new File(cover).length() > 0);

		PutvideoActivity publish = run.start(PutvideoActivity.class, publishIntent);
		assertTrue(AppRun.texts(publish).containsAll(Arrays.asList("唱歌", "跳舞")));
		((EditText) publish.findViewById(R.id.et_video_discrible)).setText("第一支舞");
		GridView tags = (GridView) publish.findViewById(R.id.gv_tag);
		// Picking the grid's second tag is what the upload later sends as tags.
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		publish.findViewById(R.id.btn_nav_right).performClick();
		// Publishing asks for confirmation; the screen finishes only after the positive button,
		// once the settle has run.
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle(200);
		assertTrue(publish.isFinishing());

		// the upload service queues it and uploads the video with its cover
		run.api.reply("serv_uploadmedia.php", OK + "{\"pid\":77,\"media_url\":\"/v/77.mp4\",\"url\":\"/img/v77.png\"}}");
		// startServices runs the services the screens started; the upload service sends the video
		// as a multipart part named video.
		run.startServices();
		JSONObject sent = awaitSent("serv_uploadmedia.php", 1);
		assertEquals("跳舞", sent.getString("tags"));
		assertEquals("第一支舞", sent.getString("note"));
		assertEquals(3, sent.getInt("duration"));
		assertTrue(run.api.last("serv_uploadmedia.php").body.contains("name=\"video\""));
		// The queue keeps one row for this user, in state 1, with the note typed on the form.
		List<MediaRecord> queue = MediaDatabase
				.getInstance(RuntimeEnvironment.getApplication()).getVideosByUser(1001);
		assertEquals(1, queue.size());
		assertEquals(1, queue.get(0).getState());
		assertEquals("第一支舞", queue.get(0).getVideoDescribe());
	}

	/** A video of mine in the upload queue, in this state. */
	private static MediaRecord queued(int uid, String name, String tag, String note, int state) throws Exception {
		// Writes a 4096-byte video and a 40x40 JPEG cover under appDataDir/media, named by name,
		// then inserts a row in the given state; reusing a name overwrites its files.
		File dir = new File(AppConstants.appDataDir + "/media");
		dir.mkdirs();
		File video = new File(dir, name + ".mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[4096]);
		out.close();
		File cover = new File(dir, name + ".jpeg");
		out = new FileOutputStream(cover);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		MediaRecord record = new MediaRecord(uid, "0", cover.getPath(), tag,
				System.currentTimeMillis(), 4, 12, note, video.getPath(), 0, 0);
		record.setState(state);
		MediaDatabase.getInstance(RuntimeEnvironment.getApplication()).insertMedia(record, new VideoInfo());
		return record;
	}

	/** The upload share that the queue shows on the row with this tag, -1 when no row has it. */
	private static int uploadPercent(ListView list, String tag) {
		// Scans only rows currently laid out; a label such as "37%" loses its last character and
		// parses to 37.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (tag.equals(((TextView) row.findViewById(R.id.tv_tag)).getText().toString())) {
				String percent = ((TextView) row.findViewById(R.id.tv_upload_schedule)).getText().toString();
				return Integer.parseInt(percent.substring(0, percent.length() - 1));
			}
		}
		return -1;
	}

	@Test
	public void uploadQueueShowsMyVideosResumesAPausedOneAndClearsTheFinished() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two rows belong to this user (finished in state 1, paused in state 2) and one to user
		// 1002; only the first two should be listed.
		queued(1001, "done", "唱歌", "晚风", 1);
		MediaRecord paused = queued(1001, "paused", "跳舞", "早安", 2);
		queued(1002, "theirs", "聊天", "别人的", 2);
		// a 16 MB video, more than the connection holds, so its upload is seen running
		java.io.RandomAccessFile video = new java.io.RandomAccessFile(paused.getMediaPath(), "rw");
		video.setLength(16 << 20);
		video.close();
		paused.setSize(16 << 10);
		MediaDatabase.getInstance(RuntimeEnvironment.getApplication()).updateMedia(paused);
		// my card's upload manager asks the upload service for the queue
		MediaUploadManage manage = run.start(MediaUploadManage.class, new Intent());
		run.startServices();
		assertTrue(AppRun.texts(manage).toString(), AppRun.texts(manage).containsAll(Arrays.asList("#唱歌#", "上传完成", "#跳舞#", "续传")));
		assertTrue(!AppRun.texts(manage).contains("#聊天#"));

		// resuming the paused one uploads it
		run.api.reply("serv_uploadmedia.php", OK + "{\"pid\":78,\"media_url\":\"/v/78.mp4\"}}");
		ListView list = (ListView) manage.findViewById(R.id.lv_media_upload_menage);
		TextView resume = null;
		// Finds the state label of the paused row by its resume text; if several matched, the last
		// one would be used.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView state = (TextView) list.getChildAt(i).findViewById(R.id.tv_upload_state);
			if (state != null && "续传".equals(state.getText().toString())) {
				resume = state;
			}
		}
		// hold makes the stub withhold its reply, so the upload stays part way and shows a share
		// strictly between 0 and 100; release lets it finish.
		run.api.hold("serv_uploadmedia.php");
		resume.performClick();
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle(200);
		run.startServices();
		assertTrue("timed out: the running upload's share", run.until(8000, () -> {
			int percent = uploadPercent(list, "#跳舞#");
			return percent > 0 && percent < 100;
		}));
		run.api.release("serv_uploadmedia.php");
		JSONObject sent = awaitSent("serv_uploadmedia.php", 1);
		assertEquals("早安", sent.getString("note"));
		assertEquals("跳舞", sent.getString("tags"));
		// Once the reply arrives the row reaches 100% and no row offers resume any more.
		assertTrue("timed out: the finished upload at 100%", run.until(8000, () -> uploadPercent(list, "#跳舞#") == 100));
		assertTrue(AppRun.texts(manage).toString(), !AppRun.texts(manage).contains("续传"));

		// "clear the finished ones" leaves nothing of mine, and the other user's video stays
		manage.findViewById(R.id.btn_nav_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_women).performClick();
		run.startServices();
		MediaDatabase db = MediaDatabase.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getVideosByUser(1001).size());
		assertEquals(1, db.getVideosByUser(1002).size());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void anEventEntrysPhotoAndVideoUploadsReachItsApplyForm() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The event needs 1 to 3 photos and 1 to 2 videos, with videos of at most 30 seconds.
		ActivityDetail event = ActivityDetail.fromJson(
				"{\"aid\":6,\"title\":\"夏日舞赛\",\"has_photo\":1,\"min_photo_num\":1,\"max_photo_num\":3,"
				+ "\"has_video\":1,\"min_video_num\":1,\"max_video_num\":2,\"max_video_duration\":30}");
		ApplyActivity apply = run.start(ApplyActivity.class, new Intent().putExtra("aid", 6).putExtra("activityInfo", event));
		((EditText) apply.findViewById(R.id.ed_des)).setText("我来跳舞");
		// Applying before any upload sends nothing, since the minimums of one photo and one video
		// are not met.
		apply.findViewById(R.id.btn_activity_apply).performClick();
		assertEquals(0, count("serv_applyact.php"));

		// a photo published for the event's form goes up through the upload service
		MediaRecord photo = queued(1001, "photo", "", "", 4);
		run.api.reply("serv_uploadphoto.php", OK + "{\"pid\":51,\"url\":\"/img/p51.png\",\"bigurl\":\"/img/p51b.png\"}}");
		PictrueUploadActivity pictureForm = run.start(PictrueUploadActivity.class,
				new Intent().putExtra("picPath", photo.getImagePath()).putExtra("isPutvideo", 3).putExtra("aid", 6));
		// Picking iv_sina adds share target 5; peekNextStartedService reads the intent without
		// removing it, so startServices still runs it.
		pictureForm.findViewById(R.id.iv_sina).performClick();
		pictureForm.findViewById(R.id.btn_nav_right).performClick();
		run.settle(200);
		// with the Sina icon picked, the upload shares to Sina
		assertEquals(Arrays.asList(5), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
				.getSerializableExtra("shareTo"));
		run.startServices();
		// The aid extra from the form reaches the upload request.
		assertEquals(6, awaitSent("serv_uploadphoto.php", 1).getInt("aid"));

		// and so does a video recorded for it
		MediaRecord video = queued(1001, "entry", "", "", 4);
		run.api.reply("serv_uploadmedia.php", OK + "{\"pid\":88,\"media_url\":\"/v/88.mp4\",\"url\":\"/img/v88.png\"}}");
		PutvideoActivity publish = run.start(PutvideoActivity.class, new Intent().putExtra("path", video.getMediaPath())
				.putExtra("bigmap", video.getImagePath()).putExtra("duration", 12).putExtra("aid", 6));
		publish.findViewById(R.id.btn_nav_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle(200);
		run.startServices();
		JSONObject sent = awaitSent("serv_uploadmedia.php", 1);
		assertEquals(6, sent.getInt("aid"));
		assertEquals(12, sent.getInt("duration"));
		// Gives the upload results time to reach the apply form before it is submitted again.
		run.settle(500);

		run.api.reply("serv_applyact.php", OK + "{}}");
		apply.findViewById(R.id.btn_activity_apply).performClick();
		sent = awaitSent("serv_applyact.php", 1);
		// pids and mids are the ids from the photo and video upload replies (51 and 88), which
		// shows both uploads reached the form, and the form then sets result code 101.
		assertEquals("51", sent.getString("pids"));
		assertEquals("88", sent.getString("mids"));
		assertEquals(101, shadowOf(apply).getResultCode());
	}

	@Test
	@Config(qualifiers = "w320dp-h1200dp") // room for the comments under the video
	public void playerPlaysAVideoAndTakesAPraiseAndAComment() throws Exception {
		// An absolute URL on the stub, so the player's video Uri can be compared with it exactly.
		String video = run.api.url() + "/v/31.mp4";
		run.api.reply("serv_getalbumcomment.php", OK + "{\"pid\":31,\"media_url\":\"" + video + "\",\"url\":\"/img/v31.png\","
				+ "\"note\":\"街舞\",\"nickname\":\"Lily\",\"uid\":2002,\"praisenum\":4,\"commentnum\":1,\"relation\":0,\"msgnum\":1,"
				+ "\"comment\":[{\"comment_id\":1,\"uid\":1002,\"nickname\":\"Tom\",\"note\":\"帅\",\"buid\":2002,\"bnickname\":\"Lily\"}]}}");
		// The play report reply is queued before the player starts, because the report is sent as
		// soon as the video is prepared.
		run.api.reply("serv_report_uploadmedia_status.php", OK + "{}}");
		// a video cell on Lily's card opens the player
		PlayerActivity player = run.start(PlayerActivity.class, new Intent().putExtra("videoId", 31).putExtra("userId", 2002));
		JSONObject req = awaitSent("serv_getalbumcomment.php", 1);
		assertEquals(31, req.getInt("pid"));
		assertEquals(0, req.getInt("startindex"));
		// "(1)" is the comment count and "4" the praise count from the reply.
		assertTrue(AppRun.texts(player).containsAll(Arrays.asList("街舞", "(1)", "4", "Tom")));
		MyVideoView videoView = (MyVideoView) player.findViewById(R.id.player_myVideoView);
		ShadowVideoView shadowVideo = (ShadowVideoView) Shadow.extract(videoView);
		assertEquals(video, shadowVideo.getVideoURIString());

		// once the video is ready it plays, the cover goes and the play is reported
		shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		assertEquals(View.GONE, player.findViewById(R.id.iv_videobg).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_video_controller).getVisibility());
		assertEquals("31", awaitSent("serv_report_uploadmedia_status.php", 1).getString("mid"));

		// full screen hides the title bar, and back again
		player.findViewById(R.id.diaplay_mode).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.player_titile).getVisibility());
		player.findViewById(R.id.diaplay_mode).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_titile).getVisibility());

		// a praise counts at once and can't be given twice
		run.api.reply("serv_interact.php", "{\"status\":{\"statuscode\":0,\"message\":\"赞了\"},\"data\":{}}");
		player.findViewById(R.id.fl_photoscroll_praise).performClick();
		req = awaitSent("serv_interact.php", 1);
		assertEquals("praisemedia", req.getString("type"));
		assertEquals(31, req.getInt("pid"));
		assertEquals(2002, req.getInt("fuid"));
		assertEquals("5", text(player, R.id.tv_photoscroll_praise_number));
		assertTrue(!player.findViewById(R.id.fl_photoscroll_praise).isEnabled());

		// a comment goes to the video's owner and reloads the comments
		run.api.reply("serv_commentalbum.php", OK + "{}}");
		// Queued before the comment is sent, so the reload that follows gets two comments and a
		// count of 2.
		run.api.reply("serv_getalbumcomment.php", OK + "{\"pid\":31,\"media_url\":\"" + video + "\",\"note\":\"街舞\","
				+ "\"nickname\":\"Lily\",\"uid\":2002,\"praisenum\":5,\"commentnum\":2,\"relation\":1,\"msgnum\":2,\"comment\":["
				+ "{\"comment_id\":2,\"uid\":1001,\"nickname\":\"Demo\",\"note\":\"真棒\",\"buid\":2002,\"bnickname\":\"Lily\"},"
				+ "{\"comment_id\":1,\"uid\":1002,\"nickname\":\"Tom\",\"note\":\"帅\",\"buid\":2002,\"bnickname\":\"Lily\"}]}}");
		player.findViewById(R.id.fl_photoscroll_comment).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_share_media_content)).setText("真棒");
		box.findViewById(R.id.bt_send).performClick();
		req = awaitSent("serv_commentalbum.php", 1);
		assertEquals("真棒", req.getString("note"));
		assertEquals(2002, req.getInt("buid"));
		assertEquals("Lily", req.getString("bnickname"));
		// auid is the stored user, while buid and bnickname are the video owner's values from the
		// loaded reply.
		assertEquals(1001, req.getInt("auid"));
		awaitSent("serv_getalbumcomment.php", 2);
		assertEquals("(2)", text(player, R.id.video_comment_number));
		assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).containsAll(Arrays.asList("Demo", "Tom")));
	}

	@Test
	public void aRecordedVoicePlaysToItsEndOnThePublishForm() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaRecord photo = queued(1001, "voice", "", "", 4);
		String voice = photo.getMediaPath().replace(".mp4", ".aac");
		new File(photo.getMediaPath()).renameTo(new File(voice));
		ShadowMediaPlayer.MediaInfo fourSeconds = new ShadowMediaPlayer.MediaInfo(4000, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), fourSeconds);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				RuntimeEnvironment.getApplication(), Uri.parse("file://" + voice)), fourSeconds);
		// the picture-with-voice form that the recorder screen opens
		PictrueUploadActivity form = run.start(PictrueUploadActivity.class,
				new Intent().putExtra("audiopath", voice).putExtra("picPath", photo.getImagePath()));
		// 4000 ms is shown as 4".
		assertEquals("4\"", text(form, R.id.tv_audio_text));
		View icon = form.findViewById(R.id.picture_audio_bit);
		form.findViewById(R.id.tv_auido_play).performClick();
		// After 1 s of playing, 3 s remain; the pause tap holds the position through 1.5 s idle,
		// and after resuming, 3.5 s idle exceeds the 3 s left, so playback completes.
		idleFor(1000);
		assertEquals(R.drawable.pause, shadowOf(icon.getBackground()).getCreatedFromResId());
		// playing: a tap pauses, the next one goes on
		form.findViewById(R.id.tv_auido_play).performClick();
		assertEquals(R.drawable.play, shadowOf(icon.getBackground()).getCreatedFromResId());
		idleFor(1500);
		form.findViewById(R.id.tv_auido_play).performClick();
		assertEquals(R.drawable.pause, shadowOf(icon.getBackground()).getCreatedFromResId());
		idleFor(3500);
		// it ran to its end: the length shows again with the play icon
		assertEquals("4\"", text(form, R.id.tv_audio_text));
		assertEquals(R.drawable.play, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aTalentShowPhotosVoiceNotePlaysAndPauses() throws Exception {
		// 12000 ms long with a 100 ms preparation delay, which the first 500 ms idle covers.
		String voice = run.api.url() + "/a/11.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				RuntimeEnvironment.getApplication(), Uri.parse(voice)),
				new ShadowMediaPlayer.MediaInfo(12000, 100));
		// the talent show keeps its photos for the viewer, which opens at the one tapped
		ItemCache.setItems(new ArrayList<AlbumPhoto>(Arrays.asList(AlbumPhoto.fromJson(
				"{\"pid\":11,\"uid\":2001,\"nickname\":\"Lily\",\"note\":\"晚安\",\"url\":\"/img/p11.png\",\"audio_url\":\"" + voice
				+ "\",\"duration\":12}"))));
		PhotoScrollActivity viewer = run.start(PhotoScrollActivity.class, new Intent().putExtra("index", 0).putExtra("phototype", 3));
		viewer.findViewById(R.id.player).performClick();
		idleFor(500);
		// AudioPlayer is a single shared instance, so the test reads the same player the viewer
		// uses.
		AudioPlayer voicePlayer = AudioPlayer.getInstance();
		assertTrue(voicePlayer.isPlaying());
		assertTrue(viewer.findViewById(R.id.iv_player).isSelected());
		idleFor(2000);
		// Playback started within the first 500 ms, so 2000 ms more puts the position at 2000 or
		// beyond.
		assertTrue(voicePlayer.getPosition() >= 2000);
		viewer.findViewById(R.id.player).performClick();
		assertTrue(!voicePlayer.isPlaying());
		assertTrue(!viewer.findViewById(R.id.iv_player).isSelected());
		// on again, to the end of the note
		viewer.findViewById(R.id.player).performClick();
		assertTrue(voicePlayer.isPlaying());
		// At most about 2.5 s had played before the pause, so 11000 ms of playing passes the 12000
		// ms end and the player stops.
		idleFor(11000);
		assertTrue(!voicePlayer.isPlaying());
		assertTrue(!viewer.findViewById(R.id.iv_player).isSelected());
	}
}
