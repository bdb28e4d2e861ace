/*
 * Lays out photo cards for a list view in rows of one or two, decided by singleCategory. getCount
 * and getView both call getColumns, so the row count and the index math change together when
 * setData switches the column mode. Each card's photo is sized square to its column width at bind
 * time, because that width depends on the current mode. A card's whole cell, not just its image,
 * takes the tap. The row layout always has two cells, and any unused cell is hidden.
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.ui.PhotoScrollActivity;

import java.util.List;

/**
 * Hot show photos as a list of large cards with the owner's nickname and the note: one card per
 * row when the category shows a single column (singleCategory), else two. A tap opens the photo
 * viewer (type 3) at that photo; the caller keeps the list in ItemCache for the viewer.
 */
public class AlbumListAdapter extends BaseAdapter {

	private Activity activity;
	private List<AlbumPhoto> albums;
	/**
	 * True gives one column, false gives two. It is read by getColumns on every count and every
	 * bind.
	 */
	private boolean singleCategory;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Read once. Card size divides it by the column count at bind time.
	 */
	private int screenWidth;

	/**
	 * categoryId is the category the photos belong to; cards look the same in every category.
	 */
	public AlbumListAdapter(Activity activity, List<AlbumPhoto> albums, int categoryId, boolean singleCategory) {
		this.activity = activity;
		this.albums = albums;
		this.singleCategory = singleCategory;
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance(activity);
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Switching the mode changes the row count, so both fields are set before the redraw is
	 * requested.
	 */
	public void setData(boolean singleCategory, List<AlbumPhoto> albums, int categoryId) {
		this.singleCategory = singleCategory;
		this.albums = albums;
		notifyDataSetChanged();
	}

	private int getColumns() {
		return singleCategory ? 1 : 2;
	}

	@Override
	public int getCount() {
		if (albums == null) {
			return 0;
		}
		// Rounds up to whole rows: 5 photos give 5 rows with one column, or (5 + 1) / 2 = 3 rows
		// with two, the last holding one card.
		return (albums.size() + getColumns() - 1) / getColumns();
	}

	/**
	 * A row holds up to two cards, so the row position itself is returned as both item and id.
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
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored as the tag.
			convertView = inflater.inflate(R.layout.album_list_item, null);
			holder = new ViewHolder();
			holder.cells[0] = convertView.findViewById(R.id.ll_album_item1);
			holder.cells[1] = convertView.findViewById(R.id.ll_album_item2);
			holder.photos[0] = (ImageView) convertView.findViewById(R.id.iv_album_photo1);
			holder.photos[1] = (ImageView) convertView.findViewById(R.id.iv_album_photo2);
			holder.nicknames[0] = (TextView) convertView.findViewById(R.id.tv_album_nickname1);
			holder.nicknames[1] = (TextView) convertView.findViewById(R.id.tv_album_nickname2);
			holder.notes[0] = (TextView) convertView.findViewById(R.id.tv_album_note1);
			holder.notes[1] = (TextView) convertView.findViewById(R.id.tv_album_note2);
			holder.audioTimes[0] = (TextView) convertView.findViewById(R.id.tv_album_audio_time1);
			holder.audioTimes[1] = (TextView) convertView.findViewById(R.id.tv_album_audio_time2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read once per bind, so every cell of the row uses the same mode.
		int columns = getColumns();
		// square photos, as wide as their column
		int size = screenWidth / columns;
		// Always visits both cells so that the second is hidden when unused. With one column,
		// index is position + i, and for i = 1 the i < columns test fails before the index is
		// used.
		for (int i = 0; i < 2; i++) {
			int index = position * columns + i;
			if (i < columns && index < albums.size()) {
				AlbumPhoto photo = albums.get(index);
				holder.cells[i].setVisibility(View.VISIBLE);
				// The whole cell takes the tap, bound to this card's list index.
				holder.cells[i].setOnClickListener(new PhotoClickListener(index));
				// Resized on every bind because a recycled row may have been laid out in the other
				// mode. A 1080-pixel screen gives 1080-pixel squares in one column and 540-pixel
				// squares in two.
				ViewGroup.LayoutParams params = holder.photos[i].getLayoutParams();
				params.width = size;
				params.height = size;
				holder.photos[i].setLayoutParams(params);
				// Clears the image left from a recycled row before the new one loads.
				holder.photos[i].setImageDrawable(null);
				imageLoader.displayImage(photo.getUrl(), holder.photos[i]);
				holder.nicknames[i].setText(photo.getNickname());
				holder.notes[i].setText(photo.getDisplayNote());
				// The voice length shows only with an audio url and a positive duration, written
				// as the number followed by a double-quote sign.
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTimes[i].setVisibility(View.VISIBLE);
					holder.audioTimes[i].setText(photo.getDuration() + "\"");
				} else {
					// Setting GONE hides a label that a recycled row showed for an earlier photo.
					holder.audioTimes[i].setVisibility(View.GONE);
				}
			} else {
				// the second cell is hidden in a one-column list and left empty at an odd end
				holder.cells[i].setVisibility(i < columns ? View.INVISIBLE : View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Opens the viewer with the same extras as AlbumGridAdapter.openPhoto: the list index and type
	 * 3.
	 */
	private class PhotoClickListener implements View.OnClickListener {
		private int index;

		PhotoClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, PhotoScrollActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("phototype", 3);
			activity.startActivity(intent);
		}
	}

	/**
	 * Slots for the two cells of a row. In one-column mode only slot 0 is bound.
	 */
	private static class ViewHolder {
		View[] cells = new View[2];
		ImageView[] photos = new ImageView[2];
		TextView[] nicknames = new TextView[2];
		TextView[] notes = new TextView[2];
		TextView[] audioTimes = new TextView[2];
	}
}
