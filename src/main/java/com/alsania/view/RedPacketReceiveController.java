/*
 * Drives the receive side of a red packet through three inflated views: a "get" view shown at
 * once, then either a "success" or a "nothing" view. Constructing the controller builds the views,
 * starts a pulsing animation and shows the get view in an AudioShowDialog placed by position.
 * Tapping the get button sends request 20105, or opens a login dialog for guests. The 20105
 * response swaps the dialog content to the matching view and moves state from idle to ready.
 * Closing from the get view also sends request 20108, whose reply is not handled here.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.RankedSummary;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 类描述：军团红包-领取控制器
 */
public class RedPacketReceiveController {
	/**
	 * State constants are public, static and not final; state only moves from idle to ready, via
	 * the 20105 response, and callers read it through getState.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_READY = 1;

	private AudioShowActivity activity;
	private String senderName;
	private String iconUrl;
	private int roomId;
	private int userId;
	private int gameId;
	private int cardUid;
	private int position;

	private int rewardMoney;
	protected com.sina.weibo.sdk.a.a.a_2 shareHandler;

	private AudioShowDialog dialog;

	private View getView;
	private int state = STATE_IDLE;
	private View successView;
	private View nothingView;

	private TextView getNameView;
	private TextView successNameView;
	private TextView nothingNameView;

	private TextView successMoneyView;

	private ImageButton getCloseButton;
	private ImageButton successCloseButton;
	private ImageButton nothingCloseButton;

	private ImageView getIconView;
	private ImageView successIconView;
	private ImageView nothingIconView;

	private ImageView getButton;

	/**
	 * Stops a second open request while one is in flight; it is set false in requestOpen and true
	 * again when any 20105 message arrives, even one with a null map.
	 */
	private boolean canRequest = true;

	private ImageView getFrameView;

	private int packetType = 1;

	/**
	 * Only request code 20105 is handled; other codes fall through untouched.
	 */
	private Handler responseHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20105:
				HashMap<String, Object> arg = (HashMap<String, Object>) msg.obj;
				if (arg != null) {
					int statusCode = (Integer) arg.get(ApiEndpoints.statusCodeKey);
					String message = (String) arg.get(ApiEndpoints.messageKey);
					if (statusCode == ApiEndpoints.successCode) {
						// Only the first packet in the list is used; its title, description and
						// total replace the sender name, icon URL and amount passed to the
						// constructor.
						List<RankedSummary> list = (List<RankedSummary>) arg.get("packets");
						RankedSummary info = list.get(0);
						senderName = info.getTitle();
						iconUrl = info.getDescription();
						rewardMoney = info.getTotal();
						successNameView.setText(senderName + activity.getResources().getString(R.string.army_red_packet_get_first_suffix));
						ImageLoader.getInstance(activity).displayImage(iconUrl, successIconView, new ImageLoadListener(successIconView));
						successMoneyView.setText(rewardMoney + "");
						dialog.setContentView(successView);
					} else {
						Utils.showToast(activity.getApplicationContext(), message);
						ImageLoader.getInstance(activity).displayImage(iconUrl, nothingIconView, new ImageLoadListener(nothingIconView));
						nothingNameView.setText(senderName + "军饷");
						dialog.setContentView(nothingView);
					}
					// Ready is set for both success and failure, but not when the map is null,
					// which leaves the state idle.
					setState(STATE_READY);
				}
				canRequest = true;
				break;
			default:
				break;
			}
		}

	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.button_redpacket_get:
				// Guests get the login dialog and the activity is flagged as needing login; no
				// open request is sent for them.
				Boolean isVisitor = Utils.isGuest();
				if (isVisitor) {
					Utils.showLoginDialog(activity, roomId, shareHandler);
					activity.needLogin = true;
				} else {
					if (dialog != null) {
						requestOpen(userId, roomId, gameId);
					}
				}
				break;

			case R.id.imageButton_redpacket_nothing_close:
				dismissDialog();
				break;
			case R.id.imageButton_redpacket_get_close:
				// The close request is queued before the dialog is dismissed, so the server is
				// told the packet was closed from the get view; the other close buttons dismiss
				// without it.
				requestClose(userId, roomId, gameId);
				dismissDialog();
				break;
			case R.id.imageButton_close:
				dismissDialog();
				break;
			case R.id.imageView_icon:
				// The sender icon opens a card screen for that uid unless it equals the system
				// uid.
				if (cardUid != ApiEndpoints.systemUid) {
					Intent intent = new Intent(activity, CardActivity.class);
					intent.putExtra("id", cardUid);
					activity.startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * 请求开启红包
	 */
	private void requestOpen(int userId, int roomId, int gameId) {
		// When a request is already pending the call does nothing, which also drops repeated taps
		// that pass the double-click check.
		if (canRequest) {
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("uid", userId);
			params.put("roomId", roomId);
			params.put("gameId", gameId);
			params.put("packetType", packetType);
			activity.addTask(new ServiceRequest(
					20105, params), activity, responseHandler);
			canRequest = false;
		}
	}

	/**
	 * 关闭红包
	 */
	private void requestClose(int userId, int roomId, int gameId) {
		// Passes no handler, so nothing here reacts to the reply, and unlike requestOpen it is not
		// gated by canRequest.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("uid", userId);
		params.put("roomId", roomId);
		params.put("gameId", gameId);
		activity.addTask(new ServiceRequest(
				20108, params), activity);
	}

	/**
	 * The constructor builds the views and shows the dialog immediately, so creating a controller
	 * is enough to display the packet.
	 */
	public RedPacketReceiveController(AudioShowActivity activity, int userId,
			String senderName, String iconUrl, int roomId, int gameId,
			int cardUid, int position, com.sina.weibo.sdk.a.a.a_2 shareHandler) {
		this.activity = activity;
		this.senderName = senderName;
		this.iconUrl = iconUrl;
		this.roomId = roomId;
		this.userId = userId;
		this.gameId = gameId;
		this.cardUid = cardUid;
		this.position = position;
		this.shareHandler = shareHandler;
		initViews();
	}

	private void initViews() {
		successView = View.inflate(activity,
				R.layout.dialog_army_redpacket_success, null);
		getView = View.inflate(activity, R.layout.dialog_army_redpacket_get,
				null);
		nothingView = View.inflate(activity,
				R.layout.dialog_army_redpacket_nothing, null);

		getButton = (ImageView) getView.findViewById(R.id.button_redpacket_get);

		getIconView = (ImageView) getView
				.findViewById(R.id.imageView_icon_redpacket_get);
		nothingIconView = (ImageView) nothingView
				.findViewById(R.id.imageView_icon_redpacket_nothing);

		nothingNameView = (TextView) nothingView
				.findViewById(R.id.textView_redpacket_nothing_name);

		getCloseButton = (ImageButton) getView
				.findViewById(R.id.imageButton_redpacket_get_close);
		getNameView = (TextView) getView
				.findViewById(R.id.textView_redpacket_get_name);

		nothingCloseButton = (ImageButton) nothingView
				.findViewById(R.id.imageButton_redpacket_nothing_close);

		successNameView = (TextView) successView.findViewById(R.id.textView_name);

		successMoneyView = (TextView) successView
				.findViewById(R.id.textView_money);

		successIconView = (ImageView) successView
				.findViewById(R.id.imageView_icon);
		successCloseButton = (ImageButton) successView
				.findViewById(R.id.imageButton_close);

		successIconView.setOnClickListener(clickListener);
		nothingCloseButton.setOnClickListener(clickListener);
		successCloseButton.setOnClickListener(clickListener);

		getButton.setOnClickListener(clickListener);
		getCloseButton.setOnClickListener(clickListener);

		getFrameView = (ImageView) getView
				.findViewById(R.id.button_redpacket_get_frame);

		// Fades the get frame between 40 and 100 percent opacity every 500 ms, reversing each
		// cycle and running until the view goes away.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		getFrameView.startAnimation(alphaAnimation);
		
		// Showing at the end of initViews means all views and listeners are ready before the
		// dialog appears.
		showDialog();
	}

	public void showDialog() {
		// Each call makes a new dialog and replaces the field, so later dismissDialog and
		// closeWithoutCallback calls act on the most recent one.
		dialog = new AudioShowDialog(activity, R.style.red_packet_dialog_style, activity);
		// Touches outside do not cancel it; it closes only through the close buttons.
		dialog.setCanceledOnTouchOutside(false);
		getNameView.setText(senderName);
		ImageLoader.getInstance(activity).displayImage(iconUrl, getIconView,
				new ImageLoadListener(getIconView));
		showInWindow(dialog, getView);
	}

	/**
	 * Draws each loaded bitmap into its target view as a round bitmap; load errors are ignored,
	 * leaving the view's current image.
	 */
	public class ImageLoadListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public ImageLoadListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap((container.getBitmap()), 0.0f));
		}

	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Anchors the window bottom-left at 380 dp height and steps the offset with position, so
	 * higher positions sit further up and right.
	 */
	public void showInWindow(Dialog dialog, View view) {
		Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		lp.height = DensityUtils.dip2px(activity, 380.0f);
		// Position 2 gives x 65 and y 50; values outside 0 to 4 keep the window's existing x and
		// y.
		switch (position) {
		case 0:
			lp.y = 20;
			lp.x = 45;
			break;
		case 1:
			lp.y = 35;
			lp.x = 55;
			break;
		case 2:
			lp.y = 50;
			lp.x = 65;
			break;
		case 3:
			lp.y = 65;
			lp.x = 75;
			break;
		case 4:
			lp.y = 70;
			lp.x = 85;
			break;
		}
		window.setAttributes(lp);
		dialog.setContentView(view);
		if (!(activity instanceof Activity)) {
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}

	/**
	 * Delegates to the dialog's closeWithoutCallback, while dismissDialog goes through its normal
	 * dismiss.
	 */
	public void closeWithoutCallback() {
		dialog.closeWithoutCallback();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public int getState() {
		return state;
	}
}
