/*
 * Shows album photos in rows of four square cells and turns a tap into an action such as adding a
 * photo or viewing one full size. With photoType 1 the grid is editable. While an editable grid
 * holds fewer than maxCount photos, the first cell of the first row becomes an add-photo tile and
 * every photo moves one cell along; otherwise photos fill the cells in order. getCount and getView
 * must agree on that shift: getCount counts one extra cell for the tile, and getView picks a base
 * index per row and offsets each cell from it. Each bound cell gets a PhotoClickListener holding
 * its list index, and onClick uses that index, the tapped view's id and the host activity to
 * choose what to start.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.ui.ApplyActivity;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.takepicture.TakePictureActivity;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 网格布局图片显示适配器
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private List<AlbumPhoto> photos;// 图片数据
	private int gender;// 用户性别
	private Activity activity;// 活动类
	private String fnickname;// 朋友的昵称
	private int fuid;// 朋友的ID
	/**
	 * Overwritten in the constructor: true only for photoType 1.
	 */
	private boolean editable = true;// 是否可编辑
	private int photoType;// 图片类型
	private int relation;// 与当前用户的关系
	/**
	 * Cap on photos. Once the list reaches it, the add tile is no longer shown.
	 */
	private int maxCount;// 可显示的最大图片数量
	/**
	 * Shared cell size params. The first cell has no left margin; the other three share params
	 * that add one.
	 */
	LinearLayout.LayoutParams firstParams, otherParams;
	private LayoutInflater inflater;
	ImageLoader imageLoader;

	public PhotoGridAdapter(Context context, List<AlbumPhoto> photos,
			Activity activity, int photoType, int maxCount) {
		this.maxCount = maxCount;
		this.context = context;
		this.photos = photos;
		this.activity = activity;
		this.photoType = photoType;
		// Editing mode is fixed here from photoType. Nothing else in this class assigns editable
		// afterwards.
		if (this.photoType == 1)
			this.editable = true;
		else
			this.editable = false;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader
				.getInstance(context);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int margin = context.getResources().getDimensionPixelOffset(
				R.dimen.album_margin);
		// Four squares share the width left after three margins. For example, a 1080 px display
		// with a 12 px margin gives (1080 - 36) / 4 = 261 px per side.
		int imageWidth = (wm.getDefaultDisplay().getWidth() - margin * 3) / 4;
		firstParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		firstParams.width = imageWidth;
		firstParams.height = imageWidth;
		firstParams.topMargin = margin;
		otherParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		otherParams.width = imageWidth;
		otherParams.height = imageWidth;
		otherParams.topMargin = margin;
		otherParams.leftMargin = margin;
	}

	/**
	 * Stores the list reference and redraws. Whether the add tile shows, and the row count, follow
	 * the new size.
	 */
	public void setPhotos(List<AlbumPhoto> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}

	/**
	 * Cells are the photos plus one add tile when the grid is editable and below maxCount; rows
	 * are cells divided by four, rounded up. For example, with an editable grid and maxCount 8, 7
	 * photos give 8 cells and 2 rows, and 8 photos also give 8 cells and 2 rows. A null list gives
	 * 1 row, an empty editable list gives one row holding only the tile, and an empty read-only
	 * list gives 0.
	 */
	@Override
	public int getCount() {
		int count = 1;
		if (photos != null) {
			int size = 0;
			if (editable) {
				// 如果图片数量小于可显示的数量，则多显示一个添加照片图片
				if (photos.size() < maxCount) {
					size = photos.size() + 1;
				} else {
					size = photos.size();
				}
			} else {
				size = photos.size();
			}
			if (size % 4 == 0) {
				count = size / 4;
			} else {
				count = size / 4 + 1;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the four cells of one row. Visibility, listener and audio label are set again on each
	 * call, because convertView may still hold another row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder;
		if (convertView == null) {
			holder = new PhotoHolder();
			convertView = inflater.inflate(R.layout.card_lv_item, null);
			holder.photo1 = (ImageView) convertView
					.findViewById(R.id.iv_card_photo1);
			holder.photo2 = (ImageView) convertView
					.findViewById(R.id.iv_card_photo2);
			holder.photo3 = (ImageView) convertView
					.findViewById(R.id.iv_card_photo3);
			holder.photo4 = (ImageView) convertView
					.findViewById(R.id.iv_card_photo4);
			
			holder.audioTime1 = (TextView) convertView.findViewById(R.id.tv_first_audio_time);
			holder.audioTime2 = (TextView) convertView.findViewById(R.id.tv_second_audio_time);
			holder.audioTime3 = (TextView) convertView.findViewById(R.id.tv_thrid_audio_time);
			holder.audioTime4 = (TextView) convertView.findViewById(R.id.tv_four_audio_time);
			((View) holder.photo1.getParent()).setLayoutParams(firstParams);
			((View) holder.photo2.getParent()).setLayoutParams(otherParams);
			((View) holder.photo3.getParent()).setLayoutParams(otherParams);
			((View) holder.photo4.getParent()).setLayoutParams(otherParams);
			// Each cell's parent received its size params once, above, at inflation. The holder
			// stored as the tag lets recycled rows skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		// Audio labels start hidden on every bind. They are shown below only for photos with a
		// non-empty audio URL and a positive duration, as the duration followed by a double quote,
		// such as 12", so a recycled row keeps no stale label.
		holder.audioTime1.setVisibility(View.GONE);
		holder.audioTime2.setVisibility(View.GONE);
		holder.audioTime3.setVisibility(View.GONE);
		holder.audioTime4.setVisibility(View.GONE);
		// Base index for the row. In edit mode, cells map to list indices index - 1 through index
		// + 2. With the tile, index = 4p, so row 0 holds the tile and then photos 0 to 2, and row
		// 1 holds photos 3 to 6. With a full list, index = 4p + 1, which keeps the same mapping
		// but starts at photo 0. Read-only grids use index through index + 3, with index = 4p.
		int index = 0;
		// 第一行的第一个可能是添加按钮
		if (!editable || photos.size() < maxCount)
			index = position * 4;
		else
			index = position * 4 + 1;
		if (editable) {
			// 第一张图片
			if (index - 1 < photos.size()) {
				// 第一位添加照片
				if (position == 0 && photos.size() < maxCount) {
					// The tile shows a fixed drawable, and its tag is cleared so no photo object
					// stays attached to the view.
					holder.photo1.setImageResource(R.drawable.add_pic_bg);
					holder.photo1.setTag(null);
					holder.photo1.setOnClickListener(new PhotoClickListener(index));
				} else {
					// Photo index - 1. For example, in row 1 with the tile present, index is 4, so
					// this cell shows photo 3.
					AlbumPhoto photo = photos.get(index - 1);
					holder.photo1.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
						holder.audioTime1.setVisibility(View.VISIBLE);
						holder.audioTime1.setText(photo.getDuration() + "\"");
					} else {
						holder.audioTime1.setVisibility(View.GONE);
					}
					imageLoader.displayImage(photo.getUrl(), holder.photo1);
					// In a full editable list, photo 0 also lands here with listener index 0 on
					// the first image view. onClick tells it from the add tile by the list being
					// full.
					holder.photo1.setOnClickListener(new PhotoClickListener(index - 1));
				}
			} else {
				holder.photo1.setVisibility(View.GONE);
			}
			// 图片2
			if (index < photos.size()) {
				final AlbumPhoto photo = photos.get(index);
				holder.photo2.setOnClickListener(new PhotoClickListener(index));
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTime2.setVisibility(View.VISIBLE);
					holder.audioTime2.setText(photo.getDuration() + "\"");
				}
				holder.photo2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(photo.getUrl(), holder.photo2);
			} else {
				holder.photo2.setVisibility(View.GONE);
			}
			// 图片3
			if (index + 1 < photos.size()) {
				final AlbumPhoto photo = photos.get(index + 1);
				holder.photo3
						.setOnClickListener(new PhotoClickListener(index + 1));
				holder.photo3.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTime3.setVisibility(View.VISIBLE);
					holder.audioTime3.setText(photo.getDuration() + "\"");
				}
				imageLoader.displayImage(photo.getUrl(), holder.photo3);
			} else {
				holder.photo3.setVisibility(View.GONE);
			}
			// 图片4
			if (index + 2 < photos.size()) {
				final AlbumPhoto photo = photos.get(index + 2);
				holder.photo4
						.setOnClickListener(new PhotoClickListener(index + 2));
				holder.photo4.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTime4.setVisibility(View.VISIBLE);
					holder.audioTime4.setText(photo.getDuration() + "\"");
				}
				imageLoader.displayImage(photo.getUrl(), holder.photo4);
			} else {
				// Cells past the list end are hidden. For example, with the tile and 2 photos, row
				// 0 shows the tile, photo 0 and photo 1, and the fourth cell is hidden.
				holder.photo4.setVisibility(View.GONE);
			}
		} else {
			// 图片1
			if (index < photos.size()) {
				// Read-only mode has no tile, so the four cells map straight to index through
				// index + 3.
				final AlbumPhoto photo = photos.get(index);
				holder.photo1.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTime1.setVisibility(View.VISIBLE);
					holder.audioTime1.setText(photo.getDuration() + "\"");
				}
				imageLoader.displayImage(photo.getUrl(), holder.photo1);
				holder.photo1.setOnClickListener(new PhotoClickListener(index));
			} else {
				holder.photo1.setVisibility(View.GONE);
			}
			// 图片2
			if (index + 1 < photos.size()) {
				final AlbumPhoto photo = photos.get(index + 1);
				holder.photo2
						.setOnClickListener(new PhotoClickListener(index + 1));
				holder.photo2.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTime2.setVisibility(View.VISIBLE);
					holder.audioTime2.setText(photo.getDuration() + "\"");
				}
				imageLoader.displayImage(photo.getUrl(), holder.photo2);
			} else {
				holder.photo2.setVisibility(View.GONE);
			}
			// 图片3
			if (index + 2 < photos.size()) {
				final AlbumPhoto photo = photos.get(index + 2);
				holder.photo3
						.setOnClickListener(new PhotoClickListener(index + 2));
				holder.photo3.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTime3.setVisibility(View.VISIBLE);
					holder.audioTime3.setText(photo.getDuration() + "\"");
				}
				imageLoader.displayImage(photo.getUrl(), holder.photo3);
			} else {
				holder.photo3.setVisibility(View.GONE);
			}
			// 图片4
			if (index + 3 < photos.size()) {
				final AlbumPhoto photo = photos.get(index + 3);
				holder.photo4
						.setOnClickListener(new PhotoClickListener(index + 3));
				holder.photo4.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(photo.getAudioUrl()) && photo.getDuration() > 0) {
					holder.audioTime4.setVisibility(View.VISIBLE);
					holder.audioTime4.setText(photo.getDuration() + "\"");
				}
				imageLoader.displayImage(photo.getUrl(), holder.photo4);
			} else {
				holder.photo4.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * 发布时，选择图片列表的单击事件处理器
	 */
	private class PhotoClickListener implements View.OnClickListener {
		/**
		 * This is the photo's position in the list. In edit mode, though, 0 on the first image
		 * view means the add tile while the list is below maxCount.
		 */
		private int index;

		/**
		 * The index is captured when the row is bound, so it reflects the list as it was at the
		 * last getView for that row.
		 */
		public PhotoClickListener(int index) {
			this.index = index;
		}

		/**
		 * The add tile is recognised only when all four checks hold at once: index 0, photoType 1,
		 * the first image view's id and a list below maxCount. In a full list, a real photo 0
		 * fails the last check.
		 */
		@Override
		public void onClick(View v) {
			// 在发布时，判断如果是第一张，则是添加图片
			if (index == 0 && photoType == 1
					&& v.getId() == R.id.iv_card_photo1 && photos.size() < maxCount) {
				// 申请时，如果上传图片到达规定数量时，再点击图片列表的添加照片时，将显示为重新选择图片，而不再是弹出照片上传方式菜单
				if ("ApplyActivity".equals(activity.getClass()
						.getSimpleName())
						&& photos.size() == maxCount) {
					ApplyActivity apply = (ApplyActivity) activity;
					apply.setSelectedPhoto(photos.get(index));
					apply.showPhotoDialog(index);
				} else if (maxCount != 0 && photos.size() == maxCount) {
					Utils.showToast(activity,
							activity.getString(R.string.max_upload) + maxCount
									+ activity.getString(R.string.max_upload_photo));
				} else {
					// Adding a photo opens TakePictureActivity without waiting for a result and
					// tags the request with the classname extra ApplyActivity.
					Intent intent = new Intent(activity,
							TakePictureActivity.class);
					intent.putExtra("classname", "ApplyActivity");
					activity.startActivity(intent);
				}
			} else {
				// 如果当前的activity是申请界面，点击照片则弹出上传界面方式
				if ("ApplyActivity".equals(activity.getClass()
						.getSimpleName())) {
					// The host is recognised by its simple class name, so only an activity with
					// exactly that name is cast. It is given the tapped photo and its index.
					ApplyActivity apply = (ApplyActivity) activity;
					apply.setSelectedPhoto(photos.get(index));
					apply.showPhotoDialog(index);

				} else {
					// 进入大图查看模式
					Intent intent = new Intent();
					// Any other host opens the full-size viewer at the tapped index, passing the
					// photo type and the relation, nickname, id and gender fields. The result
					// returns to the host under request code 211.
					intent.setClass(context, PhotoScrollActivity.class);
					intent.putExtra("index", index);
					intent.putExtra("phototype", photoType);
					intent.putExtra("relation", relation);
					intent.putExtra("fnickname", fnickname);
					intent.putExtra("fuid", fuid);
					intent.putExtra("gender", gender);
					activity.startActivityForResult(intent, 211);
				}
			}

		}
	}

	/**
	 * View cache for one row: the four image cells and one audio-duration label for each cell.
	 */
	private class PhotoHolder {
		ImageView photo1;
		ImageView photo2;
		ImageView photo3;
		ImageView photo4;
		TextView audioTime1;
		TextView audioTime2;
		TextView audioTime3;
		TextView audioTime4;
	}

}
