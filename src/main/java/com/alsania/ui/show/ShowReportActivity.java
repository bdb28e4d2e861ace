/*
 * Lets the user type a report about a show room or a user and sends it as request 20004 with
 * action 3. The target comes from the optional extras roomid, fuid and nickname, and an fuid of 0
 * means the room itself is reported. addTask is overridden to show a progress dialog with each
 * request. refresh clears the submitting flag, hides the dialog, shows the server message and
 * closes the screen when the status is 0.
 */
package com.alsania.ui.show;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 秀场举报信息
 */
public class ShowReportActivity extends BaseActivity {
	private EditText contentEdit;//内容
	private String nickname;//昵称
	private int targetUid;//目标uid
	private int roomId;//房间id
	/**
	 * Set just before the request is queued and cleared in refresh, so repeated taps on send queue
	 * only one report.
	 */
	private boolean submitting;//是否正在提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_photo_act);
		Bundle bundle = getIntent().getExtras();
		// Missing keys leave roomId and targetUid at 0 and nickname null.
		if (null != bundle) {
			if (bundle.containsKey("roomid"))
				roomId = bundle.getInt("roomid");
			if (bundle.containsKey("fuid"))
				targetUid = bundle.getInt("fuid");
			if (bundle.containsKey("nickname"))
				nickname = bundle.getString("nickname");
		}
		
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void addTask(ServiceRequest request, Context context) {
		// The dialog opened here is closed by refresh when the reply arrives.
		super.addTask(request, context);
		Utils.showProgressDialog(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void init() {
		TextView navTitle = (TextView) findViewById(R.id.tv_nav_title);
		Button navRight = (Button) findViewById(R.id.btn_nav_right);
		navTitle.setText("举报");
		navRight.setText(R.string.chat_send_button);
		
		navRight.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nav_left).setOnClickListener(clickListener);
		findViewById(R.id.btn_nav_right).setOnClickListener(clickListener);
		
		contentEdit = (EditText) findViewById(R.id.et_report_photo_content);
	}

	/**
	 * {@link #submitReport()} 提交举报信息
	 */
	private void submitReport() {
		// Trimming makes whitespace-only input count as empty; toString never returns null, so the
		// equals check is what rejects it.
		String content = contentEdit.getText().toString().trim();
		if (content == null || content.equals("")) {
			Utils.showToast(this, R.string.content_cannot_benull);
			return;
		}
		
		String note;
		// For roomId 88 and content "spam" the note is "举报秀场 ID88：spam"; if no nickname extra was
		// given, string concatenation writes null into the user note.
		if (targetUid == 0) 
			note = "举报秀场 ID" + roomId + "：" + content;
		else
			note = "举报用户" + nickname + "，uid" + targetUid + "：" + content;
		
		// The empty-text check runs before this guard, so a second tap while pending can still
		// show the toast but sends nothing.
		if (!submitting) {
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("roomid", roomId);
			params.put("fuid", targetUid);
			params.put("action", 3);
			params.put("note", note);
			
			submitting = true;
			ServiceRequest request = new ServiceRequest(20004, params);
			addTask(request, this);
		}
	}

	/**
	 * 加入监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    submitReport();
                    break;
            }

        }
    };
    
	
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Reset before reading the result so that even a null reply re-enables sending.
		submitting = false;
		Utils.dismissProgressDialog(this);
		int id = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (null != result) {
			switch (id) {
			case 20004:
				int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
				String message = (String) result.get(ApiEndpoints.messageKey);
				// Only a literal status of 0 closes the screen; any other status only shows the
				// message.
				if (statusCode == 0) {
					Utils.showToast(this, message);
					this.finish();
				} else
					Utils.showToast(this, message);
				break;
			}
		}
		RequestDispatcher.unregisterActivity(this);
	}
}
