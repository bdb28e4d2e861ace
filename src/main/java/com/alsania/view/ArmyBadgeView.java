/*
 * Builds a team badge from an inflated layout: a sign text, an image loaded from a URL or a
 * fallback drawable, and a number drawn as one image per decimal digit. setBadge fills the default
 * army_badge_layout with wrap-content digits. setShowBadge swaps the content for
 * army_badge_show_layout and fills it with fixed 6 by 8 dp digits. setArmyTitle toggles a title
 * image and resizes the badge container. Each method finds its views by id in whichever layout is
 * attached when it runs.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.utils.DensityUtils;

public class ArmyBadgeView extends RelativeLayout {
	/**
	 * Indexed by digit value, so entry 0 is the image for the digit 0 and entry 9 the image for 9.
	 */
	private int levelDrawables[] = { R.drawable.showself_team_teamlevel_num_0,
			R.drawable.showself_team_teamlevel_num_1,
			R.drawable.showself_team_teamlevel_num_2,
			R.drawable.showself_team_teamlevel_num_3,
			R.drawable.showself_team_teamlevel_num_4,
			R.drawable.showself_team_teamlevel_num_5,
			R.drawable.showself_team_teamlevel_num_6,
			R.drawable.showself_team_teamlevel_num_7,
			R.drawable.showself_team_teamlevel_num_8,
			R.drawable.showself_team_teamlevel_num_9, };
	private Context context;

	public ArmyBadgeView(Context context) {
		super(context);
		this.context = context;
		View view = inflate(context, R.layout.army_badge_layout, null);
		addView(view);
	}

	public ArmyBadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		View view = inflate(context, R.layout.army_badge_layout, null);
		addView(view);
	}

	public ArmyBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = inflate(context, R.layout.army_badge_layout, null);
		addView(view);
	}

	/**
	 * Callers pass type 1 for wrap-content digits (setBadge) or type 2 for fixed 6 by 8 dp digits
	 * (fillShowBadge).
	 */
	private void addDigitImage(int digitImageId, LinearLayout numberLayout,
			int type) {
		ImageView digitImageView = new ImageView(context);
		LinearLayout.LayoutParams params = null;
		if (type == 1) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if (type == 2) {
			params = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 6),
					DensityUtils.dip2px(context, 8));
		}
		digitImageView.setBackgroundResource(digitImageId);
		numberLayout.addView(digitImageView, params);
	}

	private void fillShowBadge(int number, String sign, String imageUrl) {
		String numberString = String.valueOf(number);
		LinearLayout numberLayout = (LinearLayout) findViewById(R.id.ll_team_group_badge_show_number);
		TextView signTextView = (TextView) findViewById(R.id.tv_team_group_badge);
		ImageView imageView = (ImageView) findViewById(R.id.iv_team_group_badge);
		signTextView.setTextSize(9);
		signTextView.setText(sign);
		if (imageUrl == null) {
			imageView.setBackgroundResource(R.drawable.army_no_badge_bg);
		} else {
			ImageLoader.getInstance(context).displayImage(imageUrl, imageView);
		}
		// Clearing first makes repeated calls replace the previous digits instead of appending to
		// them.
		numberLayout.removeAllViews();
		// Negative numbers show no digits. Their '-' character would give '-' minus '0' = -3,
		// which the later check against 10 would not catch.
		if (number < 0) {
			return;
		}
		for (int i = 0; i < numberString.length(); i++) {
			// Example: 305 becomes "305", then the digits 3, 0 and 5, adding three images in that
			// order. Every character of a non-negative int's decimal string passes the check
			// against 10.
			int numberSingle = numberString.charAt(i) - '0';
			if (numberSingle < 10) {
				addDigitImage(levelDrawables[numberSingle], numberLayout, 2);
			}
		}
	}

	public void setBadge(int number, String sign, String imageUrl) {
		String numberString = String.valueOf(number);
		LinearLayout numberLayout = (LinearLayout) findViewById(R.id.ll_team_group_badge_number);
		TextView signTextView = (TextView) findViewById(R.id.tv_team_group_badge);
		ImageView imageView = (ImageView) findViewById(R.id.iv_team_group_badge);
		signTextView.setText(sign);
		if (imageUrl == null) {
			imageView.setBackgroundResource(R.drawable.army_no_badge_bg);
		} else {
			ImageLoader.getInstance(context).displayImage(imageUrl, imageView);
		}
		numberLayout.removeAllViews();
		if (number < 0) {
			return;
		}
		for (int i = 0; i < numberString.length(); i++) {
			int numberSingle = numberString.charAt(i) - '0';
			if (numberSingle < 10) {
				addDigitImage(levelDrawables[numberSingle], numberLayout, 1);
			}
		}
	}

	/**
	 * Replaces all children, so later setBadge or setArmyTitle calls look up their views in the
	 * show layout.
	 */
	public void setShowBadge(int number, String sign, String imageUrl) {
		removeAllViews();
		View view = inflate(context, R.layout.army_badge_show_layout, null);
		addView(view);
		fillShowBadge(number, sign, imageUrl);
	}

	public void setArmyTitle(String url) {
		ImageView imageView = (ImageView) findViewById(R.id.iv_team_group_title);
		if (url != null) {
			ImageLoader.getInstance(context).displayImage(url, imageView);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_team_group_badge);
			// LayoutParams resolves to RelativeLayout.LayoutParams here, so the container's parent
			// must be a RelativeLayout for this cast to work.
			LayoutParams layoutParams = (LayoutParams) relativeLayout
					.getLayoutParams();
			// The container is 96 dp wide when a title image is shown and 62 dp wide without one.
			layoutParams.width = DensityUtils.dip2px(context, 96);
			relativeLayout.setLayoutParams(layoutParams);
			imageView.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_team_group_badge);
			LayoutParams layoutParams = (LayoutParams) relativeLayout
					.getLayoutParams();
			layoutParams.width = DensityUtils.dip2px(context, 62);
			relativeLayout.setLayoutParams(layoutParams);
			imageView.setVisibility(View.GONE);
		}

	}
}
