/*
 * Lays out up to three recommended rooms of one theme: a large tile on the left and two
 * half-height tiles beside it, all sized from the screen width. setData shows or hides the three
 * fixed tile slots, computes their sizes and hands each room to bindItem. bindItem fills the
 * avatar, level, nickname, member count and live-status animation, then attaches a click listener.
 * Tapping a tile goes through RecommendClickListener, which opens the audio show screen for that
 * room and asks first when a live room is opened without Wi-Fi. The title image opens the full
 * room list for the theme.
 */
package com.alsania.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.RoomItem;
import com.alsania.show.model.RoomList;
import com.alsania.ui.RoomListActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 房间列表推荐主题
 * 
 */
public class RoomThemeRecommendItem extends RelativeLayout {
	/**
	 * Tile slot ids in display order: index 0 is the large tile, and indexes 1 and 2 are the
	 * stacked small ones, matching the loop in setData.
	 */
	private int[] roomLayoutIds = new int[]{R.id.room_theme_rl1,R.id.room_theme_rl2,R.id.room_theme_rl3};
	private ImageLoader imageLoader;
	private Context context;

	public RoomThemeRecommendItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoomThemeRecommendItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflates into this view, so the findViewById calls in setData and bindItem search the
		// inflated layout.
		LayoutInflater.from(context).inflate(R.layout.room_theme_recommend_item, this, true);
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Expects section to be non-null, and rooms beyond the third are ignored. With an empty list
	 * all three slots are hidden and the title image keeps its current visibility. theme supplies
	 * the type id, title and room count for the list screen the title image opens.
	 */
	public void setData(List<RoomItem> section, final RoomList theme){	
				
			int width = getResources().getDisplayMetrics().widthPixels;		
			int roomMargin = DensityUtils.dip2px(context, 5.0F);
						
			// 最外面整体背景
			View rootView = findViewById(R.id.ll_room_theme_item_root);
			// The root spans the screen minus one margin; with a width of 1080 px and a margin of
			// 15 px it becomes 1065 px.
			rootView.getLayoutParams().width = width - roomMargin;
			
			ImageView titleImageView = (ImageView) rootView.findViewById(R.id.imageView_classify_more_recommend);	
			int height = 0;
			for (int i = 0; i < 3; i++) {			
					
				View view = findViewById(roomLayoutIds[i]);
				if(i < section.size()){
					view.setVisibility(View.VISIBLE);
					RoomItem item = section.get(i);
					titleImageView.setVisibility(View.VISIBLE);
					if(i==0){
						// The large tile is square. With width 1080 and margin 15, integer
						// arithmetic gives (1080-45)*209/343+15 = 630+15 = 645 px on each side.
						height = (width-roomMargin*3)*209/343+roomMargin;
						bindItem(this.roomLayoutIds[i], item, height, height, roomMargin, 0);
					}else{
						// Small tiles take the remaining width: (1080-45)*134/343+15 = 404+15 =
						// 419 px, so 645+419 fills the 1065 px root.
						int width1 = (width-roomMargin*3)*134/343+roomMargin;					
						// Slot 0 is filled whenever a later slot is, so height is already set and
						// each small tile gets half the large tile's height, 322 px in the
						// example.
						if(height != 0){
							// Top padding is 0 for the upper small tile and one margin for the
							// lower one, which leaves a gap between them.
							bindItem(this.roomLayoutIds[i], item, width1, height/2, roomMargin, (i-1)*roomMargin);
						}
					}
					
				// Every filled pass binds the same theme, so resetting the listener leaves a
				// single one that opens the theme's full list with its room count.
				titleImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = RoomListActivity.createIntent(context, theme.typeId, theme.title, theme.rooms.size());
							context.startActivity(intent);
							
						}
					});
				}else{
					// Unused slots are removed from layout so the shown tiles keep their places.
					view.setVisibility(View.GONE);
				}				
			}
	}
	
	/**
	 * Sizes one tile and fills it from item; mMargin becomes the left padding and padding the top
	 * padding. LinearLayout params are used, so the tile's parent must be a LinearLayout.
	 */
	private void bindItem(int layoutId, RoomItem item, int width,int height, int mMargin, int padding) {
		
		RelativeLayout view = (RelativeLayout) findViewById(layoutId);
		
				
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);			
			view.setLayoutParams(params);
			view.setPadding(mMargin, padding, 0, 0);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_room_list_anchor_avatar);
			ImageView ivAnchorGoldLogo = (ImageView) view.findViewById(R.id.iv_anchor_gold_logo);
			final ImageView category = (ImageView) view.findViewById(R.id.iv_room_list_anchor_status);
			final ImageView level = (ImageView) view.findViewById(R.id.iv_room_list_anchor_grade);
			TextView memberNum = (TextView) view.findViewById(R.id.iv_room_list_anchor_member_num);
			TextView tvNickname = (TextView) view.findViewById(R.id.iv_room_list_anchor_nickname);
			LinearLayout llDancer = (LinearLayout) view.findViewById(R.id.ll_dancer_and_status);
			final RoomItem goItem = item;
			
			imageLoader.displayImage(item.avatar,imageView);
			// The gold logo appears only when isDancer is exactly 15. Any other value hides it,
			// which also clears a logo left by an earlier binding of the same slot.
			if(item.isDancer == 15){
				ivAnchorGoldLogo.setVisibility(View.VISIBLE);
			}else{
				ivAnchorGoldLogo.setVisibility(View.GONE);
			}	
			
			imageLoader.displayImage(item.levelUrl, level);
			tvNickname.setText(item.greeting);
			memberNum.setText(item.memberNum);
			// Only liveStatus 1 shows the status icon and its strip. Category 1 picks the stage
			// animation, and every other category picks the video one.
			if(item.liveStatus==1){
				category.setVisibility(View.VISIBLE);
				llDancer.setVisibility(View.VISIBLE);
				if(item.category == 1){
					category.setImageResource(R.anim.room_stage_showing);
					AnimationDrawable animD = (AnimationDrawable)category.getDrawable();
					// Stopping a running animation first makes start play the frames again from
					// the beginning.
					if(animD.isRunning())
						animD.stop();
					animD.start();
				}else{
					category.setImageResource(R.anim.video_room_showing);
					AnimationDrawable animD = (AnimationDrawable)category.getDrawable();
					if(animD.isRunning()){
						animD.stop();
					}
					animD.start();
				}
			}
			else{
				category.setVisibility(View.GONE);
				llDancer.setVisibility(View.GONE);
			}
			
			llDancer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
					
			// Both the listener and the tag hold this item, so a later setData call replaces them
			// with the new room.
			view.setOnClickListener(new RecommendClickListener(goItem));	
			view.setTag(goItem);
		
	}
	
	/**
	 * Opens AudioShowActivity with the room id and media URL under the keys "roomid" and
	 * "media_url".
	 */
	private class RecommendClickListener implements View.OnClickListener{
		private RoomItem item;
		public RecommendClickListener(RoomItem item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Only a live room viewed off Wi-Fi asks first. The positive button sends the same
			// intent as the else branch, and the negative button just closes the dialog. A room
			// that is not live opens directly on any network.
			if (!Utils.isWifiConnected(context) && item.liveStatus == 1){				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.show_not_found_wifi);
				builder.setPositiveButton("继续观看",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, AudioShowActivity.class);
								intent.putExtra("roomid", item.roomId);
								intent.putExtra("media_url",
										item.mediaUrl);
								context.startActivity(intent);
							}
						});
				builder.setNegativeButton("暂不观看",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.create().show();
			} else{
				Intent intent = new Intent(context, AudioShowActivity.class);
				intent.putExtra("roomid", item.roomId);
				intent.putExtra("media_url", item.mediaUrl);
				context.startActivity(intent);
			}				

		}		
	}
}
