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

/**
 * This is a two-column grid where each list row holds two cells. Mode 1 may lead with an add tile.
 * Mode 2 opens the player on click. Mode 3 returns the picked item as a result.
 */
public class VideoGridAdapter extends BaseAdapter {

	// 不同的界面会分为2种，一种是带有添加图片的，一种是，没有的
	private int mode = 1;

	private BaseActivity activity;

	private List<MediaInfo> items;
	/** 加载或显示图片 **/
	private ImageLoader imageLoader;

	private UserPageInfo showData;

	private int applyId;

	private int maxVideo;
	
	private int maxCount;

	/**
	 * itemWidth is (screen width - 15dp) / 2. It is used as the height of each cell's layout,
	 * which makes the cells roughly square.
	 */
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

	/**
	 * In mode 1 the add tile counts only while fewer than maxCount items exist. With maxCount 6, 4
	 * items give 5 cells and 3 rows, and 6 items give 3 rows with no tile. The cell count is then
	 * halved and rounded up.
	 */
	@Override
	public int getCount() {
		int mCount = 0;
		if (items != null) {
			if (mode == 1) {
				if (items.size() < maxCount) {
					mCount = items.size() + 1;
				} else {
					mCount = items.size();
				}
			} else if (mode == 2 || mode == 3) {
				mCount = items.size();
			}
			if (mCount % 2 == 0)
				mCount = mCount / 2;
			else
				mCount = mCount / 2 + 1;
		}
		return mCount;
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
			VideoViewHolder mHolder = new VideoViewHolder();
			convertView = inflater.inflate(R.layout.card_video_item, null);
			mHolder.leftImage = (ImageView) convertView
					.findViewById(R.id.iv_video1);
			mHolder.rightImage = (ImageView) convertView
					.findViewById(R.id.iv_video2);

			mHolder.leftLayout = convertView.findViewById(R.id.layout_video1);
			mHolder.rightLayout = convertView.findViewById(R.id.layout_video2);
			mHolder.leftTextLayout = convertView.findViewById(R.id.layout_tv1);
			mHolder.rightTextLayout = convertView.findViewById(R.id.layout_tv2);
			mHolder.leftTime = (TextView) convertView
					.findViewById(R.id.tv_time1);
			mHolder.rightTime = (TextView) convertView
					.findViewById(R.id.tv_time2);
			mHolder.leftDescr = (TextView) convertView
					.findViewById(R.id.tv_descr1);
			mHolder.rightDescr = (TextView) convertView
					.findViewById(R.id.tv_descr2);

			mHolder.leftLayout.getLayoutParams().height = itemWidth;
			mHolder.rightLayout.getLayoutParams().height = itemWidth;
			convertView.setTag(mHolder);
		}
		VideoViewHolder mHolder = (VideoViewHolder) convertView.getTag();
		int keyl;
		// When the list is full there is no add tile. The left index is shifted by one so that
		// mode 1's keyl - 1 still starts at items[0]. For example, with 6 items at maxCount 6, row
		// 0 gives keyl 1, which shows items[0] and items[1].
		if (mode != 1 || items.size() < maxCount) {
			keyl = position * 2;
		} else {
			keyl = position * 2 + 1;
		}
		
		switch (mode) {
		case 1:
			if (keyl - 1 < items.size()) {
				// The add tile appears only in cell 0 and only while the list is below maxCount.
				if (keyl == 0 && items.size() < maxCount) {
					Resources res = activity.getResources();
					mHolder.leftTextLayout.setVisibility(View.GONE);
					Bitmap bmp = BitmapFactory.decodeResource(res,
							R.drawable.add_video_bg);
					mHolder.leftImage.setImageBitmap(bmp);
					mHolder.leftImage.setTag(null);
					mHolder.leftLayout
							.setOnClickListener(new VideoClickListener(null));
				} else {
					mHolder.leftLayout.setVisibility(View.VISIBLE);
					mHolder.leftTextLayout.setVisibility(View.VISIBLE);
					MediaInfo media = items.get(keyl - 1);
					mHolder.leftDescr.setText(media.getNote());
					mHolder.leftTime.setText(media.getDuration());
					mHolder.leftLayout
							.setOnClickListener(new VideoClickListener(media));
					imageLoader.displayImage(media.getThumbUrl(),
							mHolder.leftImage);
				}
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space. A lone last item
				// therefore stays in its own column.
				mHolder.leftLayout.setVisibility(View.INVISIBLE);
			}
			if (keyl < items.size()) {
				mHolder.rightLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				mHolder.rightDescr.setText(media.getNote());
				mHolder.rightTime.setText(media.getDuration());
				mHolder.rightLayout
						.setOnClickListener(new VideoClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), mHolder.rightImage);
			} else {
				mHolder.rightLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if (keyl < items.size()) {
				mHolder.leftLayout.setVisibility(View.VISIBLE);
				mHolder.leftTextLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				mHolder.leftDescr.setText(media.getNote());
				mHolder.leftTime.setText(media.getDuration());
				mHolder.leftLayout
						.setOnClickListener(new VideoClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), mHolder.leftImage);

			} else {
				mHolder.leftLayout.setVisibility(View.INVISIBLE);
			}
			if (keyl + 1 < items.size()) {
				mHolder.rightLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl + 1);
				mHolder.rightDescr.setText(media.getNote());
				mHolder.rightTime.setText(media.getDuration());
				mHolder.rightLayout
						.setOnClickListener(new VideoClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), mHolder.rightImage);
			} else {
				mHolder.rightLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			if (keyl < items.size()) {
				mHolder.leftLayout.setVisibility(View.VISIBLE);
				mHolder.leftTextLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl);
				mHolder.leftDescr.setText(media.getNote());
				mHolder.leftTime.setText(media.getDuration());
				mHolder.leftLayout
						.setOnClickListener(new VideoResultClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), mHolder.leftImage);

			} else {
				mHolder.leftLayout.setVisibility(View.INVISIBLE);
			}
			if (keyl + 1 < items.size()) {
				mHolder.rightLayout.setVisibility(View.VISIBLE);
				MediaInfo media = items.get(keyl + 1);
				mHolder.rightDescr.setText(media.getNote());
				mHolder.rightTime.setText(media.getDuration());
				mHolder.rightLayout
						.setOnClickListener(new VideoResultClickListener(media));
				imageLoader.displayImage(media.getThumbUrl(), mHolder.rightImage);
			} else {
				mHolder.rightLayout.setVisibility(View.INVISIBLE);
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
			if (media == null) {
				if (StorageUtil.isSdCardMounted()) {
					// A maxCount of 0 turns this limit check off.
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
				// The branch depends on the runtime class's simple name. Renaming or subclassing
				// that activity changes which extras are sent and whether a result is awaited.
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
					// The hosting activity sees this result under request code 211.
					activity.startActivityForResult(intent,211);
				}
			}
		}
	}

	/**
	 * Picking an item hands it back to the calling activity as "mediaInfo" with RESULT_OK, then
	 * closes that activity.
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
