/*
 * Exercises the live show room and its dialogs under Robolectric on a phone-sized screen. setUp
 * stores a logged-in user and account credentials, and starts an XmppServer that accepts account
 * 1001 and answers IQ 104. It also queues a pre-enter reply whose chat host and port point at that
 * server and whose resource URLs point at the API stub. enterRoom starts AudioShowActivity for
 * room 8001 and waits for the room info request and IQ 104 before any test taps. Helpers poll the
 * recorded API requests and IQs, and tap waits out the room's 500 ms tap filter. Each test drives
 * one feature and asserts on request payloads, toasts, dialogs and started intents. tearDown
 * finishes the room before stopping both servers.
 */
package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.model.UserInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.EditActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.hailang.ui.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.XmppServer;

/** The live show room (J19-J30), entered as a room cell on Home enters it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone screen, so the chat area under the stage shows the chest boxes and the audience rows
public class ShowRoomJobsTest {
	private AppRun run;
	private XmppServer xmpp;
	/**
	 * Set by enterRoom so tearDown can finish the room. It stays null in tests that never enter
	 * one.
	 */
	private AudioShowActivity room;

	@Before
	public void setUp() throws Exception {
		AppPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), UserInfo.fromJson(new JSONObject()
				.put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo").put("avatar", "/img/a.png").toString()));
		// The credentials saved here match the account the chat server is given below: uid 1001
		// with the same password.
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		LoginInfoStore.getInstance().setLoginType(0);
		xmpp = new XmppServer().account("1001", "secret");
		// The canned answer to IQ 104, which enterRoom waits for before any test goes on.
		xmpp.reply(104, "{\"status\":{\"statuscode\":0,\"message\":\"\"}}");
		run = new AppRun("show.json");
		// The room's stream config names its chat server: here the XMPP stand-in.
		run.api.reply("serv_pre_enterroom_shall.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{"
				+ "\"live_status\":1,\"shall_serv_ip\":\"" + xmpp.host() + "\",\"shall_serv_port\":" + xmpp.port()
				+ ",\"media_url_app\":\"rtmp://127.0.0.1/live/8001\",\"gift_rs_url\":\"" + run.api.url() + "/gift_rs.json\""
				+ ",\"stamp_rs_url\":\"" + run.api.url() + "/stamp_rs.json\""
				// No chest data is served: the room falls back to the chest boxes it ships.
				+ ",\"chest_rs_url\":\"" + run.api.url() + "/chest_rs.json\"}}");
	}

	@After
	public void tearDown() {
		// The settings test never enters a room, so room can be null here.
		if (room != null) {
			// The user leaves the room (back), so its late replies find it finishing.
			room.finish();
		}
		// The API stub stops first, then the chat server.
		run.stop();
		xmpp.stop();
	}

	private AudioShowActivity enterRoom() throws Exception {
		// As a room cell on Home starts it (RoomThemeItem).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioShowActivity.class);
		intent.putExtra("roomid", 8001);
		intent.putExtra("media_url", "rtmp://127.0.0.1/live/8001");
		// Stored in the field as well as returned, for tearDown.
		room = run.start(AudioShowActivity.class, intent);
		// await has 8000 ms here, longer than elsewhere, because entering also has to reach the
		// chat server.
		assertNotNull(run.await("serv_getroominfo.php", 8000));
		awaitIq(104);
		// Lets the room lay out its seats, chat area and chest boxes before the first tap.
		run.settle(500);
		return room;
	}

	/** Waits for the room action (serv_interact_shall.php) with this action code and returns what it sent. */
	private JSONObject awaitAction(int action) throws Exception {
		// The action codes come from the tests as plain numbers: 33, 34, 21, 3 and 45.
		return awaitRequest("serv_interact_shall.php", "action", action);
	}

	/** Waits for the room to send the chat server an IQ of this type and returns its JSON. */
	private JSONObject awaitIq(int type) throws Exception {
		// Polls for up to 10000 ms. On a timeout, the failure message lists every IQ the chat
		// server got.
		assertTrue("no IQ of type " + type + " in " + xmpp.requests(), run.until(10000, () -> lastIq(type) != null));
		return lastIq(type);
	}

	/** The JSON of the last IQ of this type the room sent the chat server, or null. */
	private JSONObject lastIq(int type) throws Exception {
		List<String> requests = xmpp.requests();
		// Scanning from the newest request means that when several IQs share a type, the latest
		// one wins. Each request must parse as JSON or a JSONException ends the test. optInt gives
		// 0 for a missing type, so lastIq(0) would also match IQs without one.
		for (int i = requests.size() - 1; i >= 0; i--) {
			JSONObject iq = new JSONObject(requests.get(i));
			if (iq.optInt("type") == type) {
				return iq;
			}
		}
		return null;
	}

	/** Taps a view as a user does: the room's click handlers drop taps closer than 500 ms. */
	private void tap(View view) {
		// Settling 550 ms, past the 500 ms filter, keeps this tap from being dropped as too close
		// to the previous one. The 300 ms afterwards lets the handler's work run. performClick
		// returns true only when a click listener ran, so tapping a view without one fails here.
		run.settle(550);
		assertTrue(view.performClick());
		run.settle(300);
	}

	private void tap(AudioShowActivity room, int id) {
		tap(room.findViewById(id));
	}

	/** Waits for a request on this path whose jsonstr data has key = value, and returns that data. */
	private JSONObject awaitRequest(String path, String key, int value) throws Exception {
		assertTrue("no " + path + " with " + key + "=" + value + " in " + run.api.requests(),
				run.until(10000, () -> request(path, key, value) != null));
		run.settle(300);
		return request(path, key, value);
	}

	/** The data of the first request on this path whose jsonstr data has key = value, or null. */
	private JSONObject request(String path, String key, int value) {
		for (ApiServer.Request r : run.api.requests(path)) {
			// A request without jsonstr data is skipped. A missing key reads as Integer.MIN_VALUE,
			// so it never equals a real value. For example, awaitRequest("serv_getanchorlist.php",
			// "type", 2) passes over the type 1 request. When several requests match, the first
			// one is returned.
			if (r.json != null && r.data().optInt(key, Integer.MIN_VALUE) == value) {
				return r.data();
			}
		}
		return null;
	}

	/** Waits for the app to show this toast. */
	private void assertToast(String expected) throws Exception {
		// The result of until is ignored. The assertEquals that follows reports the toast that
		// actually showed.
		run.until(5000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** The first page of a gift, stamp or chest box pager, once the pager has laid it out. */
	private GridView firstPage(View root) throws Exception {
		// The gift, stamp and chest box pagers share the id vp_show_gift_scroll. The cast below
		// assumes each page is a GridView.
		final ViewGroup pager = (ViewGroup) root.findViewById(R.id.vp_show_gift_scroll);
		assertTrue("timed out: the pager's first page", run.until(5000, () -> pager.getChildCount() > 0));
		return (GridView) pager.getChildAt(0);
	}

	/** The chest box cell that shows this text, on the chest box tab's first page. */
	private View chestBox(AudioShowActivity room, String text) throws Exception {
		// Only the first page is searched, and the text must match exactly.
		GridView page = firstPage(room.findViewById(R.id.fl_chest_box));
		for (int i = 0; i < page.getChildCount(); i++) {
			TextView title = (TextView) page.getChildAt(i).findViewById(R.id.tv_chest_item);
			if (text.equals(title.getText().toString())) {
				return page.getChildAt(i);
			}
		}
		// The failure lists every text on the room screen, to show what the chest boxes are
		// labelled.
		throw new AssertionError("no chest box " + text + " in " + AppRun.texts(room));
	}

	/** J19 */
	@Test
	public void entersARoomAndWatchesItsStream() throws Exception {
		AudioShowActivity room = enterRoom();
		// Both the pre-enter and room info requests must name the room from the intent.
		assertEquals(8001, run.api.last("serv_pre_enterroom_shall.php").data().getInt("roomid"));
		assertEquals(8001, run.api.last("serv_getroominfo.php").data().getInt("roomid"));
		assertEquals(8001, awaitIq(104).getInt("roomid"));
		List<String> texts = AppRun.texts(room);
		assertTrue(texts.toString(), texts.contains("Lily"));
		assertTrue(texts.contains("ID:8001"));
		// The room info fills in the anchor's name, the room id label and the audience count.
		assertTrue(texts.contains("观众(120)"));
		// The player took the stream from the stream config and plays: the loading bar is gone.
		assertFalse(texts.contains("正在加载..."));
		// Once in, the room keeps itself alive with a heartbeat to the chat server.
		assertEquals(1001, awaitIq(109).getInt("uid"));
	}

	/** J20 */
	@Test
	public void chatsInTheRoomWithASmileyAndSeesTheRoomsMessages() throws Exception {
		AudioShowActivity room = enterRoom();
		// Tapping the speak icon is what shows the chat input.
		tap(room, R.id.iv_speak);
		EditText input = (EditText) room.findViewById(R.id.et_chat_context);
		assertEquals(View.VISIBLE, input.getVisibility());
		input.setText("hello ");
		tap(room, R.id.btn_chat_face);
		GridView smileys = (GridView) ((ViewGroup) room.findViewById(R.id.vp_show_emoji_scroll)).getChildAt(0);
		// The first smiley is appended to the text already typed: "hello " plus "[e001]" gives
		// "hello [e001]".
		tap(smileys.getChildAt(0).findViewById(R.id.rl_show_common_emoji));
		assertEquals("hello [e001]", input.getText().toString());
		tap(room, R.id.btn_chat_send);
		// Sending goes out as IQ 107 with text, from_uid and roomid, and the input is cleared
		// afterwards.
		JSONObject said = awaitIq(107);
		assertEquals("hello [e001]", said.getString("text"));
		assertEquals(1001, said.getInt("from_uid"));
		assertEquals(8001, said.getInt("roomid"));
		assertEquals("", input.getText().toString());

		// The chat server passes the room's messages on; the public tab shows them.
		xmpp.message("2001", "1001", new JSONObject().put("type", 107).put("roomid", 8001).put("range", 1)
				.put("richtext", "Lily says hi").toString());
		// The public_talk fragment's root holds the WebView at child 0. Incoming messages reach it
		// as javascript:appendItem calls.
		WebView publicTalk = (WebView) ((ViewGroup) room.chatFragment.getChildFragmentManager()
				.findFragmentByTag("public_talk").getView()).getChildAt(0);
		// The result of until is ignored. The exact URL is asserted next, so a timeout still fails
		// with the last URL loaded.
		run.until(5000, () -> String.valueOf(Shadows.shadowOf(publicTalk).getLastLoadedUrl()).contains("Lily says hi"));
		assertEquals("javascript:appendItem(\"Lily says hi\")", Shadows.shadowOf(publicTalk).getLastLoadedUrl());
	}

	/** J21 */
	@Test
	public void sendsAGiftToTheAnchorAndSeesTheFlyingScreen() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.iv_show_gift);
		// Opening the gift panel sends action 33 before the dialog is checked.
		awaitAction(33);
		Dialog gifts = ShadowDialog.getLatestDialog();
		assertTrue(gifts.isShowing());
		// The recipient field names the anchor, Lily.
		assertEquals("Lily", ((TextView) gifts.findViewById(R.id.tv_show_gift_personP)).getText().toString());
		GridView grid = firstPage(gifts.getWindow().getDecorView());
		View rose = grid.getChildAt(0);
		assertEquals("玫瑰", ((TextView) rose.findViewById(R.id.tv_gift_item_name)).getText().toString());
		tap(rose);
		tap(gifts.findViewById(R.id.bt_show_send_bt));
		JSONObject sent = run.await("serv_sendgift.php", 5000).data();
		// The selected first gift goes out as giftid 11 with send_num 1 and gifttpl_id 7, and fuid
		// 2001 is the anchor.
		assertEquals(11, sent.getInt("giftid"));
		assertEquals(1, sent.getInt("send_num"));
		assertEquals(2001, sent.getInt("fuid"));
		assertEquals(7, sent.getInt("gifttpl_id"));
		// The dialog's balance reads 90 after the send.
		assertEquals("90", ((TextView) gifts.findViewById(R.id.tv_show_gift_money)).getText().toString());

		// The whole site's flying screen shows a big gift.
		xmpp.message("2001", "1001", new JSONObject().put("type", 110).put("roomid", 8001)
				.put("richtext", "Demo sends Lily a car").toString());
		ViewGroup flying = (ViewGroup) room.findViewById(R.id.fl_flying_screen_view_container);
		// A type 110 message from the channel adds a view to the flying screen container that
		// shows its richtext.
		run.until(5000, () -> AppRun.texts(room).contains("Demo sends Lily a car"));
		assertTrue(flying.getChildCount() > 0);
		assertTrue(AppRun.texts(room).contains("Demo sends Lily a car"));
	}

	/** J21 (stamps: GiftDialogView) */
	@Test
	public void stampsAViewerFromTheViewersRow() throws Exception {
		AudioShowActivity room = enterRoom();
		// iv_vip2 opens the menu for the viewer Bob, who is uid 3002 in the requests below.
		tap(room, R.id.iv_vip2);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("Bob", ((TextView) menu.findViewById(R.id.tv_nickname)).getText().toString());
		tap(menu.findViewById(R.id.ll_stamp));
		Dialog stamps = ShadowDialog.getLatestDialog();
		GridView grid = firstPage(stamps.getWindow().getDecorView());
		// The first stamp must be selected before the send button acts.
		tap(grid.getChildAt(0).findViewById(R.id.ll_show_gift));
		tap(stamps.findViewById(R.id.bt_show_stamp_bt));
		JSONObject sent = run.await("serv_givestamp_shall.php", 5000).data();
		assertEquals(21, sent.getInt("sid"));
		assertEquals(3002, sent.getInt("fuid"));
		assertEquals(8001, sent.getInt("roomid"));
		// After the send, the room's balance is 85.
		assertEquals(85, room.roomInfo.getMoney());
	}

	/** J22 */
	@Test
	public void opensTheAudienceListAndAViewersHome() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_member);
		// Opening the audience list asks for type 3 from index 0 for this room.
		JSONObject asked = run.await("serv_getroomlist.php", 5000).data();
		assertEquals(8001, asked.getInt("roomid"));
		assertEquals(3, asked.getInt("type"));
		assertEquals(0, asked.getInt("startindex"));
		run.settle(500);
		List<String> texts = AppRun.texts(room);
		assertTrue(texts.toString(), texts.contains("Lily"));
		assertTrue(texts.contains("Ann"));
		ListView list = (ListView) room.findViewById(R.id.lv_audience);
		// The anchor, the viewer, and the visitors' row last.
		assertEquals(3, list.getAdapter().getCount());
		// Child 1 is the viewer Ann. Clicking her row reveals its action strip, ll_action.
		View ann = list.getChildAt(1);
		list.performItemClick(ann, 1, 1);
		run.settle(300);
		assertEquals(View.VISIBLE, ann.findViewById(R.id.ll_action).getVisibility());
		tap(ann.findViewById(R.id.ll_his_home_normal));
		// The home button starts CardActivity with Ann's uid, 3001, as id.
		Intent card = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(3001, card.getIntExtra("id", 0));
	}

	/** J24 */
	@Test
	public void opensTheChestBoxesAndSubscribesToTheAnchor() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_chest_box);
		List<String> texts = AppRun.texts(room);
		assertTrue(texts.toString(), texts.contains("礼物包"));
		assertTrue(texts.contains("房间管理"));
		// The 开播提醒 box sends action 34 for the anchor 2001 in room 8001.
		tap(chestBox(room, "开播提醒"));
		JSONObject sent = awaitAction(34);
		assertEquals(2001, sent.getInt("fuid"));
		assertEquals(8001, sent.getInt("roomid"));
		assertToast("开通主播提醒成功");
		assertEquals(1, room.subscribed);
		// chestBox throws when no box has this text, so this call checks that the box was
		// relabelled 关闭提醒.
		chestBox(room, "关闭提醒");
	}

	/** J23 */
	@Test
	public void opensTheAnchorsGiftNoticesAndGiftPack() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_chest_box);
		tap(chestBox(room, "礼物包"));
		// run.next waits for the next activity started, here the gift pack screen.
		Activity pack = run.next(5000);
		assertTrue(pack instanceof GiftPackActivity);
		// The notices tab asks for type 2 first. Paging to the second tab asks for type 1, whose
		// list shows "9个".
		JSONObject notices = awaitRequest("serv_getanchorlist.php", "type", 2);
		assertEquals(8001, notices.getInt("roomid"));
		assertEquals(2001, notices.getInt("anchor_uid"));
		assertEquals(0, notices.getInt("startindex"));
		List<String> texts = AppRun.texts(pack);
		assertTrue(texts.toString(), texts.contains("动态"));
		assertTrue(texts.contains("Ann"));

		((ViewPager) pack.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals(2001, awaitRequest("serv_getanchorlist.php", "type", 1).getInt("anchor_uid"));
		run.settle(300);
		assertTrue(AppRun.texts(pack).toString(), AppRun.texts(pack).contains("9个"));
	}

	/** J25 */
	@Test
	public void sendsARedPacketAndGrabsOneInTheRoom() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_chest_box);
		tap(chestBox(room, "发红包"));
		// A plain red packet reads its info with packetType 0. The army packet test uses 1.
		assertEquals(0, awaitRequest("serv_getpacketinfo.php", "packetType", 0).getInt("packetType"));
		Dialog send = ShadowDialog.getLatestDialog();
		EditText amount = (EditText) send.findViewById(R.id.editText_value);
		assertEquals("10-1000", amount.getHint().toString());
		amount.setText("100");
		Spinner copies = (Spinner) send.findViewById(R.id.editText_number);
		// Spinner position 1 is sent as 10 copies.
		copies.setSelection(1);
		run.settle(300);
		tap(send.findViewById(R.id.button_red_packet_send_send));
		// This request uses camel-case roomId, where the other room requests use roomid.
		JSONObject sent = awaitRequest("serv_sendpacket.php", "roomId", 8001);
		assertEquals(100, sent.getInt("coinAmount"));
		assertEquals(10, sent.getInt("copies"));
		assertEquals(1001, sent.getInt("uid"));
		assertToast("红包已发出");
		// A successful send closes the dialog.
		assertFalse(send.isShowing());

		// A viewer's red packet comes through the room's channel; the user grabs it.
		xmpp.message("2001", "1001", new JSONObject().put("type", 234).put("productId", 7606).put("packetType", 0)
				.put("roomid", 8001).put("uid", 3001).put("nickname", "Ann").put("avatar", "/img/ann.png").put("gameId", 55).toString());
		// awaitDialog waits for a dialog that holds the grab button.
		Dialog grab = run.awaitDialog(R.id.button_redpacket_get, 5000);
		assertEquals("Ann", ((TextView) grab.findViewById(R.id.textView_redpacket_get_name)).getText().toString());
		tap(grab.findViewById(R.id.button_redpacket_get));
		JSONObject grabbed = awaitRequest("serv_receivepacket.php", "gameId", 55);
		assertEquals(1001, grabbed.getInt("uid"));
		assertEquals(8001, grabbed.getInt("roomId"));
		// After the grab, the dialog shows the amount from the receive reply, 12.
		assertEquals("12", ((TextView) grab.findViewById(R.id.textView_money)).getText().toString());
	}

	/** J26 */
	@Test
	public void changesTheRoomNoticeAndGreeting() throws Exception {
		// The settings screen is started on its own with the room id, notice and greeting, so room
		// stays null.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSettingActivity.class);
		intent.putExtra("roomid", 8001);
		intent.putExtra("notice", "欢迎来到晚风歌会");
		intent.putExtra("greetings", "大家好");
		ShowSettingActivity setting = run.start(ShowSettingActivity.class, intent);
		assertTrue(AppRun.texts(setting).contains("欢迎来到晚风歌会"));
		// The first nav tap switches to edit mode, which shows the arrows on the editable rows.
		tap(setting.findViewById(R.id.btn_nav_right));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_arrow1).getVisibility());
		tap(setting.findViewById(R.id.layout1));
		Activity edit = run.next(5000);
		assertTrue(edit instanceof EditActivity);
		((EditText) edit.findViewById(R.id.et_edit_contxt)).setText("今晚八点不见不散");
		tap(edit.findViewById(R.id.btn_nav_right));
		assertTrue(edit.isFinishing());
		// The edit screen's result is handed back by hand. The intent started for a result is
		// paired with the result intent the edit screen set.
		Shadows.shadowOf(setting).receiveResult(Shadows.shadowOf(setting).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
		assertTrue(AppRun.texts(setting).contains("今晚八点不见不散"));

		run.api.reply("serv_interact_shall.php", "{\"status\":{\"statuscode\":0,\"message\":\"设置成功\"}}");
		// The second nav tap saves, as action 21, with the new notice as note and the unchanged
		// greeting as note1.
		tap(setting.findViewById(R.id.btn_nav_right));
		JSONObject sent = awaitAction(21);
		assertEquals("今晚八点不见不散", sent.getString("note"));
		assertEquals("大家好", sent.getString("note1"));
		assertEquals(8001, sent.getInt("roomid"));
		assertToast("设置成功");
		// Back in the room, the settings screen hands over what it holds.
		setting.finish();
		// On finish, the settings screen returns the edited notice as the notice extra.
		assertEquals("今晚八点不见不散", Shadows.shadowOf(setting).getResultIntent().getStringExtra("notice"));
	}

	/** J27 */
	@Test
	public void reportsAViewerFromTheRoom() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.iv_vip2);
		// The viewer menu's tip-off entry opens ShowReportActivity for Bob.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_tip_off_normal));
		Activity report = run.next(5000);
		assertTrue(report instanceof ShowReportActivity);
		((EditText) report.findViewById(R.id.et_report_photo_content)).setText("他在刷屏");
		run.api.reply("serv_interact_shall.php", "{\"status\":{\"statuscode\":0,\"message\":\"举报成功\"}}");
		tap(report.findViewById(R.id.btn_nav_right));
		JSONObject sent = awaitAction(3);
		// The note prefixes the typed text with the reported user's name and uid:
		// 举报用户Bob，uid3002：他在刷屏.
		assertEquals("举报用户Bob，uid3002：他在刷屏", sent.getString("note"));
		assertEquals(3002, sent.getInt("fuid"));
		assertEquals(8001, sent.getInt("roomid"));
		assertToast("举报成功");
		// The report screen closes once the report succeeds.
		assertTrue(report.isFinishing());
	}

	/** J28 */
	@Test
	public void managesMyRoomsFromTheRoom() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_chest_box);
		tap(chestBox(room, "房间管理"));
		// The manage dialog asks for the user's rooms from index 0.
		assertEquals(0, awaitRequest("serv_get_manage_rooms_shall.php", "startindex", 0).getInt("startindex"));
		Dialog manage = ShadowDialog.getLatestDialog();
		run.settle(300);
		// The title shows the room count, (2).
		assertEquals("(2)", ((TextView) manage.findViewById(R.id.tv_room_manage_title)).getText().toString());
		ListView rooms = (ListView) manage.findViewById(R.id.lv_room_manage);
		// Child 1 is Mia's room. Its status label reads 休息中.
		View mia = rooms.getChildAt(1);
		assertEquals("Mia", ((TextView) mia.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("休息中", ((TextView) mia.findViewById(R.id.iv_status)).getText().toString());

		tap(mia.findViewById(R.id.btn_enter));
		Intent other = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AudioShowActivity.class.getName(), other.getComponent().getClassName());
		// The enter button starts another AudioShowActivity for Mia's room, 8003.
		assertEquals(8003, other.getIntExtra("roomid", 0));

		// The delete reply carries manage_room_num 1, which becomes the new title count.
		run.api.reply("serv_interact_shall.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{\"manage_room_num\":1}}");
		tap(mia.findViewById(R.id.btn_delete));
		JSONObject deleted = awaitAction(45);
		// The room ids are sent comma-joined with a trailing comma, so one room gives "8003,".
		assertEquals("8003,", deleted.getString("roomid_arr"));
		run.settle(300);
		assertEquals("(1)", ((TextView) manage.findViewById(R.id.tv_room_manage_title)).getText().toString());
		// The adapter holds one row beyond the rooms. With 2 rows left, that means 1 room remains.
		assertEquals(1, ((ListView) manage.findViewById(R.id.lv_room_manage)).getAdapter().getCount() - 1);
	}

	/** J29 */
	@Test
	public void requestsASongFromTheAnchorsList() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_chest_box);
		tap(chestBox(room, "点歌"));
		// The song dialog loads the room's seats and then its users before listing songs.
		awaitRequest("serv_getroomseats.php", "roomid", 8001);
		assertEquals(0, awaitRequest("serv_getroomusers.php", "roomid", 8001).getInt("startindex"));
		Dialog songs = ShadowDialog.getLatestDialog();
		ListView list = (ListView) songs.findViewById(R.id.lv_clicksong);
		// Child 1 is 甜蜜蜜, which the request below sends as songId 32.
		View song = list.getChildAt(1);
		assertEquals("甜蜜蜜", ((TextView) song.findViewById(R.id.tv_song_name)).getText().toString());
		tap(song.findViewById(R.id.bt_clicksong));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the price, 50 秀币. Nothing is sent until it is accepted.
		assertEquals("点一首歌需要50秀币，确定要点吗？", Shadows.shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject sent = awaitRequest("serv_requestsong.php", "songId", 32);
		assertEquals(8001, sent.getInt("roomid"));
		assertEquals(1001, sent.getInt("uid"));
		assertToast("点歌成功");
		// After the request, the room's balance is 50.
		assertEquals(50, room.roomInfo.getMoney());

		// The requested songs tab lists the room's requests with their state.
		tap(songs.findViewById(R.id.tv_select_song));
		run.settle(500);
		// The requested tab lists 月亮代表我的心 first, in state 排队中.
		View requested = ((ListView) songs.findViewById(R.id.lv_checksong)).getChildAt(0);
		assertEquals("月亮代表我的心", ((TextView) requested.findViewById(R.id.tv_song_name)).getText().toString());
		assertEquals("排队中", ((TextView) requested.findViewById(R.id.tv_agree_song)).getText().toString());
	}

	/** J30 */
	@Test
	public void buysASilverGuardForTheAnchor() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_chest_box);
		tap(chestBox(room, "守护"));
		// The guard box asks for the anchor's info before showing the dialog.
		assertEquals(2001, awaitRequest("serv_getanchorinfo.php", "anchor_uid", 2001).getInt("anchor_uid"));
		Dialog guards = ShadowDialog.getLatestDialog();
		assertEquals("开通守护", ((TextView) guards.findViewById(R.id.tv_title)).getText().toString());
		// The dialog shows the user's balance, 100, and the first silver guard costs 1000.
		assertEquals("100", ((TextView) guards.findViewById(R.id.tv_ward_my_money)).getText().toString());
		ViewGroup silver = (ViewGroup) guards.findViewById(R.id.ll_ward_silver_container);
		assertEquals("银守护", ((TextView) silver.getChildAt(0).findViewById(R.id.tv_ward_name)).getText().toString());
		tap(silver.getChildAt(0));
		Dialog buy = ShadowDialog.getLatestDialog();
		assertEquals("1000", ((TextView) buy.findViewById(R.id.tv_ward_price)).getText().toString());
		tap(buy.findViewById(R.id.btn_ward_by));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要购买吗？", Shadows.shadowOf(ask).getMessage().toString());
		// The confirm button is clicked directly rather than through tap, so this settle clears
		// the 500 ms filter first.
		run.settle(550);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The purchase goes out as admin_pid 502, type 1, for the anchor in this room.
		JSONObject bought = awaitRequest("serv_buyprop.php", "admin_pid", 502);
		assertEquals(2001, bought.getInt("fuid"));
		assertEquals(8001, bought.getInt("roomid"));
		assertEquals(1, bought.getInt("type"));
		assertToast("开通成功");
		// After the purchase, the room's balance is 500.
		assertEquals(500, room.roomInfo.getMoney());
	}

	/** J25 (army packets) */
	@Test
	public void sendsAnArmyRedPacketAndGrabsOne() throws Exception {
		AudioShowActivity room = enterRoom();
		tap(room, R.id.rl_chest_box);
		tap(chestBox(room, "军团红包"));
		// The army packet first loads the user's details, then packet info with packetType 1.
		awaitRequest("serv_getuserdetail.php", "uid", 1001);
		awaitRequest("serv_getpacketinfo.php", "packetType", 1);
		Dialog send = ShadowDialog.getLatestDialog();
		EditText amount = (EditText) send.findViewById(R.id.editText_value);
		assertEquals("10-1000", amount.getHint().toString());
		amount.setText("200");
		tap(send.findViewById(R.id.button_red_packet_send_send));
		// The send is matched by packetType 1, since plain packets go to the same path.
		JSONObject sent = awaitRequest("serv_sendpacket.php", "packetType", 1);
		assertEquals(200, sent.getInt("coinAmount"));
		assertEquals(8001, sent.getInt("roomId"));
		assertToast("红包已发出");
		assertFalse(send.isShowing());

		// An army packet from the channel opens under its own tag; the user opens it.
		xmpp.message("2001", "1001", new JSONObject().put("type", 234).put("productId", 7606).put("packetType", 1)
				.put("roomid", 8001).put("uid", 3001).put("nickname", "Ann").put("avatar", "/img/ann.png").put("gameId", 56).toString());
		// An incoming packet with packetType 1 opens the same grab dialog.
		Dialog open = run.awaitDialog(R.id.button_redpacket_get, 5000);
		assertEquals("Ann", ((TextView) open.findViewById(R.id.textView_redpacket_get_name)).getText().toString());
		tap(open.findViewById(R.id.button_redpacket_get));
		JSONObject opened = awaitRequest("serv_receivepacket.php", "gameId", 56);
		// The receive request keeps packetType 1.
		assertEquals(1, opened.getInt("packetType"));
		assertEquals("12", ((TextView) open.findViewById(R.id.textView_money)).getText().toString());
		// The army packet's title is the sender's name followed by 的军团红包.
		assertEquals("Ann的军团红包", ((TextView) open.findViewById(R.id.textView_name)).getText().toString());
	}
}
