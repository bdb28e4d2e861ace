/*
 * Drives the account screens end to end under Robolectric. Each test builds an AppRun from canned
 * reply files, starts a screen and fills its views through the type/tap helpers. It then reads
 * back what the app posted (through sent) and the login state left in LoginInfoStore. The run
 * field is assigned by each test or by the loginScreen/settings helpers, and tearDown stops it
 * after clearing the QQ, Weibo and Weixin test hooks, so one test's scripted SDK result never
 * reaches the next. Login types observed here: 0 account or phone, 1 Weibo, 2 QQ, 4 guest, 5
 * Weixin, and -1 after a logout or a cancelled login.
 */
package com.alsania.ui.login;

import static com.alsania.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.fragment.SettingFragment;
import com.alsania.model.UserInfo;
import com.alsania.net.ServerUrls;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.ChangePasswordActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.NickNamAfterRegisterActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.view.AccountLoginDialog;
import com.hailang.ui.R;
import com.hailang.ui.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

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

/** J02-J09: log in, register, quick login, recover or change a password, bind a phone, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Each test must assign this, directly or through loginScreen or settings, because tearDown
	 * calls stop on it.
	 */
	private AppRun run;

	/** The expiry-handled flag is process state: each test starts, and leaves, as a fresh process. */
	@Before
	public void setUp() {
		ShowSelfApp.setLoggedIn(false);
	}

	/**
	 * The QQ and Weibo hooks are reset to null, and Weixin to the (false, 0) client. With that
	 * client a Weixin tap only shows the not-installed toast, as
	 * logInThroughQqAfterWeixinIsMissing relies on.
	 */
	@After
	public void tearDown() {
		Tencent.setTestLoginResult(null);
		com.sina.weibo.sdk.a.a.a_2.setTestResult(null);
		WXAPIFactory.setTestClient(false, 0);
		run.stop();
		ShowSelfApp.setLoggedIn(false);
	}

	/**
	 * Waits up to 5 s for the app's first request to path and returns its posted fields; a second
	 * request to the same path needs await(path, 2, ...) instead.
	 */
	private static JSONObject sent(AppRun run, String path) throws Exception {
		return run.await(path, 5000).data();
	}

	/**
	 * Sets the text directly rather than through key events, so a test can also put an empty or
	 * space-padded value in a field.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/**
	 * performClick returns false when the view has no click listener, so a tap on a dead view
	 * fails the test here instead of passing silently.
	 */
	private static void tap(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	private static void tap(Activity a, int id) {
		tap(a.getWindow().getDecorView(), id);
	}

	/**
	 * The same singleton the app reads, so values set here before run.start are what the app sees
	 * at launch.
	 */
	private static LoginInfoStore store() {
		return LoginInfoStore.getInstance();
	}

	/**
	 * roomid 0 is also the extra the guest login prompt passes (guestTappingMyTabIsAskedToLogIn
	 * checks it).
	 */
	private LoginListActivity loginScreen() throws Exception {
		run = new AppRun("start.json", "account.json");
		return run.start(LoginListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginListActivity.class).putExtra("roomid", 0));
	}

	/** A logged-in account user (as a login reply leaves it), then the settings screen as the card opens it. */
	private Activity settings(int loginType, String mobile) throws Exception {
		// Credentials are saved in slot 0 whatever loginType is, so even a Weibo user (type 1) has
		// an account record here.
		store().setLoginType(loginType);
		store().saveAccountCredentials(0, "lily88", "pass123");
		UserInfo user = AppPrefs.getUserInfo(RuntimeEnvironment.getApplication());
		user.setUserId(1001);
		user.setUserName("lily88");
		user.setLoginType(loginType);
		user.setMobile(mobile);
		// Mobile status is 1 only when a number is given: null leaves the bind row showing
		// not_bind, and a number is shown on that row instead.
		user.setMobileStatus(mobile != null ? 1 : 0);
		AppPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		run = new AppRun("start.json", "account.json");
		return run.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		// This run loads only start.json, and the app begins at LoadingActivity, which moves on to
		// the login list by itself.
		run = new AppRun("start.json");
		run.start(LoadingActivity.class);
		Activity list = run.next(8000);
		assertTrue(list instanceof LoginListActivity);
		tap(list, R.id.tv_login_login);
		Activity login = run.next(3000);
		assertTrue(login instanceof HaixiuLoginListActivity);
		type(login, R.id.et_loginact_account, "lily88");
		// An empty password is refused on the screen with the input_pwd toast, before any request
		// is made.
		type(login, R.id.et_loginact_pass, "");
		tap(login, R.id.btn_loginact_login);
		assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
		// The padded password reaches serv_login.php as "pass123", and that trimmed value is what
		// ends up in login slot 0.
		type(login, R.id.et_loginact_pass, " pass123 ");
		tap(login, R.id.btn_loginact_login);
		JSONObject sent = sent(run, "serv_login.php");
		assertEquals("lily88", sent.getString("account"));
		assertEquals("pass123", sent.getString("password"));
		assertTrue(run.next(3000) instanceof HomeActivity);
		// The password screen finishes once Home opens, so Back does not return to it.
		assertTrue(login.isFinishing());
		assertEquals(0, store().getLoginType());
		assertEquals("pass123", store().getLoginInfo(0).get("password"));
	}

	@Test
	public void weiboUserSetsAnAccountAndPasswordWhenLoggingOut() throws Exception {
		// A Weibo user with no phone: logging out opens AccountLoginDialog to set an account and
		// password, not a plain confirm.
		Activity settings = settings(1, null);
		tap(settings, R.id.btn_setting_logout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AccountLoginDialog);
		View form = dialog.getWindow().getDecorView();
		// The two-letter name is refused with error_login_name and nothing is posted; only the
		// later name triggers serv_edit_password.php.
		type(form, R.id.rapid_logout_username, "ab");
		type(form, R.id.rapid_logout_password, "pass123");
		tap(form, R.id.rapid_logout_submit);
		assertEquals(settings.getString(R.string.error_login_name), ShadowToast.getTextOfLatestToast());
		type(form, R.id.rapid_logout_username, "weibo_lily");
		tap(form, R.id.rapid_logout_submit);
		JSONObject sent = sent(run, "serv_edit_password.php");
		assertEquals("weibo_lily", sent.getString("account"));
		assertEquals("pass123", sent.getString("password"));
		// The logout request follows the password edit, and the dialog is closed by the time it is
		// seen.
		run.await("serv_logout.php", 5000);
		assertFalse(dialog.isShowing());
		// logging out keeps the new account name for the login screen and drops the password
		Activity login = run.next(3000);
		assertTrue(login instanceof LoginListActivity);
		assertEquals("weibo_lily", text(login, R.id.et_loginact_account));
		// -1 means no login type is stored, so the next start lands on the login list.
		assertEquals(-1, store().getLoginType());
	}

	@Test
	public void guestTappingMyTabIsAskedToLogIn() throws Exception {
		// Guest type with the rapid tip off, so no rapid-login dialog opens at start and the
		// latest dialog is the login prompt from the tab tap.
		store().setLoginType(4);
		store().setRapidTip(false);
		run = new AppRun("start.json", "account.json");
		Activity home = run.start(HomeActivity.class);
		tap(home, R.id.home_bottom_tab5);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		tap(prompt.getWindow().getDecorView(), R.id.btn_login_note_right);
		assertFalse(prompt.isShowing());
		Activity next = run.next(3000);
		assertTrue(next instanceof LoginListActivity);
		assertEquals(0, next.getIntent().getIntExtra("roomid", -1));
	}

	@Test
	public void logInThroughQqAfterWeixinIsMissing() throws Exception {
		LoginListActivity list = loginScreen();
		// The Weixin client is still the not-installed default from tearDown, so the tap only
		// shows no_install_wx_tip.
		tap(list, R.id.rl_login_list_wx_login);
		assertEquals(list.getString(R.string.no_install_wx_tip), ShadowToast.getTextOfLatestToast());
		// The expiretime check below only requires a time after now, so the exact conversion of
		// expires_in is not pinned by this test.
		Tencent.setTestLoginResult(new JSONObject().put("openid", "QQ-OPEN-1").put("access_token", "tok-1")
				.put("expires_in", 7776000));
		tap(list, R.id.rl_login_list_qq_login);
		// The list finishes as soon as the QQ result arrives; the server login to serv_loginqq.php
		// is sent later from LoadingActivity.
		assertTrue(list.isFinishing());
		assertEquals(2, store().getLoginType());
		assertTrue(run.next(3000) instanceof LoadingActivity);
		JSONObject sent = sent(run, "serv_loginqq.php");
		assertEquals("QQ-OPEN-1", sent.getString("account"));
		assertEquals("tok-1", sent.getString("accesstoken"));
		assertEquals(2, sent.getInt("type"));
		assertTrue(sent.getLong("expiretime") > System.currentTimeMillis());
		assertTrue(run.next(3000) instanceof HomeActivity);
	}

	@Test
	public void logInThroughWeixinAfterOneCancel() throws Exception {
		LoginListActivity list = loginScreen();
		// An installed Weixin client; the second argument is passed as given.
		WXAPIFactory.setTestClient(true, 0x21020002);
		// Points the code-for-token exchange at the run's api, so the access_token reply queued
		// below answers it.
		ServerUrls.weixinTokenUrl = run.api.url() + "/sns/oauth2/access_token";
		SendAuth.Resp answer = new SendAuth.Resp();
		// First attempt cancelled: WXEntryActivity opens and finishes at once with author_cancel,
		// and the login type stays -1.
		answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		WXAPIFactory.setTestAuthResult(answer);
		tap(list, R.id.rl_login_list_wx_login);
		Activity entry = run.next(3000);
		assertTrue(entry instanceof WXEntryActivity);
		assertTrue(entry.isFinishing());
		assertEquals(list.getString(R.string.author_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, store().getLoginType());

		// Weixin's token service turns the code into the union id and refresh token
		run.api.reply("access_token", "{\"access_token\":\"wx-at\",\"expires_in\":7200,"
				+ "\"refresh_token\":\"wx-refresh\",\"openid\":\"OPEN-1\",\"unionid\":\"UNION-1\"}");
		// The same Resp is changed to success with a code before the second tap.
		answer.errCode = BaseResp.ErrCode.ERR_OK;
		answer.code = "CODE-1";
		tap(list, R.id.rl_login_list_wx_login);
		assertTrue(run.next(3000) instanceof WXEntryActivity);
		assertTrue(run.next(5000) instanceof LoadingActivity);
		assertEquals(5, store().getLoginType());
		JSONObject sent = sent(run, "serv_loginweixin.php");
		assertEquals(5, sent.getInt("type"));
		assertEquals("UNION-1", sent.getString("account"));
		// The app sends the union id as account and the refresh token, not the access token, as
		// accesstoken, with type 5.
		assertEquals("wx-refresh", sent.getString("accesstoken"));
		assertTrue(run.next(5000) instanceof HomeActivity);
	}

	@Test
	public void guestLogsInThroughWeiboFromTheRapidLoginDialog() throws Exception {
		store().setLoginType(4);
		run = new AppRun("start.json", "account.json");
		run.start(HomeActivity.class);
		// A stored guest type makes Home post serv_rapidlogin.php with type 1 at start, and its
		// reply fills the rapid dialog's nickname.
		assertEquals(1, sent(run, "serv_rapidlogin.php").getInt("type"));
		Dialog rapid = ShadowDialog.getLatestDialog();
		assertEquals("游客2001", ((TextView) rapid.findViewById(R.id.rapid_nickname)).getText().toString());
		// The Weibo hook takes a Bundle whose values are all strings, expires_in included.
		Bundle weibo = new Bundle();
		weibo.putString("uid", "WB-9");
		weibo.putString("access_token", "wb-tok");
		weibo.putString("expires_in", "3600");
		com.sina.weibo.sdk.a.a.a_2.setTestResult(weibo);
		tap(rapid.getWindow().getDecorView(), R.id.rapid_weibo_login);
		// Type 1 and the uid are stored before LoadingActivity posts serv_loginweibo.php.
		assertEquals(1, store().getLoginType());
		assertEquals("WB-9", store().getLoginInfo(1).get("account"));
		assertTrue(run.next(3000) instanceof LoadingActivity);
		JSONObject sent = sent(run, "serv_loginweibo.php");
		assertEquals("WB-9", sent.getString("account"));
		assertEquals("wb-tok", sent.getString("accesstoken"));
	}

	@Test
	public void guestQuickRegistersFromTheRapidLoginDialog() throws Exception {
		store().setLoginType(4);
		run = new AppRun("start.json", "account.json");
		run.start(HomeActivity.class);
		// The first serv_rapidlogin.php request (type 1) comes from startup; the register tap
		// posts a second one, read with index 2.
		run.await("serv_rapidlogin.php", 5000);
		Dialog rapid = ShadowDialog.getLatestDialog();
		// Choosing the girl button makes the register request carry gender "2".
		rapid.findViewById(R.id.rapid__radio_gender_girl).performClick();
		tap(rapid.getWindow().getDecorView(), R.id.rapid_register);
		JSONObject sent = run.await("serv_rapidlogin.php", 2, 5000).data();
		assertEquals(2, sent.getInt("type"));
		assertEquals("2", sent.getString("gender"));
		assertEquals("游客2001", sent.getString("nickname"));
		assertTrue(run.next(3000) instanceof LoadingActivity);
		// Quick registration leaves an ordinary account login: type 0 with the account and
		// password from the reply in slot 0.
		assertEquals(0, store().getLoginType());
		assertEquals("u2001", store().getLoginInfo(0).get("account"));
		assertEquals("p2001", store().getLoginInfo(0).get("password"));
	}

	@Test
	public void registerWithPhoneAndSmsPin() throws Exception {
		LoginListActivity list = loginScreen();
		tap(list, R.id.tv_login_reg);
		Activity reg = run.next(3000);
		assertTrue(reg instanceof RegisterActivity);
		type(reg, R.id.et_phone_reg_num, "13812345678");
		// Before sending a pin, the number is checked through serv_verifyaccount.php with type
		// mobile.
		tap(reg, R.id.btn_reg_get_pin);
		JSONObject check = sent(run, "serv_verifyaccount.php");
		assertEquals("13812345678", check.getString("value"));
		assertEquals("mobile", check.getString("type"));
		// After 1.2 s the button shows a countdown. The pattern allows one or two digits from 0 to
		// 59 followed by the wait text, e.g. "58" plus register_pin_button_wait.
		run.settle(1200);
		assertTrue(text(reg, R.id.btn_reg_get_pin).matches("[1-5]?[0-9]" + reg.getString(R.string.register_pin_button_wait)));
		type(reg, R.id.et_reg_password, "pass123");
		type(reg, R.id.et_reg_pin, "4321");
		// The woman button is what makes serv_reg.php carry gender 2.
		tap(reg, R.id.btn_register_gender_woman);
		tap(reg, R.id.btn_phone_reg);
		// The pin is checked through serv_check_code.php before the nickname screen opens.
		JSONObject pin = sent(run, "serv_check_code.php");
		assertEquals("13812345678", pin.getString("mobile"));
		assertEquals("4321", pin.getString("yz"));
		Activity nick = run.next(3000);
		assertTrue(nick instanceof NickNamAfterRegisterActivity);
		type(nick, R.id.et_register_nickname, "小新");
		tap(nick, R.id.btn_register_finish);
		// The nickname goes through a second serv_verifyaccount.php (type nickname) before
		// serv_reg.php creates the account.
		JSONObject name = run.await("serv_verifyaccount.php", 2, 5000).data();
		assertEquals("小新", name.getString("value"));
		assertEquals("nickname", name.getString("type"));
		JSONObject created = sent(run, "serv_reg.php");
		assertEquals("13812345678", created.getString("account"));
		assertEquals("pass123", created.getString("password"));
		assertEquals("mobile", created.getString("type"));
		assertEquals(2, created.getInt("gender"));
		// No birthday is entered on either screen, yet the request carries this value.
		assertEquals("1990-06-15", created.getString("birthday"));
		assertTrue(run.next(3000) instanceof LoadingActivity);
		assertEquals(0, store().getLoginType());
		assertEquals("pass123", store().getLoginInfo(0).get("password"));
	}

	@Test
	public void registerWithAnAccountName() throws Exception {
		run = new AppRun("start.json", "account.json");
		// With other switches saved as "1", the register screen's segment has the account-name
		// option as its second child.
		AppPrefs.saveOtherSwitches(RuntimeEnvironment.getApplication(), "1");
		Activity reg = run.start(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("roomid", 8001));
		ViewGroup segment = (ViewGroup) reg.findViewById(R.id.cs_register_segment);
		assertEquals(reg.getString(R.string.lehai_register_title), ((TextView) segment.getChildAt(1)).getText().toString());
		assertTrue(segment.getChildAt(1).performClick());
		// Lets the segment switch finish before the account field is filled.
		run.settle(300);
		type(reg, R.id.et_lehai_reg_account, "lily_88");
		type(reg, R.id.et_reg_password, "pass123");
		// The agree box starts checked: this tap clears it, so the next submit is refused with
		// register_disagree_note, and the second tap restores it.
		tap(reg, R.id.btn_reg_agree);
		tap(reg, R.id.btn_lehai_reg);
		assertEquals(reg.getString(R.string.register_disagree_note), ShadowToast.getTextOfLatestToast());
		tap(reg, R.id.btn_reg_agree);
		tap(reg, R.id.btn_lehai_reg);
		JSONObject check = sent(run, "serv_verifyaccount.php");
		assertEquals("lily_88", check.getString("value"));
		assertEquals("account", check.getString("type"));
		// The account name is checked with type account. The nickname screen then receives
		// registerType username, the roomid passed in (8001) and gender 1, since no gender was
		// chosen.
		Activity nick = run.next(3000);
		assertTrue(nick instanceof NickNamAfterRegisterActivity);
		assertEquals("username", nick.getIntent().getStringExtra("registerType"));
		assertEquals(8001, nick.getIntent().getIntExtra("roomid", 0));
		assertEquals(1, nick.getIntent().getIntExtra("gender", 0));
	}

	@Test
	public void quickLoginWithPhoneAndSmsCode() throws Exception {
		LoginListActivity list = loginScreen();
		tap(list, R.id.rl_login_list_phone_login);
		Activity phone = run.next(3000);
		assertTrue(phone instanceof PhoneRegActivity);
		type(phone, R.id.et_phone_reg_num, "13812345678");
		tap(phone, R.id.btn_reg_get_pin);
		JSONObject code = sent(run, "serv_getcode.php");
		// The code type differs per flow: 3 for phone quick login, 2 for password recovery and 1
		// for binding a phone; country is 86.
		assertEquals(3, code.getInt("type"));
		assertEquals("13812345678", code.getString("mobile"));
		assertEquals(86, code.getInt("country"));
		run.settle(1200);
		// Same countdown as on the register screen, but ending in "s", e.g. "58s".
		assertTrue(text(phone, R.id.btn_reg_get_pin).matches("[1-5]?[0-9]s"));
		type(phone, R.id.et_reg_pin, "1234");
		tap(phone, R.id.btn_phone_reg);
		JSONObject login = sent(run, "serv_loginmobile.php");
		assertEquals("13812345678", login.getString("account"));
		assertEquals("1234", login.getString("pass"));
		assertTrue(run.next(3000) instanceof LoadingActivity);
		// A phone login is stored as a fast login in the account slot, with the number as the
		// account.
		assertTrue(store().getFastLogin());
		assertEquals("13812345678", store().getLoginInfo(0).get("account"));
		// The stored password is "mb" + the token the app sent + the SMS code; a token of 5 with
		// code 1234 would give "mb51234".
		assertEquals("mb" + login.getInt("token") + "1234", store().getLoginInfo(0).get("password"));
	}

	@Test
	public void recoverAPasswordWithAnSmsPin() throws Exception {
		run = new AppRun("start.json", "account.json");
		Activity login = run.start(HaixiuLoginListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HaixiuLoginListActivity.class).putExtra("roomid", 0));
		tap(login, R.id.tv_loginlist_forget_password);
		Activity find = run.next(3000);
		assertTrue(find instanceof FindPassGetIdentifyActivity);
		type(find, R.id.et_findpass_account, "lily88");
		tap(find, R.id.btn_get_pin);
		JSONObject code = sent(run, "serv_getcode.php");
		// Recovery asks for a code by account name (type 2), not by mobile number.
		assertEquals(2, code.getInt("type"));
		assertEquals("lily88", code.getString("account"));
		type(find, R.id.et_findpass_pin, "5555");
		tap(find, R.id.btn_findpass_getidentify_submit);
		JSONObject check = sent(run, "serv_check_code.php");
		assertEquals("5555", check.getString("yz"));
		Activity reset = run.next(3000);
		assertTrue(reset instanceof FindPassEnterNewPasswordActivity);
		type(reset, R.id.et_new_pw, "newpass1");
		type(reset, R.id.et_confirm_pw, "newpass2");
		tap(reset, R.id.btn_findpass_finish);
		// Differing passwords are refused with pw_not_equal and nothing is posted.
		assertEquals(reset.getString(R.string.pw_not_equal), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_confirm_pw, "newpass1");
		tap(reset, R.id.btn_findpass_finish);
		JSONObject sent = sent(run, "serv_edit_password.php");
		assertEquals("lily88", sent.getString("account"));
		assertEquals("newpass1", sent.getString("password"));
		// The token is not typed on any screen; it comes from the run's canned replies earlier in
		// the recovery.
		assertEquals("tk-77", sent.getString("token"));
		assertTrue(run.next(3000) instanceof LoginListActivity);
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The settings helper logs in with account type 0, which shows the change-password entry.
	 */
	@Test
	public void changeThePasswordFromSettings() throws Exception {
		Activity settings = settings(0, null);
		tap(settings, R.id.setting_modification_password);
		Activity change = run.next(3000);
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.et_setting_changepw_old, "pass123");
		type(change, R.id.et_setting_changepw_new, "better99");
		// The save action is the navigation bar's right button.
		tap(change, R.id.btn_nav_right);
		JSONObject sent = sent(run, "serv_updateprofile.php");
		assertEquals("better99", sent.getString("password"));
		// Old and new passwords go together in one serv_updateprofile.php request.
		assertEquals("pass123", sent.getString("old_password"));
		// The screen finishes only after the reply, so the test polls for it.
		run.until(5000, change::isFinishing);
		assertTrue(change.isFinishing());
		assertEquals(change.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
		assertEquals("lily88", store().getLoginInfo(0).get("account"));
		// The stored account slot now holds the new password with the same account name.
		assertEquals("better99", store().getLoginInfo(0).get("password"));
	}

	@Test
	public void bindAPhoneNumberFromSettings() throws Exception {
		Activity settings = settings(0, null);
		assertEquals(settings.getString(R.string.not_bind),
				((TextView) settings.findViewById(R.id.setting_bind_phone).findViewById(R.id.tv_setting_item_username)).getText().toString());
		tap(settings, R.id.setting_bind_phone);
		Activity bind = run.next(3000);
		assertTrue(bind instanceof BindPhoneActivity);
		// This number is refused with register_phone_num_nonstandard and no code is requested; the
		// second number is accepted.
		type(bind, R.id.et_findpass_account, "15412345678");
		tap(bind, R.id.btn_get_pin);
		assertEquals(bind.getString(R.string.register_phone_num_nonstandard), ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_findpass_account, "13812345678");
		tap(bind, R.id.btn_get_pin);
		JSONObject code = sent(run, "serv_getcode.php");
		// Type 1 is the code type for binding a phone.
		assertEquals(1, code.getInt("type"));
		assertEquals("13812345678", code.getString("mobile"));
		type(bind, R.id.et_findpass_pin, "2468");
		tap(bind, R.id.btn_findpass_getidentify_submit);
		JSONObject sent = sent(run, "serv_bindmobile.php");
		assertEquals("2468", sent.getString("yz"));
		assertEquals("13812345678", sent.getString("mobile"));
		run.until(5000, bind::isFinishing);
		assertTrue(bind.isFinishing());
		// After the bind, the saved UserInfo carries mobile status 1 and the bound number,
		// matching what the settings helper writes for a user with a phone.
		UserInfo user = AppPrefs.getUserInfo(bind);
		assertEquals(1, user.getMobileStatus());
		assertEquals("13812345678", user.getMobile());
	}

	@Test
	public void settingsSwitchesCacheAndLogOut() throws Exception {
		Activity settings = settings(0, "13812345678");
		assertEquals("lily88", ((TextView) settings.findViewById(R.id.setting_login_name)
				.findViewById(R.id.tv_setting_item_username)).getText().toString());
		assertEquals("13812345678", ((TextView) settings.findViewById(R.id.setting_bind_phone)
				.findViewById(R.id.tv_setting_item_username)).getText().toString());
		// Message sound starts off for a new store.
		assertFalse(store().isSound());
		View sound = settings.findViewById(R.id.setting_message_reminder).findViewById(R.id.slipbutton_telephone);
		// The touch is on the switch's right edge; a down followed 50 ms later by an up there
		// turns the slip button on.
		float right = sound.getWidth() - 1;
		long t = SystemClock.uptimeMillis();
		sound.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, 1, 0));
		sound.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right, 1, 0));
		assertTrue(store().isSound());

		tap(settings, R.id.setting_delete_image);
		// Clearing the image cache ends with a toast rather than at once, so the test waits for
		// that text.
		run.until(5000, () -> "清除图片缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("清除图片缓存成功", ShadowToast.getTextOfLatestToast());

		tap(settings, R.id.btn_setting_logout);
		// An account-type user gets a plain confirm dialog, unlike the Weibo user's account form.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		run.await("serv_logout.php", 5000);
		assertTrue(settings.isFinishing());
		assertTrue(run.next(3000) instanceof LoginListActivity);
		assertEquals(-1, store().getLoginType());
		// Logout clears the type to -1 and drops the stored password; only the account name stays.
		assertNull(store().getLoginInfo(0).get("password"));
	}
}
