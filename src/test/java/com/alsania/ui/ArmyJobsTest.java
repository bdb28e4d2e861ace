/*
 * Walks the army screens end to end with AppRun, which starts activities and answers their HTTP
 * calls from replies keyed by the end of the request path. Each step queues a reply with
 * run.api.reply before the action that triggers the call, waits for it with run.await, then reads
 * the request body back through sent. setUp stores login credentials and a user 1001 with session
 * s1, and the screens put that user into their requests. armyTab reaches Home's third tab from
 * LoadingActivity, while the other tests start single activities with the extras their callers
 * pass. The last test also runs an XMPP server, so type 229 room messages reach AudioShowActivity.
 */
package com.alsania.ui;

import static com.alsania.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.model.UserInfo;
import com.alsania.show.model.MassHint;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.hailang.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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

/** J57-J63: the army tab, creating, finding and joining, approving, members, assembly, contributions and rewards. */
@RunWith(RobolectricTestRunner.class)
public class ArmyJobsTest {
	/**
	 * This is a success envelope up to the data key. Callers append a data object plus one more
	 * closing brace for the envelope itself.
	 */
	private static final String OK = "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":";
	/**
	 * A success reply with empty data, used where only the request and the screen's reaction to
	 * success are checked.
	 */
	private static final String DONE = "{\"status\":{\"statuscode\":0,\"message\":\"成功\"},\"data\":{}}";
	/**
	 * Each test or armyTab sets this, and tearDown stops it unconditionally, so every test must
	 * create one.
	 */
	private AppRun run;

	@Before
	public void setUp() throws Exception {
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		LoginInfoStore.getInstance().setLoginType(0);
		// The saved uid 1001 is the value later asserted as createUid, uid, disposeUid and
		// grantUid in the requests.
		AppPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), UserInfo.fromJson(new JSONObject()
				.put("sessionid", "s1").put("uid", 1001).put("nickname", "Demo").toString()));
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * Returns the body of the latest request whose path ends with pathEnd. After repeated calls to
	 * one path, only the newest is checked.
	 */
	private JSONObject sent(String pathEnd) throws Exception {
		return run.api.last(pathEnd).data();
	}

	/** The army tab of Home, reached from the start as the user reaches it. */
	private HomeActivity armyTab(int identity, int armyType) throws Exception {
		run = new AppRun("start.json");
		// One reply fills the whole tab: my team 77, 3 pending approvals, four armies and one mass
		// hint. Only identity and armyType vary: with 2,2 the menu's mine entry opens army 77's
		// page, with 0,0 it opens army creation.
		run.api.reply("serv_getroomuserlist.php", OK + "{\"teamId\":77,\"armyType\":" + armyType + ",\"identity\":" + identity
				+ ",\"teamName\":\"龙队\",\"approveCount\":3,\"stateCount\":1,\"armyList\":["
				+ "{\"armyId\":77,\"armyName\":\"龙队\",\"armyLevel\":12,\"money\":5000,\"nickname\":\"Demo\"},"
				+ "{\"armyId\":78,\"armyName\":\"虎队\",\"armyLevel\":8,\"money\":3000,\"nickname\":\"Lily\"},"
				+ "{\"armyId\":79,\"armyName\":\"狼队\",\"armyLevel\":5,\"money\":2000,\"nickname\":\"Mia\"},"
				+ "{\"armyId\":80,\"armyName\":\"豹队\",\"armyLevel\":3,\"money\":1000,\"nickname\":\"Ann\"}],"
				+ "\"massHintList\":[{\"text\":\"召集令\",\"color\":\"ff0000\",\"id\":1}]}}");
		run.api.reply("serv_getarmyinfo.php", OK + "{\"posters\":[{\"image\":\"/img/army.png\",\"actUrl\":\"\"}]}}");
		run.start(LoadingActivity.class);
		HomeActivity home = (HomeActivity) run.next(8000);
		// Home's own info call has to finish before the tab switch, and settle gives the tab's
		// reply time to reach the views before they are read.
		run.await("serv_getmyinfo.php", 5000);
		home.findViewById(R.id.home_bottom_tab3).performClick();
		run.await("serv_getroomuserlist.php", 5000);
		run.settle(300);
		return home;
	}

	/** The army's page (77) as TeamPersonActivity shows it to a user with this role. */
	private static String armyInfo(int userStatus, int armyRole) {
		// Only userStatus and armyRole vary. With 1,2 the page shows the leader's manage menu,
		// with 0,0 it shows the join button. containPerson 2 and totalPerson 50 are rendered as
		// 2/50.
		return OK + "{\"armyGroupInfo\":{\"armyGroupId\":77,\"armyName\":\"龙队\",\"level\":12,\"createArmyUserName\":\"Demo\","
				+ "\"containPerson\":2,\"totalPerson\":50,\"announcement\":\"周五晚上集合\",\"userStatus\":" + userStatus
				+ ",\"armyRole\":" + armyRole + "},\"masslist\":[{\"nickName\":\"Lily\",\"roomId\":8001,\"massDate\":1500000000000}]}}";
	}

	@Test
	public void armyTabListsArmiesAndOpensMyArmyFromItsMenu() throws Exception {
		HomeActivity home = armyTab(2, 2);
		assertEquals(1, sent("serv_getroomuserlist.php").getInt("type"));
		assertTrue(AppRun.texts(home).containsAll(java.util.Arrays.asList("龙队", "虎队", "狼队")));
		// the top three share the first row, the fourth has its own
		ListView list = (ListView) home.findViewById(R.id.viewPager_army_list);
		// The adapter count includes header and footer views, so they are subtracted to count army
		// rows only: 4 armies make 2 rows.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// the top row's badge shows the first army's level as one image per digit
		View badge = home.findViewById(R.id.layout_army_badge_center);
		// armyLevel 12 has the digits 1 and 2, so the badge holds two children.
		assertEquals(2, ((LinearLayout) badge.findViewById(R.id.ll_team_group_badge_number)).getChildCount());

		run.api.reply("getarmygroupinfo.do", armyInfo(1, 2));
		home.findViewById(R.id.layout_army_title_right).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// The approve button shows approveCount 3 from the tab's reply.
		assertEquals("3", ((Button) menu.findViewById(R.id.button_dialog_army_frunction_approve_number)).getText().toString());
		menu.findViewById(R.id.layout_dialog_army_function_mine).performClick();
		TeamPersonActivity army = (TeamPersonActivity) run.next(5000);
		run.await("getarmygroupinfo.do", 5000);
		// The page is requested for teamId 77, taken from the tab's reply.
		assertEquals(77, sent("getarmygroupinfo.do").getInt("armyGroupId"));
		assertEquals("龙队", text(army, R.id.tv_team_person_name));
		assertEquals("2/50", text(army, R.id.tv_team_person_members));

		// the leader's manage menu dismisses the army after the confirmation
		run.api.reply("updatearmygroupstatus.do", DONE);
		army.findViewById(R.id.btn_nav_right).performClick();
		Dialog manage = ShadowDialog.getLatestDialog();
		// The change-info entry is visible for armyRole 2 in armyInfo(1, 2).
		assertEquals(View.VISIBLE, manage.findViewById(R.id.btn_change_army_info).getVisibility());
		manage.findViewById(R.id.btn_dismiss_quit_army).performClick();
		// The latest dialog is now the confirmation opened by dismiss, and its right button
		// confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		run.await("updatearmygroupstatus.do", 5000);
		assertEquals(77, sent("updatearmygroupstatus.do").getInt("armyGroupId"));
		// On success the page finishes with RESULT_OK for the caller that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(army).getResultCode());
		assertTrue(army.isFinishing());

		// the anchors' list shows the top anchor's nickname as it is, a percent sign too
		run.api.reply("serv_getroomuserlist.php", OK + "{\"armyList\":[{\"armyId\":77,\"money\":5000,\"nickname\":\"100%粉丝\"}]}}");
		((ViewGroup) home.findViewById(R.id.cs_army_select_bar_segment)).getChildAt(2).performClick();
		// The list fills only after the reply arrives, so the check repeats until it holds or 5 s
		// pass.
		assertTrue(run.until(5000, () -> AppRun.texts(home).contains("100%粉丝")));
	}

	/** Picks an icon as the user does: the gallery, then the system's crop into myPhoto/croptemp. */
	private void pickIcon(Activity form) throws Exception {
		form.findViewById(R.id.imageView_army_create_icon).performClick();
		// The click starts the gallery for a result, and the test answers it as the system would.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning an image Uri makes the form start the crop request next.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// The crop result is taken from this fixed file, so an 80x80 PNG is written there before
		// the crop is answered.
		File cropped = new File(Environment.getExternalStorageDirectory(), "myPhoto/croptemp");
		FileOutputStream out = new FileOutputStream(cropped);
		Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// An empty result Intent is enough because the image comes from the file.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void createAnArmyThenChangeItsInfoAndAnnouncement() throws Exception {
		HomeActivity home = armyTab(0, 0);
		home.findViewById(R.id.layout_army_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_army_function_mine).performClick();
		ArmyCreateActivity create = (ArmyCreateActivity) run.next(5000);
		run.api.reply("saveCustArmyGroupInfo.do", OK + "{\"armyGroupId\":77}}");
		((EditText) create.findViewById(R.id.editText_army_create_name)).setText("龙A");
		create.findViewById(R.id.button_army_create).performClick();
		// With 龙A the form refuses with army_create_notext, while 龙队 passes that check.
		assertEquals(create.getString(R.string.army_create_notext), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.editText_army_create_name)).setText("龙队");
		create.findViewById(R.id.button_army_create).performClick();
		// Without an announcement and an icon, the form stops at army_create_noav; once both are
		// added, the request goes out.
		assertEquals(create.getString(R.string.army_create_noav), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.editText_army_notic)).setText("欢迎加入");
		pickIcon(create);
		create.findViewById(R.id.button_army_create).performClick();
		run.await("saveCustArmyGroupInfo.do", 5000);
		JSONObject made = sent("saveCustArmyGroupInfo.do");
		assertEquals("龙队", made.getString("armyName"));
		assertEquals("欢迎加入", made.getString("announcement"));
		assertEquals("1001", made.getString("createUid"));
		// The icon is sent inline in the request as a base64 data URI.
		assertTrue(made.getString("armyIconUrl").startsWith("data:image/jpg;base64,"));
		assertTrue(create.isFinishing());
		// Creation opens the new army's page with jid 77, taken from the reply's armyGroupId.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TeamPersonActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(77, page.getIntExtra("jid", 0));

		// the leader changes its name and icon (ArmyManageDialog's "change info")
		ArmySetInfoActivity info = run.start(ArmySetInfoActivity.class, new Intent().putExtra("jid", 77));
		// The set-info screen uses the create form's view ids but hides its announcement section.
		assertEquals(View.GONE, info.findViewById(R.id.layout_army_announcement).getVisibility());
		run.api.reply("updatearmygroupname.do", DONE);
		((EditText) info.findViewById(R.id.editText_army_create_name)).setText("虎队");
		pickIcon(info);
		info.findViewById(R.id.button_army_create).performClick();
		run.await("updatearmygroupname.do", 5000);
		// The new name is sent as armyGroupName, whereas creation sent it as armyName.
		assertEquals("虎队", sent("updatearmygroupname.do").getString("armyGroupName"));
		assertEquals(77, sent("updatearmygroupname.do").getInt("armyGroupId"));
		assertTrue(info.isFinishing());

		// and its announcement, from the army's page
		ArmyAnnouncementActivity announce = run.start(ArmyAnnouncementActivity.class, new Intent().putExtra("armyGroupId", 77));
		run.api.reply("updateCustArmyGroupInfoAnnouncement.do", DONE);
		((EditText) announce.findViewById(R.id.editText_army_announcement)).setText("周五晚上集合");
		announce.findViewById(R.id.button_army_announcement).performClick();
		run.await("updateCustArmyGroupInfoAnnouncement.do", 5000);
		assertEquals("周五晚上集合", sent("updateCustArmyGroupInfoAnnouncement.do").getString("armyAnnouncement"));
		// uid comes from the saved user 1001, not from the intent.
		assertEquals(1001, sent("updateCustArmyGroupInfoAnnouncement.do").getInt("uid"));
		assertTrue(announce.isFinishing());
	}

	@Test
	public void findAnArmyAndAskToJoinIt() throws Exception {
		run = new AppRun();
		run.api.reply("getarmygrouplist.do", OK + "{\"armyGroupList\":[{\"id\":77,\"armyName\":\"龙队\",\"armyLevel\":12,"
				+ "\"containPerson\":2,\"totalMember\":50,\"nickName\":\"Demo\",\"showId\":1777}]}}");
		run.api.reply("savearmygroupmemberapply.do", DONE);
		JoinTeamGroupActivity join = run.start(JoinTeamGroupActivity.class, new Intent());
		run.await("getarmygrouplist.do", 5000);
		run.settle(300);
		ListView list = (ListView) join.findViewById(R.id.lv_store_content);
		View row = list.getChildAt(0);
		// The count label is family_users followed by containPerson/totalMember, here (2/50).
		assertEquals(join.getString(R.string.family_users) + "(2/50)", ((TextView) row.findViewById(R.id.tv_team_group_number)).getText().toString());
		row.findViewById(R.id.tv_team_group_join).performClick();
		run.await("savearmygroupmemberapply.do", 5000);
		assertEquals(77, sent("savearmygroupmemberapply.do").getInt("armyGroupId"));
		assertEquals(join.getString(R.string.army_team_apply_success_tip), ShadowToast.getTextOfLatestToast());

		run.api.reply("searcharmygroup.do", OK + "{\"result\":[{\"armyId\":78,\"armyName\":\"虎队\",\"showArmyGroupId\":1778,\"level\":8}]}}");
		SearchArmyActivity search = run.start(SearchArmyActivity.class, new Intent());
		run.await("searcharmygroup.do", 5000);
		// On opening, the search screen queries with searchtype 0; a typed search sends searchtype
		// 1 with the text.
		assertEquals(0, sent("searcharmygroup.do").getInt("searchtype"));
		((EditText) search.findViewById(R.id.et_search_army)).setText("虎");
		search.findViewById(R.id.btn_nav_right).performClick();
		run.await("searcharmygroup.do", 5000);
		run.settle(300);
		assertEquals(1, sent("searcharmygroup.do").getInt("searchtype"));
		assertEquals("虎", sent("searcharmygroup.do").getString("searchtext"));
		// The tip switches to search_result after a typed search.
		assertEquals(search.getString(R.string.search_result), text(search, R.id.tv_search_army_tip));
		((ListView) search.findViewById(R.id.lv_store_content)).getChildAt(0).performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The tapped row opens the army page with armyId 78 as jid.
		assertEquals(78, page.getIntExtra("jid", 0));

		run.api.reply("getarmygroupinfo.do", armyInfo(0, 0));
		TeamPersonActivity army = run.start(TeamPersonActivity.class, page);
		run.await("getarmygroupinfo.do", 5000);
		assertEquals(View.VISIBLE, army.findViewById(R.id.btn_team_person_join).getVisibility());
		army.findViewById(R.id.btn_team_person_join).performClick();
		run.await("savearmygroupmemberapply.do", 5000);
		assertEquals(78, sent("savearmygroupmemberapply.do").getInt("armyGroupId"));
		// After the request, the join button is left disabled.
		assertFalse(army.findViewById(R.id.btn_team_person_join).isEnabled());

		// A non-zero statuscode makes the screen show the server's message in the no-army tip.
		run.api.reply("searcharmygroup.do", "{\"status\":{\"statuscode\":-4100,\"message\":\"没有找到军团\"},\"data\":{}}");
		search.findViewById(R.id.btn_nav_right).performClick();
		run.await("searcharmygroup.do", 5000);
		run.settle(300);
		assertEquals("没有找到军团", text(search, R.id.tv_search_no_army_tip));
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_no_army_tip).getVisibility());
	}

	@Test
	public void approveAndRefuseApplications() throws Exception {
		run = new AppRun();
		// Two applications: Mia's result 0 is still pending, and Ann's result 1 has already
		// passed, which hides her yes button.
		run.api.reply("armyGroupMemberApply.do", OK + "{\"applyList\":["
				+ "{\"uid\":1003,\"nickName\":\"Mia\",\"applyDate\":1500000000000,\"result\":0,\"state\":1},"
				+ "{\"uid\":1004,\"nickName\":\"Ann\",\"applyDate\":1500000000000,\"result\":1,\"state\":1,\"managerNickName\":\"Demo\"}]}}");
		run.api.reply("updatearmygroupmemberapplystatus.do", DONE);
		// as the army tab's menu opens it for army 77
		ArmyApproveAdd approve = run.start(ArmyApproveAdd.class, new Intent().putExtra("jid", 77));
		run.await("armyGroupMemberApply.do", 5000);
		run.settle(300);
		// armyGroupId 77 comes from the jid extra.
		assertEquals(77, sent("armyGroupMemberApply.do").getInt("armyGroupId"));
		ListView list = (ListView) approve.findViewById(R.id.listView_army_approveadd);
		View pending = list.getChildAt(0);
		View handled = list.getChildAt(1);
		assertEquals("Mia", ((TextView) pending.findViewById(R.id.textView_item_army_approveadd_name)).getText().toString());
		assertEquals(View.GONE, handled.findViewById(R.id.button_item_army_approveadd_yes).getVisibility());
		assertEquals(approve.getString(R.string.army_approved_pass),
				((TextView) handled.findViewById(R.id.textViewitem_army_approveadd_result)).getText().toString());
		pending.findViewById(R.id.button_item_army_approveadd_yes).performClick();
		run.await("updatearmygroupmemberapplystatus.do", 5000);
		JSONObject yes = sent("updatearmygroupmemberapplystatus.do");
		// uids holds the single applicant 1003 and status 1 approves; the no button further down
		// sends status 2.
		assertEquals(1003, yes.getInt("uids"));
		assertEquals(1, yes.getInt("status"));
		assertEquals(1001, yes.getInt("disposeUid"));
		assertEquals(approve.getString(R.string.army_team_update_success_tip), ShadowToast.getTextOfLatestToast());
		run.settle(300);
		// Rows are looked up again after settle because the list can rebuild them after an update.
		list.getChildAt(0).findViewById(R.id.button_item_army_approveadd_no).performClick();
		run.await("updatearmygroupmemberapplystatus.do", 5000);
		assertEquals(2, sent("updatearmygroupmemberapplystatus.do").getInt("status"));
	}

	/**
	 * myRole is the viewer's armyRole; 2 is used for the leader, and member Lily has role 0.
	 */
	private static String members(int myRole) {
		return OK + "{\"custArmyGroupInfo\":{\"armyGroupId\":77,\"armyName\":\"龙队\",\"armyRole\":" + myRole
				+ ",\"armyManagerTotalNum\":1,\"armyMemberTotalNum\":2},\"memberList\":["
				+ "{\"uid\":1001,\"nickName\":\"Demo\",\"armyRole\":2},{\"uid\":1002,\"nickName\":\"Lily\",\"armyRole\":0}]}}";
	}

	@Test
	public void theLeaderMakesAMemberAManagerAndRewardsHer() throws Exception {
		run = new AppRun();
		run.api.reply("getArmyGroupMeberList.do", members(2));
		run.api.reply("updatearmygroupmemberarmyrole.do", DONE);
		run.api.reply("custarmygrouprewardlist.do", OK + "{\"CustArmyGroupRewardlist\":["
				+ "{\"giftId\":501,\"giftType\":2,\"giftName\":\"玫瑰\",\"remain\":3}]}}");
		run.api.reply("updatecustarmyrewardsentgift.do", DONE);
		TeamManagerActivity manager = run.start(TeamManagerActivity.class, new Intent().putExtra("jid", 77).putExtra("name", "龙队"));
		run.await("getArmyGroupMeberList.do", 5000);
		run.settle(300);
		// The title is armyMemberTotalNum 2 followed by the family_users label.
		assertEquals("2" + manager.getString(R.string.family_users), text(manager, R.id.tv_nav_title));
		ListView list = (ListView) manager.findViewById(R.id.lv_store_content);
		View lily = list.getChildAt(1);
		assertEquals("Lily", ((TextView) lily.findViewById(R.id.team_manager_name)).getText().toString());
		lily.findViewById(R.id.rl_team_manager_id).performClick();
		run.settle(100);
		// The click expands the row, and the row is fetched again because the list redraws it.
		lily = list.getChildAt(1);
		assertEquals(View.VISIBLE, lily.findViewById(R.id.team_manager_authority1).getVisibility());
		// For a role 0 member, the action reads team_add_manager, and pressing it sends armyRole 1
		// for uid 1002.
		assertEquals(manager.getString(R.string.team_add_manager), ((TextView) lily.findViewById(R.id.team_manager_undo_name)).getText().toString());
		lily.findViewById(R.id.team_undo_btn1).performClick();
		run.await("updatearmygroupmemberarmyrole.do", 5000);
		JSONObject role = sent("updatearmygroupmemberarmyrole.do");
		assertEquals(1002, role.getInt("uids"));
		assertEquals(1, role.getInt("armyRole"));
		assertEquals(manager.getString(R.string.add_manmager_army_succeed), ShadowToast.getTextOfLatestToast());

		// J63: a reward from the army's gifts
		run.settle(300);
		list.getChildAt(1).findViewById(R.id.team_sendgift_btn1).performClick();
		// The gift button loads the army's reward list before the dialog is shown.
		run.await("custarmygrouprewardlist.do", 5000);
		Dialog reward = ShadowDialog.getLatestDialog();
		assertEquals("Lily", ((TextView) reward.findViewById(R.id.tv_army_reward_send_to)).getText().toString());
		reward.findViewById(R.id.btn_army_reward_send).performClick();
		// Sending before any gift is picked only raises gift_unselected.
		assertEquals(manager.getString(R.string.gift_unselected), ShadowToast.getTextOfLatestToast());
		run.settle(100);
		// The first page of the pager holds the gift cells, and its first cell is gift 501.
		ViewGroup page = (ViewGroup) ((ViewGroup) reward.findViewById(R.id.vp_army_reward)).getChildAt(0);
		page.getChildAt(0).findViewById(R.id.ll_show_gift).performClick();
		reward.findViewById(R.id.btn_army_reward_send).performClick();
		run.await("updatecustarmyrewardsentgift.do", 5000);
		JSONObject gift = sent("updatecustarmyrewardsentgift.do");
		assertEquals(501, gift.getInt("giftId"));
		assertEquals(1002, gift.getInt("reciveUid"));
		assertEquals(1001, gift.getInt("grantUid"));
		// giftDate carries the gift's remain value 3 from the reward list.
		assertEquals(3, gift.getInt("giftDate"));
		assertFalse(reward.isShowing());
		assertEquals(manager.getString(R.string.army_reward_send_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendAMassCallAndReadTheArmysNews() throws Exception {
		run = new AppRun();
		run.api.reply("sendmass.do", DONE);
		MassHint hint = new MassHint();
		hint.setText("召集令");
		hint.setColor("ff0000");
		ArrayList<MassHint> hints = new ArrayList<MassHint>();
		hints.add(hint);
		SendMassTeamActivity send = run.start(SendMassTeamActivity.class, new Intent().putExtra("massHint", hints).putExtra("jid", 77));
		// The first hint's text from the massHint extra is shown above the room field.
		assertEquals("召集令", text(send, R.id.army_send_mass_tip));
		send.findViewById(R.id.tv_send_mass).performClick();
		// Sending with an empty room id gives army_send_empty.
		assertEquals(send.getString(R.string.army_send_empty), ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_send_mass_roomid)).setText("8001");
		send.findViewById(R.id.tv_send_mass).performClick();
		run.await("sendmass.do", 5000);
		// roomId goes out as the typed string, while armyGroupId goes out as the int from jid.
		assertEquals("8001", sent("sendmass.do").getString("roomId"));
		assertEquals(77, sent("sendmass.do").getInt("armyGroupId"));
		assertEquals(send.getString(R.string.army_start_assemble), ShadowToast.getTextOfLatestToast());

		// The type 1 entry is an assembly with a room to join; the type 2 entry is news with a
		// title and a message.
		run.api.reply("getarmymasslist.do", OK + "{\"massDynamicList\":["
				+ "{\"type\":1,\"roomId\":8001,\"nickName\":\"Lily\",\"managerNickName\":\"Demo\",\"massDate\":1500000000000},"
				+ "{\"type\":2,\"title\":\"升级\",\"message\":\"龙队升到12级\",\"massDate\":1500000000000}]}}");
		ArmyMassListActivity news = run.start(ArmyMassListActivity.class, new Intent().putExtra("jid", 77));
		run.await("getarmymasslist.do", 5000);
		run.settle(300);
		ListView list = (ListView) news.findViewById(R.id.lv_store_content);
		// The news row of type 2 hides the tv_army_mass button that assembly rows use to enter the
		// room.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_army_mass).getVisibility());
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tv_army_mass_name2)).getText().toString().contains("升级"));
		list.getChildAt(0).findViewById(R.id.tv_army_mass).performClick();
		// off Wi-Fi (the test's network is mobile) the user confirms first
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle(100);
		Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Confirming starts the room with roomid 8001 from the assembly entry.
		assertEquals(8001, room.getIntExtra("roomid", 0));
	}

	@Test
	public void contributionsListTheTopThreeAndTheRest() throws Exception {
		run = new AppRun();
		run.api.reply("serv_getarmygroup.php", OK + "{\"contributionlist\":["
				+ "{\"uid\":1001,\"nickName\":\"Demo\",\"toltalContribution\":900,\"rank\":1},"
				+ "{\"uid\":1002,\"nickName\":\"Lily\",\"toltalContribution\":800,\"rank\":2},"
				+ "{\"uid\":1003,\"nickName\":\"Mia\",\"toltalContribution\":700,\"rank\":3},"
				+ "{\"uid\":1004,\"nickName\":\"Ann\",\"toltalContribution\":600,\"rank\":4}]}}");
		ArmyContributionActivity points = run.start(ArmyContributionActivity.class, new Intent().putExtra("jid", 77).putExtra("jname", "龙队"));
		run.await("serv_getarmygroup.php", 5000);
		run.settle(300);
		// armyGroupId is compared as text, so the check holds whether it was sent as a number or a
		// string.
		assertEquals("77", sent("serv_getarmygroup.php").get("armyGroupId").toString());
		assertEquals("龙队" + points.getString(R.string.title_army_contribution), text(points, R.id.tv_nav_title_contribution));
		java.util.List<String> texts = AppRun.texts(points);
		// The screen's full text list is the failure message, so a miss shows what was drawn.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Demo", "900", "Lily", "Mia", "Ann")));
		ListView list = (ListView) points.findViewById(R.id.lv_activity_contribution);
		shadowOf(list).performItemClick(1);
		// Clicking list position 1 opens uid 1004, the rank 4 entry, passed as the id extra.
		assertEquals(1004, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("id", 0));
	}

	/** J62: members in a room get the call to the assembly room, and the notice once it gathered. */
	@Test
	public void anAssemblyCallInARoomLeadsToTheCalledRoom() throws Exception {
		XmppServer xmpp = new XmppServer().account("1001", "secret");
		try {
			// Type 104 gets a success reply, so the room's request over XMPP succeeds.
			xmpp.reply(104, "{\"status\":{\"statuscode\":0,\"message\":\"\"}}");
			run = new AppRun("show.json");
			// The pre-enter reply points the room's XMPP connection at the local server through
			// shall_serv_ip and shall_serv_port.
			run.api.reply("serv_pre_enterroom_shall.php", OK + "{\"live_status\":1,\"shall_serv_ip\":\"" + xmpp.host()
					+ "\",\"shall_serv_port\":" + xmpp.port() + ",\"media_url_app\":\"rtmp://127.0.0.1/live/8001\"}}");
			AudioShowActivity room = run.start(AudioShowActivity.class, new Intent().putExtra("roomid", 8001)
					.putExtra("media_url", "rtmp://127.0.0.1/live/8001"));
			run.await("serv_getroominfo.php", 8000);
			run.until(10000, () -> xmpp.isOnline("1001"));
			assertTrue(xmpp.isOnline("1001"));
			// settle lets the room finish joining before room messages are pushed.
			run.settle(1000);

			// Type 229 with subtype 1 is the call: it comes from sendMassNickname and leads to
			// massRoomName and massRoomId.
			xmpp.message("8001", "1001", "{\"type\":229,\"roomid\":8001,\"subtype\":1,\"massRoomId\":8002,"
					+ "\"massRoomName\":\"舞蹈时间\",\"sendMassNickname\":\"Demo\",\"richtext\":\"\"}");
			Dialog call = run.awaitDialog(R.id.tv_army_assemble_from, 5000);
			assertEquals(String.format(room.getString(R.string.army_assemble_from), "Demo"),
					((TextView) call.findViewById(R.id.tv_army_assemble_from)).getText().toString());
			// The target is the room name and id joined by a space, 舞蹈时间 8002.
			assertEquals(String.format(room.getString(R.string.army_assemble_to), "舞蹈时间 8002"),
					((TextView) call.findViewById(R.id.tv_army_assemble_to)).getText().toString());
			call.findViewById(R.id.btn_army_assemble_confirm).performClick();
			assertFalse(call.isShowing());
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(AudioShowActivity.class.getName(), next.getComponent().getClassName());
			// Confirming starts another AudioShowActivity for massRoomId 8002.
			assertEquals(8002, next.getIntExtra("roomid", 0));

			// Subtype 2 is the gathered notice, and richtext carries the army name 龙队 shown in it.
			xmpp.message("8001", "1001", "{\"type\":229,\"roomid\":8001,\"subtype\":2,\"massRoomId\":8002,"
					+ "\"massRoomName\":\"舞蹈时间\",\"richtext\":\"龙队\"}");
			Dialog notice = run.awaitDialog(R.id.tv_army_assemble_succeed_note, 5000);
			assertEquals(String.format(room.getString(R.string.army_assemble_succeed_note), "龙队"),
					((TextView) notice.findViewById(R.id.tv_army_assemble_succeed_note)).getText().toString());
			notice.findViewById(R.id.btn_army_assemble_confirm).performClick();
			assertFalse(notice.isShowing());
		} finally {
			// The server is stopped here because tearDown stops only the run.
			xmpp.stop();
		}
	}
}
