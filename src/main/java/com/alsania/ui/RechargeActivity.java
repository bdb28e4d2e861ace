/*
 * Card recharge screen that reads its settings from the launching Intent, shows the card-number
 * and password pair for its type code, and asks for the product list (request 10075) as soon as it
 * is created. The reply arrives in refresh, which fills rechargeItems and the index-aligned
 * itemLabels and opens a picker, and picking an entry sets price and productId. The right nav
 * button checks digit lengths and sends request 10076, and the paying flag blocks a second submit
 * until that reply comes back. When the reply has ret 0, a background countdown waits actiontime
 * seconds and then sends 10077, and the retmsg of that reply is shown in a dialog that finishes
 * the activity.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.RechargeProduct;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class RechargeActivity extends BaseActivity {

	private String title;
	/**
	 * Chooses which input pair init shows and which digit lengths validateInput demands. It
	 * defaults to 103 when the extra is absent.
	 */
	private int type;
	private String  noHintText;
	private String  pwHintText;
	/**
	 * Category 1 labels items with their gold amount. Category 2 filters items by realValue and
	 * shows the prompt text.
	 */
	private int category = 1;
	private int vipProductId;
	private String prompt;
	/**
	 * Minimum money an item needs to stay in the list under category 2.
	 */
	private int realValue;
	private int roomId;

	private Button leftButton;
	private TextView titleView;
	private Button rightButton;
	
	private LinearLayout  typeLayout;
	private TextView amountView;
	
	private EditText cardNumInput;
	
	private EditText passwordInput;
	private TextView promptView;
	
	private String cardNum;
	private String password;
	/**
	 * Zero means no item has been picked, and the recharge button then refuses to submit.
	 */
	private int price;
	private int productId;
	
	/**
	 * Under category 2 this may be replaced by a subList view, and itemLabels is rebuilt from it
	 * so picker index "which" maps straight into this list.
	 */
	private List<RechargeProduct> rechargeItems;
	private String[] itemLabels;

	/**
	 * True from submitRecharge until the 10076 reply arrives, so repeated taps only show a wait
	 * toast.
	 */
	private boolean paying = false;
	
	/**
	 * Used as the countdown length when the 10076 reply carries no actiontime.
	 */
	private int countdownSeconds = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);

		title = this.getIntent().getStringExtra("title");
		type = this.getIntent().getIntExtra("type", 103);
		noHintText = this.getIntent().getStringExtra("nohint");
		pwHintText = this.getIntent().getStringExtra("pwhint");
		category = this.getIntent().getIntExtra("category", 1);
		vipProductId = this.getIntent().getIntExtra("vip_productid", 0);
		prompt = this.getIntent().getStringExtra("prompt");
		realValue = this.getIntent().getIntExtra("realvalue", 0);
		roomId = this.getIntent().getIntExtra("roomid", 0);
		// init must run first so the views and listeners exist before the item-list reply reaches
		// refresh.
		init(); 
		
        loadRechargeItems();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The list is still null if no 10075 reply with items has arrived.
		if(rechargeItems!=null)
		{
			rechargeItems.clear();
			rechargeItems = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 加载充值项目
	 */
	private void loadRechargeItems()
	{
		// The progress dialog is dismissed at the top of refresh for every reply.
		Utils.showProgressDialog(this);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("type", type);
		map.put("category", category);
		// Code 10075 is matched in refresh, which builds the item list and opens the picker.
		ServiceRequest r = new ServiceRequest(10075, map);
		this.addTask(r, this);
	}
	
	/**
	 * 显示充值结果对话框
	 * @param message
	 */
	private void showResultDialog(String message)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("充值提示");
		builder.setMessage(message);
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		Dialog d = builder.create();
		// The OK button finishes the activity, while cancelling with back only closes the dialog
		// and leaves the screen open.
		d.setCancelable(true);
		d.show();
	}
	
	/**
	 * 启动倒计时，结束后查询订单
	 * @param time
	 * @param orderId
	 */
	private void startCountdown(String time, final String orderId)
	{
		// actiontime is parsed as a plain integer, and non-numeric text throws
		// NumberFormatException. With "3" the loop sleeps at 3, 2, 1 and 0, so about four seconds
		// pass before the value reaches -1 and the order query is sent.
		if(time!=null)
			countdownSeconds = Integer.parseInt(time);
		
		Thread t = new Thread()
		{
			public void run() {
				while(countdownSeconds>=0)
				{
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					countdownSeconds = countdownSeconds-1;
				}
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("orderid", orderId);
				ServiceRequest r = new ServiceRequest(10077, map);
				// Queued from the background thread once the countdown ends, and the reply comes
				// back to refresh under code 10077.
				addTask(r, RechargeActivity.this);
			};
		};
		t.start();
	}
	
	/**
	 * 提交充值
	 */
	private void submitRecharge() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("fuid", AppPrefs.getUserInfo(this).getUserId());
		map.put("type", type);
		map.put("category", category);
		map.put("product_id", productId);
		map.put("vip_productid", vipProductId);
		map.put("cardnum", cardNum);
		map.put("password", password); 
		map.put("roomid", roomId);
		ServiceRequest r = new ServiceRequest(10076, map);
		this.addTask(r, this);
		// Set only after the task is queued, and cleared in the 10076 branch of refresh whatever
		// the result.
		paying = true;
		Utils.showProgressDialog(RechargeActivity.this);
	}
	

	/**
	 * 对输入内容进行验证
	 */
	private boolean validateInput() {
		// Trimming drops surrounding spaces so that the digit-only patterns can match.
		cardNum = cardNumInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if (cardNum == null || password == null)
			return false;
		boolean result = false;
		// matches() needs the whole string to fit, so for type 103 the card must be exactly 17
		// digits and the password exactly 18. A type outside these pairs leaves result false, so
		// every submit is rejected.
		switch (type) {
		// 移动
		case 103:
		case 123:
			result = cardNum.matches("\\d{17}")
					&& password.matches("\\d{18}");
			break;
		// 电信
		case 112:
		case 125:
			result = cardNum.matches("\\d{19}")
					&& password.matches("\\d{18}");
			break;
		// 联通
		case 106:
		case 124:
			result = cardNum.matches("\\d{15}")
					&& password.matches("\\d{19}");
			break;

		}
		return result;
	}
 
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// The price check comes first, so valid card input without a picked item still
				// only produces the select-item toast.
				if(price == 0){
					Utils.showToast(RechargeActivity.this, getString(R.string.select_recharge_item));
					break;
				}
				if (validateInput()) {
					if(paying)
					{
						Utils.showToast(RechargeActivity.this, getString(R.string.paying_wait));
					}
					else
					{
						submitRecharge();
					}
				} else {
					Utils.showToast(RechargeActivity.this, getString(R.string.account_pwd_error));
				}
				break;
			case R.id.tv_recharge_type1_item:
			case R.id.tv_recharge_type1_amount:
				// Before the item list has loaded, tapping the amount row does nothing.
				if(itemLabels==null || itemLabels.length<=0)
				{
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                builder.setCancelable(true).setItems(itemLabels, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// which indexes rechargeItems directly because itemLabels was built in the
                    	// same order.
                    	price = rechargeItems.get(which).getMoney();
                    	productId = rechargeItems.get(which).getProductId();
                    	amountView.setText(price + "元");
                    }
                }).show();
				break;
			}
		}
	};
 
	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(this);
		int requestCode = ((Integer)params[0]).intValue();
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if(map!=null)
		{
			// Status and message come from fixed keys shared by all three request codes.
			int retCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String retMsg = (String) map.get(ApiEndpoints.messageKey);
			switch (requestCode) {
			// 充值项目列表
			case 10075:
				if(retCode==ApiEndpoints.successCode)
				{
					rechargeItems = (List<RechargeProduct>)map.get("recharge_list");
					if(rechargeItems!=null && rechargeItems.size()>0)
					{
						// 设置默认充值项目
						this.productId = rechargeItems.get(0).getProductId();
						if(category==2)
						{
							// 只保留金额不低于实际金额的充值项目
							for(int i=0; i<rechargeItems.size(); i++)
							{
								// The first item whose money is at least realValue and every item
								// after it are kept. For example, money 10, 30, 50 with realValue
								// 25 keeps 30 and 50, and if no item qualifies the list is
								// unchanged.
								if(rechargeItems.get(i).getMoney()>=realValue){
									rechargeItems = rechargeItems.subList(i, rechargeItems.size());
									break;
								}
							}
						}
						itemLabels = new String[rechargeItems.size()];
						for(int i=0; i<rechargeItems.size(); i++)
						{
							RechargeProduct item = rechargeItems.get(i);
							if(category==1)
							{
								itemLabels[i] = item.getMoney() + "元    可购买" + item.getGold() + "秀币";
							}
							else
							{
								itemLabels[i] = item.getMoney() + "元";
							}
						}
					}
					// The picker opens by itself once the labels exist, using the same selection
					// handling as the amount row.
					if(itemLabels!=null && itemLabels.length>0)
					{
						AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		                builder2.setCancelable(true).setItems(itemLabels, new AlertDialog.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	price = rechargeItems.get(which).getMoney();
		                    	productId = rechargeItems.get(which).getProductId();
		                    	amountView.setText(price + "元");
		                    }
		                }).show();
					}
				}
				else
				{
					Utils.showToast(this, retMsg);
				}
				break;
			// 提交充值
			case 10076:
				paying = false;
				if(retCode==ApiEndpoints.successCode)
				{					
					Integer ret = (Integer)map.get("ret");
					String retMsg1 = (String)map.get("retmsg");
					String actionTime = (String)map.get("actiontime");
					String orderId = (String)map.get("orderid");
					// ret 0 keeps a progress dialog up while the countdown runs before the order
					// query. Any other ret shows retmsg in a dialog whose OK button closes the
					// screen.
					if (ret != null && ret.intValue() == 0) {
						Utils.showProgressDialog(this, false);
						startCountdown(actionTime, orderId);
					} else {
						showResultDialog(retMsg1);
					}
				}
				else
				{
					Utils.showToast(this, retMsg);
				}
				break;
			// 查询订单结果
			case 10077:
				if(retCode==ApiEndpoints.successCode)
				{
					String retMsg1 = (String)map.get("retmsg");
					showResultDialog(retMsg1);
				}
				else
				{
					Utils.showToast(this, retMsg);
				}
				break;
			default:
				break; 
			}
		}
		// Runs after every reply, including one with a null map.
		RequestDispatcher.unregisterActivity(this);
	}

	@Override
	public void init() {
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.recharge));
		rightButton.setBackgroundDrawable(null);
		titleView.setText(title);
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		findViewById(R.id.tv_recharge_type1_item).setOnClickListener(clickListener);
		typeLayout = (LinearLayout) findViewById(R.id.ll_charge_type1);
		typeLayout.setVisibility(View.VISIBLE);
		amountView = (TextView) findViewById(R.id.tv_recharge_type1_amount);
		amountView.setOnClickListener(clickListener);		
		// Each pair of type codes reveals its own input pair, and the hints come from the nohint
		// and pwhint extras.
		switch (type) {
		case 103:
		case 123:
			cardNumInput = (EditText) findViewById(R.id.et_recharge_cardnum_yidong);
			passwordInput = (EditText) findViewById(R.id.et_recharge_pw_yidong);
			cardNumInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.VISIBLE);
			cardNumInput.setHint(noHintText);
			passwordInput.setHint(pwHintText);
			break;
		case 112:
		case 125:
			cardNumInput = (EditText) findViewById(R.id.et_recharge_cardnum_dianxin);
			passwordInput = (EditText) findViewById(R.id.et_recharge_pw_dianxin);
			cardNumInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.VISIBLE);
			cardNumInput.setHint(noHintText);
			passwordInput.setHint(pwHintText);
			break;
		case 106:
		case 124:
			cardNumInput = (EditText) findViewById(R.id.et_recharge_cardnum_liantong);
			passwordInput = (EditText) findViewById(R.id.et_recharge_pw_liantong);
			cardNumInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.VISIBLE);
			cardNumInput.setHint(noHintText);
			passwordInput.setHint(pwHintText);
			break;

		}
		
		// The prompt view is only looked up and shown in category 2.
		if(category == 2)
		{
			 promptView = (TextView) findViewById(R.id.tv_recharge_prompt);
			 promptView.setText(prompt); 
			 promptView.setVisibility(View.VISIBLE);
		}
	}
}
