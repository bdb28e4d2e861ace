/*
 * Shows a title and a row of up to five medal images in fixed slots, filled either from a Medal
 * list or from a JSON array of image URLs. Both setImages overloads cap the count at five, load
 * slot i from entry i, and hide every slot past the count. A null list hides all five slots.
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
import com.alsania.model.Medal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CardAchivementImageItem extends RelativeLayout{
	/**
	 * The slot views, in display order. Entry i of the data is always shown in the view at index
	 * i.
	 */
	private int[] imageIds = new int[] {R.id.iv_card_achievement_image1,R.id.iv_card_achievement_image2,R.id.iv_card_achievement_image3,R.id.iv_card_achievement_image4,R.id.iv_card_achievement_image5};
	private TextView titleText;
	private LinearLayout imageContainer;
	
	public CardAchivementImageItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CardAchivementImageItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.card_achivement_image_item_layout, this, true);
		imageContainer = (LinearLayout) findViewById(R.id.ll_user_card_achievement_image_item);
		titleText = (TextView) findViewById(R.id.iv_user_card_archivement_title);
	}
	
	public void setImages(String title, List<Medal> list){
		titleText.setText(title);
		
		int count = 0;
		if(list!=null){
			// Example: seven medals give a count of 5, and the last two are ignored. Two medals
			// leave slots 3 to 5 hidden.
			count = list.size()<5 ? list.size() : 5;
		}
		
		for(int i=0;i<5;i++){
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			if(i<count){
				Medal info = list.get(i);
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(getContext()).displayImage(info.getImage(), imageView);
			}else{
				// Unused slots are hidden. Used slots are made visible again, so a later
				// call with more entries shows a slot hidden earlier.
				imageView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setImages(String title, JSONArray list){
		titleText.setText(title);
		
		int count = 0;
		if(list!=null){
			count = list.length()<5 ? list.length() : 5;
		}
		
		for(int i=0;i<5;i++){
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			if(i<count){
				String url = null;
				try {
					// If getString throws, url stays null, yet the slot is still made visible and
					// displayImage receives null.
					url = list.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(getContext()).displayImage(url, imageView);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}
	}
}
