/*
 * Binds each PropItem of a list into a row of the item_buy_beautifulnum layout, and hands a tapped
 * row's item to the ShowWardDialog's confirmNumberPurchase. getView reuses rows through a holder
 * kept in the view tag, so every branch that changes a colour, visibility or background has a
 * matching branch that sets it back. Each row shows the list price as its cost price and greys out
 * items whose remainOther is set. It also replaces the shown price with a discounted one unless
 * discount is 100.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.PropItem;
import com.alsania.view.ShowWardDialog;

import java.util.List;

public class BeautifulNumAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; getCount and getView read it on each call, so changes appear
	 * once the adapter is told its data changed.
	 */
	private List<PropItem> items;	
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	private ShowWardDialog listener;

	public BeautifulNumAdapter(ShowWardDialog listener,Context context, List<PropItem> list) {
		this.listener=listener;
		this.context = context;
		this.items = list;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and kept in the tag, so a recycled convertView
		// skips the findViewById calls.
		BeautifulNumViewHolder holder;  
	    if (convertView == null) {  
	        holder = new BeautifulNumViewHolder();  
	        convertView = inflater.inflate(R.layout.item_buy_beautifulnum, null);  
	        holder.pic = (ImageView) convertView.findViewById(R.id.iv_motoring_pic);
	        holder.buyTag = (ImageView) convertView.findViewById(R.id.tv_buied_beautinum);
	        holder.priceType = (ImageView) convertView.findViewById(R.id.iv_motoring_price_type);
	        holder.days = (TextView) convertView.findViewById(R.id.tv_motoring_days);
	        holder.name = (TextView) convertView.findViewById(R.id.tv_motoring_name);
	        holder.price = (TextView) convertView.findViewById(R.id.tv_motoring_price);
	        holder.costPrice=(TextView) convertView.findViewById(R.id.tv_beautifulnum_cost_price);
			holder.costPrice2=(TextView) convertView.findViewById(R.id.tv_beautifulnum_cost_price2);
			holder.duration=(TextView) convertView.findViewById(R.id.tv_beautifulnum_days);
			holder.duration1=(TextView) convertView.findViewById(R.id.tv_beautifulnum_days1);
			holder.duration3=(TextView) convertView.findViewById(R.id.tv_beautifulnum_days3);
	        convertView.setTag(holder);  
	    } else {  
	    	holder = (BeautifulNumViewHolder)convertView.getTag();  
	    }
	    
	    // 设置数据
	    PropItem item = items.get(position);
	    holder.name.setText(item.name + "");
	    // This text is provisional: both branches of the discount block below overwrite price.
	    holder.price.setText(item.price + "");
	    // costPrice keeps the undiscounted list price even when the discount block changes price.
	    holder.costPrice.setText(item.price+"");
	    holder.duration.setText(item.duration+"");	    
	    // A non-empty remain shows the days badge here, and further down it makes the discount use
	    // renewPrice instead of price.
	    if (!TextUtils.isEmpty(item.remain)) {
	    	holder.days.setText(item.remain + "");
	    	holder.days.setBackgroundResource(R.drawable.icon_ward_surplus_days);
	    	holder.days.setVisibility(View.VISIBLE);
	    } else {
	    	holder.days.setVisibility(View.GONE);
	    }
	    // A non-empty remainOther greys the text, puts the beautiful_num_buy_other drawable behind
	    // the picture and shows buyTag.
	    if(!TextUtils.isEmpty(item.remainOther)){
	    	holder.name.setTextColor(Color.parseColor("#999999"));
	    	holder.pic.setBackgroundResource(R.drawable.beautiful_num_buy_other);
	    	holder.buyTag.setVisibility(View.VISIBLE);
	    	holder.duration.setTextColor(Color.parseColor("#999999"));
	    	holder.duration1.setTextColor(Color.parseColor("#999999"));
	    	holder.duration3.setTextColor(Color.parseColor("#999999"));
	    	holder.costPrice.setTextColor(Color.parseColor("#999999"));
	    	holder.costPrice2.setTextColor(Color.parseColor("#999999"));
	    } else {
	    	// Otherwise the row looks as the layout has it. price is never greyed, so its colour
	    	// is the plain one that a recycled bought row takes back.
	    	holder.name.setTextColor(holder.price.getTextColors());
	    	// Resource 0 clears the background that a greyed row may have left on this recycled
	    	// view.
	    	holder.pic.setBackgroundResource(0);
	    	holder.buyTag.setVisibility(View.GONE);
	    	holder.duration.setTextColor(holder.price.getTextColors());
	    	holder.duration1.setTextColor(holder.price.getTextColors());
	    	holder.duration3.setTextColor(holder.price.getTextColors());
	    	holder.costPrice.setTextColor(holder.price.getTextColors());
	    	holder.costPrice2.setTextColor(holder.price.getTextColors());
	    }	    		
	    // At 100 the plain price is shown and the price-type icon is INVISIBLE, which keeps its
	    // space so the row layout does not shift.
	    if (item.discount == 100) {
	    	holder.priceType.setVisibility(View.INVISIBLE);
	    	holder.price.setText(item.price + "");
	    } else {
	    	holder.priceType.setVisibility(View.VISIBLE);
	    	if (!TextUtils.isEmpty(item.remain)) {
	    		// Integer math truncates: renewPrice 300 at discount 85 gives 300*85/100 = 255,
	    		// while 99 at 85 gives 8415/100 = 84.
	    		int newPrice = item.renewPrice * item.discount / 100;
	    		holder.price.setText(newPrice + "");
	    	} else {
	    		int newPrice = item.price * item.discount / 100;
	    		holder.price.setText(newPrice + "");
	    	}
	    	
	    }	    
	    // A new listener is set on each bind, so a recycled row reports the item now at this
	    // position, not the one it last showed.
	    convertView.setOnClickListener(new BeautifulNumClickListener(item));
		return convertView;
	}
	 
	/**
	 * Captures the row's PropItem and passes it to the dialog's confirmNumberPurchase when the row
	 * is tapped.
	 */
	class BeautifulNumClickListener implements View.OnClickListener {
		private PropItem item;
		
		public BeautifulNumClickListener(PropItem item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			listener.confirmNumberPurchase(item);
		}		
	}

	/**
	 * Per-row cache of the views found in the layout, stored in the row's tag.
	 */
	class BeautifulNumViewHolder {
		ImageView pic;
		TextView days;
		TextView name;
		TextView price;
		ImageView buyTag;
		ImageView priceType;
		TextView costPrice;
		TextView costPrice2;
		TextView duration;
		TextView duration1;
		TextView duration3;
	}
}
