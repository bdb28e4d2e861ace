/*
 * Shows the vehicle prop cards of the user given by the id extra and sends card actions to the
 * server. onCreate takes the first card list from the Intent, and init creates
 * MotoringCardGridAdapter in mode 1 when that id matches the logged-in user, otherwise in mode 0.
 * Card buttons carry their UserProfile as the view tag; PropClickListener sends the use buttons to
 * toggleProp and the cancleuser buttons to the renewal dialog, which leads to renewProp. Each
 * reply is a HashMap checked against ApiEndpoints.successCode. Toggle replies replace the list
 * directly, while renewal replies reload it through loadProps.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.MotoringCardGridAdapter;
import com.alsania.model.RoomDetailResponse;
import com.alsania.model.UserInfo;
import com.alsania.model.VehiclePropsParser;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ThumbnailListener;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MotoringMoreActivity extends BaseActivity {

	private ImageLoader pic;
	private ListView listView;
	private Button leftButton;
	private UserInfo currentUser;
	private int viewMode = 0;// 1表示查看自己的座驾
	private int anchorUid;
	/**
	 * Reassigned to each list the server returns; it is null when the Intent carries no list
	 * extra.
	 */
	private ArrayList<UserProfile> propsList = new ArrayList<UserProfile>();
	private MotoringCardGridAdapter propsAdapter;
	private PropClickListener listener;
	private TextView titleView;
	/**
	 * Set by showPropDialog from the shown card's getVip value and used as a percentage of its
	 * price.
	 */
	private int discountRate;

	// 获取道具
	private void loadProps() {
		// Asks for the first page of type-2 props for anchorUid, starting at index 0 with 20
		// records; RoomDetailResponse parses the reply and onPropsLoaded receives it.
		RequestParams param = new RequestParams();
		param.putParam("anchor_uid", anchorUid);
		param.putParam("type", 2);
		param.putParam("startindex", 0);
		param.putParam("recordnum", 20);
		String url = BaseRequest.encodeRequest("serv_getprop_shall.php", 0);
		RoomDetailResponse result = new RoomDetailResponse();
		@SuppressWarnings("rawtypes")
		BaseRequest request = new BaseRequest(url, param, result, MotoringMoreActivity.this);
		request.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onPropsLoaded(map);
			}
		});
	}

	private void onPropsLoaded(HashMap<Object, Object> map) {
		if (null != map) {
			// Success is a status equal to ApiEndpoints.successCode. A missing status would
			// throw when unboxed to int.
			int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String statusMessage = (String) map.get(ApiEndpoints.messageKey);
			if (statusCode == ApiEndpoints.successCode) {
				propsAdapter.notifyDataSetChanged();
				// The new cards come from the vehiclePropsBean key; if that key is absent,
				// propsList becomes null.
				propsList = (ArrayList<UserProfile>) map.get("vehiclePropsBean");
				propsAdapter.setCards(propsList);
			} else {
				Utils.showToast(this, statusMessage);
			}
		}
	}

	/**
	 * Sends action 40, with the card's getFans value as admin_pid and its getVisits value as
	 * status; the reply's tag entry holds the refreshed card list, and showTip is true so the
	 * server message is shown.
	 */
	private void toggleProp(final UserProfile userProfile) {
		RequestParams params = new RequestParams();
		params.putParam("admin_pid", userProfile.getFans());
		params.putParam("status", userProfile.getVisits());
		params.putParam("action", 40);
		params.putParam("uid", anchorUid);
		params.putParam("roomid", 7000000);
		final String URL = BaseRequest.encodeRequest("serv_interact_shall.php", 0);
		VehiclePropsParser requestResult = new VehiclePropsParser();
		@SuppressWarnings("rawtypes")
		BaseRequest request = new BaseRequest(URL, params, requestResult, this);
		request.executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> tagAndType = (HashMap<Object, Object>) result;
				handlePropsResult(tagAndType, true);
			}
		});
	}

	// 用于续费
	private void renewProp(UserProfile userProfile) {
		// Renews through ApiEndpoints.buyProp, with the card's getScore value as admin_pid and
		// anchorUid as both fuid and uid.
		RequestParams params = new RequestParams();
		params.putParam("admin_pid", userProfile.getScore());
		params.putParam("fuid", anchorUid);
		params.putParam("uid", anchorUid);
		params.putParam("type", 2);
		params.putParam("used", 2);
		params.putParam("roomid", 7000000);
		final String URL = BaseRequest.encodeRequest(ApiEndpoints.buyProp, 0);
		VehiclePropsParser requestResult = new VehiclePropsParser();
		@SuppressWarnings("rawtypes")
		BaseRequest request = new BaseRequest(URL, params, requestResult, this);
		request.executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> tagAndType = (HashMap<Object, Object>) result;
				handleRenewResult(tagAndType);
			}
		});
	}

	/**
	 * Both branches reload the cards and show the server message, so a failed renewal still
	 * refreshes the list; a null reply does neither.
	 */
	private void handleRenewResult(HashMap<Object, Object> result) {
		if (null == result) {
			return;
		}
		int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
		String statusMessage = (String) result.get(ApiEndpoints.messageKey);
		if (statusCode == ApiEndpoints.successCode) {
			loadProps();
			Utils.showToast(MotoringMoreActivity.this, statusMessage);
		} else {
			loadProps();
			Utils.showToast(MotoringMoreActivity.this, statusMessage);
		}
	}

	/**
	 * Unlike onPropsLoaded, success clears the old list before replacing it, and the message is
	 * shown only when showTip is true; a failure always shows it.
	 */
	private void handlePropsResult(HashMap<Object, Object> tagAndType, Boolean showTip) {
		if (null == tagAndType) {
			return;
		}
		int statusCode = (Integer) tagAndType.get(ApiEndpoints.statusCodeKey);
		String statusMessage = (String) tagAndType.get(ApiEndpoints.messageKey);
		if (statusCode == ApiEndpoints.successCode) {
			if (propsList != null) {
				propsList.clear();
			}
			propsAdapter.notifyDataSetChanged();
			propsList = (ArrayList<UserProfile>) tagAndType.get("tag");
			propsAdapter.setCards(propsList);
			if (showTip) {
				Utils.showToast(this, statusMessage);
			}
		} else {
			Utils.showToast(this, statusMessage);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);
		Intent intent = getIntent();
		// Can be null when the extra is absent; init passes it to setCards as it is.
		propsList = (ArrayList<UserProfile>) intent.getSerializableExtra("list");
		anchorUid = intent.getIntExtra("id", 0);
		pic = ImageLoader.getInstance(this);
		currentUser = AppPrefs.getUserInfo(this);
		listener = new PropClickListener();
		init();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	public void init() {
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("座驾");
		titleView.setSelected(true);
		leftButton.setOnClickListener(listener);
		listView = (ListView) findViewById(R.id.lv_glory_user);
		findViewById(R.id.lv_glory_anchor).setVisibility(View.GONE);
		listView.setBackgroundResource(R.drawable.main_background_image);
		// currentUser has to be non-null here; anchorUid is 0 when no id extra was sent.
		if (anchorUid == currentUser.getUserId()) {
			viewMode = 1;
		}
		// The adapter gets the same listener, so the card buttons it creates reach
		// PropClickListener.
		propsAdapter = new MotoringCardGridAdapter(this, viewMode, listener);
		listView.setAdapter(propsAdapter);
		propsAdapter.setCards(propsList);
	}

	protected void onResume() {
		super.onResume();
	}

	private class PropClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				MotoringMoreActivity.this.finish();
				break;
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				// The adapter must tag these buttons with their UserProfile; a tag of another type
				// would fail this cast.
				UserProfile card = (UserProfile) v.getTag();
				toggleProp(card);
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				UserProfile cardInfo = (UserProfile) v.getTag();
				showPropDialog(cardInfo);
				break;
			}
		}
	}

	// 续费弹窗
	public void showPropDialog(final UserProfile motoringCardInfo) {
		final BaseDialog dialog = new BaseDialog();
		View view = View.inflate(this, R.layout.show_prop_dialog, null);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
		pic.displayImage(motoringCardInfo.getSignature(), icon, new ThumbnailListener(icon, this));

		TextView name = (TextView) view.findViewById(R.id.tv_content);
		name.setText(motoringCardInfo.getName());
		TextView gold = (TextView) view.findViewById(R.id.tv_show_prop_gold);
		TextView renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
		gold.setText(getString(R.string.prop_renew_price) + motoringCardInfo.getCoins()
				+ getString(R.string.prop_price_unit));
		discountRate = motoringCardInfo.getVip();
		// getVip acts as a percentage: a 300-coin card at rate 80 shows 300 * 80 / 100 = 240.
		// Integer division drops the remainder, so 199 at 85 gives 16915 / 100 = 169.
		int discountPrice = ((motoringCardInfo.getCoins()) * discountRate / 100);
		renewals.setText(getString(R.string.prop_discount_price) + discountPrice + getString(R.string.prop_price_unit));

		TextView description = (TextView) view.findViewById(R.id.show_prop_descr);
		description.setText(motoringCardInfo.getHobby());

		Button buy = (Button) view.findViewById(R.id.bt_buy);
		buy.setText("续费");
		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap that isFastDoubleClick flags is ignored, both here and on each confirm
				// button.
				if (!Utils.isFastDoubleClick()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MotoringMoreActivity.this);
					builder.setMessage("你确定要续费这个道具吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int id) {
							if (!Utils.isFastDoubleClick()) {
								// The card dialog is closed before the renewal request; the
								// AlertDialog closes itself after any of its buttons is pressed.
								dialog.cancel();
								renewProp(motoringCardInfo);
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int id) {
							if (!Utils.isFastDoubleClick()) {
								dialog.cancel();
							}
						}
					});
					builder.create().show();
				}
			}
		});
		view.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.showDialog(this, view, 1f, Gravity.CENTER, R.style.anim_sclae_inout_style);
	}

	@Override
	public void refresh(Object... params) {

	}

}
