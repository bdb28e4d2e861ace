/*
 * Lets the user edit a caption and share it with a picture to one of several targets, chosen by
 * the "shareto" extra that onCreate reads. The send button dispatches on that target. Targets 1
 * and 2 first make sure a stored Tencent login exists through shareAfterAuth, then go to
 * QzoneShare or to QzonePhotoUploader. Targets 3 and 4 send a webpage with a thumbnail through
 * WeixinShare. Target 5 runs Weibo SSO, whose login callbacks lead to shareFromLocal and an
 * OAuthClient upload. Result callbacks show a toast and usually finish the activity, and certain
 * failure codes retry with a template caption, counted in the shared retryCount field.
 */
package com.alsania.ui.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.OAuthClient;
import com.alsania.oauth.OAuthException;
import com.alsania.oauth.RequestParams;
import com.alsania.oauth.WeiboClient;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.share.QzonePhotoUploader;
import com.alsania.share.QzoneShare;
import com.alsania.share.ShareListener;
import com.alsania.share.ShareParams;
import com.alsania.share.weixin.WeixinShare;
import com.alsania.service.RequestDispatcher;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.StreamUtil;
import com.alsania.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class SharePhotoActivity extends BaseActivity implements
		WeixinShare.WeixinShareListener,OAuthClient.AuthCallback,LoginListener {
	private Button navLeftButton;
	private TextView titleView;
	private Button navRightButton;
	/**
	 * Caption text. It starts as the "content" extra, init puts it into the edit box, and every
	 * send re-reads it from the box, where a retry may replace it with a template text.
	 */
	private String content = "";
	/**
	 * Picture source. An empty value means the bundled share_img.jpg copied into the cache dir.
	 * shareFromLocal sends a value starting with "http" as a URL and any other value as a local
	 * file path, while shareImageToWeibo downloads any non-empty value with java.net.URL.
	 */
	private String picUrl = "";
	/**
	 * Appended to the caption in place of the generated link suffix, but only when hasHiddenInfo
	 * is true.
	 */
	private String hiddenInfo;
	/**
	 * Target from the "shareto" extra: 1 QzoneShare, 2 QzonePhotoUploader via shareImageToWeibo, 3
	 * and 4 WeixinShare, 5 Weibo SSO. For any other value the send button starts nothing.
	 */
	private int shareTo;
	private EditText contentEdit;
	private TextView textCountView;
	private ImageView clearImage;
	/**
	 * 140 unless the "maxnum" extra overrides it; the text watcher disables sending while the
	 * caption is longer.
	 */
	private int maxTextLength = 140;
	/**
	 * Index 0..3 drawn in onError2 and read by shareFromLocal, so each template array it indexes
	 * needs at least four entries.
	 */
	private int templateIndex;
	private Tencent tencentApi;
	private int taskId = 0;
	/**
	 * From the "type" extra; it is passed to shareCallBack, and shareToQzone uses it to pick a
	 * toast.
	 */
	private int shareType = 1;
	private boolean isSending = false;
	private WeiboClient weiboClient;
	/**
	 * Kept in a field so onActivityResult can forward results to it; it stays null until
	 * initWeiboSso runs.
	 */
	private com.sina.weibo.sdk.a.a.a_2 weiboSsoHandler;
	private com.sina.weibo.sdk.a.a_2 weiboAuth;
	private int errorCode;
	private boolean hasHiddenInfo;
	/**
	 * These pick the template array on retries: gender splits the female arrays from the others,
	 * and currentType 0 or 1 picks one of the pair. Any other currentType keeps the user's text.
	 */
	private int currentType, gender;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				SharePhotoActivity.this.finish();
				break;
			case R.id.btn_nav_right:
				// The flag stops a second press from re-entering while the switch below runs.
				if (!isSending) {
					isSending = true;
					switch (shareTo) {
					case 1:
						shareAfterAuth();
						break;
					case 2:
						shareAfterAuth();
						break;
					case 3:
						// Both Weixin targets use the same thumbnail from loadShareImage, which is
						// null if decoding failed, and send the caption as both title and
						// description. They differ only in the first argument and in the digit
						// appended to searchUrlPrefix (6 versus 5).
						byte[] thumbData = loadShareImage();
						WeixinShare.getInstance(SharePhotoActivity.this)
								.shareWebpage(1, content, content, thumbData,
										ProfileConstants.searchUrlPrefix + 6);
						break;
					case 4:
						byte[] thumbData2 = loadShareImage();
						WeixinShare.getInstance(SharePhotoActivity.this)
								.shareWebpage(0, content, content, thumbData2,
										ProfileConstants.searchUrlPrefix + 5);
						break;
					case 5:
						// The share itself happens later, in onLoginCompleted or
						// onAlreadyLoggedIn.
						initWeiboSso();
						break;
					default:
						break;
					}
					// Each branch only starts work that completes in callbacks, so the flag is
					// cleared as soon as the switch returns.
					isSending = false;
				}
				break;
			}
		}

	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// With the limit at 140, a 150-character text shows "10" in red and disables the
			// button, and a 100-character text shows "40" in white.
			String con = contentEdit.getText().toString();
			int length = con.length();
			if (length <= maxTextLength) {
				textCountView.setText(String.valueOf(maxTextLength - length));
				textCountView.setTextColor(Color.WHITE);
				if (!navRightButton.isEnabled()) {
					navRightButton.setEnabled(true);
				}
			} else {
				textCountView.setText(String.valueOf(length - maxTextLength));
				textCountView.setTextColor(Color.RED);
				if (navRightButton.isEnabled()) {
					navRightButton.setEnabled(false);
				}
			}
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
	public void init() {
		weiboClient = WeiboClient.getInstance("YOUR_WEIBO_APP_KEY");
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		navLeftButton
				.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
		titleView.setText(R.string.share_bigphoto_menu);
		navRightButton.setText(R.string.chat_send_button);
		navRightButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(clickListener);
		navRightButton.setOnClickListener(clickListener);
		contentEdit = (EditText) findViewById(R.id.et_share_photo_content);
		textCountView = (TextView) findViewById(R.id.tv_share_photo_textnum);
		clearImage = (ImageView) findViewById(R.id.iv_share_photo_clear);
		// The watcher reads textCountView and navRightButton, so they are looked up before the
		// listener is attached, and it is attached before setText so the initial content updates
		// the counter.
		contentEdit.addTextChangedListener(textWatcher);
		textCountView.setText(String.valueOf(maxTextLength));
		clearImage.setVisibility(View.GONE);
		contentEdit.setText(content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// tencentApi is created in onCreate before init, so it is never null here; forwarding lets
		// the login started in shareAfterAuth reach its IUiListener.
		tencentApi.onActivityResult(requestCode, resultCode, data);
		// The handler exists only after initWeiboSso has run.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.a(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_photo_act);
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		// The launching intent must carry extras; bundle is used without a null check.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("content")) {
			content = bundle.getString("content");
		}
		if (bundle.containsKey("picurl")) {
			picUrl = bundle.getString("picurl");
		}
		if (bundle.containsKey("shareto")) {
			shareTo = bundle.getInt("shareto");
		}
		if (bundle.containsKey("taskID")) {
			taskId = bundle.getInt("taskID");
		}
		if (bundle.containsKey("type")) {
			shareType = bundle.getInt("type");
		}
		if (bundle.containsKey("currentType")) {
			currentType = bundle.getInt("currentType");
		}
		if (bundle.containsKey("gender")) {
			gender = bundle.getInt("gender");
		}
		if (bundle.containsKey("maxnum")) {
			maxTextLength = bundle.getInt("maxnum");
		}
		if (bundle.containsKey("hidden_info")) {
			hiddenInfo = bundle.getString("hidden_info");
		}
		// WeixinShare is only set up for the two targets that use it on send.
		if (shareTo == 4
				|| shareTo == 3) {
			WeixinShare.getInstance(this).initApi(this);
			WeixinShare.getInstance(this).setListener(this);
			WeixinShare.getInstance(this).setActivity(this);
		}
		// Hidden info counts only when currentType is 1 and the extra is non-empty. Otherwise
		// senders append a generated link suffix and may switch to templates on retry.
		this.hasHiddenInfo = (currentType == 1 && !TextUtils
				.isEmpty(hiddenInfo));
		// init runs last, so the edit box receives the caption already read from the extras.
		init();
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog that onStart2 may have left open.
		Utils.dismissProgressDialog(this);
		super.onDestroy();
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
	public void onFailure() {
		// These callbacks may arrive off the UI thread, so all UI work is posted with
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.dismissProgressDialog(SharePhotoActivity.this);
			}
		});
	}

	@Override
	public void onStart2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showProgressDialog(SharePhotoActivity.this);
			}
		});
	}

	@Override
	public void onBusy() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(),
						R.string.shareing_wait, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts the caption plus a picture file path to the Weibo upload endpoint. Passing this
	 * activity as the callback makes results arrive in onSuccess or onError2.
	 */
	private void uploadStatusWithPic(WeiboClient client, String appKey,
			String status, String longitude, String latitude, String pic) {
		RequestParams params = new RequestParams();
		params.add("source", appKey);
		params.add("status", status);
		params.add("pic", pic);
		// Coordinates are added only when non-empty; the shown callers always pass "", so they are
		// left out.
		if (!TextUtils.isEmpty(longitude))
			params.add("long", longitude);
		if (!TextUtils.isEmpty(latitude))
			params.add("lat", latitude);
		if (!TextUtils.isEmpty(longitude))
			params.add("long", longitude);
		if (!TextUtils.isEmpty(latitude))
			params.add("lat", latitude);
		new OAuthClient(client).login(this,
				WeiboClient.UPLOAD_BASE_URL + "statuses/upload.json", params, "POST", this);
	}

	/**
	 * Like uploadStatusWithPic, but it sends a picture URL to a different endpoint on the API
	 * base.
	 */
	private void uploadStatusWithUrl(WeiboClient client, String appKey,
			String status, String url, String longitude, String latitude) {
		DebugLog.logVerbose("SharePhotoActivity", "upload:mIsSending = true;");
		RequestParams params = new RequestParams();
		params.add("source", appKey);
		params.add("status", status);
		params.add("url", url);
		if (!TextUtils.isEmpty(longitude))
			params.add("long", longitude);
		if (!TextUtils.isEmpty(latitude))
			params.add("lat", latitude);
		String wbShareUrl = WeiboClient.API_BASE_URL + "statuses/upload_url_text.json";
		new OAuthClient(client).login(this,
				wbShareUrl, params, "POST", this);
	}

	/**
	 * Both login outcomes continue the same way, so a fresh SSO and an existing session share the
	 * upload path.
	 */
	@Override
	public void onLoginCompleted(final WeiboLoginManager mgr) {
		shareFromLocal();

	}

	@Override
	public void onAlreadyLoggedIn(final WeiboLoginManager mgr) {
		shareFromLocal();
	}

	/**
	 * Builds a JPEG thumbnail from the bundled share_img.jpg, never from picUrl. Any exception
	 * leaves the result null.
	 */
	private byte[] loadShareImage() {
		File file = new File(getCacheDir(), "share_img.jpg");
		// The asset is copied into the cache dir once and then reused by every sender.
		if (!file.exists()) {
			try {
				StreamUtil.copyToFile(getAssets().open("share_img.jpg"), file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		byte[] thumbData = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Sampling halves each side before scaling, so a 600x600 file decodes as 300x300 and
			// is then scaled to 150x150.
			opts.inSampleSize = 2;
			Bitmap bmpNew = BitmapFactory
					.decodeFile(file.getAbsolutePath(), opts);
			// A failed decode makes bmpNew null, this call throws, and the catch returns null.
			Bitmap bmpThumb = Bitmap.createScaledBitmap(bmpNew, 150, 150, true);
			if (bmpNew != null) {
				bmpNew.recycle();
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmpThumb.compress(Bitmap.CompressFormat.JPEG, 70, output);
			if (bmpThumb != null) {
				bmpThumb.recycle();
			}
			thumbData = output.toByteArray();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return thumbData;
	}

	/**
	 * Reuses a stored Tencent login from slot 2 when it is still valid; otherwise it logs in again
	 * and saves the new token before sharing to target 1 or 2.
	 */
	private void shareAfterAuth() {
		LoginInfoStore infoStore = LoginInfoStore.getInstance();
		HashMap<Object, Object> map = infoStore
				.getLoginInfo(2);
		String openId = (String) map.get("account");
		String accessToken = (String) map.get("accesstoken");
		String expireTime = (String) map.get("expiretime");
		// Short-circuiting means expireTime is parsed only when account and token are present, and
		// then it must hold a millisecond timestamp.
		if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken) || Long.parseLong(expireTime) <= System.currentTimeMillis()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onComplete(Object response) {
					JSONObject values = (JSONObject) response;
					String openId = values.optString("openid");
					String accessToken = values.optString("access_token");
					// expires_in is in seconds. A value of 7776000 stores now plus 7,776,000,000
					// ms, while 0 gives an expiry already reached by the next check, which reports
					// failure.
					String expires = values.optLong("expires_in")
							* 1000
							+ System.currentTimeMillis() + "";
					if (TextUtils.isEmpty(accessToken)
							|| TextUtils.isEmpty(openId)
							|| Long.parseLong(expires) <= System
									.currentTimeMillis()) {
						Toast.makeText(getApplicationContext(),
								R.string.author_fail, Toast.LENGTH_SHORT)
								.show();
					} else {
						LoginInfoStore infoStore = LoginInfoStore.getInstance();
						// The login is saved before sharing, so the next send takes the else
						// branch without a login.
						infoStore.saveThirdPartyLogin(
								2, openId,
								accessToken, expires + "");
						switch (shareTo) {
						case 1:
							shareToQzone(accessToken, openId);
							break;
						case 2:
							shareImageToWeibo(accessToken, openId);
							break;
						default:
							break;
						}
					}
				}

				@Override
				public void onError(UiError error) {
					Toast.makeText(getApplicationContext(),
							R.string.author_fail, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					Toast.makeText(getApplicationContext(),
							R.string.author_cancel, Toast.LENGTH_SHORT).show();
				}
			};
			// Logging out first forces a fresh login instead of reusing the rejected session.
			tencentApi.logout(this);
			tencentApi
					.login(SharePhotoActivity.this,
							"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
							listener);
		} else {
			switch (shareTo) {
			case 1:
				shareToQzone(accessToken, openId);
				break;
			case 2:
				shareImageToWeibo(accessToken, openId);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the caption and picUrl through QzoneShare. An empty caption returns without any
	 * message and leaves the activity open.
	 */
	private void shareToQzone(String accessToken, String openId) {
		ShareParams param = new ShareParams();
		content = contentEdit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			String con = "";
			if (hasHiddenInfo) {
				con = content + hiddenInfo;
			} else {
				// The suffix is lookPrefixText, the digit 4, "&t=", a random 0..999 and a fixed
				// trailing text. With 37 drawn, it ends "4&t=37" followed by that text.
				int randomInt = new Random().nextInt(1000);
				con = content + ProfileConstants.lookPrefixText + 4 + "&t=" + randomInt + "   (来自@示例账号 ）";
			}
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError error) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only share types 4, 5/6 and 7/8 show a toast; every type then
							// finishes the activity.
							if (shareType == 4) {// 曝光
								Utils.showToast(getApplicationContext(),
										R.string.exposure_failed);
							} else if (shareType == 5
									|| shareType == 6) {
								Utils.showToast(getApplicationContext(),
										R.string.ask_vote_faild);
							} else if (shareType == 7
									|| shareType == 8) {
								Toast.makeText(SharePhotoActivity.this,
										"分享失败", ProfileConstants.maxCount).show();
							}
							SharePhotoActivity.this.finish();
						}
					});

				}

				@Override
				public void onComplete(Object response) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (shareType == 4) {// 曝光
								Utils.showToast(getApplicationContext(),
										R.string.exposure_success);
							} else if (shareType == 5
									|| shareType == 6) {
								Utils.showToast(getApplicationContext(),
										R.string.activity_askvote_success);
							} else if (shareType == 7
									|| shareType == 8) {
								Toast.makeText(SharePhotoActivity.this,
										"分享成功", ProfileConstants.maxCount).show();
							}
							SharePhotoActivity.this.finish();
						}
					});
				}

				// Cancelling keeps the activity open so the user can send again.
				@Override
				public void onCancel() {
				}

			};

			QzoneShare.shareToQzone(this, tencentApi, picUrl, con, listener);
		}
	}

	/**
	 * Uploads the caption and a picture through QzonePhotoUploader on a new background thread.
	 * Retries come back here through shareAfterAuth.
	 */
	public void shareImageToWeibo(final String accessToken, final String openId) {
		content = contentEdit.getText().toString();
		// On retries the caption becomes a template chosen by retry_templateIndex, which onFailure
		// sets to 0..3.
		if (!hasHiddenInfo && retryCount > 0) {
			if (gender == ProfileConstants.genderFemale) {
				switch (currentType) {
				case 0:
					content = ProfileConstants.showcaseTexts[retry_templateIndex];
					break;
				case 1:
					content = ProfileConstants.girlShareTexts[retry_templateIndex];
					break;
				default:
					break;
				}
			} else {
				switch (currentType) {
				case 0:
					content = ProfileConstants.useShareTexts[retry_templateIndex];
					break;
				case 1:
					content = ProfileConstants.guyShareTexts[retry_templateIndex];
					break;
				default:
					break;
				}
			}
		}
		// An empty caption, even after template lookup, sends nothing.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		new Thread() {
			// attempts belongs to this thread object. Each retry runs through shareAfterAuth and
			// creates a new thread whose attempts starts at 0, so retryCount is what bounds
			// retries.
			private int attempts = 0;

			public void run() {
				InputStream bitmapInput = null;
				if (TextUtils.isEmpty(picUrl)) {
					File file = new File(getCacheDir(), "share_img.jpg");
					if (!file.exists()) {
						try {
							StreamUtil.copyToFile(getAssets().open(
									"share_img.jpg"), file);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					uploadImage(accessToken, openId, file);
				} else {
					// Any earlier download is deleted, and the picture is copied in 1 KB chunks
					// into the cache file.
					File file = new File(getCacheDir(), "chche.jpg");
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream output = null;
					try {
						URL url = new URL(picUrl);
						bitmapInput = url.openStream();
						output = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int length = 0;
						while ((length = bitmapInput.read(buffer)) != -1) {
							output.write(buffer, 0, length);
						}
						// The upload starts only after the whole stream is copied. A failed
						// download is only printed, with no toast and no finish.
						uploadImage(accessToken, openId, file);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (bitmapInput != null) {
								bitmapInput.close();
							}

							if (output != null) {
								output.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			private void uploadImage(String accessToken, String openId,
					File file) {
				ShareListener listener = new ShareListener() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Login type 1 reports 11, and any other login type reports 511.
								int type = AppPrefs.getUserInfo(
										getApplicationContext()).getLoginType() == 1 ? 11 : 511;
								shareCallBack(
										type,
										SharePhotoActivity.this,
										taskId,
										shareType);
								statusMessage = getString(R.string.share_success);
								Toast.makeText(getApplicationContext(),
										statusMessage, Toast.LENGTH_SHORT)
										.show();
								SharePhotoActivity.this.finish();
							}
						});
					}

					@Override
					public void onFailure(int errorCode) {
						// Codes 13 and 67 without hidden info are retried 1.5 s later through
						// shareAfterAuth, with a new template index, up to five times. new Handler()
						// needs a Looper on the thread that calls onFailure.
						if ((errorCode == 13 || errorCode == 67)
								&& !hasHiddenInfo && retryCount < 5) {
							// Retry with another template text
							retry_templateIndex = new Random().nextInt(4);
							retryCount++;
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (attempts < 5) {
										shareAfterAuth();
										attempts++;
									}
								}
							}, 1500);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									statusMessage = getString(R.string.share_fail);
									Toast.makeText(getApplicationContext(),
											statusMessage, Toast.LENGTH_SHORT).show();
									attempts = 0;
									SharePhotoActivity.this.finish();
								}
							});
						}
					}
				};
				// Hidden info replaces the suffix, which here uses the digit 2 with a random "&t="
				// value.
				if (hasHiddenInfo) {
					QzonePhotoUploader.uploadPhoto(content + hiddenInfo, file,
							openId, accessToken, listener);
				} else {
					int randomInt = new Random().nextInt(1000);
					QzonePhotoUploader.uploadPhoto( content
							+ ProfileConstants.lookPrefixText + 2 + "&t=" + randomInt
							+ "   (来自@示例账号 ）", file, openId,
							accessToken, listener);
				}
			}

		}.start();
	}

	/**
	 * retryCount is shared by the Weibo error path and the photo upload failure path. It resets to
	 * 0 only when onError2 gives up.
	 */
	private int retryCount = 0, retry_templateIndex;
	String statusMessage;
	@Override
	public void onError2(OAuthException e) {
		DebugLog.logVerbose("SharePhotoActivity", "onError:mIsSending = false;");
		errorCode = e.getCode();
		// Drawn on every error, even when no retry follows, and read by shareFromLocal on the next
		// send.
		templateIndex = new Random().nextInt(4);
		isSending = false;
		// Without hidden info, code 20019 re-runs Weibo SSO on the UI thread while retryCount is
		// below 5. A positive retryCount then makes shareFromLocal switch to a template text.
		final boolean retrying = errorCode == 20019 && !hasHiddenInfo && retryCount < 5;
		if (retrying) {
			// Authorize again and resend with a template text
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because the runnable runs later than the check in onError2.
					if (retryCount < 5) {
						retryCount++;
						initWeiboSso();
					}
				}
			});
		} else if (errorCode == 20016) {
			// Code 20016 shows share_so_ofen and every other non-retried code shows share_fail.
			// Both reset retryCount so the next send starts fresh.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SharePhotoActivity.this,
							R.string.share_so_ofen, ProfileConstants.maxCount).show();
					retryCount = 0;
				}
			});
		} else	{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SharePhotoActivity.this,
							R.string.share_fail, ProfileConstants.maxCount).show();
					retryCount = 0;
				}
			});
		}
		DebugLog.logInfo("share_error", e.getMessage());
		// On a retry the activity stays alive, so the SSO result can come back through
		// onActivityResult.
		if (!retrying) {
			SharePhotoActivity.this.finish();
		}

	}

	/**
	 * Starts Weibo SSO with this activity as listener. The handler is stored in weiboSsoHandler
	 * before authorize so onActivityResult can forward results to it.
	 */
	private void initWeiboSso() {
		weiboAuth = new com.sina.weibo.sdk.a.a_2(
				this,
				"YOUR_WEIBO_APP_KEY",
				"http://www.app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		weiboSsoHandler = new com.sina.weibo.sdk.a.a.a_2(
				SharePhotoActivity.this, weiboAuth);
		WeiboLoginManager weiboLoginManager = new WeiboLoginManager(SharePhotoActivity.this,
				100, SharePhotoActivity.this,
				weiboSsoHandler);
		weiboLoginManager.authorize();
	}

	/**
	 * Sends the caption to Weibo once login is done. It needs an app key in the client config and
	 * swaps in a template (templateIndex) on retries when there is no hidden info.
	 */
	private void shareFromLocal() {
		WeiboClient client = WeiboClient.getInstance();
		try {
			if (!TextUtils.isEmpty(client.getConfig().getAppKey())) {
				content = contentEdit.getText().toString();
				if (!hasHiddenInfo&&retryCount>0) {
					if (gender == ProfileConstants.genderFemale) {
						switch (currentType) {
						case 0:
							content = ProfileConstants.showcaseTexts[templateIndex];
							break;
						case 1:
							content = ProfileConstants.girlShareTexts[templateIndex];
							break;
						default:
							break;
						}
					} else {
						switch (currentType) {
						case 0:
							content = ProfileConstants.useShareTexts[templateIndex];
							break;
						case 1:
							content = ProfileConstants.guyShareTexts[templateIndex];
							break;
						default:
							break;
						}
					}
				}
				if (!TextUtils.isEmpty(content)) {
					// With no picUrl, the cached asset is uploaded from the calling thread.
					if (TextUtils.isEmpty(picUrl)) {
						File file = new File(getCacheDir(), "share_img.jpg");
						if (!file.exists()) {
							try {
								StreamUtil.copyToFile(
										getAssets().open("share_img.jpg"), file);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if(hasHiddenInfo){
							uploadStatusWithPic(client,
									client.getConfig().getAppKey(), content+hiddenInfo,
									"", "", file.getAbsolutePath());
						}else{
							// This suffix uses the digit 1 and has no random "&t=" part.
							uploadStatusWithPic(client,
									client.getConfig().getAppKey(), content
									+ ProfileConstants.lookPrefixText + 1+"   (来自@示例账号 ）", "", "",
									file.getAbsolutePath());
						}
					} else {
						// Set again before the background send; onSuccess and onError2 clear it.
						isSending = true;
						final WeiboClient currentClient = client;
						new Thread() {

							public void run() {
								try {
									// startsWith("http") also matches "https" URLs, which go out
									// as a URL; any other value is uploaded as a file path.
									if (picUrl.startsWith("http")) {
										if(hasHiddenInfo){
											uploadStatusWithUrl(currentClient,
													currentClient.getConfig().getAppKey(), content+hiddenInfo,
													picUrl, "", "");
										}else{
											uploadStatusWithUrl(currentClient,
													currentClient.getConfig().getAppKey(),
													content
													+ ProfileConstants.lookPrefixText + 1+"   (来自@示例账号 ）",
													picUrl, "", "");
										}
									} else {
										if(hasHiddenInfo){
											uploadStatusWithPic(currentClient,
													currentClient.getConfig().getAppKey(), content + hiddenInfo,
													"", "", picUrl);
										}else{
											uploadStatusWithPic(currentClient,
													currentClient.getConfig().getAppKey(), content
													+ ProfileConstants.lookPrefixText + 1+"   (来自@示例账号 ）", "", "",
													picUrl);
										}
									}
								} catch (OAuthException e) {
									e.printStackTrace();
								}
							}

						}.start();
					}
				}
			} else {
				Toast.makeText(SharePhotoActivity.this, R.string.author_fail,
						ProfileConstants.maxCount).show();
			}
		} catch (OAuthException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(final String content) {
		DebugLog.logVerbose("SharePhotoActivity", "onComplete:mIsSending = false;");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Login type 1 reports 7, and any other login type reports 507.
				int type = AppPrefs.getUserInfo(SharePhotoActivity.this).getLoginType() == 1 ? 7 : 507;
				shareCallBack(type, SharePhotoActivity.this, taskId, shareType);
				Toast.makeText(SharePhotoActivity.this,
						R.string.share_success, ProfileConstants.maxCount).show();
			}
		});
		// The toast runnable is queued before finish is called, so it still runs.
		isSending = false;
		SharePhotoActivity.this.finish();

	}

	@Override
	public void refresh(Object... params) {
		// Unregisters from RequestDispatcher and closes the progress dialog; nothing else here
		// changes state.
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(this);
		((Integer) params[0]).intValue();
		if ((HashMap) params[1] != null) {
		}
	}

}
