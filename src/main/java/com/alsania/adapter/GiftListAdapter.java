/*
 * Lays out a flat list of gifts as a grid of rows with four cells each, for a list view hosted by
 * a GiftActivity. getCount turns the gift count into a row count plus one trailing blank row.
 * getView maps each row index to four consecutive gift indexes and fills or hides each cell. A
 * recycled row keeps its looked-up views in a GiftItemHolder, so the lookups run once per inflated
 * row. displayMode, set from outside, picks which texts each cell shows, and a tap on a cell
 * reports the gift and its absolute list index back to the activity.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.GiftItem;
import com.alsania.ui.GiftActivity;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	ImageLoader imageLoader;

	private GiftActivity activity;
	private List<GiftItem> gifts;
	/**
	 * Used only to turn a gift's VIP level into the image address that is loaded into a cell's VIP
	 * icon.
	 */
	private FoxMessageDao vipIconResolver;

	/**
	 * Pixel width of one cell, a quarter of the screen width; a 1080-pixel screen gives 270.
	 */
	int itemWidth;

	/**
	 * Any value other than 0 or 1 skips both text branches in getView, so only the image,
	 * visibility and click listener are set.
	 */
	private int displayMode = 0; // 0 显示魅力值和VIP图标，1 显示服务时长

	public GiftListAdapter(List<GiftItem> gifts, Context context) {
		super();
		this.gifts = gifts;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(context);
		// The context must be a GiftActivity, because clicks call its onGiftItemClick; any other
		// context makes this cast throw ClassCastException.
		this.activity = (GiftActivity) context;

		// Integer division drops the remainder, so the four cells together can be up to three
		// pixels narrower than the screen.
		itemWidth = activity.getWindowManager().getDefaultDisplay().getWidth() / 4;// 屏幕宽度除以四，每个item
																					// 占一行的四分之一

		vipIconResolver = FoxMessageDao.getInstance();
	}

	/**
	 * This does not call notifyDataSetChanged, so the new mode shows only on rows bound after this
	 * call.
	 */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	/**
	 * Stores the given list reference as is, then redraws so that getCount and getView read the
	 * new list.
	 */
	public void setGifts(List<GiftItem> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives no rows at all, so getView, which reads gifts.size(), is not
		// reached for it.
		if (gifts != null && gifts.size() > 0) {
			// Gift rows are size / 4 rounded up, plus one blank row: 8 gifts give 8/4 + 1 = 3
			// rows, and 9 gifts give 9/4 + 2 = 4 rows; in both cases the last row holds no gift.
			return gifts.size()%4 ==0 ? gifts.size()/4 + 1 : gifts.size()/4 + 2; //末尾多加一行空白
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not a GiftItem; a cell's gift reaches the activity through
		// GiftClickListener instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		GiftItemHolder holder;
		// A row is inflated only when there is no view to recycle, and its holder then caches
		// every lookup in the view's tag.
		if (view == null) {
			holder = new GiftItemHolder();
			view = inflater.inflate(R.layout.gift_list_item1, null);// 一行四个

			holder.rowLayout = (LinearLayout) view
					.findViewById(R.id.gift_list_item);
			
			holder.layout1 = (RelativeLayout) view
					.findViewById(R.id.rl_gift_item_layout1);
			holder.image1 = (ImageView) view
					.findViewById(R.id.iv_gift_image1);
			holder.vipImage1 = (ImageView) view
					.findViewById(R.id.iv_vip_image1);
			holder.nameMoney1 = (TextView) view
					.findViewById(R.id.tv_gift_nane_money1);
			holder.beautyValue1 = (TextView) view
					.findViewById(R.id.tv_gift_beautyvalue1);
			holder.moneyValue1 = (TextView) view
					.findViewById(R.id.tv_gift_moneyvalue1);

			holder.layout2 = (RelativeLayout) view
					.findViewById(R.id.rl_gift_item_layout2);
			holder.image2 = (ImageView) view
					.findViewById(R.id.iv_gift_image2);
			holder.vipImage2 = (ImageView) view
					.findViewById(R.id.iv_vip_image2);
			holder.nameMoney2 = (TextView) view
					.findViewById(R.id.tv_gift_nane_money2);
			holder.beautyValue2 = (TextView) view
					.findViewById(R.id.tv_gift_beautyvalue2);
			holder.moneyValue2 = (TextView) view
					.findViewById(R.id.tv_gift_moneyvalue2);

			holder.layout3 = (RelativeLayout) view
					.findViewById(R.id.rl_gift_item_layout3);
			holder.image3 = (ImageView) view
					.findViewById(R.id.iv_gift_image3);
			holder.vipImage3 = (ImageView) view
					.findViewById(R.id.iv_vip_image3);
			holder.nameMoney3 = (TextView) view
					.findViewById(R.id.tv_gift_nane_money3);
			holder.beautyValue3 = (TextView) view
					.findViewById(R.id.tv_gift_beautyvalue3);
			holder.moneyValue3 = (TextView) view
					.findViewById(R.id.tv_gift_moneyvalue3);

			holder.layout4 = (RelativeLayout) view
					.findViewById(R.id.rl_gift_item_layout4);
			holder.image4 = (ImageView) view
					.findViewById(R.id.iv_gift_image4);
			holder.vipImage4 = (ImageView) view
					.findViewById(R.id.iv_vip_image4);
			holder.nameMoney4 = (TextView) view
					.findViewById(R.id.tv_gift_nane_money4);
			holder.beautyValue4 = (TextView) view
					.findViewById(R.id.tv_gift_beautyvalue4);
			holder.moneyValue4 = (TextView) view
					.findViewById(R.id.tv_gift_moneyvalue4);

			
			// Each cell is fixed at a quarter of the screen only on inflation; recycled rows keep
			// the width set here.
			holder.layout1.getLayoutParams().width = itemWidth;
			holder.layout2.getLayoutParams().width = itemWidth;
			holder.layout3.getLayoutParams().width = itemWidth;
			holder.layout4.getLayoutParams().width = itemWidth;

			view.setTag(holder);
		} else {
			holder = (GiftItemHolder) view.getTag();
		}

		// 列表数据显示
		int newPosition = position * 4;//该row的第一个item在整个gift里面的position
		
		//行背景：顶部、底部、中间
		if(position == 0){
			// Row 0 gets the top background and row size/4 + 1 gets the bottom one (row 3 for 9
			// gifts); every other row gets the middle one.
			holder.rowLayout.setBackgroundResource(R.drawable.store_vip_top);
		}else if(position == gifts.size()/4 + 1){
			holder.rowLayout.setBackgroundResource(R.drawable.store_vip_bottom);
		}else{
			holder.rowLayout.setBackgroundResource(R.drawable.store_vip_middle);
		}
		
		// The four cells repeat one pattern for gift indexes newPosition to newPosition + 3, so
		// row 2 covers gifts 8 to 11. A cell whose index is past the end of the list is set to
		// GONE, which keeps the last partial row and the blank row empty.
		if (newPosition < gifts.size()) {
			GiftItem gift = gifts.get(newPosition);
			imageLoader.displayImage(gift.getImage(),
					holder.image1);
			if (displayMode == 0) {
				holder.nameMoney1.setText(gift.getName());

				// Mode 0 shows the name, the beauty_add string followed by the beauty value, and
				// the money on its own line.
				holder.beautyValue1.setText(view.getResources().getString(
						R.string.beauty_add)
						+ gift.getBeautyValue());

				holder.moneyValue1.setVisibility(View.VISIBLE);
				holder.moneyValue1.setText(""+gift.getMoney());

				// Level 0 means no icon. The view is hidden so that a recycled cell does not keep
				// an earlier gift's icon.
				if (gift.getVipLevel() != 0) {
					holder.vipImage1.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							vipIconResolver.getChatReplayContent(
									gift.getVipLevel(), 0),
							holder.vipImage1);
				} else {
					holder.vipImage1.setVisibility(View.GONE);
				}
			} else if (displayMode == 1) {
				// Mode 1 uses the same views differently: the beauty line shows the money, the
				// money line shows the service_time_add string followed by desc1, and the VIP icon
				// is always hidden.
				holder.vipImage1.setVisibility(View.GONE);
				holder.nameMoney1.setText(gift.getName());
				holder.beautyValue1.setText(" " + gift.getMoney());
				holder.moneyValue1.setVisibility(View.VISIBLE);
				holder.moneyValue1.setText(view.getResources().getString(
						R.string.service_time_add)
						+ gift.getDesc1());
			}

			holder.layout1.setVisibility(View.VISIBLE);
			// A new listener is made on every bind and holds the absolute index and the gift, so a
			// recycled cell reports the gift it shows now.
			holder.layout1
					.setOnClickListener(new GiftClickListener(newPosition, gift));
		} else {
			holder.layout1.setVisibility(View.GONE);
		}

		// The second cell follows the same pattern for index newPosition + 1.
		if (newPosition + 1 < gifts.size()) {
			GiftItem gift = gifts.get(newPosition + 1);
			imageLoader.displayImage(gift.getImage(),
					holder.image2);
			if (displayMode == 0) {
				holder.nameMoney2.setText(gift.getName());

				holder.beautyValue2.setText(view.getResources().getString(
						R.string.beauty_add)
						+ gift.getBeautyValue());

				holder.moneyValue2.setVisibility(View.VISIBLE);
				holder.moneyValue2.setText(""+gift.getMoney());

				if (gift.getVipLevel() != 0) {
					holder.vipImage2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							vipIconResolver.getChatReplayContent(
									gift.getVipLevel(), 0),
							holder.vipImage2);
				} else {
					holder.vipImage2.setVisibility(View.GONE);
				}
			} else if (displayMode == 1) {
				holder.vipImage2.setVisibility(View.GONE);
				holder.nameMoney2.setText(gift.getName());
				holder.beautyValue2.setText(" " + gift.getMoney());
				holder.moneyValue2.setText(view.getResources().getString(
						R.string.service_time_add)
						+ gift.getDesc1());
				holder.moneyValue2.setVisibility(View.VISIBLE);
			}

			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout2.setOnClickListener(new GiftClickListener(
					newPosition + 1, gift));
		} else {
			holder.layout2.setVisibility(View.GONE);
		}

		if (newPosition + 2 < gifts.size()) {
			GiftItem gift = gifts.get(newPosition + 2);
			imageLoader.displayImage(gift.getImage(),
					holder.image3);
			if (displayMode == 0) {
				holder.nameMoney3.setText(gift.getName());

				holder.beautyValue3.setText(view.getResources().getString(
						R.string.beauty_add)
						+ gift.getBeautyValue());

				holder.moneyValue3.setVisibility(View.VISIBLE);
				holder.moneyValue3.setText(""+gift.getMoney());

				if (gift.getVipLevel() != 0) {
					holder.vipImage3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							vipIconResolver.getChatReplayContent(
									gift.getVipLevel(), 0),
							holder.vipImage3);
				} else {
					holder.vipImage3.setVisibility(View.GONE);
				}
			} else if (displayMode == 1) {
				holder.vipImage3.setVisibility(View.GONE);
				holder.nameMoney3.setText(gift.getName());
				holder.beautyValue3.setText(" " + gift.getMoney());
				holder.moneyValue3.setVisibility(View.VISIBLE);
				holder.moneyValue3.setText(view.getResources().getString(
						R.string.service_time_add)
						+ gift.getDesc1());
			}

			holder.layout3.setVisibility(View.VISIBLE);
			holder.layout3.setOnClickListener(new GiftClickListener(
					newPosition + 2, gift));
		} else {
			holder.layout3.setVisibility(View.GONE);
		}

		// Fourth cell; with 9 gifts, row 2 hides this cell and cells 2 and 3, leaving only gift 8
		// visible.
		if (newPosition + 3 < gifts.size()) {
			GiftItem gift = gifts.get(newPosition + 3);
			imageLoader.displayImage(gift.getImage(),
					holder.image4);
			if (displayMode == 0) {
				holder.nameMoney4.setText(gift.getName());

				holder.beautyValue4.setText(view.getResources().getString(
						R.string.beauty_add)
						+ gift.getBeautyValue());
				holder.moneyValue4.setVisibility(View.VISIBLE);
				holder.moneyValue4.setText(""+gift.getMoney());

				if (gift.getVipLevel() != 0) {
					holder.vipImage4.setVisibility(View.VISIBLE);
					imageLoader.displayImage(
							vipIconResolver.getChatReplayContent(
									gift.getVipLevel(), 0),
							holder.vipImage4);
				} else {
					holder.vipImage4.setVisibility(View.GONE);
				}
			} else if (displayMode == 1) {
				holder.vipImage4.setVisibility(View.GONE);
				holder.nameMoney4.setText(gift.getName());
				holder.beautyValue4.setText(" " + gift.getMoney());
				holder.moneyValue4.setVisibility(View.VISIBLE);
				holder.moneyValue4.setText(view.getResources().getString(
						R.string.service_time_add)
						+ gift.getDesc1());
			}

			holder.layout4.setVisibility(View.VISIBLE);
			holder.layout4.setOnClickListener(new GiftClickListener(
					newPosition + 3, gift));
		} else {
			holder.layout4.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Caches the row container plus, for each of the four cells, its container, gift image, VIP
	 * icon and three text views.
	 */
	private class GiftItemHolder {
		LinearLayout rowLayout;
		
		RelativeLayout layout1;
		ImageView image1;
		ImageView vipImage1;
		TextView nameMoney1;
		TextView beautyValue1;
		TextView moneyValue1;

		RelativeLayout layout2;
		ImageView image2;
		ImageView vipImage2;
		TextView nameMoney2;
		TextView beautyValue2;
		TextView moneyValue2;

		RelativeLayout layout3;
		ImageView image3;
		ImageView vipImage3;
		TextView nameMoney3;
		TextView beautyValue3;
		TextView moneyValue3;

		RelativeLayout layout4;
		ImageView image4;
		ImageView vipImage4;
		TextView nameMoney4;
		TextView beautyValue4;
		TextView moneyValue4;
	}

	/**
	 * Captures the index and gift when the cell is bound and hands both to the owning GiftActivity
	 * on a tap.
	 */
	private class GiftClickListener implements View.OnClickListener {

		private int position;
		private GiftItem gift;

		public GiftClickListener(int position, GiftItem gift) {
			this.position = position;
			this.gift = gift;
		}

		@Override
		public void onClick(View v) {
			activity.onGiftItemClick(position, gift);
		}

	}
}
