/*
 * Fills a card of up to three ward slots from a list of PagedList, taking each slot's image from
 * getUrl() and its name from getTitle(). For each slot it also scans the PagedList's UserProfile
 * items. If one has getVisits() equal to 1, it loads that item's getSignature() into the slot's
 * use icon. The null-list and three-slot rules match the other privilege cards, but the ids here
 * are the ward variants.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.PagedList;
import com.alsania.show.model.UserProfile;

import java.util.ArrayList;

public class CardPrivilegeWardItem extends RelativeLayout{

	private LinearLayout medalContainer;
	private TextView titleView;
	/**
	 * Slot k uses index k of all four id arrays, so they must keep the same length and order.
	 */
	private int[] imageIds = { R.id.iv_ward_card_achievement_image1,
			R.id.iv_ward_card_achievement_image2, R.id.iv_ward_card_achievement_image3 };
	private int[] priceIds = { R.id.tv_ward_card_achievement_price1,
			R.id.tv_ward_card_achievement_price2, R.id.tv_ward_card_achievement_price3 };
	private int[] useIds = { R.id.iv_ward_card_achievement_use1,
			R.id.iv_ward_card_achievement_use2, R.id.iv_ward_card_achievement_use3 };
	private int[] nameIds = { R.id.tv_ward_card_achievement_motoingname1,
			R.id.tv_ward_card_achievement_motoingname2,
			R.id.tv_ward_card_achievement_motoingname3 };

	public CardPrivilegeWardItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardPrivilegeWardItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.card_ward_layout,
				this, true);
		medalContainer = (LinearLayout) findViewById(R.id.ll_ward_card_achievement_image_item);
		titleView = (TextView) findViewById(R.id.iv_ward_card_archivement_title);
	}

	public void updateWard(String sWard, ArrayList<PagedList> values,
			boolean manager) {
		titleView.setText(sWard);
		int size = 0;
		if (values != null) {
			// A list of 7 fills three slots; a list of 2 fills two and leaves the third as it was.
			size = values.size() < 3 ? values.size() : 3;
			findViewById(R.id.iv_user_card_medal_more).setVisibility(View.VISIBLE);
		} else {
			for (int j = 0; j < priceIds.length; j++) {
				TextView tvName = (TextView) findViewById(nameIds[j]);
				tvName.setVisibility(View.GONE);
				TextView tvNum = (TextView) findViewById(priceIds[j]);
				tvNum.setVisibility(View.GONE);
				ImageView useIcon = (ImageView) findViewById(useIds[j]);
				useIcon.setVisibility(View.VISIBLE);
				TextView noMotoring = (TextView) findViewById(R.id.tv_ward_card_no_motoring);
				if (manager) {
					noMotoring.setVisibility(View.GONE);
				} else {
					noMotoring.setVisibility(View.VISIBLE);
				}

			}
			findViewById(R.id.iv_user_card_medal_more).setVisibility(View.GONE);
		}
		for (int i = 0; i < size; i++) {
			// Hiding the no-motoring label on each filled slot means a non-null empty list never
			// touches it.
			findViewById(R.id.tv_ward_card_no_motoring).setVisibility(View.GONE);
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			TextView tvName = (TextView) findViewById(nameIds[i]);
			tvName.setVisibility(View.GONE);
			TextView tvNum = (TextView) findViewById(priceIds[i]);
			tvNum.setVisibility(View.GONE);
			ImageView useIcon = (ImageView) findViewById(useIds[i]);
			// The use icon stays hidden unless a visited item is found below, so a slot never
			// shows an earlier call's icon.
			useIcon.setVisibility(View.GONE);
			if (i < size) {
				PagedList uProfile = values.get(i);
				ArrayList<UserProfile> userProfiles = uProfile.getItems();
				// Stays null when there are no items or none has getVisits() of 1; only the first
				// match is used.
				String defaultImage = null;
				ImageLoader loader = ImageLoader.getInstance(getContext());
				loader.displayImage(uProfile.getUrl(), imageView);
				tvName.setText(uProfile.getTitle());
				tvName.setVisibility(View.VISIBLE);
				// show the image of the first item that is in use
				if (userProfiles != null && userProfiles.size() > 0) {
					for (int j = 0; j < userProfiles.size(); j++) {
						UserProfile userProfile = userProfiles.get(j);
						if (userProfile.getVisits() == 1) {
							defaultImage = userProfile.getSignature();
							break;
						}
					}
				}
				// Example: items with visits 0, 1, 1 load the second item's signature, while items
				// with visits 0, 0 leave the icon hidden.
				if (defaultImage != null) {
					loader.displayImage(defaultImage, useIcon);
					useIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
