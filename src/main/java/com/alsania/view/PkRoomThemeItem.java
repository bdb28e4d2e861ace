/*
 * Shows up to three room cards in one row, sizes them from the screen width, and opens the audio
 * show screen when one is tapped. setRoomList picks the gold or ordinary header from how many
 * rooms have globalPk set, computes one card size for the row, and calls bindRoomItem for each of
 * the first three rooms while hiding unused slots. bindRoomItem fills in the avatar, level image,
 * name and member count, sets the live-status badge, and attaches a RoomClickListener holding that
 * room.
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

public class PkRoomThemeItem extends RelativeLayout {
	/**
	 * The three card slots in the inflated layout, filled in order; rooms beyond the third are not
	 * shown.
	 */
	private int[] themeLayoutIds = { R.id.pkroom_theme_rl1,
			R.id.pkroom_theme_rl2, R.id.pkroom_theme_rl3 };
	private Context context;
	private ImageLoader imageLoader;

	public PkRoomThemeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PkRoomThemeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.pkroom_theme_item, this,
				true);
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Padding goes only on the left and bottom, so neighbouring cards in the row are separated by
	 * a single padding rather than two.
	 */
	private void bindRoomItem(int layoutId, RoomItem room, int width,
			int height, int padding, boolean isFirstLive) {
		RelativeLayout item = (RelativeLayout) findViewById(layoutId);
		item.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		item.setPadding(padding, 0, 0, padding);
		LinearLayout llDancerStatus = (LinearLayout) item
				.findViewById(R.id.ll_dancer_and_status);
		ImageView showAvatar = (ImageView) item
				.findViewById(R.id.iv_room_list_anchor_avatar);
		ImageView usholder = (ImageView) llDancerStatus
				.findViewById(R.id.iv_room_list_anchor_status);
		ImageView grade = (ImageView) item
				.findViewById(R.id.iv_room_list_anchor_grade);
		TextView tvMemberNum = (TextView) item
				.findViewById(R.id.iv_room_list_anchor_member_num);
		TextView tvNickname = (TextView) item
				.findViewById(R.id.iv_room_list_anchor_nickname);
		imageLoader.displayImage(room.avatar, showAvatar);
		imageLoader.displayImage(room.levelUrl, grade);
		// For a first live broadcast the greeting is shown in place of the nickname.
		if (isFirstLive) {
			tvNickname.setText(room.greeting);
		} else {
			tvNickname.setText(room.nickname);
		}
		tvMemberNum.setText(room.memberNum);

		// Badge choice: category 1 uses the animated stage drawable at 5 dp wide. Otherwise,
		// isDancer 0 uses the animated video drawable at 5 dp, and any other isDancer value uses a
		// static dancer icon at 11 dp. Any liveStatus other than 1 hides the badge and its row.
		if (room.liveStatus == 1) {
			usholder.setVisibility(View.VISIBLE);
			llDancerStatus.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) usholder
					.getLayoutParams());
			if (room.category == 1) {
				params.width = DensityUtils.dip2px(context, 5.0F);
				usholder.setImageResource(R.anim.room_stage_showing);
				AnimationDrawable animationDrawable = (AnimationDrawable) usholder
						.getDrawable();
				// Stopping a running animation first makes it restart from the beginning, since
				// AnimationDrawable.start does nothing while the animation is already running.
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				animationDrawable.start();
			} else {
				if (room.isDancer == 0) {
					params.width = DensityUtils.dip2px(context, 5.0F);
					usholder.setImageResource(R.anim.video_room_showing);
					AnimationDrawable animationDrawable = (AnimationDrawable) usholder
							.getDrawable();
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					animationDrawable.start();
				} else {
					params.width = DensityUtils.dip2px(context, 11.0F);
					usholder.setImageResource(R.drawable.room_is_dancer);
				}
			}
		} else {
			usholder.setVisibility(View.GONE);
			llDancerStatus.setVisibility(View.GONE);
		}
		item.setOnClickListener(new RoomClickListener(room));
		item.setTag(room);
	}

	/**
	 * All sizes derive from the full screen width. Example with width 1080 and padding 15: big
	 * covers give height (1080 - 45) / 2 = 517 and width 532, and if the room_layout_type_switch
	 * preference is off, the height becomes 517 * 128 / 171 + 15 = 401. Small covers give (1080 -
	 * 60) / 3 = 340, so each card is 355 by 355. The root width is set to width minus padding,
	 * 1065.
	 */
	public void setRoomList(List<RoomItem> rooms, boolean useBigCover,
			boolean isFirstLive) {
		int width = getResources().getDisplayMetrics().widthPixels;
		int padding = DensityUtils.dip2px(context, 5.0F);
		int liveOfPk = 0;
		for (RoomItem room : rooms) {
			// Exactly two rooms with globalPk 1 show the gold header; any other count, including
			// three, shows the ordinary one.
			if (room.globalPk == 1) {
				liveOfPk++;
			}
		}
		if (liveOfPk == 2) {
			findViewById(R.id.rl_gold_pk).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_ordinary_pk).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_gold_pk).setVisibility(View.GONE);
			findViewById(R.id.rl_ordinary_pk).setVisibility(View.VISIBLE);
		}

		int itemHeight;
		int itemWidth;
		if (useBigCover) {
			itemHeight = (width - 3 * padding) / 2;
			itemWidth = itemHeight + padding;
			boolean isWide = AppPrefs.getOtherSwitch(context,
					"room_layout_type_switch");
			if (!isWide) {
				itemHeight = itemHeight * 128 / 171 + padding;
			}
		} else {
			int itemSize = (width - 4 * padding) / 3;
			itemHeight = itemSize + padding;
			itemWidth = itemSize + padding;
		}
		findViewById(R.id.rl_room_theme_item_root).getLayoutParams().width = width
				- padding;

		for (int i = 0; i < 3; i++) {
			View item = findViewById(themeLayoutIds[i]);
			if (i < rooms.size()) {
				// 设置每个item的大小
				item.setVisibility(View.VISIBLE);
				RoomItem room = rooms.get(i);
				bindRoomItem(themeLayoutIds[i], room, itemWidth, itemHeight,
						padding, isFirstLive);
			} else {
				item.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens AudioShowActivity with the room's id and media URL as the "roomid" and "media_url"
	 * extras.
	 */
	private class RoomClickListener implements View.OnClickListener {

		private RoomItem room;

		public RoomClickListener(RoomItem room) {
			this.room = room;
		}

		@Override
		public void onClick(View v) {
			// 非wifi网络且直播间为直播状态时,先弹窗确认是否继续观看
			if (!Utils.isWifiConnected(PkRoomThemeItem.this.context) && this.room.liveStatus == 1) {
				// The negative button only closes the dialog; the positive one starts the same
				// activity as the direct path below.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PkRoomThemeItem.this.context);
				builder.setMessage(R.string.show_not_found_wifi);
				builder.setPositiveButton("继续观看",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(context,
										AudioShowActivity.class);
								intent.putExtra("roomid", room.roomId);
								intent.putExtra("media_url", room.mediaUrl);
								context.startActivity(intent);
							}
						});
				builder.setNegativeButton("暂不观看",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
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
}
