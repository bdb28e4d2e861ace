/*
 * Tests for the family screens, driven by AppRun's stub API and, for the family chat, a stub XMPP
 * server. Unlike the event tests, these use run.next to take the activity a screen launched and
 * run.settle to let reply handling finish. sent reads the last request on a path rather than
 * counting requests. The home helper queues the posters reply and starts the family home. myFamily
 * builds on it: it queues the check and info replies and taps "my family". setUp stores user 1001
 * with the XMPP host and port, plus login credentials, so the discussion screen can sign in.
 */
package com.alsania.ui.family;

import static com.alsania.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.AppRun;
import com.alsania.model.UserInfo;
import com.alsania.ui.EditActivity;
import com.alsania.ui.FamilyActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.view.PullToRefreshView;
import com.hailang.ui.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.XmppServer;

/** J51-J56: the family home, creating, editing, members, messages and discussion, ranks and search. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
	/**
	 * Success prefix with the "data" value left open. Callers close the data object and then the
	 * envelope.
	 */
	private static final String OK = "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":";
	/**
	 * A complete success envelope with a message and no data, for calls whose answer carries
	 * nothing.
	 */
	private static final String DONE = "{\"status\":{\"statuscode\":0,\"message\":\"成功\"}}";
	private AppRun run;
	private XmppServer xmpp;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		// Account 1001/secret matches the uid and the credentials saved below. awaitOnline checks
		// that same account later.
		xmpp = new XmppServer().account("1001", "secret");
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs.saveUserInfo(app, UserInfo.fromJson(new JSONObject().put("sessionid", "s1").put("uid", 1001)
				.put("nickname", "Demo").put("gender", 1).put("xmpp_server", xmpp.host()).put("xmpp_port", xmpp.port()).toString()));
		// Login type 0 matches the type passed to saveAccountCredentials.
		LoginInfoStore.getInstance().setLoginType(0);
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
	}

	@After
	public void tearDown() {
		run.stop();
		xmpp.stop();
	}

	/** The data object of the last request sent to a path. */
	private JSONObject sent(String pathEnd) throws Exception {
		// Returns only the most recent request, so after repeated edits it reflects the latest
		// one. It does not wait, so callers await the path first.
		return run.api.last(pathEnd).data();
	}

	/** The family home for a user whose role in family 7 is myClass (non-members: member 0). */
	private FamilyActivity home(int member, int myClass) throws Exception {
		// Only membership and my_class vary. The single poster is enough for the home to load.
		run.api.reply("serv_getfamilyposters.php", OK + "{\"family_name\":\"星光\",\"is_family_member\":" + member
				+ ",\"family_id\":7,\"family_status\":1,\"my_class\":" + myClass + ",\"familyposters\":[{\"content\":["
				+ "{\"image\":\"/img/p1.png\",\"type\":30,\"ref_title\":\"活动\",\"ref_html\":\"http://127.0.0.1/a.html\"}]}]}}");
		FamilyActivity home = run.start(FamilyActivity.class);
		// Returns only after the first posters request has been sent.
		run.await("serv_getfamilyposters.php", 5000);
		return home;
	}

	private static String info(int member, int myClass) {
		// member_count 2 with a maximum of 50 renders as "(2/50)", and family_class 3 as "LV3".
		// Only two persons are listed, so the third member avatar stays hidden.
		return OK + "{\"family_id\":7,\"is_family_member\":" + member + ",\"family_name\":\"星光\",\"member_count\":2,"
				+ "\"member_count_max\":50,\"family_class\":3,\"my_class\":" + myClass + ",\"family_popularity\":880,"
				+ "\"family_class_url\":\"http://127.0.0.1/class.html\",\"upgrade_desc\":\"升到4级需要1000人气\","
				+ "\"family_owner_id\":1001,\"family_owner_name\":\"Demo\",\"family_notice\":\"今晚八点集合\","
				+ "\"family_image_url\":\"/img/poster.png\",\"family_medal_imgurl\":\"/img/medal.png\","
				+ "\"family_introduction\":\"一起唱歌的家族，欢迎每一位爱唱歌的朋友\",\"family_create_date\":1500000000,\"persons\":["
				+ "{\"uid\":1001,\"username\":\"Demo\",\"avatar\":\"/img/a.png\",\"role\":2},"
				+ "{\"uid\":1002,\"username\":\"Lily\",\"avatar\":\"/img/b.png\",\"role\":0}]}}";
	}

	/** My family (7) as the user with role myClass sees it, opened from the home's "my family". */
	private MyFamilyActivity myFamily(int member, int myClass) throws Exception {
		FamilyActivity home = home(member, myClass);
		// Status 2 with family_id 7 sends the user on to the family page. Both replies are queued
		// before the tap because the requests follow it immediately.
		run.api.reply("serv_checkmyfamily.php", OK + "{\"status\":2,\"family_id\":7}}");
		run.api.reply("serv_getfamilyinfo.php", info(member, myClass));
		home.findViewById(R.id.iv_family_mine).performClick();
		run.await("serv_checkmyfamily.php", 5000);
		MyFamilyActivity mine = (MyFamilyActivity) run.next(5000);
		run.await("serv_getfamilyinfo.php", 5000);
		return mine;
	}

	private static void clickDialogButton(int which) {
		// which is a DialogInterface button constant, applied to whichever alert dialog was shown
		// last.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
	}

	@Test
	public void familyHomeOpensMyFamilyWithItsMembersAndQuits() throws Exception {
		MyFamilyActivity mine = myFamily(1, 1);
		assertEquals(7, sent("serv_getfamilyinfo.php").getInt("family_id"));
		assertEquals("星光", text(mine, R.id.tv_nav_title));
		assertEquals(mine.getString(R.string.family_users) + "(2/50)", text(mine, R.id.tv_family_member));
		assertEquals("LV3", text(mine, R.id.tv_family_class));
		assertEquals("880", text(mine, R.id.tv_family_reputation));
		assertEquals("今晚八点集合", text(mine, R.id.tv_notice));
		assertEquals(View.GONE, mine.findViewById(R.id.iv_member3).getVisibility());
		assertEquals(mine.getString(R.string.family_exit), text(mine, R.id.btn_family_quit));

		run.api.reply("serv_managefamilymembers.php", DONE);
		mine.findViewById(R.id.btn_family_quit).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		run.await("serv_managefamilymembers.php", 5000);
		JSONObject quit = sent("serv_managefamilymembers.php");
		// Quitting is type 5 and names the user's own uid.
		assertEquals(5, quit.getInt("type"));
		assertEquals(1001, quit.getInt("fuid"));
		assertTrue(mine.isFinishing());
	}

	@Test
	public void createAFamilyFromTheRulesPageAndItsForm() throws Exception {
		FamilyActivity home = home(0, 0);
		// Status 0 with a url leads to the create-family rules page.
		run.api.reply("serv_checkmyfamily.php", OK + "{\"status\":0,\"url\":\"http://127.0.0.1/rules.html\"}}");
		run.api.reply("serv_editfamily.php", OK + "{}}");
		home.findViewById(R.id.iv_family_mine).performClick();
		run.await("serv_checkmyfamily.php", 5000);
		Activity rules = run.next(5000);
		assertTrue(rules instanceof CreateFamilyActivity);
		// The rules button sends type 6 before the form opens, and the rules page closes.
		rules.findViewById(R.id.btn_nextactivity_bottombtn).performClick();
		run.await("serv_editfamily.php", 5000);
		assertEquals(6, sent("serv_editfamily.php").getInt("type"));
		Activity form = run.next(5000);
		assertTrue(form instanceof CreateFamilyEditActivity);
		assertTrue(rules.isFinishing());

		((EditText) form.findViewById(R.id.et_family_name)).setText("星");
		((EditText) form.findViewById(R.id.et_family_introduction)).setText("一起唱歌的家族，欢迎每一位爱唱歌的朋友");
		// A one-character name is rejected with the family_name_alert1 toast.
		form.findViewById(R.id.btn_nav_right).performClick();
		assertEquals(form.getString(R.string.family_name_alert1), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_family_name)).setText(" 星光家族 ");
		form.findViewById(R.id.btn_nav_right).performClick();
		run.await("serv_editfamily.php", 5000);
		// Gives the reply time to be handled before the form's closing is checked.
		run.settle(300);
		JSONObject create = sent("serv_editfamily.php");
		assertEquals(1, create.getInt("type"));
		assertEquals("星光家族", create.getString("family_name"));
		assertEquals("一起唱歌的家族，欢迎每一位爱唱歌的朋友", create.getString("family_introduction"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void aFamilyUnderReviewCanBeCancelled() throws Exception {
		FamilyActivity home = home(0, 0);
		// Status 1 leads to the review page. A verify result of 2 is shown as the family_alert2
		// text.
		run.api.reply("serv_checkmyfamily.php", OK + "{\"status\":1,\"family_id\":9,\"family_name\":\"新家族\","
				+ "\"family_owner_name\":\"Demo\",\"family_introduction\":\"等待审核\",\"family_verify_result\":2}}");
		// The reply's own message, not a fixed string, is what the toast shows.
		run.api.reply("serv_editfamily.php", "{\"status\":{\"statuscode\":0,\"message\":\"已取消\"},\"data\":{}}");
		home.findViewById(R.id.iv_family_mine).performClick();
		run.await("serv_checkmyfamily.php", 5000);
		Activity review = run.next(5000);
		assertTrue(review instanceof FamilyExamineActivity);
		assertEquals(review.getString(R.string.family_alert2), text(review, R.id.tv_examine_text));
		assertEquals(View.VISIBLE, review.findViewById(R.id.btn_nav_right).getVisibility());
		review.findViewById(R.id.btn_cancle_create).performClick();
		run.await("serv_editfamily.php", 5000);
		JSONObject cancel = sent("serv_editfamily.php");
		// Cancelling is type 5 for the reviewed family, 9, not the home's family 7.
		assertEquals(5, cancel.getInt("type"));
		assertEquals(9, cancel.getInt("family_id"));
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
	}

	@Test
	public void editTheFamilyNameNoticeAndLevel() throws Exception {
		// my_class 2 is the role used in every test that edits or manages the family.
		MyFamilyActivity mine = myFamily(1, 2);
		// Replies persist until replaced. This one answers the name save, the notice save and the
		// first upgrade. Only its family_class and upgrade_desc matter, on the level screen.
		run.api.reply("serv_editfamily.php", OK + "{\"family_class\":4,\"upgrade_desc\":\"升到5级需要3000人气\"}}");

		// the name, through the shared text editor
		mine.findViewById(R.id.btn_nav_right).performClick();
		FamilyEditActivity edit = (FamilyEditActivity) run.next(5000);
		assertEquals("星光", text(edit, R.id.tv_family_name));
		edit.findViewById(R.id.rl_edit_name).performClick();
		EditActivity editor = (EditActivity) run.next(5000);
		((EditText) editor.findViewById(R.id.et_edit_contxt)).setText("星光大道");
		editor.findViewById(R.id.btn_nav_right).performClick();
		// The editor's result is delivered by hand, with the editor's own intent as the request.
		shadowOf(edit).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("星光大道", text(edit, R.id.tv_family_name));
		edit.findViewById(R.id.btn_nav_right).performClick();
		run.await("serv_editfamily.php", 5000);
		JSONObject saved = sent("serv_editfamily.php");
		assertEquals(2, saved.getInt("type"));
		assertEquals("星光大道", saved.getString("family_name"));
		// Saving the name is type 2 and carries only the name, with no introduction.
		assertFalse(saved.has("family_introduction"));
		assertTrue(edit.isFinishing());

		// the notice
		mine.findViewById(R.id.rl_family_notice).performClick();
		FamilyIntroductionActivity notice = (FamilyIntroductionActivity) run.next(5000);
		((EditText) notice.findViewById(R.id.et_edit_contxt)).setText("今晚八点在家族房间集合，不见不散哦");
		notice.findViewById(R.id.btn_nav_right).performClick();
		run.await("serv_editfamily.php", 5000);
		// The notice is saved as type 4.
		assertEquals(4, sent("serv_editfamily.php").getInt("type"));
		assertEquals("今晚八点在家族房间集合，不见不散哦", sent("serv_editfamily.php").getString("family_notice"));
		assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());

		// the level: the upgrade sends the current level and shows the next one's terms
		mine.findViewById(R.id.rl_family_class).performClick();
		FamilyClassActivity level = (FamilyClassActivity) run.next(5000);
		assertEquals("升到4级需要1000人气", text(level, R.id.tv_desc));
		level.findViewById(R.id.btn_nextactivity_bottombtn).performClick();
		run.await("serv_editfamily.php", 5000);
		assertEquals(3, sent("serv_editfamily.php").getInt("type"));
		// Type 3 sends the level the family has now, 3. The reply then raises it to 4, so the next
		// click sends 4.
		assertEquals(3, sent("serv_editfamily.php").getInt("family_curr_class"));
		assertEquals("升到5级需要3000人气", text(level, R.id.tv_desc));
		// This failure replaces the earlier reply. Its message surfaces in an alert dialog.
		run.api.reply("serv_editfamily.php", "{\"status\":{\"statuscode\":-300,\"message\":\"人气不足\"}}");
		level.findViewById(R.id.btn_nextactivity_bottombtn).performClick();
		run.await("serv_editfamily.php", 5000);
		run.settle(300);
		assertEquals(4, sent("serv_editfamily.php").getInt("family_curr_class"));
		assertEquals("人气不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aVisitorAsksToJoinWithANote() throws Exception {
		// A non-member sees no quit button.
		MyFamilyActivity family = myFamily(0, 0);
		assertEquals(View.GONE, family.findViewById(R.id.btn_family_quit).getVisibility());
		run.api.reply("serv_joinfamily.php", DONE);
		// For a visitor, the chat entry sends a type-1 join check and then opens the note form.
		// The note itself goes out as type 2.
		family.findViewById(R.id.ll_family_chat).performClick();
		run.await("serv_joinfamily.php", 5000);
		assertEquals(1, sent("serv_joinfamily.php").getInt("type"));
		FamilyIntroductionActivity note = (FamilyIntroductionActivity) run.next(5000);
		((EditText) note.findViewById(R.id.et_edit_contxt)).setText("我会唱歌");
		note.findViewById(R.id.btn_nav_right).performClick();
		run.await("serv_joinfamily.php", 5000);
		run.settle(300);
		assertEquals(2, sent("serv_joinfamily.php").getInt("type"));
		assertEquals("我会唱歌", sent("serv_joinfamily.php").getString("note"));
		assertTrue(note.isFinishing());
	}

	@Test
	public void theLeaderPromotesAMember() throws Exception {
		MyFamilyActivity mine = myFamily(1, 2);
		run.api.reply("serv_getfamilymembers.php", OK + "{\"my_class\":2,\"persons\":["
				+ "{\"uid\":1001,\"username\":\"Demo\",\"avatar\":\"/img/a.png\",\"role\":2},"
				+ "{\"uid\":1002,\"username\":\"Lily\",\"avatar\":\"/img/b.png\",\"role\":0}]}}");
		run.api.reply("serv_managefamilymembers.php", DONE);
		mine.findViewById(R.id.rl_family_member).performClick();
		FamilyMemberActivity members = (FamilyMemberActivity) run.next(5000);
		run.await("serv_getfamilymembers.php", 5000);
		run.settle(300);
		assertTrue(AppRun.texts(members).contains("Lily"));
		ListView list = (ListView) members.findViewById(R.id.lv_family_member);
		// Tapping the first row's second layout acts on uid 1002, as the request below shows.
		View row = list.getChildAt(0);
		row.findViewById(R.id.rl_member_layout2).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// For this member, only the promote entry is offered. It sends type 1 with the member's
		// uid.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_four).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btn_five).getVisibility());
		menu.findViewById(R.id.btn_four).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		run.await("serv_managefamilymembers.php", 5000);
		JSONObject promote = sent("serv_managefamilymembers.php");
		assertEquals(1, promote.getInt("type"));
		assertEquals(1002, promote.getInt("fuid"));
	}

	@Test
	public void theLeaderAcceptsAnApplicationAndChatsWithTheFamily() throws Exception {
		FamilyActivity home = home(1, 2);
		// Lets the home apply my_class before the right button is checked.
		run.settle(300);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_nav_right).getVisibility());
		run.api.reply("serv_getfamilyapplyinfo.php", OK + "{\"applicant\":[{\"id\":31,\"uid\":1003,\"nickname\":\"Mia\","
				+ "\"content\":\"我会跳舞\",\"dateline\":1500000000,\"status\":0}]}}");
		run.api.reply("serv_joinfamily.php", DONE);
		home.findViewById(R.id.btn_nav_right).performClick();
		FamilyMessageActivity messages = (FamilyMessageActivity) run.next(5000);
		run.await("serv_getfamilyapplyinfo.php", 5000);
		run.settle(300);
		assertEquals(7, sent("serv_getfamilyapplyinfo.php").getInt("family_id"));
		assertTrue(AppRun.texts(messages).contains("Mia"));
		ListView list = (ListView) messages.findViewById(R.id.lv_family_member);
		// Accepting is type 3 and names the application's id, 31, not the applicant's uid.
		list.getChildAt(0).findViewById(R.id.btn_action).performClick();
		run.await("serv_joinfamily.php", 5000);
		assertEquals(3, sent("serv_joinfamily.php").getInt("type"));
		assertEquals(31, sent("serv_joinfamily.php").getInt("id"));
		// Closing the messages screen keeps run.next free for the discussion screen launched next.
		messages.finish();

		// the family's discussion goes to the family's chat address over XMPP
		home.findViewById(R.id.iv_family_join).performClick();
		FamilyDiscussActivity discuss = (FamilyDiscussActivity) run.next(5000);
		// Waits until the account is online, so the message below is sent over a live session.
		assertTrue(xmpp.awaitOnline("1001", 8000));
		((EditText) discuss.findViewById(R.id.et_activity_discuss_context)).setText("大家好");
		discuss.findViewById(R.id.btn_activity_discuss_send).performClick();
		// Polls until the stub server has received at least one chat message.
		run.until(5000, () -> !xmpp.messages().isEmpty());
		XmppServer.Message m = xmpp.messages().get(0);
		// Only the address prefix is checked, so the server-side domain part can vary.
		assertTrue(m.to, m.to.startsWith("1007@"));
		assertTrue(m.body, m.body.contains("大家好"));
		// The user's own line is echoed as nickname + say label + text.
		String said = "Demo" + discuss.getString(R.string.say) + "大家好";
		run.until(5000, () -> AppRun.texts(discuss).toString().contains(said));
		assertTrue(AppRun.texts(discuss).toString(), AppRun.texts(discuss).toString().contains(said));
	}

	@Test
	public void familyRanksAndSearchOpenAFamily() throws Exception {
		FamilyActivity home = home(0, 0);
		run.api.reply("serv_getfamilyboard.php", OK + "{\"board\":[{\"families\":["
				+ "{\"family_id\":7,\"family_name\":\"星光\",\"family_popularity\":880,\"persons\":[]},"
				+ "{\"family_id\":8,\"family_name\":\"月亮\",\"family_popularity\":600,\"persons\":[]}]}]}}");
		home.findViewById(R.id.iv_family_rank_dialy).performClick();
		FamilyRankActivity rank = (FamilyRankActivity) run.next(5000);
		run.await("serv_getfamilyboard.php", 5000);
		run.settle(300);
		// The daily board is requested as board_type 2.
		assertEquals(2, sent("serv_getfamilyboard.php").getInt("board_type"));
		assertTrue(AppRun.texts(rank).contains("月亮"));
		ListView ranks = (ListView) rank.findViewById(R.id.lv_family_rank);
		// Position 1 is the second family, id 8. The launched intent is read from the
		// application's shadow rather than from the rank screen's.
		shadowOf(ranks).performItemClick(1);
		assertEquals(8, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("family_id", 0));

		home.findViewById(R.id.iv_family_join).performClick();
		SearchFamilyActivity search = (SearchFamilyActivity) run.next(5000);
		run.api.reply("serv_searchfamily.php", OK + "{\"family\":[{\"family_id\":8,\"family_name\":\"月亮\",\"persons\":[]}]}}");
		((EditText) search.findViewById(R.id.et_search_keyword)).setText(" 月 ");
		search.findViewById(R.id.btn_serch_family).performClick();
		run.await("serv_searchfamily.php", 5000);
		run.settle(300);
		assertEquals("月", sent("serv_searchfamily.php").getString("keyword"));
		assertTrue(AppRun.texts(search).contains("月亮"));
		shadowOf((ListView) search.findViewById(R.id.lv_search_family)).performItemClick(0);
		assertTrue(run.next(5000) instanceof MyFamilyActivity);

		// a refresh without posters after one with two takes the turning banner down
		PullToRefreshView refresh = (PullToRefreshView) home.findViewById(R.id.refresh_activity);
		// A baseline count, so the awaits below can target absolute request numbers. For example,
		// with one earlier request, asked + 1 is the second.
		int asked = run.api.requests("serv_getfamilyposters.php").size();
		run.api.reply("serv_getfamilyposters.php", OK + "{\"family_id\":7,\"familyposters\":[{\"content\":["
				+ "{\"image\":\"/img/p1.png\",\"type\":30},{\"image\":\"/img/p2.png\",\"type\":30}]}]}}");
		refresh.startRefresh();
		run.await("serv_getfamilyposters.php", asked + 1, 5000);
		// Two posters give two banner indicators.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.radioGroup)).getChildCount());
		run.api.reply("serv_getfamilyposters.php", OK + "{\"family_id\":7,\"familyposters\":[]}}");
		refresh.startRefresh();
		run.await("serv_getfamilyposters.php", asked + 2, 5000);
		// Advances the main looper ten seconds so that delayed banner work runs before the empty
		// reply's effect is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.radioGroup)).getChildCount());
	}
}
