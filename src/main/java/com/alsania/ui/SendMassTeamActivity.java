/*
 * Lets the user start an army muster by sending a room id for the army group passed in the
 * launching intent. onCreate reads the user, the hint list and the group id before init, because
 * init renders the hints and the send button's handler uses the id. sendMass shows a progress
 * dialog and posts the request, and onSendResult dismisses the dialog and toasts the outcome.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.StatusParser;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.MassHint;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMassTeamActivity extends BaseActivity {
	private UserInfo user;
	private ArrayList<MassHint> hints;
	private TextView hintView;
	private TextView sendButton;
	private EditText roomIdInput;
	private TextView promptView;
	/**
	 * Taken from the "jid" intent extra, defaulting to 0 when absent.
	 */
	private int armyGroupId;

	/**
	 * Joins each hint's text into one HTML string, wrapping it in a font tag whose color is the
	 * hint's color prefixed with "#", so the hints render as differently colored runs in one
	 * TextView. With no hint list the view keeps its layout text.
	 */
	private void refreshHints() {
		StringBuffer buffer = new StringBuffer();
		if (hints != null) {
			for (int i = 0; i < hints.size(); i++) {
				MassHint hint = hints.get(i);
				buffer.append("<font color=\"#" + hint.getColor() + "\">"
						+ hint.getText() + "</font>");
			}
			hintView.setText(Html.fromHtml(buffer.toString()));
		}
	}

	@Override
	public void refresh(Object... what) {

	}

	private void sendMass(String roomId) {
		Utils.showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.putParam("uid", user.getUserId());
		params.putParam("armyGroupId", armyGroupId);
		params.putParam("roomId", roomId);

		String url = BaseRequest.encodeRequest(
				"armyservice/custarmygroupsendmass/sendmass.do",
				1);
		StatusParser parser = new StatusParser();
		BaseRequest request = new BaseRequest(url, params, parser, this);

		request.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
				onSendResult(resultMap);
			}
		});
	}

	/**
	 * The dialog is dismissed before the null check, so a failed request still clears it. Status 0
	 * shows a fixed success string; any other code shows the server message.
	 */
	private void onSendResult(HashMap<Object, Object> result) {
		Utils.dismissProgressDialog(this);
		if (result == null)
			return;
		int code = (Integer) result.get(ApiEndpoints.statusCodeKey);
		String message = (String) result.get(ApiEndpoints.messageKey);
		if (code == 0) {
			Utils.showToast(SendMassTeamActivity.this, getResources()
					.getString(R.string.army_start_assemble));
		} else {
			Utils.showToast(SendMassTeamActivity.this, message);
		}
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title))
				.setText(R.string.army_send_mass);
		((Button) findViewById(R.id.btn_nav_left))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SendMassTeamActivity.this.finish();
					}
				});
		roomIdInput = (EditText) findViewById(R.id.et_send_mass_roomid);
		sendButton = (TextView) findViewById(R.id.tv_send_mass);
		hintView = (TextView) findViewById(R.id.army_send_mass_tip);
		promptView = (TextView) findViewById(R.id.army_mass_tip);
		promptView.setText(getResources().getString(R.string.prompt) + ":");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked, so an empty room id never reaches the server while
				// whitespace is sent as typed.
				if (roomIdInput.getText().length() != 0) {
					sendMass(roomIdInput.getText().toString());
				} else {
					Utils.showToast(SendMassTeamActivity.this, R.string.army_send_empty);
				}
			}
		});
		refreshHints();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.army_send_mass);
		user = AppPrefs.getUserInfo(this);
		// The extra is cast to a list of MassHint; when it is absent, hints stays null and
		// refreshHints renders nothing.
		hints = (ArrayList<MassHint>) this.getIntent().getSerializableExtra(
				"massHint");
		armyGroupId = this.getIntent().getIntExtra("jid", 0);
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
}
