/*
 * Turns a flat photo list into rows of four square tiles for a list view. getCount rounds the
 * photo count up to whole rows, and getView maps each row and column back to a list index. Tile
 * size and margins are worked out once in the constructor and applied when a row view is first
 * inflated, so recycled rows keep them. Each tile's tap goes through openPhoto, which a subclass
 * can override to change what the tap starts. setData swaps the list and asks the list view to
 * redraw.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.ui.PhotoScrollActivity;

import java.util.List;

/**
 * Hot show photos as a grid, four square tiles per row with the voice length on photos that have
 * one. A tap opens the photo viewer (type 3) at that photo; the caller keeps the list in
 * ItemCache for the viewer.
 */
public class AlbumGridAdapter extends BaseAdapter {
	/**
	 * Tiles per row. The holder arrays, the row count and the index math all depend on it, and
	 * getView looks up exactly four tile views per row.
	 */
	private static final int COLUMNS = 4;

	/**
	 * Protected so a subclass can start activities from its own openPhoto.
	 */
	protected Activity activity;
	private List<AlbumPhoto> albums;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Shared by every row. The first tile of a row gets only a top margin and the others also get
	 * a left margin, so margins fall only between tiles.
	 */
	private LinearLayout.LayoutParams firstParams, otherParams;

	/**
	 * categoryId is the category the photos belong to; tiles look the same in every category.
	 */
	public AlbumGridAdapter(Activity activity, List<AlbumPhoto> albums, int categoryId) {
		this.activity = activity;
		this.albums = albums;
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance(activity);
		int margin = activity.getResources().getDimensionPixelOffset(R.dimen.album_margin);
		// Four tiles and three margins share the screen width.
		int size = (activity.getResources().getDisplayMetrics().widthPixels - margin * (COLUMNS - 1)) / COLUMNS;
		// Both parameter sets are square at that size. For example, a 1080-pixel screen with a
		// 12-pixel margin gives (1080 - 36) / 4 = 261-pixel tiles, and any remainder pixels are
		// left unused.
		firstParams = new LinearLayout.LayoutParams(size, size);
		firstParams.topMargin = margin;
		otherParams = new LinearLayout.LayoutParams(size, size);
		otherParams.topMargin = margin;
		otherParams.leftMargin = margin;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and redraws. getCount and getView read it on
	 * every call, so the grid shows whatever the list holds at that moment.
	 */
	public void setData(List<AlbumPhoto> albums, int categoryId) {
		this.albums = albums;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (albums == null) {
			return 0;
		}
		// Rounds up to whole rows: 9 photos give (9 + 3) / 4 = 3 rows, the last holding one tile,
		// while 8 give exactly 2.
		return (albums.size() + COLUMNS - 1) / COLUMNS;
	}

	/**
	 * A row holds up to four photos, so the row position itself is returned as both item and id.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Layout parameters are applied only here, on first inflation; recycled rows already
			// carry them.
			convertView = inflater.inflate(R.layout.card_lv_item, null);
			holder = new ViewHolder();
			holder.photos[0] = (ImageView) convertView.findViewById(R.id.iv_card_photo1);
			holder.photos[1] = (ImageView) convertView.findViewById(R.id.iv_card_photo2);
			holder.photos[2] = (ImageView) convertView.findViewById(R.id.iv_card_photo3);
			holder.photos[3] = (ImageView) convertView.findViewById(R.id.iv_card_photo4);
			holder.audioTimes[0] = (TextView) convertView.findViewById(R.id.tv_first_audio_time);
			holder.audioTimes[1] = (TextView) convertView.findViewById(R.id.tv_second_audio_time);
			holder.audioTimes[2] = (TextView) convertView.findViewById(R.id.tv_thrid_audio_time);
			holder.audioTimes[3] = (TextView) convertView.findViewById(R.id.tv_four_audio_time);
			// Sizes go on each image's parent view, the tile container, not on the image.
			for (int i = 0; i < COLUMNS; i++) {
				((View) holder.photos[i].getParent()).setLayoutParams(i == 0 ? firstParams : otherParams);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		for (int i = 0; i < COLUMNS; i++) {
			// Row 2, column 3 maps to list index 2 * 4 + 3 = 11.
			int index = position * COLUMNS + i;
			ImageView photoView = holder.photos[i];
			TextView audioTime = holder.audioTimes[i];
			// Tiles past the end of the list occur only in the last row. They are made invisible
			// rather than gone, so the remaining tiles keep their column positions.
			if (index < albums.size()) {
				AlbumPhoto photo = albums.get(index);
				((View) photoView.getParent()).setVisibility(View.VISIBLE);
				// Clears the image a recycled row still shows, so the old photo does not stay
				// visible while the new one loads.
				photoView.setImageDrawable(null);
				imageLoader.displayImage(photo.getUrl(), photoView);
				photoView.setOnClickListener(new PhotoClickListener(index));
				// The voice length shows only when the photo has an audio url and a positive
				// duration. It is written as the duration followed by a double-quote sign, so 12
				// shows as 12".
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					audioTime.setVisibility(View.VISIBLE);
					audioTime.setText(photo.getDuration() + "\"");
				} else {
					// Setting GONE hides a label that a recycled row showed for an earlier photo.
					audioTime.setVisibility(View.GONE);
				}
			} else {
				((View) photoView.getParent()).setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Built fresh on each bind, so a recycled tile never keeps an older index.
	 */
	private class PhotoClickListener implements View.OnClickListener {
		private int index;

		PhotoClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			openPhoto(index);
		}
	}

	/** Opens the photo viewer (type 3) at the photo of that index. */
	protected void openPhoto(int index) {
		Intent intent = new Intent(activity, PhotoScrollActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("phototype", 3);
		// Started without waiting for a result, unlike the override in VoteSection.
		activity.startActivity(intent);
	}

	/**
	 * Views of one row, looked up once per inflation and kept as the row's tag, so rebinding skips
	 * the lookups.
	 */
	private static class ViewHolder {
		ImageView[] photos = new ImageView[COLUMNS];
		TextView[] audioTimes = new TextView[COLUMNS];
	}
}
