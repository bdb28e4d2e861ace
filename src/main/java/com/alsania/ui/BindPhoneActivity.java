/*
 * Binds a phone number to the stored user account, or removes an existing binding when the user's
 * mobile status is 1. The user first requests a verification code with service request 10034,
 * after which a handler ticks a 60-second countdown on the code button; the code is then submitted
 * with request 10035. Both requests go through addTask and answer in refresh, which clears the
 * requesting guard, starts the countdown or saves the updated user info, and unregisters from
 * RequestDispatcher. A shared text watcher enables the submit button only while the needed fields
 * are filled, and a room id from the intent makes leaving reopen AudioShowActivity for that room.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.net.ServiceInterface;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机号界面
 */
public class BindPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Room to return to on exit; 0 means none was passed in the intent extras.
	 */
	private int roomId = 0;
	private Button backButton;
	private TextView titleText;
	private EditText accountEdit;
	private Button getPinButton;
	private EditText pinEdit;
	private Button submitButton;
	protected int countdownSeconds;
	protected int countdownWhat;
	/**
	 * True while the countdown runs; onClick then ignores taps on the code button.
	 */
	private boolean pinCounting;
	/**
	 * Set when a request is sent and cleared in refresh, so repeated taps cannot send a second
	 * request before the first answers.
	 */
	private boolean requesting;
	private String phone;
	/**
	 * 4 in unbind mode and 1 in bind mode, sent as the request's type parameter.
	 */
	private int requestType;
	/**
	 * 用户信息
	 */
	private UserInfo userInfo;
	/**
	 * The user's mobile status read in onCreate; 1 selects the unbind layout and flow, any other
	 * value the bind flow.
	 */
	private int bindMode;
	private TextView boundPhoneText;

	/**
	 * Runs the countdown: each countdownWhat message decrements countdownSeconds, redraws the
	 * button and re-posts itself one second later while seconds remain, so from 60 the button
	 * shows 59, 58 and so on until 0 restores it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			try {
				if (msg.what == countdownWhat) {
					countdownSeconds--;
					refreshPinButton();
					if (countdownSeconds > 0) {
						sendEmptyMessageDelayed(countdownWhat, 1000);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Accepts exactly 11 digits whose first three match one of the listed prefixes; 13812345678
	 * matches, while 15412345678 fails because 154 is excluded. Callers check for an empty string
	 * first, which also rules out null.
	 */
	public static boolean isValidPhone(String phone) {
		String phoneReg = "^((13[0-9])|(15[^4])|(18[0,1,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
		Pattern pattern = Pattern.compile(phoneReg);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * Sends the typed code with the phone number for the current mode; the phone field set here is
	 * what refresh later stores in the user info.
	 */
	private void submitPinCode() {
		String pin = pinEdit.getText().toString().trim();

		if (bindMode == 1) {
			phone = userInfo.getMobile();
			requestType = 4;
		} else {
			phone = accountEdit.getText().toString().trim();
			requestType = 1;
		}
		// Checks run in order, so only the first failing one shows its toast: missing number,
		// malformed number, then missing code.
		if (TextUtils.isEmpty(phone)) {
			Utils.showToast(this,
					R.string.register_get_pin_num_note);
		} else if (!isValidPhone(phone)) {
			Utils.showToast(this,
					R.string.register_phone_num_nonstandard);
		} else if (TextUtils.isEmpty(pin)) {
			Utils.showToast(this, R.string.input_code);
		} else {
			if (!requesting) {
				requesting = true;
				Utils.showProgressDialog(this);
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("yz", pin);
				map.put("type", requestType);
				map.put("mobile", phone);
				ServiceRequest request = new ServiceRequest(
						10035, map);
				addTask(request, this);
			}
		}
	}

	/**
	 * Same number selection and validation as submitPinCode without the code check, but sends
	 * request 10034 to have a code sent.
	 */
	private void requestPin() {
		if (bindMode == 1) {
			phone = userInfo.getMobile();
			requestType = 4;
		} else {
			phone = accountEdit.getText().toString().trim();
			requestType = 1;
		}
		if (TextUtils.isEmpty(phone)) {
			Utils.showToast(this, R.string.register_get_pin_num_note);
		} else if (!isValidPhone(phone)) {
			Utils.showToast(this,
					R.string.register_phone_num_nonstandard);
		} else {
			if (!requesting) {
				requesting = true;
				Utils.showProgressDialog(this, getString(R.string.getpining),
						false, false);
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("type", requestType);
				map.put("mobile", phone);
				ServiceRequest request = new ServiceRequest(
						10034, map);
				addTask(request, BindPhoneActivity.this);
			}
		}
	}

	/**
	 * Called on every countdown tick; above 0 the button shows e.g. 59 followed by the wait text
	 * and pinCounting stays true, and at 0 the normal label returns and taps are accepted again.
	 */
	protected void refreshPinButton() {
		if (countdownSeconds > 0) {
			getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
			getPinButton.setText(countdownSeconds
					+ getString(R.string.register_pin_button_wait));
			pinCounting = true;
		} else {
			getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
			getPinButton.setText(getString(R.string.register_pin_button));
			pinCounting = false;
		}
	}

	@Override
	public void init() {
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		backButton = (Button) findViewById(R.id.btn_nav_left);
		accountEdit = (EditText) findViewById(R.id.et_findpass_account);
		boundPhoneText = (TextView) findViewById(R.id.tv_binded_phone_num);
		getPinButton = (Button) findViewById(R.id.btn_get_pin);
		pinEdit = (EditText) findViewById(R.id.et_findpass_pin);
		submitButton = (Button) findViewById(R.id.btn_findpass_getidentify_submit);
		// In unbind mode the stored number is shown masked in place of the number field; positions
		// 3 to 6 become stars, so 13812345678 displays as 138****5678, which needs a stored number
		// of at least seven characters.
		if (bindMode == 1) {
			titleText.setText(R.string.remove_bind_phone);
			accountEdit.setVisibility(View.GONE);
			findViewById(R.id.tv_binded_phone).setVisibility(View.VISIBLE);
			boundPhoneText.setVisibility(View.VISIBLE);
			String phone = userInfo.getMobile();
			String replace = phone.replace(phone.subSequence(3, 7), "****");
			boundPhoneText.setText(replace);
			findViewById(R.id.rl_warm_prompt).setVisibility(View.VISIBLE);
			submitButton.setText(R.string.remove_bind);
			submitButton.setBackgroundResource(R.drawable.remove_bind_phone_bg);
		} else {
			titleText.setText(R.string.bind_phone);
			accountEdit.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_binded_phone).setVisibility(View.GONE);
			boundPhoneText.setVisibility(View.GONE);
			accountEdit.setHint(R.string.register_get_pin_num_note);
			accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			accountEdit.addTextChangedListener(textWatcher);
			findViewById(R.id.tv_bind_phone_note).setVisibility(View.VISIBLE);
			submitButton.setText(R.string.positive);
			submitButton.setBackgroundResource(R.drawable.custom_unclickable_button);
		}
		pinEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		pinEdit.addTextChangedListener(textWatcher);
		backButton.setOnClickListener(this);
		getPinButton.setOnClickListener(this);
		
		// Submit starts inert; the text watcher attaches this activity as its listener once the
		// fields are filled.
		submitButton.setOnClickListener(null);
		pinCounting = false;
		requesting = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left:
			// Coming from a room, the back button reopens that room before this screen closes.
			if (roomId != 0) {
				Intent intent = new Intent(BindPhoneActivity.this,
						AudioShowActivity.class);
				intent.putExtra("roomid", roomId);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.btn_get_pin:
			if (!pinCounting) {
				requestPin();
			}
			break;
		case R.id.btn_findpass_getidentify_submit:
			submitPinCode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpass_get_act);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("roomid")) {
			roomId = (Integer) extras.get("roomid");
		}
		// User info is loaded before init because init reads bindMode and the stored number.
		userInfo = AppPrefs.getUserInfo(this);
		bindMode = userInfo.getMobileStatus();
		init();
	}

	/**
	 * Back key with a room id reopens the room and finishes; the event is still passed on to the
	 * superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (roomId != 0) {
				Intent intent = new Intent(BindPhoneActivity.this,
						AudioShowActivity.class);
				intent.putExtra("roomid", roomId);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * params[0] is the request code and params[1] the response map; the guard and progress dialog
	 * are cleared first so that any answer, even a failed one, lets the user try again.
	 */
	@Override
	public void refresh(Object... params) {
		requesting = false;
		Utils.dismissProgressDialog(this);
		int what = (Integer) params[0];
		HashMap<String, Object> data = (HashMap<String, Object>) params[1];
		if (data != null) {
			int statusCode = (Integer) data
					.get(ServiceInterface.statusCodeKey);
			String statusMessage = (String) data
					.get(ServiceInterface.messageKey);
			if (ServiceInterface.successCode == statusCode) {
				switch (what) {
				case 10034:
					// Starts the countdown loop in the handler with 60 seconds on the button.
					handler.sendEmptyMessage(countdownWhat);
					countdownSeconds = 60;
					Utils.showToast(this, statusMessage);
					break;
				case 10035:
					// Flips the stored status, 0 after an unbind and 1 after a bind, and saves the
					// submitted number so the next visit opens in the matching mode.
					if (bindMode == 1) {
						userInfo.setMobileStatus(0);
					} else {
						userInfo.setMobileStatus(1);
					}
					userInfo.setMobile(phone);
					AppPrefs.saveUserInfo(this,
							userInfo);
					if (roomId != 0) {
						Intent intent = new Intent(BindPhoneActivity.this,
								AudioShowActivity.class);
						intent.putExtra("roomid", roomId);
						startActivity(intent);
					}
					finish();
					Utils.showToast(this, statusMessage);
					break;
				}
			} else {
				Utils.showToast(this, statusMessage);
			}
		}
		// Runs for every response, including one with a null map.
		RequestDispatcher.unregisterActivity(this);
	}

	/**
	 * Shared by both edit fields; in unbind mode the account is the stored number, so only the
	 * code field decides whether submit is enabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String pin = pinEdit.getText().toString();
			String account = "";
			if (bindMode == 1) {
				account = userInfo.getMobile();
			} else {
				account = accountEdit.getText().toString().trim();
			}
			// Either field empty grays the button and removes its listener; both filled switch to
			// the pink background and reattach the click handler.
			if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(account)) {
				submitButton
						.setBackgroundResource(R.drawable.custom_unclickable_button);
				submitButton.setOnClickListener(null);
			} else {
				submitButton
						.setBackgroundResource(R.drawable.custom_login_pink_button);
				submitButton.setOnClickListener(BindPhoneActivity.this);
			}
		}
	};
}
