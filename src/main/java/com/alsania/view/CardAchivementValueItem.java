/*
 * Shows one achievement category: a title, an optional level label with a divider, the rank, a
 * value line and the points still needed for the next level. All of these are read from a
 * JSONObject by key. For the title "财力值", the value line shows the passed luxury_value in red when
 * canClick is true and is hidden when it is false. Other titles show the object's current_value
 * instead. A null object hides everything but the title.
 */
package com.alsania.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;

import org.json.JSONObject;

public class CardAchivementValueItem extends RelativeLayout{
	private TextView titleText,levelText,rankText,valueText,riseText;
	private JSONObject data;
	private ImageView septationLine,arrow;
	
	public CardAchivementValueItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CardAchivementValueItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		LayoutInflater.from(context).inflate(R.layout.card_archivement_value_item_layout, this, true);
		titleText = (TextView) findViewById(R.id.iv_user_card_archivement_title);
		septationLine = (ImageView) findViewById(R.id.iv_user_card_medal_septation_line);
		arrow=(ImageView) findViewById(R.id.user_card_medal_arrow);
		levelText = (TextView) findViewById(R.id.tv_user_card_archivement_level);
		rankText = (TextView) findViewById(R.id.tv_user_card_achivement_text1);
		valueText = (TextView) findViewById(R.id.tv_user_card_achivement_text2);
		riseText = (TextView) findViewById(R.id.tv_user_card_achivement_text3);
	}
	
	public void bind(String title, JSONObject object,int luxury_value,boolean canClick){
		titleText.setText(title);
		data = object;
		
		if(data!=null){
			// optString returns "" for a missing key, so the equals("") test is what hides the
			// level label and divider.
			String sign = data.optString("title");
			if(sign!=null && !sign.equals("")){
				levelText.setText(sign);
				levelText.setVisibility(View.VISIBLE);
				septationLine.setVisibility(View.VISIBLE);
			}else{
				levelText.setVisibility(View.GONE);
				septationLine.setVisibility(View.GONE);
			}
			
			String rankNumber = data.optString("rank");
			// The rank goes in as-is, so a missing "rank" key leaves an empty gap between the
			// fixed words.
			CharSequence rankString = "当前排名为"+rankNumber+"名";
			rankText.setText(rankString);
			rankText.setVisibility(View.VISIBLE);
			// The arrow is hidden in every branch that has data.
			arrow.setVisibility(View.GONE);
					
			if(title.equals("财力值")&&canClick==true){
       			// Here the displayed value comes from the luxury_value argument, not from the JSON
       			// object.
       			String value = "当前秀币余额为<b><font color=\"#ff0000\">"+luxury_value+"</b>";
       			CharSequence valueString = Html.fromHtml(value);
       			valueText.setText(valueString);
       			valueText.setVisibility(View.VISIBLE);
			}
			else if(title.equals("财力值") && canClick==false){
				arrow.setVisibility(View.GONE);
				valueText.setVisibility(View.GONE);
			}else{
				String value = data.optString("current_value");
				String valueString = "当前分值为"+value+"分";
				valueText.setText(valueString);
				valueText.setVisibility(View.VISIBLE);
			}
			
			String rise = data.optString("rise_value");
			if(rise!=null && !rise.equals("")){
				String riseString = "到达下个等级还差"+rise+"分";
				riseText.setText(riseString);
				riseText.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the line's space when nothing is left to reach.
				riseText.setVisibility(View.INVISIBLE);
			}
		}else{
			// With no data, only the divider collapses. The text views keep their space while
			// hidden.
			septationLine.setVisibility(View.GONE);
			levelText.setVisibility(View.INVISIBLE);
			rankText.setVisibility(View.INVISIBLE);
			valueText.setVisibility(View.INVISIBLE);
			riseText.setVisibility(View.INVISIBLE);
		}
	}
}
