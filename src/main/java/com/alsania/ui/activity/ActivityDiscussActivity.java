package com.alsania.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Comment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Discussion of the activity "aid" (title "aname"): comments paged 20 at a time (10109) and a box
 * to post one (10110). The right button opens the rules page "ruleUrl".
 */
public class ActivityDiscussActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.HeaderRefreshListener {

	private int activityId;
	private String activityName;
	private String ruleUrl;
	private PullToRefreshView refreshView;
	private LoadMoreFooter footerHelper;
	private EditText contentEdit;
	private CommentListAdapter adapter;
	private List<Comment> comments = new ArrayList<Comment>();
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	private boolean sending = false;
	private int scrollState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_layout);
		activityId = getIntent().getIntExtra("aid", 0);
		activityName = getIntent().getStringExtra("aname");
		ruleUrl = getIntent().getStringExtra("ruleUrl");
		init();
		refreshView.startRefresh();
	}

	@Override
	public void init() {
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(activityName);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		Button ruleButton = (Button) findViewById(R.id.btn_nav_right);
		ruleButton.setText(R.string.activity_rule);
		ruleButton.setVisibility(TextUtils.isEmpty(ruleUrl) ? View.GONE : View.VISIBLE);
		ruleButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_activity_discuss_context);
		findViewById(R.id.btn_activity_discuss_send).setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_discuss);
		refreshView.setOnHeaderRefreshListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_activity_discuss);
		footerHelper = new LoadMoreFooter(this);
		listView.addFooterView(footerHelper.createFooter());
		adapter = new CommentListAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (scrollState != SCROLL_STATE_IDLE && first + visibleCount == totalCount) {
					loadComments();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}
		});
	}

	private void loadComments() {
		if (hasMore && !loading) {
			loading = true;
			footerHelper.setState(startIndex == 0 ? 0 : 1);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("aid", activityId);
			params.put("fuid", AppPrefs.getUserInfo(this).getUserId());
			params.put("category", 0);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			addTask(new ServiceRequest(10109, params), this);
		}
	}

	private void sendComment() {
		String note = contentEdit.getText().toString().trim();
		if (note.length() == 0) {
			Utils.showToast(this, getString(R.string.canot_be_null));
			return;
		}
		if (!sending) {
			sending = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("aid", activityId);
			params.put("fuid", AppPrefs.getUserInfo(this).getUserId());
			params.put("category", 0);
			params.put("note", note);
			addTask(new ServiceRequest(10110, params), this);
			Utils.showProgressDialog(this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		loadComments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			Intent intent = new Intent(this, HtmlDisplayActivity.class);
			intent.putExtra("title", activityName);
			intent.putExtra("url", ruleUrl);
			startActivity(intent);
			break;
		case R.id.btn_activity_discuss_send:
			sendComment();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		switch (action) {
		case 10109:
			loading = false;
			if (map != null) {
				int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
				if (code == ApiEndpoints.defaultCounter) {
					if (startIndex == 0) {
						comments.clear();
					}
					List<Comment> list = (List<Comment>) map.get("comment");
					if (list != null) {
						comments.addAll(list);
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
			break;
		case 10110:
			sending = false;
			Utils.dismissProgressDialog(this);
			if (map != null) {
				int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
				if (code == ApiEndpoints.defaultCounter) {
					contentEdit.setText("");
					Utils.showToast(this, getString(R.string.discuss_succ));
					refreshView.startRefresh();
				} else {
					Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
				}
			}
			break;
		}
	}

	private class CommentListAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance(ActivityDiscussActivity.this);

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ActivityDiscussActivity.this, R.layout.activity_discuss_item, null);
			}
			final Comment comment = comments.get(position);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_activity_discuss_avatar);
			imageLoader.displayImage(comment.getAvatar(), avatar);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityDiscussActivity.this, CardActivity.class);
					intent.putExtra("id", comment.getUserId());
					startActivity(intent);
				}
			});
			((TextView) convertView.findViewById(R.id.tv_activity_discuss_name)).setText(comment.getNickname());
			((TextView) convertView.findViewById(R.id.tv_activity_discuss_content)).setText(comment.getContent());
			((TextView) convertView.findViewById(R.id.tv_activity_discuss_time)).setText(Utils.formatTime(comment.getDateline()));
			return convertView;
		}
	}
}
