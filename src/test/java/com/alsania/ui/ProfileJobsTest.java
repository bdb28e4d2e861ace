/*
 * Robolectric tests that drive the profile screens: a user's card, profile editing, score tabs,
 * album photos, camera and gallery pictures, privileges and honour lists. Each test runs against
 * the test server held by `run`, which answers each request path from the profile reply set unless
 * the test overrides it with `run.api.reply`. A test starts an activity, waits for the requests it
 * expects and checks their fields, then checks the texts on screen and follows each screen that
 * opens through `run.next`. Overrides are registered before the screen that sends that request
 * starts, and waits (`await`, `until`) always come before text checks because replies arrive
 * asynchronously. Helpers such as `openCard`, `openOwnCard`, `rowTexts`, `answer` and `tapRow`
 * share `run` and the `own` field.
 */
package com.alsania.ui;

import static com.alsania.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.model.UserInfo;
import com.alsania.service.UploadService;
import com.alsania.ui.photo.SharePhotoActivity;
import com.alsania.ui.takepicture.PictureAcitivityPreview;
import com.alsania.ui.takepicture.TakePictureActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.talent.show.AudioPlayer;
import com.alsania.view.CardPrivilegeVipItem;
import com.alsania.net.RoomResponseParser;
import com.hailang.ui.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J31-J37: a user's card, profile editing, album and photos, pictures, honours. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Made fresh for every test in setUp and stopped in tearDown; it starts screens, collects
	 * their texts and holds the test server as `run.api`.
	 */
	private AppRun run;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The application context used for the prefs and as the context of every intent the tests
		// build.
		app = RuntimeEnvironment.getApplication();
		// what the login reply stores: the user and the card's achievement switches
		AppPrefs.saveUserInfo(app, UserInfo.fromJson(new JSONObject()
				.put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo").toString()));
		AppPrefs.saveAchieveSwitches(app, "1,2,3");
		// Created only after the prefs are written, so the first screen it opens already finds the
		// logged-in user. The file name picks the reply set whose per-path entries `openOwnCard`
		// and the privileges test read and then override.
		run = new AppRun("profile.json");
	}

	@After
	public void tearDown() {
		// The run is stopped first. The three resets that follow clear static test hooks on the
		// Weixin and QQ SDK classes, which would otherwise carry one test's client, login and
		// share results into the next test.
		run.stop();
		WXAPIFactory.setTestClient(false, 0);
		Tencent.setTestLoginResult(null);
		Tencent.setTestShareResult(null);
	}

	/** Another user's card as ChatActivity opens it (extra "id"). */
	private CardActivity openCard(int id) throws Exception {
		Intent intent = new Intent(app, CardActivity.class);
		// This is the only extra, so the card treats the user as someone else rather than as the
		// logged-in 1001.
		intent.putExtra("id", id);
		final CardActivity card = run.start(CardActivity.class, intent);
		// Waits for the profile request to go out; the reply is applied later, which is why the
		// `until` below keeps polling.
		run.await("serv_getprofile.php", 5000);
		// The null check comes first, so the wait simply retries until both the layout and a
		// non-empty nickname from the reply are in place.
		assertTrue("timed out: the profile shown", run.until(8000, () -> card.findViewById(R.id.tv_user_nickname) != null
				&& text(card, R.id.tv_user_nickname).length() > 0));
		return card;
	}

	/** The list's rows below the header, scrolled into view. */
	private List<String> rowTexts(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_card_photo);
		// The header count is the list position of the first data row, so this scrolls that row
		// into view and lets it be laid out.
		list.setSelection(list.getHeaderViewsCount());
		// Gives the scroll and the row binding time to run before the texts are read.
		run.settle(300);
		// Collects every visible text of the screen, header views included, not only the rows.
		return AppRun.texts(a);
	}

	@Test
	public void userCardShowsProfileAchievementsAndFollows() throws Exception {
		CardActivity card = openCard(2002);
		// The id passed in `openCard` must come back as `fuid` in the profile request.
		assertEquals(2002, run.api.last("serv_getprofile.php").data().getInt("fuid"));
		List<String> texts = AppRun.texts(card);
		assertTrue(texts.toString(), texts.contains("Lily"));
		assertTrue(texts.contains("深圳"));
		assertTrue(texts.contains("34")); // fans
		assertTrue(texts.contains("(1)")); // photo count on the photo tab

		card.findViewById(R.id.user_card_archive_tab).performClick();
		// Opening the archive tab sends the room info request for the same user.
		assertEquals(2002, run.await("serv_getuserroominfo.php", 5000).data().getInt("fuid"));
		// Each poll calls rowTexts, which scrolls and settles for 300 ms again, so rows bound late
		// are still picked up.
		assertTrue("timed out: the achievement rows", run.until(8000, () -> rowTexts(card).contains("明星等级")));
		texts = rowTexts(card);
		// the army badge and the star row come from the room info reply (army_name, anchor_info)
		assertTrue(texts.toString(), texts.contains("星辰"));
		assertTrue(texts.contains("明星等级"));
		assertTrue(texts.contains("还差120乐钻"));
		assertTrue(texts.contains("还差9朵鲜花"));
		// The empty-army text must be missing, since the reply names an army.
		assertFalse(texts.contains("暂无军团"));
		card.findViewById(R.id.ll_achieve_myarmy).performClick();
		// `run.next` returns the next screen started within 5 s; here it is the one opened by the
		// army badge.
		Activity army = run.next(5000);
		assertTrue(army instanceof TeamPersonActivity);
		assertEquals(31, army.getIntent().getIntExtra("jid", 0));
		// the profile screen still shows her nickname after the achievement data came in
		card.findViewById(R.id.btn_user_card_bottom_info).performClick();
		Activity profile = run.next(5000);
		assertEquals("Lily", ((TextView) profile.findViewById(R.id.tv_profile_item_nickname)).getText().toString());

		card.findViewById(R.id.bt_user_card_bottom_attention).performClick();
		// Follow is sent as `type` 1 with the card's user as `fuid`.
		JSONObject follow = run.await("serv_updatefriendship.php", 5000).data();
		assertEquals(2002, follow.getInt("fuid"));
		assertEquals(1, follow.getInt("type"));
		// After a successful follow the follow button is hidden and the followed label shows in
		// its place.
		assertTrue("timed out: the followed mark", run.until(8000, () -> card.findViewById(R.id.bt_user_card_bottom_attention).getVisibility() == View.GONE));
		assertTrue(AppRun.texts(card).contains("已关注"));
	}

	/** Hands the result of a screen started for result back to its caller, as the system would. */
	private void answer(Activity caller, Activity callee) {
		// The shadow exposes the result code and intent that the callee set before finishing.
		ShadowActivity result = shadowOf(callee);
		// A result is only final once the callee is finishing, so this check keeps the hand-back
		// from using a result that is not set yet.
		assertTrue(callee.isFinishing());
		// The callee's own intent serves as the request, so the caller's onActivityResult runs
		// with the callee's code and data.
		shadowOf(caller).receiveResult(callee.getIntent(), result.getResultCode(), result.getResultIntent());
		// Lets any request or UI update started by the caller's result handling run before the
		// test goes on.
		run.settle(300);
	}

	private void pick(Activity select, int position) {
		ListView list = (ListView) select.findViewById(R.id.lv_profile_select);
		// The click has no row view; position and id are the same index, so the screen has to act
		// on the position alone.
		list.performItemClick(null, position, position);
		// Gives the screen time to load the next level's list before the test reads it.
		run.settle(200);
	}

	/**
	 * Holds the own-profile reply built by `openOwnCard`; editMyNicknameAndRegion copies it to
	 * make the renamed reply, so it is only set after `openOwnCard` has run.
	 */
	private JSONObject own;

	/** My own card as Home's fifth tab hosts it (UserCardFragment.newInstance(uid, 1, true)). */
	private CardActivity openOwnCard() throws Exception {
		// Starts from the default profile reply, so every other field the card shows is unchanged.
		own = new JSONObject(AppRun.resource("replies/profile.json")).getJSONObject("serv_getprofile.php");
		// Matches the reply to the logged-in user from setUp (uid 1001, nickname "Demo"), so the
		// card shows it as my own. The uid is a string here, as in that reply.
		own.getJSONObject("data").put("uid", "1001").put("nickname", "Demo").put("gender", "1");
		// Registered before the card starts, so its first profile request already gets this reply.
		run.api.reply("serv_getprofile.php", own.toString());
		Intent intent = new Intent(app, CardActivity.class);
		// `tab` 1 and `isTab` true mirror the fragment arguments named in the doc comment above.
		intent.putExtra("id", 1001).putExtra("tab", 1).putExtra("isTab", true);
		final CardActivity card = run.start(CardActivity.class, intent);
		run.await("serv_getprofile.php", 5000);
		// Waits for "Demo" itself rather than any text, so a nickname still left from the default
		// reply does not count.
		assertTrue("timed out: my profile shown", run.until(8000, () -> card.findViewById(R.id.tv_user_nickname) != null
				&& "Demo".equals(text(card, R.id.tv_user_nickname))));
		return card;
	}

	@Test
	public void editMyNicknameAndRegion() throws Exception {
		final CardActivity card = openOwnCard();
		card.findViewById(R.id.btn_nav_right_more).performClick();
		final ProfileActivity profile = (ProfileActivity) run.next(5000);
		assertEquals("Demo", ((TextView) profile.findViewById(R.id.tv_profile_item_nickname)).getText().toString());
		// The city row shows the province and city separated by a space.
		assertEquals("广东 深圳", ((TextView) profile.findViewById(R.id.tv_profile_item_city)).getText().toString());

		profile.findViewById(R.id.rl_profile_item_nickname).performClick();
		Activity edit = run.next(5000);
		assertEquals("Demo", ((EditText) edit.findViewById(R.id.et_edit_contxt)).getText().toString());
		((EditText) edit.findViewById(R.id.et_edit_contxt)).setText(" Demo2 ");
		edit.findViewById(R.id.btn_nav_right).performClick();
		// The update request only goes out once the profile screen takes the edit screen's result,
		// so the result is handed back before awaiting it.
		answer(profile, edit);
		JSONObject nick = run.await("serv_updateprofile.php", 5000).data();
		assertEquals("username", nick.getString("field"));
		assertEquals("Demo2", nick.getString("username"));
		assertTrue("timed out: the new nickname", run.until(8000, () -> "Demo2".equals(text(profile, R.id.tv_profile_item_nickname))));
		// Besides the label, the stored user info is updated too.
		assertEquals("Demo2", AppPrefs.getUserInfo(app).getNickname());

		// region: province, city and zone from the asset database
		profile.findViewById(R.id.rl_profile_item_city).performClick();
		Activity select = run.next(5000);
		assertTrue(AppRun.texts(select).contains("江苏省"));
		// The positions depend on the order of the asset database's lists; each pick replaces the
		// list on the same screen with the next level.
		pick(select, 2);
		assertTrue(AppRun.texts(select).contains("苏州市"));
		pick(select, 1);
		assertTrue(AppRun.texts(select).contains("吴中区"));
		pick(select, 1);
		// After the third level the select screen finishes, and its result is handed back like the
		// nickname's.
		answer(profile, select);
		// Only the city name is shown after a region pick, unlike the "province city" text the
		// reply gave at first.
		assertTrue("timed out: the new city", run.until(8000, () -> "苏州市".equals(text(profile, R.id.tv_profile_item_city))));
		JSONObject region = run.api.last("serv_updateprofile.php").data();
		// The region is sent as one hyphen-joined value with the three picked levels in order.
		assertEquals("32-3205-320506", region.getString("location"));

		// back on the card, which takes the result and loads the profile again
		JSONObject renamed = new JSONObject(own.toString());
		renamed.getJSONObject("data").put("nickname", "Demo2");
		// Registered before going back, so the reload started by the card's result handling gets
		// the renamed profile.
		run.api.reply("serv_getprofile.php", renamed.toString());
		// A snapshot of the request count, so the wait below can tell a new profile load from the
		// first one.
		final int loads = run.api.requests().size();
		profile.findViewById(R.id.btn_nav_left).performClick();
		answer(card, profile);
		assertTrue("timed out: the card reloaded", run.until(8000, () -> run.api.requests().size() > loads && "Demo2".equals(text(card, R.id.tv_user_nickname))));
		// The card's title follows the reloaded nickname as well.
		assertEquals("Demo2", text(card, R.id.tv_nav_title));
	}

	@Test
	public void profileValuesShowEachScoreTab() throws Exception {
		// The first score tab gets this reply; its category 2 matches the one the screen asks for.
		run.api.reply("serv_getrankdetail.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},"
				+ "\"data\":{\"category\":2,\"totalscore\":88,\"totalrankdesc\":\"第5名\",\"last_totalscore\":80,"
				+ "\"changescore\":8,\"dateline\":1500000000}}");
		Intent intent = new Intent(app, ProfileValueActivity.class);
		// These are the extras the screen reads for the user, gender and starting score kind.
		intent.putExtra("id", 2002).putExtra("gender", 2).putExtra("flag", 2);
		final Activity values = run.start(ProfileValueActivity.class, intent);
		JSONObject first = run.await("serv_getrankdetail.php", 5000).data();
		assertEquals(2002, first.getInt("fuid"));
		// The starting tab asks for category 2.
		assertEquals(2, first.getInt("category"));
		assertTrue("timed out: the score", run.until(8000, () -> AppRun.texts(values).contains("88分")));
		List<String> texts = AppRun.texts(values);
		assertTrue(texts.toString(), texts.contains("88分"));
		assertTrue(texts.contains("第5名"));
		assertFalse(texts.contains("财力值")); // another user's card has no money tab

		// Replaces the rank reply before the tab tap, so the second request gets category 3's
		// score.
		run.api.reply("serv_getrankdetail.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},"
				+ "\"data\":{\"category\":3,\"totalscore\":42,\"totalrankdesc\":\"第9名\",\"dateline\":1500000000}}");
		int before = run.api.requests().size();
		android.view.ViewGroup segments = (android.view.ViewGroup) values.findViewById(R.id.cs_profile_value_segment);
		// The second child of the segment control is the affinity tab.
		segments.getChildAt(1).performClick();
		assertTrue("timed out: the affinity score", run.until(8000, () -> AppRun.texts(values).contains("42分")));
		// Switching tabs must send exactly one request, no more.
		assertEquals(before + 1, run.api.requests().size());
		assertEquals(3, run.api.last("serv_getrankdetail.php").data().getInt("category"));
	}

	/** Lily's card opens on her photos; tapping her second photo opens the photo screen. */
	private PhotoScrollActivity openLilysSecondPhoto(final CardActivity card) throws Exception {
		ListView list = (ListView) card.findViewById(R.id.lv_card_photo);
		assertTrue("timed out: her photos", run.until(8000, () -> rowTexts(card).contains("海边")));
		// Header count minus first visible position gives the child index of the first data row
		// among the laid-out children.
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// The second picture cell of that row opens the second photo.
		row.findViewById(R.id.fl_second_pic).performClick();
		PhotoScrollActivity photo = (PhotoScrollActivity) run.next(5000);
		// Gives the photo screen time to bind its photo, praise count and voice row.
		run.settle(1200);
		return photo;
	}

	@Test
	public void albumPhotoPraiseAndVoiceNote() throws Exception {
		String voice = "http://127.0.0.1/voice/502.amr";
		// Registers a 12000 ms clip for the voice URL so the media player shadow can prepare it;
		// the album shows that length as 12".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(12000, 0));
		final CardActivity card = openCard(2002); // a woman's card opens on her photos
		JSONObject album = run.await("serv_getalbum.php", 5000).data();
		assertEquals(2002, album.getInt("fuid"));
		// The album's first page starts at index 0.
		assertEquals(0, album.getInt("startindex"));
		assertTrue("timed out: her photos", run.until(8000, () -> rowTexts(card).contains("海边")));
		List<String> texts = rowTexts(card);
		assertTrue(texts.toString(), texts.contains("12\""));
		assertTrue(texts.contains("海边"));

		final PhotoScrollActivity photo = openLilysSecondPhoto(card);
		texts = AppRun.texts(photo);
		// The photo index over the album total: the second of two photos.
		assertTrue(texts.toString(), texts.contains("2/2"));
		assertTrue(texts.contains("5"));

		photo.findViewById(R.id.fl_photoscroll_praise).performClick();
		JSONObject praise = run.await("serv_interact.php", 5000).data();
		// Praise is sent with the photo id `pid`.
		assertEquals(502, praise.getInt("pid"));
		assertEquals("praisephoto", praise.getString("type"));
		// The count goes from 5 to 6 after a successful praise.
		assertTrue("timed out: one more praise", run.until(8000, () -> AppRun.texts(photo).contains("6")));
		// The praise button is disabled afterwards, so the same photo cannot be praised twice.
		assertFalse(photo.findViewById(R.id.fl_photoscroll_praise).isEnabled());

		// the voice note plays through the app's AudioPlayer
		assertEquals(View.VISIBLE, photo.findViewById(R.id.layout_player).getVisibility());
		photo.findViewById(R.id.player).performClick();
		// AudioPlayer is a singleton, so the playing state is read from it rather than from the
		// screen.
		assertTrue("timed out: the voice note playing", run.until(8000, () -> AudioPlayer.getInstance().isPlaying()));
		assertTrue(photo.findViewById(R.id.iv_player).isSelected());
		photo.findViewById(R.id.player).performClick();
		// Checked without a wait, so a second tap stops playback at once.
		assertFalse(AudioPlayer.getInstance().isPlaying());
	}

	@Test
	public void aPhotoOpenedByItsExtrasShowsItsOwnPraiseAndCommentCounts() throws Exception {
		// Every extra is a string, including the numbers, as the screen receives them.
		Intent intent = new Intent(app, PhotoScrollActivity.class).putExtra("pid", "502").putExtra("fuid", "2002")
				.putExtra("actionid", "0").putExtra("fnickname", "Lily").putExtra("favatar", "/img/a.png")
				.putExtra("url", "/img/p502.png").putExtra("bigurl", "/img/p502b.png").putExtra("praisenum", "9")
				.putExtra("commentnum", "4").putExtra("note", "海边");
		PhotoScrollActivity photo = run.start(PhotoScrollActivity.class, intent);
		// No request is awaited: the counts come from the extras alone, straight after the start.
		assertEquals("9", text(photo, R.id.tv_photoscroll_praise_number));
		assertEquals("4", text(photo, R.id.tv_photoscroll_comment_number));
	}

	/** The device camera: focus succeeds at once and the shot is a real JPEG. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The real camera object, handed back to each callback as the platform would.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Reports focus success at once, so the activity's focus-then-shoot path goes on
			// without delay.
			callback.onAutoFocus(true, camera);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A 64x48 blue bitmap compressed as a JPEG at quality 90, so the preview screen gets
			// bytes it can decode into a drawable.
			Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			shot.eraseColor(Color.BLUE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Only the JPEG callback is called; the shutter and raw callbacks are never invoked.
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void takePictureAndUploadIt() throws Exception {
		// The picture path needs external storage mounted; without it the picture would not be
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		run.api.reply("serv_uploadphoto.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},"
				+ "\"data\":{\"pid\":601,\"uid\":1001,\"url\":\"/img/p601.png\"}}");
		final CardActivity card = openOwnCard();
		// My own card opened on tab 1, so the photo tab is opened by hand and its album request
		// awaited.
		card.findViewById(R.id.user_card_photo_tab).performClick();
		run.await("serv_getalbum.php", 5000);
		ListView list = (ListView) card.findViewById(R.id.lv_card_photo);
		assertTrue("timed out: my photos", run.until(8000, () -> rowTexts(card).contains("海边")));
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		row.findViewById(R.id.fl_first_pic).performClick(); // my album's add-photo slot
		Activity take = run.next(5000);

		// the preview surface comes up, then the shutter
		SurfaceView surface = (SurfaceView) take.findViewById(R.id.picture_surfaceview);
		// Robolectric never creates a real surface, so the test fires the holder's callbacks
		// itself.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks while handling
		// surfaceCreated does not break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		take.findViewById(R.id.iv_take_pictrue).performClick();
		Activity preview = run.next(5000);
		// The camera screen finishes once it hands the picture to the preview.
		assertTrue(take.isFinishing());
		String picPath = preview.getIntent().getStringExtra("picPath");
		// The file at `picPath` holds the JPEG written by DeviceCamera.
		assertTrue(new File(picPath).length() > 0);
		assertTrue(((ImageView) preview.findViewById(R.id.iv_picture_preview)).getDrawable() != null);

		preview.findViewById(R.id.iv_picture_skip).performClick(); // no voice note
		Activity upload = run.next(5000);
		((EditText) upload.findViewById(R.id.et_video_discrible)).setText("新照片");
		GridView tags = (GridView) upload.findViewById(R.id.gv_tag);
		// The tag at grid position 1 is the one sent as `tags`.
		tags.performItemClick(null, 1, 1);
		upload.findViewById(R.id.btn_nav_right).performClick();
		// Peeking leaves the started service queued, so `run.startServices` below can still create
		// it.
		Intent service = shadowOf(app).peekNextStartedService();
		assertEquals("com.alsania.upload.AUDIO", service.getAction());
		// The extra key "phontPath" is checked exactly as the app spells it.
		assertEquals(picPath, service.getStringExtra("phontPath"));
		assertEquals("风景", service.getStringExtra("tags"));
		assertEquals("新照片", service.getStringExtra("note"));

		// the upload service sends the picture to the server
		assertTrue(run.startServices().get(0) instanceof UploadService);
		stubserver.ApiServer.Request sent = run.await("serv_uploadphoto.php", 8000);
		JSONObject fields = sent.data();
		assertEquals("新照片", fields.getString("note"));
		assertEquals("风景", fields.getString("tags"));
		// The raw body carries a multipart part with a file name, i.e. the picture's bytes.
		assertTrue(sent.body.contains("filename=")); // the picture itself
	}

	@Test
	public void pickPictureFromGallery() throws Exception {
		// Writes a small JPEG into the app's external files dir to serve as the picked picture.
		File picked = new File(app.getExternalFilesDir(null), "beach.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Activity take = run.start(TakePictureActivity.class);
		take.findViewById(R.id.iv_take_location_pictrue).performClick();
		// The gallery is not an app screen, so its intent is taken from the queue instead of
		// through `run.next`.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeds the gallery's answer back as a file URI; the screen then opens the preview for
		// that file.
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Activity preview = run.next(5000);
		assertTrue(preview instanceof PictureAcitivityPreview);
		assertTrue(new File(preview.getIntent().getStringExtra("picPath")).exists());
		assertTrue(take.isFinishing());
	}

	@Test
	public void reportAndShareAPhoto() throws Exception {
		CardActivity card = openCard(2002);
		run.await("serv_getalbum.php", 5000);
		PhotoScrollActivity photo = openLilysSecondPhoto(card);

		// more menu: download, follow, report
		photo.findViewById(R.id.btn_nav_right_more).performClick();
		// `bt_all` of the latest dialog is the report entry of the more menu.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_all).performClick();
		final Activity report = run.next(5000);
		// With no text the report must not be sent: checked after a settle by finding no
		// `serv_interact.php` request at all.
		report.findViewById(R.id.btn_nav_right).performClick(); // nothing written yet
		run.settle(300);
		assertEquals(null, run.api.last("serv_interact.php"));
		((EditText) report.findViewById(R.id.et_report_photo_content)).setText("广告");
		report.findViewById(R.id.btn_nav_right).performClick();
		JSONObject sentReport = run.await("serv_interact.php", 5000).data();
		assertEquals(502, sentReport.getInt("pid"));
		assertEquals("reportimage", sentReport.getString("type"));
		assertEquals("广告", sentReport.getString("note"));
		// The report screen closes after a successful send.
		assertTrue("timed out: the report screen closed", run.until(8000, () -> report.isFinishing()));

		// share to Qzone: the QQ sign-in stand-in signs in, the server gives the share text
		Tencent.setTestLoginResult(new JSONObject().put("openid", "qq9").put("access_token", "tok").put("expires_in", 7776000));
		Tencent.setTestShareResult(new JSONObject().put("ret", 0));
		// One share entry for target 4, whose text the share screen fills in.
		run.api.reply("serv_shareaction.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{"
				+ "\"pic_url\":\"\",\"shares\":[{\"target\":4,\"text_info\":\"来看Lily的照片\",\"hidden_info\":\"\"}]}}");
		photo.findViewById(R.id.fl_photoscroll_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_qzone).performClick();
		JSONObject sentShare = run.await("serv_shareaction.php", 5000).data();
		// The target is sent as the string "4".
		assertEquals("4", sentShare.getString("target"));
		assertEquals(502, sentShare.getInt("pid"));
		assertEquals("tok", sentShare.getString("token"));
		final Activity share = run.next(5000);
		assertTrue(share instanceof SharePhotoActivity);
		EditText text = (EditText) share.findViewById(R.id.et_share_photo_content);
		// The share text comes from the reply's `text_info`.
		assertEquals("来看Lily的照片", text.getText().toString());
		share.findViewById(R.id.btn_nav_right).performClick();
		assertTrue("timed out: shared and closed", run.until(8000, () -> share.isFinishing()));
	}

	/** Taps a row of the card's list, scrolled into view, and launches the screen it opens. */
	private Activity tapRow(CardActivity card, int row) {
		ListView list = (ListView) card.findViewById(R.id.lv_card_photo);
		// Row indexes count from the first data row, after the header views.
		int position = list.getHeaderViewsCount() + row;
		// Scrolls the row into view so it has a laid-out child to click.
		list.setSelection(position);
		run.settle(200);
		// Converts the list position to a child index by subtracting the first visible position.
		list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
		return run.next(5000);
	}

	@Test
	public void privilegesMedalsVehiclesAndTheirMoreScreens() throws Exception {
		// the VIP icon as the server gives it, a full address, so it loads into the VIP row
		JSONObject props = new JSONObject(AppRun.resource("replies/profile.json")).getJSONObject("serv_getprop_shall.php");
		// An absolute URL on the test server, so the image loader can fetch the VIP icon and the
		// row gets a drawable.
		props.getJSONObject("data").getJSONArray("vips").getJSONObject(0).put("vip_url", run.api.url() + "/img/vip2.png");
		run.api.reply("serv_getprop_shall.php", props.toString());
		final CardActivity card = openOwnCard();
		card.findViewById(R.id.user_card_motor_tab).performClick();
		// The privileges request names my own uid as `anchor_uid`.
		assertEquals(1001, run.await("serv_getprop_shall.php", 5000).data().getInt("anchor_uid"));
		assertTrue("timed out: the privilege rows", run.until(8000, () -> rowTexts(card).contains("跑车")));
		final ListView list = (ListView) card.findViewById(R.id.lv_card_photo);
		// Row 4 is the VIP row in the switch order given below, so this brings it on screen.
		list.setSelection(list.getHeaderViewsCount() + 4);
		assertTrue("timed out: the VIP icon", run.until(8000, () -> {
			// The VIP row is found by its view class among the laid-out children; any other row
			// type is skipped.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i) instanceof CardPrivilegeVipItem) {
					return ((ImageView) list.getChildAt(i).findViewById(R.id.iv_card_achievement_image1)).getDrawable() != null;
				}
			}
			return false;
		}));

		// rows follow shall_privilege_switch "1,6,2,4,3,5": vehicles, my medals, guards, numbers, VIP, rooms
		Activity medals = tapRow(card, 1);
		assertTrue(medals instanceof MedalMoreActivity);
		List<String> texts = AppRun.texts(medals);
		assertTrue(texts.toString(), texts.contains("财富之星"));
		assertTrue(texts.contains("未获得"));
		final TextView hide = (TextView) medals.findViewById(R.id.tv_nav_right_more);
		assertEquals("隐藏勋章", hide.getText().toString());
		hide.performClick();
		JSONObject total = run.await("serv_update_medalshow.php", 5000).data();
		// Hiding all medals is sent as `type` 10 with total status 0, and the button label then
		// flips to show.
		assertEquals(10, total.getInt("type"));
		assertEquals(0, total.getInt("usermedal_totalstatus"));
		assertTrue("timed out: the show text", run.until(8000, () -> "显示勋章".equals(hide.getText().toString())));
		// Snapshot of the request count, so the wait below needs two new requests with the last
		// one being the list reload.
		final int loads = run.api.requests().size();
		medals.findViewById(R.id.user_card_motoring_use1).performClick(); // take off the worn medal
		// the change, then the list again
		assertTrue("timed out: the medal list reloaded", run.until(8000, () -> run.api.requests().size() >= loads + 2
				&& run.api.requests().get(run.api.requests().size() - 1).path.endsWith("serv_getprop_shall.php")));
		JSONObject adorn = run.api.last("serv_update_medalshow.php").data();
		// The values checked come from the worn medal in the reply set; the change request goes
		// out before the reload.
		assertEquals(52, adorn.getInt("action"));
		assertEquals(71, adorn.getInt("admin_pid"));
		assertEquals(1, adorn.getInt("status"));

		// Row 0 is vehicles.
		final Activity vehicles = tapRow(card, 0);
		assertTrue(vehicles instanceof MotoringMoreActivity);
		vehicles.findViewById(R.id.user_card_motoring_use1).performClick();
		JSONObject use = run.await("serv_interact_shall.php", 5000).data();
		assertEquals(40, use.getInt("action"));
		assertEquals(301, use.getInt("admin_pid"));
		// Status 0 for the vehicle that was not in use; after the reply its row offers cancel.
		assertEquals(0, use.getInt("status"));
		assertTrue("timed out: the reply's list: now in use", run.until(8000, () -> AppRun.texts(vehicles).contains("取消使用")));

		// Runs parallel to `screens`: entry i holds the texts that screen i must show, so the two
		// arrays must stay the same length.
		String[][] more = { { "黄金守护" }, { "88888" }, { "紫钻会员" }, { "Mia", "进入房间" } };
		Class<?>[] screens = { WardMoreActivity.class, LuckNumMoreActivity.class, VipMoreActivity.class, ManageMoreActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// The first two rows were checked above, so screen i sits at row 2 + i.
			Activity screen = tapRow(card, 2 + i);
			assertEquals(screens[i], screen.getClass());
			for (String text : more[i]) {
				assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains(text));
			}
		}
	}

	@Test
	public void gloryListOpensAUsersCard() throws Exception {
		run.api.reply("serv_getsingleboard.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{\"funcs\":[],\"glory\":["
				+ "{\"image\":\"/img/lily.png\",\"gender\":\"2\",\"nickname\":\"Lily\",\"num\":\"3\",\"subtype\":\"2\",\"type\":\"10\",\"uid\":\"2002\",\"unit\":\"星\",\"birthday\":\"631152000\"},"
				+ "{\"image\":\"/img/mia.png\",\"gender\":\"2\",\"nickname\":\"Mia\",\"num\":\"2\",\"subtype\":\"2\",\"type\":\"10\",\"uid\":\"3003\",\"unit\":\"星\",\"birthday\":\"662688000\"}]}}");
		// as the rank board's entries open it (StarsFragment)
		Intent intent = new Intent(app, GloryActivity.class);
		// The same extras the rank board passes when it opens this screen.
		intent.putExtra("title", "明星荣耀").putExtra("type", 10).putExtra("subtype", 2).putExtra("template", 1);
		final Activity glory = run.start(GloryActivity.class, intent);
		JSONObject page = run.await("serv_getsingleboard.php", 5000).data();
		assertTrue("timed out: the glory rows", run.until(8000, () -> AppRun.texts(glory).contains("Lily")));
		assertEquals(10, page.getInt("type"));
		assertEquals(2, page.getInt("subtype"));
		// The first page starts at index 0 with 20 records a page.
		assertEquals(0, page.getInt("startindex"));
		assertEquals(20, page.getInt("recordnum"));
		List<String> texts = AppRun.texts(glory);
		assertTrue(texts.toString(), texts.contains("明星荣耀"));
		assertTrue(texts.contains("Lily"));
		// The count and its unit are joined into one text, here "3" and "星".
		assertTrue(texts.contains("3星"));
		assertTrue(texts.contains("Mia"));

		ListView list = (ListView) glory.findViewById(R.id.lv_glory_user);
		// Child 1 is the second entry, so the card it opens is for uid 3003.
		list.getChildAt(1).findViewById(R.id.iv_glory_avatar).performClick();
		Activity card = run.next(5000);
		assertTrue(card instanceof CardActivity);
		assertEquals(3003, card.getIntent().getIntExtra("id", 0));
	}

	@Test
	public void gloryDialogShowsTheHonourAndSharesItToWeixin() throws Exception {
		// Image URLs use the test server's base, so the pictures can be fetched and cached.
		String base = run.api.url();
		JSONObject push = new JSONObject().put("status", new JSONObject().put("statuscode", 0).put("message", ""))
				.put("data", new JSONObject().put("pushid", 9).put("show_type", 2)
						.put("bg_image", base + "/img/glory_bg.png").put("title_image", base + "/img/glory_title.png")
						.put("content", "恭喜<b>Lily</b>和<b>Mia</b>登上荣耀榜").put("share_note", "扫码下载")
						.put("share_image", base + "/img/logo.png").put("share_content", "我们上荣耀榜啦")
						.put("user", new org.json.JSONArray()
								.put(new JSONObject().put("fuid", 2002).put("avatar", base + "/img/lily.png"))
								.put(new JSONObject().put("fuid", 3003).put("avatar", base + "/img/mia.png"))));
		// the push reply as the app's parser reads it (it caches the pictures), then the screen
		// as ShowselfService starts it
		HashMap<?, ?> data = (HashMap<?, ?>) RoomResponseParser.parsePushData(push.toString()).get("allData");
		Intent intent = new Intent(app, GloryDialogActivity.class).putExtra("data", data).putExtra("what", 2);
		Activity glory = run.start(GloryDialogActivity.class, intent);
		// The screen shows its dialog while starting, so it is already there once `run.start`
		// returns.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The bold markup is rendered, so the plain text has no tags.
		assertEquals("恭喜Lily和Mia登上荣耀榜", ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
		assertEquals("扫码下载", ((TextView) dialog.findViewById(R.id.tv_share_note)).getText().toString());

		// Makes the Weixin SDK report an installed client, so the share goes ahead.
		WXAPIFactory.setTestClient(true, 1);
		dialog.findViewById(R.id.bt_wx).performClick();
		assertTrue("timed out: the picture sent to Weixin", run.until(8000, () -> WXAPIFactory.getLastRequest() != null));
		// The shared picture is first written to glory.jpg in the cache dir.
		assertTrue(new File(glory.getCacheDir(), "glory.jpg").length() > 0);
		SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		// Scene 0 and non-empty image bytes in the request.
		assertEquals(0, shared.scene);
		assertTrue(((WXImageObject) shared.message.mediaObject).imageData.length > 0);

		// This image opens the second user's card, and the glory screen finishes.
		dialog.findViewById(R.id.imageView2).performClick();
		Activity card = run.next(5000);
		assertEquals(3003, card.getIntent().getIntExtra("id", 0));
		assertTrue(glory.isFinishing());
	}
}
