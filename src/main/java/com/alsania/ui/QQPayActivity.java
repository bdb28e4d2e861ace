/*
 * Lets the user pick a recharge product, pay for it through the Tencent Unipay plugin, and then
 * report the outcome. onCreate reads the intent extras and requests the product list. The reply
 * arrives in refresh, which fills rechargeItems and itemNames and opens a picker that sets price,
 * amount and productId. The right nav button then requests an order: one request for login type 2
 * and another for other logins. A successful order reply calls startPay, which starts the plugin
 * payment and sets payPending. The plugin callback stores the result code and posts to the
 * handler, which either sends the verification request (login type 2) or shows a toast and closes
 * the page.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.RechargeProduct;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * QQ充值页面
 */
public class QQPayActivity extends BaseActivity {

	/******** 基础信息 ********/
	private String title;
	/**
	 * Defaults to 119 when the intent has no "type" extra, and is sent as "type" in the list
	 * request and in both order requests.
	 */
	private int payType;
	/**
	 * A value of 1 selects the gold-style labels in the product picker; any other value selects
	 * the VIP/day labels.
	 */
	private int category;
	/**
	 * Sent only with the login-type-2 order request.
	 */
	private int roomId;
	LoginInfoStore userManager;

	/******** 产品信息 ********/
	private List<RechargeProduct> rechargeItems;
	/**
	 * Built in the same order as rechargeItems, so a picker index `which` picks the matching
	 * product from rechargeItems.
	 */
	private String[] itemNames;
	/**
	 * Zero means no product has been picked yet. Only the picker sets it, so the user must choose
	 * an item before the recharge button does anything.
	 */
	private int price;		// 价格（RMB）
	/**
	 * Passed to SaveGameCoinsWithNum as a string and reported to the server as "amt".
	 */
	private int amount;		// 购买数量
	private int productId;	// 产品ID

	/******** 订单信息 ********/
	private String orderId; // 订单ID

	/******** 登录信息 ********/
	private String openId;			 	// 用户开放平台唯一标识
	private String openKey; 			// 用户登录票据
	private String payToken; 			// 支付凭证
	private String pf = ""; 			// pf
	private String pfKey = ""; 			// pfKey
	private String sessionId = ""; 		// 会话key
	private String sessionType = ""; 	// 会话类型

	/**
	 * Passed as the count argument in both plugin calls.
	 */
	private String saveNum = "1";
	private String saveType = "";
	private byte[] imageData = null;
	private int iconResId = 0;

	/**
	 * Keeps -100 until the plugin callback arrives, so a report sent from onStop before the
	 * callback carries retcode -100.
	 */
	private int payResultCode = -100;
	private UnipayPlugAPI unipayApi = null;
	/**
	 * Set once an order request is queued. It is cleared by the plugin callback, by a failed order
	 * reply, or by a RemoteException in startPay, and it blocks repeated presses meanwhile.
	 */
	private boolean isPaying = false;		// 充值标志，记录用户是否正在充值
	/**
	 * True from a successful plugin call until the handler or onStop has handled the result.
	 */
	private boolean payPending = false;		// 充值等待标志
	/**
	 * Only 1, taken from an order reply's "istest", selects the test environment; -1 or any other
	 * value selects release.
	 */
	private int isTest = -1;
	/**
	 * Filled only from the goods order reply and passed to SaveGoods.
	 */
	private String urlParams = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);

		title = getIntent().getStringExtra("title");
		payType = getIntent().getIntExtra("type", 119);
		category = getIntent().getIntExtra("category", 1);
		roomId = getIntent().getIntExtra("roomid", 0);

		init();
		requestRechargeList(); // 获取充值列表
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rechargeItems != null) {
			rechargeItems.clear();
			rechargeItems = null;
		}
		itemNames = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// A fresh plugin instance is created and bound on every start and unbound in onStop, so
		// binding follows the visible lifecycle. The callback is registered before binding.
		unipayApi = new UnipayPlugAPI(this);
		unipayApi.setCallBack(unipayCallBack);
		unipayApi.bindUnipayService();

		super.onStart();
	}

	@Override
	protected void onStop() {

		unipayApi.unbindUnipayService();

		int loginType = userManager.getLoginType();
		// A QQ-login payment still waiting for its callback is reported with flag 0 when the page
		// stops. Clearing the flag keeps a later onStop from reporting it again; the SDK callback
		// still reports its own result with flag 1.
		if (loginType == 2 && payPending) {
			reportPayResult(0);
			payPending = false;
		}

		super.onStop();
	}

	// ********************************** 初始化 ********************************** //

	@Override
	public void init() {
		// Must run before any click or onStop, because those paths call
		// userManager.getLoginType().
		userManager = LoginInfoStore.getInstance();
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		Button btnBack = (Button) findViewById(R.id.btn_nav_left);
        findViewById(R.id.tv_recharge_tip).setVisibility(View.GONE);

		titleView.setText(title);
		btnBack.setOnClickListener(clickListener);

		// The right nav button becomes the recharge button.
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightButton.setBackgroundDrawable(null);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.recharge);
		rightButton.setOnClickListener(clickListener);

		// Both the item label and the amount label open the same product picker.
		typeLayout = (LinearLayout) findViewById(R.id.ll_charge_type2);
		typeLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_recharge_type2_item).setOnClickListener(clickListener);
		amountView = (TextView) findViewById(R.id.tv_recharge_type2_amount);
		amountView.setOnClickListener(clickListener);
	}

	// ********************************** View 事件处理 ********************************** //

	private TextView amountView;

	private LinearLayout typeLayout;
	private Button rightButton;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_nav_left:
					finish();
					break;
				case R.id.btn_nav_right: // 充值
					// A zero price means nothing is selected, so a toast asks for a choice instead
					// of starting an order.
					if (price != 0) {
						if (isPaying) {
							Utils.showToast(QQPayActivity.this, R.string.paying_wait);
						} else {
							int loginType = userManager.getLoginType();
							// Login type 2 gets a recharge order; other logins get a goods order.
							// Both replies lead to startPay.
							if (loginType == 2) {
								requestRechargeOrder(); // 获取充值订单信息
							} else {
								requestGoodsOrder(); // 获取QQ道具订单
							}
						}
					} else {
						if (price == 0) {
							Utils.showToast(QQPayActivity.this, R.string.select_recharge_item);
						}
					}
					break;
				case R.id.tv_recharge_type2_item:
				case R.id.tv_recharge_type2_amount:
					// Before the list reply arrives, or when the list is empty, tapping does
					// nothing.
					if (itemNames != null && itemNames.length > 0) {
						new AlertDialog.Builder(QQPayActivity.this)
								.setCancelable(true)
								.setItems(itemNames, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// For example, picking the second row reads
										// rechargeItems.get(1). If its money is 6, the label shows
										// 6 followed by the money_rmb string.
										price = rechargeItems.get(which).getMoney();
										productId = rechargeItems.get(which).getProductId();
										amountView.setText(price + getString(R.string.money_rmb));
										amount = rechargeItems.get(which).getGold();
									}
								})
								.show();
					}
					break;
			}
		}
	};

	// ********************************** QQ充值相关 ********************************** //

	/**
	 * 支付结果回调
	 */
	IUnipayServiceCallBack.Stub unipayCallBack = new IUnipayServiceCallBack.Stub() {

		//接口说明：当支付业务的结果返回时，会执行该接口。
		@Override
		public void UnipayCallBack(int resultCode, int payChannel, int payState, int provideState, int saveAmt, String resultMsg, String saveType) {

			// Runs on the thread that delivers the plugin's service callback, so it only records
			// state and defers all UI work to the handler with message 0.
			DebugLog.logDebug("UnipayPlugAPI", "UnipayCallBack " +
					"\n\nresultCode = "+resultCode +
					"\npayChannel = "+payChannel +
					"\npayState = "+payState +
					"\nproviderState = "+provideState +
					"\nsaveType = "+saveType);

			// Re-enables the recharge button whatever the outcome.
			isPaying = false;
			payResultCode = resultCode;
			handler.sendEmptyMessage(0);
		}

		@Override
		public void UnipayNeedLogin() {

			//接口没用到，忽略就好
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");
		}
	};

	/**
	 * 支付结果处理
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Runs on the thread that created the activity, so toasts and finish are done
					// here rather than in the callback.
					int loginType = userManager.getLoginType();
					if (loginType == 2) { // QQ用户，向服务器发送验证请求
						// Flag 1 marks a report that follows a plugin result. The reply is handled
						// in refresh, which closes the page.
						reportPayResult(1);
					} else {
						if (payResultCode == 0) { // 普通用户，不需要同步信息
							Utils.showToast(QQPayActivity.this, getString(R.string.toast_text_recharge_succeed));
						} else {
							Utils.showToast(QQPayActivity.this, getString(R.string.toast_text_recharge_failed));
						}
						finish();
					}
					// Cleared so that onStop does not report the same payment again with flag 0.
					payPending = false;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 拉起支付流程
	 */
	private void startPay() {
		// The drawable is decoded and compressed to PNG bytes, which are handed to the plugin as
		// its display image.
		iconResId = R.drawable.boy_image;

		if (isTest == 1) {
			unipayApi.setEnv("test");
		} else {
			unipayApi.setEnv("release");
		}

		// The goods branch below replaces this offer id before calling SaveGoods.
		unipayApi.setOfferId("YOUR_QQ_OFFER_ID");
		unipayApi.setLogEnable(false);

		// 将图片的资源转换为byte数组
		Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), iconResId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		iconBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		imageData = baos.toByteArray();

		saveType = "common";
		try {
			int loginType = userManager.getLoginType();
			if (loginType == 2) { // QQ充值
				// Login credentials are copied into fields so that reportPayResult can send the
				// same values afterwards.
				openId = (String) userManager.getPayInfo().get("openid");
				payToken = (String) userManager.getPayInfo().get("pay_token");
				pf = (String) userManager.getPayInfo().get("pf");
				openKey = (String) userManager.getPayInfo().get("openkey");
				pfKey = (String) userManager.getPayInfo().get("pfkey");
				sessionId = "openid";
				sessionType = "kp_actoken";
				// The purchase quantity travels as a decimal string, for example amount 60 becomes
				// "60".
				unipayApi.SaveGameCoinsWithNum(openId, payToken, sessionId, sessionType, saveNum, pf, pfKey, saveType, amount + "", false, imageData);
			} else { // QQ道具充值
				unipayApi.setOfferId("YOUR_GOODS_OFFER_ID");
				//将图片的资源转换为byte数组
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), iconResId);
				baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				imageData = baos.toByteArray();

				// The goods path uses fixed pf, pfKey and session values instead of the stored
				// login data.
				pf = "desktop_m_guest-2001-android-2011-0661";
				pfKey = "pfkey";
				sessionId = "hy_gameid";
				sessionType = "st_dummy";
				unipayApi.SaveGoods(orderId, "openkey", sessionId, sessionType, saveNum, pf, pfKey, urlParams, imageData,"");
			}
			// Reached only if the plugin call returned without a RemoteException.
			payPending = true;
		} catch (RemoteException e) {
			// Both flags are reset so the user can press recharge again.
			payPending = false;
			isPaying = false;
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器端发送验证请求
	 */
	private void reportPayResult(int flag) {
		// The progress dialog stays up until the reply with the same action code reaches refresh.
		Utils.showProgressDialog(this);
		HashMap<Object, Object> parms = new HashMap<Object, Object>();
		parms.put("fuid", AppPrefs.getUserInfo(this).getUserId());
		// Sends whatever payResultCode holds at call time, including -100 if the callback has not
		// arrived yet.
		parms.put("retcode", payResultCode);
		parms.put("orderid", orderId);
		parms.put("sessionId", sessionId);
		parms.put("sessionType", sessionType);
		parms.put("openid", openId);
		parms.put("openkey", openKey);
		parms.put("product_id", productId);
		parms.put("pf", pf);
		parms.put("pfkey", pfKey);
		parms.put("paytoken", payToken);
		parms.put("amt", amount);
		parms.put("flag", flag);
		if(LoginInfoStore.getInstance().getLoginType() == 2){
			parms.put("Isqquser", 1);
		}else{
			parms.put("Isqquser", 0);
		}
		// The reply is delivered to this activity's refresh with action 100133.
		addTask(new ServiceRequest(100133, parms), this);
	}

	// ********************************** 网络请求和数据解析 ********************************** //

	/**
	 * 获取充值列表
	 */
	private void requestRechargeList() {
		// The reply is handled in refresh under action 10075.
		HashMap<Object, Object> parms = new HashMap<Object, Object>();
		parms.put("type", payType);
		parms.put("category", category);
		addTask(new ServiceRequest(10075, parms), this);
	}

	/**
	 * 请求充值订单
	 */
	private void requestRechargeOrder() {
		HashMap<Object, Object> parms = new HashMap<Object, Object>();
		parms.put("type", payType);
		parms.put("product_id", productId);
		parms.put("roomid", roomId);
		addTask(new ServiceRequest(100132, parms), this);
		// Set after queuing, so a second tap before the reply shows the "please wait" toast
		// instead of creating another order.
		isPaying = true;
	}

	/**
	 * 获取QQ道具订单信息
	 */
	private void requestGoodsOrder() {
		HashMap<Object, Object> parms = new HashMap<Object, Object>();
		parms.put("type", payType);
		// The openid is the "account" value stored for the current login type.
		parms.put("openid", (String) userManager.getLoginInfo(userManager.getLoginType()).get("account"));
		parms.put("product_id", productId);
		addTask(new ServiceRequest(100134, parms), this);
		isPaying = true;
	}

	/**
	 * 处理网络请求结果
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// params[0] is the action code of the request and params[1] its result map. A null map
		// skips all handling but still unregisters.
		int action = (Integer) params[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		if (result != null) {
			int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
			String message = (String) result.get(ApiEndpoints.messageKey);
			switch (action) {
				case 10075:
					if (statusCode == ApiEndpoints.successCode) { // SUCCESS
						rechargeItems = (List<RechargeProduct>) result.get("recharge_list");
						if (rechargeItems != null && rechargeItems.size() > 0) {
							// productId is preset to the first item, but price stays unset until
							// the user picks one.
							productId = rechargeItems.get(0).getProductId();
							itemNames = new String[rechargeItems.size()];
							for (int i = 0; i < rechargeItems.size(); i++) {
								RechargeProduct item = rechargeItems.get(i);
								// For example, with category 1 a product with money 6 and gold 60
								// is labelled 6, recharge_item, 60, pay_money.
								if (category == 1) {
									itemNames[i] = item.getMoney() + getString(R.string.recharge_item) + item.getGold()
											+ getString(R.string.pay_money);
								} else {
									itemNames[i] = item.getMoney() + getString(R.string.recharge_item_vip) + item.getGold()
											+ getString(R.string.recharge_item_day);
								}
							}
						}
						// The picker opens automatically once the list is loaded.
						if (itemNames != null && itemNames.length > 0) {
							new AlertDialog.Builder(this)
									.setCancelable(true)
									.setItems(itemNames, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Same index mapping as the picker opened from the
											// amount label.
											price = rechargeItems.get(which).getMoney();
											amount = rechargeItems.get(which).getGold();
											productId = rechargeItems.get(which).getProductId();
											amountView.setText(price + getString(R.string.money_rmb));
										}
									})
									.show();
						}
					} else {
						Utils.showToast(this, message);
					}
					break;
				case 100132:
					if (statusCode == ApiEndpoints.successCode) { // SUCCESS
						// When "istest" is absent, isTest keeps its previous value.
						if(result.containsKey("istest")){
							isTest = (Integer) result.get("istest");
						}
						orderId = (String) result.get("orderid");
						startPay();
					} else {
						isPaying = false;
						Utils.showToast(this, message);
					}
					break;
				case 100133:
					// Closes the dialog opened by reportPayResult.
					Utils.dismissProgressDialog(this);
					if (statusCode == ApiEndpoints.successCode) { // 充值成功
						Utils.showToast(this, getString(R.string.toast_text_recharge_succeed));
					} else if (statusCode != -1011) {
						Utils.showToast(this, message);
					}
					// The page closes after any verification reply, whether it succeeded or not.
					finish();
					break;
				case 100134:
					if (statusCode == ApiEndpoints.successCode) { // 订单生成成功
						if(result.containsKey("istest")){
							isTest = (Integer) result.get("istest");
						}
						if(result.containsKey("url_params")){
							urlParams = (String) result.get("url_params");
						}
						orderId = (String) result.get("orderid");
						startPay();
					} else {
						isPaying = false;
						Utils.showToast(this, message);
					}
					break;
				default:
					break;
			}
		}
		// Runs after every reply, including a null result.
		RequestDispatcher.unregisterActivity(this);
	}
}
