/*
 * Shows a user's profile card as a list of up to five sections. `bindData` parses the profile's
 * JSON strings into fields. It then builds the ordered item list, adding a section only when its
 * `AppPrefs` switch is on. `getView` maps each item's type code to a card view and hands it the
 * matching parsed data. `setNewMsgCount` stores a message count and refreshes, so the first
 * section can show or clear its hint. `bindData` has to run before the list asks for rows, because
 * every row reads the fields it fills.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.Medal;
import com.alsania.model.UserPageInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.view.ArmyBadgeView;
import com.alsania.view.CardAchivementImageItem;
import com.alsania.view.CardAchivementValueItem;
import com.alsania.view.CardUserAchievementItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片界面中成就列表适配器
 * 
 */
public class AchievementAdapter extends BaseAdapter {

	/**
	 * One entry per enabled section, in display order; the type code (1–5) picks the row layout in
	 * `getView`, and type minus one is the view type.
	 */
	private ArrayList<AchievementItem> items;
	private Activity activity;
	private View.OnClickListener clickListener;
	/**
	 * Captured from the most recent type-1 row built in `getView`, and reassigned every time that
	 * row is rebuilt.
	 */
	private TextView newMsgHint = null, newMsgHintBg = null;
	private ImageView newMsgPoint = null;
	/**
	 * Passed to every card view; it also decides whether the army arrow stays visible when the
	 * user has no army.
	 */
	private boolean isSelf;

	/* JsonObjects */
	private JSONObject medalJson, achieveJson, affinityJson, beautyJson, myJson,
			infoJson;
	/**
	 * Taken from `profile.getMoney()` and passed to the type 1, 2 and 3 cards.
	 */
	private int rankValue;
	private int profileIndex;
	/**
	 * Null means no new-message hint is shown.
	 */
	private String newMsgCount;
	private UserPageInfo profile;
	private List<Medal> badgeList;
	private JSONArray giftArray;
	
	/**
	 * Holds a section's type code and its already-resolved title string.
	 */
	public class AchievementItem {
		public int type;
		public String title;
	}

	/**
	 * The item list starts empty, so `getCount` returns 0 until `bindData` runs.
	 */
	public AchievementAdapter(Activity activity, boolean isSelf, View.OnClickListener listener) {
		this.activity = activity;
		this.clickListener = listener;
		this.isSelf = isSelf;
		items = new ArrayList<AchievementAdapter.AchievementItem>();
	}

	public void bindData(UserPageInfo profile, int profileIndex) {

		// Clearing rather than appending means a repeated `bindData` replaces the sections instead
		// of duplicating them.
		if(items == null){
			items = new ArrayList<>();
		}else{
			items.clear();
		}

		// Each string is parsed in turn, and a null or empty string clears its field. If one
		// string fails to parse, the catch skips every later assignment. The later JSON fields,
		// `badgeList` and `rankValue` then keep the values from the previous bind.
		try {
			if (!TextUtils.isEmpty(profile.getGiftList())) {
				this.giftArray = new JSONArray(profile.getGiftList());
			} else {
				this.giftArray = null;
			}
			if (!TextUtils.isEmpty(profile.getBeautyInfo())) {
				this.beautyJson = new JSONObject(profile.getBeautyInfo());
			} else {
				this.beautyJson = null;
			}
			if (!TextUtils.isEmpty(profile.getAffinityInfo())) {
				this.affinityJson = new JSONObject(profile.getAffinityInfo());
			} else {
				this.affinityJson = null;
			}
			if (!TextUtils.isEmpty(profile.getWealthInfo())) {
				this.achieveJson = new JSONObject(profile.getWealthInfo());
			} else {
				this.achieveJson = null;
			}
			if (!TextUtils.isEmpty(profile.getMyInfo())) {
				this.myJson = new JSONObject(profile.getMyInfo());
			} else {
				this.myJson = null;
			}
			if (!TextUtils.isEmpty(profile.getMedalInfo())) {
				this.medalJson = new JSONObject(profile.getMedalInfo());
			} else {
				this.medalJson = null;
			}
			if (!TextUtils.isEmpty(profile.getUserInfo())) {
				this.infoJson = new JSONObject(profile.getUserInfo());
			} else {
				this.infoJson = null;
			}
			this.badgeList = profile.getMedals();
			this.rankValue = profile.getMoney();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Assigned outside the try, so the army header and the beauty title below can still read
		// the profile after a parse failure.
		this.profile = profile;
		// Sections are appended in a fixed order of codes 1 to 5. A disabled switch drops its row
		// and shifts later rows up; for example, with affinity off, position 1 holds type 3.
		if (AppPrefs.getAchieveSwitch(activity, "achieve_switch")) {
			AchievementItem userItem = new AchievementItem();
			userItem.type = 1;
			userItem.title = activity.getString(R.string.achieve_item_title_achieve);
			this.items.add(userItem);
		}
		
		if (AppPrefs.getAchieveSwitch(activity, "affinity_switch")) {
			AchievementItem affinityItem = new AchievementItem();
			affinityItem.type = 2;
			affinityItem.title = activity.getString(R.string.achieve_item_title_affinity);
			this.items.add(affinityItem);
		}

		if (AppPrefs.getAchieveSwitch(activity, "beauty_switch")) {
			AchievementItem beautyItem = new AchievementItem();
			beautyItem.type = 3;
			
			// Gender 1 selects one title string; any other value selects the other.
			if(this.profile.getGender() == 1)
				beautyItem.title = activity.getString(R.string.achieve_item_title_beauty);
			else
				beautyItem.title = activity.getString(R.string.achieve_item_title_beauty_famale);
			this.items.add(beautyItem);
		}

		if (AppPrefs.getAchieveSwitch(activity, "medal_switch")) {
			AchievementItem medalItem = new AchievementItem();
			medalItem.type = 4;
			medalItem.title = activity.getString(R.string.achieve_item_title_medal);
			this.items.add(medalItem);
		}
		

		if (AppPrefs.getAchieveSwitch(activity, "gift_switch")) {
			AchievementItem giftItem = new AchievementItem();
			giftItem.type = 5;
			giftItem.title = activity.getString(R.string.achieve_item_title_gift);
			this.items.add(giftItem);
		}
		
		this.profileIndex = profileIndex;
		notifyDataSetChanged();
	}

	/**
	 * A null count clears the hint text and background the next time the type-1 row is drawn.
	 */
	public void setNewMsgCount(String newMsgCount) {
		this.newMsgCount = newMsgCount;
		notifyDataSetChanged();
	}

	/*--------- Adapter覆写 --------*/
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		switch (items.get(position).type) {
		// The type-1 row is inflated fresh on every call instead of reusing `convertView`, so the
		// hint fields always point at the row currently on screen.
		case 1:
			LayoutInflater inflater = LayoutInflater.from(activity
					.getBaseContext());
			CardUserAchievementItem item = (CardUserAchievementItem) inflater
					.inflate(R.layout.card_achivement_user_item, parent, false);
			LinearLayout msgLayout = (LinearLayout) item
					.findViewById(R.id.ll_achieve_mymessage);
			newMsgHint = (TextView) item
					.findViewById(R.id.tv_achieve_my_message_hint);
			newMsgHintBg = (TextView) item
					.findViewById(R.id.tv_achieve_my_message_hint_bg);
			newMsgPoint = (ImageView) item
					.findViewById(R.id.iv_achieve_mymessage_point);
			TextView armyName = (TextView) item
					.findViewById(R.id.tv_achieve_myarmy);
			ArmyBadgeView armyBadgeView = (ArmyBadgeView) item
					.findViewById(R.id.iv_achieve_myarmy);
			Button armyRightArrow = (Button) item
					.findViewById(R.id.iv_army_rightarrow);

			String title = items.get(position).title;
			// With a count of "3", the hint reads "3条新消息" in a fixed red and the dot is shown.
			// Otherwise the hint background and text are cleared.
			if (newMsgCount != null) {
				newMsgHint.setText(newMsgCount + "条新消息");
				newMsgHint.setTextColor(Color.parseColor("#dc4160"));
				newMsgPoint.setVisibility(View.VISIBLE);
			} else {
				newMsgHintBg.setBackgroundDrawable(null);
				newMsgHint.setText("");
			}
			// 给家族赋值
			if (profile != null) {
				// An army id of 0 means no army: the badge is hidden and the no-army label shown.
				// The arrow is hidden only on another user's card.
				if (profile.getArmyId() != 0) {
					armyBadgeView.setBadge(profile.getArmyLevel(), profile.getArmyName(),
							profile.getArmyBadge());
				} else {
					if (!isSelf)
						armyRightArrow.setVisibility(View.INVISIBLE);
					armyBadgeView.setVisibility(View.GONE);
					item.findViewById(R.id.tv_achieve_no_army).setVisibility(
							View.VISIBLE);
					item.findViewById(R.id.tv_achieve_no_army).setVisibility(
							View.VISIBLE);
				}
			}
			item.setAchievements(title, myJson,
					infoJson, this.medalJson, this.achieveJson, this.rankValue,
					this.isSelf, clickListener);
			view = item;
			break;
		case 2:
			// Types 2 and 3 share one layout. Reusing `convertView` works because
			// `getItemViewType` gives the list only recycled views of the same type.
			CardAchivementValueItem affinityItem = convertView == null ? (CardAchivementValueItem) LayoutInflater
					.from(activity.getBaseContext()).inflate(
							R.layout.card_achivement_value_item, parent, false)
					: (CardAchivementValueItem) convertView;
			affinityItem.bind(
					items.get(position).title,
					this.affinityJson, this.rankValue,
					this.isSelf);
			view = affinityItem;
			break;
		case 3:
			CardAchivementValueItem beautyItem = convertView == null ? (CardAchivementValueItem) LayoutInflater
					.from(activity.getBaseContext()).inflate(
							R.layout.card_achivement_value_item, parent, false)
					: (CardAchivementValueItem) convertView;
			beautyItem.bind(items.get(position).title, this.beautyJson,
					this.rankValue, this.isSelf);
			
			view = beautyItem;
			break;
		// Medals (a `List`) and gifts (a `JSONArray`) share one image-card layout; each passes its
		// own data to `setImages`.
		case 4:
			CardAchivementImageItem imageItem = convertView == null ? (CardAchivementImageItem) LayoutInflater
					.from(activity.getBaseContext()).inflate(
							R.layout.card_achivement_image_item, parent, false)
					: (CardAchivementImageItem) convertView;
			imageItem.setImages(items.get(position).title, this.badgeList);
			view = imageItem;
			break;
		case 5:
			CardAchivementImageItem giftItem = convertView == null ? (CardAchivementImageItem) LayoutInflater
					.from(activity.getBaseContext()).inflate(
							R.layout.card_achivement_image_item, parent, false)
					: (CardAchivementImageItem) convertView;
			giftItem.setImages(items.get(position).title, this.giftArray);
			view = giftItem;
			break;

		default:
			break;
		}
		// Each row is tagged with its position so a click handler can tell which section was
		// tapped.
		view.setTag(position);
		return view;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the `AchievementItem`.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps codes 1–5 to view types 0–4, which matches the count of 5 returned below.
		return items.get(position).type - 1;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
}
