/*
 * Lists praise notifications for one user through PagedListActivity. Each page request sends the
 * "id" extra as fuid with type "praisephoto", and PraiseNotificationAdapter shows the items.
 */
package com.alsania.ui.notificationbox;

import android.widget.BaseAdapter;

import com.hailang.ui.R;
import com.alsania.adapter.PraiseNotificationAdapter;
import com.alsania.model.UserProfile;
import com.alsania.ui.PagedListActivity;

import java.util.HashMap;

/**
 *       赞通知
 * Praise of the photos and videos of user "id", paged 20 at a time (request 10018, type
 * "praisephoto").
 */
public class PariseNotificationActivity extends PagedListActivity<UserProfile> {

	public PariseNotificationActivity() {
		// Same request code and key as VisitorNotificationActivity; only the type parameter in
		// pageParams tells the two apart.
		super(R.string.parise_notification_act_title, 10018, "friends");
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new PraiseNotificationAdapter(this, items);
	}

	/** 获取通知列表 */
	@Override
	protected HashMap<Object, Object> pageParams(int startIndex, int pageSize) {
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("fuid", getIntent().getIntExtra("id", 0));
		parameters.put("startindex", startIndex);
		parameters.put("recordnum", pageSize);
		parameters.put("type", "praisephoto");
		return parameters;
	}
}
