/*
 * Lets the user edit a short text and share it to Weibo or QQ, choosing the route from the integer
 * type in the launching intent's extras: types 1, 2, 3 and 7 go through the Weibo OAuth client,
 * and types 4, 5, 6 and 8 go through the Tencent Qzone share. onCreate reads the extras, init
 * binds the views and a watcher that keeps a live character count, and the send button calls
 * shareToWeibo or shareToQq. Weibo results return through the AuthCallback methods onSuccess and
 * onError2, and QQ results through an IUiListener; each path shows a toast picked by type and then
 * finishes the activity.
 */
package com.alsania.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.oauth.OAuthClient;
import com.alsania.oauth.OAuthException;
import com.alsania.oauth.RequestParams;
import com.alsania.oauth.Token;
import com.alsania.oauth.WeiboClient;
import com.alsania.share.QzoneShare;
import com.alsania.share.ShareParams;
import com.alsania.share.TextEncoder;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Random;

public class ExposureSelfActivity extends BaseActivity implements
		OAuthClient.AuthCallback {

	private String content = "";
	/**
	 * Selects both the share target and the title and toast text; a value outside 1 to 8 leaves
	 * the title unchanged and makes the send button do nothing.
	 */
	private int shareType;
	private String accessToken;
	private String openId;
	private String picUrl;
	private int errorCode;
	/**
	 * Index into ProfileConstants.playShareTexts. It is redrawn from 0 to 3 on each Weibo error
	 * and read by shareToWeibo only when retryCount is above zero.
	 */
	private int randomIndex;
	private Tencent tencent;
	private Button navLeftButton;
	private TextView titleView;
	private Button navRightButton;
	private EditText contentEdit;
	private TextView textCountView;
	private ImageView clearView;
	private int maxLength = 140;// 最大输入长度
	/**
	 * Handles both navigation buttons; the right one is the send action, and the text watcher
	 * enables or disables it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				ExposureSelfActivity.this.finish();
				break;
			case R.id.btn_nav_right:
				if (shareType == 1 || shareType == 2 || shareType == 3 || shareType == 7) { // 微博
					shareToWeibo();
				} else if(shareType == 4 || shareType == 5 || shareType == 6 || shareType == 8) {
					shareToQq();
				}
				break;
			}
		}
	};
	/**
	 * Recomputes the counter from the whole field on every change rather than from the change
	 * arguments, so pasted text and the initial setText in onCreate are counted the same way.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		// 文本框输入文字时触发
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int remainNum;
			int length = contentEdit.getText().toString().length();
			// Over the limit, the counter shows in red how many characters must be deleted, and
			// sending is blocked; for example, 150 characters shows 10. At or under the limit it
			// shows what remains; for example, 100 characters shows 40 in white.
			if (length > maxLength) {
				remainNum = length - maxLength;
				textCountView.setTextColor(Color.RED);
				if(navRightButton.isEnabled()) {
					navRightButton.setEnabled(false);
				}
			} else {
				remainNum = maxLength - length;
				textCountView.setTextColor(Color.WHITE);
				if (!navRightButton.isEnabled())
					navRightButton.setEnabled(true);
			}
			textCountView.setText(String.valueOf(remainNum));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_photo_act);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// Assumes the intent carries extras. Every key is optional, and a missing one keeps the
		// field default: empty content, type 0, and a null token, openid and picture URL.
		Bundle args = this.getIntent().getExtras();
		if(args.containsKey("content"))
			content = args.getString("content");
		if(args.containsKey("type")) {
			shareType = args.getInt("type");
		}
		if (args.containsKey("token"))
			accessToken = args.getString("token");
		if (args.containsKey("openid"))
			openId = args.getString("openid");
		if(args.containsKey("picurl")) {
			picUrl = args.getString("picurl");
		}
		// init must run first because it assigns contentEdit and attaches the watcher. Setting the
		// text afterwards also fires the watcher, so the counter and send button match the preset
		// content at once.
		init();
		contentEdit.setText(content);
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
		// Expects at least two params, an Integer and then a HashMap, or the casts throw. The
		// values go unused after the casts, and the only effect is closing the progress dialog.
		int what = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> _data = (HashMap<String, Object>) params[1];
		Utils.dismissProgressDialog(this);
	}

	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		// Types 7 and 8 match neither branch and keep the layout's default title.
		if(shareType == 1 || shareType == 4) {
			titleView.setText(R.string.notification_exposure);
		} else if(shareType == 2 || shareType == 3 || shareType == 5 || shareType == 6) {
			titleView.setText(R.string.notification_askvote);
		}
		navRightButton.setText(R.string.chat_send_button);
		navRightButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(clickListener);
		navRightButton.setOnClickListener(clickListener);
		contentEdit = (EditText) findViewById(R.id.et_share_photo_content);
		textCountView = (TextView) findViewById(R.id.tv_share_photo_textnum);
		clearView = (ImageView) findViewById(R.id.iv_share_photo_clear);
		contentEdit.addTextChangedListener(textWatcher);
		textCountView.setText(String.valueOf(maxLength));
		clearView.setVisibility(View.GONE);
	}

	/**
	 * Read and written both by the resend thread and by the main thread; only the 20016 branch of
	 * onError2 resets it to zero.
	 */
	private int retryCount = 0; // 微博发送失败后的重试次数

	@Override
	public void onSuccess(String response) {
		// The toast is posted with runOnUiThread so it appears on the main thread whatever thread
		// delivers the callback; finish is requested both inside the posted task and right after
		// posting it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (shareType == 1) { // 微博曝光
					Toast.makeText(ExposureSelfActivity.this,
							R.string.exposure_success,
							ProfileConstants.maxCount).show();
				} else if(shareType == 2 || shareType == 3){ // 微博拉票
					Toast.makeText(ExposureSelfActivity.this,
							R.string.activity_askvote_success,
							ProfileConstants.maxCount).show();
				} else if(shareType == 7 || shareType == 8) { // 拉人气
					Toast.makeText(ExposureSelfActivity.this, "拉人气成功", ProfileConstants.maxCount).show();
				}
				finish();
			}
		});
		finish();
	}

	@Override
	public void onError2(OAuthException e) {
		errorCode = e.getCode();
		// A fresh index from 0 to 3 is drawn on every error, so each resend can pick a different
		// template.
		randomIndex = new Random().nextInt(4);
		// Only code 20019 starts a background resend, capped at five for this activity instance;
		// every other code just shows a toast.
		if (errorCode == 20019) { // 重复的内容
			new Thread(new Runnable() {

				@Override
				public void run() {
					// retryCount is checked before shareToWeibo and incremented after it, so the
					// first resend still sees 0 and sends the edited text unchanged. From the
					// second resend on, shareToWeibo swaps in a template; counts 0 through 4 allow
					// five resends, and the last four are templated.
					if (retryCount < 5) {
						shareToWeibo();
						retryCount++;
					}
				}

			}).start();
		} else if (errorCode == 20016) { // 发送过于频繁
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ExposureSelfActivity.this,
							R.string.share_so_ofen, ProfileConstants.maxCount)
							.show();
					// Resetting clears the resend budget, so a later Weibo send starts again from
					// the user's own text.
					retryCount = 0;
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ExposureSelfActivity.this,
							R.string.chat_fail_state, ProfileConstants.maxCount)
							.show();
				}
			});
		}
		DebugLog.logDebug("share_error", e.getMessage());
		// finish is requested for every error code, including the one that has just started a
		// background resend.
		finish();
	}

	// 分享到微博
	private void shareToWeibo() {
		final WeiboClient client = WeiboClient.getInstance();
		try {
			// The shared client's token is checked first; a null token or an empty access token
			// stops the send with a toast before any text is read.
			Token t = client.getToken();
			if (t == null) {
				Toast.makeText(ExposureSelfActivity.this,
						R.string.chat_fail_state, ProfileConstants.maxCount)
						.show();
				return;
			}
			if (TextUtils.isEmpty(t.getAccessToken())) {
				Toast.makeText(this, R.string.please_aouth,
						ProfileConstants.maxCount).show();
				return;
			}
			content = contentEdit.getText().toString();
			String nickName = AppPrefs.getUserInfo(this).getNickname();
			// Only on a resend: the user's text is replaced by a template formatted with the
			// stored nickname.
			if (retryCount > 0) {
				// 失败则选一个文案重发
				content = String.format(
						ProfileConstants.playShareTexts[randomIndex],
						nickName);
			}
			// A null or empty picture URL sends a plain status on the calling thread; otherwise
			// the status and URL are sent from a new thread. In both cases the text gets the
			// lookPrefixText suffix and a source tag with the digit 1, where the QQ path uses 4.
			if (picUrl == null || "".equals(picUrl)) {
				postStatus(
						client,
						WeiboClient.getAppKey(),
						content
								+ ProfileConstants.lookPrefixText
								+ "1   (来自@示例团队 ）", "", "");
			} else { // 有图片链接时一并发送
				new Thread() {

					@Override
					public void run() {
						try {
							postStatusWithUrl(
									client,
									WeiboClient.getAppKey(),
									content
											+ ProfileConstants.lookPrefixText
											+ "1   (来自@示例团队 ）", picUrl,
									"", "");
						} catch (OAuthException e) {
							e.printStackTrace();
						}
					}

				}.start();
			}

		} catch (OAuthException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds the form for the status update endpoint and hands it to a new OAuthClient, with this
	 * activity as the AuthCallback, so the outcome arrives in onSuccess or onError2.
	 */
	private void postStatus(WeiboClient client, String source, String txt,
			String lon, String lat) throws OAuthException {
		RequestParams params = new RequestParams();
		params.add("source", source);
		params.add("status", txt);

		// Coordinates are added only when non-empty; shareToWeibo always passes empty strings, so
		// this class never sends them.
		if (!TextUtils.isEmpty(lon))
			params.add("long", lon);
		if (!TextUtils.isEmpty(lat))
			params.add("lat", lat);

		String url = WeiboClient.API_BASE_URL + "statuses/update.json";
		OAuthClient oc = new OAuthClient(client);
		oc.login(this, url, params, "POST", this);
	}

	// url upload
	private void postStatusWithUrl(WeiboClient client, String source,
			String txt, String u, String lon, String lat) throws OAuthException {
		// Same as postStatus, plus the url parameter, but aimed at the upload_url_text endpoint.
		RequestParams params = new RequestParams();
		params.add("source", source);
		params.add("status", txt);
		params.add("url", u);

		if (!TextUtils.isEmpty(lon))
			params.add("long", lon);
		if (!TextUtils.isEmpty(lat))
			params.add("lat", lat);

		String url = WeiboClient.API_BASE_URL + "statuses/upload_url_text.json";
		OAuthClient oc = new OAuthClient(client);
		oc.login(this, url, params, "POST", this);
	}

	private void shareToQq() {
		final ShareParams params = new ShareParams();
		content = contentEdit.getText().toString();
		// With an empty field, the send button does nothing for QQ types: there is no share and no
		// toast, and the activity stays open.
		if(!TextUtils.isEmpty(content)) {
			params.setImageUrl(TextEncoder.encode(content + ProfileConstants.lookPrefixText + "4   (来自@示例团队 ）"));
			params.setTitle("Picture");
			params.setSummary(picUrl);
			params.setTargetUrl(picUrl);
			params.setSite(getString(R.string.from_xiuse));
			params.setAppName(ProfileConstants.downloadUrl);
			String qqContent = content + ProfileConstants.lookPrefixText + "4   (来自@示例团队 ）";
			// Both completion and error toast by type and finish; cancel does neither, so the
			// screen stays open for another try.
			IUiListener listener = new IUiListener(){

				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(Object response) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(shareType == 4) {
								Utils.showToast(getApplicationContext(), R.string.exposure_success);
							} else if(shareType == 5 || shareType == 6) {
								Utils.showToast(getApplicationContext(), R.string.activity_askvote_success);
							} else if(shareType == 7 || shareType == 8) {
								Toast.makeText(ExposureSelfActivity.this, "拉人气成功", ProfileConstants.maxCount).show();
							}
							finish();
						}
					});
				}

				@Override
				public void onError(UiError error) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(shareType == 4) {
								Utils.showToast(getApplicationContext(), R.string.exposure_failed);
							} else if(shareType == 5 || shareType == 6) {
								Utils.showToast(getApplicationContext(), R.string.ask_vote_faild);
							} else if(shareType == 7 || shareType == 8) {
								Toast.makeText(ExposureSelfActivity.this, "拉人气失败", ProfileConstants.maxCount).show();
							}
							finish();
						}
					});
				}
			};	
			// Sends the picture URL and the suffixed text through the Tencent instance created in
			// onCreate, and the listener above receives the result.
			QzoneShare.shareToQzone(this, tencent, picUrl, qqContent, listener);
		}
	}
}
