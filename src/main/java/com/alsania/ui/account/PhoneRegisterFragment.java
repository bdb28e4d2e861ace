/*
 * Collects a phone number, password, verification pin, gender and agreement consent for a mobile
 * registration. Asking for a pin sends request 10054, and a success starts a 60-tick countdown run
 * by handler messages that blocks further pin requests. Submitting checks the inputs locally, then
 * sends request 20019 with the phone and pin. A success opens NickNamAfterRegisterActivity with
 * the room id, account, password, registration type and gender. The shared submitting flag keeps
 * one of these requests outstanding at a time, and choosing a gender writes a matching default
 * avatar to the cache directory.
 */
package com.alsania.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NickNamAfterRegisterActivity;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

public class PhoneRegisterFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText phoneEdit;
	private EditText pinEdit;
	private EditText passwordEdit;
	private Button getPinButton;
	private Button manButton;// 男
	private Button womanButton;// 女
	private Button registerButton;
	private String phone;
	private String pin;
	private String password;
	private Button agreeButton;// 选择同意与不同意
	private TextView agreementText;
	private Context context;
	private InputMethodManager inputManager;
	private String registerType;
	private int gender;
	private int roomId;
	private ScrollView scrollView;
	private RelativeLayout container;
	private boolean counting;
	private int countdown;
	/**
	 * Message code for countdown ticks. Task replies arrive with msg.what set to their request id
	 * (10054 or 20019), which keeps them apart from ticks.
	 */
	private int countdownWhat = 1;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				try {
					// 处理更新计时每秒减1
					if (msg.what == countdownWhat) {
						// One tick per second: the count drops, the button text updates, and
						// another tick is queued until the count reaches 0.
						countdown = countdown - 1;
						// 更新取验证码按钮显示文本
						updateCountdownText();
						// 文本没倒数完毕则发延迟1秒的消息
						if (countdown > 0)
							sendEmptyMessageDelayed(countdownWhat, 1000L);
					} else {
						// 异步处理后的结果
						onTaskResult((Integer) msg.what, msg.obj, msg.arg1);
					}
				} catch (Exception e) {
					// Exceptions from a tick or a reply are printed and swallowed, so the handler
					// keeps running for later messages.
					e.printStackTrace();
				}
			}
		}
	};
	private Bitmap avatar;
	/**
	 * Shared by pin and register requests, so one cannot be sent while the other is pending.
	 * onTaskResult clears it.
	 */
	private boolean submitting;
	/** 输入框输入改变文本时回调 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Only the register button background changes here. Clicks are still accepted, and
			// submitRegister repeats the checks.
			if (!TextUtils.isEmpty(phoneEdit.getText())
					&& !TextUtils.isEmpty(passwordEdit.getText())
					&& !TextUtils.isEmpty(pinEdit.getText())) {
				// 手机号、密码、验证码均非空
				updateButtonState(true);
			} else {
				// 有输入框为空
				updateButtonState(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * The room id travels in the arguments under "roomid". onCreate reads it from there, so this
	 * factory is the way to create the fragment.
	 */
	public static PhoneRegisterFragment newInstance(int roomId) {
		PhoneRegisterFragment fragment = new PhoneRegisterFragment();
		Bundle args = new Bundle();
		args.putInt("roomid", roomId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone_reg:// 注册
			submitRegister();
			break;
		case R.id.btn_reg_get_pin:
			// Ignored while the countdown is running.
			if (!counting) {
				requestPin();
			}
			break;
		case R.id.btn_register_gender_woman:// 选择女
			// Woman maps to 2. The decoded default avatar overwrites file_avatar.jpg in the cache
			// directory, so only the last chosen gender's image is kept.
			gender = 2;
			manButton.setSelected(false);
			womanButton.setSelected(true);
			try {
				avatar = BitmapFactory.decodeStream(getResources()
						.openRawResource(R.drawable.girl_avatar));
				saveAvatar(avatar, "file_avatar.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_register_gender_man:// 选择男性
			gender = 1;
			manButton.setSelected(true);
			womanButton.setSelected(false);
			try {
				avatar = BitmapFactory.decodeStream(getResources()
						.openRawResource(R.drawable.boy_avatar));
				saveAvatar(avatar, "file_avatar.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_reg_agree:// 判断是否同意相关协议
			if (agreeButton.isSelected()) {
				agreeButton.setSelected(false);
			} else {
				agreeButton.setSelected(true);
			}
			break;
		case R.id.tv_reg_lehai_agreement:// 点击跳转至服务条款界面
			openAgreement();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.roomId = getArguments().getInt("roomid");
	}

	/**
	 * Writes the bitmap to the app cache directory as a JPEG at quality 100 and returns the result
	 * of compress.
	 */
	private boolean saveAvatar(Bitmap bitmap, String fileName) {
		FileOutputStream fos = null;
		try {
			File file = new File(context.getCacheDir(), fileName);
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

	}

	/* 提交注册信息 */
	private void submitRegister() {
		// Checks run in a fixed order: phone empty, password empty, password rule (which also
		// clears the field), pin empty, gender, then agreement. The first failure shows a toast
		// and stops.
		phone = this.phoneEdit.getText().toString().trim();
		password = this.passwordEdit.getText().toString().trim();
		pin = this.pinEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Utils.showToast(this.context, this.getString(R.string.register_get_pin_num_note));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Utils.showToast(this.context, this.getString(R.string.input_pwd));
			return;
		}
		if (!Utils.isValidPassword(password)) {
			Utils.showToast(this.context, this.getString(R.string.error_pwd));
			this.passwordEdit.setText("");
			return;
		}
		if (TextUtils.isEmpty(pin)) {
			Utils.showToast(this.context, this.getString(R.string.input_code));
			return;
		}
		// initViews sets gender to 1, so this check only fails if gender holds some other value.
		if (gender != 1 && gender != 2) {
			Utils.showToast(this.context, this.getString(R.string.select_gender));
			return;
		}
		if (!agreeButton.isSelected()) {
			Utils.showToast(this.context, this.getString(R.string.register_disagree_note));
			return;
		}
		inputManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
		registerType = "mobile";
		this.doRegister();

	}

	/* 提交注册信息 */
	private void doRegister() {
		// The progress dialog shown here is dismissed in onTaskResult. The password is not sent;
		// it is passed on to the next screen after the pin is accepted.
		if (!this.submitting) {
			this.submitting = true;
			Utils.showProgressDialog(this.context, this.getString(R.string.checking_pin), false,
					false);
			HashMap<String, Object> params = new HashMap<String, Object>();
			/* 请求参数 */
			params.put("mobile", this.phone);
			params.put("yz", this.pin);
			ServiceRequest request = new ServiceRequest(20019, params);
			this.getBaseActivity().addTask(request, this.getBaseActivity(),
					handler);
		}
	}

	/* 点击获取验证码 */
	private void requestPin() {
		// The phone is only checked for being non-empty before the pin request goes out.
		phone = this.phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Utils.showToast(this.getActivity(), R.string.register_get_pin_num_note);
			return;
		}
		if (!this.submitting) {
			this.submitting = true;
			Utils.showProgressDialog(this.context, this.getString(R.string.getpining), false, false);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("value", phone);
			params.put("type", "mobile");
			ServiceRequest request = new ServiceRequest(10054, params);
			this.getBaseActivity().addTask(request, this.getBaseActivity(),
					handler);
		}
	}

	/* 跳转至条款界面 */
	private void openAgreement() {

		// Opens the terms page in HtmlDisplayActivity, passing a title, currentType 2 and the page
		// address.
		Intent intent = new Intent();
		intent.setClass(context, HtmlDisplayActivity.class);
		intent.putExtra("title", "条款");
		intent.putExtra("currentType", 2);
		intent.putExtra("url", "http://imgs.app.example/mobile/agreement/m_agreement.html");
		startActivity(intent);
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.phone_reg_fragment_layout,
				null);
	}

	@Override
	protected void initViews() {
		// Here the context is the activity itself, which the progress dialogs and the input
		// manager lookup use.
		this.context = getActivity();
		this.inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.phoneEdit = (EditText) findView(R.id.et_phone_reg_num);
		this.passwordEdit = (EditText) findView(R.id.et_reg_password);
		this.pinEdit = (EditText) findView(R.id.et_reg_pin);
		this.getPinButton = (Button) findView(R.id.btn_reg_get_pin);
		this.manButton = (Button) findView(R.id.btn_register_gender_man);
		this.womanButton = (Button) findView(R.id.btn_register_gender_woman);
		this.registerButton = (Button) findView(R.id.btn_phone_reg);
		this.agreeButton = (Button) findView(R.id.btn_reg_agree);// 判断是否同意相关协议，默认为同意
		this.agreementText = (TextView) findView(R.id.tv_reg_lehai_agreement);
		this.getPinButton.setOnClickListener(this);
		this.manButton.setOnClickListener(this);
		this.womanButton.setOnClickListener(this);
		this.registerButton.setOnClickListener(this);
		this.agreeButton.setOnClickListener(this);
		this.agreementText.setOnClickListener(this);
		scrollView = (ScrollView) findView(R.id.sv_reg_list_root);
		this.container = (RelativeLayout) findView(R.id.rl_reg_container);
		// Tapping the background takes focus from every field, moves it to the scroll view, and
		// hides the keyboard.
		this.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneEdit.hasFocus()) {
					phoneEdit.clearFocus();
				}
				if (passwordEdit.hasFocus()) {
					passwordEdit.clearFocus();
				}
				if (pinEdit.hasFocus()) {
					pinEdit.clearFocus();
				}
				scrollView.requestFocus();
				inputManager
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		this.counting = false;
		this.phoneEdit.addTextChangedListener(textWatcher);
		this.passwordEdit.addTextChangedListener(textWatcher);
		this.pinEdit.addTextChangedListener(textWatcher);
		// Starts with the agreement accepted and male selected. No avatar file is written until a
		// gender button is tapped.
		this.agreeButton.setSelected(true);
		this.manButton.setSelected(true);
		this.gender = 1;
		this.womanButton.setSelected(false);

	}

	/* 更新获取验证码按钮状态 */
	protected void updateCountdownText() {
		// For example, a count of 59 shows 59 followed by the wait text, with the wait background,
		// and sets counting. A count of 0 restores the normal label and clears counting.
		if (countdown > 0) {
			this.getPinButton
					.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
			this.getPinButton.setText(countdown
					+ this.getString(R.string.register_pin_button_wait));
			this.counting = true;
		} else {
			this.getPinButton
					.setBackgroundResource(R.drawable.register_pin_button_bg);
			this.getPinButton
					.setText(this.getString(R.string.register_pin_button));
			this.counting = false;
		}
	}

	/* 更新注册按钮状态 */
	protected void updateButtonState(boolean isCanClick) {
		if (isCanClick) {
			this.registerButton
					.setBackgroundResource(R.drawable.custom_login_pink_button);
		} else {
			this.registerButton
					.setBackgroundResource(R.drawable.custom_unclickable_button);
		}

	}

	protected void onTaskResult(Object... params) {
		// Runs for either request id, success or not, so the dialog always closes and another
		// request is allowed.
		Utils.dismissProgressDialog(context);
		this.submitting = false;
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		int taskId = (Integer) params[0];
		if (result != null) {
			Integer statusCode = (Integer) result
					.get(ApiEndpoints.statusCodeKey);
			String message = (String) result.get(ApiEndpoints.messageKey);
			// statusCode is unboxed, so the reply map must contain a status code.
			if (statusCode == 0) {
				switch (taskId) {
				/* 手机号验证请求 */
				case 20019:
					// Pin accepted: the collected details go on to the nickname screen, which
					// carries out the rest of the registration.
					Intent intent = new Intent(context,
							NickNamAfterRegisterActivity.class);
					intent.putExtra("roomid", this.roomId);
					intent.putExtra("account", this.phone);
					intent.putExtra("password", this.password);
					intent.putExtra("registerType", this.registerType);
					intent.putExtra("gender", this.gender);
					startActivity(intent);
					break;
				/* 请求手机号发送验证码 */
				case 10054:
					// The tick is queued before the count is set, but it is handled after this
					// method returns. So the first tick sees 60 and shows 59, and 0 is reached
					// after about 60 seconds.
					this.handler.sendEmptyMessage(this.countdownWhat);
					this.countdown = 60;
					Utils.showToast(context, message);
					break;
				}
			} else {
				Utils.showToast(context, message);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes queued countdown ticks so none run after the fragment is destroyed.
		this.handler.removeMessages(countdownWhat);
		super.onDestroy();
	}

	@Override
	public void onDataReady() {
		// Hides the keyboard when BaseFragment reports that the data is ready.
		inputManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}

}
