/*
 * Builds the user achievement card: a present-money row, fixed army, privilege level and message
 * rows, and one CardUserAchievementSubItem per non-null JSON block appended to a container.
 * setAchievements wires the row click listener and clears sub items left by an earlier call. It
 * then sets row visibility from a preference switch and the showMoney flag. Finally it appends
 * star, cash, garden and flower sub items in that order with types 1 to 4, passing showMoney down
 * so the sub items show help and open level pages only in that mode.
 */
package com.alsania.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.utils.AppPrefs;

import org.json.JSONObject;

public class CardUserAchievementItem extends RelativeLayout{
	private LinearLayout container;
	private RelativeLayout presentMoneyLayout;
	private TextView presentMoneyView;
	private LinearLayout armyMessageLayout;
	private LinearLayout myArmyLayout;
	private LinearLayout privilegeLevelLayout;
	private LinearLayout myMessageLayout;
	private TextView armyTitleView;
	/**
	 * Assigned by the two-argument constructor after the inflating constructor returns;
	 * setAchievements reads it for preferences, strings and sub items.
	 */
	private Context context;
	private View.OnClickListener clickListener;
	
	public CardUserAchievementItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public CardUserAchievementItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.card_userarchivement_value_item_layout, this, true);
		container = (LinearLayout) findViewById(R.id.ll_user_achieve);
		presentMoneyLayout = (RelativeLayout) findViewById(R.id.rl_card_user_present_money);
		presentMoneyView = (TextView) findViewById(R.id.tv_card_user_present_money_num);
		armyMessageLayout = (LinearLayout) findViewById(R.id.ll_achieve_message_army);
		myArmyLayout = (LinearLayout) findViewById(R.id.ll_achieve_myarmy);
		privilegeLevelLayout = (LinearLayout) findViewById(R.id.ll_achieve_privilege_level);
		myMessageLayout = (LinearLayout) findViewById(R.id.ll_achieve_mymessage);
		armyTitleView = (TextView) findViewById(R.id.tv_achieve_myarmy);
	}

	public void setAchievements(String title, JSONObject star, JSONObject grarden,
			JSONObject flower, JSONObject cash, int cashVal, boolean showMoney, View.OnClickListener listener) {
		clickListener = listener;
		myArmyLayout.setOnClickListener(clickListener);
		privilegeLevelLayout.setOnClickListener(clickListener);
		myMessageLayout.setOnClickListener(clickListener);
		// Example: with 6 children the loop runs 4 times, each removal shifting the next sub item
		// into index 2, until only the two fixed rows remain.
		int chileCount = container.getChildCount();
		// keep the first two fixed children, drop the previously added sub items
		for (int i=2;i<chileCount;i++) {
			container.removeViewAt(2);
		}
		boolean hasChild = false;
		// The privilege level row follows the vip_level_switch preference on every call.
		boolean vip_level_switch = AppPrefs.getOtherSwitch(this.context,
				"vip_level_switch");
		if (vip_level_switch) {
			privilegeLevelLayout.setVisibility(View.VISIBLE);
		}else{
			privilegeLevelLayout.setVisibility(View.GONE);
		}

		// When showMoney is false, the money row is hidden, the army row is shown with a fixed
		// title and the message row is hidden; when it is true, those rows keep whatever state
		// they had.
		if(showMoney){
			String moneyShow = "<p><font color=\"#ff4b45\">"+ cashVal + "</p>"+ context.getString(R.string.pay_money);
			presentMoneyView.setText(Html.fromHtml(moneyShow));
			hasChild = true;
		}else {
			presentMoneyLayout.setVisibility(View.GONE);
			myArmyLayout.setVisibility(View.VISIBLE);
			myMessageLayout.setVisibility(View.GONE);
			armyTitleView.setText("TA的军团");
		}

		// Each block is skipped when null; hasChild turns true once money is shown or a sub item
		// is added, and is passed into the next bind.
		if(star != null && !TextUtils.isEmpty(star.toString())){
			CardUserAchievementSubItem sub = new CardUserAchievementSubItem(context);
			sub.bind(context.getString(R.string.user_achieve_title_star), star, 1, hasChild, showMoney);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the star sub item gets a 25-pixel top margin; the others are added without
			// explicit params.
			layoutParams.setMargins(0, 25, 0, 0);
			sub.setLayoutParams(layoutParams);
			container.addView(sub);
			hasChild = true;
		}

		if(cash != null && !TextUtils.isEmpty(cash.toString())){
			CardUserAchievementSubItem sub = new CardUserAchievementSubItem(context);
			sub.bind(context.getString(R.string.user_achieve_title_wealth), cash, 2, hasChild, showMoney);
			container.addView(sub);
			hasChild = true;
		}

		if(grarden != null && !TextUtils.isEmpty(grarden.toString())){
			CardUserAchievementSubItem sub = new CardUserAchievementSubItem(context);
			sub.bind(context.getString(R.string.user_achieve_title_garden), grarden, 3, hasChild, showMoney);
			container.addView(sub);
			hasChild = true;
		}

		if(flower != null && !TextUtils.isEmpty(flower.toString())){
			CardUserAchievementSubItem sub = new CardUserAchievementSubItem(context);
			sub.bind(context.getString(R.string.user_achieve_title_flower) , flower, 4, hasChild, showMoney);
			container.addView(sub);
		}		
	}
}
