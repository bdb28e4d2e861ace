/*
 * Shows one owned item passed in the intent as a ShopItem: its images, name, description and a
 * remaining-validity or remaining-count line. Category 4 items also get a use button that sends
 * service request 10084. onCreate reads the "prop", "using" and "usingid" extras and creates the
 * image loader before calling init, because init reads all of them. The reply arrives in refresh,
 * which clears the requesting flag, reports the server message, and on code 0 restyles the button
 * as in use.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.ShopItem;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class MyPropDetialActivity extends BaseActivity {
	private ShopItem propInfo;
	private TextView nameText;
	private TextView validText;
	private TextView descText;
	private ImageView propImage;
	private ImageView previewImage;
	private ImageView vipIcon;
	private Button useButton;
	/**
	 * Name of the item currently in use, from the "using" extra; when it is non-empty, tapping use
	 * first asks to confirm replacing it.
	 */
	private String usingName;
	/**
	 * Id of the item in use, from "usingid" with default 0; when it equals this item's admin pid,
	 * the button is shown as already used.
	 */
	private int usingId;
	ImageLoader imageLoader;
	/**
	 * Set when a use request is sent and cleared in refresh, so a second tap or confirm while one
	 * is pending sends nothing.
	 */
	private boolean requesting;

	/**
	 * 使用道具
	 */
	private void sendUseProp() {
		if (!requesting) {
			requesting = true;
			UserInfo info = AppPrefs.getUserInfo(getApplicationContext());
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("admin_pid", propInfo.getAdminPid());
			params.put("uid", info.getUserId());
			// Both uid and fuid carry the current user's id.
			params.put("fuid", info.getUserId());
			// addTask routes the reply to this activity's refresh with key 10084; the progress
			// dialog shown next is dismissed there.
			addTask(new ServiceRequest(10084, params),
					MyPropDetialActivity.this);
			Utils.showProgressDialog(MyPropDetialActivity.this);
		}
	};

	/**
	 * 显示confirm对话框
	 * 
	 * @param text
	 */
	private void showConfirmDialog(String text) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(text);
		dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming sends the same request as a direct tap; the negative button has no
				// listener and only closes the dialog.
				sendUseProp();
			}
		});
		dialog.setNegativeButton(R.string.negative, null);
		dialog.create().show();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title))
				.setText(R.string.product_info);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyPropDetialActivity.this.finish();
			}
		});
		propImage = (ImageView) findViewById(R.id.iv_prop_image);
		// imageLoader must already be set, which onCreate does before calling init.
		imageLoader.displayImage(propInfo.getImage(), propImage);

		vipIcon = (ImageView) findViewById(R.id.iv_prop_vip);
		// A VIP level of 0 leaves the icon empty; otherwise the image URL is looked up from
		// FoxMessageDao by level.
		if (propInfo.getVipLevel() != 0) {
			imageLoader.displayImage(FoxMessageDao.getInstance()
					.getChatReplayContent(propInfo.getVipLevel(), 0), vipIcon);
		}
		previewImage = (ImageView) findViewById(R.id.iv_propt_preview);
		if (TextUtils.isEmpty(propInfo.getPreviewImage()))
			previewImage.setVisibility(View.GONE);
		else
			imageLoader.displayImage(propInfo.getPreviewImage(), previewImage);

		nameText = (TextView) findViewById(R.id.tv_prop_name);
		nameText.setText(propInfo.getName());
		validText = (TextView) findViewById(R.id.tv_prop_valid);

		descText = (TextView) findViewById(R.id.tv_prop_desc);
		descText.setText(propInfo.getDescription());
		useButton = (Button) findViewById(R.id.btn_use);
		// Category 4 shows remaining validity as the remain text, getValid and getUnit
		// concatenated with no separator (7 and the unit give "...7<unit>..."), then the past-due
		// text; other categories show the owned count and hide the button.
		if (propInfo.getCategory() == 4) {
			validText.setText(getString(R.string.product_info_remain)
					+ propInfo.getValid() + propInfo.getUnit()
					+ getString(R.string.past_due));
			useButton.setVisibility(View.VISIBLE);
			// An item already in use gets no click listener, so its button only displays the used
			// state.
			if (usingId == propInfo.getAdminPid()) {
				useButton.setBackgroundResource(R.drawable.use_prop_bg);
				useButton.setText(R.string.have_use);
			} else {
				useButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If no item is in use, the request goes out at once; otherwise the dialog
						// names the current item in quotes.
						if (usingName == null || "".equals(usingName)) {
							sendUseProp();
						} else {
							showConfirmDialog(getString(R.string.replace_product_alert)
									+ "\""
									+ usingName
									+ "\"" + "?");
						}
					}
				});
			}
		} else {
			validText.setText(getString(R.string.product_info_remain)
					+ propInfo.getOwnNum() + getString(R.string.unit_a));
			useButton.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_prop_detial);
		// The extras must be read before init, since init dereferences propInfo and compares
		// usingId.
		propInfo = (ShopItem) getIntent().getSerializableExtra("prop");
		usingName = getIntent().getStringExtra("using");
		usingId = getIntent().getIntExtra("usingid", 0);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

	};

	@Override
	protected void onStop() {
		super.onStop();

	};

	@Override
	@SuppressWarnings("unchecked")
	public void refresh(Object... params) {
		// Cleared first so a new use request is possible whether this reply succeeded or failed.
		requesting = false;
		Utils.dismissProgressDialog(MyPropDetialActivity.this);
		RequestDispatcher.unregisterActivity(this);
		int key = ((Integer) params[0]).intValue();
		HashMap<String, Object> data = (HashMap<String, Object>) params[1];
		int code = ((Integer) data.get(ApiEndpoints.statusCodeKey))
				.intValue();
		String msg = (String) data.get(ApiEndpoints.messageKey);

		switch (key) {
		case 10084:
			// Only code 0 switches the button to the used look; the server message is toasted in
			// both cases.
			if (code == 0) {
				useButton.setBackgroundResource(R.drawable.use_prop_bg);
				useButton.setText(R.string.have_use);
			} 
			Toast.makeText(MyPropDetialActivity.this, msg, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

}
