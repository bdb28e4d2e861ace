/*
 * Shows a user's lucky numbers and, on the signed-in user's own card, lets each one be toggled or
 * renewed. The list comes in the intent and is shown as it is at first. init compares the id extra
 * with the stored user to choose the adapter mode, and the adapter's buttons go to the shared
 * NumberClickListener, which reads the number from the view tag. Toggling sends action 40 through
 * BaseRequest; renewing asks for confirmation and then sends request 10085, whose reply reaches
 * refresh. Both paths end in loadNumbers, which replaces the list with the reply's
 * luckNumberPropsBean entry.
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
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.LuckNumCardAdapter;
import com.alsania.model.RoomDetailResponse;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the lucky numbers passed as "list" for the uid passed as "id". On the signed-in user's
 * own card each number can be put in or out of use, and renewed (request 10085).
 */
public class LuckNumMoreActivity extends BaseActivity {

	private ListView listView;
	private int userId;
	private int viewMode = 0;// 1表示查看自己的靓号
	/**
	 * Replaced, not merged, by the intent extra in onCreate and by each reload.
	 */
	private ArrayList<UserProfile> numberList = new ArrayList<UserProfile>();
	private LuckNumCardAdapter numberAdapter;
	/**
	 * One listener serves the back button and every row button. It is created in onCreate before
	 * init, which hands it to both.
	 */
	private NumberClickListener listener;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);
		Intent intent = getIntent();
		// The caller's list is shown first; the server is asked only after a toggle or a renewal.
		numberList = (ArrayList<UserProfile>) intent.getSerializableExtra("list");
		userId = intent.getIntExtra("id", 0);
		listener = new NumberClickListener();
		init();
	}

	@Override
	public void init() {
		Button leftButton = (Button) findViewById(R.id.btn_nav_left);
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("靓号");
		titleView.setSelected(true);
		leftButton.setOnClickListener(listener);
		listView = (ListView) findViewById(R.id.lv_glory_user);
		findViewById(R.id.lv_glory_anchor).setVisibility(View.GONE);
		listView.setBackgroundResource(R.drawable.main_background_image);
		// viewMode stays 0 on other users' cards, and the adapter gets this mode when it is built.
		if (userId == AppPrefs.getUserInfo(this).getUserId()) {
			viewMode = 1;
		}
		numberAdapter = new LuckNumCardAdapter(this, viewMode, listener);
		listView.setAdapter(numberAdapter);
		numberAdapter.setItems(numberList);
	}

	/** Reloads the card's props and shows its lucky numbers. */
	private void loadNumbers() {
		RequestParams params = new RequestParams();
		params.putParam("anchor_uid", userId);
		params.putParam("type", 2);
		// Asks only for records 0 to 19, so a reload lists at most what that one page holds.
		params.putParam("startindex", 0);
		params.putParam("recordnum", 20);
		String url = BaseRequest.encodeRequest("serv_getprop_shall.php", 0);
		BaseRequest request = new BaseRequest(url, params, new RoomDetailResponse(), this);
		request.executeDefault(new ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				if (map != null) {
					int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
					if (code == ApiEndpoints.successCode) {
						// The whole list is swapped for the reply's entry and given to the adapter
						// again.
						numberList = (ArrayList<UserProfile>) map.get("luckNumberPropsBean");
						numberAdapter.setItems(numberList);
					} else {
						Utils.showToast(LuckNumMoreActivity.this, (String) map.get(ApiEndpoints.messageKey));
					}
				}
			}
		});
	}

	/** Puts the number in use, or out of use when it is in use (status 1), then reloads. */
	private void toggleNumber(UserProfile number) {
		RequestParams params = new RequestParams();
		// admin_pid and status are read from getFans and getVisits here, while renewNumber reads
		// its admin_pid from getScore.
		params.putParam("admin_pid", number.getFans());
		params.putParam("status", number.getVisits());
		params.putParam("action", 40);
		params.putParam("uid", userId);
		params.putParam("roomid", 7000000);
		String url = BaseRequest.encodeRequest("serv_interact_shall.php", 0);
		BaseRequest request = new BaseRequest(url, params, new ResponseParser(2), this);
		request.executeDefault(new ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				if (map != null) {
					int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
					if (code == ApiEndpoints.successCode) {
						// On success the list is reloaded so the row shows its new state; the
						// server's message is shown either way.
						loadNumbers();
					}
					Utils.showToast(LuckNumMoreActivity.this, (String) map.get(ApiEndpoints.messageKey));
				}
			}
		});
	}

	private void renewNumber(UserProfile number) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// The reply to this request arrives in refresh through the dispatcher, not through a
		// listener as the toggle's reply does.
		params.put("admin_pid", number.getScore());
		params.put("uid", userId);
		params.put("fuid", userId);
		params.put("type", 2);
		params.put("used", 2);
		addTask(new ServiceRequest(10085, params), this);
	}

	// 续费弹窗
	private void showRenewDialog(final UserProfile number) {
		final BaseDialog dialog = new BaseDialog();
		View view = View.inflate(this, R.layout.show_prop_dialog, null);
		view.findViewById(R.id.iv_show_prop_pic).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_content)).setText(number.getCity() + " " + number.getBadge());
		((TextView) view.findViewById(R.id.tv_show_prop_gold)).setText(getString(R.string.text_buy_price)
				+ number.getFollow() + getString(R.string.text_buy_unit));
		((TextView) view.findViewById(R.id.tv_show_prop_renewals)).setText(getString(R.string.text_renew_price)
				+ number.getCoins() + getString(R.string.text_buy_unit));
		((TextView) view.findViewById(R.id.show_prop_descr)).setText(number.getHobby());
		// The dialog's buy button is relabelled for renewal; the prices shown come from getFollow
		// and getCoins.
		Button buy = (Button) view.findViewById(R.id.bt_buy);
		buy.setText(R.string.text_renew);
		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops a second quick tap, so only one confirmation opens.
				if (!Utils.isFastDoubleClick()) {
					new AlertDialog.Builder(LuckNumMoreActivity.this).setMessage(R.string.dialog_text_ask_renew)
							.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									// The detail dialog closes before the renewal request is sent.
									dialog.cancel();
									renewNumber(number);
								}
							}).setNegativeButton(R.string.dialog_button_cancel, null).show();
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

	private class NumberClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				// Both use buttons toggle and both cancel buttons renew; each one must carry its
				// row's UserProfile as the view tag.
				toggleNumber((UserProfile) v.getTag());
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				showRenewDialog((UserProfile) v.getTag());
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Replies other than 10085, and null maps, are ignored after unregistering.
		RequestDispatcher.unregisterActivity(this);
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null && (Integer) params[0] == 10085) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String message = (String) map.get(ApiEndpoints.messageKey);
			if (code == 0) {
				// After a renewal the list is fetched again so the row shows the renewed number.
				loadNumbers();
				Utils.showToast(this, message);
			} else if (code == -300 || code == -310) {
				// Not enough coins: offer the recharge screen.
				new AlertDialog.Builder(this).setTitle(R.string.send_gift_alert).setMessage(message)
						.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(LuckNumMoreActivity.this, ProductsActivity.class));
							}
						}).setNegativeButton(R.string.negative, null).show();
			} else {
				Utils.showToast(this, message);
			}
		}
	}
}
