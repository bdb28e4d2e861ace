/*
 * Shows ShopItem entries as a grid built from list rows, with four items per row. The adapter
 * counts rows rather than items. Each row view has four fixed slots, which getView fills from the
 * flat list at indices row*4 to row*4+3, and it hides any slot past the end of the list. Slot
 * widths are a quarter of the screen width, computed once in the constructor. A click on a filled
 * slot passes the item's flat index and the item itself to the hosting GiftActivity through
 * onPropItemClick.
 */
package com.alsania.adapter;

import android.content.Context;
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
import com.alsania.model.ShopItem;
import com.alsania.ui.GiftActivity;

import java.util.List;

//道具Adapter
public class GiftAdapter extends BaseAdapter {
	private Context context;
	private List<ShopItem> items;
	ImageLoader img_loader;// 图片加载器
	/**
	 * getChatReplayContent on this object supplies the badge image URL for an item whose VIP level
	 * is nonzero.
	 */
	FoxMessageDao img_urlBuilder;
	GiftActivity activity;// 上下文
	/**
	 * A quarter of the display width in pixels, applied to each slot layout when a row view is
	 * first inflated; a 1080-pixel-wide display gives 270-pixel slots.
	 */
	int columnWidth;
	
	public GiftAdapter(Context context, List<ShopItem> items) {
		this.items = items;
		this.context = context;
		img_loader = ImageLoader.getInstance(context);
		// The context must be a GiftActivity, or this cast throws ClassCastException and the
		// adapter cannot be built.
		activity = (GiftActivity)context;
		columnWidth = activity.getWindowManager()
								.getDefaultDisplay().getWidth() / 4;
		img_urlBuilder = FoxMessageDao.getInstance();
	}

	/**
	 * Replaces the list and asks the list view to redraw, so the row count and slot contents are
	 * recomputed from the new list.
	 */
	public void setItems(List<ShopItem> items){
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Returns rows, not items: the item count divided by four, rounded up. For 10 items, 10/4 is 2
	 * with a remainder, so there are 3 rows; 8 items give exactly 2; a null or empty list gives 0.
	 */
	@Override
	public int getCount() {
		if(items != null && items.size() > 0){
			if(items.size()%4 == 0){
				return items.size()/4;
			}else{
				return items.size()/4+1;
			}
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Views are inflated only once, and recycled views reuse their holder, so each slot's
	 * visibility, texts and listener are set again on every call to clear data from the row the
	 * view showed before.
	 */
	@Override
	public View getView(final int row, View convertView, ViewGroup parent) {
		GiftViewHolder holder = null;
		
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = View.inflate(context, R.layout.gift_list_item1,null);
			holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.gift_list_item);
			holder.layout1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_gift_item_layout1);
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.iv_gift_image1);
			holder.vipImage1 = (ImageView) convertView.findViewById(R.id.iv_vip_image1);
			holder.giftName1 = (TextView) convertView
					.findViewById(R.id.tv_gift_nane_money1);
			holder.beautyValue1 = (TextView) convertView
					.findViewById(R.id.tv_gift_beautyvalue1);
			holder.moneyValue1 = (TextView) convertView
					.findViewById(R.id.tv_gift_moneyvalue1);
			
			holder.layout2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_gift_item_layout2);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.iv_gift_image2);
			holder.vipImage2 = (ImageView) convertView.findViewById(R.id.iv_vip_image2);
			holder.giftName2 = (TextView) convertView
					.findViewById(R.id.tv_gift_nane_money2);
			holder.beautyValue2 = (TextView) convertView
					.findViewById(R.id.tv_gift_beautyvalue2);
			holder.moneyValue2 = (TextView) convertView
					.findViewById(R.id.tv_gift_moneyvalue2);
			
			holder.layout3 = (RelativeLayout) convertView
					.findViewById(R.id.rl_gift_item_layout3);
			holder.image3 = (ImageView) convertView
					.findViewById(R.id.iv_gift_image3);
			holder.vipImage3 = (ImageView) convertView.findViewById(R.id.iv_vip_image3);
			holder.giftName3 = (TextView) convertView
					.findViewById(R.id.tv_gift_nane_money3);
			holder.beautyValue3 = (TextView) convertView
					.findViewById(R.id.tv_gift_beautyvalue3);
			holder.moneyValue3 = (TextView) convertView
					.findViewById(R.id.tv_gift_moneyvalue3);
			
			holder.layout4 = (RelativeLayout) convertView
					.findViewById(R.id.rl_gift_item_layout4);
			holder.image4 = (ImageView) convertView
					.findViewById(R.id.iv_gift_image4);
			holder.vipImage4 = (ImageView) convertView.findViewById(R.id.iv_vip_image4);
			holder.giftName4 = (TextView) convertView
					.findViewById(R.id.tv_gift_nane_money4);
			holder.beautyValue4 = (TextView) convertView
					.findViewById(R.id.tv_gift_beautyvalue4);
			holder.moneyValue4 = (TextView) convertView
					.findViewById(R.id.tv_gift_moneyvalue4);
			
			// Widths are set only on first inflation; a recycled view already carries them.
			holder.layout1.getLayoutParams().width = columnWidth;
			holder.layout2.getLayoutParams().width = columnWidth;
			holder.layout3.getLayoutParams().width = columnWidth;
			holder.layout4.getLayoutParams().width = columnWidth;
			
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		// Flat index of the row's first item; row 2 starts at item 8 and covers items 8 to 11.
		final int position =  row*4;
		// With a single row, row 0 is also the last row, and the top background wins because it is
		// checked first.
		if(row == 0){
			holder.itemContainer.setBackgroundResource(R.drawable.store_vip_top);
		}else if(row == getCount()-1){
			holder.itemContainer.setBackgroundResource(R.drawable.store_vip_bottom);
		}else{
			holder.itemContainer.setBackgroundResource(R.drawable.store_vip_middle);
		}
		
		// A slot is filled only when its index is inside the list; with 10 items, row 2 fills
		// items 8 and 9 and hides the slots for 10 and 11.
		if(position < items.size()){
			ShopItem item1 = items.get(position);
			// A VIP level of 0 means no badge. The badge is hidden explicitly in that case because
			// a recycled view may still show one.
			if(item1.getVipLevel() != 0){
				img_loader.displayImage(img_urlBuilder.getChatReplayContent(item1.getVipLevel(), 0), holder.vipImage1);
				holder.vipImage1.setVisibility(View.VISIBLE);
			}else{
				holder.vipImage1.setVisibility(View.GONE);
			}
			img_loader.displayImage(item1.getImage(), holder.image1);
			// The name and the money are joined by one space. The validity text is the
			// service_time_add string followed by the valid amount and its unit.
			holder.giftName1.setText( item1.getName()
									+ " " + item1.getMoney());
			holder.beautyValue1.setText( context.getString(R.string.service_time_add)
									+ item1.getValid() + item1.getUnit());
			holder.moneyValue1.setVisibility(View.GONE);
			holder.layout1.setVisibility(View.VISIBLE);
			// Each bind creates a listener that captures the flat index and the item, so a click
			// reports what the slot shows now.
			holder.layout1.setOnClickListener(new GiftClickListener(position, item1));
		}else{
			holder.layout1.setVisibility(View.GONE);
		}
		
		// Slots two to four repeat this binding with offsets 1, 2 and 3.
		if(position+1 < items.size()){
			ShopItem item2 = items.get(position+1);
			if(item2.getVipLevel() != 0){
				img_loader.displayImage(img_urlBuilder.getChatReplayContent(item2.getVipLevel(), 0), holder.vipImage2);
				holder.vipImage2.setVisibility(View.VISIBLE);
			}else{
				holder.vipImage2.setVisibility(View.GONE);
			}
			img_loader.displayImage(item2.getImage(), holder.image2);
			holder.giftName2.setText( item2.getName()
									+ " " + item2.getMoney());
			holder.beautyValue2.setText( context.getString(R.string.service_time_add)
									+ item2.getValid() + item2.getUnit());
			holder.moneyValue2.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout2.setOnClickListener(new GiftClickListener(position+1, item2));
		}else{
			holder.layout2.setVisibility(View.GONE);
		}
		
		if(position+2 < items.size()){
			ShopItem item3 = items.get(position+2);
			if(item3.getVipLevel() != 0){
				img_loader.displayImage(img_urlBuilder.getChatReplayContent(item3.getVipLevel(), 0), holder.vipImage3);
				holder.vipImage3.setVisibility(View.VISIBLE);
			}else{
				holder.vipImage3.setVisibility(View.GONE);
			}
			img_loader.displayImage(item3.getImage(), holder.image3);
			holder.giftName3.setText( item3.getName()
									+ " " + item3.getMoney());
			holder.beautyValue3.setText( context.getString(R.string.service_time_add)
									+ item3.getValid() + item3.getUnit());
			holder.moneyValue3.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.VISIBLE);
			holder.layout3.setOnClickListener(new GiftClickListener(position+2, item3));
		}else{
			holder.layout3.setVisibility(View.GONE);
		}
		
		if(position+3 < items.size()){
			ShopItem item4 = items.get(position+3);
			if(item4.getVipLevel() != 0){
				img_loader.displayImage(img_urlBuilder.getChatReplayContent(item4.getVipLevel(), 0), holder.vipImage4);
				holder.vipImage4.setVisibility(View.VISIBLE);
			}else{
				holder.vipImage4.setVisibility(View.GONE);
			}
			img_loader.displayImage(item4.getImage(), holder.image4);
			holder.giftName4.setText( item4.getName()
									+ " " + item4.getMoney());
			holder.beautyValue4.setText( context.getString(R.string.service_time_add)
									+ item4.getValid() + item4.getUnit());
			holder.moneyValue4.setVisibility(View.GONE);
			holder.layout4.setVisibility(View.VISIBLE);
			holder.layout4.setOnClickListener(new GiftClickListener(position+3, item4));
		}else{
			holder.layout4.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches the container and the six views of each slot, so findViewById runs once per inflated
	 * row.
	 */
	private class GiftViewHolder {
		LinearLayout itemContainer;
		RelativeLayout layout1;
		ImageView image1;
		ImageView vipImage1;
		TextView giftName1;
		TextView beautyValue1;
		TextView moneyValue1;
		
		RelativeLayout layout2;
		ImageView image2;
		ImageView vipImage2;
		TextView giftName2;
		TextView beautyValue2;
		TextView moneyValue2;
		
		RelativeLayout layout3;
		ImageView image3;
		ImageView vipImage3;
		TextView giftName3;
		TextView beautyValue3;
		TextView moneyValue3;
		
		RelativeLayout layout4;
		ImageView image4;
		ImageView vipImage4;
		TextView giftName4;
		TextView beautyValue4;
		TextView moneyValue4;
	}

	private class GiftClickListener implements View.OnClickListener {
		private int position;
		private ShopItem gift;

		public GiftClickListener(int position, ShopItem gift) {
			this.position = position;
			this.gift = gift;
		}

		@Override
		public void onClick(View v) {
			activity.onPropItemClick(position, gift);
		}
	}

}
