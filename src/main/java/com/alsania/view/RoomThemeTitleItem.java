/*
 * Shows a theme's section header: a number icon, the title and a "more" link that opens the
 * theme's room list. setInfoValue binds a RoomList, or hides the header when given null, and
 * setMoreVisible can hide the link afterwards.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.show.model.RoomList;
import com.alsania.ui.PkRoomListActivity;
import com.alsania.ui.RoomListActivity;

/**
 * 房间列表分类主题
 * 
 */
public class RoomThemeTitleItem extends RelativeLayout {

	private Context context;
	private View rootView;
	private ImageView tvNum;
	private TextView tvTitle;
	private TextView tvMore;

	public RoomThemeTitleItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoomThemeTitleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// With attachToRoot true, inflate returns this view itself, so hiding rootView hides the
		// whole header.
		rootView = LayoutInflater.from(context).inflate(R.layout.room_list_chassify_title,this, true);
		tvNum = (ImageView) findViewById(R.id.tv_room_list_num);
		tvTitle = (TextView) findViewById(R.id.tv_room_list_title);
		tvMore = (TextView) findViewById(R.id.tv_room_list_more);
	}

	public void setInfoValue(RoomList theme) {
		if (theme != null) {
			// A non-null theme always makes the link visible again, so setMoreVisible must be
			// called after setInfoValue to keep the link hidden.
			rootView.setVisibility(View.VISIBLE);
			tvNum.setVisibility(VISIBLE);
			tvTitle.setVisibility(VISIBLE);
			tvMore.setVisibility(VISIBLE);
			tvTitle.setText(theme.title);
			tvMore.setOnClickListener(new TitleClickListener(theme));
		}else{
			rootView.setVisibility(View.GONE);
		}
	}

	public void setMoreVisible(int visible) {
		tvMore.setVisibility(visible);
	}
	
	private class TitleClickListener implements OnClickListener{
		private RoomList section;
		public TitleClickListener(RoomList section) {
			super();
			this.section = section;
		}
		@Override
		public void onClick(View v) {
			// Type id 6 opens the PK room list and every other type opens the general room list;
			// both are passed a count of 0.
			if (section.typeId == 6) {
				Intent intent = PkRoomListActivity.newIntent(context, section.typeId,
						section.title, 0);
				context.startActivity(intent);
			} else {
				Intent intent = RoomListActivity.createIntent(context, section.typeId, section.title, 0);
				context.startActivity(intent);
	        }	
		}
		
	}
}
