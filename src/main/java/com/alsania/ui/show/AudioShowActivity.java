/*
 * Runs an audio live room screen on top of a cocos2d-x game surface, joining the room over HTTP
 * and then over an XMPP connection. Startup runs in a fixed chain: requestEnterRoom and
 * handleBaseInfo load the stream config, requestRoomInfo gets the room (its reply lands in refresh
 * as action 20001), enterShow joins over XMPP, and startShowTimer starts a one-second heartbeat
 * task plus a periodic sync loop on its own handler thread. Incoming XMPP packets are handed to
 * the UI thread and dispatched by their JSON "type" to the stage, chat and input fragments. Gift
 * animations are queued in a synchronized list and played one at a time by the heartbeat task on
 * the GL thread. Red packets move between waiting, active and finished lists, with at most five
 * active at once. Every handler and timer checks the shouldExit flag, which finish and the back
 * key set.
 */
package com.alsania.ui.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ArmyInfo;
import com.alsania.model.BoxListParser;
import com.alsania.model.CompositeKey;
import com.alsania.model.GiftListParser;
import com.alsania.model.StampListResponse;
import com.alsania.model.UserInfo;
import com.alsania.model.UserStats;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;
import com.alsania.show.model.AnchorInfo;
import com.alsania.show.model.BaseUser;
import com.alsania.show.model.GiftItem2;
import com.alsania.show.model.GiftTemplate;
import com.alsania.show.model.PagedResult;
import com.alsania.show.model.RoomInfo;
import com.alsania.show.model.StreamConfig;
import com.alsania.show.model.SyncStatus;
import com.alsania.show.model.UpdateInfo;
import com.alsania.show.chat.ShowBottomFragment;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.chat.VideoShowFragment;
import com.alsania.show.update.FlyingScreenManager;
import com.alsania.show.xmpp.OpenfireConnector;
import com.alsania.show.xmpp.ShowIq;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AnimResLoader;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.DialogResultListener;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.view.AudienceRemindView;
import com.alsania.view.BaseDialog;
import com.alsania.view.GiftDialogView;
import com.alsania.view.RedPacketGetController;
import com.alsania.view.RedPacketReceiveController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {
	private FragmentManager fragmentManager;
	/**
	 * Parsed in handleBaseInfo from the enter-room reply; it supplies the XMPP host and port used
	 * by enterShow, the gift, stamp and chest resource URLs, and the live status that the sync
	 * reply and packet types 201/221 overwrite.
	 */
	public StreamConfig showInfo;

	/**
	 * Stays null until a successful 20001 reply in refresh, and is set back to null when the room
	 * is reloaded in onNewIntent or onResume. While it is null, enterShow returns early and
	 * PacketRunnable drops every packet.
	 */
	public RoomInfo roomInfo;

	private View inputLayout;
	private int roomId;
	private InputMethodManager inputMethodManager;
	private NetworkReceiver networkReceiver;
	/**
	 * Guards against overlapping requests. requestFollow and sendGameRequest set it; refresh and
	 * handleRequestResult clear it. requestRoomInfo only reads it and never sets it.
	 */
	private boolean requesting;
	private ProgressDialog loadingDialog;
	private ChatListener chatListener;
	/**
	 * Each map is filled either from a fresh download (handleGiftData, handleStampData) or
	 * straight from AppPrefs when the resource URL has not changed. It is null until one of these
	 * paths runs, so dialogs opened earlier get null maps.
	 */
	public HashMap<String, ArrayList<GiftItem2>> giftMap = null;
	public HashMap<String, ArrayList<GiftItem2>> stampMap = null;
	public ArrayList<PagedResult> chestBoxList = null;
	public HashMap<String, String> stampPaths = null;
	public ArrayList<GiftTemplate> giftTemplates = null;
	public AnchorInfo anchorInfo;
	private String giftListUrl;
	private String stampUrl;
	private String chestDataUrl;
	public boolean needLogin = false;
	/**
	 * Written by AnimResLoader callbacks and read by HeartbeatTask on the Timer thread, so it is
	 * wrapped as a synchronized list. Each entry is one animation description. A gift with a
	 * repeat count of N is added N times.
	 */
	private List<JSONObject> pendingMessages = Collections.synchronizedList(new ArrayList<JSONObject>());

	/**
	 * Counts failed XMPP joins in retryEnterShow and is reset to zero by startShowTimer once a
	 * join succeeds.
	 */
	private int retryCount = 0;
	private static final String TAG = "AudioShowActivity";
	/**
	 * Taken from "has_subscribed" in the 20001 reply. The shown code does not read it again.
	 */
	public int subscribed = 0;
	private List<BaseUser> viewers = new ArrayList<BaseUser>();
	private List<CompositeKey> giftRank = new ArrayList<CompositeKey>();
	public BaseDialog popupWindow;
	public int vipLevel;
	
	public int freeFlowerId;
	public int flowerGrowSpeed;
	public int flowerLimitNum;//每次能免费插花次数
	public String flowerUrl;
	public String flowerDesc;//插花说明
	public UserInfo loginUser;
	
	public int wandCount;
	private String poolMoney;//奖池金额
	public int grade;//用户等级
	public ArrayList<Integer> shallChests = new ArrayList<Integer>();
	private List<RedPacketGetController> packetViews = new ArrayList<RedPacketGetController>();
	private List<RedPacketReceiveController> tagPacketViews = new ArrayList<RedPacketReceiveController>();

	private OpenfireConnector connection = null;
	/**
	 * 1 hides the poster and 0 shows it (see applyStageMode). It is loaded from the user's room
	 * poster display setting on each room load and flipped by toggleStageMode.
	 */
	public int stageMode = 1;

	/**
	 * guideMsgWhat is the message code shared by guideHandler and the guide click handler.
	 * guideCountdown holds the seconds left on the current guide step and is reset to 10 for each
	 * step.
	 */
	public int guideMsgWhat = 1;
	public int guideCountdown = 10;
	public int guideStep = 1;   //引导步骤：1:送礼物，2：赠送鲜花，3：开宝箱，4：关注 5：其他
	/**
	 * While false, gift-rank changes in packet type 202 do not flash the VIP highlight.
	 * startGuideCountdown and guide clicks set it to false, and reaching guide step 4 sets it back
	 * to true.
	 */
	private boolean needShowDialog = true;
	private int rookieMsgWhat = 1;
	/**
	 * When true, rookieHandler stops rescheduling its tick, which freezes rookieCountdown at its
	 * current value.
	 */
	public boolean countdownPaused = false;

	/**
	 * Set only after the delayed cocos2d-x setup in onCreate has run. playCustomAnimation refuses
	 * to draw until then, and onPause tears the engine down only when it is set.
	 */
	private boolean animReady = false;
	/**
	 * Set by finish and by the first back key press. Every Handler, delayed Runnable and refresh
	 * call returns early once it is true, so late callbacks do not touch a closing screen.
	 */
	private boolean shouldExit = false;

	/**
	 * Message 2 shows the gift VIP highlight in chatFragment and message 1 hides it. Callers send
	 * 2 and then 1 with a 10000 ms delay, so the highlight shows for about ten seconds.
	 */
	public Handler vipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(AudioShowActivity.this == null || shouldExit){
				DebugLog.logVerbose(TAG, "mVipHandler->mShouldExitActivity=true");
				return;
			}
			switch (msg.what){
				case 1:
					chatFragment.setGiftVipVisible(Boolean.valueOf(false));
					break;
				case 2:
					chatFragment.setGiftVipVisible(Boolean.valueOf(true));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Steps the new-user guide overlays: gift, then flower, then chest box, then follow. Each
	 * message is one second. The countdown is decremented after every message, including the one
	 * that switches step.
	 */
	public Handler guideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (AudioShowActivity.this == null || shouldExit) {
				DebugLog.logVerbose(TAG, "mGuideHandler->mShouldExitActivity=true");
				return;
			}
			try {
				// Trace: startGuideCountdown sends the first message with countdown 10. Messages
				// at 0 to 10 s reschedule and count 10 down to 0, and the message at 11 s switches
				// to step 2 with countdown 10, which is then decremented to 9. Step 1 therefore
				// lasts about 11 s and later steps about 10 s.
				if (msg.what == guideMsgWhat) {
					if (guideCountdown > 0) {
						sendEmptyMessageDelayed(guideMsgWhat, 1000);
					} else {
						switch (guideStep) {
							case 1:
								giftGuideLayout.setVisibility(View.GONE);
								flowerGuideLayout.setVisibility(View.VISIBLE);
								guideCountdown = 10;
								sendEmptyMessageDelayed(guideMsgWhat, 1000);
								guideStep = 2;
								break;
							case 2:
								flowerGuideLayout.setVisibility(View.GONE);
								chestBoxGuideLayout.setVisibility(View.VISIBLE);
								sendEmptyMessageDelayed(guideMsgWhat, 1000);
								guideCountdown = 10;
								guideStep = 3;
								break;
							case 3:
								chestBoxGuideLayout.setVisibility(View.GONE);
								followGuideLayout.setVisibility(View.VISIBLE);
								sendEmptyMessageDelayed(guideMsgWhat, 1000);
								guideCountdown = 10;
								guideStep = 4;
								break;
							case 4:
								// The last step reschedules nothing, so the loop ends here. It
								// also re-enables gift-rank highlighting and flashes the VIP
								// highlight once for ten seconds.
								removeMessages(guideMsgWhat);
								followGuideLayout.setVisibility(View.GONE);
								vipGuideLayout.setVisibility(View.GONE);
								needShowDialog = true;
								vipHandler.sendEmptyMessage(2);
								vipHandler.sendEmptyMessageDelayed(1, 10000);
								break;
							default:
								break;
						}
					}
					guideCountdown--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Counts down rookieCountdown once per second, decrementing before it tests. With a duration
	 * of 5, ticks at 0 to 3 s leave 4, 3, 2 and 1, and the tick at 4 s reaches 0 and opens the
	 * audience popup. With a duration of 1 the popup opens on the first tick.
	 */
	public Handler rookieHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (AudioShowActivity.this == null || shouldExit) {
				DebugLog.logVerbose(TAG, "mRookieHandler->mShouldExitActivity=true");
				return;
			}
			try {
				if (msg.what == rookieMsgWhat) {
					rookieCountdown--;
					if (rookieCountdown > 0) {
						if (countdownPaused) {
							removeMessages(rookieMsgWhat);
						} else {
							sendEmptyMessageDelayed(rookieMsgWhat, 1000);
						}
					} else {
						showAudienceRankPopup();
						removeMessages(rookieMsgWhat);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Message what 1, 2 or 3 picks dialogTexts[0..2], the replies split from packet type 112. The
	 * chosen text is sent as a chat line to the first anchor, but only if the popup was still
	 * showing; any other code leaves the text null.
	 */
	public Handler audienceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (AudioShowActivity.this == null || shouldExit) {
				DebugLog.logVerbose(TAG, "mAdudienceHandler->mShouldExitActivity=true");
				return;
			}
			try {
				String text = null;
				switch (msg.what) {
					case 1:
						text = dialogTexts[0];
						break;
					case 2:
						text = dialogTexts[1];
						break;
					case 3:
						text = dialogTexts[2];
						break;
					default:
						break;
				}

				// Removing this code's pending copies first means a reply that is both posted and
				// delayed is sent once.
				audienceHandler.removeMessages(msg.what);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					if(inputFragment != null){
						inputFragment.sendRemoteChat(loginUser.getUserId(), getRoomId(), loginUser.getAvatar(),
								loginUser.getNickname(), text, roomInfo.getAnchors().get(0).getNickname(),
								roomInfo.getAnchors().get(0).getUid());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 活动页全屏播放视频时替换 WebView
	private WebChromeClient posterChromeClient = new WebChromeClient() {
		// Swaps the poster WebView for the page's fullscreen video view inside the same parent,
		// and swaps it back when the page hides that view. customView and customViewCallback are
		// non-null only while the fullscreen view is in place.
		private View customView = null;
		private WebChromeClient.CustomViewCallback customViewCallback = null;

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(posterWebView);
				customView = null;
			}
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A second show request while a callback is held ends the current fullscreen session
			// instead of stacking another view. The page then receives onCustomViewHidden and the
			// WebView stays detached until onHideCustomView runs.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				ViewGroup parent = (ViewGroup) posterWebView.getParent();
				parent.removeView(posterWebView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}
	};

	/**
	 * Implemented in the cocos2d-x native library. The start-animation and game calls are made
	 * through runOnGLThread elsewhere in this class, so they run on the GL thread.
	 */
	private static native void nativeStartAnimation(String frames, String rules, String ensemble, String effect, String countSpecifier, String countName, String name, String zIndex);
	private native void nativeStartCustomAnimation(String frames, String rules, String ensemble, String effect, String countSpecifier, String countName, String name, String zIndex, String animationName, String id);
	public native void initSmallHostGame(String uInfo);
	public native void releaseSmallHostGame();
	public native void nativeStopAnimation();
	public native void nativeSetGiftGameAppType();
	public native boolean getIsAnimationPlaying();
	public native void toSendRequestCallback(String data);

	/**
	 * Allows two more join attempts, each 500 ms later on the interval thread. Trace: the first
	 * failure makes retryCount 1 and retries, the second makes it 2 and retries, and the third
	 * makes it 3 and shows the cannot-connect dialog. The dialog is posted to the UI thread
	 * because IQ responses may arrive on another thread.
	 */
	private void retryEnterShow() {
		retryCount++;
		if (retryCount < 3 && intervalHandler != null) {
			intervalHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(AudioShowActivity.this == null || shouldExit){
						DebugLog.logVerbose(TAG, "TASK_SHOW_ENTER->sub thread->mShouldExitActivity=true");
						return;
					}
					try {
						enterShow();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorDialog(R.string.dialog_text_can_not_connect_serv);
				}
			});
		}
	}

	/**
	 * intervalHandler runs on intervalThread, which startIntervalThread creates. Message 50 on it
	 * drives the periodic sync. showTimer runs HeartbeatTask every second.
	 */
	private IntervalHandler intervalHandler;
	private HandlerThread intervalThread;
	private Timer showTimer;

	public int getRoomId() {
		return roomId;
	}

	/**
	 * Restarts the sync loop only once roomInfo exists with a positive sync interval. The
	 * heartbeat timer is replaced, and recreated only when the room status is not 1, the same
	 * status that refresh treats as a closed room.
	 */
	private void startShowTimers() {
		if(roomInfo != null && roomInfo.getSyncInterval() > 0 && intervalHandler != null) {
			intervalHandler.removeMessages(50);
			intervalHandler.sendEmptyMessage(50);
		}
		if (showTimer != null) {
			showTimer.cancel();
			showTimer = null;
		}
		if (roomInfo != null && roomInfo.getRoomStatus() != 1) {
			showTimer = new Timer();
			showTimer.schedule(new HeartbeatTask(), 1000, 1000);
		}
	}

	/**
	 * Called from onPause, onStop and onDestroy, so no sync request or heartbeat runs while the
	 * screen is hidden. Both are restarted by onStart and onResume.
	 */
	private void stopShowTimers() {
		if (intervalHandler != null) {
			intervalHandler.removeMessages(50);
		}
		if (showTimer != null) {
			showTimer.cancel();
			showTimer = null;
		}
	}

	/**
	 * loginUser is loaded before init because init reads the user's account hours to decide
	 * whether to build the guide views. setContentView must come first because init looks up views
	 * by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_show);
		loginUser = AppPrefs.getUserInfo(this);
		init();
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
		chatListener = new ChatListener();
		Intent intent = getIntent();
		roomId = intent.getIntExtra("roomid", 0);
		mediaUrl = intent.getStringExtra("media_url");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		stageFragment.setStreamKey(mediaUrl);
		if (animContainer != null) {
			// The cocos2d-x surface is attached to animContainer one second after creation. Only
			// then is animReady set, which playCustomAnimation and onPause both check.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(AudioShowActivity.this == null || shouldExit){
						DebugLog.logVerbose(TAG, "onStart->sub thread->mShouldExitActivity=true");
						return;
					}
					initWithFrameContainer(animContainer);
					setShouldHandleTouch(false);
					animReady = true;
					Cocos2dxHelper.onResume();
					mGLSurfaceView.onResume();
				}
			}, 1000);
		}
		requestEnterRoom();
	}

	/**
	 * First step of loading a room. The reply is handled by handleBaseInfo, which continues with
	 * requestRoomInfo when it succeeds.
	 */
	private void requestEnterRoom() {
		RequestParams reqParams = new RequestParams();
		reqParams.putParam("roomid", roomId);
		ResponseParser parser = new ResponseParser(1);
		String url = BaseRequest.encodeRequest("serv_pre_enterroom_shall.php", 0);
		BaseRequest request = new BaseRequest(url, reqParams, parser,this);
		request.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object responseEntry) {
				handleBaseInfo(responseEntry);
			}
		});
	}

	/**
	 * Shown when the room info reply returns status -4111. Either button finishes this screen.
	 * Confirming first opens BindPhoneActivity with the room id, so the user can come back to the
	 * same room.
	 */
	private void showBindPhoneDialog() {
		new AlertDialog.Builder(this)
				.setMessage("尊敬的星光用户，为了保障您的账户安全，请先绑定手机号，再来和主播互动吧！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AudioShowActivity.this, BindPhoneActivity.class);
						intent.putExtra("bindPhoneStatus", 0);
						intent.putExtra("isFromRoom", true);
						intent.putExtra("roomid", roomId);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Shows a loading dialog whose back key finishes the screen. The reply comes back to refresh
	 * as action 20001.
	 */
	private void requestRoomInfo() {
		if (!requesting) {
			showLoading(this,true,false);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("roomid", roomId);
			ServiceRequest request = new ServiceRequest(20001, params);
			addTask(request, this);
		}
	}

	/**
	 * Uses the same request code 20001 as requestRoomInfo, with type 1 added. It is sent with a
	 * null third argument from onDestroy, and only for non-guests.
	 */
	private void requestExitRoom() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		params.put("type", 1);
		ServiceRequest request = new ServiceRequest(20001, params);
		addTask(request, this, null);
	}

	/**
	 * The reply arrives in refresh as action 20201 and starts or disables the PK panel.
	 */
	private void requestPkInfo(){
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		ServiceRequest request = new ServiceRequest(20201, params);
		addTask(request, this);
	}
	
	//请求红包数据信息
	private void requestPacketList(){
		// Replies arrive in refresh as action 20107, which rebuilds every red packet list from the
		// server's list.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		ServiceRequest request = new ServiceRequest(20107, params);
		addTask(request, this);
	}
	
	/**
	 * Builds the same request as requestPacketList, so startShowTimer issues two identical 20107
	 * requests.
	 */
	private void refreshPacketList(){
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		ServiceRequest request = new ServiceRequest(20107, params);
		addTask(request, this);
	}
	
	/**
	 * Joins the room over XMPP. It needs roomInfo and connection to exist, so it does nothing on
	 * the first onResume before the room has loaded. Guests connect and start timers without
	 * sending the type 104 join.
	 */
	private void enterShow() {
		if (isFinishing()) {
			return;
		}
		if (roomInfo == null) {
			return;
		}

		if (connection == null) {
			return;
		}
		
		// The host and port set here are what sendEnterRequest later checks before it reconnects.
		connection.setHost(showInfo.getShallServIp());
		connection.setPort(showInfo.getShallServPort());

		try {
			connection.connect(loginUser.getUserId());
			connection.addListener(chatListener);

			if (Utils.isGuest()) {
				startShowTimer();
				return;
			}
			JSONObject object = new JSONObject();
			object.put("type", 104);
			object.put("uid", loginUser.getUserId());
			object.put("roomid", roomId);
			object.put("avatar", loginUser.getAvatar());
			object.put("nickname", loginUser.getNickname());
			ShowIq request = new ShowIq(object.toString()) {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						JSONObject status = response.optJSONObject("status");
						int code = -1;
						if (status != null) {
							code = status.optInt("statuscode");
						}
						// Only status code 0 counts as joined; a missing status or a null response
						// leads to retryEnterShow.
						if (code == 0) {
							startShowTimer();
						} else {
							retryEnterShow();
						}
					} else {
						retryEnterShow();
					}
				}
			};
			connection.sendIQ(request);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success the remote URL is saved only when the gift list is present, so handleBaseInfo
	 * will skip the download next time. On any other status, and whenever either map is still
	 * null, the last cached copy in AppPrefs is used. A null map is ignored.
	 */
	private void handleGiftData(HashMap<Object,Object> dataMap) {
		if(dataMap != null){
			int statusCode = (Integer)dataMap.get(ApiEndpoints.statusCodeKey);
			String message = (String)dataMap.get(ApiEndpoints.messageKey);
			if(statusCode == ApiEndpoints.successCode){
				if(dataMap.get("gift_list") != null){
					if (giftListUrl != null) {
						AppPrefs.saveGiftUrl(this, giftListUrl);
					}
					AppPrefs.saveGiftBean(this, (String)dataMap.get("gift_list"));
					giftMap = AppPrefs.getGiftBeans(this);
				}
				if(dataMap.get("gifttpls") != null){
					AppPrefs.saveGiftModel(this, (String)dataMap.get("gifttpls"));
					giftTemplates = AppPrefs.getGiftModels(this);
				}
				if(giftMap == null || giftTemplates == null){
					giftMap = AppPrefs.getGiftBeans(this);
					giftTemplates = AppPrefs.getGiftModels(this);
				}
			}else {
				giftMap = AppPrefs.getGiftBeans(this);
				giftTemplates = AppPrefs.getGiftModels(this);
			}
		}
	}

	/**
	 * Falls back to the cached URL when showInfo supplied none. The result goes to handleGiftData.
	 */
	public void requestGiftList(){
		RequestParams params = new RequestParams();
		String url = giftListUrl != null ? giftListUrl : AppPrefs.getGiftUrl(this);
		GiftListParser parser = new GiftListParser();
		BaseRequest request = new BaseRequest(url, params, parser, this);
		request.execute(new ResultListener(){

			@Override
			public void onComplete(BaseRequest request, Object responseEntry) {
				HashMap<Object,Object> dataMap = (HashMap<Object, Object>) responseEntry;
				handleGiftData(dataMap);
			}});
	}
	
	//表情url
	public void requestStampList(){
		// Same pattern as requestGiftList: the URL comes from showInfo or the cache, and the
		// result goes to handleStampData.
		RequestParams params = new RequestParams();
		String url = stampUrl != null ? stampUrl : AppPrefs.getStampsUrl(this);
		StampListResponse parser = new StampListResponse();
		BaseRequest request = new BaseRequest(url, params, parser, this);
		request.execute(new ResultListener(){

			@Override
			public void onComplete(BaseRequest request, Object responseEntry) {
				HashMap<Object,Object> dataMap = (HashMap<Object, Object>) responseEntry;
				handleStampData(dataMap);
			}});
		
	}
	
	/**
	 * The same stamp_list string is stored twice: once as the grouped stamp map and once as the
	 * notes map, which feed stampMap and stampPaths. On failure both are read back from AppPrefs.
	 */
	private void handleStampData(HashMap<Object,Object> dataMap){
		if(dataMap != null){
			int statusCode = (Integer)dataMap.get(ApiEndpoints.statusCodeKey);
			String message = (String)dataMap.get(ApiEndpoints.messageKey);
			if(statusCode == ApiEndpoints.successCode){
				if(dataMap.get("stamp_list") != null){
					if (stampUrl != null) {
						AppPrefs.saveStampsUrl(this, stampUrl);
					}
					String dataStr = (String)dataMap.get("stamp_list");
					AppPrefs.saveStampList(this, dataStr);
					stampMap = AppPrefs.getStampList(this);
					AppPrefs.saveStampNotes(this, dataStr);
					stampPaths = AppPrefs.getStampNotes(this);
				}
				if(stampMap == null || stampPaths == null){
					stampMap = AppPrefs.getStampList(this);
					stampPaths = AppPrefs.getStampNotes(this);
				}
			}else {
				stampMap = AppPrefs.getStampList(this);
				stampPaths = AppPrefs.getStampNotes(this);
			}
		}
	}
	
	/**
	 * Every result is first given to inputFragment. For request code 500 with RESULT_OK, the
	 * returned notice is posted as a chat line with the room id only when it differs from the
	 * current one, and the anchor greeting is always replaced.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		inputFragment.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 500) {
			String notice = data.getStringExtra("notice");
			if (!roomInfo.getNotice().equals(notice)) {
				roomInfo.setNotice(notice);
				stageFragment.buildChatMessage(null, null, "房间ID:" + roomId + "  " + roomInfo.getNotice());
			}
			anchorInfo.setGreetings(data.getStringExtra("greetings"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reuses this screen for another room: it drops the old XMPP session and listener, clears
	 * roomInfo, swaps in a fresh stage fragment, and restarts the load chain. The same connection
	 * object is kept, so enterShow can reconnect it with the new host.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		int newRoomId = intent.getIntExtra("roomid", 0);
		mediaUrl = intent.getStringExtra("media_url");
		roomId = newRoomId;
		if (inputFragment != null) {
			inputFragment.dismissGiftDialog();
		}
		loginUser = AppPrefs.getUserInfo(this);
		if (connection != null) {
			try {
				connection.removeListener(chatListener);
				connection.close();
				connection.cleanup();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		roomInfo = null;
		stageFragment = new VideoShowFragment();
		fragmentManager.beginTransaction().replace(R.id.show_stage_container, stageFragment, "stage").commitAllowingStateLoss();
		requestEnterRoom();
		super.onNewIntent(intent);
	}

	/**
	 * On a touch-down outside the visible input bar, it hides the keyboard, clears the draft and
	 * collapses the emoji and add panels. The event is still passed on, so the touched view also
	 * receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (inputLayout == null) {
			inputLayout = findViewById(R.id.rl_input);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (inputLayout.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];
				LinearLayout llEmoji = (LinearLayout) findViewById(R.id.ll_chat_emoji);
				LinearLayout llAdd = (LinearLayout) findViewById(R.id.ll_chat_add);
				EditText etContText = (EditText) findViewById(R.id.et_chat_context);
				inputLayout.getLocationInWindow(location);
				// The bar's window coordinates are compared with the event's getX and getY, which
				// are relative to the window for an Activity dispatch.
				Rect range = new Rect(location[0], location[1], location[0] + inputLayout.getWidth(), location[1]
						+ inputLayout.getHeight());
				if (range.contains((int) ev.getX(), (int) ev.getY()) == false) {
					inputMethodManager.hideSoftInputFromWindow(etContText.getWindowToken(), 2);
					etContText.setText("");
					llEmoji.removeAllViews();// 清空所有view
					llEmoji.setVisibility(View.GONE);
					llAdd.setVisibility(View.GONE);
					inputLayout.setVisibility(View.GONE);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sets shouldExit before the platform finish, so callbacks already queued see the flag.
	 */
	@Override
	public void finish() {
		shouldExit = true;
		super.finish();
	}

	/**
	 * Receives replies to addTask requests as (action code, result map). requesting and the
	 * loading dialog are cleared before the exit check, so they are reset even when the screen is
	 * closing.
	 */
	@Override
	public void refresh(Object... params) {
		requesting = false;
		dismissLoading(null);
		if(this == null || shouldExit){
			DebugLog.logVerbose(TAG, "refresh->mShouldExitActivity=true");
			return;
		}
		int action = (Integer) params[0];
		HashMap<Object, Object> dataMap = (HashMap<Object, Object>) params[1];
		if (dataMap == null) {
			return;
		}
		int statusCode = (Integer) dataMap.get(ApiEndpoints.statusCodeKey);
		String statusInfo = (String) dataMap.get(ApiEndpoints.messageKey);
		switch (action) {
		// -770 is handled like success. Reply type 1 sets follow status 2 and type 2 sets it to 0,
		// and the follower count is refreshed in the bottom fragment.
		case 10052:// 切换关注
			if (statusCode != ApiEndpoints.successCode && statusCode != -770) {
				Utils.showToast(getApplicationContext(),statusInfo);
				break;
			}
			int follow = (Integer) dataMap.get("follow_number");
			Integer subType = (Integer)dataMap.get("type");
			if(subType.intValue() == 1){
				roomInfo.setFollowStatus(2);
			}else if(subType.intValue() == 2){
				roomInfo.setFollowStatus(0);
			}
			roomInfo.setFollowerCount(follow);
			chatFragment.bindRoomInfo(roomInfo);
			break;
		case 20001:
			if (ApiEndpoints.successCode == statusCode) {
				ArrayList posters = (ArrayList) dataMap.get("posters");
				int takeTurnTime = (Integer) dataMap.get("take_turn_time");
				// A take_turn_time of 0 defaults to 90, so posters rotate every 90000 ms. Example:
				// 30 gives a poster time of 30000.
				if(takeTurnTime == 0){
					takeTurnTime = 90;
				}
				if(stageFragment != null && posters != null && takeTurnTime > 0){
					stageFragment.setPosterTime(takeTurnTime * 1000);
					stageFragment.setPosterList(posters,takeTurnTime);
				}
				// A login type of -1 broadcasts a session-expired action that asks for login on
				// page 1, then closes the room.
				if (LoginInfoStore.getInstance().getLoginType() == -1) {
					Intent intent = new Intent();
					intent.setAction("HAIXIU_SESSION_EXPIRED_ACTION");
					intent.putExtra("message", "请重新登录");
					intent.putExtra("skip_to_page", 1);
					sendBroadcast(intent);
					finish();
					break;
				}
				poolMoney = (String)dataMap.get("poolMoneyNum");
				if(poolMoney != null){
					stageFragment.setAudioBoxNum(poolMoney);
					AppPrefs.savePoolMoney(poolMoney);
				}
				wandCount = (Integer)dataMap.get("wand");
				vipLevel = (Integer)dataMap.get("vip");
				grade = (Integer)dataMap.get("grade");
				// Any non-empty shall_chests list makes the stage check its badge.
				shallChests = (ArrayList<Integer>)dataMap.get("shall_chests");
				if(shallChests.size() > 0){
					stageFragment.checkBadge();
				}
				DebugLog.logDebug("shall_list", "---activity--shall_list-----" + shallChests.toString());
				roomInfo = (RoomInfo)dataMap.get("roominfo");
				if (roomInfo != null) {
					// Room status 1 stops the load here with the server message, so no connection
					// or timers are started.
					if(roomInfo.getRoomStatus() == 1){
						showFinishDialog(roomInfo.getStatusMessage());
						break;
					}
					freeFlowerId = (Integer) dataMap.get("free_flowerid");
					flowerGrowSpeed = (Integer) dataMap.get("flower_grow_speed");
					subscribed = (Integer) dataMap.get("has_subscribed");
					int num = (Integer) dataMap.get("flower_total_num");
					flowerUrl =(String) dataMap.get("flower_url");
					flowerLimitNum =(Integer) dataMap.get("flower_limit_num");
					flowerDesc = (String) dataMap.get("desc");
					stageFragment.setFlowerCount(num);
					stageMode = loginUser.getRoomPosterDisplay();
					// Visitors with login type 4 save the returned visitor account, and the
					// resource id is appended to the XMPP resource. Example: room 88 gives
					// resourcePrefix + "_88_" + resource_id, otherwise resourcePrefix + "_88".
					String resourcePrefix = OpenfireConnector.resourcePrefix + "_" + roomId;
					if (4 == LoginInfoStore.getInstance().getLoginType()) {
						int visitorUid = (Integer) dataMap.get("visitor_uid");
						String resourceId = (String) dataMap.get("resource_id");
						String visitorPass = (String) dataMap.get("visitor_pass");
						LoginInfoStore.getInstance().saveAccountCredentials(4, "" + visitorUid, visitorPass);
						resourcePrefix = resourcePrefix + "_" + resourceId;
					}
					if (connection != null) {
						connection.setResource(resourcePrefix);
					}
					anchorInfo = roomInfo.getAnchors() == null || roomInfo.getAnchors().isEmpty() ? null : roomInfo.getAnchors().get(0);
					if (anchorInfo != null) {
						stageFragment.buildChatMessage(anchorInfo.getNickname(), loginUser.getNickname(),
								anchorInfo.getGreetings());
					}

					// The guide runs only for accounts under 72 hours old while the live-guide
					// flag is set. The flag is cleared right after, so the guide shows at most
					// once.
					if (anchorInfo != null && LoginInfoStore.getInstance().getLiveGuide() && loginUser.getCrHours() < 72L) {
						String url = anchorInfo.getAvatar();
						imageLoader.displayImage(url, flowerAnchorHead, new ImageLoadListener(flowerAnchorHead));
						imageLoader.displayImage(url, giftAnchorHead, new ImageLoadListener(giftAnchorHead));
						imageLoader.displayImage(url, chestAnchorHead, new ImageLoadListener(chestAnchorHead));
						imageLoader.displayImage(url, followAnchorHead, new ImageLoadListener(followAnchorHead));
						giftGuideLayout.setVisibility(View.VISIBLE);
						startGuideCountdown();
					}

					LoginInfoStore.getInstance().setLiveGuide(Boolean.valueOf(false));
					chatFragment.setupFragments();
					stageFragment.updateRoomInfo(roomInfo);
					inputFragment.setupViews();
					// The join is posted 500 ms later on the interval thread, after the fragments
					// have been set up. The final sendRoomAction(26) asks for the viewer and gift
					// rank lists that come back as action 20004.
					if (intervalHandler != null) {
						intervalHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(AudioShowActivity.this == null || shouldExit){
									DebugLog.logVerbose(TAG, "TASK_SHOW_ENTER->sub thread->mShouldExitActivity=true");
									return;
								}
								try {
									enterShow();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}
					sendRoomAction(26, 0, "");// 获取主播信息
					break;
				}
				// With success status but no roominfo, an error dialog is shown unless the status
				// matches the room-closed or kicked-out constants, in which case the screen just
				// finishes.
				if(statusCode != ApiEndpoints.STATUS_ROOM_CLOSED
						&& statusCode != ApiEndpoints.STATUS_KICKED_OUT){
					showErrorDialog(R.string.dialog_text_get_baseinfo_failed);
					break;
				}
				finish();
				break;
			}
			// Failure codes: -4111 asks to bind a phone, -4009 marks the app offline, shows the
			// room-full dialog and pauses playback, -4049 shows the server message. Anything else
			// shows the cannot-connect dialog.
			if(statusCode == -4111){
				showBindPhoneDialog();
			}else if(statusCode == -4009){
				ShowSelfApp.setOffline(true);
				showRoomFullDialog(statusInfo);
				stageFragment.pausePlayback();
			}else if(statusCode == -4049){
				showFinishDialog(statusInfo);
			}else {
				showErrorDialog(R.string.dialog_text_can_not_connect_serv);
			}
			break;
		case 20004:
			// Sub-action codes match the action passed to sendRoomAction: 5 and 6 come from the
			// kick and mute menu items, 22 from heartbeat recovery, and 26 from the room load.
			switch ((Integer) dataMap.get("action")) {
			case 5:// 踢人
				Toast.makeText(getApplicationContext(), statusInfo, Toast.LENGTH_SHORT).show();
				break;
			case 6:// 禁言
				Toast.makeText(getApplicationContext(), statusInfo, Toast.LENGTH_SHORT).show();
				break;
			// Actions 7 and 8 update adminText and selectedUser only on status 0. The toast is
			// shown either way.
			case 7:
				if (statusCode == 0) {
					adminText.setText("取消管理员");
					selectedUser.setRole(1);
				}
				Toast.makeText(getApplicationContext(), statusInfo, Toast.LENGTH_SHORT).show();
				break;
			case 8:
				if (statusCode == 0) {
					adminText.setText("升为管理员");
					selectedUser.setRole(0);
				}
				Toast.makeText(getApplicationContext(), statusInfo, Toast.LENGTH_SHORT).show();
				break;
			// On success the join is re-sent unless "online" is 2. On failure it is always
			// re-sent.
			case 22:
				if (statusCode == 0) {
					if (((Integer) dataMap.get("online")).intValue() != 2) {
						sendEnterRequest();
					}
					break;
				}
				sendEnterRequest();
				break;
			// A JSON entry that fails to parse is skipped, and the rest of the list is kept.
			// viewers and giftRank are replaced only when the server list is non-empty.
			case 26: {
				JSONArray userList = (JSONArray) dataMap.get("userjson");
				if (userList != null && userList.length() > 0) {
					List<BaseUser> baseUserList = new ArrayList<BaseUser>();
					int length = userList.length();
					for (int i = 0; i < length; i++) {
						BaseUser user = new BaseUser();
						try {
							JSONObject userJson = userList.getJSONObject(i);
							user.setAvatar(userJson.optString("avatar"));
							user.setUid(userJson.optInt("uid"));
							user.setNickname(userJson.optString("nickname"));
							user.setRole(userJson.optInt("role"));
							baseUserList.add(user);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					viewers = baseUserList;
					chatFragment.showVipList(baseUserList);
				}
				if (dataMap.containsKey("giftsJson")) {
					JSONArray giftList = (JSONArray) dataMap.get("giftsJson");
					if (giftList != null && giftList.length() > 0) {
						List<CompositeKey> giftRankList = new ArrayList<CompositeKey>();
						int length = giftList.length();
						for (int i = 0; i < length; i++) {
							CompositeKey rankItem = new CompositeKey();
							try {
								JSONObject giftJson = giftList.getJSONObject(i);
								rankItem.setTag(giftJson.optString("gift_url"));
								rankItem.setPrimaryId(giftJson.optInt("uid"));
								rankItem.setLabel(giftJson.optString("nickname"));
								rankItem.setCount(giftJson.optInt("realnum"));
								giftRankList.add(rankItem);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						giftRank = giftRankList;
						chatFragment.showTopThreeRank(giftRankList);
					}
				}
				break;
			}
			default:
				break;
			}
			break;
		// Periodic sync reply. kick 1 ends the visit with the server message. The live status and
		// the mute flag are written to the models and the UI only when they differ from the
		// current values.
		case 20008:// 同步房间相关数据
			if (statusCode == 0) {
				SyncStatus syncStatus = (SyncStatus) dataMap.get("syncstatus");
				if ((ArrayList) dataMap.get("shall_chests") != null) {
					shallChests = (ArrayList<Integer>) dataMap.get("shall_chests");
					if(shallChests.size() > 0){
						stageFragment.checkBadge();
					}
				}
				if (syncStatus != null && roomInfo != null) {
					if (syncStatus.getKick() == 1) {
						showFinishDialog(syncStatus.getMessage());
						break;
					}
					if (showInfo.getLiveStatus() != syncStatus.getLiveStatus()) {
						showInfo.setLiveStatus(syncStatus.getLiveStatus());
						if (stageFragment != null) {
							stageFragment.refreshPlayback(null);
						}
					}
					if (roomInfo.getForbidTalk() != syncStatus.getForbidTalk()) {
						roomInfo.setForbidTalk(syncStatus.getForbidTalk());
						if (chatFragment != null) {
							chatFragment.updateSpeakIcon();
						}
					}
				}
				break;
			}
			Toast.makeText(getApplicationContext(), statusInfo, Toast.LENGTH_SHORT).show();
			break;
		// All six packet lists are emptied first, so the server's list fully replaces local state.
		// Status 0 packets go to the normal queue and any other status to the tag queue, then up
		// to five of each become active and the views are rebuilt.
		case 20107:// 请求红包信息
			if (statusCode == 0) {
				ArrayList tempList = (ArrayList) dataMap.get("packets");
				clearWaitingPackets();
				clearWaitingTagPackets();
				if (tempList != null && tempList.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						if(((ArmyInfo) tempList.get(i)).getStatus() == 0){
							waitingPackets.add((ArmyInfo) tempList.get(i));
						}else{
							waitingTagPackets.add((ArmyInfo) tempList.get(i));
						}
					}
					refillActivePackets();
					refillTagPackets();
				}
				refreshPacketViews();
				refreshTagViews();
			}
			break;
		// The end timer's delay is getLevel() * 60 - getRank() seconds. Example: level 5 and rank
		// 120 give 180 s, so PkEndTask runs after 180000 ms. A height of 2 shows the income as the
		// PK number, 1 shows the level, and other heights show 0.
		case 20201:// 请求pk数据
			if (statusCode == 0) {
				UserStats tempStats = (UserStats) dataMap.get("pk");
				if (tempStats != null) {
					chatFragment.setPkEnabled(true);
					int pkNum = 0;
					if (tempStats.getHeight() == 2) {
						pkNum = tempStats.getIncome();
					} else if (tempStats.getHeight() == 1) {
						pkNum = tempStats.getLevel();
					}
					int timeDiff = tempStats.getLevel() * 60 - tempStats.getRank();
					chatFragment.startPk(tempStats.getName(), anchorInfo.getNickname(), tempStats.getCity(), anchorInfo.getAvatar(),
							tempStats.getHeight(), pkNum, tempStats.getFans(), tempStats.getFollows(), tempStats.getVisits(), tempStats.getPoints(),
							tempStats.getCoins(), tempStats.getRank(), tempStats.getAge(), anchorInfo.getGrade(), tempStats.getSignature(),
							tempStats.getCredit(), tempStats.getWeight());
					new Timer().schedule(new PkEndTask(), timeDiff * 1000);
					break;
				}
				chatFragment.setPkEnabled(false);
				break;
			}
			chatFragment.setPkEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Must run after setContentView, because it looks up views by id. It creates the packet lists,
	 * the fragments, the flying screen manager, the XMPP connector and the poster panel. The guide
	 * views are built only under the same new-account rule that refresh uses, so they stay null
	 * otherwise.
	 */
	@Override
	public void init() {
		FrameLayout stageContainer = (FrameLayout) findViewById(R.id.show_stage_container);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		waitingPackets = new ArrayList<ArmyInfo>();
		activePackets = new ArrayList<ArmyInfo>();
		finishedPackets = new ArrayList<ArmyInfo>();
		waitingTagPackets = new ArrayList<ArmyInfo>();
		activeTagPackets = new ArrayList<ArmyInfo>();
		finishedTagPackets = new ArrayList<ArmyInfo>();
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// The stage is kept at a 4:3 aspect ratio. Example: a width of 1080 px gives a stage
		// height of 810 px.
		stageContainer.getLayoutParams().height = (screenWidth) * 3 / 4;
		inputFragment = new ShowChatFragment();
		chatFragment = new ShowBottomFragment();
		fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.show_input_container, inputFragment, "input")
				.replace(R.id.show_chat_container, chatFragment, "notice").commitAllowingStateLoss();
		stageFragment = new VideoShowFragment();

		fragmentManager.beginTransaction().replace(R.id.show_stage_container, stageFragment, "stage")
				.commitAllowingStateLoss();

		volumeIcon = (ImageView) findViewById(R.id.iv_chat_audio_volume);
		audioTimeText = (TextView) findViewById(R.id.tv_chat_audio_time);
		
		missionLayout = (RelativeLayout) findViewById(R.id.rl_audience_mission);
		missionIcon = (ImageView) findViewById(R.id.iv_audience_mission);
		missionCloseIcon = (ImageView) findViewById(R.id.iv_audience_mission_close);
		missionIcon.setOnClickListener(clickListener);
		missionCloseIcon.setOnClickListener(clickListener);
		
		flyingScreenContainer = (FrameLayout) findViewById(R.id.fl_flying_screen_view_container);
		flyingScreenView = new FlyingScreenManager(AudioShowActivity.this,flyingScreenContainer);
		animContainer = (FrameLayout)findViewById(R.id.fl_anim_container);
		imageLoader = ImageLoader.getInstance(this);
		if ((LoginInfoStore.getInstance().getLiveGuide() && loginUser.getCrHours() < 72L)
				|| (LoginInfoStore.getInstance().getBoxGuide() && loginUser.getCrHours() < 72L)) {
			vipGuideLayout = (RelativeLayout) findViewById(R.id.rl_audio_show_guide);
			vipGuideLayout.setBackgroundResource(R.drawable.ll_show_vip_bg);
			boxGuideLayout = (RelativeLayout) findViewById(R.id.rl_show_box_guide);
			giftGuideLayout = (RelativeLayout) findViewById(R.id.iv_audio_show_gift_guide);
			flowerGuideLayout = (RelativeLayout) findViewById(R.id.iv_audio_show_flower_guide);
			giftAnchorHead = (ImageView) findViewById(R.id.iv_audio_show_gift_anchor_head);
			flowerAnchorHead = (ImageView) findViewById(R.id.iv_audio_show_flower_anchor_head);
			initGuideViews();
			vipGuideLayout.setOnClickListener(clickListener);
			boxGuideLayout.setOnClickListener(clickListener);
			giftGuideLayout.setOnClickListener(clickListener);
			flowerGuideLayout.setOnClickListener(clickListener);
			chestBoxGuideLayout.setOnClickListener(clickListener);
			followGuideLayout.setOnClickListener(clickListener);
		}

		// The connector is created only once and reused across rooms by onNewIntent and onResume.
		if (connection == null) {
			connection = new OpenfireConnector();
		}
		
		posterLayout = (RelativeLayout) findViewById(R.id.rl_show_poster_show);
		posterCoverLayout = (RelativeLayout) findViewById(R.id.rl_show_poster_cover);
		posterWebView = (WebView) findViewById(R.id.wv_show_poster_show);
		posterCloseIcon = (ImageView) findViewById(R.id.iv_show_poster_close);
		posterCoverLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(posterLayout.isShown()){
					Animation upload_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_exit);
			        posterLayout.setAnimation(upload_in);
					posterLayout.startAnimation(upload_in);
					posterLayout.setVisibility(View.GONE);
					posterCoverLayout.setVisibility(View.GONE);
				}
			}
		});
		//游戏活动关闭控件初始化及其事件
		posterCloseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(posterLayout.isShown()){
					Animation upload_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_exit);
			        posterLayout.setAnimation(upload_in);
					posterLayout.startAnimation(upload_in);
					posterLayout.setVisibility(View.GONE);
					posterCoverLayout.setVisibility(View.GONE);
				}
			}
		});

		// The poster panel fills the space below the stage, minus the status bar, plus 30 dp.
		// Example: 1920 - 810 - 60 + 90 (30 dp at density 3) = 1140 px.
		posterLayout.getLayoutParams().height = screenHeight - screenWidth * 3 / 4
				- getStatusBarHeight()+DensityUtils.dip2px(this, 30);

	}

	/**
	 * Looks up the game resource whose code matches the action; if several match, the last one
	 * wins. With no match the level requirement is 0 and the URL and script name stay empty. The
	 * native game starts on the GL thread, with touches routed to the cocos view.
	 */
	public void sendGameAction(int action){
		String game_url = "";
		String luaName = "";
		String title = "";
		int version = 0;
		int game_level = 0;

		ArrayList<UpdateInfo> updateInfoArrayList = AppPrefs.getGameResources();
		if(updateInfoArrayList != null){
			for(int i=0;i<updateInfoArrayList.size();i++){
				if(action == updateInfoArrayList.get(i).code){
					version = updateInfoArrayList.get(i).version;
					game_url = updateInfoArrayList.get(i).url;
					game_level = updateInfoArrayList.get(i).miniLevel;
					luaName = updateInfoArrayList.get(i).luaName;
					title = updateInfoArrayList.get(i).levelName;
				}
			}
		}

		// The user's grade comes from the 20001 reply. Example: grade 3 with a minimum level of 5
		// shows the level-too-low dialog instead of starting the game.
		if(grade < game_level){
			showLevelInsufficientDialog(title);
		}else{
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("roomid", getRoomId());
				jsonObject.put("action", action);
				jsonObject.put("app_show",0);
				jsonObject.put("serviceType", 1);
				jsonObject.put("luaName", luaName);
				jsonObject.put("httpType", "POST");
				jsonObject.put("version", version);
				jsonObject.put("resourcesURL", game_url);
				final String showParameter = jsonObject.toString();
				setShouldHandleTouch(true);
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						initSmallHostGame(showParameter);
					}
				});
				chatFragment.switchToPublicTalk();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AudioShowActivity.this, R.string.toast_text_game_exception,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Called by the cocos base class, which tells the native side to use the gift-game mode.
	 */
	@Override
	protected void cocosAction() {
		nativeSetGiftGameAppType();
	}

	/**
	 * Only the first key-down of a back press sets shouldExit. Auto-repeat events leave it alone,
	 * and the event is always passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				shouldExit = true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses the top of the visible window frame. When that is 0, because the layout has not run
	 * yet, it reads the platform's internal status_bar_height dimension by reflection. It returns
	 * 0 if both attempts fail.
	 */
	public int getStatusBarHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int statusBarHeight1 = Integer.parseInt(field.get(o).toString());
				statusBarHeight = getResources().getDimensionPixelSize(statusBarHeight1);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	/**
	 * Clears all three normal-packet lists together, so no packet survives in one list while the
	 * others are reset.
	 */
	private void clearWaitingPackets() {
		waitingPackets.clear();
		finishedPackets.clear();
		activePackets.clear();
	}

	private void clearWaitingTagPackets() {
		waitingTagPackets.clear();
		finishedTagPackets.clear();
		activeTagPackets.clear();
	}

	/**
	 * Smack calls processPacket on its own thread, so each packet is re-posted to the UI thread
	 * before any view is touched.
	 */
	private class ChatListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			runOnUiThread(new PacketRunnable(packet));
		}
	}

	/**
	 * Builds the chest-box and follow guide overlays in code inside vipGuideLayout. Example at
	 * 1080 px width and density 3: the chest guide sits at left 1080 - 750 = 330 and top 810 + 90
	 * = 900, and the follow guide at left 1080 - 540 = 540.
	 */
	private void initGuideViews() {
		chestBoxGuideLayout = new RelativeLayout(this);
		int guideMarginLeft = screenWidth - DensityUtils.dip2px(this, 250);//开宝箱左上角定位
		int guideMarginTop = screenWidth * 3 / 4 + DensityUtils.dip2px(this, 30);
		View guideLayout = View.inflate(this, R.layout.audio_show_chest_box_guide, null);
		chestAnchorHead = (ImageView) guideLayout.findViewById(R.id.iv_audio_show_box_anchor_head);
		addGuideView(chestBoxGuideLayout, vipGuideLayout, guideMarginLeft, guideMarginTop, 0, 0, guideLayout);

		followGuideLayout = new RelativeLayout(this);
		int followGuideMarginLeft = screenWidth - DensityUtils.dip2px(this, 180);//关注左上角定位
		int followGuideMarginTop = screenWidth * 3 / 4 + DensityUtils.dip2px(this, 30);
		View followGuideLayout = View.inflate(this, R.layout.audio_show_follow_guide, null);
		followAnchorHead = (ImageView) followGuideLayout.findViewById(R.id.iv_audio_show_follow_anchor_head);
		addGuideView(AudioShowActivity.this.followGuideLayout, vipGuideLayout, followGuideMarginLeft, followGuideMarginTop, 0, 0,
				followGuideLayout);
	}

	/**
	 * The wrapper is attached to the parent first, then given wrap-content params with the given
	 * margins, then holds the inflated view. It starts hidden, and guideHandler or a guide click
	 * shows it.
	 */
	public void addGuideView(RelativeLayout guideLayout, RelativeLayout parent, int left, int top, int right, int bottom,
							 View guideView) {
		parent.addView(guideLayout);
		guideLayout.getLayoutParams().height = screenHeight - getStatusBarHeight();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);
		guideLayout.setLayoutParams(lp);
		guideLayout.addView(guideView);
		guideLayout.setVisibility(View.GONE);
	}

	/**
	 * Sends the first tick at once, and blocks gift-rank highlights until guide step 4 re-enables
	 * them.
	 */
	public void startGuideCountdown() {
		guideHandler.sendEmptyMessage(guideMsgWhat);
		needShowDialog = false;
	}

	/**
	 * Sends one immediate tick, which already decrements rookieCountdown. It also resumes a
	 * countdown that countdownPaused had stopped.
	 */
	public void startRookieTimer() {
		rookieHandler.sendEmptyMessage(rookieMsgWhat);
	}

	/**
	 * Reuses one BaseDialog and does nothing while it is showing, so repeated rookie packets do
	 * not stack popups. The first anchor's avatar is read, so the room must have at least one
	 * anchor.
	 */
	public void showAudienceRankPopup() {
		if (popupWindow == null) {
			popupWindow = new BaseDialog();
		}
		if (!popupWindow.isShowing()) {
			AudienceRemindView popupLayout = new AudienceRemindView(this, dialogTexts, dialogTitle,
					roomInfo.getAnchors().get(0).getAvatar());
			popupWindow.showDialog(this, popupLayout.createView(), 1.0f, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0, R.style.dialog_transparent_land);
		}
	}

	/**
	 * Opens the stamp picker for the given user as a fixed-height bottom sheet of 371 dp.
	 */
	protected void showStampDialog(int uid, String nickname) {
		BaseDialog stampDialog = new BaseDialog();
		stampDialog.showDialog(this,
				new GiftDialogView(this, stampMap, stampPaths, uid, nickname, stampDialog)
						.createView(), 1.0f, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(AudioShowActivity.this, 371), 0);
	}

	/**
	 * Decodes one XMPP message on the UI thread. CDATA wrappers are removed, the body is parsed as
	 * JSON, and the message is dispatched on "type". Empty bodies and anything arriving before
	 * roomInfo exists are dropped. A JSONException ends handling of that packet only.
	 */
	private class PacketRunnable implements Runnable {

		private Packet packet;

		public PacketRunnable(Packet packet) {
			this.packet = packet;
		}

		@Override
		public void run() {

			try {
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				final String body2 = message.getBody();
				if(TextUtils.isEmpty(body2) || roomInfo == null){
					return;
				}
				// Removing the CDATA markers is needed because the body would otherwise not parse
				// as JSON.
				String body3 = body2.replaceAll("<!\\[CDATA\\[", "");
				final String body = body3.replaceAll("\\]\\]>", "");
				JSONObject object = new JSONObject(body);
				int type = object.optInt("type");
				// Types 222 and 236 are accepted from any room. All other types are ignored unless
				// their "roomid" matches the current room.
				if (type != 222 && type != 236) {

					int rid = object.optInt("roomid");
					if (rid != roomId) {
						return;
					}
				}
				DebugLog.logDebug("AudioShowActivity","type:"+type);
				switch (type) {
					case 105:
						String richtext105 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext105);
						int flowerNum = object.optInt("flowerTotalNum");
						stageFragment.setFlowerCount(flowerNum);
						break;
					// A giftAddHostValue above 0 always grows the flower meter. Chat text, the
					// animation and audience counts are applied only when isAppShow is not 2.
					case 107:
					case 208:
						int isAppShowAction = object.optInt("isAppShow");
						int expPlusMetric107 = object.optInt("giftAddHostValue");
						if(expPlusMetric107>0){
							stageFragment.addFlowers(expPlusMetric107);
						}
						if(isAppShowAction!=2){
							String richtext107 = object.optString("richtext");
							chatFragment.setTabMessage(object.optInt("range"),richtext107);
							String lua = object.optString("anim");
							String name = object.optString("nickname");
							if (!TextUtils.isEmpty(lua)) {
								playAnimation(lua, name);
							}

							String vnum_plus_guest_107 = object.optString("vnum_plus_guest");
							String guest_107 = object.optString("guest");
							if (!TextUtils.isEmpty(vnum_plus_guest_107) && !TextUtils.isEmpty(guest_107)) {
								roomInfo.setAudienceCount(vnum_plus_guest_107);
								chatFragment.setAudienceCount(vnum_plus_guest_107, guest_107);
							}
						}
						break;
					case 108:
						stageFragment.buildChatMessage(object.optString("from_nickname")
								,object.optString("to_nickname"),object.optString("text"));
						break;
					case 110://全部房间飘屏
						String richtext110 = object.optString("richtext");
						flyingScreenView.postHtml(richtext110);
						break;
					case 111:
						String richtext111 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext111);
						int expPlusMetric111 = object.optInt("giftAddHostValue");
						stageFragment.addFlowers(expPlusMetric111);
						break;
					// Sets up the rookie popup. Example: a text of "a|b|c" gives three reply
					// choices, which audienceHandler maps to messages 1, 2 and 3, and the duration
					// seeds the countdown.
					case 112:
						dialogTitle = object.optString("title");
						JSONObject tempObj112 = object;
						rookieCountdown = tempObj112.optInt("duration");
						String testStr112 = tempObj112.optString("text");
						dialogTexts = testStr112.split("\\|");
						startRookieTimer();
						break;
					// 113 reveals the mission entry and stores its URL for the mission icon's
					// click. 114 opens the poster page directly.
					case 113:
						String json113 = object.optString("dataJson");
						JSONObject jObj = new JSONObject(json113);
						if (jObj != null) {
							taskUrl = jObj.optString("taskUrl");
							missionLayout.setVisibility(View.VISIBLE);
						}
						break;
					case 114:
						String json114 = object.optString("dataJson");
						JSONObject jObj2 = new JSONObject(json114);
						if (jObj2 != null && jObj2.optString("taskUrl") != null) {
							taskUrl = jObj2.optString("taskUrl");
							showPoster(taskUrl);
						}
						break;
					// The live-status change is applied to the stream config, then the flower
					// state and playback are refreshed.
					case 201:
					case 221:
						showInfo.setLiveStatus(object.optInt("status"));
						chatFragment.refreshFlowerState();
						stageFragment.refreshPlayback(null);
						break;
					// Replaces the VIP list and the gift rank. Entries with a bad gift rank are
					// skipped, while a malformed user entry aborts the whole packet through the
					// outer JSONException handler.
					case 202:
						JSONArray user_list = object.optJSONArray("users");
						if (user_list != null && user_list.length()>0) {
							List<BaseUser> tempList = new ArrayList<BaseUser>();
							int length = user_list.length();
							for (int i = 0; i < length; i++) {
								BaseUser user = new BaseUser();
								JSONObject jsonObject = user_list.getJSONObject(i);
								user.setAvatar(jsonObject.optString("avatar"));
								user.setUid(jsonObject.optInt("uid"));
								user.setNickname(jsonObject.optString("nickname"));
								user.setRole(jsonObject.optInt("role"));
								try {
									tempList.add(user);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							chatFragment.showVipList(tempList);
							viewers = tempList;
						}
						JSONArray gift_list = object.optJSONArray("giftRank");
						if (gift_list != null && gift_list.length()>0) {
							List<CompositeKey> tempList = new ArrayList<CompositeKey>();
							int length = gift_list.length();
							for (int i = 0; i < length; i++) {
								CompositeKey rankItem = new CompositeKey();
								try {
									JSONObject jsonObject = gift_list.getJSONObject(i);
									rankItem.setTag(jsonObject.optString("giftUrl"));
									rankItem.setPrimaryId(jsonObject.optInt("uid"));
									rankItem.setLabel(jsonObject.optString("nickname"));
									rankItem.setCount(jsonObject.optInt("giftNum"));
									tempList.add(rankItem);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							chatFragment.showTopThreeRank(tempList);
							// 榜单有变化时展示礼物榜高亮
							if(!isSameGiftRank(giftRank,tempList) && needShowDialog) {
								vipHandler.sendEmptyMessage(2);
								vipHandler.sendEmptyMessageDelayed(1, 10000);
							}
							giftRank = tempList;
						}

						break;
					case 203:
						String richtext = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext);
						// Types 203 to 206 and 213 acknowledge with a type 215 IQ whose subtype is
						// the original type and which echoes responseid. 203 acknowledges only
						// when the message targets this user, then sets the mute flag.
						if(loginUser.getUserId() == object.optInt("uid")
								&& !TextUtils.isEmpty(object.optString("responseid"))){
							// 被禁言，回复确认消息
							if (connection != null) {
								JSONObject sendObj203 = new JSONObject();
								sendObj203.put("type", 215);
								sendObj203.put("subtype", 203);
								sendObj203.put("uid", loginUser.getUserId());
								sendObj203.put("responseid", object.optString("responseid"));
								sendObj203.put("roomid", roomId);
								ShowIq sendIq = new ShowIq(sendObj203.toString());
								connection.sendIQ(sendIq);
							}
							roomInfo.setForbidTalk(1);
							chatFragment.updateSpeakIcon();
						}
						break;
					// Shows the kicked dialog, which closes the connection and finishes on
					// confirm, before sending the acknowledgement.
					case 204:
						String richtext204 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext204);
						if(loginUser.getUserId() == object.optInt("uid")
								&& !TextUtils.isEmpty(object.optString("responseid")) && connection != null){
							showErrorDialog(R.string.dialog_text_get_kicked);
							JSONObject sendObj204 = new JSONObject();
							sendObj204.put("type", 215);
							sendObj204.put("subtype", 204);
							sendObj204.put("uid", loginUser.getUserId());
							sendObj204.put("responseid", object.optString("responseid"));
							sendObj204.put("roomid", roomId);
							ShowIq sendShowIq = new ShowIq(sendObj204.toString());
							connection.sendIQ(sendShowIq);
						}
						break;
					case 205:
						String richtext205 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext205);
						if(loginUser.getUserId() == object.optInt("uid")
								&& !TextUtils.isEmpty(object.optString("responseid")) && connection != null){
							JSONObject sendObj205 = new JSONObject();
							sendObj205.put("type", 215);
							sendObj205.put("subtype", 205);
							sendObj205.put("uid", loginUser.getUserId());
							sendObj205.put("responseid", object.optString("responseid"));
							sendObj205.put("roomid", roomId);
							ShowIq sendIq = new ShowIq(sendObj205.toString());
							connection.sendIQ(sendIq);
						}
						break;
					// Unlike 203 to 205, this acknowledgement is sent without checking the target
					// uid or responseid.
					case 206:
						String richtext206 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext206);
						if (connection != null) {
							JSONObject jsonObjectSend = new JSONObject();
							jsonObjectSend.put("type", 215);
							jsonObjectSend.put("subtype", 206);
							jsonObjectSend.put("uid", loginUser.getUserId());
							jsonObjectSend.put("responseid", object.optString("responseid"));
							jsonObjectSend.put("roomid", roomId);
							ShowIq sendIq = new ShowIq(jsonObjectSend.toString());
							connection.sendIQ(sendIq);
						}
						break;
					case 209:{
						String richtext209 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext209);
						String lua = object.optString("anim");
						int flowerTotal = object.optInt("flowerTotalNum");
						int hostValue = object.optInt("giftAddHostValue");
						int price = object.optInt("giftPrice");
						int num = object.optInt("giftNum");
						int subType = object.optInt("giftType");
						int to_user_role = object.optInt("giftAcceptorRole");
						// 收礼人为主播时累加 pk 金额
						if (chatFragment.pkEnabled && to_user_role == 2) {
							// With PK active and the gift going to an anchor (role 2), giftType 5
							// counts 40 percent. Example: price 10 and num 3 give 12, while other
							// types give 30.
							int money = subType == 5 ? price * num * 4 / 10 : price * num;
							chatFragment.addSelfScore(money);
						}
						stageFragment.addFlowers(hostValue);
						stageFragment.setFlowerCount(flowerTotal);
						if (!TextUtils.isEmpty(lua)) {
							int num_int = 1;
							// For giftType 4 the animation repeats "duration" times, with a
							// minimum of 1. Other types play once.
							if (subType == 4) {
								num_int = object.optInt("duration");
								if (num_int < 1) {
									num_int = 1;
								}
							}
							requestAnimation(lua, num_int, null, null,null);
						}
						break;
					}
					// Acknowledges, then clears the mute flag.
					case 213:
						if (connection != null) {
							JSONObject jsonObjectSend = new JSONObject();
							jsonObjectSend.put("type", 215);
							jsonObjectSend.put("subtype", 213);
							jsonObjectSend.put("uid", loginUser.getUserId());
							jsonObjectSend.put("responseid", object.optString("responseid"));
							jsonObjectSend.put("roomid", roomId);
							ShowIq sendIq = new ShowIq(jsonObjectSend.toString());
							connection.sendIQ(sendIq);
						}
						roomInfo.setForbidTalk(0);
						chatFragment.updateSpeakIcon();
						break;
					case 220:
						String vnum_plus_guest_220 = object.optString("vnum_plus_guest");
						String guest_220 = object.optString("guest");
						if (!TextUtils.isEmpty(vnum_plus_guest_220) && !TextUtils.isEmpty(guest_220)) {
							roomInfo.setAudienceCount(vnum_plus_guest_220);
							chatFragment.setAudienceCount(vnum_plus_guest_220, guest_220);
						}
						break;
					// The richtext is Base64-encoded JSON whose text and redirect URL go to the
					// stage notice.
					case 222://主持人消息
						String mainContent = new String(Base64.decode(object.optString("richtext"), Base64.DEFAULT));
						JSONObject contentObject = new JSONObject(mainContent);
						stageFragment.showNotice(contentObject.optString("text"), contentObject.optString("redirecturl"));
						break;
					// Subtype 2 or 3 refreshes members, 6 starts game action 56, and 2 also
					// changes the stage background. 4 and 5 decode Base64 JSON into small and
					// broadcast notices, using a fallback colour at opacity 90 when bgcolor is
					// empty or opacity is 0.
					case 223:
						String richTextInfo = object.optString("richtext");
						int subTypeInfo = object.optInt("subtype");
						chatFragment.setTabMessage(object.optInt("range"),richTextInfo);
						if (subTypeInfo == 2 || subTypeInfo == 3) {
							chatFragment.refreshMembers();
						}
						if (subTypeInfo == 6) {
							sendGameAction(56);
						}
						String levelUrl = object.optString("from_level_url");
						if (subTypeInfo == 2 && levelUrl != null) {
							stageFragment.showBackground(levelUrl);
						}
						if (subTypeInfo == 4) {
							String mainContent4 = new String(Base64.decode(richTextInfo, Base64.DEFAULT));
							JSONObject contentObject4 = new JSONObject(mainContent4);
							if (contentObject4.optString("bgcolor") != null
									&& !TextUtils.isEmpty(contentObject4.optString("bgcolor")) && contentObject4.optInt("opacity") != 0) {
								chatFragment.showSmallGlobalMsg(contentObject4.optString("text"), contentObject4.optString("color"),
										contentObject4.optString("redirecturl"), contentObject4.optString("bgcolor"),
										contentObject4.optInt("opacity"));
							} else {
								chatFragment.showSmallGlobalMsg(contentObject4.optString("text"), contentObject4.optString("color"),
										contentObject4.optString("redirecturl"), "#ffebde", 90);
							}
						}
						if (subTypeInfo == 5) {
							String mainContent5 = new String(Base64.decode(richTextInfo, Base64.DEFAULT));
							JSONObject contentObject5 = new JSONObject(mainContent5);
							if (contentObject5.optString("bgcolor") != null
									&& !TextUtils.isEmpty(contentObject5.optString("bgcolor")) && contentObject5.optInt("opacity") != 0) {
								chatFragment.showBroadcastMsg(contentObject5.optString("text"), contentObject5.optString("color"),
										contentObject5.optString("redirecturl"), contentObject5.optString("bgcolor"),
										contentObject5.optInt("opacity"));
							} else {
								chatFragment.showBroadcastMsg(contentObject5.optString("text"), contentObject5.optString("color"),
										contentObject5.optString("redirecturl"), "#ff8b87", 90);
							}
						}

						break;
					case 224:
						String richtext7 = object.optString("richtext");
						flyingScreenView.postHtml(richtext7);
						break;
					case 225:
						String richtext225 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext225);
						break;
					case 226:
						String richtext226 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext226);
						break;
					case 227:
						String richtext227 = object.optString("richtext");
						flyingScreenView.postHtml(richtext227);
						break;
					case 228:
						String richtext228 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext228);
						break;
					// Subtype 1 shows an invite naming the sender, and subtype 2 shows a notice.
					// Both carry the target room id and name.
					case 229:
						String richtext229 = object.optString("richtext");
						int type229 = object.optInt("subtype");
						int massRoomId = object.optInt("massRoomId");
						String massRoomName = object.optString("massRoomName");
						if(type229 == 1){
							String sendMassNickname = object.optString("sendMassNickname");
							Utils.showMassRoomInvite(AudioShowActivity.this,sendMassNickname,massRoomName,massRoomId);
						}else if(type229 == 2){
							Utils.showMassRoomNotice(AudioShowActivity.this,richtext229,massRoomName,massRoomId);
						}
						break;
					case 230:
						if (object != null) {
							String anim = object.optString("anim");
							String userName = object.optString("nickname");

							if (!TextUtils.isEmpty(anim)) {
								playAnimation(anim, userName);
							}
						}
						break;
					case 232:
						String richtext232 = object.optString("richtext");
						chatFragment.setTabMessage(object.optInt("range"),richtext232);
						if(object.optInt("isAnchor")==1){
							String sealUrl = object.optString("sealUrl");
							int duration = object.optInt("duration");
							showCountdownNotice(sealUrl, duration);
						}
						String animUrl = object.optString("anim");
						if (!TextUtils.isEmpty(animUrl)) {
							playAnimation(animUrl, (String) null);
						}
						break;
					// The giftPrice is added to the opponent's PK score.
					case 233:
						object.optInt("roomid");
						int giftPrice = object.optInt("giftPrice");
						chatFragment.addOtherScore(giftPrice);
						break;
					// Channel messages are dispatched again on productId. 7605 carries PK state
					// and 7606 carries a red packet.
					case 234://通道消息
						int product_id = object.optInt("productId");
						switch (product_id) {
							case 7605: {
								String nickname = object.optString("nickname");
								object.optString("richtext");
								String avatar = object.optString("avatar");
								object.optInt("gameId");
								object.optString("richtext_web");
								String dataJson = object.optString("dataJson");

								if (dataJson != null) {
									JSONObject jsonOb = new JSONObject(dataJson);
									if (jsonOb != null) {
										String leverDefJson = jsonOb.optString("levelDef");
										int defLevel = jsonOb.optInt("dangerousLine");
										int status = jsonOb.optInt("status");
										int pkType = jsonOb.optInt("pkType");
										int isGlobal = jsonOb.optInt("globalPk");
										int totalNum = jsonOb.optInt("quota");
										int liveDuration = jsonOb.optInt("time");
										int toWin = jsonOb.optInt("win");
										int selfWin = jsonOb.optInt("toWin");
										int countDown = jsonOb.optInt("dateline");
										int finalSelfMoney = jsonOb.optInt("selfMoney");
										int toSelfMoney = jsonOb.optInt("toMoney");
										int globalMoney = jsonOb.optInt("tubeMoney");
										int toRoomId = jsonOb.optInt("roomid");
										// The quota is kept only for pkType 2. pkType 1 uses the
										// time value, and other types use 0.
										if (pkType != 2) {
											if (pkType == 1) {
												totalNum = liveDuration;
											} else {
												totalNum = 0;
											}
										}

										switch (status) {

											// Status 1 starts PK and schedules its end after (time
											// * 60 - dateline) seconds. Example: time 10 and
											// dateline 120 give 480000 ms. Status 3 updates the
											// panel without a timer, and status 2 ends PK.
											case 1:
												chatFragment.setPkEnabled(true);
												chatFragment.startPk(nickname, anchorInfo.getNickname(), avatar,
														anchorInfo.getAvatar(), pkType, totalNum, finalSelfMoney, toSelfMoney, globalMoney, selfWin, toWin, countDown, toRoomId, anchorInfo.getGrade(), leverDefJson, defLevel, isGlobal);
												new Timer().schedule(new PkEndTask(), (liveDuration * 60 - countDown) * 1000);
												break;
											case 2:
												chatFragment.setPkEnabled(false);
												break;
											case 3:
												chatFragment.startPk(nickname, anchorInfo.getNickname(), avatar, anchorInfo.getAvatar(), pkType, totalNum,
														finalSelfMoney, toSelfMoney, globalMoney, selfWin, toWin, countDown, toRoomId, anchorInfo.getGrade(), leverDefJson, defLevel, isGlobal);
												break;
											default:
												break;
										}
									}
								}
								break;
							}

							case 7606: {//通道红包
								int model_type = object.optInt("packetType");
								if (model_type == 0) {
									String packetAvatar = object.optString("avatar");
									String packetNickname = object.optString("nickname");
									int senderId = object.optInt("uid");
									int pullroomId = object.optInt("roomid");
									int packetGameId = object.optInt("gameId");
									// Fields are stored under ArmyInfo's names: avatar goes to
									// badge, nickname to armyIcon, gameId to memberCount and uid
									// to armyId. refreshPacketViews reads them back in the same
									// way. packetType 0 joins the normal queue and 1 joins the tag
									// queue.
									ArmyInfo tempInfo = new ArmyInfo();
									tempInfo.setBadge(packetAvatar);
									tempInfo.setArmyIcon(packetNickname);
									tempInfo.setMemberCount(packetGameId);
									tempInfo.setRoomId(pullroomId);
									tempInfo.setArmyId(senderId);
									waitingPackets.add(tempInfo);
									assignWaitingPacket();
								} else if (model_type == 1){
									String packetAvatar = object.optString("avatar");
									String packetNickname = object.optString("nickname");
									int senderId = object.optInt("uid");
									int pullroomId = object.optInt("roomid");
									int packetGameId = object.optInt("gameId");
									ArmyInfo tempInfo = new ArmyInfo();
									tempInfo.setBadge(packetAvatar);
									tempInfo.setArmyIcon(packetNickname);
									tempInfo.setMemberCount(packetGameId);
									tempInfo.setRoomId(pullroomId);
									tempInfo.setArmyId(senderId);
									waitingTagPackets.add(tempInfo);
									assignTagPacket();
								}
								break;
							}

							default:
								break;
						}
						break;
					case 235://pk武器效果转发
						DebugLog.logDebug("AudioShowActivity","type:"+type);
						DebugLog.logDebug("AudioShowActivity","body:"+body);
						stageFragment.playWeaponEffect();
						break;
					// Accepted from any room. The pool amount is shown on the stage and cached in
					// AppPrefs.
					case 236:
						if (object.optString("poolMoneyNum") != null) {
							String poolMoneyNum = object.optString("poolMoneyNum");
							stageFragment.setAudioBoxNum(poolMoneyNum);
							AppPrefs.savePoolMoney(object.optString("poolMoneyNum"));
						} else {
							String str = AppPrefs.getPoolMoney();
							stageFragment.setAudioBoxNum(str);
						}
						break;
					default:
						break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Loads an animation only when gift effects are on for this user, the URL starts with "http"
	 * and the screen is not stopped. The loader's result is queued count times, and HeartbeatTask
	 * plays the queue.
	 */
	public void requestAnimation(String url, int num, String name ,String titleUrl,String imageUrl){
		if (LoginInfoStore.getInstance().isGiftEffect(loginUser.getUserId()) && !TextUtils.isEmpty(url) && url.startsWith("http") && !stopped) {
			new AnimResLoader(url, new AnimResLoader.AnimResListener() {

				@Override
				public void onAnimReady(JSONObject jsonObject, int count) {
					for(int i = 0; i < count; i++){
						AudioShowActivity.this.pendingMessages.add(jsonObject);
					}
				}

			}, num, name,titleUrl,imageUrl).start();
		}
	}

	/**
	 * Plays a single run with no title or image URL.
	 */
	public void playAnimation(String url, String name) {
		requestAnimation(url,1,name,null,null);
	}

	/**
	 * When connectivity is lost after the room has loaded, the error dialog is shown, which closes
	 * the connection and finishes on confirm. isFastDoubleClick keeps bursts of broadcasts from
	 * stacking dialogs.
	 */
	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Utils.isNetworkAvailable(context) || !Utils.isNetworkConnected(context)) {
				if(roomInfo != null){
					if(!Utils.isFastDoubleClick()){
						showErrorDialog(R.string.dialog_text_net_wrong);
					}
				}
			}
		}
	}

	/**
	 * Runs every second on the Timer thread. It plays at most one queued animation per tick, sends
	 * a heartbeat every 15 ticks, and checks the stream for stalls. A runtime exception is printed
	 * and the next tick continues.
	 */
	private class HeartbeatTask extends TimerTask {
		private final int interval;
		int tickCount;
		String heartbeatPayload;

		private HeartbeatTask() {
			interval = 15;
			// Starting at -1 makes the first run's tick 0, which passes the modulo check, so a
			// heartbeat goes out about one second after the timer starts.
			tickCount = -1;
			heartbeatPayload = "";
		}

		@Override
		public void run() {
			try {
				this.tickCount++;

				if (!isFinishing()) {
					// 逐个播放排队中的礼物动画
					if(pendingMessages != null && !pendingMessages.isEmpty() && !getIsAnimationPlaying()) {
						final JSONObject jsonObject = pendingMessages.remove(0);
						if (LoginInfoStore.getInstance().isGiftEffect(loginUser.getUserId())) {
							runOnGLThread(new Runnable() {
								@Override
								public void run() {
									if (jsonObject != null) {
										playCustomAnimation(jsonObject);
									}
								}
							});
						}
					}
					// 每 15 秒发送一次心跳
					if (tickCount % 15 == 0 && Utils.isNetworkAvailable(getApplicationContext())) {
						if (loginUser == null) {
							loginUser = AppPrefs.getUserInfo(getApplicationContext());
						}
						if (connection != null && !connection.hasListener(chatListener)) {
							connection.addListener(chatListener);
						}
						tickCount = 0;
						// The type 109 payload is built once per task and reused. A new task is
						// created whenever a timer is rescheduled, so it picks up room changes.
						if (TextUtils.isEmpty(heartbeatPayload)) {

							heartbeatPayload = new JSONObject().put("type", 109).put("uid", loginUser.getUserId())
									.put("roomid", roomId).toString();

						}
						ShowIq heartbeatIq = new ShowIq(heartbeatPayload) {
							@Override
							public void onResponse(JSONObject response) {
								// A null response is treated as a lost connection: it reconnects,
								// re-adds the chat listener, and asks the server (action 22)
								// whether the user is still online. The 20004 reply then re-sends
								// the join if needed.
								if (response == null && loginUser != null && !isFinishing()) {
									DebugLog.logVerbose("ShowTimerTask", "empty response. Try to recover connection.");
									if (connection != null) {
										connection.close();
										connection.connect(loginUser.getUserId());
										if (!connection.hasListener(chatListener)) {
											connection.addListener(chatListener);
										}
									}
									sendRoomAction(22, 0, "");
								}
							}
						};
						if (connection != null) {
							connection.sendIQ(heartbeatIq);
						}
					}
					stageFragment.checkStall();
				} else {
					// Once the activity is finishing, the timer cancels itself.
					if (showTimer != null) {
						showTimer.cancel();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing while finishing. The connection is closed as soon as the dialog shows, and
	 * confirming finishes the screen. The dialog cannot be cancelled.
	 */
	private void showErrorDialog(int resId) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_notice).setMessage(resId)
				.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();
		if (connection != null) {
			connection.close();
		}

	}

	/**
	 * Re-joins only after enterShow has set a host and port. It reconnects with the stored user id
	 * and, unless the user is a guest, re-sends the type 104 join without waiting for a reply.
	 */
	private void sendEnterRequest() {
		if (roomInfo != null && connection != null && !TextUtils.isEmpty(connection.getHost())
				&& connection.getPort() != 0) {
			connection.connect(AppPrefs.getUserInfo(getApplicationContext()).getUserId());
			if (!Utils.isGuest()) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", 104);
					jsonObject.put("uid", loginUser.getUserId());
					jsonObject.put("roomid", roomId);
					jsonObject.put("avatar", loginUser.getAvatar());
					jsonObject.put("nickname", loginUser.getNickname());
					ShowIq showIq = new ShowIq(jsonObject.toString());
					connection.sendIQ(showIq);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called once a join succeeds. It clears the retry count and replaces any heartbeat timer. The
	 * anchor stamp countdown and the PK and packet requests run only if the input fragment is
	 * resumed.
	 */
	private void startShowTimer() {
		retryCount = 0;
		if (showTimer != null) {
			showTimer.cancel();
		}
		showTimer = new Timer();
		showTimer.schedule(new HeartbeatTask(), 1000, 1000);
		
		if (inputFragment.isResumed()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showCountdownNotice(anchorInfo.getStampUrl(),anchorInfo.getStampTime());
					requestPkInfo();
					requestPacketList();
					refreshPacketList();
				}
			});
		}
		// Restarts the sync loop so the first 20008 request is sent right away after the join.
		if (roomInfo.getSyncInterval() > 0 && intervalHandler != null) {
			intervalHandler.removeMessages(50);
			intervalHandler.sendEmptyMessage(50);
		}

	}

	/**
	 * Starts playback with the app media URL from the enter-room reply, then replaces the sync
	 * thread. The old handler's messages are removed before its thread quits, so nothing from the
	 * previous room reaches the new one.
	 */
	private void startIntervalThread(String mediaUrlApp) {
		stageFragment.refreshPlayback(mediaUrlApp);
		if (intervalHandler != null) {
			intervalHandler.removeMessages(50);
			intervalHandler = null;
		}
		if (intervalThread != null) {
			intervalThread.quit();
			intervalThread = null;
		}
		intervalThread = new HandlerThread("ShowIntervalThread");
		intervalThread.start();
		intervalHandler = new IntervalHandler(intervalThread.getLooper());
	}

	/**
	 * Skipped until anchorInfo is known. The reply is handled in refresh as action 20008.
	 */
	private void requestSyncStatus() {
		if (anchorInfo != null) {
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("roomid", roomId);
			params.put("anchor_uid", anchorInfo.getUid());
			params.put("res_ver", AppPrefs.getResInt("res_ver"));
			ServiceRequest request = new ServiceRequest(20008, params);
			addTask(request, this);
		}
	}

	/**
	 * Same behaviour as showErrorDialog, but with a server-supplied message.
	 */
	private void showFinishDialog(String message) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_notice).setMessage(message)
				.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();
		if (connection != null) {
			connection.close();
		}

	}

	/**
	 * Like showFinishDialog, but with the room-full title and a leave button.
	 */
	private void showRoomFullDialog(String message) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_room_full_notice).setMessage(message)
				.setPositiveButton(R.string.dialog_button_leave, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();
		if (connection != null) {
			connection.close();
		}
	}

	/**
	 * Informational only: the result listener ignores the answer.
	 */
	private void showLevelInsufficientDialog(String gameName) {
		Utils.showCustomDialog(this, null, "财富等级不足" + gameName + ",快去升级吧!", 
				"确定", this.getResources().getColor(R.color.custom_dialog_positive), null, 0, new DialogResultListener() {
					@Override
                    public void onResult(boolean confirmed) {

					}
				}, true);
	}

	/**
	 * Sends a 20004 room action. fuid is the target user (0 for none), and the reply's "action"
	 * field selects the branch in refresh.
	 */
	private void sendRoomAction(int action, int fuid, String note) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		params.put("fuid", fuid);
		params.put("action", action);
		params.put("note", note);
		ServiceRequest request = new ServiceRequest(20004, params);
		addTask(request, this);
	}

	/**
	 * Confirming calls requestFollow(2), which refresh answers by setting the follow status to 0.
	 */
	public void showPromptDialog(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestFollow(2);
					}
				}).setNegativeButton(R.string.negative, null).create().show();
	}

	/**
	 * Fetches the chest list from the URL given in showInfo. The result goes to handleChestData.
	 */
	public void loadChestData(String url) {
		RequestParams params = new RequestParams();
		BoxListParser parser = new BoxListParser();
		BaseRequest request = new BaseRequest(url, params, parser, this);
		request.execute(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object object) {
				HashMap<Object, Object> dataMap = (HashMap<Object, Object>) object;
				handleChestData(dataMap);
			}
		});
	}

	/**
	 * On success with a box_list, the URL and the raw box_data are cached for next time. On
	 * failure, or when the list is still null, the bundled asset is used.
	 */
	private void handleChestData(HashMap<Object, Object> dataMap) {
		if(dataMap != null){
			int statusCode = (Integer)dataMap.get(ApiEndpoints.statusCodeKey);
			String message = (String)dataMap.get(ApiEndpoints.messageKey);
			if(statusCode == ApiEndpoints.successCode){
				if(dataMap.get("box_list") != null){
					AppPrefs.saveBoxUrl(this, chestDataUrl);
					chestBoxList = (ArrayList<PagedResult>)dataMap.get("box_list");
					AppPrefs.saveBoxBean(this, ((String)dataMap.get("box_data")).toString());
				}
				if(chestBoxList == null){
					readChestData();
				}
			}else {
				readChestData();
			}
		}
	}

	/**
	 * Parses the chest data bundled in the app's assets, sets chestBoxList, and returns it, or
	 * null when parsing fails.
	 */
	private ArrayList<PagedResult> readChestData() {
		String boxData = readAssetText("chestdata/chestdata.json", this);
		ArrayList<PagedResult> list = null;
    	BoxListParser boxListParser = new BoxListParser();
		HashMap<Object,Object> resultEntry = boxListParser.parseBoxList(boxData);
		if (resultEntry != null) {
			chestBoxList = (ArrayList<PagedResult>) resultEntry.get("box_list");
			list = chestBoxList;
		}
		return list;
	}

	/**
	 * Lines are joined without separators, which is fine for JSON. A read failure returns whatever
	 * text was read, possibly an empty string.
	 */
	private String readAssetText(String fileUrl, Context context){
		StringBuilder result = new StringBuilder();
		try {
			AssetManager manager = context.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					manager.open(fileUrl)));
			String line = null;
			while ((line = bf.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Handles the enter-room reply. Only a JSONObject with statuscode 0 and a data object
	 * continues. A null parse shows the error dialog, and a server message ends the visit through
	 * showFinishDialog.
	 */
	protected void handleBaseInfo(Object responseEntry) {
		if(responseEntry instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) responseEntry;
			int statusCode = jsonObject.optInt("statuscode");
			String message = jsonObject.optString("message");
			if(statusCode == 0 && jsonObject.optJSONObject("data") != null){
				showInfo = StreamConfig.parse(jsonObject.optJSONObject("data").toString());
				if (showInfo == null) {
					showErrorDialog(R.string.dialog_text_get_baseinfo_failed);
					return;
				}
				// The interval thread must exist before requestRoomInfo, because the 20001 branch
				// in refresh posts enterShow to it.
				startIntervalThread(jsonObject.optJSONObject("data").optString("media_url_app"));
				chestDataUrl = showInfo.getChestRsUrl();//开宝箱数据
				String cacheChestDataUrl = AppPrefs.getBoxUrl(this);
				// Each resource (chest, gift, stamp) is downloaded only when its URL differs from
				// the cached one. Example: the cached gift URL equals the new URL, so the maps
				// load from AppPrefs with no network call.
				if(chestDataUrl != null && !chestDataUrl.equals(cacheChestDataUrl)){
					loadChestData(chestDataUrl);
				}else {
					chestBoxList = AppPrefs.getBoxBeans(this);
				}
				giftListUrl = showInfo.getGiftRsUrl();
				String temp = AppPrefs.getGiftUrl(this);
				if(giftListUrl != null && !giftListUrl.equals(temp)){
					requestGiftList();
				}else {
					giftMap = AppPrefs.getGiftBeans(this);
					giftTemplates = AppPrefs.getGiftModels(this);
				}
				stampUrl = showInfo.getStampRsUrl();
				String stampTemp = AppPrefs.getStampsUrl(this);
				if(stampUrl != null && !stampUrl.equals(stampTemp)){
					requestStampList();
				}else {
					stampMap = AppPrefs.getStampList(this);
					stampPaths = AppPrefs.getStampNotes(this);
				}
				if (showInfo == null) {
					showErrorDialog(R.string.dialog_text_get_baseinfo_failed);
				} else {
					// The guide backdrop is shown at alpha 150 of 255. vipGuideLayout exists only
					// under the same condition that init uses.
					if (LoginInfoStore.getInstance().getLiveGuide() && loginUser.getCrHours() < 72L){
						vipGuideLayout.setVisibility(View.VISIBLE);
						vipGuideLayout.getBackground().setAlpha(150);
					}
					requestRoomInfo();
				}
			}else {
				if (message != null) {
					showFinishDialog(message);
				} else {
					showErrorDialog(R.string.dialog_text_get_baseinfo_failed);
				}
			}
		}
	}

	/**
	 * The positive button is debounced and opens ProductsActivity for this room. The negative
	 * button just closes the dialog.
	 */
	public void showProductDialog(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.sweet_hint).setMessage(message)
				.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(Utils.isFastDoubleClick()){
							return;
						}
						Intent giftIntent = new Intent(AudioShowActivity.this, ProductsActivity.class);
						giftIntent.putExtra("roomid", getRoomId());
						startActivity(giftIntent);
					}
				}).setNegativeButton(R.string.negative, null).show();
	}

	public void updateChatFragment() {
		chatFragment.requestGiftList();
	}

	public OpenfireConnector getConnection() {
		return connection;
	}

	/**
	 * Switches between 1 and 0 and stores the choice on loginUser. Any other value is left
	 * unchanged.
	 */
	public void toggleStageMode() {
		if (stageMode == 1) {
			stageMode = 0;
			loginUser.setRoomPosterDisplay(0);
			applyStageMode();
		} else if (stageMode == 0) {
			stageMode = 1;
			loginUser.setRoomPosterDisplay(1);
			applyStageMode();
		}
	}

	/**
	 * Mode 1 hides the poster and mode 0 shows it. Other values do nothing.
	 */
	public void applyStageMode() {
		if (stageMode == 1) {
			stageFragment.hidePoster();
		} else if (stageMode == 0) {
			stageFragment.showPoster();
		}
	}

	/**
	 * Runs on its own Timer thread once the PK duration ends, and turns the PK panel off if it is
	 * still on.
	 */
	public class PkEndTask extends TimerTask {
		@Override
		public void run() {
			if (chatFragment.pkEnabled) {
				chatFragment.setPkEnabled(false);
			}
		}
	}

	/**
	 * Sets the loaded avatar as a round bitmap. Load errors leave the image unchanged.
	 */
	public class ImageLoadListener implements ImageLoader.ImageListener{

		private ImageView imageView;
		public ImageLoadListener(ImageView imageView){
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(imageContainer.getBitmap(), 0.0F));
		}
	}

	/**
	 * Runs on intervalThread. Message 50 reschedules itself before requesting a sync, so the loop
	 * continues at a fixed pace. Example: a sync interval of 30 gives a 30000 ms period.
	 */
	private class IntervalHandler extends Handler {
		public IntervalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(AudioShowActivity.this == null || shouldExit){
				DebugLog.logVerbose(TAG, "IntervalHandler->mShouldExitActivity=true");
				return;
			}
			// startIntervalThread and onDestroy set intervalHandler to null, so this check stops
			// an old handler that still has a message running.
			if (intervalHandler == null) {
				return;
			}
			switch (msg.what) {
				case 50:
					if(roomInfo != null) {
						sendEmptyMessageDelayed(50, roomInfo.getSyncInterval() * 1000);
						requestSyncStatus();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * waiting holds queued packets, active holds at most five shown packets, and finished holds
	 * packets that arrived while the newest view was not in state 0. The three tag lists mirror
	 * this for tag packets.
	 */
	private ArrayList<ArmyInfo> waitingPackets;// 排队中的红包
	private ArrayList<ArmyInfo> activePackets, finishedPackets,waitingTagPackets,activeTagPackets,finishedTagPackets;

	/**
	 * Call after appending a packet to waitingPackets, because it takes the last waiting entry.
	 * Example: active [A,B,C,D,E] and new F: A moves back to waiting, F is appended, and active
	 * becomes [B,C,D,E,F].
	 */
	public void assignWaitingPacket() {
		ArmyInfo pInfo;
		int lastStatus = 0;
		if(packetViews != null && packetViews.size() > 0){
			int lastPosition = packetViews.size() - 1;
			lastStatus = packetViews.get(lastPosition).getState();
		}

		if (lastStatus == 0) {
			if (activePackets != null && activePackets.size() > 0) {
				int lastPosition = waitingPackets.size() -1;
				pInfo = waitingPackets.get(lastPosition);
				if (activePackets.size() == 5) {
					waitingPackets.add(activePackets.get(0));
					activePackets.remove(0);
				}
				activePackets.add(pInfo);
				waitingPackets.remove(pInfo);
			} else {
				refillActivePackets();
			}
			refreshPacketViews();
		} else {
			// The last view is busy, so the new packet is parked in finishedPackets, which
			// recyclePacket draws from first.
			int lastPosition = waitingPackets.size() -1;
			pInfo = waitingPackets.get(lastPosition);
			finishedPackets.add(pInfo);
			waitingPackets.remove(pInfo);
		}
	}

	/**
	 * Dismisses every current view, newest first, and builds one view per active packet, passing
	 * its list index as the position.
	 */
	public void refreshPacketViews() {
		if (packetViews != null && packetViews.size() > 0) {
			for (int i = packetViews.size()-1; i > -1; i--) {
				RedPacketGetController tempView = packetViews.get(i);
				tempView.displayDialog();
				packetViews.remove(tempView);
			}
		}
		if (activePackets != null && activePackets.size() > 0) {//通道中展示
			for (int i = 0; i < activePackets.size(); i++) {
				ArmyInfo tempInfo = activePackets.get(i);
				RedPacketGetController packetView = new RedPacketGetController(AudioShowActivity.this,AppPrefs.getUserInfo(this).getUserId(), tempInfo.getArmyIcon(), tempInfo.getBadge(), roomId,
						tempInfo.getMemberCount(),tempInfo.getArmyId(),i,mSsoHandler);
				packetViews.add(packetView);
			}
		}
	}

	/**铺满五个位置*/
	public void refillActivePackets() {
		// With more than five waiting, the first five are appended to active in arrival order.
		// Otherwise active becomes the waiting list object itself and waiting is given a new empty
		// list. Example: 7 waiting gives 5 active and 2 left; 3 waiting gives 3 active and 0 left.
		if (waitingPackets != null && waitingPackets.size() > 0) {
			if (waitingPackets.size() > 5) {
				for (int i = 0; i < 5; i++) {
                    activePackets.add(waitingPackets.get(0));
                    waitingPackets.remove(0);
				}
			} else {
				activePackets = waitingPackets;
				waitingPackets = new ArrayList<ArmyInfo>();
			}
		}
	}

	/**
	 * Drops the last active packet. It refills from the end of finishedPackets, appended at the
	 * back, or else from the end of waitingPackets, inserted at the front, and rebuilds the views
	 * even when active was empty.
	 */
	public void recyclePacket() {//移除视图
		if (activePackets.size() > 0) {
			int lastPosition = activePackets.size() - 1;
			ArmyInfo pInfo = activePackets.get(lastPosition);
			activePackets.remove(pInfo);
			if (finishedPackets != null && finishedPackets.size() > 0) {
				int newLastposition = finishedPackets.size() - 1;
				ArmyInfo newPacket = finishedPackets.get(newLastposition);
				finishedPackets.remove(newPacket);
				activePackets.add(newPacket);
			} else if(waitingPackets != null && waitingPackets.size() > 0){
				int newLastposition = waitingPackets.size() - 1;
				ArmyInfo newPacket = waitingPackets.get(newLastposition);
				waitingPackets.remove(newPacket);
				activePackets.add(0, newPacket);
			}
		}
		refreshPacketViews();
	}
	
	//标签红包
	public void refillTagPackets(){
		// Tag version of refillActivePackets, with the same five-slot rule.
		if (waitingTagPackets != null && waitingTagPackets.size() > 0) {
			if (waitingTagPackets.size() > 5) {
				for (int i = 0; i < 5; i++) {
					activeTagPackets.add(waitingTagPackets.get(0));
					waitingTagPackets.remove(0);
				}
			} else {
				activeTagPackets = waitingTagPackets;
				waitingTagPackets = new ArrayList<ArmyInfo>();
			}
		}
	}

	/**
	 * Tag version of assignWaitingPacket. It expects the new packet to be the last entry in
	 * waitingTagPackets.
	 */
	public void assignTagPacket() {
		ArmyInfo pInfo;
		int lastStatus = 0;
		if(tagPacketViews != null && tagPacketViews.size() > 0){
			int lastPosition = tagPacketViews.size() - 1;
			lastStatus = tagPacketViews.get(lastPosition).getState();
		}

		if (lastStatus == 0) {
			if (activeTagPackets != null && activeTagPackets.size() > 0) {
				int lastPosition = waitingTagPackets.size() -1;
				pInfo = waitingTagPackets.get(lastPosition);
				if (activeTagPackets.size() == 5) {
					waitingTagPackets.add(activeTagPackets.get(0));
					activeTagPackets.remove(0);
				}
				activeTagPackets.add(pInfo);
				waitingTagPackets.remove(pInfo);
			} else {
				refillTagPackets();
			}
			refreshTagViews();
		} else {
			int lastPosition = waitingTagPackets.size() -1;
			pInfo = waitingTagPackets.get(lastPosition);
			finishedTagPackets.add(pInfo);
			waitingTagPackets.remove(pInfo);
		}
	}
	
	/**
	 * Tag version of recyclePacket, drawing on the finished list before the waiting list.
	 */
	public void recycleTagPacket() {//移除视图
		if (activeTagPackets.size() > 0) {
			int lastPosition = activeTagPackets.size() - 1;
			ArmyInfo pInfo = activeTagPackets.get(lastPosition);
			activeTagPackets.remove(pInfo);
			if (finishedTagPackets != null && finishedTagPackets.size() > 0) {
				int newLastposition = finishedTagPackets.size() - 1;
				ArmyInfo newPacket = finishedTagPackets.get(newLastposition);
				finishedTagPackets.remove(newPacket);
				activeTagPackets.add(newPacket);
			} else if(waitingTagPackets != null && waitingTagPackets.size() > 0){
				int newLastposition = waitingTagPackets.size() - 1;
				ArmyInfo newPacket = waitingTagPackets.get(newLastposition);
				waitingTagPackets.remove(newPacket);
				activeTagPackets.add(0, newPacket);
			}
		}
		refreshTagViews();
	}
	
	/**
	 * Existing tag views are closed without their callback, so rebuilding does not fire close
	 * logic, and then one view is created per active tag packet.
	 */
	public void refreshTagViews() {
		if (tagPacketViews != null && tagPacketViews.size() > 0) {
			for (int i = tagPacketViews.size()-1; i > -1; i--) {
				RedPacketReceiveController tempView = tagPacketViews.get(i);
				tempView.closeWithoutCallback();
				tagPacketViews.remove(tempView);
			}
		}
		if (activeTagPackets != null && activeTagPackets.size() > 0) {//通道中展示
			for (int i = 0; i < activeTagPackets.size(); i++) {
				ArmyInfo tempInfo = activeTagPackets.get(i);
				RedPacketReceiveController packetView = new RedPacketReceiveController(AudioShowActivity.this,AppPrefs.getUserInfo(this).getUserId(), tempInfo.getArmyIcon(), tempInfo.getBadge(), roomId,
						tempInfo.getMemberCount(),tempInfo.getArmyId(),i,mSsoHandler);
				tagPacketViews.add(packetView);
			}
		}
	}

	/**
	 * Returns true only when both lists are non-empty, the same length, and isSameAs holds
	 * pairwise in order. Example: an empty old list gives false, so the first rank received counts
	 * as a change.
	 */
	private boolean isSameGiftRank(List<CompositeKey> oldList, List<CompositeKey> newList) {
		boolean same = false;
		if (oldList.size() != 0 && oldList.size() == newList.size()) {
			for (int i = 0; i < oldList.size(); i++) {
				if (!oldList.get(i).isSameAs(newList.get(i))) {
					return same;
				}
			}
			same = true;
		}
		return same;
	}

	/**
	 * Any open menu is dismissed first, so only one exists. The user is stored as the tag of
	 * ll_action, and the click handlers find it as the clicked row's third ancestor, so the menu
	 * layout's nesting must keep that depth.
	 */
	public void showUserMenu(BaseUser user1) {
		if (user1 != null) {
			if (avatarDialog != null && avatarDialog.isShowing()) {
				avatarDialog.dismiss();
			}
			avatarDialog = new Dialog(this, R.style.dialog);
			View view = View.inflate(getApplicationContext(), R.layout.show_avatarclick_dialog_normal, null);
			view.findViewById(R.id.ll_talkto_other_normal).setOnClickListener(clickListener);
			view.findViewById(R.id.ll_private_words_normal).setOnClickListener(clickListener);
			view.findViewById(R.id.ll_send_gift_normal).setOnClickListener(clickListener);
			view.findViewById(R.id.ll_his_home_normal).setOnClickListener(clickListener);
			view.findViewById(R.id.ll_forbid_talk_normal).setOnClickListener(clickListener);
			view.findViewById(R.id.ll_kick_out_normal).setOnClickListener(clickListener);
			view.findViewById(R.id.ll_tip_off_normal).setOnClickListener(clickListener);
			view.findViewById(R.id.ll_stamp).setOnClickListener(clickListener);
			view.findViewById(R.id.v_close).setOnClickListener(clickListener);
			TextView nicknameText = (TextView)view.findViewById(R.id.tv_nickname);
			nicknameText.setText(user1.getNickname());
			view.findViewById(R.id.ll_action).setTag(user1);
			avatarDialog.setContentView(view);
			avatarDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			avatarDialog.getWindow().setGravity(Gravity.BOTTOM);
			avatarDialog.getWindow().setWindowAnimations(R.style.animationStyle);
			avatarDialog.setCanceledOnTouchOutside(true);
			avatarDialog.show();
		}
	}

	/**
	 * Converts seconds to milliseconds for the stage. Example: 30 gives 30000.
	 */
	public void showCountdownNotice(String url, int time) {
		stageFragment.showStamp(url, time*1000);
	}

	/**
	 * Appends the activity parameter with "&" if the URL already has a query, otherwise with "?".
	 * Example: "page?id=1" becomes "page?id=1&activity=...". The panel animates in only when it is
	 * hidden.
	 */
	public void showPoster(String url) {
		String finalUrl = url + (url.contains("?") ? "&activity=" : "?activity=") + Utils.getActivityParam(this);
		if (!posterLayout.isShown()) {
			Animation upload_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_enter);
			posterLayout.setAnimation(upload_in);
			posterLayout.startAnimation(upload_in);
			posterLayout.setVisibility(View.VISIBLE);
			posterCoverLayout.setVisibility(View.VISIBLE);
		}
		posterWebView.loadUrl(finalUrl);
		posterWebView.setWebChromeClient(posterChromeClient);
		posterWebView.getSettings().setJavaScriptEnabled(true);
		posterWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Downloads are handed to the system as a view intent for the download URL instead of
		// being saved here.
		posterWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				startActivity(intent);
			}
		});
		// URLs with the in-app scheme prefix become intents through DeepLinkParser, and a parse
		// failure opens nothing. Other URLs load in the same WebView. Returning true means this
		// client always handles the navigation.
		posterWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
				try {
					// 应用内跳转协议
					if (loadUrl.startsWith("showself")) {
						Intent intent;
						try {
							intent = DeepLinkParser.buildIntent(loadUrl, AudioShowActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					} else {
						view.loadUrl(loadUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	/**
	 * Replaces loadingDialog each time it is called. The back key dismisses the dialog and also
	 * finishes the screen. For a non-Activity context the window type is changed before showing.
	 */
	public void showLoading(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
		try {
			loadingDialog = new ProgressDialog(context);
			if (!(context instanceof Activity)) {
				loadingDialog.getWindow().setType(2008);
				loadingDialog.getWindow().setType(2003);
			}
			loadingDialog.setMessage(ShowSelfApp.getInstance().getString(R.string.ccapl_loading));
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						loadingDialog.dismiss();
						finish();
					}
					return true;
				}
			});
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always clears the reference, so a later showLoading starts fresh. The context argument is
	 * not used.
	 */
	public void dismissLoading(Context context) {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guests send no exit request. Pending messages are removed from each handler before it is
	 * dropped, and the listener is removed before the connection closes, so no callback reaches
	 * the destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.logVerbose(getClass().getName(), "onDestroy start");
		if(!Utils.isGuest()){
			requestExitRoom();
		}
		RequestDispatcher.unregisterActivity(this);
		if (intervalHandler != null) {
			intervalHandler.removeMessages(50);
			intervalHandler = null;
		}
		if (intervalThread != null) {
			intervalThread.quit();
			intervalThread = null;
		}
		if (audienceHandler != null) {
			audienceHandler.removeCallbacksAndMessages(null);
			audienceHandler = null;
		}
		if (guideHandler != null) {
			guideHandler.removeMessages(guideMsgWhat);
			guideHandler = null;
		}
		if (vipHandler != null) {
			vipHandler.removeCallbacksAndMessages(null);
			vipHandler = null;
		}
		if (rookieHandler != null) {
			rookieHandler.removeMessages(rookieMsgWhat);
			rookieHandler = null;
		}
		stopShowTimers();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		if (connection != null) {
			try {
				connection.removeListener(chatListener);
				connection.close();
				connection.cleanup();
			} catch (Exception e) {
				e.printStackTrace();
			}
			connection = null;
			chatListener = null;
		}
		super.onDestroy();
		DebugLog.logVerbose(getClass().getName(), "onDestroy end");
	}

	/**
	 * The cocos engine is torn down only when leaving for good (shouldExit) and only if it was set
	 * up (animReady). A plain pause keeps it.
	 */
	@Override
	protected void onPause() {
		DebugLog.logVerbose(getClass().getName(), "onPause start");
		super.onPause();
		stopShowTimers();
		if(shouldExit && animReady) {
			DebugLog.logVerbose("AudioShowActivity", "stopAndDestroyApplication start");
			stopAndDestroyApplication();
			DebugLog.logVerbose("AudioShowActivity", "stopAndDestroyApplication end");
			animContainer.removeAllViews();
			mGLSurfaceView = null;
		}
		DebugLog.logVerbose(getClass().getName(), "onPause end");
	}

	/**
	 * If the app-wide busy flag is set, the room is fully reloaded: the flag is cleared, the user
	 * is re-read, the XMPP session is dropped and requestRoomInfo runs again. Otherwise the timers
	 * restart and enterShow reconnects, which returns early until roomInfo exists.
	 */
	@Override
	protected void onResume() {
		DebugLog.logVerbose(getClass().getName(), "onResume start");
		boolean needRefresh = ShowSelfApp.getInstance().isBusy();
		if (needRefresh) {
			if (intervalHandler != null) {
				intervalHandler.removeMessages(50);
			}
			ShowSelfApp.getInstance().setBusy(false);
			needLogin = false;
			loginUser = AppPrefs.getUserInfo(this);
			if (inputFragment != null) {
				inputFragment.dismissGiftDialog();
			}
			if (connection != null) {
				try {
					connection.removeListener(chatListener);
					connection.close();
					connection.cleanup();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			roomInfo = null;
			if (stageFragment != null) {
				stageFragment.onPlayerReady();
				stageFragment.setStreamKey(mediaUrl);
			}

			requestRoomInfo();
		} else {
			startShowTimers();
			enterShow();
		}
		super.onResume();
		DebugLog.logVerbose(getClass().getName(), "onResume end");
	}
	
	public boolean isExiting() {
		return shouldExit;
	}

	/**
	 * Clearing stopped lets new gift animations load again.
	 */
	@Override
	protected void onStart() {
		DebugLog.logVerbose(getClass().getName(), "onStart start");
		super.onStart();
		startShowTimers();
		stopped = false;
		DebugLog.logVerbose(getClass().getName(), "onStart end");
	}

	/**
	 * While stopped, requestAnimation ignores new gifts, so nothing piles up in the background.
	 */
	@Override
	protected void onStop() {
		DebugLog.logVerbose(getClass().getName(), "onStop start");
		stopped = true;
		stopShowTimers();
		super.onStop();
		DebugLog.logVerbose(getClass().getName(), "onStop end");
	}

	/**
	 * Needs the png, plist, json and name fields plus a ready GL view. When subname, subjson and
	 * nickname are all present they are passed in the order subjson, subname, nickname, otherwise
	 * "nil" is passed. A non-empty newlevel selects the custom native call.
	 */
	private void playCustomAnimation(JSONObject jsonObject) {
		String frames = jsonObject.optString("png");
		String rules = jsonObject.optString("plist");
		String ensemble = jsonObject.optString("json");
		String effect = jsonObject.optString("name");
		String target = jsonObject.optString("subname");
		String countName = jsonObject.optString("subjson");
		String nickname = jsonObject.optString("nickname");
		String newLevel = jsonObject.optString("newlevel");
		String animationName = jsonObject.optString("eventtype");
		if (!TextUtils.isEmpty(frames) && !TextUtils.isEmpty(rules) && !TextUtils.isEmpty(ensemble)
				&& !TextUtils.isEmpty(effect) && animReady && mGLSurfaceView != null) {
			if(!TextUtils.isEmpty(target)&&!TextUtils.isEmpty(countName)&&!TextUtils.isEmpty(nickname)) {
				if (TextUtils.isEmpty(newLevel)) {
					nativeStartAnimation(frames, rules, ensemble, effect, countName, target, nickname, "nil");
				} else {
					nativeStartCustomAnimation(frames, rules, ensemble, effect, countName, target, nickname, newLevel,animationName,"xiuse_app");
				}
			}else{
				if (TextUtils.isEmpty(newLevel)) {
					nativeStartAnimation(frames, rules, ensemble, effect, "nil", "nil", "nil", "nil");
				} else {
					nativeStartCustomAnimation(frames, rules, ensemble, effect, "nil", "nil", "nil", newLevel,animationName,"xiuse_app");
				}
			}
		}
	}

	/**
	 * Shared by the mission, guide, user-menu and avatar views. Double taps are ignored. For
	 * guests, every user action sets needLogin and shows the login dialog instead.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Utils.isFastDoubleClick()){
				return;
			}
			switch (v.getId()) {
				case R.id.iv_audience_mission://房间首次充值活动
					showPoster(taskUrl);
					break;
				case R.id.iv_audience_mission_close:
					missionLayout.setVisibility(View.GONE);
					break;
				case R.id.rl_show_box_guide:
					boxGuideLayout.setVisibility(View.GONE);
					LoginInfoStore.getInstance().setBoxGuide(Boolean.valueOf(false));
					break;
				// A tap skips to the next guide step at once and restarts its ten-second
				// countdown. guideStep is advanced after the switch, so guideHandler continues
				// from the new step. Step 4 or 5 closes the overlay.
				case R.id.rl_audio_show_guide:
					needShowDialog = false;
					switch (guideStep) {
						case 1:
							if(guideHandler != null) {
								guideHandler.removeMessages(guideMsgWhat);
							}
							guideCountdown = 10;
							guideHandler.sendEmptyMessage(guideMsgWhat);
							flowerGuideLayout.setVisibility(View.VISIBLE);
							giftGuideLayout.setVisibility(View.GONE);
							chestBoxGuideLayout.setVisibility(View.GONE);
							followGuideLayout.setVisibility(View.GONE);
							break;
						case 2:
							if(guideHandler != null) {
								guideHandler.removeMessages(guideMsgWhat);
							}
							guideCountdown = 10;
							guideHandler.sendEmptyMessage(guideMsgWhat);
							flowerGuideLayout.setVisibility(View.GONE);
							giftGuideLayout.setVisibility(View.GONE);
							chestBoxGuideLayout.setVisibility(View.VISIBLE);
							followGuideLayout.setVisibility(View.GONE);
							break;
						case 3:
							if(guideHandler != null) {
								guideHandler.removeMessages(guideMsgWhat);
							}
							guideCountdown = 10;
							guideHandler.sendEmptyMessage(guideMsgWhat);
							flowerGuideLayout.setVisibility(View.GONE);
							giftGuideLayout.setVisibility(View.GONE);
							chestBoxGuideLayout.setVisibility(View.GONE);
							followGuideLayout.setVisibility(View.VISIBLE);
							break;
						case 4:
							if(guideHandler != null) {
								guideHandler.removeMessages(guideMsgWhat);
							}
							followGuideLayout.setVisibility(View.GONE);
							vipGuideLayout.setVisibility(View.GONE);
							break;
						case 5:
							vipGuideLayout.setVisibility(View.GONE);
							break;
						default:
							break;
					}
					guideStep ++;
					break;
				case R.id.ll_tip_off:
				case R.id.ll_tip_off_normal:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						// The third ancestor is the view tagged in showUserMenu. A missing tag
						// opens nothing.
						BaseUser user1 = (BaseUser) ((View) v.getParent().getParent().getParent()).getTag();
						if (user1 != null) {
							Intent i = new Intent(getApplicationContext(), ShowReportActivity.class);
							i.putExtra("roomid", roomId);
							i.putExtra("fuid", user1.getUid());
							i.putExtra("nickname", user1.getNickname());
							startActivity(i);
						}
					}
					break;
				case R.id.v_close:
					if (avatarDialog != null) {
						avatarDialog.dismiss();
					}
					break;
				case R.id.ll_talkto_other_normal:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						View parent = (View) v.getParent().getParent().getParent();
						BaseUser user = (BaseUser) parent.getTag();
						if (user != null) {
							inputFragment.selectChatTarget(user, false);
						}
					}
					break;
				case R.id.ll_private_words_normal:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						View parent = (View) v.getParent().getParent().getParent();
						BaseUser user = (BaseUser) parent.getTag();
						if (user != null) {
							inputFragment.selectChatTarget(user, true);
						}
					}
					break;
				case R.id.ll_send_gift_normal:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						View parent = (View) v.getParent().getParent().getParent();
						BaseUser user = (BaseUser) parent.getTag();
						if (user != null) {
							inputFragment.selectGiftTarget(user);
						}
					}
					break;
				case R.id.ll_stamp:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						View parent = (View) v.getParent().getParent().getParent();
						BaseUser user = (BaseUser) parent.getTag();
						if (user != null) {
							showStampDialog(user.getUid(),user.getNickname());
						}
					}
					break;
				case R.id.ll_his_home_normal:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						View parent = (View) v.getParent().getParent().getParent();
						BaseUser user = (BaseUser) parent.getTag();
						if (user != null) {
							Intent intent = new Intent(getApplicationContext(), CardActivity.class);
							intent.putExtra("id", user.getUid());
							startActivity(intent);
						}
					}
					break;
				case R.id.ll_forbid_talk_normal:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						View parent = (View) v.getParent().getParent().getParent();
						BaseUser user = (BaseUser) parent.getTag();
						if (user != null) {
							sendRoomAction(6, user.getUid(), "");
						}
					}
					break;
				case R.id.ll_kick_out_normal:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						if (avatarDialog != null) {
							avatarDialog.dismiss();
						}
						View parent = (View) v.getParent().getParent().getParent();
						BaseUser user = (BaseUser) parent.getTag();
						if (user != null) {
							sendRoomAction(5, user.getUid(), "");
						}
					}
					break;
				case R.id.iv_champion:
				case R.id.iv_secondplace:
				case R.id.iv_thirdplace:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(),mSsoHandler);
					} else {
						CompositeKey giftItem = (CompositeKey)v.getTag();
						if (giftItem != null) {
							Intent i = new Intent(getApplicationContext(), CardActivity.class);
							i.putExtra("id", giftItem.getPrimaryId());
							startActivity(i);
						}
					}
					break;
				case R.id.iv_vip1:
				case R.id.iv_vip2:
				case R.id.iv_vip3:
				case R.id.iv_vip4:
				case R.id.iv_vip5:
				case R.id.iv_vip6:
				case R.id.iv_vip7:
					if (Utils.isGuest()) {
						needLogin = true;
						Utils.showLoginDialog(AudioShowActivity.this, getRoomId(), mSsoHandler);
					} else {
						BaseUser user1 = (BaseUser) v.getTag();
						if (user1 != null) {
							if (user1.getUid() == loginUser.getUserId()) {
								Intent i = new Intent(getApplicationContext(), CardActivity.class);
								i.putExtra("id", user1.getUid());
								startActivity(i);
							} else {
								showUserMenu(user1);
							}
						}
					}
					break;
                default:
                    break;
			}
			
		}
	};

	/**
	 * Follows or unfollows the anchor, using the subtype as the reply type that refresh maps to a
	 * follow status. It is ignored while another guarded request is pending, and needs anchorInfo.
	 */
	public void requestFollow(int subtype) {
		if (!requesting) {
			requesting = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", anchorInfo.getUid());
			params.put("type", subtype);
			ServiceRequest request = new ServiceRequest(10052, params);
			addTask(request, this);
		}
	}

	/**
	 * Filled in init from the display metrics, and used for the 4:3 stage, the poster panel and
	 * guide positions.
	 */
	public int screenWidth;
	public int screenHeight;
	// 游戏活动页面布局
	private RelativeLayout posterLayout;
	private RelativeLayout posterCoverLayout;
	private WebView posterWebView;
	private ImageView posterCloseIcon;
	/**
	 * Set by packet types 113 and 114, and opened by the mission icon.
	 */
	private String taskUrl;
	private String mediaUrl;
	
	public RelativeLayout vipGuideLayout;
	public RelativeLayout boxGuideLayout;
    public RelativeLayout giftGuideLayout;
    public RelativeLayout flowerGuideLayout;
    public RelativeLayout chestBoxGuideLayout;
    public RelativeLayout followGuideLayout;
    public VideoShowFragment stageFragment;
    public ShowChatFragment inputFragment;
    public ShowBottomFragment chatFragment;
	/**
	 * Seeded from the "duration" of packet type 112 and decremented by rookieHandler.
	 */
	private int rookieCountdown;
	private ImageView flowerAnchorHead;
	private ImageView giftAnchorHead;
    private ImageView chestAnchorHead;
    private ImageView followAnchorHead;
    private ImageLoader imageLoader;
	/**
	 * Toggled in onStart and onStop. It gates requestAnimation.
	 */
	private boolean stopped;
	public ImageView volumeIcon;
	public TextView audioTimeText;
	private FlyingScreenManager flyingScreenView;
	private TextView adminText;
	
	Dialog avatarDialog;
	/**
	 * Read by the admin branches (actions 7 and 8) in refresh. The shown code never assigns it.
	 */
	BaseUser selectedUser;
	/**
	 * Set by packet type 112 from its text split on "|". audienceHandler reads entries 0 to 2, and
	 * the popup view shows them.
	 */
	private String[] dialogTexts;
	private String dialogTitle;
	private RelativeLayout missionLayout;
	private ImageView missionIcon;
	private ImageView missionCloseIcon;
	private FrameLayout flyingScreenContainer;
	private FrameLayout animContainer;

	/**
	 * Clears requesting and the progress dialog, re-prompts login for -4050 or -300, and toasts
	 * other non-zero statuses. The full reply is then always passed to the native game on the GL
	 * thread.
	 */
	protected void handleRequestResult(final JSONObject resultObject) {
		requesting = false;
		Utils.dismissProgressDialog(this);
		String promptMessage = resultObject.optString("message");
		if (resultObject.optInt("statuscode") == -4050 || resultObject.optInt("statuscode") == -300) {
			Utils.showReLoginDialog(this,promptMessage);
		}else if (resultObject.optInt("statuscode") != 0) {
			Utils.showToast(this,promptMessage);
		}
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				toSendRequestCallback(resultObject.toString());
			}
		});
	}

	/**
	 * Called by the native game to make an HTTP call. The game's JSON gets the common parameters
	 * and roomid, serviceType 2 selects the other encoding route, and httpType "GET" uses execute
	 * while anything else uses executeDefault. Both reply paths go to handleRequestResult.
	 */
	@Override
	public void sendGameRequest(String param,String route) {
		if(!requesting) {
			requesting = true;
			Utils.showProgressDialog(this,null,false,false);	
			JSONObject jsonObject = null;
			RequestParams params = new RequestParams();
			try {
				jsonObject = new JSONObject(param);
				ApiClient.getInstance().addCommonParams(jsonObject,true,true,true,AudioShowActivity.this);
				jsonObject.put("roomid",getRoomId());
				int serviceType = jsonObject.optInt("serviceType");
				String httpType = jsonObject.optString("httpType");
				params.setBody(jsonObject.toString());
				String url = "";
				if(serviceType == 2) {
					url = BaseRequest.encodeRequest(route, 1);
				} else {
					url = BaseRequest.encodeRequest(route, 0);
				}
			
				ResponseParser parser=new ResponseParser(1);
				final BaseRequest request = new BaseRequest(url,params,parser,AudioShowActivity.this);
				if(httpType.equals("GET")) {
					request.execute(new ResultListener() {

						@Override
						public void onComplete(BaseRequest request, Object responseEntry) {
							JSONObject resultObject = (JSONObject) responseEntry;
							handleRequestResult(resultObject);
						}
					});
				}else {
					request.executeDefault(new ResultListener() {
						@Override
						public void onComplete(BaseRequest request, Object responseEntry) {
							JSONObject resultObject = (JSONObject) responseEntry;
							handleRequestResult(resultObject);
						}
					});
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
