/*
 * Lists a user's profile visitors through PagedListActivity and adds two actions. Tapping a row
 * opens CardActivity for that visitor. FriendListAdapter calls changeRelation, which posts request
 * 10052 behind a progress dialog. refresh takes the 10052 reply itself and leaves page replies to
 * the superclass.
 */
package com.alsania.ui.notificationbox;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.hailang.ui.R;
import com.alsania.adapter.FriendListAdapter;
import com.alsania.model.UserProfile;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.CardActivity;
import com.alsania.ui.PagedListActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 *       访客通知
 * Visitors of the card of user "id", paged 20 at a time (request 10018, type "profilevisit").
 * When "isMe" is true each row offers to follow the visitor (request 10052).
 */
public class VisitorNotificationActivity extends PagedListActivity<UserProfile> {

	public VisitorNotificationActivity() {
		super(R.string.visitor_notification_act_title, 10018, "friends");
	}

	@Override
	protected BaseAdapter createAdapter() {
		// The "isMe" extra defaults to false when absent.
		return new FriendListAdapter(getIntent().getBooleanExtra("isMe", false), this, items, 3);
	}

	/** 获取访客列表 */
	@Override
	protected HashMap<Object, Object> pageParams(int startIndex, int pageSize) {
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("fuid", getIntent().getIntExtra("id", 0));
		parameters.put("startindex", startIndex);
		parameters.put("recordnum", pageSize);
		parameters.put("type", "profilevisit");
		return parameters;
	}

	/**
	 * Called by FriendListAdapter's relation button: type 1 follows the user fuid.
	 */
	public void changeRelation(int type, int fuid) {
		// Posts the change for fuid behind a progress dialog; the reply arrives in refresh as
		// 10052.
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("fuid", fuid);
		parameters.put("type", type);
		addTask(new ServiceRequest(10052, parameters), this);
		Utils.showProgressDialog(this);
	}

	@Override
	public void init() {
		super.init();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past items.size() are ignored.
				if (position < items.size()) {
					Intent intent = new Intent(VisitorNotificationActivity.this, CardActivity.class);
					// The card is opened with the row's room id passed as "id".
					intent.putExtra("id", items.get(position).getRoomId());
					startActivity(intent);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		if ((Integer) params[0] != 10052) {
			super.refresh(params);
			return;
		}
		// Unregisters and hides the spinner before reading the reply; a null map shows nothing.
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(this);
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if (map != null) {
			int nRet = ((Integer) map.get(ApiEndpoints.statusCodeKey)).intValue();
			Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			if (nRet == ApiEndpoints.successCode) {
				// Reloaded so the rows show the new relation.
				refreshView.startRefresh();
			}
		}
	}
}
