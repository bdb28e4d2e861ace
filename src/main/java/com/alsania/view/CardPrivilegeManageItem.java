/*
 * Shows a titled card of up to three managed entries in fixed slots, each with an image loaded
 * from a URL, a name text and a use marker. With a null list, bind hides the name texts, shows all
 * three markers, hides the "more" icon, and shows the empty-state text unless flag is true. With a
 * list, it shows the "more" icon, hides the empty-state text and fills the first min(size, 3)
 * slots, switching each filled slot's marker background to card_privilege_manage.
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
import com.alsania.show.model.UserProfile;

import java.util.List;

public class CardPrivilegeManageItem extends RelativeLayout{
	private int[] imageIds = new int[] {R.id.iv_ward_card_achievement_image1,R.id.iv_ward_card_achievement_image2,R.id.iv_ward_card_achievement_image3};
	private int[] nameIds = new int[] {R.id.tv_ward_card_achievement_motoingname1,R.id.tv_ward_card_achievement_motoingname2,R.id.tv_ward_card_achievement_motoingname3};
	private int[] useIds = new int[] {R.id.iv_ward_card_achievement_use1,R.id.iv_ward_card_achievement_use2,R.id.iv_ward_card_achievement_use3};
	
	private TextView titleText;
	private LinearLayout container;
	
	public CardPrivilegeManageItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CardPrivilegeManageItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.card_manage_layout, this, true);
		container = (LinearLayout) findViewById(R.id.ll_ward_card_achievement_image_item);
		titleText = (TextView) findViewById(R.id.iv_ward_card_archivement_title);
	}
	
	public void bind(String title, List<UserProfile> list, boolean flag){
		titleText.setText(title);
		
		int count = 0;
		if(list!=null){
			// The "more" icon is shown for any non-null list, including an empty one, which fills
			// no slots.
			count = list.size()<3 ? list.size() : 3;
			findViewById(R.id.iv_ward_user_card_medal_more).setVisibility(View.VISIBLE);
		}else{
			for(int j=0;j<nameIds.length;j++){
				TextView lText = (TextView) findViewById(nameIds[j]);
				lText.setVisibility(View.GONE);
				ImageView uImage = (ImageView) findViewById(useIds[j]);
				// With no data, the markers are made visible with whatever background they already
				// had.
				uImage.setVisibility(View.VISIBLE);

				TextView noView = (TextView) findViewById(R.id.tv_card_no_motoring);
				if (flag==true) {
					noView.setVisibility(View.GONE);
				}
				else  {
					noView.setVisibility(View.VISIBLE);
				}
			}
			findViewById(R.id.iv_ward_user_card_medal_more).setVisibility(View.GONE);
		}
		
		for(int i=0;i<count;i++){
			TextView noView = (TextView) findViewById(R.id.tv_card_no_motoring);
			noView.setVisibility(View.GONE);
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
			ImageView useImage = (ImageView) findViewById(useIds[i]);
			useImage.setBackgroundResource(R.drawable.card_privilege_manage_use);
			useImage.setVisibility(View.GONE);

			TextView uText = (TextView) findViewById(nameIds[i]);
			uText.setVisibility(View.GONE);

			if(i<count){
				UserProfile info = list.get(i);
				// The image URL comes from getName and the label text from getAvatar.
				ImageLoader.getInstance(getContext()).displayImage(info.getName(), imageView);
				uText.setText(info.getAvatar());

				// This replaces the background set at the top of the iteration, so every filled
				// slot shows card_privilege_manage.
				useImage.setBackgroundResource(R.drawable.card_privilege_manage);

				uText.setVisibility(View.VISIBLE);
				useImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
