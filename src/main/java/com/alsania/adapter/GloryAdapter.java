/*
 * Lists ProductItem rows in one of two layouts, chosen by the type given to the constructor. Type
 * 1 shows a nickname, a count, and the count drawn as sun, moon and star icons; type 2 shows a
 * nickname, a count, an age with a gender sign, and a constellation. Tapping the avatar opens
 * CardActivity for the item's uid. In type 1, tapping the icon strip copies the icons onto the
 * activity's fl_gray overlay and opens a rank popup beside them; dismissing the popup removes the
 * copy and hides the overlay.
 */
package com.alsania.adapter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ProductItem;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class GloryAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<ProductItem> glories;
	/**
	 * Holds the popup from the latest icon-strip tap; each tap replaces it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Value 1 or 2. The same value drives both inflation and binding, so a recycled view always
	 * has the holder fields that its branch reads.
	 */
	private int type;
	ImageLoader imageLoader;

	public GloryAdapter(BaseActivity activity, List<ProductItem> glories, int type) {
		this.activity = activity;
		this.glories = glories;
		this.type = type;
		this.imageLoader = ImageLoader.getInstance(activity);
	}

    /**
     * Draws num as base-5 digits: a sun counts 25, a moon 5 and a star 1, so only num modulo 125
     * is drawn. For num 68: suns are 68/25 = 2, moons are (68%25)/5 = 3, and stars are 68%5 = 3.
     * The icons are appended, so a reused parent must be cleared first.
     */
    private void addStars(int num, ViewGroup parentView) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int level = num / (5 * 5 * 5);
		int suns = (num % (5 * 5 * 5)) / (5 * 5);
		int moons = ((num % (5 * 5 * 5)) % (5 * 5)) / 5;
		int stars = ((num % (5 * 5 * 5)) % (5 * 5)) % 5;
		for (int i = 0; i < suns; i++) {
			ImageView ivSun = new ImageView(activity);
			ivSun.setBackgroundResource(R.drawable.glory_sun);
			ivSun.setLayoutParams(layoutParams);
			parentView.addView(ivSun);
		}
		for (int i = 0; i < moons; i++) {
			ImageView ivMoon = new ImageView(activity);
			ivMoon.setBackgroundResource(R.drawable.glory_moon);
			ivMoon.setLayoutParams(layoutParams);
			parentView.addView(ivMoon);
		}
		for (int i = 0; i < stars; i++) {
			ImageView ivStar = new ImageView(activity);
			ivStar.setBackgroundResource(R.drawable.glory_star);
			ivStar.setLayoutParams(layoutParams);
			parentView.addView(ivStar);
		}

	}

	/**
	 * Only swaps the list reference; no redraw is requested here.
	 */
	public void setGlories(List<ProductItem> glories){
		this.glories = glories;
	}
	@Override
	public int getCount() {
		return glories == null ? 0 : glories.size();
	}

	@Override
	public Object getItem(int position) {
		return glories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GloryViewHolder holder = null;
		if (convertView == null) {
			holder = new GloryViewHolder();

			if (type == 1) {
				convertView = View.inflate(activity, R.layout.avenue_of_stars_secondary_item_a, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_glory_avatar);
				holder.nickname = (TextView) convertView.findViewById(R.id.tv_glory_nickname);
				holder.starNum = (TextView) convertView.findViewById(R.id.tv_glory_num);
				holder.starsLayout = (LinearLayout) convertView.findViewById(R.id.ll_glory_ivstarts);
			} else if (type == 2) {
				convertView = View.inflate(activity, R.layout.avenue_of_stars_secondary_item_b, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_glory_avatar);
				holder.nickname = (TextView) convertView.findViewById(R.id.tv_glory_nickname);
				holder.starNum = (TextView) convertView.findViewById(R.id.tv_glory_num);
				holder.ageAndGender = (TextView) convertView.findViewById(R.id.tv_glory_age_and_gender);
				holder.starText = (TextView) convertView.findViewById(R.id.tv_glory_start);
			}
			convertView.setTag(holder);
		} else {
			holder = (GloryViewHolder) convertView.getTag();
		}

		ProductItem item = glories.get(position);
		holder.nickname.setText(item.getNickname());
		// The count and the unit are joined with no separator.
		holder.starNum.setText(item.getNum()+item.getUnit());
		imageLoader.displayImage(item.getImage(), holder.avatar);
		// 为控件绑定事件
		holder.avatar.setOnClickListener(new GloryClickListener(position));
		
		if (type == 1) {
			holder.starsLayout.setOnClickListener(new GloryClickListener(position));
			// A recycled row still holds the previous item's icons, and addStars only appends, so
			// the strip is emptied first.
			holder.starsLayout.removeAllViews();
			addStars(item.getNum(), holder.starsLayout);
		}  else if (type == 2) {
			int gender = item.getGender();
			int age = Utils.getAge(item.getBirthday());
			String star = Utils.getConstellation(item.getBirthday());
			// Gender 1 gets the male background and ♂; every other value, including 0, gets the
			// female background and ♀.
			if (gender == 1) {
				holder.ageAndGender.setBackgroundResource(R.drawable.male_age_bg);
				holder.ageAndGender.setText(age +" ♂");
			} else {
				holder.ageAndGender.setBackgroundResource(R.drawable.female_age_bg);
				holder.ageAndGender.setText(age +" ♀");
			}
			// 设置星座
			holder.starText.setBackgroundResource(R.drawable.female_star_bg);
			holder.starText.setText(star);
		}

		return convertView;
	}

	/**
	 * Both tappable views of a row share this class, which tells them apart by view id; any other
	 * id does nothing.
	 */
	private class GloryClickListener implements View.OnClickListener {
		private int position;

		public GloryClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_glory_avatar:
				Intent intent = new Intent();
				intent.setClass(activity, CardActivity.class);
				intent.putExtra("id", glories.get(position).getUid());// 跳转界面传值
				activity.startActivity(intent);
				break;

			case R.id.ll_glory_ivstarts:
				// The rank image is measured with unspecified specs before it is shown, to learn
				// its natural size for placing the popup.
				ImageView ivRank = new ImageView(activity);
				ivRank.setBackgroundResource(R.drawable.glory_rank);
				ivRank.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ivRank.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				final int rankWidth = ivRank.getMeasuredWidth();
				final int rankHeight = ivRank.getMeasuredHeight();
				popupWindow = new PopupWindow(ivRank,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				int[] location = new int[2];
				v.getLocationInWindow(location); // 获得控件在窗口中的坐标
				popupWindow.setClippingEnabled(false);
				popupWindow.setFocusable(true);
				Rect frame = new Rect();
				activity.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// The activity must contain a FrameLayout with id fl_gray. A copy of the strip,
				// sized like the tapped view, is added to it, and its top-left padding is the
				// tapped view's window position shifted up by frame.top.
				final FrameLayout frameContainer = (FrameLayout) activity
						.findViewById(R.id.fl_gray);
				LinearLayout ll = new LinearLayout(activity);
				ll.setLayoutParams(new LinearLayout.LayoutParams(v.getWidth(),
						v.getHeight()));
				final int starNum = glories.get(position).getNum();
				addStars(starNum, ll);
				frameContainer.setPadding(location[0], location[1] - frame.top,
						0, 0);
				final LinearLayout llHolder = ll;
				frameContainer.addView(llHolder);
				frameContainer.setVisibility(View.VISIBLE);
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				// The popup sits right of the tapped strip unless that would pass the display
				// width, in which case it is pinned to the right edge. Either way it is raised by
				// 0.375 of its height, so an 80-pixel-high image is raised 30 pixels.
				if (location[0] + v.getWidth() + rankWidth > display
						.getWidth()) {
					popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
							display.getWidth() - rankWidth,
							(int) (location[1] - 0.375 * rankHeight));
				} else {
					popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
							location[0] + v.getWidth(),
							(int) (location[1] - 0.375 * rankHeight));
				}
				// Dismissing the popup undoes the overlay steps above, removing this tap's copied
				// strip and hiding the container.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						frameContainer.removeView(llHolder);
						frameContainer.setVisibility(View.INVISIBLE);
					}
				});
				break;

			default:
				break;
			}
		}

	}

	/**
	 * In type 1 starsLayout is filled; in type 2 ageAndGender and starText are filled, and the
	 * other fields stay null.
	 */
	private class GloryViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView starNum;
		LinearLayout starsLayout;
		TextView ageAndGender;
		TextView starText;
	}

}
