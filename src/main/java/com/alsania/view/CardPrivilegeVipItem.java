/*
 * Fills a card of up to three VIP slots from a list of UserProfile, with getTag() as the image
 * address, getCity() as the name and getDiamonds() as the day count. updateVip follows the same
 * null-list and three-slot rules as the sibling privilege cards, but it has no use icons. It loads
 * images through displayShowImage with one VipImageListener per slot. That listener resizes the
 * slot's ImageView only once a bitmap arrives, using the context field set in the constructor.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.DensityUtils;

import java.util.List;

public class CardPrivilegeVipItem extends RelativeLayout {

	private LinearLayout medalContainer;
	private TextView titleView;
	/**
	 * Kept for the loader call and for the dp conversions in VipImageListener, which runs after
	 * updateVip returns.
	 */
	private Context context;
	private int[] imageIds = { R.id.iv_card_achievement_image1,
			R.id.iv_card_achievement_image2, R.id.iv_card_achievement_image3 };
	private int[] priceIds = { R.id.tv_card_achievement_price1,
			R.id.tv_card_achievement_price2, R.id.tv_card_achievement_price3 };
	private int[] nameIds = { R.id.tv_card_achievement_motoingname1,
			R.id.tv_card_achievement_motoingname2,
			R.id.tv_card_achievement_motoingname3 };

	public CardPrivilegeVipItem(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public CardPrivilegeVipItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.card_vip_layout, this,
				true);
		medalContainer = (LinearLayout) findViewById(R.id.ll_user_card_achievement_image_item);
		titleView = (TextView) findViewById(R.id.iv_user_card_archivement_title);
	}

	public void updateVip(String title, List<UserProfile> values, boolean manager) {

		titleView.setText(title);
		int size = 0;
		if (values != null) {

			// Three at most: 4 profiles fill slots 1 to 3, and 1 profile fills slot 1 and leaves
			// slots 2 and 3 untouched.
			size = values.size() < 3 ? values.size() : 3;

			findViewById(R.id.iv_user_card_medal_more)
					.setVisibility(View.VISIBLE);
		} else {

			for (int j = 0; j < priceIds.length; j++) {
				TextView tvName = (TextView) findViewById(nameIds[j]);
				tvName.setVisibility(View.GONE);
				TextView tvNum = (TextView) findViewById(priceIds[j]);
				tvNum.setVisibility(View.GONE);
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
			// Filling any slot hides the no-motoring label, so a non-null empty list leaves it
			// unchanged.
			findViewById(R.id.tv_card_no_motoring).setVisibility(View.GONE);
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			TextView tvName = (TextView) findViewById(nameIds[i]);
			tvName.setVisibility(View.GONE);
			TextView tvNum = (TextView) findViewById(priceIds[i]);
			tvNum.setVisibility(View.GONE);
			if (i < size) {
				UserProfile uProfile = values.get(i);
				ImageLoader.getInstance(getContext());
				ImageLoader.getInstance(context).displayShowImage(
						uProfile.getTag(), imageView, new VipImageListener(imageView));
				tvName.setText(uProfile.getCity());
				String tvNumShow = "有效期："
						+ "<b><font color=\"#ff3380\">"
						+ uProfile.getDiamonds() + "</b>天";
				tvNum.setText(Html.fromHtml(tvNumShow));
				tvName.setVisibility(View.VISIBLE);
				tvNum.setVisibility(View.VISIBLE);

			}
		}
	}
	/**
	 * Receives the image result for one slot's ImageView and gives that view a fixed size before
	 * showing the bitmap.
	 */
	private class VipImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;
        /**
         * Created once per listener with wrap_content values that onResponse overwrites, so each
         * slot gets its own params object.
         */
        private LayoutParams layoutParams;

        public VipImageListener(ImageView imageView) {
            this.imageView = imageView;
            layoutParams= new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Responses without a bitmap are ignored, so the view keeps its previous size and
            // image until a real bitmap arrives.
            if (response != null && response.getBitmap() != null) {
            	
                // Sizes are in dp converted to pixels for this screen: 47 dp wide, 55 dp high,
                // with a 15 dp left margin.
                layoutParams.height=DensityUtils.dip2px(context, 55.0F);
                layoutParams.width=DensityUtils.dip2px(context, 47.0F);
                layoutParams.leftMargin=DensityUtils.dip2px(context, 15.0F);
                this.imageView.setLayoutParams(layoutParams);
                this.imageView.setImageBitmap(response.getBitmap());
               
            }
        }
        
    }
}
