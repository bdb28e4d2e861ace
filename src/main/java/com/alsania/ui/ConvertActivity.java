/*
 * Exchanges diamonds (jewel) for money. onCreate reads both balances from the intent and derives
 * rate from the first entry of the "jsonArray" extra. The action button runs validateAmount, which
 * checks the amount and opens a confirmation dialog; its positive button calls requestExchange,
 * which sends request 20011 behind a progress dialog. refresh closes the dialog and, on success,
 * replaces both balances with the server's values and redraws them.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钻石兑换界面
 */
public class ConvertActivity extends BaseActivity implements View.OnClickListener {
	private EditText diamondInput;
	private TextView moneyText,jewelText;
	private int jewel,money,diamondCount;
	/**
	 * Money per 10 diamonds. For example, money "5" and diamond "1" give 5*10/1 = 50, so
	 * confirming 20 diamonds shows 50*20/10 = 100. It stays 1 when the array is empty or
	 * unparsable.
	 */
	private int rate; // 兑换比率

	// 赋值显示
	private void updateBalances() {
		moneyText.setText(getString(R.string.my_money) + ":" + money);
		jewelText.setText(getString(R.string.my_jewel) + ":" + jewel);
	}

	// 请求钻石兑换星币
	private void requestExchange(int diamond) {
		Utils.showProgressDialog(this);
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("diamond", diamond);
		addTask(new ServiceRequest(20011, params), this);
	}

	// 兑换金额（10的整数倍）
	private void validateAmount() {
		String diamond = diamondInput.getText().toString();
		if (TextUtils.isEmpty(diamond)) {
			diamondCount = 0;
		} else {
			// Digits too large for an int fail here, and the user gets the not-enough toast, since
			// such a value exceeds any balance.
			try {
				diamondCount = Integer.valueOf(diamond);
			} catch (NumberFormatException e) {
				// 钻石不够
				Utils.showToast(ConvertActivity.this, R.string.diamond_not_enough);
				return;
			}
		}
		// The checks run in order: zero, more than the balance, then not a multiple of 10. With
		// jewel 35, the input 40 is too many, 25 is rejected as not a multiple of 10, and 30 opens
		// the dialog.
		if (diamondCount == 0) {
			// 请输入要兑换的数量
			Utils.showToast(ConvertActivity.this, R.string.diamond_empty_note);
		} else if (diamondCount > jewel) {
			// 钻石不够
			Utils.showToast(ConvertActivity.this, R.string.diamond_not_enough);
		} else if (diamondCount % 10 != 0) {
			// 请输入10的整数倍
			Utils.showToast(ConvertActivity.this, R.string.diamond_illegal);
		} else {
			showConfirmDialog(diamondCount);
		}
	}

	private void showConfirmDialog(final int amount) {
		String note1 = String.format(getString(R.string.diamond_exchange_confirm_note1), amount);
		// Multiplying before dividing by 10 keeps the integer result exact for multiples of 10;
		// for example, rate 15 and amount 30 give 45.
		String note2 = String.format(getString(R.string.diamond_exchange_confirm_note2), rate * amount / 10);
		new AlertDialog.Builder(this).setTitle(R.string.convert_money).setMessage(note1 + note2)
				.setNegativeButton(R.string.negative, null)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestExchange(amount);
					}
				}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convert_layout);

		Intent intent = getIntent();
		this.rate = 1;
		try {
			JSONArray array = new JSONArray(intent.getStringExtra("jsonArray"));
			if (array != null && array.length() > 0) {
				JSONObject obj = array.optJSONObject(0);
				// Integer arithmetic truncates; money "3" and diamond "2" give 30/2 = 15.
				rate = Integer.valueOf(obj.optString("money")) * 10 / Integer.valueOf(obj.optString("diamond"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.money = intent.getIntExtra("money", 0);
		this.jewel = intent.getIntExtra("jewel", 0);
		init();
	}

	@Override
	public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_nav_title);//标题
        title.setText(R.string.convert_money);
        findViewById(R.id.bt_selecter).setOnClickListener(this);
        findViewById(R.id.bt_action).setOnClickListener(this);
        diamondInput = (EditText) findViewById(R.id.tv_show_jewel1);
        moneyText = (TextView)findViewById(R.id.tv_product_my_money);
        jewelText = (TextView)findViewById(R.id.tv_product_my_jewel);
        updateBalances();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			onBackPressed();
			break;
		case R.id.bt_action:
			validateAmount();
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(Object... params) {
		// Dismissing and unregistering come first, so they happen even when the result is null.
		Utils.dismissProgressDialog(null);
		RequestDispatcher.unregisterActivity(this);
		int key = (Integer) params[0];
		HashMap result = (HashMap) params[1];
		if (result != null) {
			switch (key) {
			case 20011:
				int code = (Integer) result.get(ApiEndpoints.statusCodeKey);
				String msg = (String) result.get(ApiEndpoints.messageKey);
				if (ApiEndpoints.successCode == code) {
					// On success the response carries the new balances under "money" and
					// "diamonds"; the server message is toasted on success and failure alike.
					money = (Integer) result.get("money");
					jewel = (Integer) result.get("diamonds");
					updateBalances();
				}
				Utils.showToast(this, msg);
				break;
			default:
				break;
			}
		}
	}
}
