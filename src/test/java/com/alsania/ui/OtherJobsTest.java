/*
 * Robolectric tests drive app screens and services against a local ApiServer run through AppRun,
 * checking the requests it records, toasts, started intents, dialogs and web views. setUp stores
 * an account login and a user profile so every screen sees a signed-in user. tearDown undoes the
 * static state the tests change: SDK test hooks, base URLs pointed at the local server, and the
 * log and fox flags. Without it that state would carry into the next test. The helpers wait for
 * requests, tap with the app's tap debounce in mind, and read text from views.
 */
package com.alsania.ui;

import static com.alsania.AppRun.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.fragment.SettingFragment;
import com.alsania.model.UserInfo;
import com.alsania.oauth.Token;
import com.alsania.oauth.WeiboClient;
import com.alsania.service.UpdateService;
import com.alsania.service.UploadService;
import com.alsania.share.QzonePhotoUploader;
import com.alsania.share.weixin.WeixinShare;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.CrashHandler;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.view.FoxManager;
import com.hailang.ui.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import stubserver.ApiServer;

/** J71, J72, J74-J76: about, feedback and web pages; sharing; crash log; app update; fox messages. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
	/**
	 * Built fresh in setUp, it owns the local server used for reply, await, settle and until, and
	 * is stopped in tearDown.
	 */
	private AppRun run;
	private final Application app = RuntimeEnvironment.getApplication();
	private final String weiboBase = WeiboClient.UPLOAD_BASE_URL, weiboApi = WeiboClient.API_BASE_URL, qqBase = QzonePhotoUploader.API_BASE_URL;

	/** A user who logged in before with an account, and the stand-in with start.json. */
	@Before
	public void setUp() throws Exception {
		// Login type 0 with saved credentials is written before AppRun is created. The user info
		// comes after it, because the avatar address needs run.api.url().
		LoginInfoStore.getInstance().setLoginType(0);
		LoginInfoStore.getInstance().saveAccountCredentials(0, "lily88", "pass123");
		run = new AppRun("start.json");
		// The avatar lies on the local server; the sharing tests expect this exact URL in the
		// Qzone and Weibo requests.
		UserInfo user = UserInfo.fromJson(new JSONObject().put("sessionid", "s1").put("uid", 1001).put("username", "lily88")
				.put("nickname", "Lily").put("avatar", run.api.url() + "/img/lily.png").toString());
		AppPrefs.saveUserInfo(app, user);
	}

	@After
	public void tearDown() {
		// Null results and a disabled Weixin client clear what the sharing tests set, so later
		// tests do not get canned sign-in or share answers.
		Tencent.setTestLoginResult(null);
		Tencent.setTestShareResult(null);
		com.sina.weibo.sdk.a.a.a_2.setTestResult(null);
		WXAPIFactory.setTestClient(false, 0);
		WeixinShare.resetInstance();
		WeiboClient.UPLOAD_BASE_URL = weiboBase;
		WeiboClient.API_BASE_URL = weiboApi;
		QzonePhotoUploader.API_BASE_URL = qqBase;
		// File logging and the fox flag are static, so they are reset here whatever the test did.
		DebugLog.fileLogEnabled = false;
		FoxManager.isFoxShown = false;
		run.stop();
	}

	/** A multipart body as the stand-in kept it (bytes as ISO-8859-1), read as the UTF-8 it is. */
	private static String utf8(String body) {
		// Each ISO-8859-1 char maps to one byte from 0 to 255, so encoding back gives the original
		// bytes. Decoding those as UTF-8 rebuilds Chinese text such as the share text checked in
		// the upload test.
		return new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private JSONObject sent(String path) throws Exception {
		// Waits up to 8 s. A null result becomes a failure naming the path, and data() gives the
		// request's parameters as JSON.
		ApiServer.Request r = run.await(path, 8000);
		assertNotNull("no request to " + path, r);
		return r.data();
	}

	/** Taps a view as a person would: a moment after the last tap (the app drops taps within 500 ms). */
	private void tap(View root, int id) {
		// 600 ms is past the 500 ms window, so back-to-back taps all count; the 300 ms after lets
		// the click's follow-up work run before the caller asserts.
		run.settle(600);
		// performClick returns true only when the view has a click listener, so tapping a dead
		// view fails here.
		assertTrue(root.findViewById(id).performClick());
		run.settle(300);
	}

	private void tap(Activity a, int id) {
		tap(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void awaitFinishing(Activity a) throws Exception {
		run.until(5000, a::isFinishing);
		// Gives a failure that names the activity if the 5 s wait ended with it still open.
		assertTrue(a.getClass().getSimpleName() + " still open", a.isFinishing());
	}

	private Activity settings() {
		// The container shows the fragment named by the className extra, here the settings
		// fragment.
		return run.start(FragmentContainerActivity.class,
				new Intent(app, FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
	}

	@Test
	public void aboutFeedbackTermsAndServiceCentre() throws Exception {
		Activity settings = settings();
		tap(settings, R.id.setting_about);
		Activity about = run.next(3000);
		assertTrue(about instanceof AboutActivity);
		assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.tv_about_version));

		// feedback: blank text is refused, a note goes to the server and the screen closes
		tap(settings, R.id.setting_idea_back);
		Activity advice = run.next(3000);
		assertEquals(advice.getString(R.string.opinion_retroaction), text(advice.getWindow().getDecorView(), R.id.tv_nav_title));
		((EditText) advice.findViewById(R.id.et_setting_advice)).setText("   ");
		tap(advice, R.id.btn_nav_right);
		assertEquals(advice.getString(R.string.input_your_suggest), ShadowToast.getTextOfLatestToast());
		assertNull(run.api.last("serv_syssetup.php"));
		((EditText) advice.findViewById(R.id.et_setting_advice)).setText(" 直播有点卡 ");
		tap(advice, R.id.btn_nav_right);
		JSONObject note = sent("serv_syssetup.php");
		assertEquals("直播有点卡", note.getString("note"));
		assertEquals(1, note.getInt("type"));
		awaitFinishing(advice);
		assertEquals(advice.getString(R.string.feedback_uploaded_success), ShadowToast.getTextOfLatestToast());

		// the terms open as a web page, marked with the screen that shows them
		tap(settings, R.id.setting_clause);
		Activity terms = run.next(3000);
		assertTrue(terms instanceof HtmlDisplayActivity);
		assertEquals("条款", text(terms.getWindow().getDecorView(), R.id.tv_nav_title));
		WebView page = (WebView) ((ViewGroup) terms.findViewById(R.id.setting_help_html)).getChildAt(0);
		// The screen's simple class name is appended to the page address as the activity query
		// parameter.
		assertEquals("http://imgs.app.example/mobile/agreement/m_agreement.html?activity=HtmlDisplayActivity",
				shadowOf(page).getLastLoadedUrl());

		// the service centre (as the discover tab opens it): its page dials through the app, and its exit link closes it
		Intent cs = new Intent(app, ServiceCenterActivity.class).putExtra("title", "客服中心")
				.putExtra("url", "http://www.liveapp.example/sresource/html/level/customServiceH5.html");
		Activity centre = run.start(ServiceCenterActivity.class, cs);
		WebView web = (WebView) ((ViewGroup) centre.findViewById(R.id.setting_help_html)).getChildAt(0);
		assertEquals("http://www.liveapp.example/sresource/html/level/customServiceH5.html?activity=ServiceCenterActivity",
				shadowOf(web).getLastLoadedUrl());
		// The bridge is registered on the WebView under the name mifeng; the test calls it
		// directly instead of through page script.
		ServiceCenterActivity.JsBridge bridge = (ServiceCenterActivity.JsBridge) shadowOf(web).getJavascriptInterface("mifeng");
		// The SIM is set ready before the call; the number's spaces are trimmed, giving
		// tel:4001234567 in a dial intent.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		bridge.startTel(" 4001234567 ");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		// The exit URL is consumed by returning true, and handling it finishes the activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yujia://webview/exit"));
		assertTrue(centre.isFinishing());
	}

	@Test
	public void exposureSharesToQzoneWeiboAndWeixin() throws Exception {
		// Points the Weibo API at the local server so the upload_url_text.json post is recorded
		// there.
		WeiboClient.API_BASE_URL = "http://127.0.0.1:" + run.api.port() + "/2/";
		WXAPIFactory.setTestClient(true, 0x21020001);
		// The balance starts at 300 and the one product costs 100, so after ordering the label
		// must show 300 - 100 = 200.
		run.api.reply("serv_getsysproducts.php", ok("{'money':300,'products':[{'productid':7,'name':'曝光一次','spend':100,'type':1}]}"));
		run.api.reply("serv_shareaction.php", ok("{'shares':[{'target':2,'text_info':'快来看Lily的直播','hidden_info':'http://share.example/?s=2'}]}"));
		run.api.reply("statuses/upload_url_text.json", "{\"id\":1}");
		Activity exposure = run.start(ExposureActivity.class);
		JSONObject list = sent("serv_getsysproducts.php");
		assertEquals("BAO", list.getString("type"));
		run.settle(300);
		assertEquals(exposure.getString(R.string.my_money) + 300, text(exposure.getWindow().getDecorView(), R.id.tv_exposure_my_money));

		// a paid exposure: the row under the share header, confirmed, is ordered and its price taken off
		run.api.reply("serv_order.php", ok("{}"));
		ListView products = (ListView) exposure.findViewById(R.id.lv_exposure);
		// Position 1 is clicked because position 0 is the share header, so the first product sits
		// at 1.
		products.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(7, sent("serv_order.php").getInt("pid"));
		assertEquals(exposure.getString(R.string.my_money) + 200, text(exposure.getWindow().getDecorView(), R.id.tv_exposure_my_money));

		// QQ: sign in, write the text, and it goes to Qzone with the avatar
		Tencent.setTestLoginResult(new JSONObject().put("openid", "qq-open-1").put("access_token", "qq-token").put("expires_in", 7776000));
		Tencent.setTestShareResult(new JSONObject().put("ret", 0));
		tap(exposure, R.id.ll_headerview_qq);
		Activity qq = run.next(3000);
		assertTrue(qq instanceof ExposureSelfActivity);
		assertEquals("qq-open-1", LoginInfoStore.getInstance().getLoginInfo(2).get("account"));
		((EditText) qq.findViewById(R.id.et_share_photo_content)).setText("看我直播");
		// After the four typed characters the counter reads 136, four less than 140.
		assertEquals("136", text(qq.getWindow().getDecorView(), R.id.tv_share_photo_textnum));
		tap(qq, R.id.btn_nav_right);
		awaitFinishing(qq);
		Bundle qzone = Tencent.getLastShareParams();
		// Only the start of the summary is checked, so text the app adds after the typed words
		// does not fail the test.
		assertTrue(qzone.getString("summary").startsWith("看我直播"));
		assertEquals(Arrays.asList(run.api.url() + "/img/lily.png"), qzone.getStringArrayList("imageUrl"));
		assertEquals(qq.getString(R.string.exposure_success), ShadowToast.getTextOfLatestToast());

		// Weibo: sign in, and the text goes out with the avatar's address
		Bundle weibo = new Bundle();
		weibo.putString("uid", "wb-9");
		weibo.putString("access_token", "wb-token");
		weibo.putString("expires_in", "86400");
		com.sina.weibo.sdk.a.a.a_2.setTestResult(weibo);
		tap(exposure, R.id.ll_headerview_sina);
		Activity wb = run.next(3000);
		assertEquals(1, wb.getIntent().getIntExtra("type", 0));
		tap(wb, R.id.btn_nav_right);
		ApiServer.Request post = run.await("statuses/upload_url_text.json", 8000);
		assertNotNull(post);
		assertTrue(post.body.contains("access_token=wb-token"));
		// The avatar address is form-encoded with URLEncoder to match how it appears in the
		// request body.
		assertTrue(post.body.contains("url=" + java.net.URLEncoder.encode(run.api.url() + "/img/lily.png", "UTF-8")));
		awaitFinishing(wb);
		assertEquals(wb.getString(R.string.exposure_success), ShadowToast.getTextOfLatestToast());

		// Weixin: the server's share text goes to a friend as a link with the avatar's thumbnail
		tap(exposure, R.id.ll_headerview_weixin);
		JSONObject share = sent("serv_shareaction.php");
		// Tapping Weixin first asks the server for share text with target 2; that text and hidden
		// link become the message title and page URL.
		assertEquals("2", share.getString("target"));
		run.until(5000, () -> WXAPIFactory.getLastRequest() != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		// Scene 0 sends to a single chat rather than to moments.
		assertEquals(0, req.scene);
		assertEquals("快来看Lily的直播", req.message.title);
		assertEquals("http://share.example/?s=2", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void uploadServiceSharesThePictureToSinaAndQqWeibo() throws Exception {
		// Both upload bases point at the local server under different prefixes, so Sina and QQ
		// posts can be awaited apart.
		WeiboClient.UPLOAD_BASE_URL = "http://127.0.0.1:" + run.api.port() + "/2/";
		QzonePhotoUploader.API_BASE_URL = "http://127.0.0.1:" + run.api.port() + "/qq/";
		WeiboClient.getInstance().setToken(new Token("wb-token"));
		// The QQ login is saved with an expiry one hour ahead, in milliseconds as a string, so the
		// token is still valid when the service uses it.
		LoginInfoStore.getInstance().saveThirdPartyLogin(2, "qq-open-1", "qq-token", "" + (System.currentTimeMillis() + 3600000));
		run.api.reply("serv_uploadphoto.php", ok("{'pid':55,'bigurl':'/img/p55.jpg'}"));
		run.api.reply("serv_shareaction.php", ok("{'shares':[{'target':1,'text_info':'新照片 ','hidden_info':'http://share.example/?s=55'}]}"));
		run.api.reply("statuses/upload.json", "{\"id\":2}");
		run.api.reply("t/add_pic_t", "{\"ret\":0}");
		File pic = new File(app.getCacheDir(), "p.jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });

		// The extra keys, phontPath included, are the exact names the service reads. shareTo 5,2
		// leads to target "1,5" in the share action request.
		Intent upload = new Intent("com.alsania.upload.AUDIO").putExtra("aid", 0).putExtra("note", "看海")
				.putExtra("phontPath", pic.getPath()).putExtra("shareTo", new ArrayList<Integer>(Arrays.asList(5, 2)));
		// The service is created and started by hand instead of through an activity; it is
		// destroyed at the end to release it.
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		assertEquals("1,5", sent("serv_shareaction.php").getString("target"));
		ApiServer.Request sina = run.await("statuses/upload.json", 8000);
		// The server text "新照片 " keeps its trailing space and is joined with the hidden link. The
		// body holds raw bytes, so it goes through utf8 first.
		assertTrue(utf8(sina.body).contains("新照片 http://share.example/?s=55"));
		assertTrue(sina.body.contains("wb-token"));
		ApiServer.Request qq = run.await("t/add_pic_t", 8000);
		assertTrue(qq.body.contains("qq-token"));
		assertTrue(qq.body.contains("qq-open-1"));
		run.settle(500);
		assertEquals(app.getString(R.string.qq_weibo_share_sucesse), ShadowToast.getTextOfLatestToast());
		service.destroy();
	}

	@Test
	public void aCrashIsWrittenToTheErrorLogWhenFileLoggingIsOn() throws Exception {
		// The app installs its CrashHandler as the default handler, and this test relies on it.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		DebugLog.fileLogEnabled = true;
		File log = new File(Environment.getExternalStorageDirectory(), "errorlog.txt");
		// Any old log is removed so the checks below see only this crash.
		log.delete();
		SecurityManager before = System.getSecurityManager();
		final int[] exits = { 0 };
		// This manager allows everything except exit. checkExit counts the call and throws, so the
		// handler's System.exit does not end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits[0]++;
				throw new SecurityException("the test keeps the JVM");
			}
		});
		try {
			Thread worker = new Thread() {
				@Override
				public void run() {
					throw new IllegalStateException("room list broke");
				}
			};
			worker.start();
			// The wait is bounded at 5 s, so a hung handler cannot stall the test.
			worker.join(5000);
		} finally {
			// Restored in finally so the JVM gets its normal manager back even if the join throws.
			System.setSecurityManager(before);
		}
		// Exactly one exit attempt shows the handler ran once for the uncaught exception.
		assertEquals(1, exits[0]);
		String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("java.lang.IllegalStateException: room list broke"));
		assertTrue(written.contains("==========================="));
	}

	@Test
	public void homeChecksForAnUpdateAndSettingsDownloadsIt() throws Exception {
		// External storage is reported as mounted so the update steps that need it can run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String apkUrl = run.api.url() + "/pkg/hx.apk";
		// is_new_android '1' marks an update; its version, size, URL and two desc lines fill the
		// dialog later.
		run.api.reply("serv_syssetup.php", ok("{'is_new_android':'1','ver':'2.0','dt':'2016-05-01','sz':'18M','url':'" + apkUrl
				+ "','desc':['更快的直播间','修复登录问题']}"));
		run.api.reply("games/games/upgradeInfo", ok("{'upgradeInfo':[{'code':3,'version':2,'url':'/game/fish.zip','levelName':'捕鱼'}]}"));
		run.api.reply("hx.apk", "APK-BYTES");
		run.start(HomeActivity.class);
		// The update check uses the feedback endpoint with type 2, where feedback uses type 1.
		assertEquals(2, sent("serv_syssetup.php").getInt("type"));
		run.await("games/games/upgradeInfo", 8000);
		run.settle(500);
		assertTrue(AppPrefs.isNeedUpdate(app));
		assertEquals("/game/fish.zip", AppPrefs.getGameResources().get(0).url);

		Activity settings = settings();
		View row = settings.findViewById(R.id.setting_soft_update);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_n).getVisibility());
		// The request count before the tap proves the tap makes a fresh check instead of only
		// reusing the stored flag.
		int before = run.api.requests().size();
		tap(settings, R.id.setting_soft_update);
		run.until(5000, () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(run.api.requests().size() > before);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("版本: 2.0", text(dialog, R.id.tv_version));
		assertEquals("大小: 18M", text(dialog, R.id.tv_app_size));
		assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_app_desc)).getAdapter().getCount());
		tap(dialog, R.id.btn_update_right);
		assertEquals(settings.getString(R.string.download_update_package_prompt), ShadowToast.getTextOfLatestToast());

		// the download service fetches the package and opens the installer
		Intent download = null;
		Intent intent;
		// Every started service is drained and the last UpdateService intent is kept. If none was
		// started, download stays null and the next line throws.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
				download = intent;
			}
		}
		assertEquals(apkUrl, download.getStringExtra("Key_Down_Url"));
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		// peek does not consume the intent, so getNextStartedActivity still returns it.
		run.until(5000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must hold exactly the bytes the server sent for hx.apk.
		assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
		service.destroy();
	}

	@Test
	public void foxMessagesFloatOverTheAppAndTheirActionRuns() throws Exception {
		// A running task whose top is HomeActivity makes the app look foreground while messages
		// are polled.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Every counter is sent as '0', using the same single-quoted style as the other replies,
		// so only the fox message counts.
		StringBuilder counts = new StringBuilder("'dateline':'1700000000'");
		for (String key : new String[] { "praise", "visit", "fans", "gift", "support", "showoff", "sys", "actions_following",
				"actions_upload", "actions_gift", "actions_glory", "glory", "comment" }) {
			counts.append(",'").append(key).append("':'0'");
		}
		// One fox message with foxid '31' and one action; display_num is 1.
		run.api.reply("serv_getmsgbox.php", ok("{" + counts + ",'display_num':'1','foxmessage':[{'foxid':'31','foximage':'/img/fox.png',"
				+ "'action':[{'action_type':'2','action_sub_type':'10','content':'充值送礼包，今天有效','first_button':'去充值'}]}]}"));
		run.api.reply("serv_deal_sysmessage.php", ok("{}"));
		run.start(HomeActivity.class);
		// Message polling runs in the app's services, so they must be started for
		// serv_getmsgbox.php to be called.
		run.startServices();
		run.await("serv_getmsgbox.php", 10000);
		run.until(5000, FoxManager::isFoxShowing);
		assertTrue(FoxManager.isFoxShowing());

		// a tap on the fox lists the message; its button runs the action and the fox goes
		View fox = null;
		// The fox is added to the window manager, not to an activity, so its root is found among
		// the window views by its tail view.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : windows.getViews()) {
			if (v.findViewById(R.id.iv_fox_tail) != null) {
				fox = v;
			}
		}
		tap(fox, R.id.iv_fox_tail);
		Dialog list = ShadowDialog.getLatestDialog();
		ListView messages = (ListView) list.findViewById(R.id.lv_fox_dialog_messages);
		assertEquals(1, messages.getAdapter().getCount());
		// The row is built straight from the adapter, so its button can be tapped without the list
		// laying it out.
		View item = messages.getAdapter().getView(0, null, messages);
		assertEquals("充值送礼包，今天有效", text(item, R.id.tv_message_content));
		tap(item, R.id.btn_message_action);
		JSONObject report = sent("serv_deal_sysmessage.php");
		// The foxid arrived as the string '31' and is reported back as the number 31.
		assertEquals(31, report.getInt("foxid"));
		assertEquals(ProductsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Running the action opens the products screen and removes the fox.
		assertFalse(FoxManager.isFoxShowing());
	}
}
