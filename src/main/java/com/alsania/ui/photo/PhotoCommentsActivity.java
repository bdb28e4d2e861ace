/*
 * Shows a photo and its comments through PagedListActivity with request 10050, keeping the comment
 * count from each page reply. The add button and PhotoCommentAdapter's replies both go through
 * replyComment to AddPhotoCommentActivity, and a RESULT_OK from it reloads the list. A 10065
 * reply, from deleting a comment, is handled here and also reloads the list. finish always sets
 * result 202 with the last known count.
 */
package com.alsania.ui.photo;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.PhotoCommentAdapter;
import com.alsania.model.Comment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.ui.PagedListActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * Comments on the photo "pid" of user "fuid" ("fnickname", "imageurl"), paged 20 at a time
 * (request 10050). New comments and replies are written in AddPhotoCommentActivity. The screen
 * ends with result 202 carrying "commentNum".
 */
public class PhotoCommentsActivity extends PagedListActivity<Comment> implements View.OnClickListener {

	/**
	 * Request code that matches AddPhotoCommentActivity's result to this screen in
	 * onActivityResult.
	 */
	private static final int REQUEST_ADD_COMMENT = 1;

	private int photoId;
	private int ownerId;
	private String ownerNickname;
	/**
	 * Last "number" from a successful page reply; 0 until one arrives.
	 */
	private int commentNum;

	public PhotoCommentsActivity() {
		super(R.layout.photo_comments_layout, R.id.refresh_photo_comments, R.id.lv_photo_comments,
				R.string.photo_comments_title, 10050, "messages");
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new PhotoCommentAdapter(this, items, photoId, ownerId, 0);
	}

	@Override
	protected HashMap<Object, Object> pageParams(int startIndex, int pageSize) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("type", 0);
		params.put("pid", photoId);
		params.put("startindex", startIndex);
		params.put("recordnum", pageSize);
		return params;
	}

	@Override
	public void init() {
		// Read before super.init(), whose createAdapter uses them.
		photoId = getIntent().getIntExtra("pid", 0);
		ownerId = getIntent().getIntExtra("fuid", 0);
		ownerNickname = getIntent().getStringExtra("fnickname");
		super.init();
		findViewById(R.id.btn_photo_comments_add).setOnClickListener(this);
		ImageLoader.getInstance(this).displayImage(getIntent().getStringExtra("imageurl"),
				(ImageView) findViewById(R.id.iv_photo_comments_image));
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
	public void onClick(View v) {
		if (v.getId() == R.id.btn_photo_comments_add) {
			// A new comment addresses the photo's owner, so buid equals fuid.
			replyComment(photoId, ownerId, ownerId, ownerNickname);
		}
	}

	@Override
	public void finish() {
		// PhotoScrollActivity reads the count for its comment badge.
		Intent data = new Intent();
		data.putExtra("commentNum", commentNum);
		// Set on every exit, the back key included, so the caller always gets the count.
		setResult(202, data);
		super.finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		// Every code except 10065, such as the page replies, updates the count when the reply
		// succeeded and carries "number", then goes on to the superclass.
		if ((Integer) params[0] != 10065) {
			if (map != null && (Integer) map.get(ApiEndpoints.statusCodeKey) == ApiEndpoints.successCode
					&& map.get("number") != null) {
				commentNum = (Integer) map.get("number");
			}
			super.refresh(params);
			return;
		}
		// A comment was deleted through PhotoCommentAdapter's dialog.
		RequestDispatcher.unregisterActivity(this);
		// A failed delete shows the server message and leaves the list as it is.
		if (map != null) {
			if ((Integer) map.get(ApiEndpoints.statusCodeKey) == ApiEndpoints.successCode) {
				refreshView.startRefresh();
			} else {
				Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			}
		}
	}
}
