/*
 * Robolectric tests that drive the event screens against a stub API server. Each test queues a
 * canned JSON reply per endpoint with run.api.reply and starts a screen through AppRun. It then
 * waits for the request that screen sends, checks that request's data fields, and inspects the
 * views and launched intents. Screens are not chained for the test: it takes each launched intent
 * from the shadow, starts that activity itself, and passes results back with receiveResult. Before
 * any screen starts, setUp saves a logged-in user with uid 1001, which is the identity every
 * request and own-entry check relies on.
 */
package com.alsania.ui.activity;

import static com.alsania.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.fragment.ActivityListFragment;
import com.alsania.model.UserInfo;
import com.alsania.ui.ApplyActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.NextActiActivity;
import com.alsania.ui.ProceedActiActivity;
import com.alsania.ui.StopedActiActivity;
import com.alsania.utils.AppPrefs;
import com.hailang.ui.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** J64-J66: the event list, upcoming, running and finished events, a participant's page, voting and canvassing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1600dp") // a tall screen, so the long participant page shows whole
public class EventJobsTest {
	/**
	 * Success envelope with the "data" value left open. Each reply appends a JSON body plus one
	 * extra closing brace for the outer object. For example, OK + "{}}" is a complete envelope
	 * with empty data.
	 */
	private static final String OK = "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":";
	private AppRun run;

	@Before
	public void setUp() throws Exception {
		// Saved before AppRun is built, so every screen started later reads session s1 and uid
		// 1001. The fuid 1001 and auid 1001 asserted below come from here.
		AppPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), UserInfo.fromJson(new JSONObject()
				.put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo").toString()));
		run = new AppRun();
	}

	@After
	public void tearDown() {
		// Runs after every test, failed ones included, because JUnit always calls @After methods.
		run.stop();
	}

	private int count(String pathEnd) {
		// Counts every request recorded so far whose path ends with pathEnd. The count is
		// cumulative over the whole test and is never reset when a new screen starts.
		return run.api.requests(pathEnd).size();
	}

	/** Waits for the n-th request to this path and returns the data it sent. */
	private JSONObject awaitSent(String pathEnd, int n) throws Exception {
		// Blocks for up to 5000 ms until the n-th request arrives. The exact-count check that
		// follows makes an extra, duplicated send fail the test instead of passing unnoticed. For
		// example, awaitSent(p, 2) fails if three requests to p have already arrived.
		ApiServer.Request r = run.await(pathEnd, n, 5000);
		assertEquals(n, count(pathEnd));
		return r.data();
	}

	@Test
	public void eventListShowsEventsSwitchesToMineAndOpensTheOneTapped() throws Exception {
		// The second event (status 2, joinid 3) is the one the joined-marker and tap assertions
		// below depend on. The first has joinid 0.
		run.api.reply("serv_getactivities.php", OK + "{\"activity\":["
				+ "{\"aid\":5,\"status\":1,\"title\":\"春季歌会\",\"image\":\"/img/a5.png\",\"joinid\":0},"
				+ "{\"aid\":6,\"status\":2,\"title\":\"夏日舞赛\",\"image\":\"/img/a6.png\",\"joinid\":3}]}}");
		// the discover tab's events row opens the list in the fragment host
		FragmentContainerActivity host = run.start(FragmentContainerActivity.class,
				new Intent().putExtra("className", ActivityListFragment.class.getName()));
		// The first page asks for type 1, starting at index 0, with 20 records.
		JSONObject req = awaitSent("serv_getactivities.php", 1);
		assertEquals(1, req.getInt("type"));
		assertEquals(0, req.getInt("startindex"));
		assertEquals(20, req.getInt("recordnum"));
		ListView list = (ListView) host.findViewById(R.id.lv_activity_list);
		// Footer views are subtracted so that only the two event rows are counted.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		// the joined marker shows on the event I joined
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_activity_hasjoin).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_activity_hasjoin).getVisibility());

		// "mine" reloads from the first page with type 2
		ViewGroup segments = (ViewGroup) host.findViewById(R.id.cs_activity_list_top_segment);
		// The second segment triggers a new request. awaitSent with n = 2 therefore demands
		// exactly one request more than the initial load.
		segments.getChildAt(1).performClick();
		assertEquals(2, awaitSent("serv_getactivities.php", 2).getInt("type"));

		// a running event opens its ranking screen with its id and title
		list.performItemClick(list.getChildAt(1), 1, 1);
		// getNextStartedActivity removes the intent it returns, so each launched screen can be
		// taken only once.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(ProceedActiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("aid", 0));
		assertEquals("夏日舞赛", next.getStringExtra("title"));
	}

	/** An event detail as serv_getactdetail.php answers it. */
	private String detail(int aid, String title, int joinId, int joinFlag, String partners) {
		// The rule URL points at the stub server, so the WebView's loaded URL can be compared
		// exactly. When partners is null the "partner" key is left out entirely rather than sent
		// as an empty array. For example, detail(5, t, 0, 0, null) gives joinid 0 and joinflag 0,
		// with no partner key.
		return OK + "{\"aid\":" + aid + ",\"title\":\"" + title + "\",\"image\":\"/img/a" + aid + ".png\",\"ruleurl\":\""
				+ run.api.url() + "/rule" + aid + ".html\",\"joinid\":" + joinId + ",\"joinflag\":" + joinFlag
				+ ",\"has_photo\":0,\"has_video\":0" + (partners == null ? "" : ",\"partner\":[" + partners + "]") + "}}";
	}

	@Test
	public void upcomingEventShowsItsRulesAndTheApplyFormSignsUp() throws Exception {
		// With joinid 0 and joinflag 0, the screen shows the apply label and hides the right
		// navigation button.
		run.api.reply("serv_getactdetail.php", detail(5, "春季歌会", 0, 0, null));
		NextActiActivity next = run.start(NextActiActivity.class, new Intent().putExtra("aid", 5));
		JSONObject req = awaitSent("serv_getactdetail.php", 1);
		assertEquals(5, req.getInt("aid"));
		// fuid carries the uid 1001 saved in setUp.
		assertEquals(1001, req.getInt("fuid"));
		ViewGroup web = (ViewGroup) next.findViewById(R.id.ll_nextactivity_webview);
		// The rules page is the first child of the container, and the shadow records the last URL
		// loaded into it.
		assertEquals(run.api.url() + "/rule5.html", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
		Button bottom = (Button) next.findViewById(R.id.btn_nextactivity_bottombtn);
		assertEquals(next.getString(R.string.apply), bottom.getText().toString());
		assertEquals(View.GONE, next.findViewById(R.id.btn_nav_right).getVisibility());

		// the apply form sends the declaration and answers 101, which marks the event as applied
		bottom.performClick();
		// The form is started for a result, so its intent is pulled from the for-result queue and
		// started by hand.
		Intent form = shadowOf(next).getNextStartedActivityForResult().intent;
		ApplyActivity apply = run.start(ApplyActivity.class, form);
		run.api.reply("serv_applyact.php", OK + "{}}");
		apply.findViewById(R.id.btn_activity_apply).performClick();
		// A click with an empty declaration sends nothing.
		assertEquals(0, count("serv_applyact.php"));
		((EditText) apply.findViewById(R.id.ed_des)).setText("我来唱一首");
		// The counter reads 50 minus the typed length: five characters give 45. The leave-message
		// form below behaves the same way, with four characters giving 46.
		assertEquals("45", text(apply, R.id.tv_num));
		apply.findViewById(R.id.btn_activity_apply).performClick();
		req = awaitSent("serv_applyact.php", 1);
		assertEquals(5, req.getInt("aid"));
		assertEquals("我来唱一首", req.getString("declaration"));
		// The form reports result code 101 and closes itself after the request succeeds.
		assertEquals(101, shadowOf(apply).getResultCode());
		assertTrue(apply.isFinishing());
		// Delivering 101 by hand is what switches the bottom label and reveals the right button on
		// the detail screen.
		shadowOf(next).receiveResult(form, 101, shadowOf(apply).getResultIntent());
		assertEquals(next.getString(R.string.activity_has_applay), bottom.getText().toString());
		assertEquals(View.VISIBLE, next.findViewById(R.id.btn_nav_right).getVisibility());
	}

	@Test
	public void runningEventListsPartnersThreeARowAndOpensTheOneTapped() throws Exception {
		// Four partners make the row arithmetic below.
		run.api.reply("serv_getactdetail.php", detail(6, "夏日舞赛", 0, 0,
				"{\"uid\":2001,\"nickname\":\"Lily\"},{\"uid\":2002,\"nickname\":\"Mia\"},"
				+ "{\"uid\":2003,\"nickname\":\"Ann\"},{\"uid\":2004,\"nickname\":\"Zoe\"}"));
		ProceedActiActivity running = run.start(ProceedActiActivity.class, new Intent().putExtra("aid", 6).putExtra("title", "夏日舞赛"));
		JSONObject req = awaitSent("serv_getactdetail.php", 1);
		assertEquals(6, req.getInt("aid"));
		assertEquals(0, req.getInt("startindex"));
		assertEquals(21, req.getInt("recordnum"));
		assertTrue(AppRun.texts(running).containsAll(Arrays.asList("夏日舞赛", "Lily", "Mia", "Ann", "Zoe")));
		ListView list = (ListView) running.findViewById(R.id.lv_activity_rank);
		// Four partners in rows of three give two rows (3 + 1) once the header and footer are
		// removed.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// not yet applied: the right button offers to apply
		assertEquals(running.getString(R.string.apply), text(running, R.id.btn_nav_right));

		// Child 0 is the header, so child 2 is the second partner row. Its first slot holds the
		// fourth partner, uid 2004.
		list.getChildAt(2).findViewById(R.id.rl_activity_partener_rank1).performClick();
		Intent person = shadowOf(running).getNextStartedActivity();
		assertEquals(ActvyPersonActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(6, person.getIntExtra("aid", 0));
		assertEquals(2004, person.getIntExtra("fuid", 0));

		// the header opens the event's discussion
		list.getChildAt(0).performClick();
		Intent discuss = shadowOf(running).getNextStartedActivity();
		assertEquals(ActivityDiscussActivity.class.getName(), discuss.getComponent().getClassName());
		assertEquals("夏日舞赛", discuss.getStringExtra("aname"));
	}

	@Test
	public void finishedEventOpensMyOwnEntry() throws Exception {
		// joinid 1 and joinflag 1, with the logged-in user as the only partner. The right button
		// is then visible and opens the entry for fuid 1001.
		run.api.reply("serv_getactdetail.php", detail(7, "冬日诗会", 1, 1, "{\"uid\":1001,\"nickname\":\"Demo\"}"));
		StopedActiActivity stopped = run.start(StopedActiActivity.class, new Intent().putExtra("aid", 7).putExtra("title", "冬日诗会"));
		assertEquals(7, awaitSent("serv_getactdetail.php", 1).getInt("aid"));
		ListView winners = (ListView) stopped.findViewById(R.id.lv_activity_rank);
		// A single partner fills exactly one row.
		assertEquals(1, winners.getAdapter().getCount() - winners.getHeaderViewsCount() - winners.getFooterViewsCount());
		Button right = (Button) stopped.findViewById(R.id.btn_nav_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		Intent person = shadowOf(stopped).getNextStartedActivity();
		assertEquals(ActvyPersonActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(7, person.getIntExtra("aid", 0));
		assertEquals(1001, person.getIntExtra("fuid", 0));
	}

	/** A participant's entry in event 6 as serv_getactuserinfo.php answers it. */
	private static String entry(int status, String comments) {
		// Builds the participant reply for event 6, where only status and comments vary: 2 is used
		// for the running case and 1 for the not-started case. The comments are inserted raw into
		// the array, so "" gives an empty array and several comments must be comma-joined by the
		// caller.
		return OK + "{\"aid\":6,\"status\":" + status + ",\"title\":\"夏日舞赛\",\"nickname\":\"Lily\",\"gender\":2,"
				+ "\"rank\":3,\"votenumdesc\":\"120\",\"intro\":\"为梦想而舞\",\"birthday\":946684800,"
				+ "\"commentnum\":1,\"comment\":[" + comments + "],\"voters\":[{\"nickname\":\"Tom\",\"votenum\":5}]}}";
	}

	/**
	 * A comment from uid 1002 addressed to uid 2001. Its target nickname is rendered as the
	 * "对(…)说：" prefix that the tests assert.
	 */
	private static final String TOM_SAYS = "{\"comment_id\":1,\"uid\":1002,\"nickname\":\"Tom\",\"note\":\"加油\",\"buid\":2001,\"bnickname\":\"Lily\"}";

	@Test
	public void participantPageShowsTheEntryAndTakesAFreeAndAPaidVote() throws Exception {
		run.api.reply("serv_getactuserinfo.php", entry(2, TOM_SAYS));
		ActvyPersonActivity person = run.start(ActvyPersonActivity.class, new Intent().putExtra("aid", 6).putExtra("fuid", 2001));
		// Opening the entry sends two requests to this path. Waiting for the second one also
		// catches a third.
		JSONObject req = awaitSent("serv_getactuserinfo.php", 2);
		assertEquals(6, req.getInt("aid"));
		assertEquals(2001, req.getInt("fuid"));
		List<String> texts = AppRun.texts(person);
		// The collected texts are the failure message, so a failing run shows everything on the
		// page. "3" is the rank, and "(1)" is the comment count.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("夏日舞赛", "Lily", "3",
				"120" + person.getString(R.string.vote), "为梦想而舞", "(1)", "Tom", "对(Lily)说：加油")));

		// someone else's entry: the vote button opens the vote screen for this participant
		person.findViewById(R.id.rl_vote).performClick();
		Intent voteIntent = shadowOf(person).getNextStartedActivity();
		assertEquals(VoteActivity.class.getName(), voteIntent.getComponent().getClassName());
		run.api.reply("serv_getsysproducts.php", OK + "{\"money\":50,\"jsk_desc\":\"每天免费一票\","
				+ "\"frees\":[{\"productid\":1,\"name\":\"免费票\",\"vote_num\":1,\"button\":\"投一票\"}],"
				+ "\"products\":[{\"productid\":9,\"name\":\"金票\",\"vote_num\":10,\"money\":20,\"button\":\"投十票\"}]}}");
		VoteActivity vote = run.start(VoteActivity.class, voteIntent);
		req = awaitSent("serv_getsysproducts.php", 1);
		// The vote list asks for product type "JSK" for event 6.
		assertEquals("JSK", req.getString("type"));
		assertEquals(6, req.getInt("act_id"));
		assertTrue(AppRun.texts(vote).containsAll(Arrays.asList("免费票", "+10" + vote.getString(R.string.vote), "每天免费一票")));
		// The balance is shown as the my_money label followed directly by the money value, 50.
		assertTrue(AppRun.texts(vote).contains(vote.getString(R.string.my_money) + 50));
		ListView products = (ListView) vote.findViewById(R.id.lv_system_product);

		// the free vote goes at once
		run.api.reply("serv_interact.php", OK + "{}}");
		// Row 0 holds the free product, and its button sends the vote at once with no
		// confirmation.
		products.getChildAt(0).findViewById(R.id.button1).performClick();
		req = awaitSent("serv_interact.php", 1);
		assertEquals("vote", req.getString("type"));
		// Here proid carries the product id and pid the event id. serv_order.php below uses pid
		// for the product id (9) and actid for the event id.
		assertEquals(1, req.getInt("proid"));
		assertEquals(6, req.getInt("pid"));
		assertEquals(2001, req.getInt("fuid"));
		assertEquals(vote.getString(R.string.vote_success), ShadowToast.getTextOfLatestToast());

		// the paid one asks first, then orders it and shows the thank-you card
		run.api.reply("serv_order.php", OK + "{\"avatar\":\"/img/lily.png\",\"animation_message\":\"Lily 收到你的10票\"}}");
		products.getChildAt(1).findViewById(R.id.button1).performClick();
		// The paid product opens a confirmation first. The order is sent only from its positive
		// button.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		req = awaitSent("serv_order.php", 1);
		assertEquals(9, req.getInt("pid"));
		assertEquals(6, req.getInt("actid"));
		// The thank-you card shows the reply's animation_message.
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("Lily 收到你的10票", ((TextView) card.findViewById(R.id.tv_vote_gold_message)).getText().toString());
		// the list and the balance reload after the vote
		awaitSent("serv_getsysproducts.php", 2);
	}

	@Test
	public void aMessageLeftOnTheEntryIsSentAndReloadsTheMessages() throws Exception {
		run.api.reply("serv_getactuserinfo.php", entry(2, TOM_SAYS));
		ActvyPersonActivity person = run.start(ActvyPersonActivity.class, new Intent().putExtra("aid", 6).putExtra("fuid", 2001));
		awaitSent("serv_getactuserinfo.php", 2);
		person.findViewById(R.id.rl_leave_message).performClick();
		ShadowActivity.IntentForResult form = shadowOf(person).getNextStartedActivityForResult();
		// The entry page starts the message form with request code 666. The form answers 888, and
		// that is the pair delivered back below.
		assertEquals(666, form.requestCode);
		LeaveMessageActivity leave = run.start(LeaveMessageActivity.class, form.intent);
		run.api.reply("serv_commentact.php", OK + "{}}");
		((EditText) leave.findViewById(R.id.et_share_photo_content)).setText("跳得真好");
		// Four characters give 46.
		assertEquals("46", text(leave, R.id.tv_share_photo_textnum));
		leave.findViewById(R.id.btn_nav_right).performClick();
		JSONObject req = awaitSent("serv_commentact.php", 1);
		assertEquals("跳得真好", req.getString("note"));
		assertEquals(6, req.getInt("aid"));
		// auid is the logged-in writer. buid and bnickname name the entry's owner.
		assertEquals(1001, req.getInt("auid"));
		assertEquals(2001, req.getInt("buid"));
		assertEquals("Lily", req.getString("bnickname"));
		// 888 is the code the entry page reacts to in the receiveResult below.
		assertEquals(888, shadowOf(leave).getResultCode());

		// back on the entry only the messages are reloaded
		run.api.reply("serv_getactuserinfo.php", entry(2, TOM_SAYS
				+ ",{\"comment_id\":2,\"uid\":1001,\"nickname\":\"Demo\",\"note\":\"跳得真好\",\"buid\":2001,\"bnickname\":\"Lily\"}"));
		// The new two-comment reply is queued before the result is delivered, so the reload
		// triggered by 888 receives it.
		shadowOf(person).receiveResult(form.intent, 888, null);
		// A third request counts both opening requests plus the single reload.
		awaitSent("serv_getactuserinfo.php", 3);
		assertTrue(AppRun.texts(person).contains("对(Lily)说：跳得真好"));

		// replying to Tom's message goes to Tom
		ListView list = (ListView) person.findViewById(R.id.lv_acperson_context);
		// Only rows whose talk view is visible qualify, and the last such row is kept. If none
		// qualifies, tomsRow stays null and the click below throws NullPointerException.
		View tomsRow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.tv_acperson_item_talk);
			if (row != null && row.getVisibility() == View.VISIBLE) {
				tomsRow = row;
			}
		}
		tomsRow.performClick();
		LeaveMessageActivity reply = run.start(LeaveMessageActivity.class, shadowOf(person).getNextStartedActivityForResult().intent);
		((EditText) reply.findViewById(R.id.et_share_photo_content)).setText("谢谢");
		reply.findViewById(R.id.btn_nav_right).performClick();
		req = awaitSent("serv_commentact.php", 2);
		// The reply is addressed to uid 1002, the writer of TOM_SAYS, and not to the entry's
		// owner.
		assertEquals(1002, req.getInt("buid"));
		assertEquals("Tom", req.getString("bnickname"));
	}

	@Test
	public void myOwnRunningEntryAsksForVotesAndSaysWhenMoneyIsShort() throws Exception {
		// fuid 1001 equals the logged-in uid, which makes this page the user's own entry.
		run.api.reply("serv_getactuserinfo.php", entry(2, ""));
		ActvyPersonActivity mine = run.start(ActvyPersonActivity.class, new Intent().putExtra("aid", 6).putExtra("fuid", 1001));
		awaitSent("serv_getactuserinfo.php", 2);
		mine.findViewById(R.id.rl_vote).performClick();
		Intent askIntent = shadowOf(mine).getNextStartedActivity();
		assertEquals(AskForVoteActivity.class.getName(), askIntent.getComponent().getClassName());
		assertEquals("夏日舞赛", askIntent.getStringExtra("aname"));
		// The balance of 5 is below the product's price of 10. This sets up the insufficient-money
		// path.
		run.api.reply("serv_getsysproducts.php", OK + "{\"money\":5,"
				+ "\"products\":[{\"productid\":3,\"name\":\"拉票广播\",\"money\":10}]}}");
		AskForVoteActivity ask = run.start(AskForVoteActivity.class, askIntent);
		JSONObject req = awaitSent("serv_getsysproducts.php", 1);
		// The ask-for-votes screen asks for product type "LAR".
		assertEquals("LAR", req.getString("type"));
		assertTrue(AppRun.texts(ask).containsAll(Arrays.asList("拉票广播," + ask.getString(R.string.will_pay), "10")));
		assertTrue(AppRun.texts(ask).contains(ask.getString(R.string.my_money) + 5));

		// A failing status (-300) with no data. The screen answers it with the no_money_alert
		// dialog instead of a success.
		run.api.reply("serv_order.php", "{\"status\":{\"statuscode\":-300,\"message\":\"余额不足\"}}");
		ListView list = (ListView) ask.findViewById(R.id.lv_system_product);
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		req = awaitSent("serv_order.php", 1);
		assertEquals(3, req.getInt("pid"));
		assertEquals(6, req.getInt("actid"));
		// The order carries the entry owner's uid, which here is the user's own 1001.
		assertEquals(1001, req.getInt("fuid"));
		AlertDialog noMoney = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noMoney.isShowing());
		assertEquals(ask.getString(R.string.no_money_alert), shadowOf(noMoney).getMessage().toString());

		// not started yet: my own entry can't ask for votes
		run.api.reply("serv_getactuserinfo.php", entry(1, ""));
		// A fresh page instance sends its own two requests. The cumulative count becomes 2 + 2 =
		// 4.
		ActvyPersonActivity early = run.start(ActvyPersonActivity.class, new Intent().putExtra("aid", 6).putExtra("fuid", 1001));
		awaitSent("serv_getactuserinfo.php", 4);
		early.findViewById(R.id.rl_vote).performClick();
		// A status-1 entry starts nothing and only shows the activity_not_statr toast.
		assertEquals(null, shadowOf(early).getNextStartedActivity());
		assertEquals(early.getString(R.string.activity_not_statr), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEntrysVotersAndTheEventsDiscussionOpenFromTheirPages() throws Exception {
		run.api.reply("serv_getactuserinfo.php", entry(2, ""));
		ActvyPersonActivity person = run.start(ActvyPersonActivity.class, new Intent().putExtra("aid", 6).putExtra("fuid", 2001));
		awaitSent("serv_getactuserinfo.php", 2);
		// The voters reply is queued after the tap but before the voters screen starts, because
		// only starting that screen sends the request.
		person.findViewById(R.id.ll_vote_rank).performClick();
		run.api.reply("serv_getactvoters.php", OK + "{\"voters\":[{\"nickname\":\"Tom\",\"votenum\":5,\"intro\":\"支持你\"}]}}");
		ActivityVoterActivity voters = run.start(ActivityVoterActivity.class, shadowOf(person).getNextStartedActivity());
		JSONObject req = awaitSent("serv_getactvoters.php", 1);
		assertEquals(6, req.getInt("aid"));
		assertEquals(2001, req.getInt("fuid"));
		assertTrue(AppRun.texts(voters).containsAll(Arrays.asList("Tom", "5" + voters.getString(R.string.vote), "支持你")));

		run.api.reply("serv_gethallactcomment.php", OK + "{\"comment\":[" + TOM_SAYS + "]}}");
		ActivityDiscussActivity discuss = run.start(ActivityDiscussActivity.class,
				new Intent().putExtra("aid", 6).putExtra("aname", "夏日舞赛").putExtra("ruleUrl", run.api.url() + "/rule6.html"));
		assertEquals(6, awaitSent("serv_gethallactcomment.php", 1).getInt("aid"));
		assertTrue(AppRun.texts(discuss).containsAll(Arrays.asList("夏日舞赛", "Tom", "加油")));
		run.api.reply("serv_commenthall.php", OK + "{}}");
		((EditText) discuss.findViewById(R.id.et_activity_discuss_context)).setText("什么时候投票截止？");
		discuss.findViewById(R.id.btn_activity_discuss_send).performClick();
		assertEquals("什么时候投票截止？", awaitSent("serv_commenthall.php", 1).getString("note"));
		// a sent post clears the box and reloads the discussion
		awaitSent("serv_gethallactcomment.php", 2);
		// The input box is emptied once the post is sent.
		assertEquals("", text(discuss, R.id.et_activity_discuss_context));
	}
}
