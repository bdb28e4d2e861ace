/*
 * Shows the VIP cards passed in through the intent, reusing the motoring layout with its second
 * list hidden. init compares the "id" extra with the signed-in user's id to pick the adapter's
 * show type. One VipClickListener serves both the back button and the renew buttons inside the
 * adapter's cells; a renew button opens StorActivity with "enter_vip" set.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.CardVipListAdapter;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.AppPrefs;

import java.util.ArrayList;

/**
 * Lists the VIP cards passed as "list" for the uid passed as "id". On the signed-in user's own
 * card each cell offers renewal, which opens the store on its VIP tab.
 */
public class VipMoreActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Replaced in onCreate by the "list" extra.
	 */
	private ArrayList<UserProfile> vipList = new ArrayList<UserProfile>();
	private CardVipListAdapter vipAdapter;
	private VipClickListener listener;
	private int userId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);
		Intent intent = getIntent();
		vipList = (ArrayList<UserProfile>) intent.getSerializableExtra("list");
		userId = intent.getIntExtra("id", 0);
		listener = new VipClickListener();
		init();
	}

	@Override
	public void init() {
		Button leftButton = (Button) findViewById(R.id.btn_nav_left);
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("会员");
		titleView.setSelected(true);
		leftButton.setOnClickListener(listener);
		listView = (ListView) findViewById(R.id.lv_glory_user);
		// The layout's anchor list isn't used on this page.
		findViewById(R.id.lv_glory_anchor).setVisibility(View.GONE);
		listView.setBackgroundResource(R.drawable.main_background_image);
		// Show type 1 (own card) shows the renew button on each cell.
		int showType = userId == AppPrefs.getUserInfo(this).getUserId() ? 1 : 0;
		vipAdapter = new CardVipListAdapter(this, showType, listener);
		listView.setAdapter(vipAdapter);
		vipAdapter.setShowList(vipList);
	}

	/**
	 * Shared with the adapter, which can set it on the two renew buttons of each cell, so both ids
	 * arrive here.
	 */
	private class VipClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				startActivity(new Intent(VipMoreActivity.this, StorActivity.class).putExtra("enter_vip", true));
				break;
			}
		}
	}

	/**
	 * Empty: this page sends no requests.
	 */
	@Override
	public void refresh(Object... params) {
	}
}
