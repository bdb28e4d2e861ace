/*
 * Robolectric tests for recharge, the store and props, VIP cards, gifts, diamond conversion, lucky
 * people and tasks, each driven against the test server held by `run`. setUp logs in user 1001
 * with account credentials and turns the store tabs on; tearDown clears the static pay and SDK
 * test hooks and then stops the run. Tests register replies first, then tap through the screens
 * and check each request's fields with `sent`. The private helpers wrap the asynchronous checks:
 * they wait, then assert. `alert` and `dialog` hand out each new dialog only once through `seen`,
 * and `pageWith`, `cell` and `inRows` find views inside pager pages and adapter rows.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alsania.AppRun;
import com.alsania.adapter.BeautifulNumAdapter;
import com.alsania.fragment.StoreFragment;
import com.alsania.model.ShopItem;
import com.alsania.model.UserInfo;
import com.alsania.show.model.PropItem;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.LoginInfoStore;
import com.hailang.ui.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J44-J50: recharge, store and props, VIP cards, gifts to a friend, diamonds, lucky numbers, tasks. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * The prefix of a successful reply, open at "data". Each use appends one object plus a closing
	 * brace, so every reply built from it ends in "}}".
	 */
	private static final String OK = "{\"status\":{\"statuscode\":0,\"message\":\"\"},\"data\":";
	/**
	 * The products reply: balances of 500 coins and 30 diamonds, one conversion entry, and five
	 * pay ways whose `type` values the tests use as row tags in `inRows`.
	 */
	private static final String PRODUCTS = OK + "{\"money\":500,\"diamond\":30,\"official_qq\":\"800800\","
			+ "\"convert\":[{\"money\":\"3\",\"diamond\":\"2\"}],\"products\":["
			+ "{\"productid\":1,\"name\":\"移动充值卡\",\"descr\":\"去充值\",\"type\":103},"
			+ "{\"productid\":2,\"name\":\"支付宝\",\"descr\":\"去支付\",\"type\":116},"
			+ "{\"productid\":3,\"name\":\"QQ钱包\",\"descr\":\"去支付\",\"type\":119},"
			+ "{\"productid\":4,\"name\":\"微信支付\",\"descr\":\"去支付\",\"type\":131},"
			+ "{\"productid\":5,\"name\":\"易宝\",\"descr\":\"去支付\",\"type\":121}]}}";
	/**
	 * Two amounts, products 11 and 12. Picking item 0 or 1 of the amount dialog sends that
	 * `product_id` (11 or 12).
	 */
	private static final String AMOUNTS = OK + "{\"recharge_list\":[{\"productid\":\"11\",\"money\":\"10\",\"gold\":\"1000\"},"
			+ "{\"productid\":\"12\",\"money\":\"50\",\"gold\":\"5000\"}]}}";
	/**
	 * `current_pid` 31 marks the first prop as in use, which the goods box shows on its first
	 * cell.
	 */
	private static final String PROPS = OK + "{\"money\":800,\"current_pid\":31,\"props\":["
			+ "{\"admin_pid\":31,\"name\":\"跑车\",\"money\":300,\"descr\":\"进场座驾\",\"category\":3},"
			+ "{\"admin_pid\":32,\"name\":\"靓号\",\"money\":100,\"descr\":\"六位靓号\",\"category\":4}]}}";
	private AppRun run;
	/**
	 * Dialogs already handed out by `alert` or `dialog`. JUnit makes a new instance for each test,
	 * so the list starts empty every time.
	 */
	private final List<Dialog> seen = new ArrayList<Dialog>();

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs.saveUserInfo(app, UserInfo.fromJson(new JSONObject().put("sessionid", "s1").put("uid", 1001)
				.put("nickname", "Demo").put("gender", 1).toString()));
		// Login type 0 with saved credentials. The QQ wallet order sends the saved account "demo"
		// as `openid`, and the QQ-login test switches to type 2.
		LoginInfoStore.getInstance().setLoginType(0);
		LoginInfoStore.getInstance().saveAccountCredentials(0, "demo", "secret");
		// the login reply's shall_shop_switch: store, VIP and goods box tabs on
		AppPrefs.saveStoreSwitches(app, "1,2,3");
	}

	@After
	public void tearDown() {
		// Static test hooks of the pay and Weixin SDKs; left set, they would give the next test
		// this test's pay results.
		PayTask.setTestResult(null);
		UnipayPlugAPI.setTestResultCode(-1);
		WXAPIFactory.setTestClient(false, 0);
		run.stop();
	}

	/** J44: the products screen lists the pay ways; a card recharge picks an amount and sends the card. */
	@Test
	@Config(qualifiers = "w360dp-h640dp") // a phone screen, so the third pay way shows under the balance lines
	public void rechargeListsTheProductsAndSendsTheCardOrder() throws Exception {
		run.api.reply("serv_getsysproducts.php", PRODUCTS);
		run.api.reply("serv_getandroid_rechargelist.php", AMOUNTS);
		run.api.reply("serv_android_recharge.php", OK + "{\"ret\":\"1\",\"retmsg\":\"卡号或密码错误\"}}");
		ProductsActivity products = run.start(ProductsActivity.class);
		// The balance line is built from the string resource plus ":500" from the products reply.
		shows(products, "移动充值卡", "支付宝", "QQ钱包", products.getString(R.string.my_money) + ":500");
		// The row is found by its tag 103, the first product's type.
		inRows(products, R.id.lv_system_product, 103).performClick();
		Activity card = run.next(3000);
		assertEquals(103, sent("serv_getandroid_rechargelist.php", 1).getInt("type"));
		// Item 1 of the amount dialog is product 12.
		pick(alert(), 1);
		((EditText) card.findViewById(R.id.et_recharge_cardnum_yidong)).setText("12345678901234567");
		((EditText) card.findViewById(R.id.et_recharge_pw_yidong)).setText("123456789012345678");
		card.findViewById(R.id.btn_nav_right).performClick();
		JSONObject order = sent("serv_android_recharge.php", 1);
		assertEquals(12, order.getInt("product_id"));
		assertEquals("12345678901234567", order.getString("cardnum"));
		// With `ret` "1" the server's `retmsg` is shown as the alert message.
		assertEquals("卡号或密码错误", shadowOf(alert()).getMessage().toString());
	}

	/** J44: Alipay answers cancelled and QQ pay unpaid, so neither recharge succeeds; a paid Alipay does. */
	@Test
	public void cancelledAlipayAndUnpaidQqPayGiveNoRecharge() throws Exception {
		run.api.reply("serv_getsysproducts.php", PRODUCTS);
		run.api.reply("serv_getandroid_rechargelist.php", AMOUNTS);
		// `ret` "0" with an order string in `retmsg`, which the Alipay screen passes on to the pay
		// SDK.
		run.api.reply("serv_android_recharge.php", OK + "{\"ret\":\"0\",\"retmsg\":\"partner%3D%22p1%22%26total_fee%3D%2210%22\"}}");
		run.api.reply("serv_getpaystatus.php", OK + "{\"orderid\":\"q77\",\"url_params\":\"/v1/goods\"}}");
		ProductsActivity products = run.start(ProductsActivity.class);
		shows(products, "支付宝");
		inRows(products, R.id.lv_system_product, 116).performClick();
		Activity ali = run.next(3000);
		sent("serv_getandroid_rechargelist.php", 1);
		pick(alert(), 0);
		ali.findViewById(R.id.btn_nav_right).performClick();
		assertEquals(11, sent("serv_android_recharge.php", 1).getInt("product_id"));
		// No PayTask result is set yet, so the first try fails and the screen stays open.
		toast(ali.getString(R.string.recharge_fail));
		assertFalse(ali.isFinishing());
		// With this result set, the second try succeeds and the screen finishes.
		PayTask.setTestResult("resultStatus={9000};memo={};result={partner=\"p1\"&success=\"true\"}");
		ali.findViewById(R.id.btn_nav_right).performClick();
		sent("serv_android_recharge.php", 2);
		toast(ali.getString(R.string.recharge_success));
		assertTrue(ali.isFinishing());

		inRows(products, R.id.lv_system_product, 119).performClick();
		Activity qq = run.next(3000);
		// The second amount-list request of the test, from the QQ wallet screen.
		sent("serv_getandroid_rechargelist.php", 2);
		pick(alert(), 1);
		qq.findViewById(R.id.btn_nav_right).performClick();
		JSONObject order = sent("serv_getpaystatus.php", 1);
		assertEquals(12, order.getInt("product_id"));
		// The saved account from setUp is sent as `openid` under login type 0.
		assertEquals("demo", order.getString("openid"));
		toast(qq.getString(R.string.toast_text_recharge_failed));
		assertTrue(qq.isFinishing());
	}

	/** J44: with a QQ login, the app reports the unpaid answer to the server, which alone credits coins. */
	@Test
	public void qqLoginPaymentReportsTheUnpaidAnswer() throws Exception {
		LoginInfoStore.getInstance().setLoginType(2);
		run.api.reply("serv_getandroid_rechargelist.php", AMOUNTS);
		run.api.reply("serv_getpayinfo.php", OK + "{\"orderid\":\"q78\"}}");
		run.api.reply("serv_confirmpay.php", "{\"status\":{\"statuscode\":-1011,\"message\":\"未支付\"}}");
		// Started directly with the extras the products screen would pass for type 119.
		Activity qq = run.start(QQPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), QQPayActivity.class)
				.putExtra("title", "QQ").putExtra("type", 119).putExtra("category", 1));
		sent("serv_getandroid_rechargelist.php", 1);
		pick(alert(), 0);
		qq.findViewById(R.id.btn_nav_right).performClick();
		assertEquals(11, sent("serv_getpayinfo.php", 1).getInt("product_id"));
		JSONObject report = sent("serv_confirmpay.php", 1);
		assertEquals("q78", report.getString("orderid"));
		// The unpaid answer is reported as `retcode` -1. `amt` 1000 is the `gold` of product 11,
		// the amount picked.
		assertEquals(-1, report.getInt("retcode"));
		assertEquals(1000, report.getInt("amt"));
		finishes(qq);
	}

	/** J44: Weixin pay needs the client and hands it the order; Yeepay opens its pay page. */
	@Test
	@Config(qualifiers = "w360dp-h640dp") // a phone screen, so the third pay way shows under the balance lines
	public void weixinHandsTheOrderToItsClientAndYeepayOpensThePayPage() throws Exception {
		run.api.reply("serv_getsysproducts.php", PRODUCTS);
		run.api.reply("serv_getandroid_rechargelist.php", AMOUNTS);
		ProductsActivity products = run.start(ProductsActivity.class);
		shows(products, "QQ钱包");
		inRows(products, R.id.lv_system_product, 131).performClick();
		// Before a client is installed, tapping the Weixin row only shows the not-installed toast
		// and opens no screen.
		assertEquals(products.getString(R.string.no_install_wx_tip), ShadowToast.getTextOfLatestToast());
		run.api.reply("serv_android_recharge.php", OK + "{\"appid\":\"wx1\",\"mch_id\":\"m1\",\"prepay_id\":\"pp1\","
				+ "\"nonce_str\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"s\"}}");
		WXAPIFactory.setTestClient(true, 0x21020002);
		inRows(products, R.id.lv_system_product, 131).performClick();
		Activity wx = run.next(3000);
		sent("serv_getandroid_rechargelist.php", 1);
		pick(alert(), 0);
		wx.findViewById(R.id.btn_nav_right).performClick();
		// The order request carries `weixin` 1, and the screen finishes once it has handed the
		// order to the client.
		assertEquals(1, sent("serv_android_recharge.php", 1).getInt("weixin"));
		finishes(wx);

		String page = run.api.url() + "/yb/pay.html";
		// `retmsg` is a page URL on the test server, which the pay screen opens in a WebView.
		run.api.reply("serv_android_recharge.php", OK + "{\"ret\":\"0\",\"retmsg\":\"" + page + "\"}}");
		inRows(products, R.id.lv_system_product, 121).performClick();
		Activity yb = run.next(3000);
		sent("serv_getandroid_rechargelist.php", 2);
		pick(alert(), 0);
		yb.findViewById(R.id.btn_nav_right).performClick();
		assertEquals(121, sent("serv_android_recharge.php", 2).getInt("type"));
		Activity web = run.next(3000);
		assertTrue(web instanceof YBWebviewRecharge);
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.yb_webview_recharge)).getLastLoadedUrl());
	}

	/** J45: the store tab lists the props with the balance; buying one sends it and reloads the balance. */
	@Test
	public void storeBuysAPropAndReloadsTheBalance() throws Exception {
		run.api.reply("serv_getprops.php", PROPS);
		run.api.reply("serv_getvipdetail.php", OK + "{}}");
		run.api.reply("serv_buyprop.php", "{\"status\":{\"statuscode\":0,\"message\":\"购买成功\"},\"data\":{\"money\":500,\"props\":[]}}");
		Activity store = run.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FragmentContainerActivity.class).putExtra("className", StoreFragment.class.getName()));
		shows(store, "我的秀币:800", "跑车", "300");
		// The pager keeps several pages as children, so the store page is found by a text only it
		// shows.
		View page = pageWith(store, "我的秀币:800");
		// The first cell of row 0 is prop 31.
		cell(page, 0, R.id.rl_store_itme_layout1).performClick();
		// Waits out the double-tap guard before the buy button is clicked.
		clickLater(dialog().findViewById(R.id.bt_buy));
		// Replaces the props reply before confirming, so the reload after the purchase shows 500.
		run.api.reply("serv_getprops.php", OK + "{\"money\":500,\"props\":[{\"admin_pid\":31,\"name\":\"跑车\",\"money\":300}]}}");
		clickLater(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		JSONObject buy = sent("serv_buyprop.php", 1);
		assertEquals(31, buy.getInt("admin_pid"));
		// The purchase is sent with `used` 1.
		assertEquals(1, buy.getInt("used"));
		toast("购买成功");
		shows(store, "我的秀币:500");
	}

	/** J45: my goods box lists my props in use mode, marks the one in use and uses another. */
	@Test
	public void goodsBoxUsesAProp() throws Exception {
		run.api.reply("serv_getprops.php", PROPS);
		run.api.reply("serv_getvipdetail.php", OK + "{}}");
		run.api.reply("serv_applyprop.php", "{\"status\":{\"statuscode\":0,\"message\":\"使用成功\"},\"data\":{}}");
		Activity store = run.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FragmentContainerActivity.class).putExtra("className", StoreFragment.class.getName()));
		// Switches the store to the goods box, whose balance line uses a space instead of a colon.
		store.findViewById(R.id.tv_task).performClick();
		shows(store, store.getString(R.string.my_money) + " 800");
		View page = pageWith(store, store.getString(R.string.my_money) + " 800");
		// Prop 31 is `current_pid`, so its cell shows the in-use mark.
		assertEquals(View.VISIBLE, cell(page, 0, R.id.iv_is_using1).getVisibility());
		// The second cell of row 0 is prop 32, which is not in use, so its dialog offers use.
		cell(page, 0, R.id.rl_store_item_layout2).performClick();
		Button use = (Button) dialog().findViewById(R.id.bt_buy);
		assertEquals("使用", use.getText().toString());
		clickLater(use);
		assertEquals(32, sent("serv_applyprop.php", 1).getInt("admin_pid"));
		toast("使用成功");
	}

	/** J45: a goods box left before its list came takes the late list without a crash. */
	@Test
	public void goodsBoxLeftBeforeItsListCameDropsTheList() throws Exception {
		// Only the goods box switch is on.
		AppPrefs.saveStoreSwitches(RuntimeEnvironment.getApplication(), "3");
		run.api.reply("serv_getprops.php", PROPS);
		// The reply is held, so it arrives only after the screen is gone.
		run.api.hold("serv_getprops.php");
		ActivityController<FragmentContainerActivity> screen = run.launch(FragmentContainerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
						.putExtra("className", StoreFragment.class.getName()));
		// Destroys the screen while the request is still waiting for its reply.
		screen.pause().stop().destroy();
		run.api.release("serv_getprops.php");
		// The request went out with `type` 2 before the screen was destroyed.
		assertEquals(2, sent("serv_getprops.php", 1).getInt("type"));
		// Lets the released reply be delivered to the destroyed screen; the test passes as long as
		// nothing throws.
		run.settle(500);
	}

	/** J45: in the room's list of numbers, a row of one bought by someone else, reused for a free one, looks free. */
	@Test
	public void aNumberRowReusedForAFreeNumberLosesTheBoughtLook() throws Exception {
		// A bare host activity, so the adapter can be tested without any store screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Item 0 has `remain_other` and so looks bought; item 1 has none and so looks free.
		BeautifulNumAdapter numbers = new BeautifulNumAdapter(null, host, PropItem.parseList(new JSONObject(
				"{\"props\":[{\"name\":\"888888\",\"price\":100,\"remain_other\":\"3天\"},{\"name\":\"666666\",\"price\":50}]}")));
		View row = numbers.getView(0, null, new ListView(host));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_buied_beautinum).getVisibility());
		// Passing the row back as convertView shows that the adapter reuses it for item 1.
		assertEquals(row, numbers.getView(1, row, new ListView(host)));
		assertEquals(View.GONE, row.findViewById(R.id.tv_buied_beautinum).getVisibility());
		// Once reused for a free number, the price text is coloured like the name again.
		assertEquals(((TextView) row.findViewById(R.id.tv_motoring_price)).getCurrentTextColor(),
				((TextView) row.findViewById(R.id.tv_motoring_name)).getCurrentTextColor());
	}

	/** J45: the prop detail screens buy a prop (short of coins: offer the recharge) and use one. */
	@Test
	public void propDetailScreensBuyAndUseAProp() throws Exception {
		// A prop valid for 30 days, whose remaining time shows on the my-prop screen.
		ShopItem prop = ShopItem.fromJson("{\"admin_pid\":32,\"name\":\"靓号\",\"money\":100,\"descr\":\"六位靓号\",\"category\":4,\"valid\":30,\"unit\":\"天\"}");
		// Status -300 answers the purchase with the server's shortage message.
		run.api.reply("serv_buyprop.php", "{\"status\":{\"statuscode\":-300,\"message\":\"秀币不足\"}}");
		run.api.reply("serv_applyprop.php", "{\"status\":{\"statuscode\":0,\"message\":\"使用成功\"},\"data\":{}}");
		Application app = RuntimeEnvironment.getApplication();
		Activity detail = run.start(StorePropDetialActivity.class, new Intent(app, StorePropDetialActivity.class).putExtra("prop", prop));
		shows(detail, "靓号", "100秀币/个", "六位靓号");
		detail.findViewById(R.id.btn_buy).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(32, sent("serv_buyprop.php", 1).getInt("admin_pid"));
		AlertDialog offer = alert();
		assertEquals("秀币不足", shadowOf(offer).getMessage().toString());
		// Accepting the offer opens the products screen; it is checked as a started intent.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run.settle(100);
		assertEquals(ProductsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Activity mine = run.start(MyPropDetialActivity.class, new Intent(app, MyPropDetialActivity.class).putExtra("prop", prop));
		// The remaining-time text is built from resources around "30天".
		shows(mine, mine.getString(R.string.product_info_remain) + "30天" + mine.getString(R.string.past_due));
		mine.findViewById(R.id.btn_use).performClick();
		assertEquals(32, sent("serv_applyprop.php", 1).getInt("admin_pid"));
		// After a successful use the button shows the used text.
		shows(mine, mine.getString(R.string.have_use));
	}

	/** J46: the VIP tab shows my cards and the offers; buying one sends its product and reports it bought. */
	@Test
	public void vipTabShowsMyCardsAndBuysOne() throws Exception {
		run.api.reply("serv_getprops.php", OK + "{\"money\":800,\"props\":[]}}");
		run.api.reply("serv_getvipdetail.php", OK + "{\"info\":\"我的秀币:800\",\"btn_show\":1,\"owns\":[{\"vip\":3,\"left\":12}],"
				+ "\"vips\":[{\"vip\":1,\"name\":\"铜卡\",\"vimage\":\"/img/v1.png\",\"perms\":[{\"p_image\":\"/img/p.png\",\"p_des\":\"进场特效\"}],"
				+ "\"products\":[{\"productid\":71,\"name\":\"铜卡30天\",\"spend\":3000},{\"productid\":72,\"name\":\"铜卡90天\",\"spend\":8000}]}]}}");
		run.api.reply("serv_buy_vip.php", OK + "{\"type\":1,\"retmsg\":\"\"}}");
		// `enter_vip` opens the pager on item 1, the VIP tab.
		Activity stor = run.start(StorActivity.class, new Intent(RuntimeEnvironment.getApplication(), StorActivity.class)
				.putExtra("enter_vip", true));
		// Gender 1 comes from the user saved in setUp.
		assertEquals(1, sent("serv_getvipdetail.php", 1).getInt("gender"));
		// The offered card 1 is not in `owns`, so it shows 0 days left.
		shows(stor, "剩余12天", "剩余0天", "铜卡30天", "3000", "铜卡90天", "8000");
		assertEquals(1, ((ViewPager) stor.findViewById(R.id.viewpager)).getCurrentItem());
		// The second cell of row 0 is the 90-day product, id 72.
		cell(pageWith(stor, "剩余12天"), 0, R.id.rl_store_item_layout2).performClick();
		clickLater(dialog().findViewById(R.id.bt_buy));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(72, sent("serv_buy_vip.php", 1).getInt("product_id"));
		toast(stor.getString(R.string.buy_success));
	}

	/** J47: a friend's gift screen lists the gifts with my coins and sends one; the auction gift takes a bid. */
	@Test
	public void giftGoesToTheFriendAndAnAuctionTakesABid() throws Exception {
		run.api.reply("serv_getsysgifts.php", OK + "{\"money\":\"1200\",\"gifts\":["
				+ "{\"admingiftid\":\"501\",\"name\":\"玫瑰\",\"image\":\"/img/rose.png\",\"money\":\"10\",\"beautyvalue\":\"1\",\"weathvalue\":\"1\"},"
				+ "{\"admingiftid\":\"9999\",\"name\":\"拍卖\",\"image\":\"/img/auction.png\",\"money\":\"0\",\"beautyvalue\":\"0\",\"weathvalue\":\"0\"}]}}");
		run.api.reply("serv_givegifts.php", "{\"status\":{\"statuscode\":0,\"message\":\"赠送成功\"}}");
		run.api.reply("serv_getgiftdetail.php", OK + "{\"cost\":300,\"auctor_nickname\":\"Tom\",\"end_dt\":1700000000,\"rate\":[{\"rate\":\"10\"},{\"rate\":\"20\"}]}}");
		run.api.reply("serv_buygift.php", "{\"status\":{\"statuscode\":-300,\"message\":\"秀币不足\"}}");
		Application app = RuntimeEnvironment.getApplication();
		// as the chat screen opens it for its friend
		Activity gifts = run.start(GiftActivity.class, new Intent(app, GiftActivity.class).putExtra("fuid", 2002).putExtra("gift", 1));
		shows(gifts, gifts.getString(R.string.my_money) + "1200", "玫瑰");
		ListView list = (ListView) gifts.findViewById(R.id.lv_gift_photo);
		// Binds a fresh row straight from the adapter; the same row view is reused below for the
		// rose.
		View row = list.getAdapter().getView(0, null, list);
		// The second cell is the auction gift, 9999, which opens the auction screen instead of a
		// buy dialog.
		row.findViewById(R.id.rl_gift_item_layout2).performClick();
		Activity auction = run.next(3000);
		assertEquals(2002, sent("serv_getgiftdetail.php", 1).getInt("fuid"));
		shows(auction, "300", "Tom");
		auction.findViewById(R.id.tv_auction_rate).performClick();
		// Item 1 of the rate dialog is "20", sent as `addrate`.
		pick(alert(), 1);
		auction.findViewById(R.id.btn_auction_bid).performClick();
		assertEquals(20, sent("serv_buygift.php", 1).getInt("addrate"));
		assertEquals("秀币不足", shadowOf(alert()).getMessage().toString());

		row.findViewById(R.id.rl_gift_item_layout1).performClick();
		clickLater(dialog().findViewById(R.id.bt_buy));
		JSONObject give = sent("serv_givegifts.php", 1);
		assertEquals(2002, give.getInt("fuid"));
		assertEquals("501", give.getString("gids"));
		// The gift goes to the friend as `type` 0, and the screen finishes with the gift id in its
		// result.
		assertEquals(0, give.getInt("type"));
		toast("赠送成功");
		assertTrue(gifts.isFinishing());
		assertEquals(501, shadowOf(gifts).getResultIntent().getIntExtra("giftid", 0));

		// the fourth cell of a row opens the fourth gift, the auction with its own picture
		String gift = "{\"money\":\"10\",\"beautyvalue\":\"1\",\"weathvalue\":\"1\",\"admingiftid\":";
		run.api.reply("serv_getsysgifts.php", OK + "{\"money\":\"1200\",\"gifts\":[" + gift + "\"501\",\"image\":\"/img/rose.png\"},"
				+ gift + "\"502\",\"image\":\"/img/lily.png\"}," + gift + "\"503\",\"image\":\"/img/ring.png\"},"
				+ gift + "\"9999\",\"image\":\"/img/auction.png\"}]}}");
		Activity more = run.start(GiftActivity.class, new Intent(app, GiftActivity.class).putExtra("fuid", 2002).putExtra("gift", 1));
		list = (ListView) more.findViewById(R.id.lv_gift_photo);
		// The fourth cell opens the fourth gift, so the started intent carries the auction's own
		// image.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_gift_item_layout4).performClick();
		assertEquals("/img/auction.png", shadowOf(app).getNextStartedActivity().getStringExtra("gift_image"));
	}

	/** J48: diamonds are exchanged in tens at the rate the products reply gave, and the balances follow. */
	@Test
	public void convertExchangesDiamondsForCoins() throws Exception {
		run.api.reply("serv_getsysproducts.php", PRODUCTS);
		run.api.reply("serv_getdiamondinfo.php", OK + "{\"money\":530,\"diamonds\":10}}");
		ProductsActivity products = run.start(ProductsActivity.class);
		// 30 diamonds, from the products reply.
		shows(products, products.getString(R.string.my_jewel) + ":30");
		products.findViewById(R.id.tv_nav_right_more).performClick();
		Activity convert = run.next(3000);
		EditText input = (EditText) convert.findViewById(R.id.tv_show_jewel1);
		// 25 is not a multiple of ten, so it is rejected before any request.
		input.setText("25");
		convert.findViewById(R.id.bt_action).performClick();
		assertEquals(convert.getString(R.string.diamond_illegal), ShadowToast.getTextOfLatestToast());
		// 40 is more than the 30 diamonds held.
		input.setText("40");
		convert.findViewById(R.id.bt_action).performClick();
		assertEquals(convert.getString(R.string.diamond_not_enough), ShadowToast.getTextOfLatestToast());
		input.setText("20");
		convert.findViewById(R.id.bt_action).performClick();
		AlertDialog confirm = alert();
		// 20 diamonds at 3 coins per 2 diamonds gives the 30 coins the confirm message must
		// contain.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("30"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(20, sent("serv_getdiamondinfo.php", 1).getInt("diamond"));
		// The new balances come from the conversion reply, not from local arithmetic.
		shows(convert, convert.getString(R.string.my_money) + ":530", convert.getString(R.string.my_jewel) + ":10");
	}

	/** J49: today's lucky people show with their fate, count one lucky view and lead to a chat. */
	@Test
	public void luckShowsTodaysPeopleAndOpensAChat() throws Exception {
		run.api.reply("serv_encounter.php", OK + "{\"persons\":["
				+ "{\"uid\":3001,\"nickname\":\"Lily\",\"big_avatar\":\"/img/lily.png\",\"fate_ind\":\"88\",\"fate_desc\":\"天作之合\",\"gender\":2},"
				+ "{\"uid\":3002,\"nickname\":\"Mia\",\"big_avatar\":\"/img/mia.png\",\"fate_ind\":\"66\",\"fate_desc\":\"一见如故\",\"gender\":2}]}}");
		Application app = RuntimeEnvironment.getApplication();
		// Five views left; opening the screen must use exactly one.
		AppPrefs.saveLuckNum(1001, 5);
		// Opens the screen through the deep link, as a link from outside would.
		Activity luck = run.start(FindActivity.class, DeepLinkParser.buildIntent("showself://fate", app));
		shows(luck, "今日缘分", "88", "天作之合");
		assertEquals(4, AppPrefs.getLuckNum(1001));
		luck.findViewById(R.id.tv_luckchat).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(3001, chat.getIntExtra("fuid", 0));
		assertEquals("Lily", chat.getStringExtra("fnickname"));
	}

	/** J50: the task list claims a task's award and shows it; the award list claims a reward. */
	@Test
	public void tasksClaimTheirAwards() throws Exception {
		run.api.reply("serv_gethalltaskext.php", OK + "{\"tasks\":[{\"task_id\":1,\"title\":\"每日登录\",\"reward\":\"100秀币\",\"descr\":\"每天登录一次\",\"status\":0}]}}");
		run.api.reply("serv_completetask.php", OK + "{\"status_code\":1,\"title\":\"领取成功\",\"detail\":\"获得100秀币\"}}");
		run.api.reply("lehaicoreservice/systemtask/findAllTask.do", OK + "{\"dailyTask\":{\"title\":\"每日任务\",\"list\":["
				+ "{\"taskId\":7,\"name\":\"分享直播间\",\"award\":\"50秀币\",\"state\":1}]}}}");
		run.api.reply("lehaicoreservice/systemtask/getTaskReward.do", "{\"status\":{\"statuscode\":0,\"message\":\"领取成功\"},\"data\":{\"dailyTask\":{\"title\":\"每日任务\",\"list\":["
				+ "{\"taskId\":7,\"name\":\"分享直播间\",\"award\":\"50秀币\",\"state\":2}]}}}");
		TaskActivity tasks = run.start(TaskActivity.class);
		assertEquals(1001, sent("serv_gethalltaskext.php", 1).getInt("fuid"));
		shows(tasks, "每日登录", "100秀币", "领取奖励");
		ListView list = (ListView) tasks.findViewById(R.id.lv_my_task);
		// The status cell of the first task claims it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status).performClick();
		assertEquals(1, sent("serv_completetask.php", 1).getInt("task_id"));
		Dialog award = dialog();
		assertEquals("获得100秀币", ((TextView) award.findViewById(R.id.tv_content)).getText().toString());
		award.findViewById(R.id.bt_ok).performClick();
		// Dismissing the award dialog reloads the list, the second task request of the test.
		sent("serv_gethalltaskext.php", 2);

		TaskAwardActivity awards = run.start(TaskAwardActivity.class);
		sent("findAllTask.do", 1);
		shows(awards, "分享直播间", "50秀币");
		// The award row is found by its tag, the task id 7.
		inRows(awards, R.id.lv_store_content, 7).performClick();
		assertEquals(7, sent("getTaskReward.do", 1).getInt("userTaskId"));
		toast("领取成功");
	}

	/** Waits until the screen shows all these texts. */
	private void shows(Activity a, String... texts) throws Exception {
		List<String> want = Arrays.asList(texts);
		// The wait's result is ignored; the assert after it fails with the screen's texts and the
		// wanted texts.
		run.until(5000, () -> AppRun.texts(a).containsAll(want));
		assertTrue(AppRun.texts(a) + " lacks " + want, AppRun.texts(a).containsAll(want));
	}

	/** Waits until the screen finishes. */
	private void finishes(Activity a) throws Exception {
		run.until(5000, a::isFinishing);
		assertTrue(a.isFinishing());
	}

	/** Waits until this toast shows. */
	private void toast(String text) throws Exception {
		run.until(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Waits until the app sent the nth request to this path and returns its data. */
	private JSONObject sent(String pathEnd, int n) throws Exception {
		// `n` counts the requests whose path ends with `pathEnd`, so a short suffix such as
		// "findAllTask.do" matches the full service path.
		return run.await(pathEnd, n, 5000).data();
	}

	/** Waits for an alert dialog shown since the last one taken (progress dialogs aside). */
	private AlertDialog alert() throws Exception {
		return (AlertDialog) newDialog(true);
	}

	/** Waits for a plain dialog shown since the last one taken. */
	private Dialog dialog() throws Exception {
		return newDialog(false);
	}

	private Dialog newDialog(boolean alert) throws Exception {
		// Fails after 5 s if no matching dialog is new.
		assertTrue("no new dialog", run.until(5000, () -> unseenDialog(alert) != null));
		Dialog d = unseenDialog(alert);
		// Marks the dialog taken, so a later call waits for a newer one instead of returning it
		// again.
		seen.add(d);
		return d;
	}

	/** The latest showing dialog of this kind not taken yet, or null. */
	private Dialog unseenDialog(boolean alert) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back, so the latest unseen one wins.
		for (int j = shown.size() - 1; j >= 0; j--) {
			Dialog d = shown.get(j);
			// Progress dialogs are skipped. `alert` must match the dialog kind exactly, so
			// `dialog()` never returns an AlertDialog and `alert()` never returns a plain dialog.
			if (d.isShowing() && !seen.contains(d) && !(d instanceof android.app.ProgressDialog)
					&& (d instanceof AlertDialog) == alert) {
				return d;
			}
		}
		return null;
	}

	/** Picks an item of a list dialog. */
	private void pick(AlertDialog d, int item) {
		// Clicks the item through the shadow and settles so the screen can handle the pick.
		shadowOf(d).clickOnItem(item);
		run.settle(100);
	}

	/** Clicks the view after the half second that Utils.isFastDoubleClick asks between taps. */
	private void clickLater(View v) {
		// 600 ms is more than the half second, so the click is not dropped as a double tap; the
		// settle after it lets the click's work run.
		run.settle(600);
		v.performClick();
		run.settle(200);
	}

	/** The page of the store's pager that shows this text. */
	private static View pageWith(Activity a, String text) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The first page holding the text wins; if none does, the test fails with the text.
			if (hasText(pager.getChildAt(i), text)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + text);
	}

	private static boolean hasText(View v, String text) {
		// Needs an exact match of the whole text, not a part of it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A cell of a row of the page's list, as its adapter binds the row. */
	private static View cell(View page, int row, int id) {
		ListView list = (ListView) page.findViewById(R.id.lv_store_content);
		// Binds a fresh row with no convertView, not the on-screen child, so it also works for
		// rows that are not laid out.
		return list.getAdapter().getView(row, null, list).findViewById(id);
	}

	/** The view with this tag in one of the list's rows, as its adapter binds them. */
	private static View inRows(Activity a, int listId, Object tag) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Binds each adapter item in turn and returns the first view with the tag; if no row has
		// it, the test fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = withTag(list.getAdapter().getView(i, null, list), tag);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no row with " + tag);
	}

	private static View withTag(View root, Object tag) {
		// `equals` compares by value, so an Integer tag matches a boxed int; a tag of another
		// type, such as Long, would not.
		if (tag.equals(root.getTag())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			// Depth-first over the children; the first match found is returned.
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = withTag(g.getChildAt(i), tag);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
