/*
 * Shows the rooms a user manages, taken from the intent's list, and lets the viewer enter one or,
 * on their own card, give one up. init picks adapter mode 1 when the id extra matches the stored
 * user. The adapter's buttons go to the shared RoomClickListener, which reads the room from the
 * view tag. Entering starts AudioShowActivity and warns first when not on Wi-Fi. Giving a room up
 * sends action 45 and, on success, removes the room from the local list without fetching it again.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.CardManageAdapter;
import com.alsania.model.ManageRoomsResponse;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.UserProfile;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the rooms passed as "list" that the uid passed as "id" manages. Each room can be entered;
 * on the signed-in user's own card a room can also be given up (action 45).
 */
public class ManageMoreActivity extends BaseActivity {

	private ListView listView;
	private int userId;
	private ArrayList<UserProfile> roomList = new ArrayList<UserProfile>();
	private CardManageAdapter roomAdapter;
	private RoomClickListener listener;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);
		Intent intent = getIntent();
		// This is the list that giveUpRoom edits in place after a successful request.
		roomList = (ArrayList<UserProfile>) intent.getSerializableExtra("list");
		userId = intent.getIntExtra("id", 0);
		listener = new RoomClickListener();
		init();
	}

	@Override
	public void init() {
		Button leftButton = (Button) findViewById(R.id.btn_nav_left);
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("场控");
		titleView.setSelected(true);
		leftButton.setOnClickListener(listener);
		listView = (ListView) findViewById(R.id.lv_glory_user);
		findViewById(R.id.lv_glory_anchor).setVisibility(View.GONE);
		listView.setBackgroundResource(R.drawable.main_background_image);
		// Mode 1 only on the signed-in user's own card, 0 otherwise.
		int mode = userId == AppPrefs.getUserInfo(this).getUserId() ? 1 : 0;
		roomAdapter = new CardManageAdapter(this, mode, listener);
		listView.setAdapter(roomAdapter);
		roomAdapter.setItems(roomList);
	}

	// 进入房间
	private void enterRoom(final UserProfile room) {
		// Off Wi-Fi the room opens only if the user confirms in the dialog. On Wi-Fi it opens at
		// once with the same extra.
		if (!Utils.isWifiConnected(this)) {
			new AlertDialog.Builder(this).setMessage(R.string.show_not_found_wifi)
					.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ManageMoreActivity.this, AudioShowActivity.class);
							// The room id is read from getGender, as giveUpRoom also does.
							intent.putExtra("roomid", room.getGender());
							startActivity(intent);
						}
					}).setNegativeButton("暂不观看", null).create().show();
		} else {
			Intent intent = new Intent(this, AudioShowActivity.class);
			intent.putExtra("roomid", room.getGender());
			startActivity(intent);
		}
	}

	// 取消场控
	private void giveUpRoom(final UserProfile room) {
		RequestParams params = new RequestParams();
		// roomid_arr takes a list ending in a comma; for room id 123 it is sent as "123,".
		params.putParam("roomid_arr", room.getGender() + ",");
		params.putParam("roomid", room.getGender());
		params.putParam("action", 45);
		String url = BaseRequest.encodeRequest("serv_interact_shall.php", 0);
		BaseRequest request = new BaseRequest(url, params, new ManageRoomsResponse(), this);
		request.executeDefault(new ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				if (map != null) {
					int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
					if (code == ApiEndpoints.successCode) {
						// The room leaves only the local list, and the adapter is given the list
						// again to redraw; the server is not asked for the list again.
						roomList.remove(room);
						roomAdapter.setItems(roomList);
					}
					Utils.showToast(ManageMoreActivity.this, (String) map.get(ApiEndpoints.messageKey));
				}
			}
		});
	}

	private class RoomClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				// Row buttons must carry their room's UserProfile as the view tag.
				enterRoom((UserProfile) v.getTag());
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				giveUpRoom((UserProfile) v.getTag());
				break;
			}
		}
	}

	/**
	 * Empty: every request here uses a BaseRequest listener, so no dispatcher reply comes through
	 * this method.
	 */
	@Override
	public void refresh(Object... params) {
	}
}
