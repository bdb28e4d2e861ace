/*
 * Shows lucky-number cards two per list row, with cell sizes derived from the screen width and a
 * mode fixed at construction. setItems replaces the list and triggers a redraw. getCount halves
 * the item count, rounding up. getView binds the items at 2·position and 2·position+1 into the
 * left and right cells. Each cell shows a badge number in a custom font, a name, a validity period
 * and an in-use marker. Use and cancel buttons forward clicks to a shared listener, which gets the
 * profile from the button tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.LoginInfoStore;

import java.util.List;

public class LuckNumCardAdapter extends BaseAdapter{
	private Activity activity;
	private LoginInfoStore config;
	private List<UserProfile> items;
	/**
	 * Created once in the constructor and shared by every row; the right cell's params add a
	 * 10-pixel left margin between the two cells.
	 */
	LinearLayout.LayoutParams itemParams, rightItemParams;
	private int screenWidth;
	private View.OnClickListener clickListener;
	/**
	 * Mode 1 shows the use/cancel buttons and uses square-ish cells; any other value hides the
	 * buttons and the in-use marker and shortens cells by 40 pixels.
	 */
	private int mode;

	public LuckNumCardAdapter(Activity activity, int mode, View.OnClickListener clickListener) {
		super();
		this.clickListener = clickListener;
		this.activity = activity;
		this.mode = mode;
		config = LoginInfoStore.getInstance();
		screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rightItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Example for a 1080-pixel screen: width 525 for both cells. Height is 540 in mode 1, else
		// 500. Two cells plus the margin use 1060 pixels.
		if (mode == 1) {
			itemParams.width = screenWidth / 2 - 15;
			itemParams.height = screenWidth / 2;
			rightItemParams.width = screenWidth / 2 - 15;
			rightItemParams.height = screenWidth / 2;
			rightItemParams.leftMargin = 10;
		} else {
			itemParams.width = screenWidth / 2 - 15;
			itemParams.height = screenWidth / 2 - 40;
			rightItemParams.width = screenWidth / 2 - 15;
			rightItemParams.height = screenWidth / 2 - 40;
			rightItemParams.leftMargin = 10;
		}
	}

	/**
	 * Stores the list by reference, so later outside changes show up on the next redraw.
	 */
	public void setItems(List<UserProfile> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Two items per row, rounding up: 7 items give 7/2+1 = 4 rows, and a null list gives 0.
		int count = 0;
		if (items != null) {
			count = items.size();
			if (count % 2 == 0) {
				count = count / 2;
			} else {
				count = count / 2 + 1;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The position stands in for the item; bound profiles are reached through view tags.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds both cells' views for a recycled row, so binding does not repeat findViewById.
	 */
	private class ViewHolder {
		RelativeLayout leftRow, rightRow;

		TextView leftIsUser, leftName, leftLuckNum, leftEffective, leftUse, leftCancel; 
		TextView rightIsUser, rightName,rightLuckNum, rightEffective, rightUse, rightCancel; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The font is loaded from assets on each getView call and applied to the badge text of
		// both cells.
		final Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/NewRankBoardRankNumberFont.ttf");
		ViewHolder holder;
		// Layout params are attached only at inflation, so a recycled row keeps its original cell
		// size.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(activity.getApplicationContext(), R.layout.card_show_luck_num_list_item, null);

			holder.leftRow =  (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
			holder.leftIsUser = (TextView) convertView.findViewById(R.id.tv_isuser_motoring1);
			holder.leftName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name1);
			holder.leftLuckNum = (TextView) convertView.findViewById(R.id.tv_card_achievement_lucknum1);
			holder.leftEffective = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective1);
			holder.leftUse = (TextView) convertView.findViewById(R.id.user_card_motoring_use1);
			holder.leftCancel = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser1);

			holder.rightRow =  (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
			holder.rightIsUser = (TextView) convertView.findViewById(R.id.tv_isuser_motoring2);
			holder.rightName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name2);
			holder.rightLuckNum = (TextView) convertView.findViewById(R.id.tv_card_achievement_lucknum2);
			holder.rightEffective = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective2);
			holder.rightUse = (TextView) convertView.findViewById(R.id.user_card_motoring_use2);
			holder.rightCancel = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser2);

			holder.leftRow.setLayoutParams(itemParams);
			holder.rightRow.setLayoutParams(rightItemParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserProfile user;
		// Row 3 binds items 6 and 7; with 7 items the right cell is hidden.
		int index = position * 2;
		if (index < items.size()) {
			holder.leftRow.setVisibility(View.VISIBLE);
			user = items.get(index);

			// The marker is hidden first and shown again only when the card is in use.
			holder.leftIsUser.setVisibility(View.GONE);
			// getVisits() == 1 marks the card as in use: the button then shows the cancel-use
			// label and background and the marker is visible. Any other value shows the use label.
			if (user.getVisits() == 1) {
				holder.leftUse.setText("取消使用");
				holder.leftUse.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
				holder.leftIsUser.setVisibility(View.VISIBLE);
			} else {
				holder.leftIsUser.setVisibility(View.GONE);
				holder.leftUse.setText("使用");
				holder.leftUse.setBackgroundResource(R.drawable.user_card_motoring_use);
			}

			// The badge value is the lucky number. It is drawn fake-bold in the custom font and
			// hidden when empty.
			if (!TextUtils.isEmpty(user.getBadge())) {
				holder.leftLuckNum.setText(user.getBadge());
				holder.leftLuckNum.getPaint().setFakeBoldText(true);
				holder.leftLuckNum.setVisibility(View.VISIBLE);
				holder.leftLuckNum.setTypeface(typeface);
			} else {
				holder.leftLuckNum.setVisibility(View.GONE);
			}

			// The city value is shown as the card name and hidden when empty, so a recycled cell
			// does not show the previous text.
			if (!TextUtils.isEmpty(user.getCity())) {
				holder.leftName.setVisibility(View.VISIBLE);
				holder.leftName.setText(user.getCity());
			} else {
				holder.leftName.setVisibility(View.GONE);
			}

			// getAge() is treated as days remaining. Zero or more shows the validity label with
			// the count in bold red, for example 30 rendered in red followed by the day unit. A
			// negative value hides the line.
			if (user.getAge() >= 0) {
				holder.leftEffective.setVisibility(View.VISIBLE);
				holder.leftEffective.setText(Html.fromHtml("有效期：" + "<b><font color=\"#ff4b45\">" + user.getAge()
						+ "</b>" + "天"));
			} else {
				holder.leftEffective.setVisibility(View.GONE);
			}

			// Both buttons carry the profile in their tag so the shared listener knows which card
			// was tapped. The tags are set on every bind because rows are recycled.
			holder.leftUse.setOnClickListener(clickListener);
			holder.leftUse.setTag(user);
			holder.leftCancel.setOnClickListener(clickListener);
			holder.leftCancel.setTag(user);
			// Outside mode 1 the in-use marker is hidden too, even if the visits check above just
			// showed it.
			if (mode == 1) {
				holder.leftUse.setVisibility(View.VISIBLE);
				holder.leftCancel.setVisibility(View.VISIBLE);
			} else {
				holder.leftIsUser.setVisibility(View.GONE);
				holder.leftUse.setVisibility(View.GONE);
				holder.leftCancel.setVisibility(View.GONE);
			}
		} else {
			// Hidden when the index runs past the list, which keeps stale content from a recycled
			// row out of view.
			holder.leftRow.setVisibility(View.GONE);
		}

		// Same binding as the left cell for the odd-indexed item. It is skipped on the last row of
		// an odd-length list.
		if ((index + 1) < items.size()) {
			holder.rightRow.setVisibility(View.VISIBLE);
			user = items.get(index + 1);

			holder.rightIsUser.setVisibility(View.GONE);
			// Same in-use rule as the left cell: visits equal to 1 switches the button to cancel
			// and shows the marker.
			if (user.getVisits() == 1) {
				holder.rightUse.setText("取消使用");
				holder.rightUse.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
				holder.rightIsUser.setVisibility(View.VISIBLE);
			} else {
				holder.rightIsUser.setVisibility(View.GONE);
				holder.rightUse.setText("使用");
				holder.rightUse.setBackgroundResource(R.drawable.user_card_motoring_use);
			}

			if (!TextUtils.isEmpty(user.getBadge())) {
				holder.rightLuckNum.setText(user.getBadge());
				holder.rightLuckNum.getPaint().setFakeBoldText(true);
				holder.rightLuckNum.setVisibility(View.VISIBLE);
				holder.rightLuckNum.setTypeface(typeface);
			} else {
				holder.rightLuckNum.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(user.getCity())) {
				holder.rightName.setVisibility(View.VISIBLE);
				holder.rightName.setText(user.getCity());
			} else {
				holder.rightName.setVisibility(View.GONE);
			}
			
			// Negative values hide the validity line; zero still shows it.
			if (user.getAge() >= 0) {
				holder.rightEffective.setVisibility(View.VISIBLE);
				holder.rightEffective.setText(Html.fromHtml("有效期：" + "<b><font color=\"#ff4b45\">" + user.getAge()
						+ "</b>" + "天"));
			} else {
				holder.rightEffective.setVisibility(View.GONE);
			}

			holder.rightUse.setOnClickListener(clickListener);
			holder.rightUse.setTag(user);
			holder.rightCancel.setOnClickListener(clickListener);
			holder.rightCancel.setTag(user);
			if (mode == 1) {
				holder.rightUse.setVisibility(View.VISIBLE);
				holder.rightCancel.setVisibility(View.VISIBLE);
			} else {
				// Outside mode 1 the marker is forced hidden after the visits check.
				holder.rightIsUser.setVisibility(View.GONE);
				holder.rightUse.setVisibility(View.GONE);
				holder.rightCancel.setVisibility(View.GONE);
			}
		} else {
			// Hiding the whole cell keeps an odd-length list's last row from showing a recycled
			// card.
			holder.rightRow.setVisibility(View.GONE);
		}
		return convertView;
	}
}
