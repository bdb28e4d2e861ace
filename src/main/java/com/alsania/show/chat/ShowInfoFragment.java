/*
 * Fills the live-room header from the host AudioShowActivity: a rounded anchor avatar, nickname,
 * room id, a background image and the start time. It also posts notices through a GlobalMsgEffect.
 * Every field is public and none is assigned here except messageHelper, which buildChatMessage
 * creates on first use, so context, showActivity and the views must be set before these methods
 * run.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.alsania.adapter.PosterPagerAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.show.model.AnchorInfo;
import com.alsania.show.model.RoomInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.GlobalMsgEffect;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示直播间状态信息。
 */
public abstract class ShowInfoFragment extends BaseFragment {
	public AudioShowActivity showActivity;
	public Context context;
	public ImageView backgroundView;
	public ImageView avatarView;
	public TextView nameView;
	public TextView idView;
	public ImageView statusView;
	public TextView timeView;
	public FrameLayout noticeLayout;
	public FrameLayout overlayLayout;
	public PosterPagerAdapter infoAdapter;
	public GlobalMsgEffect chatSender;
	public SmileyReplacer messageHelper;
	public Handler handler;

	public void updateRoomInfo(RoomInfo roomInfo) {
		if (roomInfo != null) {
			buildChatMessage(null, null, "房间ID:" + showActivity.getRoomId() + "  " + showActivity.roomInfo.getNotice());
			AnchorInfo anchor = showActivity.anchorInfo;
			if (anchor != null) {
				// Any exception here is swallowed. Views set before a failing call keep their new
				// values, and the rest stay as they were.
				try {
					ImageLoader.getInstance(context).displayImage(anchor.getAvatar(), avatarView, new BitmapImageListener(avatarView));
					nameView.setText(anchor.getNickname());
					idView.setText("ID:"+ showActivity.getRoomId());
					ImageLoader.getInstance(context).displayImage(anchor.getGrade(), backgroundView);
					statusView.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					// The timestamp is in seconds: 3600 becomes 3,600,000 ms, shown as 01:00 when
					// the device zone is UTC.
					timeView.setText(sdf.format(new Date(roomInfo.getTimestamp() * 1000L)));
				} catch (Exception e) {
				}
			}
		}
	}

	public void showBackground(String url) {
		ImageLoader.getInstance(context).displayImage(url, backgroundView);
	}

	public void showNotice(String message, String backgroundUrl) {
		overlayLayout.setVisibility(View.VISIBLE);
		chatSender.addMessage(message, backgroundUrl);
	}

	public void buildChatMessage(String fromUser, String toUser, String contents) {
		if (messageHelper == null) {
			messageHelper = new SmileyReplacer(context);
		}

		// With both names the text reads "<from> 对 <to> 说：<contents>", and with only a sender
		// "<from> 说：<contents>". With no sender, as from updateRoomInfo, no text is formed.
		if (!TextUtils.isEmpty(fromUser)) {
			if (!TextUtils.isEmpty(toUser)) {
				String text = fromUser + " 对 " + toUser + " 说：" + contents;
			} else {
				String text = fromUser + " 说：" + contents;
			}
		}
	}

	public class BitmapImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public BitmapImageListener(ImageView imageView) {
			super();
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Each successful load is drawn as a rounded copy of the bitmap; errors leave the view
			// unchanged because onErrorResponse does nothing.
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
		}

	}
}
