/*
 * Drives the follow, fan, gift, praise and blacklist screens end to end under Robolectric. Each
 * test first queues canned JSON replies on the AppRun API stub. It then starts a screen, waits for
 * the request the screen sends and checks its parameters. Next it taps rows, tabs and dialogs, and
 * checks both the follow-up requests and what the screen shows. setUp stores a logged-in user
 * before every test, and tearDown stops the run. The members helper builds getfriends replies, and
 * row finds a laid-out list row after letting the UI settle.
 */
package com.alsania.ui.relation;

import static com.alsania.AppRun.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.model.UserInfo;
import com.alsania.ui.FriendActivity;
import com.alsania.utils.AppPrefs;
import com.hailang.ui.R;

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

/** J38-J40: follow and fan lists, gifts and praise received, the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class RelationJobsTest {
	/**
	 * A success reply with statuscode 0. It is reused for both serv_updatefriendship.php and
	 * serv_manageblacklist.php, and no test asserts its message text.
	 */
	private static final String OK = "{\"status\":{\"statuscode\":0,\"message\":\"已关注\"}}";
	private AppRun run;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The stored user must exist before any screen starts. Its uid 1001 is the fuid the tests
		// expect back when a screen lists the user's own relations.
		AppPrefs.saveUserInfo(app, UserInfo.fromJson(new JSONObject()
				.put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo").toString()));
		// A new AppRun for each test, which tearDown stops.
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** A getfriends reply with users given as uid:name:relation. */
	private static String members(String... users) {
		// Each user string must have exactly the form uid:name:relation. With fewer parts, u[1] or
		// u[2] throws ArrayIndexOutOfBoundsException. Values are appended without JSON escaping,
		// so a name containing a quote or a colon breaks the reply. For example, "2003:Mia:0"
		// yields uid "2003", username Mia, avatar /img/2003.png and relation "0".
		StringBuilder sb = new StringBuilder("{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{\"members\":[");
		for (int i = 0; i < users.length; i++) {
			String[] u = users[i].split(":");
			// A comma goes before every entry except the first. Gender, birthday, dateline and
			// intro are the same for every user.
			sb.append(i == 0 ? "" : ",").append("{\"uid\":\"").append(u[0]).append("\",\"username\":\"").append(u[1])
					.append("\",\"avatar\":\"/img/").append(u[0]).append(".png\",\"relation\":\"").append(u[2])
					.append("\",\"gender\":\"2\",\"birthday\":\"631152000\",\"dateline\":\"1700000000\",\"intro\":\"hi\"}");
		}
		// Closes the members array, the data object and the root object.
		return sb.append("]}}").toString();
	}

	/**
	 * The position is an adapter position. A ListView's children are only its laid-out rows, so
	 * the first visible position is subtracted. Position 1 with first visible 0 gives child 1. A
	 * row that is not laid out comes back as null.
	 */
	private View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// Settling after the lookup gives the adapter time to lay out, or re-lay out, rows after a
		// load or a click.
		run.settle(200);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void myFansListFollowsAFanBackAndTheFollowTabListsWhomIFollow() throws Exception {
		// Both replies are queued before the screen starts, so its first load and the later follow
		// click find them.
		run.api.reply("serv_getfriends.php", members("2002:Lily:0", "2003:Mia:0"));
		run.api.reply("serv_updatefriendship.php", OK);
		// As the card's fans counter opens it.
		Intent intent = new Intent(app, FriendActivity.class).putExtra("fuid", 1001).putExtra("tab", 2).putExtra("isMe", true);
		FriendActivity fans = run.start(FriendActivity.class, intent);
		// Opening the fans tab (tab 2) asks getfriends for type 1, starting at index 0. The
		// follows tab (tab 1) below asks for type 2.
		JSONObject asked = run.await("serv_getfriends.php", 5000).data();
		assertEquals(1001, asked.getInt("fuid"));
		assertEquals(1, asked.getInt("type"));
		assertEquals(0, asked.getInt("startindex"));
		assertShows(fans, "我的粉丝", "Lily", "Mia");

		// Following Mia back marks her row as a mutual friend.
		View mia = row(fans, R.id.lv_store_content, 1).findViewById(R.id.btn_action);
		// Both fans carry relation 0, so each starts with a clickable action button.
		assertTrue(mia.isClickable());
		mia.performClick();
		JSONObject follow = run.await("serv_updatefriendship.php", 5000).data();
		assertEquals(2003, follow.getInt("fuid"));
		assertEquals(1, follow.getInt("type"));
		// The row is fetched again after the click because the list may rebind its views. Only
		// Mia's button stops being clickable, and Lily's row stays as it was.
		assertFalse(row(fans, R.id.lv_store_content, 1).findViewById(R.id.btn_action).isClickable());
		assertTrue(row(fans, R.id.lv_store_content, 0).findViewById(R.id.btn_action).isClickable());

		// The card's follow counter opens the list of those I follow.
		run.api.reply("serv_getfriends.php", members("2004:Zoe:2"));
		FriendActivity follows = run.start(FriendActivity.class, new Intent(intent).putExtra("tab", 1));
		run.settle(300);
		assertEquals(2, run.await("serv_getfriends.php", 5000).data().getInt("type"));
		assertShows(follows, "我关注的人", "Zoe");
	}

	@Test
	public void relationScreensFollowAFanBackAndInviteAFollowedFriendToDance() throws Exception {
		// Lily has relation 3 and Mia has relation 0. Only Mia gets the "+关注" button, and Lily's
		// action button is GONE.
		run.api.reply("serv_getfriends.php", members("2002:Lily:3", "2003:Mia:0"));
		run.api.reply("serv_updatefriendship.php", OK);
		RelationFansActivity fans = run.start(RelationFansActivity.class, new Intent(app, RelationFansActivity.class).putExtra("id", 1001));
		JSONObject asked = run.await("serv_getfriends.php", 5000).data();
		assertEquals(1, asked.getInt("type"));
		assertShows(fans, "我的粉丝", "Lily", "Mia", "+关注");
		assertEquals(View.GONE, row(fans, R.id.lv_relation_fan_rank, 0).findViewById(R.id.btn_action).getVisibility());
		row(fans, R.id.lv_relation_fan_rank, 1).findViewById(R.id.btn_action).performClick();
		assertEquals(2003, run.await("serv_updatefriendship.php", 5000).data().getInt("fuid"));
		// After a successful follow, Mia's button hides and the both-follow icon shows in its
		// place.
		assertEquals(View.GONE, row(fans, R.id.lv_relation_fan_rank, 1).findViewById(R.id.btn_action).getVisibility());
		assertEquals(View.VISIBLE, row(fans, R.id.lv_relation_fan_rank, 1).findViewById(R.id.iv_both_follow).getVisibility());

		run.api.reply("serv_getfriends.php", members("2004:Zoe:2"));
		// The dance invite goes through serv_getfriendcount.php. The message of this reply is what
		// the toast at the end shows.
		run.api.reply("serv_getfriendcount.php", "{\"status\":{\"statuscode\":0,\"message\":\"邀请已发送\"}}");
		RelationFollowActivity follows = run.start(RelationFollowActivity.class, new Intent(app, RelationFollowActivity.class).putExtra("id", 1001));
		run.settle(300);
		assertEquals(2, run.await("serv_getfriends.php", 5000).data().getInt("type"));
		assertShows(follows, "我的关注", "Zoe", "邀请舞伴");
		row(follows, R.id.lv_relation_follow_rank, 0).findViewById(R.id.btn_action).performClick();
		JSONObject invite = run.await("serv_getfriendcount.php", 5000).data();
		// fuid 2004 is Zoe, the only followed user, and type 1 is the invite.
		assertEquals(2004, invite.getInt("fuid"));
		assertEquals(1, invite.getInt("type"));
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(follows, R.id.lv_relation_follow_rank, 0).findViewById(R.id.btn_action).getVisibility());
	}

	@Test
	public void giftsReceivedRankTheSendersAndShowThePackThenPraiseListsWhoPraisedMe() throws Exception {
		// One reply feeds both tabs. The senders fill the rank tab, and the five gifts fill the
		// pack tab with gift_num 3, 1, 2, 4 and 5, shown as "N次".
		run.api.reply("serv_getusergifts.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{\"senders\":["
				+ "{\"sender\":\"2002\",\"gender\":\"2\",\"beautyvalue\":\"300\",\"wealthvalue\":\"0\",\"birthday\":\"631152000\",\"avatar\":\"/img/2002.png\",\"nickname\":\"Lily\",\"intro\":\"\"},"
				+ "{\"sender\":\"2003\",\"gender\":\"1\",\"beautyvalue\":\"120\",\"wealthvalue\":\"0\",\"birthday\":\"631152000\",\"avatar\":\"/img/2003.png\",\"nickname\":\"Max\",\"intro\":\"\"}],"
				+ "\"gifts\":[{\"gift_name\":\"玫瑰\",\"gift_image\":\"/img/g1.png\",\"gift_price\":10,\"beautyvalue\":1,\"gift_num\":3},"
				+ "{\"gift_name\":\"钻戒\",\"gift_image\":\"/img/g2.png\",\"gift_num\":1},{\"gift_name\":\"跑车\",\"gift_image\":\"/img/g3.png\",\"gift_num\":2},"
				+ "{\"gift_name\":\"城堡\",\"gift_image\":\"/img/g4.png\",\"gift_num\":4},{\"gift_name\":\"游艇\",\"gift_image\":\"/img/g5.png\",\"gift_num\":5}]}}");
		RelationGiftActivity gifts = run.start(RelationGiftActivity.class, new Intent(app, RelationGiftActivity.class).putExtra("id", 1001));
		JSONObject asked = run.await("serv_getusergifts.php", 5000).data();
		assertEquals(1001, asked.getInt("fuid"));
		assertEquals(1, asked.getInt("type"));
		// The rank numbers come from list order, and the beautyvalue field is shown as 魅力+N. For
		// example, 300 becomes 魅力+300.
		assertShows(gifts, "礼物排行", "1", "Lily", "魅力+300", "2", "Max", "魅力+120");
		// A sender's row opens the sender's card.
		ListView list = (ListView) gifts.findViewById(R.id.lv_relation_gift_rank);
		// Item position 1 is Max, so the card that opens must carry his sender id 2003.
		list.performItemClick(row(gifts, R.id.lv_relation_gift_rank, 1), 1, 1);
		assertEquals(2003, shadowOf(app).getNextStartedActivity().getIntExtra("id", 0));

		// The pack tab loads the gifts once, four a row.
		ViewGroup segments = (ViewGroup) gifts.findViewById(R.id.cs_relation_gift_tab_segment);
		// Child 1 of the segment bar is the pack tab. Selecting it asks for type 3 instead of type
		// 1.
		segments.getChildAt(1).performClick();
		run.settle(500);
		assertEquals(3, run.await("serv_getusergifts.php", 5000).data().getInt("type"));
		assertShows(gifts, "3次", "1次", "2次", "4次", "5次");
		// Row 0's first cell holds the first gift, 玫瑰. Tapping it opens a dialog whose tv_content
		// shows the gift name.
		row(gifts, R.id.lv_relation_gift_rank, 0).findViewById(R.id.rank_itme_layout1).performClick();
		run.settle(200);
		assertEquals("玫瑰", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

		run.api.reply("serv_getinteractusers.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{\"members\":["
				+ "{\"uid\":\"2004\",\"username\":\"Zoe\",\"avatar\":\"/img/2004.png\",\"totalpraisenum\":\"6\",\"birthday\":\"631152000\"}]}}");
		// As the card's praise counter opens it.
		RelationPraseActivity praise = run.start(RelationPraseActivity.class, new Intent(app, RelationPraseActivity.class).putExtra("id", 1001).putExtra("userId", 1001));
		asked = run.await("serv_getinteractusers.php", 5000).data();
		// Unlike the other lists, the praise request sends type as a string, not a number.
		assertEquals("profilepraisephoto", asked.getString("type"));
		// totalpraisenum "6" is shown as 赞6次.
		assertShows(praise, "谁赞了我", "Zoe", "赞6次");
		list = (ListView) praise.findViewById(R.id.lv_relation_prase_rank);
		list.performItemClick(row(praise, R.id.lv_relation_prase_rank, 0), 0, 0);
		assertEquals(2004, shadowOf(app).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void blacklistUnblocksOneUserThenAllTheRest() throws Exception {
		// The blacklist reply gives uid, gender and dates as numbers, where getfriends gives
		// strings.
		run.api.reply("serv_getblacklist.php", "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":{\"users\":["
				+ "{\"uid\":2002,\"nickname\":\"Lily\",\"gender\":2,\"dateline\":1700000000,\"birthday\":631152000,\"avatar\":\"/img/2002.png\",\"intro\":\"hi\"},"
				+ "{\"uid\":2003,\"nickname\":\"Max\",\"gender\":1,\"dateline\":1700000000,\"birthday\":631152000,\"avatar\":\"/img/2003.png\",\"intro\":\"yo\"}]}}");
		run.api.reply("serv_manageblacklist.php", OK);
		// As the settings' blacklist entry opens it.
		com.alsania.ui.BlacklistActivity black = run.start(com.alsania.ui.BlacklistActivity.class);
		JSONObject asked = run.await("serv_getblacklist.php", 5000).data();
		// This request pages with camel-case startIndex and recordNum (0 and 10), not the
		// lower-case startindex used by getfriends.
		assertEquals(0, asked.getInt("startIndex"));
		assertEquals(10, asked.getInt("recordNum"));
		assertShows(black, "黑名单", "Lily", "Max");
		// The unblock button on each row stays hidden until the screen enters edit mode.
		assertEquals(View.GONE, row(black, R.id.lv_activity_rank, 1).findViewById(R.id.bt_setting_backlist_cancel).getVisibility());

		// More -> unblock puts the rows in edit mode; Max's button, confirmed, unblocks him alone.
		black.findViewById(R.id.tv_nav_right_more).performClick();
		// btn_two in the more menu switches the rows to edit mode. Only after that does Max's
		// unblock button show and accept the click.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		row(black, R.id.lv_activity_rank, 1).findViewById(R.id.bt_setting_backlist_cancel).performClick();
		// Nothing is sent until the confirmation dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject unblock = run.await("serv_manageblacklist.php", 5000).data();
		assertEquals(2003, unblock.getInt("fuid"));
		// type 2 is the unblock action, with fuid set to the chosen user.
		assertEquals(2, unblock.getInt("type"));
		// After the reply, Max's row is removed while Lily's stays.
		assertFalse(AppRun.texts(black).contains("Max"));
		assertShows(black, "Lily");

		// Finish leaves edit mode; more -> unblock all clears the rest.
		black.findViewById(R.id.btn_nav_right).performClick();
		black.findViewById(R.id.tv_nav_right_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle(500);
		// Only Lily remains, so unblock all sends one request, for 2002. That makes three requests
		// in total: the list load, Max's unblock and Lily's.
		assertEquals(2002, run.await("serv_manageblacklist.php", 5000).data().getInt("fuid"));
		assertEquals(3, run.api.requests().size());
		assertFalse(AppRun.texts(black).contains("Lily"));
	}
}
