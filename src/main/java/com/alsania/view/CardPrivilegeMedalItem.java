/*
 * Fills a card of up to three medal slots from a list of ChallengeInfo. Each slot is an image, a
 * name, a status line and a use icon, looked up by matching positions in four parallel id arrays.
 * The constructor inflates the layout into this view, so updateMedals can be called any number of
 * times afterwards. A null list hides every slot's texts and the arrow, while a non-null list
 * shows the arrow and refills only its first min(size, 3) slots.
 */
package com.alsania.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ChallengeInfo;

import java.util.List;

public class CardPrivilegeMedalItem extends RelativeLayout {
	private LinearLayout medalContainer;
	private TextView titleView;
	private Context context;
	/**
	 * Index k of imageIds, priceIds, useIds and nameIds belongs to the same slot k, so all four
	 * arrays must stay three long and in the same order.
	 */
	private int[] imageIds = { R.id.iv_card_achievement_image1,
			R.id.iv_card_achievement_image2, R.id.iv_card_achievement_image3 };
	private int[] priceIds = { R.id.tv_card_achievement_price1,
			R.id.tv_card_achievement_price2, R.id.tv_card_achievement_price3 };
	private int[] useIds = { R.id.iv_card_achievement_use1,
			R.id.iv_card_achievement_use2, R.id.iv_card_achievement_use3 };
	private int[] nameIds = { R.id.tv_card_achievement_motoingname1,
			R.id.tv_card_achievement_motoingname2,
			R.id.tv_card_achievement_motoingname3 };

	public CardPrivilegeMedalItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardPrivilegeMedalItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.card_medal_layout, this,
				true);
		medalContainer = (LinearLayout) findViewById(R.id.ll_user_card_achievement_image_item);
		titleView = (TextView) findViewById(R.id.iv_user_card_archivement_title);
		this.context = context;
	}

	public void updateMedals(String title, List<ChallengeInfo> values,
			boolean manager) {
		titleView.setText(title);
		int size = 0;
		if (values != null) {

			// Caps the slots at three: a list of 5 gives size 3, while a list of 2 gives 2 and
			// leaves slot 3 as the layout or an earlier call set it.
			size = values.size() < 3 ? values.size() : 3;

			ImageView arrow = (ImageView) findViewById(R.id.iv_right_arrow);
			arrow.setVisibility(View.VISIBLE);
		} else {

			for (int j = 0; j < priceIds.length; j++) {
				TextView tvName = (TextView) findViewById(nameIds[j]);
				tvName.setVisibility(View.GONE);
				TextView tvNum = (TextView) findViewById(priceIds[j]);
				tvNum.setVisibility(View.GONE);
				ImageView useIcon = (ImageView) findViewById(useIds[j]);
				useIcon.setVisibility(View.GONE);
			}
			ImageView arrow = (ImageView) findViewById(R.id.iv_right_arrow);
			arrow.setVisibility(View.GONE);
		}

		for (int i = 0; i < size; i++) {
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			TextView tvName = (TextView) findViewById(nameIds[i]);
			// Each filled slot is hidden first and shown again below, so it never keeps a previous
			// call's status or use icon.
			tvName.setVisibility(View.GONE);
			TextView tvNum = (TextView) findViewById(priceIds[i]);
			tvNum.setVisibility(View.GONE);
			ImageView useIcon = (ImageView) findViewById(useIds[i]);
			useIcon.setVisibility(View.GONE);
			if (i < size) {
				ChallengeInfo cInfo = values.get(i);
				ImageLoader.getInstance(getContext()).displayImage(
						cInfo.getTitle(), imageView);
				tvName.setText(cInfo.getDescription());
				String numText = "";
				// The score selects the status line: 1 shows getTotal() as a bold coloured day
				// count, -1 and 0 use the not-got and expired strings, and any other score leaves
				// it empty.
				if (cInfo.getScore() == 1) {
					 numText = "有效期："
							+ "<b><font color=\"#ff3380\">" + cInfo.getTotal()
							+ "</b>天";

				} else if (cInfo.getScore() ==-1) {
					 numText = context.getString(R.string.medal_not_get);

				} else if(cInfo.getScore()==0){
					 numText=context.getString(R.string.medal_have_expired);
				}
				tvNum.setText(Html.fromHtml(numText));
				tvName.setVisibility(View.VISIBLE);
				tvNum.setVisibility(View.VISIBLE);
				// The use icon appears only when getAmount() is 1 and the caller passed manager as
				// true.
				if (cInfo.getAmount() == 1) {
					if (manager)
						useIcon.setVisibility(View.VISIBLE);

				}
			}
		}

	}

}
