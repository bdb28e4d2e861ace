/*
 * Runs an Alipay top-up screen in three steps. onCreate reads the intent extras and requests the
 * amount list (10075). Picking an amount in the dialog sets selectedMoney and selectedProductId,
 * and the right nav button then orders that product (10076). refresh handles both replies; for an
 * accepted order it decodes retmsg and passes it to PayTask.pay on a background thread. That
 * result string comes back through payHandler on the main thread, which decides success, while
 * paying blocks a second order until the order reply arrives.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hailang.ui.R;
import com.alsania.model.RechargeProduct;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * Alipay recharge: loads the amounts for "type" and "category" (10075), orders the chosen one
 * (10076, with "roomid") and hands the returned order string to Alipay.
 */
public class AliRechargeActivity extends BaseActivity {

	private TextView amountText;
	private String title;
	private int type, category, roomId;
	private List<RechargeProduct> rechargeList;
	private String[] itemNames;
	private int selectedProductId;
	private int selectedMoney;
	private boolean paying = false;

	/**
	 * Created with the activity on the main thread, this Handler runs the pay thread's message
	 * there, where showing toasts and calling finish are allowed.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 支付宝支付结果, e.g. "resultStatus={9000};memo={};result={..success=\"true\"..}"
			String result = (String) msg.obj;
			// For "resultStatus={9000};memo=..." start lands past the brace and end at the next
			// "}", giving "9000"; if no closing brace follows, end is -1 and status stays empty.
			int start = result.indexOf("resultStatus={") + "resultStatus={".length();
			int end = result.indexOf("}", start);
			String status = end > start ? result.substring(start, end) : "";
			// Success needs both status 9000 and success="true" in the result; anything else, a
			// cancel included, shows the failure toast and keeps the screen open.
			if ("9000".equals(status) && result.contains("success=\"true\"")) {
				Utils.showToast(AliRechargeActivity.this, R.string.recharge_success);
				finish();
			} else {
				Utils.showToast(AliRechargeActivity.this, R.string.recharge_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		title = getIntent().getStringExtra("title");
		// Missing extras default to type 116, category 1 and room 0, and these values are sent
		// unchanged in both requests.
		type = getIntent().getIntExtra("type", 116);
		category = getIntent().getIntExtra("category", 1);
		roomId = getIntent().getIntExtra("roomid", 0);
		init();
		requestRechargeList();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(title);
		findViewById(R.id.tv_recharge_tip).setVisibility(View.GONE);
		findViewById(R.id.btn_nav_left).setOnClickListener(clickListener);
		Button rechargeButton = (Button) findViewById(R.id.btn_nav_right);
		rechargeButton.setBackgroundDrawable(null);
		rechargeButton.setVisibility(View.VISIBLE);
		rechargeButton.setText(R.string.recharge);
		rechargeButton.setOnClickListener(clickListener);
		findViewById(R.id.ll_charge_type2).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_recharge_type2_item).setOnClickListener(clickListener);
		amountText = (TextView) findViewById(R.id.tv_recharge_type2_amount);
		amountText.setOnClickListener(clickListener);
	}

	private void requestRechargeList() {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("type", type);
		data.put("category", category);
		addTask(new ServiceRequest(10075, data), this);
	}

	private void createOrder() {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("fuid", AppPrefs.getUserInfo(this).getUserId());
		data.put("type", type);
		data.put("category", category);
		data.put("product_id", selectedProductId);
		data.put("roomid", roomId);
		addTask(new ServiceRequest(10076, data), this);
		paying = true;
		Utils.showProgressDialog(this);
	}

	private void showAmountDialog() {
		// Before the list reply arrives, or when it was empty, itemNames is null and the tap does
		// nothing.
		if (itemNames != null && itemNames.length > 0) {
			new AlertDialog.Builder(this).setCancelable(true)
					.setItems(itemNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes rechargeList directly, so itemNames must have been
							// built from that same list in the same order, as refresh does.
							selectedMoney = rechargeList.get(which).getMoney();
							selectedProductId = rechargeList.get(which).getProductId();
							amountText.setText(selectedMoney + getString(R.string.money_rmb));
						}
					}).show();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// selectedMoney stays 0 until an amount is picked in the dialog, so 0 means
				// nothing is chosen yet.
				if (selectedMoney == 0) {
					Utils.showToast(AliRechargeActivity.this, R.string.select_recharge_item);
				} else if (paying) {
					Utils.showToast(AliRechargeActivity.this, R.string.paying_wait);
				} else {
					createOrder();
				}
				break;
			case R.id.tv_recharge_type2_item:
			case R.id.tv_recharge_type2_amount:
				showAmountDialog();
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(this);
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		// A null map returns early, so paying stays true if the order reply arrives without data,
		// and later taps only show the wait toast.
		if (map == null) {
			return;
		}
		int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
		String message = (String) map.get(ApiEndpoints.messageKey);
		switch (action) {
		case 10075:
			if (code == ApiEndpoints.successCode) {
				rechargeList = (List<RechargeProduct>) map.get("recharge_list");
				if (rechargeList != null && rechargeList.size() > 0) {
					itemNames = new String[rechargeList.size()];
					for (int i = 0; i < rechargeList.size(); i++) {
						RechargeProduct product = rechargeList.get(i);
						itemNames[i] = product.getMoney() + getString(R.string.recharge_item)
								+ product.getGold() + getString(R.string.pay_money);
					}
					showAmountDialog();
				}
			} else {
				Utils.showToast(this, message);
			}
			break;
		case 10076:
			paying = false;
			if (code == ApiEndpoints.successCode) {
				Integer ret = (Integer) map.get("ret");
				final String retmsg = (String) map.get("retmsg");
				// ret 0: retmsg is the URL-encoded Alipay order; otherwise a text to show.
				if (ret != null && ret == 0) {
					// PayTask.pay blocks until Alipay returns, so it runs off the main thread and
					// hands its result string to payHandler.
					new Thread() {
						@Override
						public void run() {
							String result = new PayTask(AliRechargeActivity.this).pay(URLDecoder.decode(retmsg));
							payHandler.sendMessage(payHandler.obtainMessage(1, result));
						}
					}.start();
				} else {
					// A non-zero or missing ret shows retmsg in a plain dialog whose single button
					// just closes it.
					new AlertDialog.Builder(this).setMessage(retmsg).setPositiveButton(R.string.positive, null).show();
				}
			} else {
				Utils.showToast(this, message);
			}
			break;
		}
	}
}
