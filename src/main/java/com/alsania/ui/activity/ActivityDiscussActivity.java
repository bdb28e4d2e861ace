/*
 * Runs the discussion screen of one activity on top of PagedListActivity, which loads pages
 * through request 10109 with pageParams and fills items. init reads the intent extras after
 * super.init, shows the rule button only when a rule url is given and wires the send button.
 * sendComment posts request 10110. refresh handles that reply itself and passes every other code
 * to the superclass, so paging keeps working. After a successful post the box is cleared and the
 * list reloads.
 */
package com.alsania.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Comment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.PagedListActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * Discussion of the activity "aid" (title "aname"): comments paged 20 at a time (10109) and a box
 * to post one (10110). The right button opens the rules page "ruleUrl".
 */
public class ActivityDiscussActivity extends PagedListActivity<Comment> implements View.OnClickListener {

	private int activityId;
	private String activityName;
	private String ruleUrl;
	private EditText contentEdit;
	/**
	 * True from the post until the 10110 reply, so repeated taps post only one comment.
	 */
	private boolean sending = false;

	public ActivityDiscussActivity() {
		// Screen layout, refresh view and list ids, 0 where PhotoCommentsActivity passes a title
		// string, page request 10109 and the key "comment".
		super(R.layout.activity_discuss_layout, R.id.refresh_activity_discuss, R.id.lv_activity_discuss, 0, 10109,
				"comment");
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new CommentListAdapter();
	}

	/**
	 * Parameters of one page: the activity, the viewer as fuid, category 0, and the startIndex and
	 * pageSize chosen by the superclass.
	 */
	@Override
	protected HashMap<Object, Object> pageParams(int startIndex, int pageSize) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("aid", activityId);
		params.put("fuid", AppPrefs.getUserInfo(this).getUserId());
		params.put("category", 0);
		params.put("startindex", startIndex);
		params.put("recordnum", pageSize);
		return params;
	}

	@Override
	public void init() {
		// The comment adapter reads only items, so the extras can be read after super.init.
		super.init();
		activityId = getIntent().getIntExtra("aid", 0);
		activityName = getIntent().getStringExtra("aname");
		ruleUrl = getIntent().getStringExtra("ruleUrl");
		((TextView) findViewById(R.id.tv_nav_title)).setText(activityName);
		Button ruleButton = (Button) findViewById(R.id.btn_nav_right);
		ruleButton.setText(R.string.activity_rule);
		ruleButton.setVisibility(TextUtils.isEmpty(ruleUrl) ? View.GONE : View.VISIBLE);
		ruleButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_activity_discuss_context);
		findViewById(R.id.btn_activity_discuss_send).setOnClickListener(this);
	}

	/**
	 * Trims the text and rejects an empty result with a toast. Otherwise it posts the text with
	 * the same aid, fuid and category the pages use, unless a post is already in flight.
	 */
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
			// The reply comes back through refresh with code 10110.
			addTask(new ServiceRequest(10110, params), this);
			Utils.showProgressDialog(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		// Other codes, such as the 10109 page replies, belong to the paging superclass.
		if ((Integer) params[0] != 10110) {
			super.refresh(params);
			return;
		}
		// The spinner and the sending flag are reset even when the map is null, so the user can
		// send again.
		RequestDispatcher.unregisterActivity(this);
		sending = false;
		Utils.dismissProgressDialog(this);
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			if (code == ApiEndpoints.successCode) {
				contentEdit.setText("");
				Utils.showToast(this, getString(R.string.discuss_succ));
				// Reloads so the new comment shows in the list.
				refreshView.startRefresh();
			} else {
				Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			}
		}
	}

	/**
	 * Row adapter over the inherited items list. Rows are reused through convertView and every
	 * field is set again, so a reused row shows no data from an earlier comment.
	 */
	private class CommentListAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance(ActivityDiscussActivity.this);

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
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
			final Comment comment = items.get(position);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_activity_discuss_avatar);
			imageLoader.displayImage(comment.getAvatar(), avatar);
			// A new listener is made on every bind and captures this row's comment, so a reused
			// view opens the right user's card.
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
