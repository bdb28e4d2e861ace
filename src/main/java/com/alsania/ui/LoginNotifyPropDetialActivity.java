package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile3;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Usage records of one owned prop of category 1 or 2 ("admin_pid", "type" extras), paged 20 at a
 * time through request 10086. Tapping a record opens that user's card.
 */
public class LoginNotifyPropDetialActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {

	private int adminPid;
	private PullToRefreshView refreshView;
	private LoadMoreFooter footerHelper;
	private RecordAdapter adapter;
	private List<UserProfile3> records = new ArrayList<UserProfile3>();
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	private int scrollState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_act);
		adminPid = getIntent().getIntExtra("admin_pid", 0);
		init();
		refreshView.startRefresh();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.product_info);
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_system_notification);
		footerHelper = new LoadMoreFooter(this);
		listView.addFooterView(footerHelper.createFooter());
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < records.size()) {
					Intent intent = new Intent(LoginNotifyPropDetialActivity.this, CardActivity.class);
					intent.putExtra("id", records.get(position).getUserId());
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (scrollState != SCROLL_STATE_IDLE && first + visibleCount == totalCount) {
					loadRecords();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}
		});
	}

	private void loadRecords() {
		if (hasMore && !loading) {
			loading = true;
			footerHelper.setState(startIndex == 0 ? 0 : 1);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("admin_pid", adminPid);
			params.put("start_index", startIndex);
			params.put("record_num", pageSize);
			addTask(new ServiceRequest(10086, params), this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		loadRecords();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		loading = false;
		RequestDispatcher.unregisterActivity(this);
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null && (Integer) params[0] == 10086) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			if (code == ApiEndpoints.defaultCounter) {
				if (startIndex == 0) {
					records.clear();
				}
				List<UserProfile3> list = (List<UserProfile3>) map.get("record");
				if (list != null) {
					records.addAll(list);
					hasMore = list.size() >= pageSize;
					startIndex += list.size();
				} else {
					hasMore = false;
				}
			} else {
				Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			}
		}
		refreshView.resetHeader();
		footerHelper.setState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}

	private class RecordAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance(LoginNotifyPropDetialActivity.this);

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(LoginNotifyPropDetialActivity.this, R.layout.prop_record_item, null);
			}
			UserProfile3 record = records.get(position);
			imageLoader.displayImage(record.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_prop_record_avatar));
			((TextView) convertView.findViewById(R.id.tv_prop_record_name)).setText(record.getNickname());
			((TextView) convertView.findViewById(R.id.tv_prop_record_time)).setText(Utils.formatTime(new Date(record.getCreateTime())));
			return convertView;
		}
	}
}
