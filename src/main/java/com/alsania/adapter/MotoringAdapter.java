/*
 * Fills a grid page with PropItem cells from the item_buy_motoring layout, loading each picture
 * through the ImageLoader and sending a tapped cell's item to the ShowWardDialog's
 * openMotorDialog. Cells are recycled through a holder kept in the view tag. Every cell shows the
 * price-type icon, and its price always runs through the discount; there is no full-price case.
 */
package com.alsania.adapter;

import android.content.Context;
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

public class MotoringAdapter extends BaseAdapter {

	private Context context;
	private List<PropItem> items;	
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	private ShowWardDialog listener;
	
	public MotoringAdapter(ShowWardDialog listener,Context context, List<PropItem> list) {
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
		MotoringViewHolder holder;  
	    if (convertView == null) {  
	        holder = new MotoringViewHolder();  
	        convertView = inflater.inflate(R.layout.item_buy_motoring, null);  
	        holder.pic = (ImageView) convertView.findViewById(R.id.iv_motoring_pic);
	        holder.priceType = (ImageView) convertView.findViewById(R.id.iv_motoring_price_type);
	        holder.days = (TextView) convertView.findViewById(R.id.tv_motoring_days);
	        holder.name = (TextView) convertView.findViewById(R.id.tv_motoring_name);
	        holder.price = (TextView) convertView.findViewById(R.id.tv_motoring_price);
	        convertView.setTag(holder);  
	    } else {  
	    	holder = (MotoringViewHolder)convertView.getTag();  
	    }
	    
	    // 设置数据
	    PropItem item = items.get(position);
	    // The loader is called on every bind, so a recycled cell gets the current item's picture.
	    imageLoader.displayImage(item.picUrl, holder.pic);
	    holder.name.setText(item.name + "");
	    // Overwritten below by the discounted price.
	    holder.price.setText(item.price + "");
	    // The days badge shows only for a non-empty remain; GONE otherwise, which also clears it
	    // from a recycled cell.
	    if (!TextUtils.isEmpty(item.remain)) {
	    	holder.days.setVisibility(View.VISIBLE);
	    	holder.days.setText(item.remain + "");
	    	holder.days.setBackgroundResource(R.drawable.icon_ward_surplus_days);
	    } else {
	    	holder.days.setVisibility(View.GONE);
	    }
	    holder.priceType.setVisibility(View.VISIBLE);
	        	
	    // With discount 100 the value is unchanged (price 120 gives 120*100/100 = 120), while
	    // discount 50 gives 60. renewPrice replaces price whenever remain is set.
	    if (!TextUtils.isEmpty(item.remain)) {
    		int newPrice = item.renewPrice * item.discount / 100;
    		holder.price.setText(newPrice + "");
    	} else {
    		int newPrice = item.price * item.discount / 100;
    		holder.price.setText(newPrice + "");
    	}
	    convertView.setOnClickListener(new MotoringClickListener(item));
		return convertView;
	}
	
	/**
	 * Captures the cell's PropItem and hands it to openMotorDialog on tap.
	 */
	class MotoringClickListener implements View.OnClickListener {
		private PropItem item;
		
		public MotoringClickListener(PropItem item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			listener.openMotorDialog(item);
		}		
	}

	class MotoringViewHolder {
		ImageView pic;
		TextView days;
		TextView name;
		TextView price;
		ImageView priceType;
	}
}
