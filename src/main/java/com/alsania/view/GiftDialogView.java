/*
 * Builds the gift-sending panel shown in an AudioShowActivity room: one tab button per key in the
 * gift map, a paged grid of gifts for the selected tab with dot indicators, the user's balance,
 * and buttons to close, top up or send. Selecting a tab rebuilds the pager and dots, and tapping a
 * gift stores its id in selectedGiftId, which the send button reads. Sending posts one request at
 * a time, guarded by requesting, and onSendResult updates the room's stored balance or passes the
 * server message on. createView must run first, since it binds every view the listeners use.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.show.adapter.GiftListPagerAdapter;
import com.alsania.show.model.GiftItem2;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenInfo;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONObject;

public class GiftDialogView implements OnClickListener {
	private AudioShowActivity activity;
	/**
	 * Balance copied from the room info at construction; the label shows this value and is not
	 * refreshed by onSendResult.
	 */
	private int money;
	private int targetUserId;
	/**
	 * Id of the tapped gift; 0 means nothing has been chosen yet, which the send button checks.
	 */
	private int selectedGiftId;
	private String nickname;
	private HashMap<String, ArrayList<GiftItem2>> giftMap;
	private RelativeLayout changeNameLayout;
	private RelativeLayout changeCountLayout;
	private LinearLayout changeLayout;
	private ImageView closeButton;
	private TextView moneyText;
	private ViewPager giftPager;
	private TextView topupText;
	private TextView tabNoteText;
	private Button stampButton;
	private RadioGroup pageIndicator;
	private BaseDialog dialogListener;
	private TextView stampToNameText;
	private GiftItemClickListener itemClickListener;
	/**
	 * Set while a send request is in flight and cleared in onSendResult; extra taps in the
	 * meantime are ignored.
	 */
	private boolean requesting;
	/**
	 * Number of gift pages for the current tab, shared with PageChangeListener to map pager
	 * positions to dots.
	 */
	private int pageCount;

	private HashMap<String, String> tabNotes;

	public GiftDialogView(Activity activity, HashMap<String, ArrayList<GiftItem2>> giftMap,
			HashMap<String, String> tabNotes, int targetUserId, String nickname, BaseDialog dialogListener) {
		// The activity must be an AudioShowActivity or this cast throws; its room info, room id
		// and chat fragment are used later.
		this.activity = (AudioShowActivity) activity;
		this.giftMap = giftMap;
		this.targetUserId = targetUserId;
		this.selectedGiftId = 0;
		this.nickname = nickname;
		this.money = this.activity.roomInfo.getMoney();
		requesting = false;
		this.dialogListener = dialogListener;
		this.itemClickListener = new GiftItemClickListener();
		this.tabNotes = tabNotes;
	}

	/**
	 * Adds one 10dp radio button per page and checks the first; a single page or none gets no
	 * dots. The left margin of 5 is in pixels, not dp.
	 */
	private void addPageDots(int pageCount) {
		if (pageCount > 1) {
			for (int i = 0; i < pageCount; i++) {
				RadioButton button = new RadioButton(activity);
				button.setButtonDrawable(new BitmapDrawable());
				button.setBackgroundResource(R.drawable.show_gift_radio);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtils.dip2px(activity, 10.0F),
						DensityUtils.dip2px(activity, 10.0F));
				params.leftMargin = 5;
				button.setLayoutParams(params);
				pageIndicator.addView(button);
			}

			RadioButton button = (RadioButton) pageIndicator.getChildAt(0);
			button.setChecked(true);
		}
	}

	private void sendGift() {
		if (requesting) {
			return;
		}
		requesting = true;

		RequestParams params = new RequestParams();
		params.putParam("sid", selectedGiftId);
		params.putParam("roomid", activity.getRoomId());
		params.putParam("fuid", targetUserId);
		String url = BaseRequest.encodeRequest(
				com.alsania.net.ApiEndpoints.giveStampShall,
				0);
		ResponseParser parser = new ResponseParser(1);
		new BaseRequest(url, params, parser, activity).executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest request, Object result) {
				JSONObject response = (JSONObject) result;
				onSendResult(response);
			}

		});
	}

	@SuppressWarnings("deprecation")
	public View createView() {
		View view = View.inflate(activity, R.layout.show_gift_dialog, null);
		changeNameLayout = (RelativeLayout) view.findViewById(R.id.rl_gift_change_name);
		changeNameLayout.setVisibility(View.GONE);
		changeLayout = (LinearLayout) view.findViewById(R.id.ll_show_addtab);
		changeCountLayout = (RelativeLayout) view.findViewById(R.id.rl_show_gift_change_count);
		changeCountLayout.setVisibility(View.GONE);
		view.findViewById(R.id.rl_show_stamp_action).setVisibility(View.VISIBLE);

		stampToNameText = (TextView) view.findViewById(R.id.tv_show_stamp_to_name);
		stampToNameText.setText(activity.getString(R.string.stamp_to_name) + nickname);

		closeButton = (ImageView) view.findViewById(R.id.iv_show_giftclose);
		closeButton.setOnClickListener(this);

		moneyText = (TextView) view.findViewById(R.id.tv_show_gift_money);
		moneyText.setText(String.valueOf(money));
		giftPager = (ViewPager) view.findViewById(R.id.vp_show_gift_scroll);

		tabNoteText = (TextView) view.findViewById(R.id.tv_show_lucktab);
		stampButton = (Button) view.findViewById(R.id.bt_show_stamp_bt);

		// 显示分页
		topupText = (TextView) view.findViewById(R.id.tv_show_gift_topup);
		pageIndicator = (RadioGroup) view.findViewById(R.id.radioGroup);
		pageIndicator.removeAllViews();

		topupText.setOnClickListener(this);
		stampButton.setOnClickListener(this);

		TabClickListener tablistener = new TabClickListener();

		ScreenInfo.init(activity);
		android.widget.LinearLayout.LayoutParams button_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		button_layout.gravity = Gravity.CENTER_VERTICAL;
		button_layout.width = ScreenInfo.screenWidth / 5;

		giftPager.getLayoutParams().height = DensityUtils.dip2px(activity, 200.0F);

		// index counts loop passes and str collects up to six tab names; the break comes only on
		// the seventh pass, so index ends above 6 exactly when the map has more than six tabs. For
		// example, eight keys give index 7 and str holding the first six names.
		int index = 0;
		int count = 0;
		String str = "";
		if (giftMap != null) {
			Iterator<Entry<String, ArrayList<GiftItem2>>> iter = giftMap.entrySet().iterator();// 传入map的set生成其迭代器iter
			// 拼接前6个TAB的名称，index大于6表示TAB超过6个
			while (iter.hasNext()) {
				index++;
				if (count > 5) {
					break;
				} else {
					Entry<String, ArrayList<GiftItem2>> entry = iter.next();
					str += entry.getKey();
					count++;
				}
			}
			Iterator<Entry<String, ArrayList<GiftItem2>>> it = giftMap.entrySet().iterator();
			android.widget.LinearLayout.LayoutParams params;// 把TAB的数据存放在TAB中，显示
			// Tab order follows HashMap iteration order, which is unspecified.
			while (it.hasNext()) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				Entry<String, ArrayList<GiftItem2>> en = it.next();
				String key = en.getKey();
				Button gifttab = new Button(activity);
				gifttab.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				gifttab.setTextColor(Color.parseColor("#2b2b2b"));
				gifttab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(activity, 12.0F));
				gifttab.setText(key);
				gifttab.setPadding(0, 1, 0, 0);
				gifttab.setSingleLine();
				// The map entry is stored as the tag so TabClickListener can read the tab's key
				// and gift list.
				gifttab.setTag(en);
				gifttab.setOnClickListener(tablistener);
				// Each width is a share of the screen proportional to key length, minus the 60px
				// of side margins; the integer division runs first. With a 1080px screen, str of 9
				// characters and a key of 3: 1080/9*3-60 = 300. With more than six tabs the
				// divisor grows by one, narrowing every tab.
				if (index > 6) {
					params.width = ScreenInfo.screenWidth / (str.length() + 1) * key.length() - 60;// 设置TAB的宽度
				} else {
					params.width = ScreenInfo.screenWidth / str.length() * key.length() - 60;// 设置TAB的宽度
				}
				params.setMargins(30, 0, 30, 0);
				changeLayout.addView(gifttab, params);
			}
		}
		// The first tab starts selected; with an empty or null map there is no child and the pager
		// stays empty.
		Button continentbt = (Button) changeLayout.getChildAt(0);
		if (continentbt != null) {
			continentbt.setBackgroundResource(R.drawable.icon_gift_tab_background);
			continentbt.setTextColor(AppConstants.notificationColor);
			String continentstr = continentbt.getText().toString();
			final ArrayList<GiftItem2> tempList = giftMap.get(continentstr);
			String note = tabNotes.get(continentstr);
			if (!TextUtils.isEmpty(note)) {
				tabNoteText.setText(
					String.format(activity.getString(R.string.gift_dialog_tab_note), note));
			} else {
				tabNoteText.setText("");
			}
			// 比较元素个数是否被8整除，来确定礼物的页数
			pageCount = ((tempList.size() % 8 == 0) ? (tempList.size() / 8) : (tempList.size() / 8 + 1));
			addPageDots(pageCount);
			// 分页设置
			giftPager.setOnPageChangeListener(new PageChangeListener());
			giftPager.setAdapter(new GiftListPagerAdapter(activity, tempList, itemClickListener));
		}
		return view;
	}

	/**
	 * Handles a tap on a tab: unless it is flagged as a fast double click, it resets every tab to
	 * the unselected look, highlights the tapped one, shows that tab's note or clears it, and
	 * rebuilds the dots and pager from the entry's gift list.
	 */
	class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				for (int i = 0; i < changeLayout.getChildCount(); i++) {
					changeLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					((Button) changeLayout.getChildAt(i)).setTextColor(Color.parseColor("#2b2b2b"));
				}
				pageIndicator.removeAllViews();
				v.setBackgroundResource(R.drawable.icon_gift_tab_background);
				((Button) v).setTextColor(AppConstants.notificationColor);
				Entry<String, ArrayList<GiftItem2>> entry = (Entry<String, ArrayList<GiftItem2>>) v.getTag();
				String note = tabNotes.get(entry.getKey());
				if (!TextUtils.isEmpty(note)) {
					tabNoteText.setText(
						String.format(activity.getString(R.string.gift_dialog_tab_note), note));
				} else {
					tabNoteText.setText("");
				}
				ArrayList<GiftItem2> tempList = entry.getValue();
				pageCount = ((tempList.size() % 8 == 0) ? (tempList.size() / 8) : (tempList.size() / 8 + 1));
				addPageDots(pageCount);
				// A new adapter resets the pager; selectedGiftId keeps the last tapped gift even
				// if it belongs to another tab.
				giftPager.setAdapter(new GiftListPagerAdapter(activity, tempList, itemClickListener));
			}
		}
	}

	/**
	 * Marks the tapped gift as selected and stores its id for sending. Clicks that
	 * Utils.isFastDoubleClick flags are ignored.
	 */
	public class GiftItemClickListener implements OnClickListener {
		private GiftItem2 selectedGift;

		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				selectedGift = (GiftItem2) v.getTag();
				// The tapped view is expected to sit two levels below the GridView, or the cast
				// fails; only children currently attached to the grid are cleared.
				GridView grid = (GridView) v.getParent().getParent();
				for (int i = 0; i < grid.getChildCount(); i++) {
					grid.getChildAt(i).findViewById(R.id.ll_show_gift).setSelected(false);
				}
				v.setSelected(true);
				// The stamp id must be a numeric string, or parseInt throws NumberFormatException.
				selectedGiftId = Integer.parseInt(selectedGift.getStampId());
				tabNoteText.setText(
					String.format(activity.getString(R.string.gift_dialog_tab_note), selectedGift.getNote()));
			}
		}
	}

	class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Positions are folded into the dot range by modulo pageCount; with 3 pages, position
			// 4 maps to dot 1.
			int dotIndex = position;
			dotIndex %= pageCount;
			((RadioButton) pageIndicator.getChildAt(dotIndex)).setChecked(true);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Clears requesting first. Status 0 stores the returned "money" from the data object in the
	 * room info and refreshes the chat fragment; -300 passes the server message to
	 * showProductDialog; any other status shows it as a toast.
	 */
	protected void onSendResult(JSONObject response) {
		requesting = false;
		int status = response.optInt(ApiEndpoints.statusCodeKey);
		String message = response.optString(ApiEndpoints.messageKey);
		if (status == 0) {
			JSONObject responseData = response.optJSONObject("data");
			int images = responseData.optInt("money");
			activity.roomInfo.setMoney(images);
			activity.updateChatFragment();
		} else if (status == -300) {
			activity.showProductDialog(message);
		} else {
			Utils.showToast(activity, message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_show_giftclose:
			if (dialogListener != null) {
				dialogListener.dismiss();
			}
			break;
		case R.id.tv_show_gift_topup:
			if (dialogListener != null) {
				dialogListener.dismiss();
			}
			Intent productIntent = new Intent(activity, ProductsActivity.class);
			activity.startActivity(productIntent);
			break;
		// The panel closes before the selection is checked, so a send with no chosen gift shows a
		// toast and leaves the panel closed.
		case R.id.bt_show_stamp_bt:
			if (dialogListener != null) {
				dialogListener.dismiss();
			}
			if (selectedGiftId == 0) {
				Toast.makeText(activity, "请选择盖章！", Toast.LENGTH_SHORT).show();
			} else {
				sendGift();
			}
			break;
		default:
			break;
		}
	}
}
