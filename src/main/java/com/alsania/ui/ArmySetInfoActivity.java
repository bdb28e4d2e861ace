/*
 * Changes an existing army group's name and icon, reusing the create layout with its announcement
 * section hidden. The group id comes from the "jid" extra. Icon selection follows a
 * gallery-then-crop flow that stores a Base64 string with a data prefix in iconData. The confirm
 * button validates the name and icon, then calls submitChange. Its reply goes to
 * handleUpdateResult, which shows a toast and closes the screen on success, and the commit flag
 * blocks a second submission until that reply arrives.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.GiftRequest;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ImageUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ArmySetInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText nameInput;
	private Button confirmButton;
	private TextView backTitle;
	private TextView titleView;
	private UserInfo userInfo;
	private ImageView iconView;
	/**
	 * Set only by a successful crop in onActivityResult, and reset to null when the cropped file
	 * is neither jpg nor png. While it is null the confirm button sends nothing.
	 */
	private String iconData;
	private String newName;
	private String newIconUrl;
	private int screenWidth;
	/**
	 * True from the moment an update is sent until handleUpdateResult runs.
	 */
	private boolean commit;
	/**
	 * Taken from the "jid" extra; it defaults to 0 when the extra is missing.
	 */
	private int groupId;
	private LinearLayout announcementLayout;

	private void submitChange() {
		// The progress dialog is shown inside the guard, so a repeated tap neither resends the
		// update nor shows another dialog.
		if (!commit) {
			Utils.showProgressDialog(this);
			commit = true;
			RequestParams params = new RequestParams();
			params.putParam("armyIconUrl", newIconUrl);
			params.putParam("armyGroupId", groupId);
			params.putParam("armyGroupName", newName);
			// The user id goes out as a decimal string built by concatenation, next to the numeric
			// group id.
			params.putParam("uid", userInfo.getUserId() + "");
			String url = ApiClient.getInstance().buildUrl(
					"armyservice/armygroupinfo/updatearmygroupname.do");
			BaseRequest baseRequest = new BaseRequest(url, params,
					new GiftRequest(), this);
			baseRequest.executeDefault(new ResultListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(BaseRequest request, Object result) {
					HashMap<Object, Object> receiveMap = (HashMap<Object, Object>) result;
					handleUpdateResult(receiveMap);
				}
			});

		}

	}

	private void handleUpdateResult(HashMap<Object, Object> receiveMap) {
		// commit and the dialog are reset before the reply is checked, so a null reply still ends
		// the pending state without showing any toast.
		commit = false;
		Utils.dismissProgressDialog(this);
		if (receiveMap != null) {
			int status_counter = ((Integer) receiveMap
					.get(ApiEndpoints.statusCodeKey)).intValue();
			String message = (String) receiveMap.get(ApiEndpoints.messageKey);
			// On success the screen closes right after the toast; on failure the server's message
			// is shown and the screen stays open for another try.
			if (status_counter == ApiEndpoints.successCode) {
				Utils.showToast(this, getResources()
						.getString(R.string.change_success));
				finish();
			} else {
				Utils.showToast(this, message);
			}
		}
	}

	private void pickImage() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, 1);
	}

	/**
	 * Deletes every character outside U+4E00 to U+9FA5 and trims what remains.
	 */
	public String filterChinese(String s) {
		Pattern regex = Pattern.compile("[^\\u4E00-\\u9FA5]");
		java.util.regex.Matcher m = regex.matcher(s);
		String filerStr = m.replaceAll("").trim();

		return filerStr;
	}

	/**
	 * Returns true only when filtering removed nothing. An empty string also passes, which is why
	 * onClick checks for emptiness first.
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
		groupId = getIntent().getIntExtra("jid", 0);
		userInfo = AppPrefs.getUserInfo(getApplicationContext());
		nameInput = (EditText) findViewById(R.id.editText_army_create_name);
		confirmButton = (Button) findViewById(R.id.button_army_create);
		titleView = (TextView) findViewById(R.id.textView_army_title_center);
		backTitle = (TextView) findViewById(R.id.textView_army_title_left);
		iconView = (ImageView) findViewById(R.id.imageView_army_create_icon);
		announcementLayout = (LinearLayout) findViewById(R.id.layout_army_announcement);
		// No announcement parameter is sent by submitChange, so the layout's announcement row is
		// hidden.
		announcementLayout.setVisibility(View.GONE);
		titleView.setText(getResources().getString(R.string.army_setinfo_title));
		confirmButton.setText(getResources().getString(
				R.string.army_setinfo_button));
		iconView.setOnClickListener(this);
		backTitle.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == ArmySetInfoActivity.RESULT_OK
				&& requestCode == 1) {
			Uri uri = intent.getData();
			if (uri == null) {
				Utils.showToast(this, R.string.network_get_photo_fail);
				return;
			}

			// The picked image goes to cropping; the branch for request code 111 below reads the
			// cropped result from the croptemp file.
			Utils.cropPhoto(this, uri, 1, 1, 80, 80);
		} else if (resultCode == ArmySetInfoActivity.RESULT_OK
				&& requestCode == 111) {
			try {
				// The returned file's name picks the jpg or png prefix, while the Base64 text and
				// the preview bitmap are both read from the croptemp path.
				File file = PhotoUtils.saveRotatedPhoto(
						ArmySetInfoActivity.this,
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
			if (!TextUtils.isEmpty(name)) {
				// The name must be exactly two characters in the U+4E00 to U+9FA5 range; any other
				// name clears the field.
				if (isChineseOnly(name) && name.length() == 2) {
					// A new icon is required as well, so a rename on its own is refused until an
					// icon has been cropped.
					if (iconData != null) {
						newName = name;
						newIconUrl = iconData;
						submitChange();
					} else {
						Utils.showToast(ArmySetInfoActivity.this, getResources()
								.getString(R.string.army_create_noav));
					}
				} else {
					Utils.showToast(ArmySetInfoActivity.this, getResources()
							.getString(R.string.army_create_notext));
					nameInput.setText("");
				}
			} else {
				Utils.showToast(ArmySetInfoActivity.this, getResources()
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
		// commit starts false so the first tap on the confirm button can send the update.
		commit = false;
		init();
	}

	@Override
	public void refresh(Object... params) {
	}
}
