/*
 * Writes one photo comment. onCreate reads the photo, the owner and the addressee from the intent.
 * init sets up the send button, a hint naming the addressee and a live counter against the
 * 50-character limit. sendComment checks the text and posts request 10051, one at a time. refresh
 * handles the reply and, on success, finishes with RESULT_OK so the calling list can reload.
 */
package com.alsania.ui.photo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * Writes a comment on the photo "pid" of user "fuid", addressed to "buid"/"bnickname" ("type"
 * optional, 0 for photos), and sends it with request 10051. Ends with RESULT_OK once sent.
 */
public class AddPhotoCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Upper bound on the trimmed comment length, also shown in the counter.
	 */
	private static final int MAX_LENGTH = 50;

	private int type;
	private int photoId;
	private int ownerId;
	private int targetId;
	private String targetNickname;
	private EditText contentEdit;
	private TextView countText;
	/**
	 * Blocks a second post while 10051 is running; cleared in refresh.
	 */
	private boolean sending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_comment);
		// PhotoCommentsActivity never passes "type", so its comments go out with 0.
		type = getIntent().getIntExtra("type", 0);
		photoId = getIntent().getIntExtra("pid", 0);
		ownerId = getIntent().getIntExtra("fuid", 0);
		targetId = getIntent().getIntExtra("buid", 0);
		targetNickname = getIntent().getStringExtra("bnickname");
		init();
	}

	@Override
	public void init() {
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(R.string.photo_comments_title);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		Button sendButton = (Button) findViewById(R.id.btn_nav_right);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(R.string.send);
		sendButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_add_photo_comment);
		if (!TextUtils.isEmpty(targetNickname)) {
			// The hint is the discuss_to string followed by the nickname in brackets; with no
			// nickname, the layout's own hint stays.
			contentEdit.setHint(getString(R.string.discuss_to) + "(" + targetNickname + ")");
		}
		countText = (TextView) findViewById(R.id.tv_add_photo_comment_num);
		countText.setText("0/" + MAX_LENGTH);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the raw text, spaces included, while sendComment checks the trimmed
				// length. For example, 50 letters plus two trailing spaces show "52/50" but still
				// pass.
				countText.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
	}

	/**
	 * The trimmed text must be 1 to 50 characters; an empty or longer text only shows a toast. The
	 * post carries the photo, the owner, the signed-in author and the addressee with nickname.
	 */
	private void sendComment() {
		String note = contentEdit.getText().toString().trim();
		if (note.length() == 0) {
			Utils.showToast(this, getString(R.string.canot_be_null));
		} else if (note.length() > MAX_LENGTH) {
			Utils.showToast(this, getString(R.string.content_toomuch));
		} else if (!sending) {
			sending = true;
			UserInfo me = AppPrefs.getUserInfo(this);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", type);
			params.put("pid", photoId);
			params.put("fuid", ownerId);
			params.put("auid", me.getUserId());
			params.put("anickname", me.getNickname());
			params.put("buid", targetId);
			params.put("bnickname", targetNickname);
			params.put("note", note);
			addTask(new ServiceRequest(10051, params), this);
			Utils.showProgressDialog(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			sendComment();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Reset for any reply code, so a failed send can be tried again.
		sending = false;
		Utils.dismissProgressDialog(this);
		RequestDispatcher.unregisterActivity(this);
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		// Only a 10051 reply counts. On success the screen closes with RESULT_OK; otherwise the
		// server message is shown and the text is kept.
		if (map != null && (Integer) params[0] == 10051) {
			if ((Integer) map.get(ApiEndpoints.statusCodeKey) == ApiEndpoints.successCode) {
				Utils.showToast(this, getString(R.string.discuss_succ));
				setResult(RESULT_OK);
				finish();
			} else {
				Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			}
		}
	}
}
