/*
 * Runs a phone quick-login screen. The user types a number, asks for a code, then logs in with
 * that code and a random token. requestPinCode sends serv_getcode.php and, on status 0, starts a
 * 60-second countdown on countdownHandler. login sends serv_loginmobile.php and, on success,
 * stores the credentials, opens LoadingActivity and finishes. A shared busy flag stops a second
 * request while one is pending, and countingDown stops new code requests during the countdown. A
 * dialog lets the user pick a country dialing code from a list sorted by pinyin initial, with a
 * side bar that jumps to a letter.
 */
package com.alsania.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ContactAdapter;
import com.alsania.model.Option;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ContactComparator;
import com.alsania.view.PinyinConverter;
import com.alsania.view.SideBar;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhoneRegActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private EditText phoneEdit, pinEdit;
	private Button registerButton, getPinButton, noRecordButton;
	private InputMethodManager inputMethodManager;
	private TextView titleText, countryCodeText, agreementText;
	private Button backButton, agreeButton;
	/**
	 * Random token from 1000 to 9999, chosen once per screen instance; it is sent with the login
	 * and is part of the stored password.
	 */
	private int randomCode;
	private String phoneNumber;
	private int roomId;
	private String registerType;
	private ScrollView scrollRoot;
	/**
	 * pinRequested reports whether the last requestPinCode call sent a request; busy is true while
	 * either network request is pending.
	 */
	private boolean pinRequested, busy;
	private int countdownSeconds;
	private String pin, password;
	/**
	 * Message code that marks a countdown tick; any other message code is passed to refresh as an
	 * action.
	 */
	private int countdownMessage = 1;

	private Dialog countryDialog;
	private List<Option> countryList;
	private ContactAdapter countryAdapter;
	private PinyinConverter pinyinHelper;
	private ContactComparator countryComparator;
	private ListView countryListView;
	private Button dialogBackButton;
	private TextView dialogTitle;
	private SideBar sideBar;
	/**
	 * Stays null until the user picks a country, and requestPinCode then sends 86.
	 */
	private Option selectedCountry;
	private boolean countingDown;

	private List<Option> sortCountries(List<Option> countries) {
		// Changes the list in place: each country's value becomes the upper-case first letter of
		// its label's pinyin, or "#" when that letter isn't A–Z, and the comparator then sorts on
		// it.
		for (int i = 0; i < countries.size(); i++) {
			Option country = new Option();
			String pinyin = pinyinHelper.toPinyin(countries.get(i).getLabel());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				countries.get(i).setValue(sortString.toUpperCase());
			} else {
				countries.get(i).setValue("#");
			}
		}
		return countries;
	}

	private void setDialogWidth(Dialog dialog) {
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		// Stretches the dialog to the full display width; onClick calls this before each show.
		attributes.width = defaultDisplay.getWidth();
		dialog.getWindow().setAttributes(attributes);
	}

	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (countdownHandler != null) {
				try {
					// Each tick lowers the count by one, redraws the button and posts the next
					// tick one second later until the count reaches 0. For example, at 1 the tick
					// makes 0, the button text returns and no further tick is posted.
					if (msg.what == countdownMessage) {
						countdownSeconds--;
						updatePinButton();
						if (countdownSeconds > 0) {
							sendEmptyMessageDelayed(countdownMessage, 1000);
						}
					} else {
						// Other messages are passed on as refresh(action, result map, arg1).
						refresh(msg.what, msg.obj, msg.arg1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Both text fields share this watcher, so the register button's look is updated
			// whenever either field changes.
			if (TextUtils.isEmpty(phoneEdit.getText())
					|| TextUtils.isEmpty(pinEdit.getText())) {
				updateRegisterButton(false);
			} else {
				updateRegisterButton(true);
			}
		}
	};

	protected void updatePinButton() {
		// countingDown mirrors what the button shows, and onClick reads it to ignore code requests
		// during the countdown.
		if (countdownSeconds > 0) {
			getPinButton
					.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
			getPinButton.setText(countdownSeconds + "s");
			countingDown = true;
		} else {
			getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
			getPinButton.setText(getString(R.string.register_pin_button));
			countingDown = false;
		}
	}

	protected void updateRegisterButton(boolean enable) {
		if (enable) {
			registerButton
					.setBackgroundResource(R.drawable.custom_green_button_dis);
		} else {
			registerButton
					.setBackgroundResource(R.drawable.custom_green_button_sel);
		}
	}

	public void initCountryDialog() {
		countryDialog = new Dialog(context, R.style.armydialog);
		countryDialog.setCanceledOnTouchOutside(true);
		countryDialog.setContentView(R.layout.dialog_country_area);

		dialogBackButton = (Button) countryDialog
				.findViewById(R.id.btn_nav_left);
		dialogTitle = (TextView) countryDialog.findViewById(R.id.tv_nav_title);
		dialogTitle.setText("选择分区号");

		sideBar = (SideBar) countryDialog.findViewById(R.id.fast_scroller);

		countryListView = (ListView) countryDialog
				.findViewById(R.id.lv_country_content);

		pinyinHelper = PinyinConverter.getInstance();
		countryComparator = new ContactComparator();
		countryList = Utils.getCountryList();

		countryList = sortCountries(countryList);
		Collections.sort(countryList, countryComparator);
		countryAdapter = new ContactAdapter(this, countryList);
		countryListView.setAdapter(countryAdapter);

		dialogBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryDialog.dismiss();
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 for a letter with no countries, and the list is
				// then left where it is.
				int position = countryAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					countryListView.setSelection(position);
				}
			}
		});

		countryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedCountry = (Option) countryAdapter
								.getItem(position);
						// getCount holds the dialing code shown here, and it is also sent as the
						// country parameter when a code is requested.
						countryCodeText.setText("+"
								+ selectedCountry.getCount() + "   "
								+ selectedCountry.getLabel());
						countryDialog.dismiss();
					}
				});
	}

	@Override
	public void init() {
		context = this;

		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		titleText.setText("快速登录");
		backButton.setOnClickListener(this);

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// random token in the range 1000..9999
		randomCode = new SecureRandom().nextInt(9000) + 1000;

		phoneEdit = (EditText) findViewById(R.id.et_phone_reg_num);
		pinEdit = (EditText) findViewById(R.id.et_reg_pin);
		getPinButton = (Button) findViewById(R.id.btn_reg_get_pin);
		registerButton = (Button) findViewById(R.id.btn_phone_reg);
		countryCodeText = (TextView) findViewById(R.id.tv_reg_phone_tag);
		agreeButton = (Button) findViewById(R.id.btn_reg_agree);
		agreementText = (TextView) findViewById(R.id.tv_reg_agreement);
		noRecordButton = (Button) findViewById(R.id.btn_no_record);
		// Both toggles start selected; their selected state acts as a checkbox, and registration
		// requires the agree toggle.
		noRecordButton.setSelected(true);
		agreeButton.setSelected(true);

		noRecordButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		getPinButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		countryCodeText.setOnClickListener(this);
		scrollRoot = (ScrollView) findViewById(R.id.sv_reg_list_root);

		countingDown = false;

		phoneEdit.addTextChangedListener(phoneWatcher);
		pinEdit.addTextChangedListener(phoneWatcher);
		initCountryDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_reg_get_pin:
			if (!countingDown) {
				requestPinCode();
				// pinRequested is set during requestPinCode, so focus moves to the code field only
				// when a request was sent. If the call was skipped because of busy, the flag keeps
				// its earlier value.
				if (this.pinRequested) {
					phoneEdit.clearFocus();
					pinEdit.requestFocus();
				}
			}
			break;
		case R.id.btn_no_record:
			if (noRecordButton.isSelected()) {
				noRecordButton.setSelected(false);
			} else {
				noRecordButton.setSelected(true);
			}
			break;
		case R.id.btn_reg_agree:
			if (agreeButton.isSelected()) {
				agreeButton.setSelected(false);
			} else {
				agreeButton.setSelected(true);
			}
			break;
		case R.id.btn_phone_reg:
			onRegisterClick();
			break;
		case R.id.tv_reg_agreement:
			openAgreement();
			break;
		case R.id.tv_reg_phone_tag:
			// The width is set before each show.
			setDialogWidth(countryDialog);
			countryDialog.show();
			break;
		default:
			break;
		}
	}

	private void openAgreement() {
		Intent intent = new Intent();
		intent.setClass(context, HtmlDisplayActivity.class);
		intent.putExtra("title", "条款");
		intent.putExtra("currentType", 2);
		intent.putExtra(
				"url",
				"http://imgs.app.example/mobile/agreement/m_agreement.html");
		startActivity(intent);
	}

	private void onRegisterClick() {
		phoneNumber = phoneEdit.getText().toString().trim();
		pin = pinEdit.getText().toString().trim();
		// Checks run in order: number, then code, then agreement. Only the first failing one shows
		// a message.
		if (TextUtils.isEmpty(phoneNumber)) {
			Utils.showToast(context,
					getString(R.string.register_get_pin_num_note));
		} else if (TextUtils.isEmpty(pin)) {
			Utils.showToast(context,
					getString(R.string.input_code));
		} else if (!agreeButton.isSelected()) {
			Utils.showToast(context,
					getString(R.string.register_disagree_note));
		} else {
			inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			registerType = "mobile";
			login();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_rapid_login);
		Intent intent = getIntent();
		roomId = intent.getIntExtra("roomid", 0);
		init();
	}

	@Override
	public void onDestroy() {
		countdownHandler.removeMessages(countdownMessage);
		super.onDestroy();
	}

	private void login() {
		// The number is read again here, so login uses whatever the field holds when it is called.
		phoneNumber = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			Utils.showToast(context, R.string.register_get_pin_num_note);
		} else if (!busy) {
			busy = true;
			Utils.showProgressDialog(context, null, false, false);

			RequestParams params = new RequestParams();
			params.putParam("account", phoneNumber);
			params.putParam("token", randomCode);
			params.putParam("pass", pin);

			String url = BaseRequest.encodeRequest(
					"serv_loginmobile.php", 0);
			ResponseParser responseParser = new ResponseParser(1);
			BaseRequest request = new BaseRequest(url, params, responseParser,
					this);
			request.executeDefault(new ResultListener() {
				@Override
				public void onComplete(BaseRequest request, Object result) {
					busy = false;
					Utils.dismissProgressDialog(context);
					JSONObject jsonObject = (JSONObject) result;
					if (jsonObject == null) {
						Utils.showToast(context, R.string.network_error);
						return;
					}
					int statusCode = jsonObject.optInt("statuscode");
					String message = jsonObject.optString("message");

					// Status 0 stores the account with a password made of "mb", the token and the
					// code, for example token 4321 and code 5678 give "mb43215678". It then opens
					// LoadingActivity with the room id, starts ShowselfService, finishes this
					// screen and clears the photo cache.
					if (statusCode == 0) {
						LoginInfoStore store=LoginInfoStore.getInstance();
						store.setLoginType(0);
						store.setFastLogin(true);
						store.saveAccountCredentials(0, phoneNumber,"mb"+randomCode+pin);
						DebugLog.logVerbose("roomid", getClass().getSimpleName()+"  roomid is "+roomId);
						Intent intent = new Intent(context, LoadingActivity.class);
						intent.putExtra("roomid", roomId);
						startActivity(intent);
						ShowSelfApp.setLoggedIn(false);
						startService(new Intent(getApplicationContext(), ShowselfService.class));
						finish();
						PhotoUtils.clearPhotoCache();
					} else {
						Utils.showToast(context, message);
					}
				}
			});
		}
	}

	private void requestPinCode() {
		phoneNumber = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			Utils.showToast(context, R.string.register_get_pin_num_note);
			this.pinRequested = false;
		} else if (!busy) {
			// busy is cleared in the completion callback, so taps made while the request is
			// pending are ignored.
			busy = true;
			this.pinRequested = true;
			Utils.showProgressDialog(context, getString(R.string.getpining), false, false);

			RequestParams params = new RequestParams();
			params.putParam("type", 3);
			params.putParam("mobile", phoneNumber);
			if (selectedCountry != null) {
				params.putParam("country", selectedCountry.getCount());
			} else {
				params.putParam("country", 86);
			}

			String url = BaseRequest.encodeRequest(
					"serv_getcode.php", 0);
			ResponseParser responseParser = new ResponseParser(1);
			BaseRequest request = new BaseRequest(url, params, responseParser,
					this);
			request.executeDefault(new ResultListener() {

				@Override
				public void onComplete(BaseRequest request, Object result) {
					busy = false;
					Utils.dismissProgressDialog(context);
					JSONObject jsonObject = (JSONObject) result;
					if (jsonObject != null) {
						int statusCode = jsonObject.optInt("statuscode");
						String message = jsonObject.optString("message");

						if (statusCode == 0) {
							// The tick is only queued, and the count is set to 60 right after; the
							// first tick then lowers it to 59.
							countdownHandler.sendEmptyMessage(countdownMessage);
							countdownSeconds = 60;
							Utils.showToast(context, message);
						} else {
							Utils.showToast(context, message);
						}
					} else {
						Utils.showToast(context, R.string.network_error);
					}
				}
			});
		}
	}

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(context);

		// Handles results passed through countdownHandler; params[0] is the action code and
		// params[1] is the result map.
		busy = false;

		@SuppressWarnings("unchecked")
		HashMap<String, Object> lr = (HashMap<String, Object>) params[1];
		int action = (Integer) params[0];

		if (lr != null) {
			Integer statuscode = (Integer) lr.get(ApiEndpoints.statusCodeKey);
			String message = (String) lr.get(ApiEndpoints.messageKey);

			// Action 20019 opens the nickname screen with the account details, and action 10054
			// starts the same 60-second countdown as requestPinCode. A non-zero status shows the
			// server message for any action.
			if (statuscode == 0) {
				if (action == 20019) {
					Intent intent = new Intent(context,
							NickNamAfterRegisterActivity.class);
					intent.putExtra("roomid", roomId);
					intent.putExtra("account", phoneNumber);
					intent.putExtra("password", password);
					intent.putExtra("registerType", registerType);
					startActivity(intent);

				} else if (action == 10054) {
					countdownHandler.sendEmptyMessage(countdownMessage);
					countdownSeconds = 60;
					Utils.showToast(context, message);
				}
			} else {
				Utils.showToast(context, message);
			}
		}
	}
}
