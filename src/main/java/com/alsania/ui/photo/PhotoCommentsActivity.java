package com.alsania.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.PhotoCommentAdapter;
import com.alsania.model.Comment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Comments on the photo "pid" of user "fuid" ("fnickname", "imageurl"), paged 20 at a time
 * (request 10050). New comments and replies are written in AddPhotoCommentActivity. The screen
 * ends with result 202 carrying "commentNum".
 */
public class PhotoCommentsActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.HeaderRefreshListener {

	private static final int REQUEST_ADD_COMMENT = 1;

	private int photoId;
	private int ownerId;
	private String ownerNickname;
	private PullToRefreshView refreshView;
	private LoadMoreFooter footerHelper;
	private PhotoCommentAdapter adapter;
	private List<Comment> comments = new ArrayList<Comment>();
	private int commentNum;
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	private int scrollState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_comments_layout);
		photoId = getIntent().getIntExtra("pid", 0);
		ownerId = getIntent().getIntExtra("fuid", 0);
		ownerNickname = getIntent().getStringExtra("fnickname");
		init();
		ImageLoader.getInstance(this).displayImage(getIntent().getStringExtra("imageurl"),
				(ImageView) findViewById(R.id.iv_photo_comments_image));
		refreshView.startRefresh();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.photo_comments_title);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		findViewById(R.id.btn_photo_comments_add).setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_photo_comments);
		refreshView.setOnHeaderRefreshListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_photo_comments);
		footerHelper = new LoadMoreFooter(this);
		listView.addFooterView(footerHelper.createFooter());
		adapter = new PhotoCommentAdapter(this, comments, photoId, ownerId, 0);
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
			params.put("type", 0);
			params.put("pid", photoId);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			addTask(new ServiceRequest(10050, params), this);
		}
	}

	/**
	 * Opens the comment screen answering buid; PhotoCommentAdapter calls this for other users'
	 * comments.
	 */
	public void replyComment(int pid, int fuid, int buid, String bnickname) {
		Intent intent = new Intent(this, AddPhotoCommentActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("fuid", fuid);
		intent.putExtra("buid", buid);
		intent.putExtra("bnickname", bnickname);
		startActivityForResult(intent, REQUEST_ADD_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_COMMENT && resultCode == RESULT_OK) {
			refreshView.startRefresh();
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
		case R.id.btn_photo_comments_add:
			replyComment(photoId, ownerId, ownerId, ownerNickname);
			break;
		}
	}

	@Override
	public void finish() {
		// PhotoScrollActivity reads the count for its comment badge.
		Intent data = new Intent();
		data.putExtra("commentNum", commentNum);
		setResult(202, data);
		super.finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		switch (action) {
		case 10050:
			loading = false;
			if (map != null) {
				int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
				if (code == ApiEndpoints.defaultCounter) {
					if (startIndex == 0) {
						comments.clear();
					}
					if (map.get("number") != null) {
						commentNum = (Integer) map.get("number");
					}
					List<Comment> list = (List<Comment>) map.get("messages");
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
		case 10065:
			// A comment was deleted through PhotoCommentAdapter's dialog.
			if (map != null) {
				if ((Integer) map.get(ApiEndpoints.statusCodeKey) == ApiEndpoints.defaultCounter) {
					refreshView.startRefresh();
				} else {
					Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
				}
			}
			break;
		}
	}
}
