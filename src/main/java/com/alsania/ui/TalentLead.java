/*
 * Loads the signed-in user's page data with request 1004 and lists its media in a ListView through
 * a ShowListAdapter. init starts the request and a progress dialog; refresh receives the reply,
 * keeps the UserPageInfo and hands it to the adapter, then sends a message to the handler, which
 * attaches the adapter to the list and gives it the profile's media.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.ShowListAdapter;
import com.alsania.model.MediaInfo;
import com.alsania.model.UserInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;

public class TalentLead extends BaseActivity  {
	private ListView listView;
	private int userId;
	private UserPageInfo profile;
	private UserInfo user;
	private ShowListAdapter adapter;
	private LinkedList<MediaInfo> mediaList;


	/**
	 * Created with the activity, so its messages run on the main thread; it reads profile, which
	 * refresh sets before sending the message.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The list has no adapter until the first successful reply arrives here.
			listView.setAdapter(adapter);
			adapter.setItems(profile.getMedias());
			super.handleMessage(msg);
		};
	};
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and user are set up before init, which looks up the list and sends the
		// request for userId.
		setContentView(R.layout.talent_lead);
		user = AppPrefs.getUserInfo(this);
		userId = user.getUserId();
		mediaList = (LinkedList<MediaInfo>) getIntent().getSerializableExtra("mediaList");
		init();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void init() {
		
		adapter = new ShowListAdapter(this, 3);
		listView = (ListView) findViewById(R.id.lv_talent_lead);
		requestProfile(userId);
		Utils.showProgressDialog(this);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> content = (HashMap<Object, Object>) params[1];

		if (content != null) {
			int statusCode = (Integer) content
					.get(ApiEndpoints.statusCodeKey);
			String message = (String) content
					.get(ApiEndpoints.messageKey);
			switch (action) {
			case 1004:
				if (statusCode == ApiEndpoints.successCode) {
					UserPageInfo pageInfoUser = (UserPageInfo) content
							.get("user");
					// A success status without a user object shows the server message; any other
					// status is dropped without feedback.
					if (pageInfoUser != null) {
						profile = pageInfoUser;
						adapter.setShowData(this.profile);
						handler.sendEmptyMessage(0);
					} else {
						Utils.showToast(this,
								message);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	private void requestProfile(int userId) {
		HashMap<Object, Object> body = new HashMap<Object, Object>();
		body.put("fuid", userId);
		this.addTask(new ServiceRequest(1004, body),
				this);

	}
}
