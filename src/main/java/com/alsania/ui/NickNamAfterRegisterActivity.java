/*
 * Final registration step: collects a nickname, a birth date (reduced to an age) and an optional
 * avatar, then registers using the account, password, type, room id and gender passed in the
 * intent. Submitting validates locally; a nickname other than one fixed literal is first checked
 * with request 10054 (requestType 2), and refresh chains a successful check into the registration
 * request 10030 (requestType 3). On a successful registration, refresh saves the credentials,
 * starts LoadingActivity with the room id and ShowselfService, then finishes. The avatar comes
 * from the camera (request 22) or from the gallery (request 11, then crop, returned as 111); its
 * path is sent as "avatar". The requesting flag and requestType are shared between the senders and
 * refresh.
 */
package com.alsania.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NickNamAfterRegisterActivity extends BaseActivity {

	private Button backButton;
	private Button finishButton;
	private EditText nicknameEdit;
	private TextView ageText;
	private ImageView avatarView;
	private Context context;
	private InputMethodManager inputMethodManager;
	/**
	 * Starts empty, so init fills the field with the default user text.
	 */
	private String nickname = "";
	/**
	 * Sent unchanged as referee_showid.
	 */
	private String refereeId = "";
	/**
	 * Read from the intent with default 1; submission accepts only 1 or 2.
	 */
	protected int gender;
	/**
	 * 2 means the nickname check is pending and 3 means registration is pending; refresh branches
	 * on it.
	 */
	private int requestType;
	private Bitmap avatarBitmap; 
	private String avatarPath;
	/**
	 * Set by register and checkNickname and cleared in refresh, so taps while a request is pending
	 * are ignored.
	 */
	private boolean requesting;
	/**
	 * Derived from birthday via Utils.getAge; submission requires at least 12.
	 */
	private int age ;
	private String account;
	private String password;
	private int roomid; // 注册成功后进入的房间
	private String registerType; // 注册类型

	private Calendar birthCalendar;
	/**
	 * birthMonth is a zero-based Calendar month, so the defaults give 1990-06-15.
	 */
	private int birthYear = 1990, birthMonth = 5, birthDay = 15;
	private Date birthday;

	private void showAvatarDialog() {
		// Bottom-anchored sheet: the first button takes a photo, the second picks one from the
		// gallery, and cancel closes it.
		final Dialog carbonDialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.card_dialog, null);
		Button one = (Button) view.findViewById(R.id.btn_one);
		Button two = (Button) view.findViewById(R.id.btn_two);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		carbonDialog.setContentView(view);
		carbonDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		carbonDialog.getWindow().setGravity(Gravity.BOTTOM);
		carbonDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		carbonDialog.setCanceledOnTouchOutside(true);
		carbonDialog.show();

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				carbonDialog.dismiss();
			}
		});

		one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
				carbonDialog.dismiss();
			}
		});

		two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickPhoto();
				carbonDialog.dismiss();
			}
		});
	}

	private void pickPhoto() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 11; onActivityResult sends the picked URI to cropping.
		startActivityForResult(pickIntent, 11);
	}

	private void takePhoto() {
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to a file named temp in the external storage root; the request code 22
		// branch reads that same path back.
		Uri uri = Uri
				.fromFile(
						new File(Environment.getExternalStorageDirectory(),
								"temp"));
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(captureIntent, 22);
	}

	/**
	 * 调用提交注册
	 */
	private void register() {
		// The flag stays set until refresh, including while a nickname check chains into this
		// call.
		if (!requesting) {
			requesting = true;
			Utils.showProgressDialog(NickNamAfterRegisterActivity.this, getString(R.string.registering),
					false, false);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("account", account);
			params.put("password", password);
			params.put("type", registerType);
			params.put("nickname", nickname);
			params.put("avatar", avatarPath);
			params.put("roomid", roomid);
			// The birthday is placed in the params as a Date object, not a formatted string.
			params.put("birthday", birthday);
			params.put("gender", gender);
			params.put("referee_showid", refereeId);
			params.put("location", ProfileConstants.emptyText);
			ServiceRequest request = new ServiceRequest(10030,
					params);
			// Set before addTask so refresh knows the reply belongs to registration.
			requestType = 3;
			addTask(request, NickNamAfterRegisterActivity.this);
		}
	}

	/**
	 * 调用检查注册信息
	 */
	private void checkNickname() {
		if (!requesting) {
			requesting = true;
			Utils.showProgressDialog(NickNamAfterRegisterActivity.this,
					getString(R.string.check_nickname), false, false);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("value", nickname);
			params.put("type", "nickname");
			ServiceRequest request = new ServiceRequest(
					10054, params);
			// Marks the pending reply as the nickname check, so a success in refresh goes on to
			// register.
			requestType = 2;
			addTask(request, NickNamAfterRegisterActivity.this);
		}
	}

	@Override
	public void init() {
		// init sets its own layout, so onCreate does not call setContentView.
		setContentView(R.layout.register_step3);
		backButton = (Button) findViewById(R.id.btn_nav_left);
		((TextView) findViewById(R.id.tv_nav_title))
				.setText(getString(R.string.add_register_info));
		finishButton = (Button) findViewById(R.id.btn_register_finish);
		finishButton.setVisibility(View.VISIBLE);
		nicknameEdit = (EditText) findViewById(R.id.et_register_nickname);

		avatarView = (ImageView) findViewById(R.id.iv_register_avatar);

		if (!nickname.equals("")) {
			nicknameEdit.setText(nickname);
		} else {
			nicknameEdit.setText(getString(R.string.user));
		}

		
		ageText = (TextView) findViewById(R.id.et_register_age);

		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		birthCalendar = Calendar.getInstance();
		// Caution: Calendar.MONTH equals month-1;
		birthCalendar.set(birthYear, birthMonth, birthDay);
		// The birthday and age are computed from the default date, so submission passes the age
		// check without the picker being opened.
		birthday = birthCalendar.getTime();
		age = Utils.getAge(birthday);
		ageText.setText(format.format(birthCalendar.getTime()));
		ageText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker takes and returns zero-based months like Calendar, so no conversion
				// is needed.
				DatePickerDialog dialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The fields are stored so that reopening the picker starts from
								// the last chosen date.
								birthYear = year;
								birthMonth = monthOfYear;
								birthDay = dayOfMonth;
								birthCalendar
										.set(birthYear, birthMonth, birthDay);
								birthday = birthCalendar.getTime();
								age = Utils
										.getAge(birthday);
								ageText.setText(format.format(birthCalendar
										.getTime()));
							}
						}, birthYear, birthMonth, birthDay);
				dialog.show();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(
						nicknameEdit.getWindowToken(), 0);
				finish();
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nickname = nicknameEdit.getText().toString().trim();

				if (TextUtils.isEmpty(nickname)) {
					Utils.showToast(context,
							getString(R.string.input_nickname));
				} else if (nickname.length() > 20
						|| nickname.length() < 2) {
					Utils.showToast(context,
							getString(R.string.error_nickname));
				} else if (gender != 1 && gender != 2) {
					Utils.showToast(context,
							getString(R.string.select_gender));
				} else if (age < 12) {
					Utils.showToast(context, getString(R.string.error_age));
				} else {

					// A nickname equal to this literal skips the server check; any other name is
					// checked first and registered only if the check succeeds.
					if ("用户".equals(nickname)) {
						register();
					} else {
						inputMethodManager.hideSoftInputFromWindow(
								nicknameEdit.getWindowToken(), 0);
						checkNickname();
					}

				}
			}
		});
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAvatarDialog();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked image goes to Utils.cropPhoto; the request code 111 branch then reads the
		// cropped file from myPhoto/croptemp.
		if (resultCode == RESULT_OK && requestCode == 11) {
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showToast(getApplicationContext(),
						getString(R.string.network_get_photo_fail));
				return;
			}
			Utils.cropPhoto(this, uri,
					1, 1, 0, 0);

		}
		// The cropped file is saved rotated and decoded; on an exception, avatarPath and
		// avatarBitmap may keep earlier values.
		if (resultCode == RESULT_OK && requestCode == 111) {
			try {
				avatarPath = PhotoUtils.saveRotatedPhoto(NickNamAfterRegisterActivity.this,
						Environment.getExternalStorageDirectory()
								+ "/myPhoto/croptemp", -1).getPath();
				avatarBitmap = BitmapFactory
						.decodeFile(avatarPath);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// The camera output is handled the same way, but exceptions are silently ignored.
		if (resultCode == RESULT_OK && requestCode == 22) {
			try {
				File profilePhoto = PhotoUtils
						.saveRotatedPhoto(getApplicationContext(),
								Environment.getExternalStorageDirectory()
										+ "/temp", -1);
				avatarPath = profilePhoto.getPath();
				avatarBitmap = BitmapFactory
						.decodeFile(profilePhoto.getPath());
			} catch (Exception e) {
			}

		}
		// The view updates only when both a path and a decoded bitmap exist, so a failed decode
		// leaves the previous image.
		if (!TextUtils.isEmpty(avatarPath) && avatarBitmap != null
				&& avatarView != null) {
			avatarView.setImageBitmap(avatarBitmap);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		roomid = intent.getIntExtra("roomid", 0);
		registerType = intent.getStringExtra("registerType");
		account = intent.getStringExtra("account");
		password = intent.getStringExtra("password"); 
		gender = intent.getIntExtra("gender", 1);
		 
		// The extras are read first because init and register use them.
		init();
	}


	@Override
	@SuppressWarnings("unchecked")
	public void refresh(Object... params) {
		// Cleared before branching, so the register call after a successful check passes its
		// requesting guard.
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(context);
		requesting = false;
		HashMap<String, Object> data = (HashMap<String, Object>) params[1];
		if (data != null) {
			Integer code = ((Integer) data.get(ApiEndpoints.statusCodeKey));
			String msg = (String) data.get(ApiEndpoints.messageKey);
			// Code 0 with requestType 3 completes sign-up; code 0 with requestType 2 proceeds to
			// register; any non-zero code toasts the server message.
			if ((code.intValue() == 0) && (requestType == 3)) {
				LoginInfoStore loginInfo = LoginInfoStore.getInstance();
				loginInfo.setLoginType(0);
				loginInfo.saveAccountCredentials(0, account, password);
				Utils.showToast(this,
						getString(R.string.register_succ));
				DebugLog.logVerbose("roomid", getClass().getSimpleName()
						+ "  roomid is " + roomid);
				Intent intent = new Intent(this, LoadingActivity.class);
				intent.putExtra("roomid", roomid);
				startActivity(intent);
				ShowSelfApp.setLoggedIn(false);
				startService(new Intent(getApplicationContext(),
						ShowselfService.class));
				finish();
				// The photo cache is cleared only after a successful registration.
				PhotoUtils.clearPhotoCache();
			} else if (code.intValue() == 0 && requestType == 2) {
				register();
			} else if (code.intValue() != 0 && requestType == 3) {
				Utils.showToast(this, msg);
			} else if (code.intValue() != 0 && requestType == 2) {
				Utils.showToast(this, msg);
			}
		}
	}

}
