/*
 * Lays out media as rows of two thumbnail cards in one of three modes. In mode 1 an add card leads
 * the grid while fewer than maxCount items exist, and media taps open the player. Mode 2 opens the
 * player for each media tap, and mode 3 returns the tapped item as the activity result. getCount
 * and getView use the same add-card rule to number cells, so a change to that rule must be made in
 * both. The click listeners read items, maxCount, applyId, maxVideo and showData from the adapter
 * at tap time.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.MediaInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.MediaActivity;
import com.alsania.ui.PlayerActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.StorageUtil;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

	// 不同的界面会分为2种，一种是带有添加图片的，一种是，没有的
	private int mode = 1;

	private BaseActivity activity;

	private List<MediaInfo> items;
	/** 加载或显示图片 **/
	private ImageLoader imageLoader;

	private UserPageInfo showData;

	/**
	 * Sent as the aid extra when the add card opens MediaActivity.
	 */
	private int applyId;

	/**
	 * Sent as the max_video extra when the add card opens MediaActivity.
	 */
	private int maxVideo;
	
	/**
	 * Item limit. In mode 1 the add card exists only while items.size() is below it, and a
	 * non-zero limit that has been reached stops the add card from opening the recorder.
	 */
	private int maxCount;

	public VideoGridAdapter(BaseActivity activity, List<MediaInfo> items,
			int mode, int applyId, int maxVideo, int maxCount) {
		this.maxCount = maxCount;
		this.activity = activity;
		this.items = items;
		this.mode = mode;
		this.maxVideo = maxVideo;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);

		// Half of the screen width after subtracting 15 dp, used as the card height. For example,
		// a 1080 px screen on which 15 dp is 45 px gives (1080 - 45) / 2 = 517 px.
		itemWidth = (activity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtils
				.dip2px(activity, 15.0F)) / 2;
		this.applyId = applyId;
	}

	private int itemWidth;

	public void setShowData(UserPageInfo userPageInfo) {
		this.showData = userPageInfo;
	}

	public void setItems(List<MediaInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			if (mode == 1) {
				// The add card takes an extra cell only while the list is below maxCount. For
				// example, with maxCount 6, 5 items give 6 cells (3 rows), and 6 items also give 6
				// cells but no add card.
				if (items.size() < maxCount) {
					count = items.size() + 1;
				} else {
					count = items.size();
				}
			} else if (mode == 2 || mode == 3) {
				count = items.size();
			}
			// Cells are halved and rounded up into rows of two; 7 cells give 4 rows.
			if (count % 2 == 0)
				count = count / 2;
			else
				count = count / 2 + 1;
		}
		return count;
	}

	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class VideoViewHolder {
		public ImageView leftImage, rightImage;
		public TextView leftTime, rightTime, leftDescr, rightDescr;
		public View leftLayout, rightLayout, leftTextLayout, rightTextLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			VideoViewHolder holder = new VideoViewHolder();
			convertView = inflater.inflate(R.layout.card_video_item, null);
			holder.leftImage = (ImageView) convertView
					.findViewById(R.id.iv_video1);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.iv_video2);

			holder.leftLayout = convertView.findViewById(R.id.layout_video1);
			holder.rightLayout = convertView.findViewById(R.id.layout_video2);
			holder.leftTextLayout = convertView.findViewById(R.id.layout_tv1);
			holder.rightTextLayout = convertView.findViewById(R.id.layout_tv2);
			holder.leftTime = (TextView) convertView
					.findViewById(R.id.tv_time1);
			holder.rightTime = (TextView) convertView
					.findViewById(R.id.tv_time2);
			holder.leftDescr = (TextView) convertView
					.findViewById(R.id.tv_descr1);
			holder.rightDescr = (TextView) convertView
					.findViewById(R.id.tv_descr2);

			// Heights are set to itemWidth only at inflation; recycled rows keep them.
			holder.leftLayout.getLayoutParams().height = itemWidth;
			holder.rightLayout.getLayoutParams().height = itemWidth;
			convertView.setTag(holder);
		}
		VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
		int keyl;
		// When mode 1 has a full list and no add card, keyl starts at 2r + 1, so the keyl - 1 and
		// keyl indexes below still map row r to items 2r and 2r + 1. Otherwise keyl is 2r.
		if (mode != 1 || items.size() < maxCount) {
			keyl = position * 2;
		} else {
			keyl = position * 2 + 1;
		}
		
		switch (mode) {
		case 1:
			// With an add card, row 1 gives keyl 2, with item 1 on the left and item 2 on the
			// right.
			if (keyl - 1 < items.size()) {
				// The add card is drawn only at cell 0 and only while the list is below maxCount.
				// It decodes add_video_bg on each bind, hides the text overlay, and hands the
				// listener a null media.
				if (keyl == 0 && items.size() < maxCount) {
					Resources res = activity.getResources();
					holder.leftTextLayout.setVisibility(View.GONE);
					Bitmap bmp = BitmapFactory.decodeResource(res,
							R.drawable.add_video_bg);
					holder.leftImage.setImageBitmap(bmp);
					holder.leftImage.setTag(null);
					holder.leftLayout
							.setOnClickListener(new VideoClickListener(null));
				} else {
					// Makes the card and its text visible again, because a recycled row may have
					// hidden them.
					holder.leftLayout.setVisibility(View.VISIBLE);
					holder.leftTextLayout.setVisibility(View.VISIBLE);
					MediaInfo media = items.get(keyl - 1);
					holder.leftDescr.setText(media.getNote());
					holder.leftTime.setText(media.getDuration());
					holder.leftLayout
							.setOnClickListener(new VideoClickListener(media));
					imageLoader.displayImage(media.getThumbUrl(),
							holder.leftImage);
				}
			} else {
				// INVISIBLE, unlike GONE, keeps the hidden card's space in the row.
				holder.leftLayout.setVisibility(View.INVISIBLE);
			}
			if (keyl < items.size()) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				holder.rightDescr.setText(media.getNote());
				holder.rightTime.setText(media.getDuration());
				holder.rightLayout
						.setOnClickListener(new VideoClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), holder.rightImage);
			} else {
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			// Mode 2 has no add card, so the left card is item keyl and the right card is item
			// keyl + 1.
			if (keyl < items.size()) {
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.leftTextLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				holder.leftDescr.setText(media.getNote());
				holder.leftTime.setText(media.getDuration());
				holder.leftLayout
						.setOnClickListener(new VideoClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), holder.leftImage);

			} else {
				holder.leftLayout.setVisibility(View.INVISIBLE);
			}
			if (keyl + 1 < items.size()) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl + 1);
				holder.rightDescr.setText(media.getNote());
				holder.rightTime.setText(media.getDuration());
				holder.rightLayout
						.setOnClickListener(new VideoClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), holder.rightImage);
			} else {
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
			break;
		// Same layout as mode 2, but taps return the item through VideoResultClickListener.
		case 3:
			if (keyl < items.size()) {
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.leftTextLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				holder.leftDescr.setText(media.getNote());
				holder.leftTime.setText(media.getDuration());
				holder.leftLayout
						.setOnClickListener(new VideoResultClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), holder.leftImage);

			} else {
				holder.leftLayout.setVisibility(View.INVISIBLE);
			}
			if (keyl + 1 < items.size()) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl + 1);
				holder.rightDescr.setText(media.getNote());
				holder.rightTime.setText(media.getDuration());
				holder.rightLayout
						.setOnClickListener(new VideoResultClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), holder.rightImage);
			} else {
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return convertView;
	}

	private class VideoClickListener implements View.OnClickListener {

		private MediaInfo media;

		public VideoClickListener(MediaInfo media) {
			this.media = media;
		}

		@Override
		public void onClick(View v) {
			// A null media marks the add card.
			if (media == null) {
				if (StorageUtil.isSdCardMounted()) {
					// Once a non-zero maxCount has been reached, the recorder is not opened and a
					// toast shows the limit between two strings. A maxCount of 0 never blocks
					// here.
					if (maxCount != 0 && items.size() == maxCount) {
						Utils.showToast(activity, activity.getString(R.string.max_upload) + maxCount
								+ activity.getString(R.string.max_upload_video));
					} else {
						Intent intent = new Intent(activity, MediaActivity.class);
						intent.putExtra("aid", applyId);
						intent.putExtra("max_video", maxVideo);
						activity.startActivity(intent);
					}
				} else {
					Utils.showToast(activity, R.string.no_sdcard);
				}
			} else {
				// Branches on the hosting activity's simple class name. A host named ApplyActivity
				// opens the player with mediaType 3 and currentType 10 and expects no result. Any
				// other host starts the player for result with request code 211.
				if ("ApplyActivity".equals(activity.getClass().getSimpleName())) {
					Intent intent = new Intent(activity, PlayerActivity.class);
					intent.putExtra("videoId", media.getMediaId());
					intent.putExtra("userId", showData.getRoomId());
					intent.putExtra("mediaType", 3);
					intent.putExtra("currentType", 10);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, PlayerActivity.class);
					intent.putExtra("videoId", media.getMediaId());
					intent.putExtra("userId", showData.getRoomId());
					activity.startActivityForResult(intent,211);
				}
			}
		}
	}

	/**
	 * Picking mode: the tapped MediaInfo goes into the result intent under mediaInfo, RESULT_OK is
	 * set, and the hosting activity finishes.
	 */
	private class VideoResultClickListener implements View.OnClickListener {

		private MediaInfo media;

		public VideoResultClickListener(MediaInfo media) {
			this.media = media;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mediaInfo", media);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

}
