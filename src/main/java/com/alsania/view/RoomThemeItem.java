/*
 * Shows one row of up to three room tiles, either in the regular slots or in the PK slots of the
 * inflated layout, and opens AudioShowActivity for a tapped room. bindRoomList and bindPkRoomList
 * work out tile sizes from the screen width, pick which container is visible, and hand each of the
 * first three RoomItems to bindRoomItem, which fills one slot and attaches a RoomClickListener.
 * Slots without an item are hidden, and a live room tapped without Wi-Fi asks for confirmation
 * before opening.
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
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.List;

public class RoomThemeItem extends RelativeLayout {

	private ImageLoader imageLoader;
	private Context context;

	public RoomThemeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public RoomThemeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflates the row into this view, so the slot ids below are found on it; the context is
		// kept for dialogs, activity starts and dp conversion.
		LayoutInflater.from(context).inflate(R.layout.room_theme_item, this, true);
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Ids of the three regular slots, filled in order from the start of the list.
	 */
	private int[] themeLayoutIds = new int[] { R.id.room_theme_rl1, R.id.room_theme_rl2, R.id.room_theme_rl3 };

	/**
	 * Holds the room bound to one slot; a click builds an intent carrying roomid and media_url
	 * extras.
	 */
	private class RoomClickListener implements View.OnClickListener {

		private RoomItem room;

		public RoomClickListener(RoomItem room) {
			this.room = room;
		}

		@Override
		public void onClick(View v) {
			// Only a live room, liveStatus 1, tapped without Wi-Fi gets the dialog; every other
			// case opens the room at once. The positive button opens the room, and the negative
			// one only closes the dialog.
			if (!Utils.isWifiConnected(context) && room.liveStatus == 1) {
                  	AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(R.string.show_not_found_wifi);				
					builder.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, AudioShowActivity.class);
							intent.putExtra("roomid", room.roomId);
							intent.putExtra("media_url", room.mediaUrl);
							context.startActivity(intent);
						}
					});
					builder.setNegativeButton("暂不观看", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
			} else {
			
					Intent intent = new Intent(context, AudioShowActivity.class);
					intent.putExtra("roomid", room.roomId);
					intent.putExtra("media_url", room.mediaUrl);
					context.startActivity(intent);
				
			}

		}

	}

	/**
	 * Fills the slot with id layoutId: replaces its layout params with the given size, pads left
	 * and bottom, loads avatar and level images, sets the name and member count, and shows a live
	 * indicator only when liveStatus is 1. isSex picks the greeting over the nickname.
	 */
	@SuppressWarnings("deprecation")
	private void bindRoomItem(int layoutId, RoomItem room, int width, int height, int padding, boolean isSex) {
		RelativeLayout roomItemView = (RelativeLayout) findViewById(layoutId);
		roomItemView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		roomItemView.setPadding(padding, 0, 0, padding);
		LinearLayout llDancerAndStatusAnim = (LinearLayout)   roomItemView.findViewById(R.id.ll_dancer_and_status);
		ImageView anchorAvatar = (ImageView) roomItemView.findViewById(R.id.iv_room_list_anchor_avatar);
		ImageView animation = (ImageView) llDancerAndStatusAnim.findViewById(R.id.iv_room_list_anchor_status);
		ImageView anchorGrand = (ImageView) roomItemView.findViewById(R.id.iv_room_list_anchor_grade);
		TextView memberNum = (TextView) roomItemView.findViewById(R.id.iv_room_list_anchor_member_num);
		TextView nickName = (TextView) roomItemView.findViewById(R.id.iv_room_list_anchor_nickname);
		imageLoader.displayImage(room.avatar, anchorAvatar);
		imageLoader.displayImage(room.levelUrl, anchorGrand);
		if (isSex) {
			nickName.setText(room.greeting);
		} else {
			nickName.setText(room.nickname);
		}
		memberNum.setText(room.memberNum);
		if (room.liveStatus == 1) {
			animation.setVisibility(View.VISIBLE);
			llDancerAndStatusAnim.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams) animation.getLayoutParams();
			// Category 1 uses the stage animation; otherwise non-dancers get the video animation
			// and dancers a static image in a wider 11 dp slot.
			if (room.category == 1) {
				layoutparams.width = DensityUtils.dip2px(context, 5);
				animation.setImageResource(R.anim.room_stage_showing);
				AnimationDrawable animationDrawable = (AnimationDrawable) animation.getDrawable();
				// Stopping first lets start replay the frame animation, since start on a running
				// AnimationDrawable does nothing.
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				animationDrawable.start();

			} else {
				if (room.isDancer == 0) {
					layoutparams.width = DensityUtils.dip2px(context, 5);
					animation.setImageResource(R.anim.video_room_showing);
					AnimationDrawable animationDrawable = (AnimationDrawable) animation.getDrawable();
					if (animationDrawable.isRunning())
						animationDrawable.stop();
					animationDrawable.start();
				} else {
					layoutparams.width = DensityUtils.dip2px(context, 11);
					animation.setImageResource(R.drawable.room_is_dancer);

				}
			}
		} else {
			animation.setVisibility(View.GONE);
			llDancerAndStatusAnim.setVisibility(View.GONE);

		}
		// The tag stores the bound room on the slot view.
		roomItemView.setOnClickListener(new RoomClickListener(room));
		roomItemView.setTag(room);

	}

	/**
	 * Sizes tiles from the screen width and a 5 dp padding. Two columns: with 1080 px and 15 px
	 * padding, tmp is (1080 - 45) / 2 = 517, width 532, and height either 532 when the
	 * room_layout_type_switch pref is true or 15 + 517 * 128 / 171 = 401. Three columns: tmp =
	 * (1080 - 60) / 3 = 340, giving a 355 px square.
	 */
	public void bindRoomList(List<RoomItem> roomItemList, boolean isTwoColumns, boolean isSex) {
	
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int padding = DensityUtils.dip2px( context, 5);
		int width, height;
		if (isTwoColumns) {
			int tmp = (screenWidth - 3 * padding) / 2;
			width = padding + tmp;
			if (AppPrefs.getOtherSwitch( context,
					"room_layout_type_switch") == true)
				height = width;
			else
				height = padding + tmp * 128 / 171;

	
		} else {
			int tmp = (screenWidth - 4 * padding) / 3;
			height = padding + tmp;
			width = padding + tmp;

		}
		// Hides both PK headers and the PK container, INVISIBLE keeping their space, and shows the
		// regular slots.
		findViewById(R.id.rl_gold_pk).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_ordinary_pk).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_pkroom_item).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_room_item).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_room_theme_item_root).getLayoutParams().width = screenWidth - padding;
		// Only the first three items are used; slots past the end of a shorter list are set GONE,
		// so an empty list hides all three.
		for (int i = 0; i < 3; i++) {
			View rl_room_theme_item = findViewById(themeLayoutIds[i]);
			if (i < roomItemList.size()) {
				rl_room_theme_item.setVisibility(View.VISIBLE);
				RoomItem room =  roomItemList.get(i);
				bindRoomItem(themeLayoutIds[i], room, width, height, padding, isSex);
			} else {
				rl_room_theme_item.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Uses the same sizing as bindRoomList, but shows the PK container and fills its three slots
	 * instead.
	 */
	public void bindPkRoomList(List<RoomItem> roomItemList, boolean isTwoColumns, boolean isSex, int roomType) {

		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int padding = DensityUtils.dip2px(context, 5);
		int width, height;
		if (isTwoColumns) {
			int tmp = (screenWidth - 3 * padding) / 2;
			width = padding + tmp;
			if (AppPrefs.getOtherSwitch(context, "room_layout_type_switch") == true)
				height = width;
			else
				height = padding + tmp * 128 / 171;

		} else {
			int tmp = (screenWidth - 4 * padding) / 3;
			height = padding + tmp;
			width = padding + tmp;

		}
		int maxNum = 0;
		// Counts items whose maxNum is the string "1"; calling equals on the literal copes with a
		// null maxNum. Exactly two such items show the gold header, any other count the ordinary
		// one.
		for (RoomItem item : roomItemList) {
			if ("1".equals(item.maxNum))
				++maxNum;
		}
		if (maxNum == 2) {
			findViewById(R.id.rl_gold_pk).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_ordinary_pk).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_gold_pk).setVisibility(View.GONE);
			findViewById(R.id.rl_ordinary_pk).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.rl_pkroom_item).setVisibility(View.VISIBLE);
		// Regular slots go INVISIBLE rather than GONE, so they still take up layout space under
		// the PK slots.
		findViewById(R.id.rl_room_item).setVisibility(View.INVISIBLE);
		int pkItemIds[] = new int[] { R.id.pkroom_theme_rl1, R.id.pkroom_theme_rl2, R.id.pkroom_theme_rl3 };
		findViewById(R.id.ll_room_theme_item_root).getLayoutParams().width = screenWidth - padding;
		for (int i = 0; i < 3; i++) {
			View pk_room_theme_item = findViewById(pkItemIds[i]);
			if (i < roomItemList.size()) {
				pk_room_theme_item.setVisibility(View.VISIBLE);
				RoomItem room = roomItemList.get(i);
				bindRoomItem(pkItemIds[i], room, width, height, padding, isSex);
			} else {
				pk_room_theme_item.setVisibility(View.GONE);
			}
		}

	}
}
