/*
 * Lets the user pick a recharge product, create a WeChat Pay order on the server and hand the
 * signed payment request to the WeChat app. onCreate asks the server for the product list (action
 * 10075); refresh turns the reply into picker labels and shows the picker, and the chosen row
 * fills selectedMoney and selectedProductId. The recharge button then asks the server for an order
 * (action 10076). That reply fills the order fields, which buildPayRequest signs into payReq
 * before sendWeixinRequest hands it to WeChat and closes the screen. Both server replies come back
 * through refresh.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.RechargeProduct;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPayActivity extends BaseActivity {

	private TextView amountText;
	private String title;
	private Button rechargeButton;
	private LinearLayout typeLayout;
	/**
	 * Set when an order request is sent and cleared when its reply arrives, so a second tap on the
	 * recharge button during that time only shows a wait toast.
	 */
	private boolean paying = false;
	private String[] itemNames;
	private IWXAPI wxApi;
	private List<RechargeProduct> rechargeList;
	/**
	 * Read from the launching intent with defaults 131 and 1; both go with every server request,
	 * and category 1 picks the recharge wording for the picker labels.
	 */
	private int type, category;
	private int selectedProductId;
	/**
	 * Stays 0 until the user picks a row, and the recharge button checks it for that.
	 */
	private int selectedMoney;
	private ProgressDialog progressDialog = null;
	// 支付请求对象
	PayReq payReq;
	/**
	 * Order fields from the 10076 reply; buildPayRequest copies them into payReq and signs over
	 * them.
	 */
	String appId = "";
	String partnerId = "";
	String nonceStr = "";
	String timeStamp = "";
	String prepayId = "";
	String sign = "";

	/**
	 * Builds "name=value&" for each pair in list order, then adds "key=" and the key constant, and
	 * returns the uppercased digest of those bytes. For example, two pairs a=1 and b=2 give
	 * "a=1&b=2&key=" followed by the key. Reordering the list changes the signature.
	 */
	private String signParams(List<NameValuePair> paramsList) {
		StringBuilder signStr = new StringBuilder();
		for (int i = 0; i < paramsList.size(); i++) {
			signStr.append(paramsList.get(i).getName());
			signStr.append('=');
			signStr.append(paramsList.get(i).getValue());
			signStr.append('&');
		}
		signStr.append("key=");
		signStr.append("YOUR_WECHAT_PAY_API_KEY");

		String token = FileNameUtils.getMessageDigest(signStr.toString().getBytes()).toUpperCase();
		Log.e("orion", token);
		return token;
	}

	/**
	 * Copies the order fields into payReq, sets the fixed package value, signs the six fields and
	 * sends the request. It must run only after refresh has filled the fields from a successful
	 * 10076 reply.
	 */
	private void buildPayRequest() {
		payReq.appId = appId;
		payReq.partnerId = partnerId;
		payReq.prepayId = prepayId;
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = nonceStr;
		payReq.timeStamp = timeStamp;
		// The names are in ascending alphabetical order, which WeChat Pay signing requires, and
		// signParams hashes them in exactly this order.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", timeStamp));

		payReq.sign = signParams(signParams);
		Log.e("orion", signParams.toString());
		// 调起微信支付
		sendWeixinRequest();

	}

	/**
	 * Sends the request through the API object created in createWeixinOrder and closes this screen
	 * right away, so the payment result is not delivered back here.
	 */
	private void sendWeixinRequest() {
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payReq);
		finish();
	}

	/**
	 * Action 10075 asks for the products of this type and category; the reply arrives in refresh.
	 */
	private void requestRechargeList() {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("type", type);
		data.put("category", category);
		addTask(new ServiceRequest(10075, data), this);
	}

	/**
	 * Creates and registers the WeChat API object that sendWeixinRequest later uses. It then sends
	 * action 10076 with the user id, type, category, WeChat flag and chosen product.
	 */
	private void createWeixinOrder() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		UserInfo userInfo = AppPrefs.getUserInfo(this);
		data.put("fuid", userInfo.getUserId());

		data.put("type", type);// 类型;
		data.put("weixin", 1);// 微信支付
		data.put("category", category);
		data.put("product_id", selectedProductId);
		addTask(new ServiceRequest(10076, data), this);
		paying = true;
		Utils.showProgressDialog(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// Nothing has been picked while the amount is 0, even though refresh already
				// preselects the first product id.
				if (selectedMoney != 0) {
					if (paying) {
						Utils.showToast(WXPayActivity.this, R.string.paying_wait);
					} else {
						createWeixinOrder();
					}
				} else if (selectedMoney == 0) {
					Utils.showToast(WXPayActivity.this, R.string.select_recharge_item);
				}
				break;
			case R.id.tv_recharge_type2_item:
			case R.id.tv_recharge_type2_amount:
				// Shows the same product picker that refresh opens, and only after a list has
				// arrived. Row positions match rechargeList because itemNames was built from it in
				// order.
				if (itemNames != null && itemNames.length > 0) {
					new AlertDialog.Builder(WXPayActivity.this).setCancelable(true)
							.setItems(itemNames, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									selectedMoney = rechargeList.get(which).getMoney();
									selectedProductId = rechargeList.get(which).getProductId();
									amountText.setText(selectedMoney + getString(R.string.money_rmb));
								}
							}).show();
				}
			default:
				break;
			}
		}
	};

	@Override
	public void init() {
		TextView tv_nav_title = (TextView) findViewById(R.id.tv_nav_title);
		Button btn_nav_left = (Button) findViewById(R.id.btn_nav_left);
		findViewById(R.id.tv_recharge_tip).setVisibility(View.GONE);
		tv_nav_title.setText(title);
		btn_nav_left.setOnClickListener(clickListener);

		rechargeButton = (Button) findViewById(R.id.btn_nav_right);
		rechargeButton.setBackgroundDrawable(null);
		rechargeButton.setVisibility(View.VISIBLE);
		rechargeButton.setText(R.string.recharge);
		rechargeButton.setOnClickListener(clickListener);
		typeLayout = (LinearLayout) findViewById(R.id.ll_charge_type2);
		typeLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_recharge_type2_item).setOnClickListener(clickListener);
		amountText = (TextView) findViewById(R.id.tv_recharge_type2_amount);
		amountText.setOnClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns before calling super when there is no result intent. Otherwise it finishes only
		// when the "resultCode" extra equals "success", ignoring case.
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("resultCode");
		if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")){
			finish();
			Utils.showToast(this, "支付成功");
		}else {
			Utils.showToast(this, "支付失败");
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		ShowSelfApp.getInstance().setLoaded(false);
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 131);
		category = getIntent().getIntExtra("category", 1);
		payReq = new PayReq();
		init();
		requestRechargeList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rechargeList != null) {
			rechargeList.clear();
			rechargeList = null;
		}
		itemNames = null;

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
		// Handles server replies: params[0] is the action and params[1] the reply map. The
		// progress dialog is dismissed first whatever the outcome.
		Utils.dismissProgressDialog(this);
		int action = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> jo = (HashMap<Object, Object>) params[1];
		if (jo != null) {
			int code = (Integer) jo.get(ApiEndpoints.statusCodeKey);
			String message = (String) jo.get(ApiEndpoints.messageKey);
			switch (action) {
			case 10076:
				// Cleared before the code is checked, so the user can retry after a failed order.
				paying = false;
				if (code == ApiEndpoints.successCode) {
					appId = (String) jo.get("appid");
					partnerId = (String) jo.get("mch_id");
					prepayId = (String) jo.get("prepay_id");
					payReq.packageValue = "Sign=WXPay";
					nonceStr = (String) jo.get("nonce_str");
					timeStamp = (String) jo.get("timeStamp");
					sign = (String) jo.get("sign");
					buildPayRequest();
				} else {
					Utils.showToast(this, message);
				}
				break;
			case 10075:
				if (code == ApiEndpoints.successCode) {
					// On success the first product id is preselected and one label is built per
					// product, in list order.
					rechargeList = (List<RechargeProduct>) jo.get("recharge_list");
					if (rechargeList != null && rechargeList.size() > 0) {
						selectedProductId = rechargeList.get(0).getProductId();
						itemNames = new String[rechargeList.size()];
						for (int i = 0; i < rechargeList.size(); i++) {
							RechargeProduct rechargeProduct = rechargeList.get(i);
							if (category == 1) {
								itemNames[i] = rechargeProduct.getMoney() + getString(R.string.recharge_item)
										+ rechargeProduct.getGold() + getString(R.string.pay_money);
							} else {
								itemNames[i] = rechargeProduct.getMoney() + getString(R.string.recharge_item_vip)
										+ rechargeProduct.getGold() + getString(R.string.recharge_item_day);
							}
						}
					}

					// Opens the picker as soon as the list arrives, so the user chooses without
					// tapping the amount field.
					if (itemNames != null && itemNames.length > 0) {
						new AlertDialog.Builder(WXPayActivity.this).setCancelable(true)
								.setItems(itemNames, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										selectedMoney = rechargeList.get(which).getMoney();
										selectedProductId = rechargeList.get(which).getProductId();
										amountText.setText(selectedMoney + getString(R.string.money_rmb));
									}
								}).show();
					}
				} else {
					Utils.showToast(this, message);
				}
				break;
			}
		}
		// Runs for every reply, including one whose map is null.
		RequestDispatcher.unregisterActivity(this);
	}
}
