/*
 * Shows the user's money and jewel balances, a payment-method product list and a link to a
 * conversion screen, reloaded by pull-to-refresh and 200 ms after every resume. loadProducts sends
 * request 1008 through the host activity; its result returns through the handler to onTaskResult,
 * which fills the balances, the tip text, the conversion array and the adapter. One click listener
 * serves the navigation buttons and the product rows: a row's integer tag, or else the view id,
 * selects which payment activity to open and what extras it gets, including the roomId read from
 * the fragment arguments.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.GetGoldAdapter;
import com.alsania.model.BadgeCounter;
import com.alsania.model.ShopProduct;
import com.alsania.net.StatusCode;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.AliRechargeActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ConvertActivity;
import com.alsania.ui.QQPayActivity;
import com.alsania.ui.RechargeActivity;
import com.alsania.ui.WXPayActivity;
import com.alsania.ui.YBDepositPayActivity;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class RechargeFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener
{
	/**
	 * Public and static, so the instance made by the last 131 click stays reachable through this
	 * class.
	 */
	public static IWXAPI wxApi;
	/**
	 * Page size of every product request.
	 */
	private final static int PAGE_NUM = 20;
	private GetGoldAdapter productAdapter;
	private List<ShopProduct> products;
	private TextView titleView, notificationView, rightMoreView;
	private ListView productList;
	private TextView moneyView, jewelView, jewelTipView;
	private BaseActivity activity;
	private Context context;
	private int roomId;
	/**
	 * Conversion data from the last successful response; a response without a convert entry keeps
	 * the previous array.
	 */
	private JSONArray convertArray;
	/**
	 * onRefresh is the only code that sets startIndex, always to 0, so each request asks for the
	 * first pageSize products.
	 */
	private int startIndex = 0, pageSize = PAGE_NUM;
	/**
	 * Balances from the last successful response, shown in the header and passed to
	 * ConvertActivity.
	 */
	private int money = 0, jewel = 0;
	private int pendingIndex = 0;
	private PullToRefreshView refreshView;
	/**
	 * True while request 1008 is in flight; set in loadProducts and cleared in onTaskResult.
	 */
	private boolean loading = false;

	/**
	 * Stores roomId under roomid in the arguments, which onCreate reads back; the fragment needs
	 * these arguments to be created.
	 */
	public static RechargeFragment newInstance(int roomId)
	{
		RechargeFragment rechargeFragment = new RechargeFragment();
		Bundle args = new Bundle();
		args.putInt("roomid", roomId);
		rechargeFragment.setArguments(args);
		return rechargeFragment;
	}

	private void loadProducts()
	{
		// A refresh while a request is pending is ignored rather than queued.
		if(!loading)
		{
			loading = true;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("type", "IAP");
			map.put("startindex", startIndex);
			map.put("recordnum", pageSize);
			map.put("subcategory", "android");
			// The action code 1008 here is the one onTaskResult matches.
			ServiceRequest request = new ServiceRequest(1008, map);
			activity.addTask(request, context, handler);
		}
	}

	@Override
	public void onDataReady()
	{
		// A null badge text hides the counter; any other text is shown as is.
		String text = BadgeCounter.getInstance().getTotalBadge();
		if(text == null)
		{
			notificationView.setVisibility(View.GONE);
		}else
		{
			notificationView.setVisibility(View.VISIBLE);
			notificationView.setText(text);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view)
	{
		startIndex = 0;
		loadProducts();
	}

	@SuppressWarnings("unchecked")
	public void onTaskResult(Object... rets)
	{
		Utils.dismissProgressDialog((Context)null);
		// The flag and pull header are reset before the result is checked, so a failure or null
		// map still ends the refresh.
		loading = false;
		refreshView.resetHeader();
		int action = (Integer)rets[0];
		// rets come from the handler as (action, response map, arg1).
		HashMap<String, Object> map = (HashMap<String, Object>)rets[1];
		if(map != null)
			switch(action)
			{
				case 1008:
					int statusCode = (Integer)map.get(StatusCode.statusCodeKey);
					String message = (String)map.get(StatusCode.messageKey);
					if(StatusCode.successCode == statusCode)
					{
						// money and diamond must be Integers in the response; each success
						// overwrites both balances.
						money = (Integer)map.get("money");
						jewel = (Integer)map.get("diamond");
						Object arrayConvert = map.get("convert");
						String service_qq = (String)map.get("official_qq");
						// The support contact is appended to the pay_note text only when present
						// and not empty; otherwise the previous tip stays.
						if(!TextUtils.isEmpty(service_qq))
						{
							jewelTipView.setText(getString(R.string.pay_note) + service_qq);
						}
						if(arrayConvert != null)
						{
							convertArray = (JSONArray)arrayConvert;
						}

						moneyView.setText(getString(R.string.my_money) + ":" + money);
						jewelView.setText(getString(R.string.my_jewel) + ":" + jewel);
						// The product list is replaced, not appended, and handed to the adapter.
						products = (List<ShopProduct>)map.get("products");
						productAdapter.setItems(products);
					}else
						Utils.showToast(context, message);
					break;
				default:
					break;
			}
	}

	@Override
	public View createContentView()
	{
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.procuct_content, null);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initViews()
	{
		TextView leftButton = (TextView)findView(R.id.btn_nav_left);
		titleView = (TextView)findView(R.id.tv_nav_title);
		notificationView = (TextView)findView(R.id.tv_notification_num);
		rightMoreView = (TextView)findView(R.id.tv_nav_right_more);
		// The more button is reused as a text button for the conversion screen.
		rightMoreView.setBackgroundDrawable(null);
		rightMoreView.setVisibility(View.VISIBLE);
		rightMoreView.setText(R.string.convert_money);
		rightMoreView.setOnClickListener(clickListener);
		moneyView = (TextView)findView(R.id.tv_product_my_money);
		jewelView = (TextView)findView(R.id.tv_product_my_jewel);
		productList = (ListView)findView(R.id.lv_system_product);
		jewelTipView = (TextView)findView(R.id.tv_product_my_jewel_tip);
		leftButton.setOnClickListener(clickListener);
		titleView.setText(R.string.get_money);
		// Placeholder label until the first response writes the amount.
		moneyView.setText(this.getResources().getString(R.string.my_money) + " ");
		refreshView = (PullToRefreshView)findView(R.id.refresh_product);
		refreshView.setOnHeaderRefreshListener(this);
		// products is still null here; the adapter gets its list later through setItems.
		productAdapter = new GetGoldAdapter(context, products, clickListener);
		productList.setAdapter(productAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		activity = (BaseActivity)this.getActivity();
		context = activity.getApplicationContext();
		// Falls back to room 0 when the argument is absent, but getArguments itself must not be
		// null.
		roomId = getArguments().getInt("roomid", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// Nulling the handler makes results that arrive after destruction a no-op.
		handler = null;
		if(products != null)
			products.clear();
		products = null;
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume reloads, so balances update after returning from a launched payment screen;
		// the delay lets the view settle first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				refreshView.startRefresh();
			}
		}, 200);
	}

	// The task handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages still queued after onDestroy nulled the handler are ignored.
			if(RechargeFragment.this.handler != null)
			{
				int action = msg.what;
				onTaskResult(action, msg.obj, msg.arg1);
			}
		}
	};

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			int type;
			// Product rows carry an Integer tag with the payment type, which takes precedence over
			// the view id; views without a tag are matched by id.
			if(v.getTag() == null)
				type = v.getId();
			else
				type = (Integer)v.getTag();
			switch(type)
			{

				case R.id.btn_nav_left:
					activity.finish();
					break;
				case R.id.tv_nav_right_more:
					// Opens the conversion screen only after a response has supplied a convert
					// array whose text is not empty; before that the click does nothing.
					if(convertArray != null && !TextUtils.isEmpty(convertArray.toString()))
					{
						Intent intent = new Intent(getActivity(), ConvertActivity.class);
						intent.putExtra("money", money);
						intent.putExtra("jewel", jewel);
						intent.putExtra("jsonArray", convertArray.toString());
						getActivity().startActivity(intent);
					}
					break;
				// 121 and 122 open the same deposit screen, differing only in title and type.
				case 121:
					Intent intent = new Intent(context, YBDepositPayActivity.class);
					intent.putExtra("title", getString(R.string.ybdepositpay));
					intent.putExtra("type", 121);
					intent.putExtra("roomid", roomId);
					intent.putExtra("category", 1);
					startActivity(intent);
					break;
				case 122:
					Intent intentCredit = new Intent(context, YBDepositPayActivity.class);
					intentCredit.putExtra("title", getString(R.string.ybcreditpay));
					intentCredit.putExtra("type", 122);
					intentCredit.putExtra("roomid", roomId);
					intentCredit.putExtra("category", 1);
					startActivity(intentCredit);
					break;
				// 103, 123 and 126 send the same title and hints, differing only in the type code
				// passed on.
				case 103:
					Intent intentMobile = new Intent(context, RechargeActivity.class);
					intentMobile.putExtra("title", getString(R.string.cmcc_card));
					intentMobile.putExtra("type", 103);
					intentMobile.putExtra("roomid", roomId);
					intentMobile.putExtra("nohint", getString(R.string.text_input_card_number));
					intentMobile.putExtra("pwhint", getString(R.string.text_input_password));
					intentMobile.putExtra("category", 1);
					startActivity(intentMobile);
					break;
				// 106 and 124 send the unicom title with the cmcc_card_hint strings as input
				// hints.
				case 106:
					Intent intention = new Intent(context, RechargeActivity.class);
					intention.putExtra("title", getString(R.string.unicom_card));
					intention.putExtra("type", 106);
					intention.putExtra("roomid", roomId);
					intention.putExtra("nohint", getString(R.string.cmcc_card_hint1));
					intention.putExtra("pwhint", getString(R.string.cmcc_card_hint2));
					intention.putExtra("category", 1);
					startActivity(intention);
					break;
				// 112 and 125 send the telecom title with the unicom_card_hint strings as input
				// hints.
				case 112:
					Intent intentTelecom = new Intent(context, RechargeActivity.class);
					intentTelecom.putExtra("title", getString(R.string.telecom_card));
					intentTelecom.putExtra("type", 112);
					intentTelecom.putExtra("roomid", roomId);
					intentTelecom.putExtra("nohint", getString(R.string.unicom_card_hint1));
					intentTelecom.putExtra("pwhint", getString(R.string.unicom_card_hint2));
					intentTelecom.putExtra("category", 1);
					startActivity(intentTelecom);
					break;
				case 123:
					Intent intentMobile2 = new Intent(context, RechargeActivity.class);
					intentMobile2.putExtra("title", getString(R.string.cmcc_card));
					intentMobile2.putExtra("type", 123);
					intentMobile2.putExtra("roomid", roomId);
					intentMobile2.putExtra("nohint", getString(R.string.text_input_card_number));
					intentMobile2.putExtra("pwhint", getString(R.string.text_input_password));
					intentMobile2.putExtra("category", 1);
					startActivity(intentMobile2);
					break;
				case 124:
					Intent intentUnicom2 = new Intent(context, RechargeActivity.class);
					intentUnicom2.putExtra("title", getString(R.string.unicom_card));
					intentUnicom2.putExtra("type", 124);
					intentUnicom2.putExtra("roomid", roomId);
					intentUnicom2.putExtra("nohint", getString(R.string.cmcc_card_hint1));
					intentUnicom2.putExtra("pwhint", getString(R.string.cmcc_card_hint2));
					intentUnicom2.putExtra("category", 1);
					startActivity(intentUnicom2);
					break;
				case 125:
					Intent intentTelecom2 = new Intent(context, RechargeActivity.class);
					intentTelecom2.putExtra("title", getString(R.string.telecom_card));
					intentTelecom2.putExtra("type", 125);
					intentTelecom2.putExtra("roomid", roomId);
					intentTelecom2.putExtra("nohint", getString(R.string.unicom_card_hint1));
					intentTelecom2.putExtra("pwhint", getString(R.string.unicom_card_hint2));
					intentTelecom2.putExtra("category", 1);
					startActivity(intentTelecom2);
					break;
				case 126:
					Intent intentMobile3 = new Intent(context, RechargeActivity.class);
					intentMobile3.putExtra("title", getString(R.string.cmcc_card));
					intentMobile3.putExtra("type", 126);
					intentMobile3.putExtra("roomid", roomId);
					intentMobile3.putExtra("nohint", getString(R.string.text_input_card_number));
					intentMobile3.putExtra("pwhint", getString(R.string.text_input_password));
					intentMobile3.putExtra("category", 1);
					startActivity(intentMobile3);
					break;
				// This screen gets no input hints, unlike the card screens.
				case 116:
					Intent intentAli = new Intent(context, AliRechargeActivity.class);
					intentAli.putExtra("title", getString(R.string.alipay));
					intentAli.putExtra("type", 116);
					intentAli.putExtra("roomid", roomId);
					intentAli.putExtra("category", 1);
					startActivity(intentAli);
					break;
				// Reuses the card number and password hints.
				case 119:
					Intent intentHuasheng = new Intent(context, QQPayActivity.class);
					intentHuasheng.putExtra("title", getString(R.string.tencent_pay));
					intentHuasheng.putExtra("type", 119);
					intentHuasheng.putExtra("roomid", roomId);
					intentHuasheng.putExtra("nohint", getString(R.string.text_input_card_number));
					intentHuasheng.putExtra("pwhint", getString(R.string.text_input_password));
					intentHuasheng.putExtra("category", 1);
					startActivity(intentHuasheng);
					break;
				case 131:
					// The API object is created and registered on each click before the checks
					// below.
					wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
					wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
					if(!wxApi.isWXAppInstalled())
					{
						Utils.showToast(context, context.getResources().getString(R.string.no_install_wx_tip));
					}else if(wxApi.getWXAppSupportAPI() > 0x21020001)
					{
						Intent intentWX = new Intent(context, WXPayActivity.class);
						intentWX.putExtra("title", getString(R.string.weixin_pay));
						intentWX.putExtra("type", 131);
						intentWX.putExtra("category", 1);
						startActivity(intentWX);
					}else
					{
						Utils.showToast(context, context.getResources().getString(R.string.wx_verson_low_tip));
					}
					break;
				default:
					break;
			}
		}
	};

}
