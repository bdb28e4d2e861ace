/*
 * Recharge screen. On create it reads title, type, category and roomid from the Intent, sets up
 * the nav bar and amount picker, and requests the recharge list (10075). The reply fills
 * rechargeItems and itemLabels and opens a picker dialog; choosing an entry sets selectedAmount
 * and productId. The right button then sends the payment request (10076) with those values, and a
 * successful reply opens YBWebviewRecharge with the returned retmsg as its url and closes this
 * screen. Both replies arrive in refresh, which unregisters the activity from RequestDispatcher
 * after each one.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 易宝支付
 */
public class YBDepositPayActivity extends BaseActivity {
	private String title;
	/**
	 * rechargeType and category are sent unchanged with both requests; category 0x1 also selects
	 * the gold label format.
	 */
	private int rechargeType;
	private int category;
	private TextView amountText;
	private Button rightButton;
	private LinearLayout typeLayout;
	/**
	 * Room id from the Intent, 0 when absent, sent only with the payment request.
	 */
	private int roomId;

	/**
	 * 当前选中的项目金额
	 */
	private int selectedAmount;
	/**
	 * Set to the first product when the list arrives, and to the picked product after a choice.
	 */
	private int productId;
	/**
	 * 是否正在等待支付结果
	 */
	private boolean paying = false;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
			break;
			case R.id.btn_nav_right:	
				// Zero means no item has been picked yet; productId may already hold the first
				// product, but payment waits for an explicit choice.
				if(selectedAmount!=0){
					// paying blocks a second submission until the 10076 reply arrives.
					if(paying){
						Utils.showToast(YBDepositPayActivity.this, R.string.paying_wait);
					}else{
						submitPayment();	
					}
				}else{
					if(selectedAmount==0){
						Utils.showToast(YBDepositPayActivity.this, R.string.select_recharge_item);
					}				
				}		
				break;
			case R.id.tv_recharge_type2_item:
			case R.id.tv_recharge_type2_amount:
				// The picker opens again only after a list with at least one entry has loaded.
				if(itemLabels!=null&&itemLabels.length>0){
					new AlertDialog.Builder(YBDepositPayActivity.this)
						.setCancelable(true)
						.setItems(itemLabels,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										selectedAmount = rechargeItems.get(which).getMoney();
										productId = rechargeItems.get(which).getProductId();
										amountText.setText(selectedAmount+getString(R.string.money_rmb));
									}
								}).show();
				}	
				break;
			default:
				break;
			}
		}
	};
	private List<RechargeProduct> rechargeItems;
	private String[] itemLabels;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.recharge);	
		title = this.getIntent().getStringExtra("title");
		// The defaults apply when the starting Intent lacks these extras.
		rechargeType = this.getIntent().getIntExtra("type", 0x79);
		category = this.getIntent().getIntExtra("category", 0x1);	
		roomId = this.getIntent().getIntExtra("roomid", 0);	
		// init must run before loadRechargeList, because the picker opened by the reply writes
		// into amountText.
		init();
		loadRechargeList();
	}	
	/**
	 * 初始化界面
	 */
	@Override
	public void init(){
		TextView title_tv = (TextView)findViewById(R.id.tv_nav_title);	
		Button left = (Button)findViewById(R.id.btn_nav_left);
		View recharge_tip = findViewById(R.id.tv_recharge_tip);
		recharge_tip.setVisibility(View.GONE);
		title_tv.setText(title);
		left.setOnClickListener(clickListener);
		rightButton = (Button)findViewById(R.id.btn_nav_right);
		rightButton.setBackgroundDrawable(null);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.recharge);		
		rightButton.setOnClickListener(clickListener);
		typeLayout = (LinearLayout)findViewById(R.id.ll_charge_type2);
		typeLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_recharge_type2_item).setOnClickListener(clickListener);
		amountText = (TextView)findViewById(R.id.tv_recharge_type2_amount);
		amountText.setOnClickListener(clickListener);
	}
	@Override
	public void refresh(Object... params) {
		// Any reply dismisses the progress dialog shown by submitPayment.
		Utils.dismissProgressDialog(this);
		int cmd = ((Integer) params[0]).intValue();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> statusMap = (HashMap<String, Object>) params[1];
		if (statusMap != null) {
			// The status map must carry an Integer status code, since it is unboxed here.
			int statusCode = ((Integer) statusMap.get(ApiEndpoints.statusCodeKey)).intValue();
			String statusMessage = (String)statusMap.get(ApiEndpoints.messageKey);
			switch (cmd) {
				case 10075:
					if(statusCode==ApiEndpoints.successCode){				
						rechargeItems = (List<RechargeProduct>) statusMap.get("recharge_list");		
						if(rechargeItems!=null&&rechargeItems.size()>0){
							productId = rechargeItems.get(0).getProductId();
							itemLabels = new String[rechargeItems.size()];
							for(int i=0;i<rechargeItems.size();i++){
								RechargeProduct item = rechargeItems.get(i);
								// With money 10 and gold 100, category 0x1 gives "10" +
								// recharge_item + "100" + pay_money; other categories use the VIP
								// and day strings instead.
								if(category==0x1){
									itemLabels[i] = item.getMoney() + getString(R.string.recharge_item)+ item.getGold()+ getString(R.string.pay_money);
								}else{
									itemLabels[i] = item.getMoney() +getString(R.string.recharge_item_vip)+item.getGold()+getString(R.string.recharge_item_day); 
								}				
							}
						}
						// The picker opens on its own as soon as a non-empty list loads; an empty
						// list leaves itemLabels unchanged.
						if(itemLabels!=null&&itemLabels.length>0){
							new AlertDialog.Builder(YBDepositPayActivity.this)
								.setCancelable(true)
								.setItems(itemLabels,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												selectedAmount = rechargeItems.get(which).getMoney();
												productId = rechargeItems.get(which).getProductId();
												amountText.setText(selectedAmount+getString(R.string.money_rmb));
											}
										}).show();
						}
					}else{
						Utils.showToast(this, statusMessage);
					}
					break;
				case 10076:
					// Cleared before the status check, so a failed attempt can be submitted again.
					paying = false;
					if(statusCode==ApiEndpoints.successCode){
						Integer ret = (Integer)statusMap.get("ret");
						String retmsg = (String)statusMap.get("retmsg");
						Intent urlIntent = new Intent(YBDepositPayActivity.this, YBWebviewRecharge.class);	
						// retmsg carries the page address that YBWebviewRecharge loads.
						urlIntent.putExtra("url", retmsg);
						urlIntent.putExtra("title", "充值");
						startActivity(urlIntent);
						// Closing here means the web page replaces this screen instead of
						// returning to it.
						finish();
					}else{
						Utils.showToast(this, statusMessage);
					}		
				break;
				default:
					break;
				}		
		}
		// Because of this unregister, the next addTask call registers the activity again before
		// dispatching.
		RequestDispatcher.unregisterActivity(this);
	}
	private ProgressDialog progressDialog = null;
	/**
	 * 加载充值列表
	 */
	private void loadRechargeList(){
		HashMap<Object,Object> params = new HashMap<Object,Object>();
		params.put("type", rechargeType);
		params.put("category", category);
		ServiceRequest request = new ServiceRequest(10075,params);
		addTask(request,this);
	}
	/**
	 * 提交充值申请
	 */
	private void submitPayment(){
		HashMap<Object,Object> params = new HashMap<Object,Object>();
		params.put("fuid", AppPrefs.getUserInfo(this).getUserId());
		params.put("type", rechargeType);
		params.put("category", category);
		params.put("product_id", productId);
		params.put("roomid", roomId);
		ServiceRequest request = new ServiceRequest(10076,params);
		addTask(request,this);
		// paying is set and the dialog is shown after dispatch; refresh dismisses the dialog and
		// clears the flag on the 10076 reply.
		paying = true;
		Utils.showProgressDialog(this);
	}
	@Override
	protected void onStop() {
		super.onStop();		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied and both fields are dropped after the base class has unregistered
		// the activity.
		if(rechargeItems!=null){
			rechargeItems.clear();
			rechargeItems = null;
		}
		itemLabels = null;
		
	}	
}
