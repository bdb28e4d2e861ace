/*
 * Collects a written reason for reporting a photo and sends it as one request, closing the screen
 * once the server accepts it. onCreate reads the photo id and an optional report type from the
 * intent extras before init wires the navigation buttons, so submitReport has both ready. The
 * submitting flag is set when a request is queued and cleared in refresh, so repeated taps cannot
 * queue a second report while one is outstanding.
 */
package com.alsania.ui.photo;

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
 * 举报图片
 *
 */
public class ReportPhotoActivity extends BaseActivity {

	private Button navLeftButton;
	private TextView navTitleView;
	private Button navRightButton;

	private EditText contentEdit;
	private int photoId;
	private int currentType;
	private String extraType = null;// 举报类型
	private boolean submitting = false;
	
	private String reportType = "reportimage";

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navTitleView = (TextView) findViewById(R.id.tv_nav_title);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		navTitleView.setText(R.string.report_reason);
		navRightButton.setText(R.string.chat_send_button);
		navRightButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(clickListener);
		navRightButton.setOnClickListener(clickListener);
		contentEdit = (EditText) findViewById(R.id.et_report_photo_content);
	}
	
	/*
	 * 提交举报
	 */
	private void submitReport() {
		// Text made only of spaces trims to empty and takes the toast branch, so no request is
		// sent.
		String content = contentEdit.getText().toString().trim();
		if(content != null && !content.equals("")) {
			if(!submitting) {
				submitting = true;
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("pid", photoId);
				map.put("note", content);
				// A type from the intent overwrites reportType for this and any later submit;
				// without one, the default "reportimage" is sent.
				if(extraType != null) {
					reportType = extraType;
				}
				map.put("type", reportType);
				// Because addTask is overridden below, queueing the request also shows the
				// progress dialog that refresh later dismisses.
				addTask(new ServiceRequest(10021, map), this);
			}
		} else {
			Utils.showToast(this, R.string.content_cannot_benull);
		}
	}

	/*
	 * 显示加载
	 */
	@Override
	public void addTask(ServiceRequest task, Context context) {
		// Every request from this screen passes through here, so the dialog appears whenever one
		// is queued.
		super.addTask(task, context);
		Utils.showProgressDialog(this);
	}
	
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
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_photo_act);
		Bundle extraBundle = getIntent().getExtras();
		if (extraBundle != null) {
			if (extraBundle.containsKey("pid")) {
				photoId = extraBundle.getInt("pid");
			}
			if(extraBundle.containsKey("type")) {
				extraType = extraBundle.getString("type");
			}
			if (extraBundle.containsKey("currentType")) {
				currentType = extraBundle.getInt("currentType");
			}
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// These resets run for every response, so the flag and dialog are cleared even when the
		// map is null and nothing else is handled.
		submitting = false;
		Utils.dismissProgressDialog(this);
		int action = ((Integer) (params[0])).intValue();
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if (map != null) {
			switch (action) {
			case 10021://提交举报
				int statusCode = ((Integer) map
						.get(ApiEndpoints.statusCodeKey)).intValue();
				// Status 0 shows a success toast and closes the screen; any other code shows the
				// server's message and keeps the typed text, so the user can send again.
				if (statusCode == 0) {
					Utils.showToast(this, R.string.report_send_success);
					finish();
					break;

				} else {
					Utils.showToast(this,
							(String) map.get(ApiEndpoints.messageKey));
					break;
				}
			default:
				break;
			}
		}
		// Unregisters from the dispatcher once the response has been handled, whatever its
		// outcome.
		RequestDispatcher.unregisterActivity(this);
	}
}
