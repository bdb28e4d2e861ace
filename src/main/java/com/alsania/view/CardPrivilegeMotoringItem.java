/*
 * Fills a card of up to three motoring slots from a list of UserProfile. Each slot takes its image
 * address from getSignature(), its name from getCity() and its day count from getAge(). The layout
 * is inflated once in the constructor and updateMotoring refreshes it. A null list hides every
 * slot's texts and use icon along with the more icon, and a non-null list shows the more icon and
 * refills the first min(size, 3) slots.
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
import com.alsania.show.model.UserProfile;

import java.util.List;

public class CardPrivilegeMotoringItem extends RelativeLayout {

	private LinearLayout medalContainer;
	private TextView titleView;
	private int[] imageIds = { R.id.iv_card_achievement_image1,
			R.id.iv_card_achievement_image2, R.id.iv_card_achievement_image3 };
	private int[] priceIds = { R.id.tv_card_achievement_price1,
			R.id.tv_card_achievement_price2, R.id.tv_card_achievement_price3 };
	private int[] useIds = { R.id.iv_card_achievement_use1,
			R.id.iv_card_achievement_use2, R.id.iv_card_achievement_use3 };
	private int[] nameIds = { R.id.tv_card_achievement_motoingname1,
			R.id.tv_card_achievement_motoingname2,
			R.id.tv_card_achievement_motoingname3 };

	public CardPrivilegeMotoringItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardPrivilegeMotoringItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.card_motoing_layout,
				this, true);
		medalContainer = (LinearLayout) findViewById(R.id.ll_user_card_achievement_image_item);
		titleView = (TextView) findViewById(R.id.iv_user_card_archivement_title);
	}

	public void updateMotoring(String title, List<UserProfile> values,
			boolean manager) {
		titleView.setText(title);
		int size = 0;
		if (values != null) {
			size = values.size() < 3 ? values.size() : 3;
			findViewById(R.id.iv_user_card_medal_more)
					.setVisibility(View.VISIBLE);
		} else {
			// With no list, the no-motoring label is hidden for a manager and shown otherwise; it
			// is set on every pass of this loop with the same result.
			for (int j = 0; j < priceIds.length; j++) {
				TextView tvName = (TextView) findViewById(nameIds[j]);
				tvName.setVisibility(View.GONE);
				TextView tvNum = (TextView) findViewById(priceIds[j]);
				tvNum.setVisibility(View.GONE);
				ImageView useIcon = (ImageView) findViewById(useIds[j]);
				useIcon.setVisibility(View.GONE);
				TextView noMotoring = (TextView) findViewById(R.id.tv_card_no_motoring);
				if (manager) {
					noMotoring.setVisibility(View.GONE);
				} else {
					noMotoring.setVisibility(View.VISIBLE);
				}

			}
			findViewById(R.id.iv_user_card_medal_more).setVisibility(View.GONE);
		}
		for (int i = 0; i < size; i++) {
			// Any filled slot hides the no-motoring label, so a non-null but empty list leaves it
			// as it was.
			findViewById(R.id.tv_card_no_motoring).setVisibility(View.GONE);
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			TextView tvName = (TextView) findViewById(nameIds[i]);
			tvName.setVisibility(View.GONE);
			TextView tvNum = (TextView) findViewById(priceIds[i]);
			tvNum.setVisibility(View.GONE);
			ImageView useIcon = (ImageView) findViewById(useIds[i]);
			useIcon.setVisibility(View.GONE);
			if (i < size) {
				UserProfile uProfile = values.get(i);
				ImageLoader.getInstance(getContext()).displayImage(
						uProfile.getSignature(), imageView);
				tvName.setText(uProfile.getCity());
				// Html.fromHtml renders the age as a bold coloured day count between the literal
				// prefix and suffix.
				String tvNumShow = "有效期："
						+ "<b><font color=\"#ff3380\">" + uProfile.getAge()
						+ "</b>天";
				tvNum.setText(Html.fromHtml(tvNumShow));
				tvName.setVisibility(View.VISIBLE);
				tvNum.setVisibility(View.VISIBLE);
				// Unlike the medal card, the use icon here depends only on getVisits() being 1,
				// not on manager.
				if (uProfile.getVisits() == 1) {

					useIcon.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
