/*
 * Shows a list of user profiles as rows of two cards each, so row p holds list entries 2p and
 * 2p+1. When the list length is odd, the second card of the last row is hidden. setCards swaps in
 * the list and refreshes the view. getView inflates a row only once, caches its views in a
 * CardHolder stored as the row's tag, and rebinds both cards on every call. Each icon and button
 * shares the one click listener from the constructor and carries its card as the view tag, so the
 * listener learns which card was tapped by reading the tag; the type given at construction decides
 * for all rows whether the use and cancel buttons show.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 座驾卡列表适配器
 */
public class MotoringCardAdapter extends BaseAdapter {
	private Activity activity;
	private List<UserProfile> cards;
	private int type;// 为1时显示使用和取消使用按钮
	// 单击监听器
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader;

	/**
	 * The listener is stored once and later attached to each icon and button of every row. The
	 * ImageLoader is obtained with the application context.
	 */
	public MotoringCardAdapter(Activity activity, int type,
			View.OnClickListener listener) {
		clickListener = listener;
		this.activity = activity;
		this.type = type;
		imageLoader = ImageLoader
				.getInstance(activity.getApplicationContext());
	}

	/**
	 * Stores the list reference as given and notifies the list view, which then calls getCount and
	 * getView again. Passing null empties the list, because getCount then returns 0.
	 */
	public void setCards(List<UserProfile> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}

	/**
	 * The row count is the number of cards divided by two, rounded up. For example, 5 cards give 2
	 * + 1 = 3 rows, 4 cards give 2, and a null list gives 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (cards != null) {
			int size = cards.size();
			if (size % 2 == 0) {
				count = size / 2;
			} else {
				count = size / 2 + 1;
			}
		}
		return count;
	}

	/**
	 * Returns the row position itself, not a card. The cards behind a row are reached only through
	 * index 2 * position in getView.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reads cards without a null check. That holds while getCount is above 0, since a null list
	 * yields 0 rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardHolder holder;
		if (convertView == null) {
			holder = new CardHolder();
			convertView = View.inflate(activity.getApplicationContext(),
					R.layout.card_show_ward_list_item, null);
			// 第一条记录项布局
			holder.layout1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_motoring1);
			// 第一条记录小窗口图标
			holder.icon1 = (ImageView) convertView
					.findViewById(R.id.iv_card_motoring_icon1);
			// 第一条记录小窗口显示名称
			holder.name1 = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_name1);
			// 第一条记录小窗口有效期显示
			holder.effective1 = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_effective1);
			holder.userTag1 = (TextView) convertView.findViewById(R.id.tv_isuser_motoring1);

			// 第一条记录小窗口使用按钮，显示取消使用
			holder.useButton1 = (TextView) convertView
					.findViewById(R.id.user_card_motoring_use1);
			// 第一条记录小窗口取消使用按钮
			holder.cancelButton1 = (TextView) convertView
					.findViewById(R.id.user_card_motoring_cancleuser1);
			// 第二对记录小窗口布局
			holder.layout2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_motoring2);

			holder.icon2 = (ImageView) convertView
					.findViewById(R.id.iv_card_motoring_icon2);

			holder.name2 = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_name2);

			holder.effective2 = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_effective2);
			holder.userTag2 = (TextView) convertView
					.findViewById(R.id.tv_isuser_motoring2);

			holder.useButton2 = (TextView) convertView
					.findViewById(R.id.user_card_motoring_use2);

			holder.cancelButton2 = (TextView) convertView
					.findViewById(R.id.user_card_motoring_cancleuser2);

			// The holder rides on the row view as its tag, so a recycled convertView skips both
			// the inflation and all the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (CardHolder) convertView.getTag();
		}
		// First list index shown in this row. For example, row 2 covers cards 4 and 5.
		int index = position * 2;
		// 第一条记录
		if (index < cards.size()) {
			holder.layout1.setVisibility(View.VISIBLE);
			// Each view state below is set in both branches because convertView may still show an
			// earlier card. A visits value of exactly 1 gets the cancel text and background with
			// the tag visible; any other value gets the use text and a hidden tag.
			UserProfile card = cards.get(index);
			// 判断是否使用
			if (card.getVisits() == 1) {
				holder.useButton1.setText("取消使用");// 取消使用
				holder.useButton1
						.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
				holder.userTag1.setVisibility(View.VISIBLE);
			} else {
				holder.useButton1.setText("使用");// 使用
				holder.useButton1
						.setBackgroundResource(R.drawable.user_card_motoring_use);
				holder.userTag1.setVisibility(View.GONE);
			}
			// 显示头像
			imageLoader.displayImage(card.getAvatar(), holder.icon1);
			// 判断是否有学历
			if (!TextUtils.isEmpty(card.getSchool())) {
				// The name view is shown only when the school is non-empty, and it then shows the
				// city.
				holder.name1.setVisibility(View.VISIBLE);
				holder.name1.setText(card.getCity());
			} else {
				holder.name1.setVisibility(View.GONE);
			}
			// 判断是否有有效期
			if (card.getAge() > 0) {
				holder.effective1.setVisibility(View.VISIBLE);
				// The span passed runs from 4 to 4 plus the digit count of the age. For 15 that is
				// 4 to 6, the position of the digits in 有效期：15天 after the four-character prefix.
				String text = "有效期：" + card.getAge() + "天";
				Utils.setTextSpanColor(holder.effective1, "#ff4b45", text, 4, 4
						+ String.valueOf(card.getAge()).length());
			} else {
				holder.effective1.setVisibility(View.GONE);
			}
			// The listener and tag are set again on every bind, so a recycled view reports the
			// card it shows now rather than the one it was created for.
			holder.icon1.setOnClickListener(clickListener);
			holder.icon1.setTag(card);
			holder.useButton1.setOnClickListener(clickListener);
			holder.useButton1.setTag(card);
			holder.cancelButton1.setOnClickListener(clickListener);
			holder.cancelButton1.setTag(card);
			// Both buttons share one visibility: shown together for type 1, hidden together for
			// any other type.
			if (type == 1) {
				holder.useButton1.setVisibility(View.VISIBLE);
				holder.cancelButton1.setVisibility(View.VISIBLE);
			} else {
				holder.cancelButton1.setVisibility(View.GONE);
				holder.useButton1.setVisibility(View.GONE);
			}
		} else {
			holder.layout1.setVisibility(View.GONE);
		}
		// 第二条记录
		if (index + 1 < cards.size()) {
			// The second card repeats the first card's binding, using list index 2 * position + 1.
			holder.layout2.setVisibility(View.VISIBLE);
			UserProfile card = cards.get(index + 1);
			// 判断是否使用
			if (card.getVisits() == 1) {
				holder.useButton2.setText("取消使用");// 取消使用
				holder.useButton2
						.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
				holder.userTag2.setVisibility(View.VISIBLE);
			} else {
				holder.useButton2.setText("使用");// 使用
				holder.useButton2
						.setBackgroundResource(R.drawable.user_card_motoring_use);
				holder.userTag2.setVisibility(View.GONE);
			}
			// 显示头像
			imageLoader.displayImage(card.getAvatar(), holder.icon2);
			// 判断是否有学历
			if (!TextUtils.isEmpty(card.getSchool())) {
				holder.name2.setVisibility(View.VISIBLE);
				holder.name2.setText(card.getCity());
			} else {
				holder.name2.setVisibility(View.GONE);
			}
			// 判断是否有有效期
			if (card.getAge() > 0) {
				holder.effective2.setVisibility(View.VISIBLE);
				String text = "有效期：" + card.getAge() + "天";
				Utils.setTextSpanColor(holder.effective2, "#ff4b45", text, 4, 4
						+ String.valueOf(card.getAge()).length());
			} else {
				holder.effective2.setVisibility(View.GONE);
			}
			holder.icon2.setOnClickListener(clickListener);
			holder.icon2.setTag(card);
			holder.useButton2.setOnClickListener(clickListener);
			holder.useButton2.setTag(card);
			holder.cancelButton2.setOnClickListener(clickListener);
			holder.cancelButton2.setTag(card);
			if (type == 1) {
				holder.useButton2.setVisibility(View.VISIBLE);
				holder.cancelButton2.setVisibility(View.VISIBLE);
			} else {
				holder.cancelButton2.setVisibility(View.GONE);
				holder.useButton2.setVisibility(View.GONE);
			}
		} else {
			// Hides the second card on the last row when the list length is odd. For example, 5
			// cards leave row 2 holding only card 4.
			holder.layout2.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * View cache for one row. Fields ending in 1 belong to the card at index 2 * position, and
	 * fields ending in 2 belong to the card after it.
	 */
	private class CardHolder {

		RelativeLayout layout1;
		ImageView icon1;
		TextView name1;
		TextView effective1;
		TextView useButton1;
		TextView cancelButton1;
		RelativeLayout layout2;
		ImageView icon2;
		TextView name2;
		TextView effective2;
		TextView useButton2;
		TextView cancelButton2;
		public TextView userTag1;
		public TextView userTag2;
	}

}
