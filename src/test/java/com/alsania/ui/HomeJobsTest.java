/*
 * Robolectric tests that drive the app's Home screen and the list screens it opens against an
 * ApiServer loaded with reply sets, checking both the JSON each screen sends and the texts it then
 * shows. Most tests start through prepare and openHome: stored credentials let LoadingActivity log
 * in and reach Home, then tap, sent and assertShows carry each step. sent keeps a per-path count
 * in seenRequests, so successive calls for the same path each wait for a newer request. Tests that
 * need a different reply swap it in with api.reply before the action that asks for it. tearDown
 * clears the location statics and stops the run, which resets the app's statics for the next test.
 */
package com.alsania.ui;

import static com.alsania.AppRun.ok;
import static com.alsania.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alsania.AppRun;
import com.alsania.fragment.ArmyMainFragment;
import com.alsania.fragment.FindFragment;
import com.alsania.fragment.RoomsListFragment;
import com.alsania.fragment.UserCardFragment;
import com.alsania.service.UploadMediaService;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ProfileConstants;
import com.alsania.view.BaseDialog;
import com.alsania.view.PkRecordDialog;
import com.alsania.view.RecommendRoomsView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.hailang.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** J10-J18: Home's tabs and the room lists, search, ranks, nearby, PK and red-person screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Made per test by prepare or directly; stays null if a test fails before that, which tearDown
	 * checks.
	 */
	private AppRun run;
	/**
	 * Per path, how many requests sent has already used up; after two calls for serv_getboard.php
	 * it holds 2, so the next call waits for a third. JUnit makes a new instance per test, so each
	 * test starts with an empty map.
	 */
	private final Map<String, Integer> seenRequests = new HashMap<String, Integer>();

	@After
	public void tearDown() {
		// The nearby test sets these statics; they are not reset by run.stop, so they are cleared
		// here before the next test.
		LocationClient.setTestLocation(null);
		ProfileConstants.latitude = 0;
		ProfileConstants.longitude = 0;
		if (run != null) {
			run.stop();
		}
	}

	/** Starts the stand-in with start.json and these reply sets, for a user who logged in before. */
	private void prepare(String... sets) throws Exception {
		// LoadingActivity logs in only with stored credentials, so they must be saved before
		// AppRun starts any screen.
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		LoginInfoStore.getInstance().setLoginType(0);
		// start.json always comes first, then the caller's sets: prepare("home.json") passes
		// {"start.json", "home.json"}; prepare() passes start.json alone.
		String[] all = new String[sets.length + 1];
		all[0] = "start.json";
		System.arraycopy(sets, 0, all, 1, sets.length);
		run = new AppRun(all);
	}

	/** The start path: LoadingActivity logs in with the stored account and opens Home. */
	private HomeActivity openHome() throws Exception {
		run.start(LoadingActivity.class);
		// The cast fails if LoadingActivity opens another screen; next returns null if none was
		// started within 8 s.
		HomeActivity home = (HomeActivity) run.next(8000);
		// Waits until the profile request was answered, so Home's later requests are not counted
		// against it; await returns null on timeout rather than failing.
		run.await("serv_getmyinfo.php", 5000);
		return home;
	}

	private HomeActivity home(String... sets) throws Exception {
		prepare(sets);
		return openHome();
	}

	/** Taps a view as a person would: a moment after the last tap (the app drops taps within 500 ms). */
	private void tap(View v) {
		// 600 ms is past the app's 500 ms tap window, so a quick second tap is not dropped;
		// performClick is true only when a click listener ran, and the last settle lets the
		// resulting request and reply through.
		run.settle(600);
		assertTrue(v.performClick());
		run.settle(300);
	}

	/**
	 * Waits for a request to this path newer than the one the last call returned, and returns
	 * what the app sent in the newest.
	 */
	private JSONObject sent(String path) throws Exception {
		// Throws AssertionError unless request number seen+1 arrives in 5 s; the stored count is
		// the full list size, so requests that arrived together with it are skipped by the next
		// call too.
		run.await(path, seenRequests.getOrDefault(path, 0) + 1, 5000);
		List<ApiServer.Request> found = run.api.requests(path);
		seenRequests.put(path, found.size());
		return found.get(found.size() - 1).data();
	}

	/** Waits (up to 5 s) until the screen shows all these texts. */
	private void assertShows(View root, String... expected) throws Exception {
		List<String> want = Arrays.asList(expected);
		// The polling result is ignored and checked again below, so a failure message lists what
		// the screen does show.
		run.until(5000, () -> texts(root).containsAll(want));
		assertTrue(texts(root).toString(), texts(root).containsAll(want));
	}

	private void assertShows(Activity screen, String... expected) throws Exception {
		assertShows(screen.getWindow().getDecorView(), expected);
	}

	/**
	 * Drains the application's started-service queue; intents taken here are gone for any later
	 * reader such as AppRun.startServices.
	 */
	private List<String> startedServices() {
		List<String> out = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			out.add(i.getComponent().getClassName());
		}
		return out;
	}

	@Test
	public void homeTabsOpenTheirScreensAndHomeStartsTheServices() throws Exception {
		HomeActivity home = home("home.json");
		List<String> services = startedServices();
		assertTrue(services.contains(ShowselfService.class.getName()));
		// Home only asks for the services to start; no service instance is created here.
		assertTrue(services.contains(UploadMediaService.class.getName()));
		assertTrue(home.currentFragment instanceof RoomsListFragment);

		tap(home.findViewById(R.id.home_bottom_tab2));
		assertTrue(home.currentFragment instanceof RankingListActivity);
		// Waits for the board request before the text check, since the text comes from its reply.
		sent("serv_getboard.php");
		run.settle(500);
		assertShows(home, "明星榜");

		tap(home.findViewById(R.id.home_bottom_tab3));
		assertTrue(home.currentFragment instanceof ArmyMainFragment);
		assertEquals(1, sent("serv_getroomuserlist.php").getInt("type"));
		run.settle(500);
		assertShows(home, "星光军团");

		tap(home.findViewById(R.id.home_bottom_tab4));
		assertTrue(home.currentFragment instanceof FindFragment);
		sent("serv_getlocalconfig.php");
		assertShows(home, "每日签到");

		tap(home.findViewById(R.id.home_bottom_tab5));
		assertTrue(home.currentFragment instanceof UserCardFragment);
		// The profile request carries the logged-in user's id as fuid.
		assertEquals(1001, sent("serv_getprofile.php").getInt("fuid"));
		assertShows(home, "Demo");

		tap(home.findViewById(R.id.home_bottom_tab1));
		assertTrue(home.currentFragment instanceof RoomsListFragment);
		// Tab selection follows the fragment, so returning to the first tab deselects the last.
		assertTrue(home.findViewById(R.id.home_bottom_tab1).isSelected());
		assertFalse(home.findViewById(R.id.home_bottom_tab5).isSelected());
	}

	@Test
	public void roomTagsOpenTheirListsAndAThemeOpensItsRoomList() throws Exception {
		HomeActivity home = home("home.json");
		run.settle(500);
		View grid = home.findViewById(R.id.rl_gridview);
		GridView tags = (GridView) home.findViewById(R.id.tag_gridview);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// The tag grid is hidden until the arrow opens it.
		assertEquals(View.GONE, grid.getVisibility());

		// the arrow opens the tag grid (4 tags padded to 6 cells); a tag cell opens its page
		tap(home.findViewById(R.id.rl_pagerslidingtab_arrow));
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(6, tags.getAdapter().getCount());
		assertShows(home, "热门", "人气", "看过", "舞蹈");
		// Cell 1 hides the grid, moves the pager to page 1 and asks for that page's rank list.
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		run.settle(300);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, sent("serv_getroomrank.php").getInt("type"));
		assertShows(home, "Coco");

		tap(home.findViewById(R.id.rl_pagerslidingtab_arrow));
		tags.performItemClick(tags.getChildAt(3), 3, 3);
		run.settle(300);
		assertEquals(3, pager.getCurrentItem());
		// The fourth cell is a tag page, so it asks for the tag list by the tag_id from the reply
		// set, not by its position.
		assertEquals(5, sent("serv_gettaglist.php").getInt("tag_id"));
		assertShows(home, "Mia");

		// the first tag lists the themes; the recommended theme's "more" opens its room list
		// after the rooms already shown
		pager.setCurrentItem(0);
		run.settle(500);
		tap(home.findViewById(R.id.imageView_classify_more_recommend));
		Activity list = run.next(3000);
		assertTrue(list instanceof RoomListActivity);
		JSONObject more = sent("serv_getthemelist.php");
		assertEquals(1, more.getInt("theme_id"));
		assertEquals(2, more.getInt("startindex"));
		assertShows(list, "推荐", "Nana");

		// the recommended-rooms panel, shown as a room's chat opens it
		BaseDialog panel = new BaseDialog();
		// The panel is built directly instead of through a room's chat; the room id given here
		// must come back as the request's roomid.
		panel.showDialog(list, new RecommendRoomsView(list, panel, 8001).createView(), 1.0f, Gravity.BOTTOM, -1, -2, 0);
		run.settle(300);
		assertEquals(8001, sent("serv_get_refrooms.php").getInt("roomid"));
		assertShows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Luna", "18");
	}

	@Test
	public void searchFindsRoomsAndUsers() throws Exception {
		HomeActivity home = home("home.json");
		// rooms: the search icon opens the room search, which first lists recommended rooms
		tap(home.findViewById(R.id.iv_search));
		Activity rooms = run.next(3000);
		assertTrue(rooms instanceof FindActivity);
		// The first search request, sent as the screen opens, lists recommended rooms with search
		// false; the reply swapped in next answers only the keyword search.
		assertFalse(sent("serv_searchrooms.php").getBoolean("search"));
		assertShows(rooms, "搜索", "推荐房间");
		run.api.reply("serv_searchrooms.php", ok("{'rooms':[{'roomid':8501,'title':'星空','nickname':'Star','member_num':'9'}]}"));
		((EditText) rooms.findViewById(R.id.ed_key)).setText("星空");
		tap(rooms.findViewById(R.id.bt_search));
		JSONObject search = sent("serv_searchrooms.php");
		assertTrue(search.getBoolean("search"));
		assertEquals("星空", search.getString("keyword"));
		assertShows(rooms, "搜索结果", "Star");

		// users: the Discover tab's search entry opens the user search
		tap(home.findViewById(R.id.home_bottom_tab4));
		tap(home.findViewById(R.id.ll_find_search));
		Activity users = run.next(3000);
		assertTrue(users instanceof FindActivity);
		((EditText) users.findViewById(R.id.et_search_keyword)).setText(" Mia ");
		tap(users.findViewById(R.id.btn_serch_serch));
		// The padded keyword " Mia " goes out trimmed.
		assertEquals("Mia", sent("serv_searchuser.php").getString("keyword"));
		assertShows(users, "搜索用户", "Mia");
	}

	@Test
	public void watchHistoryTagListsTheRoomsWatched() throws Exception {
		HomeActivity home = home("home.json");
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
		run.settle(300);
		// Moving the pager to page 2 alone triggers the history request, with the user's uid.
		assertEquals(1001, sent("getRoomHistoryList.do").getInt("uid"));
		assertShows(home, "Yoyo", "55");
	}

	@Test
	public void discoverTabShowsTheEntriesSwitchedOnAndOpensTheirPages() throws Exception {
		prepare("home.json");
		// These replies must be set before openHome, since the login reply's discovery switches
		// decide which Discover entries are shown.
		run.api.reply("serv_login.php", ok("{'sessionid':'s1','uid':1001,'nickname':'Demo','shall_discovery_switch':'2,4'}"));
		run.api.reply("serv_getlocalconfig.php", ok("{'discovers':[{'discover_icon':'/img/d2.png',"
				+ "'discover_title':'附近的人','discover_action':'showself://nearby'}]}"));
		HomeActivity home = openHome();
		tap(home.findViewById(R.id.home_bottom_tab4));
		sent("serv_getlocalconfig.php");
		assertShows(home, "发现", "明星大道", "搜索用户", "附近的人");
		assertFalse(texts(home.getWindow().getDecorView()).contains("商城"));
		assertEquals(View.GONE, home.findViewById(R.id.ll_find_store).getVisibility());

		// a server row opens what its action names
		tap(home.findViewById(R.id.ll_find_item));
		Activity nearby = run.next(3000);
		assertTrue(nearby instanceof FindActivity);
		assertShows(nearby, "附近");

		// the stars entry hosts the stars list in the fragment container
		tap(home.findViewById(R.id.ll_find_starts));
		Activity stars = run.next(3000);
		assertTrue(stars instanceof FragmentContainerActivity);
		assertEquals(10, sent("serv_getsingleboard.php").getInt("type"));
		assertShows(stars, "明星大道", "红人馆", "PK榜");
		ListView funcs = (ListView) stars.findViewById(R.id.lv_activity_rank);
		// Only the started intent is read, without launching the screen, to check its class and
		// title extra.
		funcs.performItemClick(funcs.getChildAt(0), 0, 0);
		Intent red = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RedPersonActivity.class.getName(), red.getComponent().getClassName());
		assertEquals("红人馆", red.getStringExtra("title"));
	}

	@Test
	public void discoverTabLeftBeforeTheBoutiqueReplyOpensNothing() throws Exception {
		// No extra sets: only start.json, and nothing logs in because no screen goes through
		// LoadingActivity.
		prepare();
		AppPrefs.saveFindSwitches(RuntimeEnvironment.getApplication(), "7");
		run.api.reply("serv_getsonglist.php", ok("{'posters':[{'actName':'精品','actUrl':'http://example.com/'}]}"));
		// FragmentContainerActivity hosts whatever fragment its className extra names, here the
		// Discover fragment without Home.
		ActivityController<FragmentContainerActivity> screen = run.launch(FragmentContainerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
						.putExtra("className", FindFragment.class.getName()));
		// The reply to this path is kept back until release, so the screen can be destroyed while
		// its request is still open.
		run.api.hold("serv_getsonglist.php");
		tap(screen.get().findViewById(R.id.ll_find_boutique));
		run.settle(200);
		screen.pause().stop().destroy();
		run.api.release("serv_getsonglist.php");
		sent("serv_getsonglist.php");
		run.settle(500);
		// The late reply reaches a destroyed screen and must not start the boutique page.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void redPersonListShowsTheBoardsPersons() throws Exception {
		// No login: the screen is started directly with only home.json plus the board reply below.
		run = new AppRun("home.json");
		run.api.reply("serv_getboard.php", ok("{'board':[{'persons':[{'uid':'2001','username':'Lily','avatar':'/img/lily.png'},"
				+ "{'uid':'2002','username':'Mia','avatar':'/img/mia.png'}]}]}"));
		// as the stars list opens it for a template-4 entry
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPersonActivity.class).putExtra("title", "红人馆");
		RedPersonActivity red = run.start(RedPersonActivity.class, intent);
		JSONObject board = sent("serv_getboard.php");
		assertEquals(6, board.getInt("category"));
		assertEquals(0, board.getInt("startindex"));
		assertShows(red, "红人馆", "Lily", "Mia");
		// The second avatar slot holds the second person, so the card opens for uid 2002.
		tap(red.findViewById(R.id.rl_home_gvitem_rank_avator2));
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(2002, card.getIntExtra("id", 0));
	}

	/** Picks a board in the rank tab's board popup. */
	private void pickBoard(HomeActivity home, int position) {
		tap(home.findViewById(R.id.rl_pull_down_arrow));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView boards = (ListView) popup.getContentView().findViewById(R.id.popuwindow_listview);
		// The item view comes from the adapter rather than getChildAt, so the click works whether
		// or not the popup's list has laid out its rows.
		boards.performItemClick(boards.getAdapter().getView(position, null, boards), position, position);
		run.settle(300);
	}

	@Test
	public void rankTabShowsEachBoardInItsStyle() throws Exception {
		HomeActivity home = home("home.json");
		tap(home.findViewById(R.id.home_bottom_tab2));
		// style 1: day and week tabs of anchors
		assertShows(home, "明星榜", "日榜", "周榜", "Lily");
		// Reads the first board request, sent as the tab opened; sent below then counts from that
		// request on.
		assertEquals(1, run.await("serv_getboard.php", 1, 5000).data().getInt("xc_rank"));
		assertEquals(1, sent("serv_getboard.php").getInt("category"));

		// style 2: users grouped under the gift they gave most
		run.api.reply("serv_getboard.php", ok("{'board':[{'persons':[]}],'xc_board':{'subTab':["
				+ "{'subcategory':'1','category':'35','subcategory_name':'礼物周星'}],'rank':["
				+ "{'uid':'3001','username':'Bob','giftid':'7','gift_name':'玫瑰','rank_value':'99','cal_rank':'1'},"
				+ "{'uid':'3002','username':'Tom','giftid':'7','gift_name':'玫瑰','rank_value':'50','cal_rank':'2'}]}}"));
		// The reply is swapped before the pick, so the board's request gets the style-2 data.
		pickBoard(home, 1);
		assertShows(home, "富豪榜", "礼物周星", "Bob", "玫瑰");
		assertEquals(2, sent("serv_getboard.php").getInt("category"));

		// style 3: anchor ranks in tabs
		run.api.reply("serv_getboard.php", ok("{'board':[{'persons':[]}],'xc_board':{'subTab':["
				+ "{'subcategory':'3','category':'3','subcategory_name':'月榜'}],'rank':["
				+ "{'uid':'2003','username':'Zoe','rank_value':'777','cal_rank':'1'}]}}"));
		pickBoard(home, 2);
		assertShows(home, "礼物榜", "月榜", "Zoe");
		assertEquals(3, sent("serv_getboard.php").getInt("category"));
	}

	@Test
	public void nearbyListsUsersAroundTheFixAndFiltersByGender() throws Exception {
		// Set before AppRun so the fix is there when the nearby screen asks for location.
		LocationClient.setTestLocation(new BDLocation(31.23, 121.47, BDLocation.TypeNetWorkLocation, "上海", "上海"));
		run = new AppRun("home.json");
		// as the Discover tab's row with the nearby action opens it
		Intent intent = DeepLinkParser.buildIntent("showself://nearby", RuntimeEnvironment.getApplication());
		FindActivity nearby = run.start(FindActivity.class, intent);
		JSONObject first = sent("serv_getnearby.php");
		assertEquals(31.23, first.getDouble("latitude"), 1e-9);
		assertEquals(121.47, first.getDouble("longitude"), 1e-9);
		assertEquals(3, first.getInt("type"));
		// The distance text includes its trailing space, so the match needs it exactly.
		assertShows(nearby, "附近", "全部", "1.2km ", "♀");
		// the first visit suggests the store once
		AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(store.isShowing());
		store.dismiss();

		Button gender = (Button) nearby.findViewById(R.id.btn_nav_right);
		tap(gender);
		// The gender choice dialog opened by the tap; its first button picks girls.
		View girls = ShadowDialog.getLatestDialog().findViewById(R.id.btn_one);
		run.api.reply("serv_getnearby.php", ok("{'nearby':[{'persons':[{'uid':'2005','username':'Ann','gender':2,'cal_value':'0.8'}]}]}"));
		tap(girls);
		// The first request used type 3; picking girls sends type 2 and relabels the button.
		assertEquals(2, sent("serv_getnearby.php").getInt("type"));
		assertEquals("女生", gender.getText().toString());
		assertShows(nearby, "0.8km ");
		// The new list replaces the old one rather than being appended.
		assertFalse(texts(nearby.getWindow().getDecorView()).contains("1.2km "));
	}

	@Test
	public void pkBoardFiltersByGenderAndArea() throws Exception {
		run = new AppRun("home.json");
		run.api.reply("serv_getboard.php", ok("{'board':[{'persons':[{'uid':'2001','username':'Lily'}]}],"
				+ "'categories':[{'default_category':11,'category_lists':[{'category_id':11,'category_name':'女神榜','gender':2},"
				+ "{'category_id':12,'category_name':'男神榜','gender':1}]}],"
				+ "'areas':[{'home_area':'(本地)','default_area':'100','area_lists':[{'area_id':100,'area_name':'上海'},"
				+ "{'area_id':200,'area_name':'北京'}]}]}"));
		// as the stars list opens it for a subtype-1 entry
		PKActivity pk = run.start(PKActivity.class, new Intent(RuntimeEnvironment.getApplication(), PKActivity.class));
		// The default category from the reply decides the first title and the gender sent.
		assertShows(pk, "女神榜", "Lily");
		JSONObject first = run.await("serv_getboard.php", 1, 5000).data();
		assertEquals(1, first.getInt("type"));
		assertEquals(2, first.getInt("gender"));

		// the filter screen: pick men and Beijing
		tap(pk.findViewById(R.id.sex_btn));
		Activity sift = run.next(3000);
		assertTrue(sift instanceof SiftActivity);
		assertShows(sift, "上海(本地)", "北京");
		tap(sift.findViewById(R.id.btn_register_gender_man));
		ListView cities = (ListView) sift.findViewById(R.id.lv_city_list);
		// Taps the second city row, Beijing, which the screen then shows as the chosen area.
		tap(cities.getChildAt(1));
		assertShows(sift, "(北京)");
		tap(sift.findViewById(R.id.btn_board_right));
		assertTrue(sift.isFinishing());
		// The filter screen ends with result code 333, which the PK screen handles below.
		assertEquals(333, shadowOf(sift).getResultCode());

		run.api.reply("serv_getboard.php", ok("{'board':[{'persons':[{'uid':'3001','username':'Bob'}]}],"
				+ "'categories':[{'default_category':12,'category_lists':[{'category_id':12,'category_name':'男神榜','gender':1}]}],"
				+ "'areas':[{'home_area':'(本地)','default_area':'100','area_lists':[{'area_id':100,'area_name':'上海'}]}]}"));
		// Robolectric does not pass results between screens, so the filter's result is handed to
		// the PK screen as the system would.
		shadowOf(pk).receiveResult(sift.getIntent(), shadowOf(sift).getResultCode(), shadowOf(sift).getResultIntent());
		assertShows(pk, "北京", "男神榜", "Bob");
		JSONObject men = sent("serv_getboard.php");
		assertEquals(1, men.getInt("gender"));
		assertEquals(12, men.getInt("category"));
		// The reload carries all three picks: men's gender, their category and Beijing's area id.
		assertEquals(200, men.getInt("area_id"));
	}

	@Test
	public void pkThemeOpensThePkRoomsAndTheirRecords() throws Exception {
		HomeActivity home = home("home.json");
		run.settle(500);
		// The more link opens the PK theme's own room list, asked for by its theme id.
		tap(home.findViewById(R.id.tv_room_list_more));
		Activity rooms = run.next(3000);
		assertTrue(rooms instanceof PkRoomListActivity);
		assertEquals(6, sent("serv_getthemelist.php").getInt("theme_id"));
		assertShows(rooms, "PK专区", "Nana");

		// the room's PK record panel, shown as the room's chat opens it
		BaseDialog panel = new BaseDialog();
		// As with the recommended panel, the record panel is shown directly for room 8401.
		panel.showDialog(rooms, new PkRecordDialog(rooms, panel, 8401).createView(), 1.0f, Gravity.BOTTOM, -1, -2, 0);
		run.settle(300);
		JSONObject records = sent("serv_getpacketrecords.php");
		assertEquals(8401, records.getInt("roomId"));
		assertEquals(0, records.getInt("type"));
		assertShows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lily", "今天 20:00", "300");
	}

	@Test
	public void levelRankAndHonourWallShowTheirLists() throws Exception {
		run = new AppRun("home.json");
		run.api.reply("serv_getuserlevel.php", ok("{'user_level_id':'2','levels':["
				+ "{'lid':'1','image':'/img/l1.png','dsc':'新秀'},{'lid':'2','image':'/img/l2.png','dsc':'达人'}]}"));
		run.api.reply("serv_getusermedals.php", ok("{'rcv_medals':[{'medal_id':7,'medal_name':'夜猫子','medal_url':'/img/m7.png','num':'3次'}],"
				+ "'wanted_medals':[]}"));
		Intent levels = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
				.putExtra("title", "等级").putExtra("type", 1).putExtra("fuid", 1001).putExtra("gender", 1);
		RankActivity rank = run.start(RankActivity.class, levels);
		JSONObject asked = sent("serv_getuserlevel.php");
		assertEquals(1, asked.getInt("type"));
		assertEquals(1001, asked.getInt("fuid"));
		assertEquals(1, asked.getInt("gender"));
		assertShows(rank, "等级", "新秀", "达人");

		Intent wall = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
				.putExtra("title", "荣誉墙").putExtra("type", 3).putExtra("fuid", 1001);
		RankActivity honour = run.start(RankActivity.class, wall);
		assertEquals(1001, sent("serv_getusermedals.php").getInt("fuid"));
		assertShows(honour, "荣誉墙", "3次");

		// a reply without wanted_medals leaves the adapter no list: the wall shows empty rows
		run.api.reply("serv_getusermedals.php", ok("{'rcv_medals':[]}"));
		// A third screen from the same intent gets the reply without wanted_medals; only the title
		// is checked since its rows stay empty.
		RankActivity empty = run.start(RankActivity.class, wall);
		assertShows(empty, "荣誉墙");
	}

	@Test
	public void aGuestIsAskedToLogInBeforeArmyDiscoverAndMe() throws Exception {
		// A guest login type, set before AppRun, with Home started directly and no login.
		LoginInfoStore.getInstance().setLoginType(4);
		run = new AppRun("start.json", "home.json");
		HomeActivity home = run.start(HomeActivity.class);
		// Each of the three tabs shows a login dialog instead of switching; the rooms fragment
		// stays.
		for (int tab : new int[] {R.id.home_bottom_tab3, R.id.home_bottom_tab4, R.id.home_bottom_tab5}) {
			tap(home.findViewById(tab));
			Dialog login = ShadowDialog.getLatestDialog();
			assertTrue(login.isShowing());
			login.dismiss();
			assertTrue(home.currentFragment instanceof RoomsListFragment);
		}
		// No guest tap reached the profile request.
		assertEquals(null, run.api.last("serv_getprofile.php"));
		tap(home.findViewById(R.id.home_bottom_tab2));
		// The rank tab opens for a guest without a login dialog.
		assertTrue(home.currentFragment instanceof RankingListActivity);
	}

	@Test
	public void refusedTagListShowsTheMessageAndClosesHome() throws Exception {
		prepare("home.json");
		// a plain reply carries a data member (BaseRequest takes one without it for an encrypted reply)
		run.api.reply("serv_getroomtag.php", "{\"status\":{\"statuscode\":-1,\"message\":\"服务维护中\"},\"data\":{}}");
		run.start(LoadingActivity.class);
		Activity home = run.next(8000);
		// The tag list is Home's first request here; its refused status turns into the alert
		// checked below.
		run.await("serv_getroomtag.php", 5000);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("服务维护中", shadowOf(error).getMessage().toString());
		// Confirming the alert finishes Home instead of leaving an empty screen.
		tap(error.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(home.isFinishing());
	}
}
