/*
 * Builds a menu dialog for a group member: view the member list, view contribution points, edit
 * the group's info, and leave or disband the group. armyType 2 switches the menu to the disband
 * wording and shows the edit entry; any other value gives the quit wording and hides it. Quitting
 * and disbanding post to the server through BaseRequest and share one busy flag, so only one such
 * call is in flight at a time. Both report through onRequestResult, which shows a toast and, on
 * status 0, calls the ArmyExitCallback.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.ui.ArmyContributionActivity;
import com.alsania.ui.ArmySetInfoActivity;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.utils.DialogResultListener;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ArmyManageDialog implements OnClickListener {
	/**
	 * Called only after a quit or disband request returns status 0.
	 */
	public interface ArmyExitCallback {
		public void onExit();
	}

	private Context context;
	private BaseDialog dialogListener;
	private int armyType;
	private int armyGroupId;
	private String groupName;
	private View rootView;
	private Button checkMemberButton;
	private Button checkPointButton;
	private Button changeInfoButton;
	private Button dismissQuitButton;
	private Button cancelButton;
	private int userId;
	private ArmyExitCallback exitCallback;
	/**
	 * True from the moment a quit or disband request is sent until onRequestResult runs; while it
	 * is set, further requests are dropped.
	 */
	private boolean busy;
	/**
	 * String resource shown on success, set by whichever request was sent last so the message
	 * matches the action.
	 */
	private int resultMessageRes;

	public ArmyManageDialog(Context context, BaseDialog dialogListener, int armyType, int userId,
			int armyGroupId, String groupName, ArmyExitCallback exitCallback) {
		this.context = context;
		this.dialogListener = dialogListener;
		this.armyType = armyType;
		this.armyGroupId = armyGroupId;
		this.groupName = groupName;
		this.userId = userId;
		this.exitCallback = exitCallback;
		this.busy = false;
	}

	private void quitArmy() {
		if (busy) {
			return;
		}
		busy = true;
		// Chosen before sending so onRequestResult can show the quit message without knowing which
		// call it is answering.
		resultMessageRes = R.string.quit_army_succeed;
		RequestParams params = new RequestParams();
		params.putParam("uid", userId);
		params.putParam("armyGroupId", armyGroupId);
		String url = BaseRequest.encodeRequest("armyservice/armygroupinfo/exitarmygroup.do", 1);
		ResponseParser parser = new ResponseParser(2);
		new BaseRequest(url, params, parser, context).executeDefault(new ResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest request, Object result) {
				// The parser is expected to yield a HashMap; the unchecked cast passes it straight
				// on.
				onRequestResult((HashMap<Object, Object>) result);
			}

		});
	}

	private void dismissArmy() {
		if (busy) {
			return;
		}
		busy = true;
		resultMessageRes = R.string.dismiss_army_succeed;
		RequestParams params = new RequestParams();
		params.putParam("uid", userId);
		params.putParam("armyGroupId", armyGroupId);
		String url = BaseRequest.encodeRequest("armyservice/armygroupinfo/updatearmygroupstatus.do", 1);
		ResponseParser parser = new ResponseParser(2);
		new BaseRequest(url, params, parser, context).executeDefault(new ResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest request, Object result) {
				onRequestResult((HashMap<Object, Object>) result);
			}

		});
	}

	public View createView() {
		rootView = View.inflate(context, R.layout.army_manage_dialog, null);
		checkMemberButton = (Button) rootView.findViewById(R.id.btn_check_army_member);
		checkPointButton = (Button) rootView.findViewById(R.id.btn_check_army_member_point);
		changeInfoButton = (Button) rootView.findViewById(R.id.btn_change_army_info);
		dismissQuitButton = (Button) rootView.findViewById(R.id.btn_dismiss_quit_army);
		cancelButton = (Button) rootView.findViewById(R.id.btn_manage_army_dialog_cancel);
		// Only armyType 2 gets the disband label and the edit-info button with its divider; every
		// other type sees the quit label and no edit entry.
		if (armyType == 2) {
			dismissQuitButton.setText(R.string.dismiss_army);
		} else {
			dismissQuitButton.setText(R.string.quit_army);
		}
		if (armyType == 2) {
			changeInfoButton.setVisibility(View.VISIBLE);
		} else {
			changeInfoButton.setVisibility(View.GONE);
			rootView.findViewById(R.id.v_change_army_info_line).setVisibility(View.GONE);
		}
		checkMemberButton.setOnClickListener(this);
		checkPointButton.setOnClickListener(this);
		changeInfoButton.setOnClickListener(this);
		dismissQuitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Clears busy first so a new request is possible even after a failure; a null map shows
	 * nothing. The status key must hold an Integer because it is unboxed. Status 0 shows the
	 * stored success message and calls the exit callback; any other status shows the server's
	 * message.
	 */
	protected void onRequestResult(HashMap<Object, Object> resultMap) {
		busy = false;
		if (resultMap != null) {
			int statusCode = (Integer) resultMap.get(ApiEndpoints.statusCodeKey);
			String message = (String) resultMap.get(ApiEndpoints.messageKey);
			if (statusCode == 0) {
				Utils.showToast(context, resultMessageRes);
				exitCallback.onExit();
			} else {
				Utils.showToast(context, message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_army_member:
			// Both list screens receive the group id under "jid"; the member screen gets the name
			// as "name" and the contribution screen as "jname".
			Intent memberListIntent = new Intent(context, TeamManagerActivity.class);
			memberListIntent.putExtra("jid", armyGroupId);
			memberListIntent.putExtra("name", groupName);
			context.startActivity(memberListIntent);
			dialogListener.dismiss();
			break;
		case R.id.btn_check_army_member_point:
			Intent contributionIntent = new Intent(context, ArmyContributionActivity.class);
			contributionIntent.putExtra("jid", armyGroupId);
			contributionIntent.putExtra("jname", groupName);
			context.startActivity(contributionIntent);
			dialogListener.dismiss();
			break;
		case R.id.btn_change_army_info:
			Intent changeInfoIntent = new Intent(context, ArmySetInfoActivity.class);
			changeInfoIntent.putExtra("jid", armyGroupId);
			context.startActivity(changeInfoIntent);
			dialogListener.dismiss();
			break;
		case R.id.btn_dismiss_quit_army:
			// Disbanding first asks for confirmation with the group name filled into the note, and
			// the disband request is sent only when the listener receives false. Quitting is sent
			// at once, with no confirmation.
			if (armyType == 2) {
				String message = context.getString(R.string.dismiss_army_dialog_note);
				String positive = context.getString(R.string.dismiss_army_dialog_positive_text);
				String negative = context.getString(R.string.dismiss_army_dialog_negative_text);
				Utils.showCustomDialog(context, null, String.format(message, groupName), positive,
						context.getResources().getColor(R.color.custom_dialog_negative_btn), negative,
						context.getResources().getColor(R.color.custom_dialog_positive_btn),
						new DialogResultListener() {

							@Override
							public void onResult(boolean result) {
								if (!result) {
									dismissArmy();
								}
							}

						}, true);
			} else {
				quitArmy();
			}
			// The menu closes right away in both branches, without waiting for the confirmation or
			// the server reply.
			dialogListener.dismiss();
			break;
		case R.id.btn_manage_army_dialog_cancel:
			dialogListener.dismiss();
			break;
		default:
			dialogListener.dismiss();
			break;
		}
	}

}
