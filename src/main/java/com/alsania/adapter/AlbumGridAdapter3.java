/*
 * Lays out `PersonInfo` entries four to a row. Each cell shows a cover image through
 * `ImageLoader`, the room name, and a small badge bitmap picked by the entry's seat count. Tapping
 * a cover opens `CardActivity` with the room id. The constructor sizes square cells from the
 * display width and starts a background thread. That thread downloads three badge bitmaps into a
 * shared array, then refreshes the grid on the UI thread. Rows drawn before the download finishes
 * show no badge until that refresh, and the context has to be a `BaseActivity` for the refresh to
 * be posted.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.PersonInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class AlbumGridAdapter3 extends BaseAdapter {

	/** 照片数据 */
	private List<PersonInfo> photos;
	/** 上下文 */
	private Context context;
	/** 布局装配对象 */
	private LayoutInflater inflater;
	/** 第一张照片布局参数 */
	private LinearLayout.LayoutParams fullLayoutParams;
	/** 后三张照片布局参数 */
	private LinearLayout.LayoutParams restLayoutParams;
	/**
	 * Supplies the three URLs that `loadBitmaps` downloads.
	 */
	FoxMessageDao urlProvider;
	ImageLoader imageLoader;
	/**
	 * Indexed directly by `getSeatCount()`. Slot 0 stays null, so a count of 0 clears the badge,
	 * and slots 1–3 are filled by `loadBitmaps`. The array is written on the background thread and
	 * read in `getView`.
	 */
	Bitmap[] albumBitmaps = new Bitmap[4];

	public AlbumGridAdapter3(Context context, List<PersonInfo> photos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.photos = photos;
		imageLoader = ImageLoader.getInstance(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int imgWidth = 0;

		int marginPx = context.getResources().getDimensionPixelOffset(
				R.dimen.album_margin);
		// Four cells with three margins between them share the screen width. For example, a 1080px
		// screen with a 12px margin gives (1080-36)/4 = 261px square cells.
		imgWidth = (wm.getDefaultDisplay().getWidth() - marginPx * 3) / 4;
		// The first cell gets only a top margin; the other three add a left margin, which puts the
		// gaps between cells.
		fullLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fullLayoutParams.width = imgWidth;
		fullLayoutParams.height = imgWidth;
		fullLayoutParams.topMargin = marginPx;
		restLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		restLayoutParams.width = imgWidth;
		restLayoutParams.height = imgWidth;
		restLayoutParams.topMargin = marginPx;
		restLayoutParams.leftMargin = marginPx;
		urlProvider = FoxMessageDao.getInstance();
		loadBitmaps();//加载VIP状态图标
	}

	/**
	 * Downloads run one after another. A failed URL or stream jumps to the catch, which leaves the
	 * later slots null and skips the refresh.
	 */
	private void loadBitmaps() {
		new Thread() {
			@Override
			public void run() {
				try {
					albumBitmaps[0] = null;
					URL url = new URL(urlProvider.getChatReplayContent(1, 0));
					InputStream in = url.openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					albumBitmaps[1] = bitmap;
					in.close();
					
					url = new URL(urlProvider.getChatReplayContent(2, 0));
					in = url.openStream();
					bitmap = BitmapFactory.decodeStream(in);
					albumBitmaps[2] = bitmap;
					in.close();
					
					url = new URL(urlProvider.getChatReplayContent(3, 0));
					in = url.openStream();
					bitmap = BitmapFactory.decodeStream(in);
					albumBitmaps[3] = bitmap;
					in.close();
					((BaseActivity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlbumGridAdapter3.this.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	@Override
	public int getCount() {
		// Rows = ceil(size/4): 9 photos give 3 rows and 8 give 2. A null or empty list gives 0.
		return photos != null ? (photos.size() > 0 ? (photos.size() % 4 == 0 ? photos
				.size() / 4
				: (photos.size() / 4) + 1)
				: 0)
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Always returns 0; rows have no single backing item.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder albumHolder;
		// The holder and the cell layout params are set up only when a row is first inflated;
		// recycled rows reuse both.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.board_item, null);
			albumHolder = new AlbumHolder();
			albumHolder.firstFrame = (FrameLayout) convertView
					.findViewById(R.id.fl_first_album);
			albumHolder.firstImage = (ImageView) convertView
					.findViewById(R.id.iv_first_album);
			albumHolder.firstTitle = (TextView) convertView
					.findViewById(R.id.tv_first_album);
			albumHolder.firstVip = (ImageView) convertView
					.findViewById(R.id.iv_vip_state1);

			albumHolder.secondFrame = (FrameLayout) convertView
					.findViewById(R.id.fl_second_album);
			albumHolder.secondImage = (ImageView) convertView
					.findViewById(R.id.iv_second_album);
			albumHolder.secondTitle = (TextView) convertView
					.findViewById(R.id.tv_second_album);
			albumHolder.secondVip = (ImageView) convertView
					.findViewById(R.id.iv_vip_state2);

			albumHolder.thirdFrame = (FrameLayout) convertView
					.findViewById(R.id.fl_third_album);
			albumHolder.thirdImage = (ImageView) convertView
					.findViewById(R.id.iv_third_album);
			albumHolder.thirdTitle = (TextView) convertView
					.findViewById(R.id.tv_third_album);
			albumHolder.thirdVip = (ImageView) convertView
					.findViewById(R.id.iv_vip_state3);

			albumHolder.fourthFrame = (FrameLayout) convertView
					.findViewById(R.id.fl_fourth_album);
			albumHolder.fourthImage = (ImageView) convertView
					.findViewById(R.id.iv_fourth_album);
			albumHolder.fourthTitle = (TextView) convertView
					.findViewById(R.id.tv_fourth_album);
			albumHolder.fourthVip = (ImageView) convertView
					.findViewById(R.id.iv_vip_state4);

			albumHolder.firstFrame.setLayoutParams(fullLayoutParams);
			albumHolder.secondFrame.setLayoutParams(restLayoutParams);
			albumHolder.thirdFrame.setLayoutParams(restLayoutParams);
			albumHolder.fourthFrame.setLayoutParams(restLayoutParams);

			convertView.setTag(albumHolder);
		} else {
			albumHolder = (AlbumHolder) convertView.getTag();
		}

		// Row p covers photos p*4 to p*4+3. For example, the last row of 9 photos holds index 8
		// only. The other cells are set GONE, which also hides cells a recycled row showed before.
		int index = position * 4;
		if (index < photos.size()) {
			PersonInfo first = photos.get(index);
			albumHolder.firstFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(first.getRoomCover(), albumHolder.firstImage);
			//设置封面标签
			albumHolder.firstVip.setImageBitmap(albumBitmaps[first.getSeatCount()]);
			// A new listener is made on each bind, so a recycled cell opens the entry it now
			// shows.
			albumHolder.firstImage
					.setOnClickListener(new AlbumClickListener(index));
			albumHolder.firstTitle.setText(first.getRoomName());
		} else {
			albumHolder.firstFrame.setVisibility(View.GONE);
		}
		if (index + 1 < photos.size()) {
			PersonInfo second = photos.get(index + 1);
			albumHolder.secondFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(second.getRoomCover(), albumHolder.secondImage);
			//设置封面标签
			albumHolder.secondVip.setImageBitmap(albumBitmaps[second.getSeatCount()]);
			albumHolder.secondImage
					.setOnClickListener(new AlbumClickListener(index + 1));
			albumHolder.secondTitle.setText(second.getRoomName());
		} else {
			albumHolder.secondFrame.setVisibility(View.GONE);
		}

		if (index + 2 < photos.size()) {
			PersonInfo third = photos.get(index + 2);
			albumHolder.thirdFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(third.getRoomCover(), albumHolder.thirdImage);
			//设置封面标签
			albumHolder.thirdVip.setImageBitmap(albumBitmaps[third.getSeatCount()]);
			albumHolder.thirdImage
					.setOnClickListener(new AlbumClickListener(index + 2));
			albumHolder.thirdTitle.setText(third.getRoomName());
		} else {
			albumHolder.thirdFrame.setVisibility(View.GONE);
		}

		if (index + 3 < photos.size()) {
			PersonInfo fourth = photos.get(index + 3);
			albumHolder.fourthFrame.setVisibility(View.VISIBLE);
			imageLoader.displayImage(fourth.getRoomCover(), albumHolder.fourthImage);
			//设置封面标签
			albumHolder.fourthVip.setImageBitmap(albumBitmaps[fourth.getSeatCount()]);
			albumHolder.fourthImage
					.setOnClickListener(new AlbumClickListener(index + 3));
			albumHolder.fourthTitle.setText(fourth.getRoomName());
		} else {
			albumHolder.fourthFrame.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 点击头像监听器（跳转至名片）
	 * 
	 */
	private class AlbumClickListener implements View.OnClickListener {

		/**
		 * Index into `photos` for this cell; it is looked up again at click time.
		 */
		private int position;

		public AlbumClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			PersonInfo item = photos.get(position);
			Intent intent = new Intent(context, CardActivity.class);
			intent.putExtra("id", item.getRoomId());
			context.startActivity(intent);
		}
	}

	/**
	 * 存储UI的Holder
	 * 
	 */
	private class AlbumHolder {
		FrameLayout firstFrame;
		ImageView firstImage;
		ImageView firstVip;//VIP状态图标
		TextView firstTitle;

		FrameLayout secondFrame;
		ImageView secondImage;
		ImageView secondVip;
		TextView secondTitle;

		FrameLayout thirdFrame;
		ImageView thirdImage;
		ImageView thirdVip;
		TextView thirdTitle;

		FrameLayout fourthFrame;
		ImageView fourthImage;
		ImageView fourthVip;
		TextView fourthTitle;
	}
}
