/*
 * Loads one gift auction when the screen opens and lets the user bid on it. onCreate reads the
 * friend uid and gift id from the intent, binds the views in init and sends request 10093. refresh
 * gets the reply and fills in the price, the top bidder, the end time and the list of raise
 * choices. The rate label opens a picker over those choices, and the bid button sends request
 * 10094 with the last loaded cost and the picked raise. A successful bid reloads the auction, so
 * cost and choices always come from the latest 10093 reply.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * Auction of the gift "gid" for the friend "fuid": shows the current price, the current top
 * bidder and the end time (10093), and bids with a chosen raise (10094).
 */
public class AuctionActivity extends BaseActivity implements View.OnClickListener {

	private int friendUid;
	private int giftId;
	/**
	 * Price from the last 10093 reply. It is 0 until a reply arrives or when the reply has no
	 * cost, and it is sent back as money when bidding.
	 */
	private int cost;
	/**
	 * Raise choices from the reply's rate entry; while this is null or empty the picker does
	 * nothing.
	 */
	private String[] rates;
	/**
	 * Parsed value of the picked choice; 0 means nothing is picked, and bid() refuses to send in
	 * that case.
	 */
	private int selectedRate;
	/**
	 * True from sending 10094 until refresh handles a reply or a null map, so a second tap cannot
	 * send another bid meanwhile.
	 */
	private boolean bidding;
	private ImageLoader imageLoader;

	private TextView costText;
	private ImageView auctorAvatar;
	private TextView auctorName;
	private TextView endTimeText;
	private TextView rateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_layout);
		friendUid = getIntent().getIntExtra("fuid", 0);
		// With no gid extra the requests carry 9999 as the gift id.
		giftId = getIntent().getIntExtra("gid", 9999);
		imageLoader = ImageLoader.getInstance(this);
		init();
		imageLoader.displayImage(getIntent().getStringExtra("gift_image"),
				(ImageView) findViewById(R.id.iv_auction_gift));
		// Sent after init so costText and the other views exist when refresh fills them.
		loadAuction();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.auction);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		costText = (TextView) findViewById(R.id.tv_auction_cost);
		auctorAvatar = (ImageView) findViewById(R.id.iv_auction_auctor_avatar);
		auctorName = (TextView) findViewById(R.id.tv_auction_auctor_name);
		endTimeText = (TextView) findViewById(R.id.tv_auction_end_time);
		rateText = (TextView) findViewById(R.id.tv_auction_rate);
		rateText.setOnClickListener(this);
		((Button) findViewById(R.id.btn_auction_bid)).setOnClickListener(this);
	}

	private void loadAuction() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fuid", friendUid);
		params.put("gid", giftId);
		addTask(new ServiceRequest(10093, params), this);
	}

	private void bid() {
		if (bidding) {
			return;
		}
		// Example: before the picker is used, selectedRate is still 0, so the tap only shows a
		// toast and nothing is sent.
		if (selectedRate == 0) {
			Utils.showToast(this, R.string.auction_select_rate);
			return;
		}
		bidding = true;
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fuid", friendUid);
		params.put("gid", giftId);
		params.put("money", cost);
		params.put("addrate", selectedRate);
		addTask(new ServiceRequest(10094, params), this);
		// The dialog is closed at the top of refresh, whatever the reply is.
		Utils.showProgressDialog(this);
	}

	private void showRateDialog() {
		if (rates == null || rates.length == 0) {
			return;
		}
		new AlertDialog.Builder(this).setItems(rates, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A choice such as "10" sets selectedRate to 10 and shows it on the label. A
					// choice that is not an integer resets selectedRate to 0 and leaves the label
					// unchanged.
					selectedRate = Integer.parseInt(rates[which]);
					rateText.setText(rates[which]);
				} catch (NumberFormatException e) {
					selectedRate = 0;
				}
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.tv_auction_rate:
			showRateDialog();
			break;
		case R.id.btn_auction_bid:
			bid();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Runs for every reply, so the progress dialog opened by bid() goes away even on failure
		// or a null map.
		Utils.dismissProgressDialog(this);
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		// A null map gives no usable reply; clearing bidding lets the user try again.
		if (map == null) {
			bidding = false;
			return;
		}
		int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
		String message = (String) map.get(ApiEndpoints.messageKey);
		switch (action) {
		case 10093:
			if (code == ApiEndpoints.successCode) {
				cost = map.get("cost") != null ? (Integer) map.get("cost") : 0;
				costText.setText(String.valueOf(cost));
				imageLoader.displayImage((String) map.get("auctor_avatar"), auctorAvatar);
				auctorName.setText((String) map.get("auctor_nickname"));
				if (map.get("end_dt") != null) {
					// end_dt is in seconds.
					endTimeText.setText(Utils.formatTimestamp((Long) map.get("end_dt") * 1000));
				}
				// Replaces the picker's choices but keeps selectedRate, so a later bid still sends
				// the earlier pick.
				rates = (String[]) map.get("rate");
			} else {
				Utils.showToast(this, message);
			}
			break;
		case 10094:
			// Cleared before the code check, so any reply, success or not, allows the next bid.
			bidding = false;
			if (code == ApiEndpoints.successCode) {
				Utils.showToast(this, message);
				// Reloading after the bid updates the cost, the top bidder and the choices.
				loadAuction();
			} else if (code == -300 || code == -310) {
				// Not enough coins: offer the recharge screen.
				new AlertDialog.Builder(this).setTitle(R.string.send_gift_alert).setMessage(message)
						.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(AuctionActivity.this, ProductsActivity.class));
							}
						}).setNegativeButton(R.string.negative, null).show();
			} else {
				Utils.showToast(this, message);
			}
			break;
		}
	}
}
