/*
 * Creates an army group from a name, an announcement and an icon. Tapping the icon opens the
 * gallery, and onActivityResult sends the picked image to cropping. The crop branch then turns the
 * cropped file into iconData, a Base64 string with a data prefix, and shows it in iconView. The
 * create button validates the name and icon, copies them into armyName, announcement and
 * armyIconUrl, and calls createArmy, which posts them with the user's id. handleCreateResult opens
 * TeamPersonActivity for the new group on success and closes this screen, and commit keeps a
 * second submit from starting while one is pending.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.GiftRequest;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.ArmyCreateInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ImageUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ArmyCreateActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText nameInput;
	private Button createButton;
	private TextView backTitle;
	private TextView titleView;
	private UserInfo userInfo;
	private ImageView iconView;
	private EditText noticeInput;
	/**
	 * Set only by a successful crop in onActivityResult, and reset to null when the cropped file
	 * is neither jpg nor png. The create button refuses to submit while it is null.
	 */
	private String iconData;
	private String armyName;
	private String announcement;
	private String armyIconUrl;
	private int screenWidth;
	/**
	 * True from the moment a create request is sent until handleCreateResult runs.
	 */
	private boolean commit;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (handler != null) {
				int command = msg.what;
				refresh(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	private void createArmy() {
		Utils.showProgressDialog(this);
		// A request is sent only when none is pending; a repeated tap while commit is set sends
		// nothing.
		if (!commit) {
			commit = true;
			RequestParams params = new RequestParams();
			params.putParam("announcement", announcement);
			params.putParam("armyIconUrl", armyIconUrl);
			params.putParam("armyName", armyName);
			// The user id is sent as a decimal string built by concatenation.
			params.putParam("createUid", userInfo.getUserId() + "");
			String url = ApiClient.getInstance().buildUrl(
					"armyservice/armygroupinfo/saveCustArmyGroupInfo.do");
			BaseRequest baseRequest = new BaseRequest(url, params,
					new GiftRequest(), this);
			// The reply reaches handleCreateResult through onComplete, with the raw result cast to
			// a map keyed by the ApiEndpoints status and message keys.
			baseRequest.executeDefault(new ResultListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(BaseRequest request, Object result) {
					HashMap<Object, Object> receiveMap = (HashMap<Object, Object>) result;
					handleCreateResult(receiveMap);
				}
			});

		}
	}

	private void handleCreateResult(HashMap<Object, Object> receiveMap) {
		Utils.dismissProgressDialog(ArmyCreateActivity.this);
		// commit is cleared before the reply is checked, so a null or failed reply still allows
		// another submit.
		commit = false;
		if (receiveMap != null) {
			int status_counter = ((Integer) receiveMap
					.get(ApiEndpoints.statusCodeKey)).intValue();
			Log.d("status----", status_counter + "");
			String message = (String) receiveMap.get(ApiEndpoints.messageKey);
			if (status_counter == ApiEndpoints.successCode) {
				ArmyCreateInfo info = (ArmyCreateInfo) receiveMap
						.get("armycreate");
				// If the reply succeeds but holds no "armycreate" object, the toast still shows
				// and the screen still closes; only the jump to TeamPersonActivity is skipped.
				if (info != null) {
					int jid = info.getId();
					Intent intent = new Intent(ArmyCreateActivity.this,
							TeamPersonActivity.class);
					intent.putExtra("jid", jid);
					startActivity(intent);
				}
				Utils.showToast(
						ArmyCreateActivity.this,
						getResources()
								.getString(R.string.army_create_succeed));
				finish();
			} else {
				Utils.showToast(ArmyCreateActivity.this, message);
			}
		}
	}

	private void pickImage() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 matches the first branch of onActivityResult.
		startActivityForResult(intentFromGallery, 1);
	}

	/**
	 * Deletes every character outside U+4E00 to U+9FA5 and trims what remains, so a mix of Latin
	 * and CJK characters keeps only the CJK ones.
	 */
	public String filterChinese(String s) {
		Pattern regex = Pattern.compile("[^\\u4E00-\\u9FA5]");
		java.util.regex.Matcher m = regex.matcher(s);
		String filerStr = m.replaceAll("").trim();

		return filerStr;
	}

	/**
	 * Returns true only when filtering removed nothing. An empty string also counts as true, which
	 * is why onClick checks for emptiness first.
	 */
	public boolean isChineseOnly(String str) {
		String str_org = str;
		String str_dec = filterChinese(str_org);
		if (str_dec.equals(str_org)) {
			return true;
		} else {
			return false;
		}

	}

	public void init() {
		userInfo = AppPrefs.getUserInfo(getApplicationContext());
		nameInput = (EditText) findViewById(R.id.editText_army_create_name);
		noticeInput = (EditText) findViewById(R.id.editText_army_notic);
		createButton = (Button) findViewById(R.id.button_army_create);
		titleView = (TextView) findViewById(R.id.textView_army_title_center);
		backTitle = (TextView) findViewById(R.id.textView_army_title_left);
		iconView = (ImageView) findViewById(R.id.imageView_army_create_icon);
		titleView.setText(getResources().getString(R.string.army_create_title));
		createButton.setText(getResources()
				.getString(R.string.army_create_button));
		iconView.setOnClickListener(this);
		backTitle.setOnClickListener(this);
		createButton.setOnClickListener(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == ArmyCreateActivity.RESULT_OK
				&& requestCode == 1) {
			Uri uri = intent.getData();
			if (uri == null) {
				Utils.showToast(this, R.string.network_get_photo_fail);
				return;
			}

			// The picked image goes to cropping; the branch for request code 111 below reads the
			// cropped result from the croptemp file.
			Utils.cropPhoto(this, uri, 1, 1, 80, 80);
		} else if (resultCode == ArmyCreateActivity.RESULT_OK
				&& requestCode == 111) {
			try {
				// The file name returned here decides the jpg or png prefix, while the Base64 text
				// and the preview bitmap are both read from the croptemp path.
				File file = PhotoUtils
						.saveRotatedPhoto(ArmyCreateActivity.this,
								Environment.getExternalStorageDirectory()
										+ "/myPhoto/croptemp", -1);
				if (file.getName().endsWith("jpg")) {
					iconData = "data:image/jpg;"
							+ ImageUtils.encodeBase64(Environment
									.getExternalStorageDirectory()
									+ "/myPhoto/croptemp");
					Bitmap iconBitmap = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/myPhoto/croptemp");
					iconView.setImageBitmap(iconBitmap);
				} else if (file.getName().endsWith("png")) {
					iconData = "data:image/png;"
							+ ImageUtils.encodeBase64(Environment
									.getExternalStorageDirectory()
									+ "/myPhoto/croptemp");
					Bitmap iconBitmap = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/myPhoto/croptemp");
					iconView.setImageBitmap(iconBitmap);
				} else {
					Utils.showToast(this, getResources()
							.getString(R.string.army_create_icon_fotmat_error));
					// With iconData null, submission is blocked until a jpg or png icon is cropped
					// again.
					iconData = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_army_title_left:
			finish();
			break;
		case R.id.imageView_army_create_icon:
			pickImage();
			break;
		case R.id.button_army_create:
			String name = nameInput.getText().toString();
			String notice = noticeInput.getText().toString();
			if (!TextUtils.isEmpty(name)) {
				// The name must be exactly two characters in the U+4E00 to U+9FA5 range. One
				// character, or any Latin letter, fails and clears the field.
				if (isChineseOnly(name) && name.length() == 2) {
					if (iconData != null) {
						// Values are copied only after every check has passed, so createArmy
						// always sends a validated name and a non-null icon.
						armyName = name;
						announcement = notice;
						armyIconUrl = iconData;
						createArmy();
					} else {
						Utils.showToast(ArmyCreateActivity.this, getResources()
								.getString(R.string.army_create_noav));
					}
				} else {
					Utils.showToast(ArmyCreateActivity.this, getResources()
							.getString(R.string.army_create_notext));
					nameInput.setText("");
				}
			} else {
				Utils.showToast(ArmyCreateActivity.this, getResources()
						.getString(R.string.army_create_noname));
			}

			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_army_create);
		// commit starts false so the first tap on the create button can send a request.
		commit = false;
		init();
	}

	@Override
	public void refresh(Object... params) {

	}
}
