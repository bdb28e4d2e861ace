/*
 * Shows one army group's page. onCreate reads the group id and the optional name from the intent,
 * and init binds the views with the manage and join buttons hidden. Every onResume calls
 * loadArmyInfo, whose reply goes to onArmyInfo; that method fills the header, picks the manage or
 * join button by membership and hands the assembly list to the adapter. The join button posts an
 * application, and the manage button opens ArmyManageDialog, whose exit callback ends the page
 * with RESULT_OK. teamInfo stays null until the first successful load, so clicks that need it do
 * nothing before then.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.TeamMassAdapter;
import com.alsania.model.ArmyInfoRequest;
import com.alsania.model.StatusParser;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.ArmyMassInfo;
import com.alsania.show.model.TeamInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyManageDialog;
import com.alsania.view.BaseDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Page of one army group, given by the "jid" extra ("name" is an optional title until the info
 * arrives). Shows the group's info, announcement and assembly history. A non-member can apply to
 * join; a member opens the manage menu. Quitting or dismissing the group ends the page with
 * RESULT_OK.
 */
public class TeamPersonActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Group id from the "jid" extra, 0 when absent; sent as armyGroupId in every request and
	 * passed to the manage dialog and the announcement editor.
	 */
	private int armyGroupId;
	/**
	 * Starts as the optional "name" extra and is replaced by the server's name on each successful
	 * load; the manage dialog gets the latest value.
	 */
	private String armyName;
	private UserInfo userInfo;
	/**
	 * Last successful reply, null until one arrives; onClick checks it before opening the manage
	 * dialog or the announcement editor.
	 */
	private TeamInfo teamInfo;
	private ImageLoader imageLoader;

	private TextView titleView;
	private Button manageButton;
	private ImageView iconView;
	private TextView nameView;
	private TextView levelView;
	private TextView creatorView;
	private TextView membersView;
	private TextView announcementView;
	private Button joinButton;
	private TeamMassAdapter massAdapter;
	/**
	 * True while a getarmygroupinfo request runs, so repeated onResume calls don't start a second
	 * one.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_person_layout);
		armyGroupId = getIntent().getIntExtra("jid", 0);
		armyName = getIntent().getStringExtra("name");
		userInfo = AppPrefs.getUserInfo(this);
		imageLoader = ImageLoader.getInstance(this);
		init();
	}

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		if (!TextUtils.isEmpty(armyName)) {
			titleView.setText(armyName);
		}
		manageButton = (Button) findViewById(R.id.btn_nav_right);
		manageButton.setText(R.string.army_manage);
		// Hidden until onArmyInfo learns that the user is a member.
		manageButton.setVisibility(View.GONE);
		manageButton.setOnClickListener(this);
		iconView = (ImageView) findViewById(R.id.iv_team_person_icon);
		nameView = (TextView) findViewById(R.id.tv_team_person_name);
		levelView = (TextView) findViewById(R.id.tv_team_person_level);
		creatorView = (TextView) findViewById(R.id.tv_team_person_creator);
		membersView = (TextView) findViewById(R.id.tv_team_person_members);
		announcementView = (TextView) findViewById(R.id.tv_team_person_announcement);
		announcementView.setOnClickListener(this);
		joinButton = (Button) findViewById(R.id.btn_team_person_join);
		joinButton.setVisibility(View.GONE);
		joinButton.setOnClickListener(this);
		ListView massList = (ListView) findViewById(R.id.lv_team_person_mass);
		// The adapter starts with no items; onArmyInfo gives it the assembly list.
		massAdapter = new TeamMassAdapter(this, null);
		massList.setAdapter(massAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, e.g. after editing the info or the announcement.
		loadArmyInfo();
	}

	/**
	 * Requests the group info for the signed-in user and routes the parsed map to onArmyInfo.
	 */
	private void loadArmyInfo() {
		if (loading) {
			return;
		}
		loading = true;
		RequestParams params = new RequestParams();
		params.putParam("uid", userInfo.getUserId());
		params.putParam("armyGroupId", armyGroupId);
		String url = BaseRequest.encodeRequest("armyservice/armygroupinfo/getarmygroupinfo.do", 1);
		BaseRequest request = new BaseRequest(url, params, new ArmyInfoRequest(), this);
		request.executeDefault(new ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest request, Object result) {
				onArmyInfo((HashMap<Object, Object>) result);
			}
		});
	}

	/**
	 * Reads the status code under statusCodeKey, the TeamInfo under "teamperson" and the assembly
	 * list under "masslist". A null map, a failing code (shown as a toast) or a missing TeamInfo
	 * leaves the page as it was.
	 */
	@SuppressWarnings("unchecked")
	private void onArmyInfo(HashMap<Object, Object> map) {
		// Cleared before any early return, so a failed load doesn't block the load on the next
		// onResume.
		loading = false;
		if (map == null) {
			return;
		}
		int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
		if (code != ApiEndpoints.successCode) {
			Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			return;
		}
		teamInfo = (TeamInfo) map.get("teamperson");
		if (teamInfo == null) {
			return;
		}
		armyName = teamInfo.getArmyName();
		titleView.setText(armyName);
		nameView.setText(armyName);
		imageLoader.displayImage(teamInfo.getArmyIcon(), iconView);
		// For example, level 3 shows as "LV.3".
		levelView.setText("LV." + teamInfo.getLevel());
		creatorView.setText(teamInfo.getCreateArmyUserName());
		// Members are shown as contained/total: 12 of 50 shows "12/50".
		membersView.setText(teamInfo.getContainPerson() + "/" + teamInfo.getTotalPerson());
		announcementView.setText(teamInfo.getAnnouncement());
		// userStatus 1: the signed-in user belongs to this group.
		if (teamInfo.getUserStatus() == 1) {
			manageButton.setVisibility(View.VISIBLE);
			joinButton.setVisibility(View.GONE);
		} else {
			manageButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.VISIBLE);
			// A user whose application is already pending (isApply 1) sees the join button but
			// can't press it.
			joinButton.setEnabled(teamInfo.getIsApply() != 1);
		}
		// The list is handed over as the map holds it, without checking its element type.
		massAdapter.setMembers((List<ArmyMassInfo>) map.get("masslist"));
	}

	/**
	 * Disabled at once, so a second tap can't send a second application while the first one runs.
	 */
	private void applyToJoin() {
		joinButton.setEnabled(false);
		RequestParams params = new RequestParams();
		params.putParam("uid", userInfo.getUserId());
		params.putParam("armyGroupId", armyGroupId);
		String url = BaseRequest.encodeRequest("armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do", 1);
		BaseRequest request = new BaseRequest(url, params, new StatusParser(), this);
		request.executeDefault(new ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				if (map == null) {
					// No reply came, so the button is enabled again for a retry.
					joinButton.setEnabled(true);
					return;
				}
				int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
				// Stays disabled once the application is sent.
				joinButton.setEnabled(code != 0);
				Utils.showToast(TeamPersonActivity.this, (String) map.get(ApiEndpoints.messageKey));
			}
		});
	}

	/**
	 * Builds ArmyManageDialog with the user's role from teamInfo and shows it at the bottom; needs
	 * teamInfo to be loaded. Its exit callback sets RESULT_OK with an empty intent and closes this
	 * page.
	 */
	private void showManageDialog() {
		BaseDialog dialog = new BaseDialog();
		ArmyManageDialog manageDialog = new ArmyManageDialog(this, dialog, teamInfo.getArmyRole(),
				userInfo.getUserId(), armyGroupId, armyName, new ArmyManageDialog.ArmyExitCallback() {
					@Override
					public void onExit() {
						setResult(RESULT_OK, new Intent());
						finish();
					}
				});
		dialog.showDialog(this, manageDialog.createView(), 1f, Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			// teamInfo supplies the role, so the dialog can't open before the first load.
			if (teamInfo != null) {
				showManageDialog();
			}
			break;
		case R.id.btn_team_person_join:
			applyToJoin();
			break;
		case R.id.tv_team_person_announcement:
			// Only the leader (role 2) edits the announcement.
			if (teamInfo != null && teamInfo.getArmyRole() == 2) {
				Intent intent = new Intent(this, ArmyAnnouncementActivity.class);
				intent.putExtra("armyGroupId", armyGroupId);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Empty: this page gets its results through ResultListener callbacks, not through refresh.
	 */
	@Override
	public void refresh(Object... params) {
	}
}
