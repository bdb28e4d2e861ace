/*
 * Shows a titled card with up to three lucky-number entries taken from UserProfile objects, in
 * three fixed slots addressed by parallel id arrays. With a null list, bind hides every slot's
 * texts, markers and the "more" icon, and shows the empty-state text unless flag is true. With a
 * list, it shows the "more" icon, hides the empty-state text and fills the first min(size, 3)
 * slots. The number text comes from getBadge, the validity days from getAge, and getVisits equal
 * to 1 shows the in-use mark.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.show.model.UserProfile;

import java.util.List;

public class CardPrivilegeLuckNumItem extends RelativeLayout{
	/**
	 * The id arrays are parallel: index j in each one names a view of the same slot.
	 */
	private int[] imageIds = new int[] {R.id.iv_card_achievement_image1,R.id.iv_card_achievement_image2,R.id.iv_card_achievement_image3};
	private int[] nameIds = new int[] {R.id.tv_card_achievement_motoingname1,R.id.tv_card_achievement_motoingname2,R.id.tv_card_achievement_motoingname3};
	private int[] priceIds = new int[] {R.id.tv_card_achievement_price1,R.id.tv_card_achievement_price2,R.id.tv_card_achievement_price3};
	private int[] useIds = new int[] {R.id.iv_card_achievement_use1,R.id.iv_card_achievement_use2,R.id.iv_card_achievement_use3};
	private int[] luckNumIds = new int[] {R.id.tv_card_achievement_lucknum1,R.id.tv_card_achievement_lucknum2,R.id.tv_card_achievement_lucknum3};

	private TextView titleText;
	private LinearLayout container;
	private Context context;
	
	public CardPrivilegeLuckNumItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context=context;
	}
	
	public CardPrivilegeLuckNumItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.card_luck_number_layout, this, true);
		container = (LinearLayout) findViewById(R.id.ll_user_card_achievement_image_item);
		titleText = (TextView) findViewById(R.id.iv_user_card_archivement_title);
		this.context=context;
	}
	
	public void bind(String title, List<UserProfile> list, boolean flag){
		titleText.setText(title);
		
		int count = 0;
		if(list!=null){
			count = list.size()<3 ? list.size() : 3;
			// The "more" icon appears for any non-null list, even an empty one. An empty list
			// gives a count of 0, so no slot is touched and the empty-state text keeps its earlier
			// visibility.
			findViewById(R.id.iv_user_card_medal_more).setVisibility(View.VISIBLE);
		}else{
			// Runs once per slot, three times. The empty-state text gets the same visibility on
			// each pass.
			for(int j=0;j<priceIds.length;j++){
				TextView caText = (TextView) findViewById(luckNumIds[j]);
				caText.setVisibility(View.GONE);

				TextView lText = (TextView) findViewById(nameIds[j]);
				lText.setVisibility(View.GONE);
				TextView pText = (TextView) findViewById(priceIds[j]);
				pText.setVisibility(View.GONE);
				ImageView uImage = (ImageView) findViewById(useIds[j]);
				uImage.setVisibility(View.GONE);
				TextView noView = (TextView) findViewById(R.id.tv_card_no_motoring);
				if (flag==true) {
					noView.setVisibility(View.GONE);
				}
				else  {
					noView.setVisibility(View.VISIBLE);
				}
			}
			findViewById(R.id.iv_user_card_medal_more).setVisibility(View.GONE);
		}
		
		for(int i=0;i<count;i++){
			TextView noView = (TextView) findViewById(R.id.tv_card_no_motoring);
			noView.setVisibility(View.GONE);
			ImageView imageView = (ImageView) findViewById(imageIds[i]);
		
			TextView lucknumText=(TextView) findViewById(luckNumIds[i]);
			// Each filled slot's views are hidden first and shown again below. This way the in-use
			// mark stays hidden unless this entry sets it.
			lucknumText.setVisibility(View.GONE);
			
			TextView lasName = (TextView) findViewById(nameIds[i]);
			lasName.setVisibility(View.GONE);

			TextView tPrice = (TextView) findViewById(priceIds[i]);
			tPrice.setVisibility(View.GONE);

			ImageView tUse = (ImageView) findViewById(useIds[i]);
			tUse.setVisibility(View.GONE);

			if(i<count){
				UserProfile info = list.get(i);
				// The slot image is a fixed drawable, not one taken from the data.
				imageView.setBackgroundResource(R.drawable.beautiful_num_item_ing);
				lasName.setText(info.getBadge()+"");
				
				lucknumText.setText(info.getBadge());
				// Typeface.createFromAsset reads the font file from the app's assets on every
				// call, once per filled slot.
				lucknumText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NewRankBoardRankNumberFont.ttf"));
				lucknumText.getPaint().setFakeBoldText(true);
				
				// Example: getAge returning 30 shows "有效期：" followed by 30 in bold red, then "天".
				String price2 = "有效期："+"<b><font color=\"#ff4b45\">"+info.getAge()+"</b>"+"天";
				tPrice.setText(Html.fromHtml(price2));

				lasName.setVisibility(View.VISIBLE);
				lucknumText.setVisibility(View.VISIBLE);
				tPrice.setVisibility(View.VISIBLE);
				if(info.getVisits()==1){
					tUse.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
