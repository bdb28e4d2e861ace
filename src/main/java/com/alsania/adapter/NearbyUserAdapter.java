/*
 * Lays out a PersonInfo list four to a row, each cell showing a room cover, a distance and a
 * gender sign, and opens CardActivity with the cell's room id on tap. The constructor measures the
 * screen once to size square cells. getCount turns the user count into rows, and getView maps row
 * position p to users 4p to 4p+3, hiding cells past the end. Views are recycled through a holder
 * in the row tag, and each shown cell's text, image and listener are set on every bind.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.PersonInfo;
import com.alsania.ui.CardActivity;
import com.alsania.view.CustomTextView;

import java.util.List;

public class NearbyUserAdapter extends BaseAdapter {
	
	private Context context;
	private List<PersonInfo> items;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	/**
	 * Square cell sizes shared by every row; the first column has no left margin and the others
	 * do.
	 */
	LinearLayout.LayoutParams firstParams;
	LinearLayout.LayoutParams otherParams;
	
	public NearbyUserAdapter(Context context, List<PersonInfo> items) {
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/** 计算屏幕图片尺寸 */
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.album_margin);
		// Four columns plus three gaps fill the width: with a 1080-pixel display and a 12-pixel
		// margin, each cell is (1080 - 36) / 4 = 261 pixels square.
		int columnWidth = (wm.getDefaultDisplay().getWidth() - margin * 3) / 4;
		
		firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT); 
		firstParams.width = columnWidth;
		firstParams.height = columnWidth;
		firstParams.topMargin = margin;
		
		otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT); 
		otherParams.width = columnWidth;
		otherParams.height = columnWidth;
		otherParams.topMargin = margin;
		// Only the non-first cells get a left margin, which makes the three gaps between four
		// columns.
		otherParams.leftMargin = margin;
	}
	
	@Override
	public int getCount() {
		int count = items.size();
		// Counts rows, not users, as the ceiling of count/4: 10 users give 3 rows, 8 give 2, and
		// an empty list gives 0.
		return count % 4 == 0 ? count / 4 : count / 4 + 1;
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
		NearbyUserViewHolder holder;
		if (convertView == null) {  
	        holder = new NearbyUserViewHolder();  
	        convertView = inflater.inflate(R.layout.nearby_lv_item, null);
	        holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_card_photo1); 
	        holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_card_photo2); 
	        holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_card_photo3); 
	        holder.photo4 = (ImageView) convertView.findViewById(R.id.iv_card_photo4);
	        
	        holder.name1 = (CustomTextView) convertView.findViewById(R.id.tv_user1);           
	        holder.name2 = (CustomTextView) convertView.findViewById(R.id.tv_user2);  
	        holder.name3 = (CustomTextView) convertView.findViewById(R.id.tv_user3);           
	        holder.name4 = (CustomTextView) convertView.findViewById(R.id.tv_user4);
	        
	        holder.gender1 = (CustomTextView) convertView.findViewById(R.id.tv_user1_gender);
		    holder.gender2 = (CustomTextView) convertView.findViewById(R.id.tv_user2_gender);  
		    holder.gender3 = (CustomTextView) convertView.findViewById(R.id.tv_user3_gender);
		    holder.gender4 = (CustomTextView) convertView.findViewById(R.id.tv_user4_gender);
		    
		    holder.container1 = (RelativeLayout) convertView.findViewById(R.id.rl_user1);  
		    holder.container2 = (RelativeLayout) convertView.findViewById(R.id.rl_user2);  
		    holder.container3 = (RelativeLayout) convertView.findViewById(R.id.rl_user3); 
		    holder.container4 = (RelativeLayout) convertView.findViewById(R.id.rl_user4);
		    
		    // 设置容器大小
		    holder.container1.setLayoutParams(firstParams);
		    holder.container2.setLayoutParams(otherParams);
		    holder.container3.setLayoutParams(otherParams);
		    holder.container4.setLayoutParams(otherParams);
		    
	        convertView.setTag(holder);  
	    } else {  
	    	holder = (NearbyUserViewHolder)convertView.getTag();  
	    }
		
		int maleColor = Color.parseColor("#2a92fd");
		int femaleColor = Color.parseColor("#ff85b6");
		// First user of this row: with 10 users, row 2 starts at index 8, so cells 1 and 2 show
		// users 8 and 9 and cells 3 and 4 are hidden.
		int index = position * 4;
		// 第一个item总是可以显示
		if (index < items.size()) {
			PersonInfo user = items.get(index); 
			holder.container1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getRoomCover(), holder.photo1);
			// A getOnlineCount of 2 picks the ♀ sign and femaleColor; any other value picks ♂ and
			// maleColor. The name field shows getCalValue followed by "km ".
			if (user.getOnlineCount() == 2) {
				holder.name1.setText(user.getCalValue() + "km ");
				holder.gender1.setText("♀");
				holder.gender1.setTextColor(femaleColor);
			} else {
				holder.name1.setText(user.getCalValue() + "km ");
				holder.gender1.setText("♂");
				holder.gender1.setTextColor(maleColor);
			}
			
			 // The listener is replaced on each bind, so a recycled cell opens the room of the
			 // user it now shows.
			 holder.container1.setOnClickListener(new NearbyUserClickListener(user.getRoomId()));
		} else {
			// Hides a cell past the list end; this is needed because a recycled row may have shown
			// all four.
			holder.container1.setVisibility(View.GONE);
		}
		// 第二个item
		if (index + 1 < items.size()) {
			PersonInfo user = items.get(index + 1); 
			holder.container2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getRoomCover(), holder.photo2);
			if (user.getOnlineCount() == 2) {
				holder.name2.setText(user.getCalValue() + "km ");
				holder.gender2.setText("♀");
				holder.gender2.setTextColor(femaleColor);
			} else {
				holder.name2.setText(user.getCalValue() + "km ");
				holder.gender2.setText("♂");
				holder.gender2.setTextColor(maleColor);
			}
			
			holder.container2.setOnClickListener(new NearbyUserClickListener(user.getRoomId()));
		} else {
			holder.container2.setVisibility(View.GONE);
		}
		
		// 第三个item
		if (index + 2 < items.size()) {
			PersonInfo user = items.get(index + 2);
			holder.container3.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getRoomCover(), holder.photo3);
			if (user.getOnlineCount() == 2) {
				holder.name3.setText(user.getCalValue() + "km ");
				holder.gender3.setText("♀");
				holder.gender3.setTextColor(femaleColor);
			} else {
				holder.name3.setText(user.getCalValue() + "km ");
				holder.gender3.setText("♂");
				holder.gender3.setTextColor(maleColor);
			}
			
			holder.container3.setOnClickListener(new NearbyUserClickListener(user.getRoomId()));
		} else {
			holder.container3.setVisibility(View.GONE);
		}
		
		// 第四个item
		if (index + 3 < items.size()) {
			PersonInfo user = items.get(index + 3);
			holder.container4.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getRoomCover(), holder.photo4);
			if (user.getOnlineCount() == 2) {
				holder.name4.setText(user.getCalValue() + "km ");
				holder.gender4.setText("♀");
				holder.gender4.setTextColor(femaleColor);
			} else {
				holder.name4.setText(user.getCalValue() + "km ");
				holder.gender4.setText("♂");
				holder.gender4.setTextColor(maleColor);
			}
			
			holder.container4.setOnClickListener(new NearbyUserClickListener(user.getRoomId()));
		} else {
			holder.container4.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class NearbyUserViewHolder {
		ImageView photo1;
		ImageView photo2;
		ImageView photo3;
		ImageView photo4;
		CustomTextView name1;
		CustomTextView name2;
		CustomTextView name3;
		CustomTextView name4;
		CustomTextView gender1;
		CustomTextView gender2;
		CustomTextView gender3;
		CustomTextView gender4;
		
		RelativeLayout container1;
		RelativeLayout container2;
		RelativeLayout container3;
		RelativeLayout container4;
	}
	
	/**
	 * Carries the value taken from getRoomId and passes it as the "id" extra to CardActivity.
	 */
	private class NearbyUserClickListener implements View.OnClickListener {
		private int userId;
		
		public NearbyUserClickListener(int userId) {
			this.userId = userId;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CardActivity.class);
			intent.putExtra("id", userId);
			context.startActivity(intent);
		}
		 
	}
	
}
