/*
 * One row of an army assembly feed, inflated into this layout, that binds an ArmyMassInfo into one
 * of two text pairs. Type 1 shows an assembly call with the sender's avatar, rounded by
 * MassImageListener, and a tappable mass button. Types 2 and 3 run identical code and show a grey
 * date-and-message line under a pink title, with the type icon. Setting the unused pair INVISIBLE
 * rather than GONE keeps its space in the layout. Any other type value changes nothing, so the row
 * keeps what it showed before.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ArmyMassInfo;
import com.alsania.utils.DateFormatter;
import com.alsania.utils.Utils;

public class ArmyMassDataItem extends RelativeLayout{
	private TextView nameText,nameText2,dataText,dataText2,massText;
	private ImageView tipIcon,typeIcon;
	private Context context;
	
	public ArmyMassDataItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ArmyMassDataItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context=context;
		
		// attachToRoot is true, so the inflated views become children of this item and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.army_mass_data_layout, this, true);
		nameText = (TextView) findViewById(R.id.tv_army_mass_name);
		nameText2 = (TextView) findViewById(R.id.tv_army_mass_name2);
		dataText = (TextView) findViewById(R.id.tv_army_mass_data);
		dataText2 = (TextView) findViewById(R.id.tv_army_mass_data2);
		massText = (TextView) findViewById(R.id.tv_army_mass);
		tipIcon = (ImageView) findViewById(R.id.iv_army_mass_tip);
		typeIcon = (ImageView) findViewById(R.id.iv_army_mass_type);
	}
	
	public void bind(ArmyMassInfo info,OnClickListener onClickListener){
		String nameStr=null,dateStr=null;
		String nameStr2=null,dateStr2=null;
		ImageLoader mImageLoader = ImageLoader.getInstance(getContext());
		if(info.getType()==1){
			// The date line and room line are HTML strings with inline font colors, and they are
			// rendered through Html.fromHtml further down.
			dateStr=DateFormatter.formatMonthDayTime(info.getMassDate())+" <font color=\"#ff3380\">"+info.getManagerNickName()+"</font>"+context.getResources().getString(R.string.army_mass_send_mass);
			nameStr=context.getResources().getString(R.string.army_assemble_at)+"<font color=\"#ff639a\">"+info.getNickName()+"("+info.getRoomId()+")</font>"+context.getResources().getString(R.string.army_assemble_room);
			// The avatar is set by the listener's callback, which draws a rounded copy, rather
			// than by the loader writing the bitmap directly.
			mImageLoader.displayShowImage(info.getAvatar(),tipIcon,new MassImageListener(tipIcon));
			massText.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
			nameText2.setVisibility(View.INVISIBLE);
			dataText.setVisibility(View.VISIBLE);
			dataText2.setVisibility(View.INVISIBLE);

			dataText.setText(Html.fromHtml(dateStr));
			nameText.setText(Html.fromHtml(nameStr));
			// The tag carries the bound info, so the shared click listener can tell from the
			// clicked view which assembly was tapped.
			massText.setTag(info);
			massText.setOnClickListener(onClickListener);
			typeIcon.setVisibility(View.GONE);
			tipIcon.setVisibility(View.VISIBLE);
		}else if(info.getType()==2){
			dateStr2="<font color=\"#8b8b8b\">"+DateFormatter.formatMonthDayTime(info.getMassDate())+" "+info.getMessage()+"</font>";
			nameStr2="<font color=\"#ff639a\">"+info.getTitle()+"</font>";
			
			massText.setVisibility(View.GONE);
			typeIcon.setVisibility(View.VISIBLE);
			tipIcon.setVisibility(View.GONE);
			
			nameText.setVisibility(View.INVISIBLE);
			nameText2.setVisibility(View.VISIBLE);
			dataText.setVisibility(View.INVISIBLE);
			dataText2.setVisibility(View.VISIBLE);
			
			dataText2.setText(Html.fromHtml(dateStr2));
			nameText2.setText(Html.fromHtml(nameStr2));
		}else if(info.getType()==3){
			dateStr2="<font color=\"#8b8b8b\">"+DateFormatter.formatMonthDayTime(info.getMassDate())+" "+info.getMessage()+"</font>";
			nameStr2="<font color=\"#ff639a\">"+info.getTitle()+"</font>";
			
			massText.setVisibility(View.GONE);
			typeIcon.setVisibility(View.VISIBLE);
			tipIcon.setVisibility(View.GONE);
			
			nameText.setVisibility(View.INVISIBLE);
			nameText2.setVisibility(View.VISIBLE);
			dataText.setVisibility(View.INVISIBLE);
			dataText2.setVisibility(View.VISIBLE);
			
			dataText2.setText(Html.fromHtml(dateStr2));
			nameText2.setText(Html.fromHtml(nameStr2));
		}
	}
	
	/**
	 * Sets the rounded form of each loaded bitmap on its ImageView. Errors are ignored, so a
	 * failed load leaves the view's current image in place.
	 */
	public class MassImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;
		public MassImageListener(ImageView imageView) {
			this.imageView = imageView;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
		}
		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(container.getBitmap(), 0));
		}

	}
}
