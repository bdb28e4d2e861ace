/*
 * Shows a family's poster, icon, owner and introduction with a status message picked from the
 * examine_status extra. The user can ask the server to cancel the creation, and when the status is
 * 2 can open FamilyEditActivity with the same data. refresh handles the cancel reply, shows its
 * message, and closes the screen on status 0.
 */
package com.alsania.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class FamilyExamineActivity extends BaseActivity implements
		View.OnClickListener {

	private String imageUrl;
	private String iconUrl;
	private String familyName;
	private String owner;
	private String introduction;
	/**
	 * From the intent, defaulting to 0. Values 0 and 2 pick the status text; only 2 also enables
	 * the edit button, and other values leave the layout's own text.
	 */
	private int examineStatus;
	private int familyId;
	private ImageView posterView;
	private ImageView iconView;
	private TextView ownerView;
	private TextView introView;
	private TextView examineTextView;
	private Button cancelButton;
	private boolean requesting;

	/**
	 * The requesting flag lets only one cancel request be pending; refresh clears it when the
	 * reply arrives.
	 */
	private void submitCancelCreate() {
		if (!requesting) {
			requesting = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", 5);
			params.put("family_id", familyId);
			ServiceRequest request = new ServiceRequest(10100, params);
			addTask(request, this);
			Utils.showProgressDialog(this);
		}

	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(TextFormatter.getInstance()
				.format(familyName));
		((Button) findViewById(R.id.btn_nav_left)).setOnClickListener(this);
		Button btnEdit = (Button) findViewById(R.id.btn_nav_right);
		// The right button is shown and wired only for status 2, so the btn_nav_right case in
		// onClick is otherwise unreachable.
		if (examineStatus == 2) {
			btnEdit.setText(R.string.edit_profile);
			btnEdit.setVisibility(View.VISIBLE);
			btnEdit.setOnClickListener(this);
		}
		ViewGroup.LayoutParams param;
		ImageLoader imageLoader = ImageLoader
				.getInstance(getApplicationContext());
		View posterLayout = findViewById(R.id.rl_family_poster);
		param = posterLayout.getLayoutParams();
		// The poster container is half the screen width high, giving a 2:1 area like the one
		// FamilyEditActivity crops to.
		param.height = getWindowManager().getDefaultDisplay().getWidth() / 2;
		posterView = (ImageView) findViewById(R.id.iv_family_image);
		imageLoader.displayImage(imageUrl, posterView, R.drawable.larg_image);
		iconView = (ImageView) findViewById(R.id.iv_family_icon);
		imageLoader.displayImage(iconUrl, iconView);
		examineTextView = (TextView) findViewById(R.id.tv_examine_text);
		if (examineStatus == 0) {
			examineTextView.setText(R.string.family_alert1);
		} else if (examineStatus == 2) {
			examineTextView.setText(R.string.family_alert2);
		}
		ownerView = (TextView) findViewById(R.id.tv_family_owner);
		ownerView.setText(owner);
		introView = (TextView) findViewById(R.id.tv_introduction);
		introView.setText(TextFormatter.getInstance().format(introduction));
		cancelButton = (Button) findViewById(R.id.btn_cancle_create);
		cancelButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			// Extras use the keys FamilyEditActivity.onCreate reads, which differ from this
			// screen's own keys (family_poster vs family_image, family_introduction vs
			// introduction). This screen then finishes, so Back from the editor skips it.
			Intent mIntent = new Intent(getApplicationContext(),
					FamilyEditActivity.class);
			mIntent.putExtra("family_id", familyId);
			mIntent.putExtra("family_poster", imageUrl);
			mIntent.putExtra("family_icon", iconUrl);
			mIntent.putExtra("family_name", familyName);
			mIntent.putExtra("family_introduction", introduction);
			startActivity(mIntent);
			finish();
			break;
		case R.id.btn_cancle_create:
			submitCancelCreate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_examine);
		Intent intent = getIntent();
		// Missing int extras fall back to 0, so an absent examine_status is treated as status 0.
		familyId = intent.getIntExtra("family_id", 0);
		familyName = intent.getStringExtra("family_name");
		imageUrl = intent.getStringExtra("family_image");
		iconUrl = intent.getStringExtra("family_icon");
		owner = intent.getStringExtra("owner");
		introduction = intent.getStringExtra("introduction");
		examineStatus = intent.getIntExtra("examine_status", 0);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The server message is shown for any status; only status 0 closes the screen.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		requesting = false;
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> mHashMapResult = (HashMap<Object, Object>) params[1];
		if (null == mHashMapResult) {
			return;
		}
		String message;
		int status = -1;
		switch (action) {
		case 10100:
			status = (Integer) mHashMapResult
					.get(ApiEndpoints.statusCodeKey);
			message = (String) mHashMapResult
					.get(ApiEndpoints.messageKey);
			Utils.showToast(getApplicationContext(),
					message);
			if (status == 0) {
				finish();
			}
			break;
		default:
			break;
		}

	}

}
