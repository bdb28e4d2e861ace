/*
 * Binds a list of ChallengeInfo medals into a two-column list in which each adapter row holds two
 * cards. setItems replaces the list and triggers a refresh. getCount turns the medal count into a
 * row count. getView fills the left card from item 2*index and the right card from item 2*index+1,
 * and hides a card whose item lies past the end. The card size is computed once in the constructor
 * from the screen width and applied to every newly inflated row; in mode 1 the action button is
 * shown and, for medals with score 1, wired to the caller's listener.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ChallengeInfo;
import com.alsania.utils.LoginInfoStore;
import com.alsania.view.CustomTextView;
import com.alsania.view.RotateTextView;

import java.util.List;

public class MedalListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Mode 1 shows the action button on every card and enables clicks for score-1 medals; any
	 * other value hides the button.
	 */
	private int mode;
	private List<ChallengeInfo> items;
	private ImageLoader imageLoader;
	private LoginInfoStore settingsManager;
	/**
	 * Shared by all rows; the clicked button's tag carries the ChallengeInfo it belongs to, so the
	 * listener can tell which medal was hit.
	 */
	private android.view.View.OnClickListener clickListener;
	/**
	 * Built once and handed to every inflated row, so all left cards and all right cards get the
	 * same size.
	 */
	LayoutParams firstItemParams;
	LayoutParams secondItemParams;
	private int screenWidth;

	public MedalListAdapter(Activity activity, int mode,
			View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.activity = activity;
		this.mode = mode;
		settingsManager = LoginInfoStore.getInstance();

		screenWidth = this.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());

		firstItemParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		secondItemParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Each card is half the screen minus 15 px wide and half the screen high. On a 720 px
		// screen that is 345 by 360, and two cards plus the 10 px left margin of the second take
		// 700 px.
		firstItemParams.width = (screenWidth / 2 - 15);
		firstItemParams.height = (screenWidth / 2);
		secondItemParams.width = (screenWidth / 2 - 15);
		secondItemParams.height = (screenWidth / 2);
		secondItemParams.leftMargin = 10;
	}

	/**
	 * Stores the reference as given and notifies the list. A null list is allowed and reports zero
	 * rows.
	 */
	public void setItems(List<ChallengeInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			int size = items.size();
			if (size % 2 == 0) {
				count = size / 2;
			} else {
				count = size / 2 + 1;
			}

		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		MedalViewHolder holder = null;
		if (convertView == null) {
			holder = new MedalViewHolder();
			convertView = View.inflate(activity.getApplicationContext(),
					R.layout.card_show_medal_list_item, null);
			holder.secondCountText = (RotateTextView) convertView
					.findViewById(R.id.tv_num_motoring2);
			holder.firstCountText = (RotateTextView) convertView
					.findViewById(R.id.tv_num_motoring1);
			holder.secondCountLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_num_motoring2);
			holder.firstCountLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_num_motoring1);
			holder.firstRoot = (RelativeLayout) convertView
					.findViewById(R.id.rl_motoring1);
			holder.firstIcon = (ImageView) convertView
					.findViewById(R.id.iv_card_motoring_icon1);
			holder.firstUsedLabel = (TextView) convertView
					.findViewById(R.id.tv_isuser_motoring1);

			holder.firstExpireText = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_effective1);
			holder.firstActionButton = (TextView) convertView
					.findViewById(R.id.user_card_motoring_use1);
			holder.firstName = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_name1);
			holder.firstDesc = (CustomTextView) convertView
					.findViewById(R.id.rv_card_motoring_desc1);
			holder.secondRoot = (RelativeLayout) convertView
					.findViewById(R.id.rl_motoring2);
			holder.secondIcon = (ImageView) convertView
					.findViewById(R.id.iv_card_motoring_icon2);
			holder.secondUsedLabel = (TextView) convertView
					.findViewById(R.id.tv_isuser_motoring2);
			holder.secondExpireText = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_effective2);
			holder.secondActionButton = (TextView) convertView
					.findViewById(R.id.user_card_motoring_use2);
			holder.secondDesc = (CustomTextView) convertView
					.findViewById(R.id.rv_card_motoring_desc2);
			holder.secondName = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_name2);

			holder.firstRoot.setLayoutParams(firstItemParams);
			holder.secondRoot.setLayoutParams(secondItemParams);

			convertView.setTag(holder);
		} else {
			holder = (MedalViewHolder) convertView.getTag();
		}
		// The left card shows item 2*index; in row 2 of 5 medals this is item 4.
		if (index * 2 < items.size()) {
			holder.firstRoot.setVisibility(View.VISIBLE);
			ChallengeInfo medalInfo = items.get(index * 2);

			// Reset first so a recycled row does not keep the used label; only score 1 with amount
			// 1 turns it back on.
			holder.firstUsedLabel.setVisibility(View.GONE);
			// The validity text is visible only for score 1; scores -1 and 0 use INVISIBLE so the
			// card keeps the text's space.
			switch (medalInfo.getScore()) {
			case -1: // 未获得
				holder.firstExpireText.setVisibility(View.INVISIBLE);
				break;
			case 0:// 过期
				holder.firstExpireText.setVisibility(View.INVISIBLE);
				break;
			case 1:
				holder.firstExpireText.setVisibility(View.VISIBLE);
				break;
			}

			holder.firstName.setText(medalInfo.getDescription());
			holder.firstDesc.setText(medalInfo.getDescription());
			// The obtained-count badge appears only for a positive count, with the count embedded
			// in the text.
			if (medalInfo.getCount() > 0) {
				holder.firstCountLayout.setVisibility(View.VISIBLE);
				holder.firstCountText.setText("已获得" + medalInfo.getCount() + "次");
				holder.firstCountText.setDegrees(21);
			} else {
				holder.firstCountLayout.setVisibility(View.GONE);
			}

			// Label and background follow the score, and for score 1 also the amount: amount 1
			// gives the cancel label plus the used label, amount 0 gives the adorn label.
			if (medalInfo.getScore() == 1) {
				if (medalInfo.getAmount() == 1) {
					holder.firstActionButton.setText(activity
							.getString(R.string.medal_cancel_adorn));
					holder.firstActionButton
							.setBackgroundResource(R.drawable.user_card_motoring_renew);
					holder.firstUsedLabel.setVisibility(View.VISIBLE);
				} else if (medalInfo.getAmount() == 0) {
					holder.firstUsedLabel.setVisibility(View.GONE);
					holder.firstActionButton.setText(activity
							.getString(R.string.medal_adorn));
					holder.firstActionButton
							.setBackgroundResource(R.drawable.user_card_motoring_use);
				}
			} else if (medalInfo.getScore() == -1) {
				holder.firstActionButton.setText(activity
						.getString(R.string.medal_not_get));
				holder.firstActionButton
						.setBackgroundResource(R.drawable.privilege_medal_no);
			} else if (medalInfo.getScore() == 0) {
				holder.firstActionButton.setText(activity
						.getString(R.string.medal_have_expired));
				holder.firstActionButton
						.setBackgroundResource(R.drawable.privilege_medal_no);
			}

			imageLoader.displayImage(medalInfo.getIconUrl(),
					holder.firstIcon);

			// Validity line: the service_time string, a full-width colon, then the total in a
			// colored font tag followed by the day unit, rendered through Html.fromHtml.
			holder.firstExpireText.setText(Html.fromHtml(activity
					.getString(R.string.service_time)
					+ "："
					+ "<font color=\"#ff3368\">"
					+ medalInfo.getTotal()
					+ activity.getString(R.string.recharge_item_day)));

			// Listener and tag are cleared in every other case so a recycled button cannot act for
			// a medal it no longer shows.
			if (mode == 1 && medalInfo.getScore() == 1) {
				holder.firstActionButton.setOnClickListener(clickListener);
				holder.firstActionButton.setTag(medalInfo);
			} else {
				holder.firstActionButton.setOnClickListener(null);
				holder.firstActionButton.setTag(null);
			}

			if (mode == 1) {
				holder.firstActionButton.setVisibility(View.VISIBLE);
			} else {
				holder.firstActionButton.setVisibility(View.GONE);
			}

		} else {
			holder.firstRoot.setVisibility(View.GONE);
		}

		// The right card mirrors the left using item 2*index+1; for an odd medal count the last
		// row hides it.
		if (index * 2 + 1 < items.size()) {
			holder.secondRoot.setVisibility(View.VISIBLE);
			ChallengeInfo medalInfo = items.get(index * 2 + 1);
			holder.secondUsedLabel.setVisibility(View.GONE);
			switch (medalInfo.getScore()) {
			case -1: // 未获得
				holder.secondExpireText.setVisibility(View.INVISIBLE);
				break;
			case 0:// 过期
				holder.secondExpireText.setVisibility(View.INVISIBLE);
				break;
			case 1:
				holder.secondExpireText.setVisibility(View.VISIBLE);
				break;
			}

			holder.secondName.setText(medalInfo.getDescription());
			holder.secondDesc.setText(medalInfo.getDescription());
			if (medalInfo.getCount() > 0) {
				holder.secondCountLayout.setVisibility(View.VISIBLE);
				holder.secondCountText.setText("已获得" + medalInfo.getCount() + "次");
				holder.secondCountText.setDegrees(21);
			} else {
				holder.secondCountLayout.setVisibility(View.GONE);
			}

			if (medalInfo.getScore() == 1) {
				if (medalInfo.getAmount() == 1) {
					holder.secondActionButton.setText(activity
							.getString(R.string.medal_cancel_adorn));
					holder.secondActionButton
							.setBackgroundResource(R.drawable.user_card_motoring_renew);
					holder.secondUsedLabel.setVisibility(View.VISIBLE);
				} else if (medalInfo.getAmount() == 0) {
					holder.secondUsedLabel.setVisibility(View.GONE);
					holder.secondActionButton.setText(activity
							.getString(R.string.medal_adorn));
					holder.secondActionButton
							.setBackgroundResource(R.drawable.user_card_motoring_use);
				}
			} else if (medalInfo.getScore() == -1) {
				holder.secondActionButton.setText(activity
						.getString(R.string.medal_not_get));
				holder.secondActionButton
						.setBackgroundResource(R.drawable.privilege_medal_no);
			} else if (medalInfo.getScore() == 0) {
				holder.secondActionButton.setText(activity
						.getString(R.string.medal_have_expired));
				holder.secondActionButton
						.setBackgroundResource(R.drawable.privilege_medal_no);
			}

			imageLoader.displayImage(medalInfo.getIconUrl(),
					holder.secondIcon);

			holder.secondExpireText.setText(Html.fromHtml(activity
					.getString(R.string.service_time)
					+ "："
					+ "<font color=\"#ff3368\">"
					+ medalInfo.getTotal() + activity.getString(R.string.recharge_item_day)));

			if (mode == 1 && medalInfo.getScore() == 1) {
				holder.secondActionButton.setOnClickListener(clickListener);
				holder.secondActionButton.setTag(medalInfo);
			} else {
				holder.secondActionButton.setOnClickListener(null);
				holder.secondActionButton.setTag(null);
			}

			if (mode == 1) {
				holder.secondActionButton.setVisibility(View.VISIBLE);
			} else {
				holder.secondActionButton.setVisibility(View.GONE);
			}
		} else {
			holder.secondRoot.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches both cards' views per row so findViewById runs only at inflate time.
	 */
	private class MedalViewHolder {

		RotateTextView firstCountText;
		RotateTextView secondCountText;
		RelativeLayout firstCountLayout;
		RelativeLayout secondCountLayout;

		RelativeLayout firstRoot;
		ImageView firstIcon;
		TextView firstUsedLabel;
		TextView firstExpireText;
		TextView firstActionButton;
		TextView firstName;
		CustomTextView firstDesc;

		RelativeLayout secondRoot;
		ImageView secondIcon;
		TextView secondUsedLabel;
		TextView secondExpireText;
		TextView secondActionButton;
		TextView secondName;
		CustomTextView secondDesc;

	}

}
