/*
 * Drives the chat, message-box, notification-screen and push flows end to end under Robolectric,
 * with an in-process XMPP server and canned HTTP replies through AppRun. setUp stores a logged-in
 * user whose XMPP host and port point at that server, and tearDown stops both. Each test queues
 * its HTTP replies with run.api.reply before starting the screen that makes the request, then
 * reads back what was sent with run.await or the shared sent helper. XMPP traffic is checked by
 * counting messages routed to a user, so the order of those messages matters.
 */
package com.alsania.ui.notificationbox;

import static com.alsania.AppRun.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.AppRun;
import com.alsania.adapter.GiftAttentionAdapter;
import com.alsania.database.ChatDao;
import com.alsania.model.NotificationItem;
import com.alsania.model.UserInfo;
import com.alsania.ui.GiftActivity;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.hailang.ui.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import stubserver.XmppServer;

/** J41-J43: private chat, the message box and its notification screens, push messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	private AppRun run;
	private XmppServer xmpp;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Account 1001 with password "secret" matches the credentials saved below, so the
		// service's XMPP login is accepted.
		xmpp = new XmppServer().account("1001", "secret");
		// Logged in: the login reply's user (with the XMPP server's address) and the stored account.
		AppPrefs.saveUserInfo(app, UserInfo.fromJson(new JSONObject().put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo")
				.put("avatar", "/img/1001.png").put("xmpp_server", xmpp.host()).put("xmpp_port", xmpp.port()).toString()));
		LoginInfoStore.getInstance().setLoginType(0);
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.stop();
		xmpp.stop();
	}

	/** Waits for the n-th message the stand-in routed to user (from 1) and returns its body. */
	private String awaitMessageTo(String user, int n) throws Exception {
		// Polls for up to 10 seconds; on failure the message lists everything the server has seen,
		// so a wrong recipient or order can be diagnosed.
		assertTrue("no message " + n + " to " + user + " in " + xmpp.messages(), run.until(10000, () -> xmpp.messagesTo(user).size() >= n));
		return xmpp.messagesTo(user).get(n - 1).body;
	}

	/**
	 * The result of run.until is ignored on purpose: after up to 10 seconds assertShows runs
	 * anyway and reports the texts that are actually on screen.
	 */
	private void awaitShows(Activity a, String text) throws Exception {
		run.until(10000, () -> AppRun.texts(a).contains(text));
		assertShows(a, text);
	}

	@Test
	public void chatListOpensTheConversationWhereAMessageIsSentDeliveredAndRead() throws Exception {
		// Queued before ChatMenuActivity starts so its letter-users request gets this single-user
		// list.
		run.api.reply("serv_getletterusers.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{\"users\":[{\"uid\":1002,\"wealthvalue\":10}]}}");
		// The background service keeps the XMPP session; Lily's message comes over it.
		app.startService(new Intent(app, ShowselfService.class));
		run.startServices();
		// The message below is only delivered once 1001 is online, so the test waits for the login
		// first.
		assertTrue(xmpp.awaitOnline("1001", 10000));
		xmpp.message("1002", "1001", "{\"type\":1,\"_seq\":\"7\",\"message\":\"hello\",\"dateline\":1700000000,\"name\":\"/img/1002.png\",\"avatar\":\"Lily\"}");
		// The app answers each incoming chat message with a receipt carrying its _seq, here 7, as
		// the first message to 1002.
		assertEquals("{\"_res\":\"7\"}", awaitMessageTo("1002", 1));

		ChatMenuActivity menu = run.start(ChatMenuActivity.class);
		run.await("serv_getletterusers.php", 5000);
		// "1" is the unread count of Lily's one message.
		assertShows(menu, "Lily", "hello", "1");
		ListView list = (ListView) menu.findViewById(R.id.lv_system_notification);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_public_attestation).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatActivity chat = (ChatActivity) run.next(5000);
		assertEquals(1002, chat.getIntent().getIntExtra("fuid", 0));
		// Opening tells Lily the chat is read; the title shows her name once online.
		assertEquals(4, new JSONObject(awaitMessageTo("1002", 2)).getInt("type"));
		awaitShows(chat, "Lily");
		awaitShows(chat, "hello");
		// Opening the conversation clears its unread count in the local database as well.
		assertEquals(0, new ChatDao().getUnreadCount(1001, 1002));

		((EditText) chat.findViewById(R.id.et_chat_context)).setText("hi Lily");
		chat.findViewById(R.id.btn_chat_send).performClick();
		JSONObject sent = new JSONObject(awaitMessageTo("1002", 3));
		assertEquals("hi Lily", sent.getString("message"));
		assertEquals(1, sent.getInt("type"));
		assertEquals(1002, sent.getInt("to"));
		// The first status text is shown while no receipt has yet arrived for the outgoing _seq.
		awaitShows(chat, "发送中");

		// Lily's receipt marks it delivered; her reply marks it read and is read at once.
		xmpp.message("1002", "1001", "{\"_res\":\"" + sent.getString("_seq") + "\"}");
		awaitShows(chat, "已送达");
		xmpp.message("1002", "1001", "{\"type\":1,\"_seq\":\"8\",\"message\":\"fine\",\"name\":\"/img/1002.png\",\"avatar\":\"Lily\"}");
		awaitShows(chat, "fine");
		awaitShows(chat, "已读");
		// The reply arrives while the chat is open, so it is acknowledged and then at once
		// reported read with another type-4 notice.
		assertEquals("{\"_res\":\"8\"}", awaitMessageTo("1002", 4));
		assertEquals(4, new JSONObject(awaitMessageTo("1002", 5)).getInt("type"));
		assertEquals(0, new ChatDao().getUnreadCount(1001, 1002));

		// More -> block, confirmed, puts Lily on the blacklist.
		run.api.reply("serv_manageblacklist.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"}}");
		chat.findViewById(R.id.btn_nav_right_more).performClick();
		// Item 0 of the More menu is the block action, and it still needs the positive button of
		// the confirmation dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The blacklist request carries type 1 together with Lily's uid as fuid.
		JSONObject block = sent("serv_manageblacklist.php");
		assertEquals(1002, block.getInt("fuid"));
		assertEquals(1, block.getInt("type"));
		assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Success status prefix that opens the data member; callers append the data object and one
	 * extra brace to close the outer object.
	 */
	private static final String STATUS = "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":";

	@Test
	public void messageBoxListsNoticeGroupsAndChatsAndOpensEachGroup() throws Exception {
		run.api.reply("serv_getroomsettings.php", STATUS + "{\"msgroups\":["
				+ "{\"fuid\":1000042,\"messages\":\"Lily赞了你的照片\",\"name\":\"赞\",\"lastupdatedate\":1700000300,\"hasNewMessage\":2},"
				+ "{\"fuid\":1000038,\"messages\":\"Max评论了你的照片\",\"name\":\"评论\",\"lastupdatedate\":1700000200},"
				+ "{\"fuid\":1000048,\"messages\":\"Zoe上传了照片\",\"name\":\"好友动态\",\"lastupdatedate\":1700000100}]}}");
		// A chat record with Lily dated 1700000400, later than every notice group, so it sorts to
		// the top of the box.
		new ChatDao().saveRecord(new com.alsania.model.ChatMessageRecord(1002, 1001, "see you", 1, 3, 1700000400L, 1001, "/img/1002.png", 2, "Lily", 0, 1002), false);
		// As the card's message entry opens it.
		com.alsania.ui.MessageActivity box = run.start(com.alsania.ui.MessageActivity.class);
		run.await("serv_getroomsettings.php", 5000);
		// Lets the list combine the server groups with the stored chat and lay out its rows before
		// the texts and children are read.
		run.settle(300);
		// "2" is the praise group's hasNewMessage badge.
		assertShows(box, "赞", "Lily赞了你的照片", "2", "评论", "Max评论了你的照片", "好友动态", "Lily", "see you");
		ListView list = (ListView) box.findViewById(R.id.lv_system_notification);
		// Newest first: the chat, then praise, comments, friends' news.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The chat row starts its activity directly, so it is read from the shadow's started
		// intents rather than through run.next.
		assertEquals(1002, shadowOf(app).getNextStartedActivity().getIntExtra("fuid", 0));

		run.api.reply("serv_getinteractusers.php", STATUS + "{\"members\":[{\"uid\":\"2002\",\"username\":\"Lily\",\"avatar\":\"/img/2002.png\",\"dateline\":\"1700000300\",\"type\":1,"
				+ "\"url\":\"/img/p1.png\",\"big_url\":\"/img/p1b.png\",\"rid\":\"5\"}]}}");
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity praise = run.next(5000);
		assertTrue(praise instanceof PariseNotificationActivity);
		// The praise screen requests interact users of type praisephoto for the logged-in uid.
		JSONObject asked = run.await("serv_getinteractusers.php", 5000).data();
		assertEquals(1001, asked.getInt("fuid"));
		assertEquals("praisephoto", asked.getString("type"));
		awaitShows(praise, "Lily");

		run.api.reply("serv_user_comment_lists.php", STATUS + "{\"comments\":[{\"a_uid\":\"2003\",\"a_avatar\":\"/img/2003.png\",\"a_nickname\":\"Max\","
				+ "\"b_nickname\":\"Demo\",\"comment\":\"好看\",\"comment_id\":\"9\",\"photo_id\":\"5\",\"photo_url\":\"/img/p1.png\",\"photo_bigurl\":\"/img/p1b.png\","
				+ "\"praise_num\":\"1\",\"comment_num\":\"1\",\"owner_uid\":\"1001\",\"owner_avatar\":\"/img/1001.png\",\"owner_nickname\":\"Demo\",\"owner_gender\":\"1\","
				+ "\"is_praise\":\"0\",\"relation\":\"0\",\"type\":1}]}}");
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity discuss = run.next(5000);
		assertTrue(discuss instanceof DiscussNotificationAcitvity);
		run.await("serv_user_comment_lists.php", 5000);
		awaitShows(discuss, "Max");

		run.api.reply("serv_user_attention.php", STATUS + "{\"users\":[{\"uid\":2004,\"nickname\":\"Zoe\",\"avatar\":\"/img/2004.png\",\"dateline\":1700000100,\"type\":1,"
				+ "\"content\":\"上传了照片\",\"url\":\"/img/p2.png\",\"rid\":6}]}}");
		list.performItemClick(list.getChildAt(3), 3, 3);
		Activity news = run.next(5000);
		// Gives the news screen time to issue its attention request before it is awaited.
		run.settle(500);
		assertEquals(1, run.await("serv_user_attention.php", 5000).data().getInt("type"));
		awaitShows(news, "Zoe");
	}

	/**
	 * Blocks up to 5 seconds for the request to path and returns its data parameters as JSON.
	 */
	private JSONObject sent(String path) throws Exception {
		return run.await(path, 5000).data();
	}

	/**
	 * getChildAt only sees rows the ListView has laid out, so the UI is settled first; returns
	 * null if the list is still empty.
	 */
	private View firstRow(Activity a, int listId) {
		run.settle(300);
		return ((ListView) a.findViewById(listId)).getChildAt(0);
	}

	@Test
	public void noticeScreensListGiftsGloryShowoffsAndFollowNewsAndAnswerFromARow() throws Exception {
		run.api.reply("serv_getnotif.php", STATUS + "{\"gifts\":[{\"admingiftid\":\"11\",\"name\":\"玫瑰\",\"image\":\"/img/g1.png\",\"money\":\"10\",\"beautyvalue\":\"5\","
				+ "\"weathvalue\":\"0\",\"fuid\":\"2002\",\"username\":\"Lily\",\"avatar\":\"/img/2002.png\",\"givetime\":\"1700000000\"}]}}");
		GiftNotificationActivity gifts = run.start(GiftNotificationActivity.class);
		// Gift notices are requested with type 0 for the logged-in uid.
		JSONObject asked = sent("serv_getnotif.php");
		assertEquals(1001, asked.getInt("fuid"));
		assertEquals(0, asked.getInt("type"));
		awaitShows(gifts, "Lily");
		// Each row combines the gift name with its money value and its beauty value.
		assertShows(gifts, "收到的礼物", "玫瑰价值10", "魅力+5");
		// Thanking opens the chat with Lily, the thanks ready to send.
		firstRow(gifts, R.id.lv_system_notification).findViewById(R.id.btn_action).performClick();
		Intent thanks = shadowOf(app).getNextStartedActivity();
		assertEquals(2002, thanks.getIntExtra("fuid", 0));
		// The thanks button passes the thank-you text as autosend, so the chat opens with it ready
		// to send.
		assertEquals("谢谢你的礼物", thanks.getStringExtra("autosend"));

		run.api.reply("serv_getnotifrank.php", STATUS + "{\"systems\":[{\"fuid\":2003,\"nickname\":\"Max\",\"content\":\"登上了魅力榜\",\"dateline\":1700000000}]}}");
		// The screen forwards its type extra, "glory", unchanged into the rank request.
		GloryNotificationActivity glory = run.start(GloryNotificationActivity.class, new Intent(app, GloryNotificationActivity.class).putExtra("type", "glory"));
		assertEquals("glory", sent("serv_getnotifrank.php").getString("type"));
		awaitShows(glory, "Max");
		assertShows(glory, "荣誉通知", "登上了魅力榜");

		run.api.reply("serv_getinteractusers.php", STATUS + "{\"members\":[{\"uid\":\"2004\",\"username\":\"Zoe\",\"avatar\":\"/img/2004.png\",\"dateline\":\"1700000000\"}]}}");
		ExposureNotificationActivity showoff = run.start(ExposureNotificationActivity.class);
		// Show-off notices reuse the interact-users endpoint with type showoff.
		assertEquals("showoff", sent("serv_getinteractusers.php").getString("type"));
		awaitShows(showoff, "Zoe");

		run.api.reply("serv_user_attention.php", STATUS + "{\"users\":[{\"uid\":2005,\"nickname\":\"Ann\",\"avatar\":\"/img/2005.png\",\"dateline\":1700000000,\"content\":\"关注了Bob\"}]}}");
		FollowNotificationActivity follows = run.start(FollowNotificationActivity.class);
		assertEquals(1, sent("serv_user_attention.php").getInt("type"));
		awaitShows(follows, "Ann");
		assertShows(follows, "我的关注", "关注了Bob");
	}

	@Test
	public void visitorIsFollowedBackAndADancePartnerRequestIsAgreed() throws Exception {
		run.api.reply("serv_getinteractusers.php", STATUS + "{\"members\":[{\"uid\":\"2002\",\"username\":\"Lily\",\"avatar\":\"/img/2002.png\",\"relation\":\"0\",\"dateline\":\"1700000000\"}]}}");
		run.api.reply("serv_updatefriendship.php", "{\"status\":{\"statuscode\":0,\"message\":\"已关注\"}}");
		// As my card's visitor counter opens it.
		Intent intent = new Intent(app, VisitorNotificationActivity.class).putExtra("id", 1001).putExtra("isMe", true).putExtra("currentType", 1);
		VisitorNotificationActivity visitors = run.start(VisitorNotificationActivity.class, intent);
		JSONObject asked = sent("serv_getinteractusers.php");
		assertEquals(1001, asked.getInt("fuid"));
		assertEquals("profilevisit", asked.getString("type"));
		awaitShows(visitors, "Lily");
		// relation "0" gives the row a follow-back button; the toast shows the server's status
		// message.
		firstRow(visitors, R.id.lv_system_notification).findViewById(R.id.btn_action).performClick();
		assertEquals(2002, sent("serv_updatefriendship.php").getInt("fuid"));
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());

		run.api.reply("serv_gettimeline.php", STATUS + "{\"trends\":[{\"trend_id\":3,\"fuid\":2003,\"nickname\":\"Max\",\"avatar\":\"/img/2003.png\",\"trend_desc\":\"想和你做舞伴\",\"category\":1,\"dateline\":1700000000}]}}");
		run.api.reply("serv_dp_update_relation.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"}}");
		DancerPartnerNotificationActivity partners = run.start(DancerPartnerNotificationActivity.class);
		assertEquals(1001, sent("serv_gettimeline.php").getInt("fuid"));
		awaitShows(partners, "想和你做舞伴");
		// Differs from the first timeline reply only in category, 2 instead of 1, and is
		// registered before the click so any reload that follows the agreement gets it.
		run.api.reply("serv_gettimeline.php", STATUS + "{\"trends\":[{\"trend_id\":3,\"fuid\":2003,\"nickname\":\"Max\",\"avatar\":\"/img/2003.png\",\"trend_desc\":\"想和你做舞伴\",\"category\":2,\"dateline\":1700000000}]}}");
		firstRow(partners, R.id.lv_system_notification).findViewById(R.id.btn_enable).performClick();
		JSONObject agree = sent("serv_dp_update_relation.php");
		assertEquals(2003, agree.getInt("fuid"));
		// Agreeing sends the trend's id and the requester's uid with type 1.
		assertEquals(3, agree.getInt("trend_id"));
		assertEquals(1, agree.getInt("type"));
		awaitShows(partners, "已同意");
	}

	@Test
	public void aFriendsGiftNoticeOpensTheGiftListForTheSameReceiver() throws Exception {
		// a row of the friends' news in its gift mode, as NotificationFollowFragment shows it
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Built directly on a plain host activity, with no server involved, to check one adapter
		// row in isolation.
		GiftAttentionAdapter adapter = new GiftAttentionAdapter(host, new ArrayList<NotificationItem>(Arrays.asList(
				NotificationItem.fromJson("{\"uid\":2002,\"nickname\":\"Lily\",\"b_uid\":2005,\"sub_content\":\"送了玫瑰\"}"))));
		// Mode 2 is the gift mode, in which the row's action button opens GiftActivity.
		adapter.setMode(2);
		adapter.getView(0, null, new ListView(host)).findViewById(R.id.btn_action).performClick();
		Intent give = shadowOf(app).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), give.getComponent().getClassName());
		// The gift goes to b_uid 2005, the receiver of the original gift, not to the sender 2002.
		assertEquals(2005, give.getIntExtra("fuid", 0));
	}

	@Test
	public void pushRegistrationIsSentAsTheAccountAndAnOpenedNoticeOpensItsLink() throws Exception {
		run.api.reply("serv_getletterusers.php", STATUS + "{\"users\":[]}}");
		// The push registration broadcast stores the id, which is later sent as accountid with API
		// requests.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
		run.settle(100);
		assertEquals("reg-42", LoginInfoStore.getInstance().getBpi());
		run.start(ChatMenuActivity.class);
		assertEquals("reg-42", sent("serv_getletterusers.php").getString("accountid"));

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"showself://usercard/2002/1\"}"));
		run.settle(100);
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(com.alsania.ui.CardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(2002, card.getIntExtra("id", 0));
		assertEquals(1, card.getIntExtra("tab", 0));
		// Started from a broadcast receiver rather than an activity, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((card.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// A notice without a link opens the app at its start.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		run.settle(100);
		assertEquals(com.alsania.ui.LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// After a boot with no one logged in, the background service stays off.
		AppPrefs.clearLoginInfo(app);
		// AppPrefs also holds the user in a static field named userInfo; nulling it through
		// reflection means neither the preferences nor that field still hold the earlier user.
		java.lang.reflect.Field cached = AppPrefs.class.getDeclaredField("userInfo");
		cached.setAccessible(true);
		cached.set(null, null);
		// Drains services started earlier in the test, so the final check sees only what the boot
		// broadcast starts.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run.settle(100);
		assertEquals(null, shadowOf(app).getNextStartedService());
	}
}
