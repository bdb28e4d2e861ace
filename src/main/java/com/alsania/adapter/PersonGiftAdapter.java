/*
 * Shows a person's gifts as a list of rows, four gifts per row. getCount works out the number of
 * rows from the gift list and keeps it in columnCount. getView fills the four cells of a row from
 * the flat list at positions row*4 to row*4+3 and hides the cells past the end. Tapping a cell
 * opens showGiftDialog for that cell's gift, which shows its picture, name, price and value lines.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.GiftItem;
import com.alsania.view.BaseDialog;

import java.util.ArrayList;

public class PersonGiftAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the row count. setGifts and getCount both set it, and getCount returns it.
	 */
	private int columnCount;

	private ArrayList<GiftItem> gifts;
	private ImageLoader imageLoader;

	public PersonGiftAdapter(Context context, ArrayList<GiftItem> gifts) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		this.gifts = gifts;
	}

	/**
	 * Indexes the flat gift list directly, not by row.
	 */
	public GiftItem getGift(int postion) {
		return gifts.get(postion);
	}

	/**
	 * 礼物详情弹出框
	 */
	public void showGiftDialog(GiftItem gift){
		// Reuses a prop-detail layout: the gold, renewal and buy widgets are hidden, and one
		// description text shows price, beauty value and wealth value on three lines. baseDialog
		// is final so the close button's listener can cancel it.
		final BaseDialog  baseDialog = new BaseDialog();
		View contentView= View.inflate(context, R.layout.show_prop_dialog, null);
		ImageView giftImage=(ImageView) contentView.findViewById(R.id.iv_show_prop_pic);
		imageLoader.displayImage(gift.getImage(), giftImage);
		TextView giftName = (TextView) contentView.findViewById(R.id.tv_content);
		giftName.setText(gift.getName());
		TextView money = (TextView) contentView.findViewById(R.id.tv_show_prop_gold);
		money.setVisibility(View.GONE);
		TextView day = (TextView) contentView.findViewById(R.id.tv_show_prop_renewals);
		day.setVisibility(View.GONE);
		TextView descr=(TextView) contentView.findViewById(R.id.show_prop_descr);
		descr.setText("价格"+gift.getMoney()+"\n"+context.getString(R.string.beauty_add)+gift.getBeautyValue()+"\n秀钻:"+gift.getWealthValue());
		descr.setGravity(Gravity.CENTER_HORIZONTAL);
		Button buyButton = (Button) contentView.findViewById(R.id.bt_buy);
		buyButton.setVisibility(View.GONE);
		contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				baseDialog.cancel();
			}
		});
		baseDialog.showDialog(context, contentView, 1, Gravity.CENTER, R.style.anim_sclae_inout_style);
	}
	
	public void setGifts(ArrayList<GiftItem> gifts) {
		this.gifts = gifts;
		if(gifts != null){
			// One to three gifts give one row; otherwise the count is size/4 without rounding, so
			// 0 gifts give 0 and 10 give 2. getCount recomputes the value with rounding up the
			// next time the list is counted.
			if (gifts.size() > 0 && gifts.size() < 4) {
				columnCount = 1;
			} else {
				columnCount = gifts.size() / 4;
			}
		}
	}

	/**
	 * Binds one gift to a cell. Cells are recycled, so getView creates a new listener on each bind
	 * to keep a tap pointing at the gift now shown.
	 */
	private class GiftClickListener implements View.OnClickListener {
		private GiftItem gift;

		public GiftClickListener(GiftItem gift) {
			this.gift = gift;
		}

		@Override
		public void onClick(View v) {
			showGiftDialog(gift);
		}

	}
	@Override
	public int getCount() {
		// A null list is replaced by an empty one, so later getView and getGift calls do not see
		// null; no rows are reported.
		if (gifts == null) {
			gifts = new ArrayList<GiftItem>();
			return 0;
		}else{
			// 如果大于四个则根据四个来计算有多少行
			if(gifts != null){
				// Four gifts a row, the last row partly filled, e.g. 10 gifts give 3 rows.
				if (gifts.size() < 4) {
					// Fewer than four gifts, including none, still give one row. With an empty
					// list, getView hides all four cells of that row.
					columnCount = 1;
				} else {
					columnCount = (gifts.size() + 3) / 4;
				}
			}
		}

		return columnCount;

	}

	@Override
	public Object getItem(int position) {
		return getGift(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder;

		// The row is inflated against the parent without attaching it. The holder caches the cells
		// so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.person_gift_item, parent, false);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.pserson_gift_bg);
			holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout1);
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image1);
			holder.count1 = (TextView) convertView
					.findViewById(R.id.rank_itme_num1);
			holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout2);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image2);
			holder.count2 = (TextView) convertView
					.findViewById(R.id.rank_itme_num2);
			holder.layout3 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout3);
			holder.image3 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image3);
			holder.count3 = (TextView) convertView
					.findViewById(R.id.rank_itme_num3);
			holder.layout4 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout4);
			holder.image4 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image4);
			holder.count4 = (TextView) convertView
					.findViewById(R.id.rank_itme_num4);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}

		// Row 2 covers gifts 8 to 11. With 10 gifts, indexes 10 and 11 fail this kind of test, so
		// cells 3 and 4 go GONE instead of keeping a recycled row's old gift.
		if (position * 4 < gifts.size()) {
			GiftItem gift = gifts.get(position*4);
			holder.layout1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(gift.getImage(),holder.image1 );
			if (gift.getConsumerNum() == 0) {
				holder.count1.setText("0次");
			} else {
				holder.count1.setText(gift.getConsumerNum() + "次");
			}
			// The listener is replaced on every bind, so a recycled cell opens the dialog for its
			// current gift.
			holder.layout1.setOnClickListener(new GiftClickListener(gift));
		}else {
			holder.layout1.setVisibility(View.GONE);
		}

		if (position * 4 + 1 < gifts.size()) {
			GiftItem gift = gifts.get(position * 4 + 1);
			holder.layout2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(gift.getImage(),holder.image2 );
			if (gift.getConsumerNum() == 0) {
				holder.count2.setText("0次");
			} else {
				holder.count2.setText(gift.getConsumerNum() + "次");
			}
			holder.layout2.setOnClickListener(new GiftClickListener(gift));
		}else {
			holder.layout2.setVisibility(View.GONE);
		}

		if (position * 4 + 2 < gifts.size()) {
			GiftItem gift = gifts.get(position * 4 + 2);
			holder.layout3.setVisibility(View.VISIBLE);
			imageLoader.displayImage(gift.getImage(),holder.image3 );
			if (gift.getConsumerNum() == 0) {
				holder.count3.setText("0次");
			} else {
				holder.count3.setText(gift.getConsumerNum() + "次");
			}
			holder.layout3.setOnClickListener(new GiftClickListener(gift));
		}else {
			holder.layout3.setVisibility(View.GONE);
		}

		if (position * 4 + 3 < gifts.size()) {
			GiftItem gift = gifts.get(position * 4 + 3);
			holder.layout4.setVisibility(View.VISIBLE);
			imageLoader.displayImage(gift.getImage(),holder.image4 );
			if (gift.getConsumerNum() == 0) {
				holder.count4.setText("0次");
			} else {
				holder.count4.setText(gift.getConsumerNum() + "次");
			}
			holder.layout4.setOnClickListener(new GiftClickListener(gift));
		}else {
			holder.layout4.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * Caches the row background and, for each of the four cells, its layout, image and count text.
	 */
	private class GiftViewHolder {
		LinearLayout rowLayout;
		RelativeLayout layout1,layout2,layout3,layout4;
		ImageView image1,image2,image3,image4;
		TextView count1,count2,count3,count4;
	}
}
