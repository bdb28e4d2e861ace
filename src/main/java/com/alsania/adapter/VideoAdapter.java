/*
 * Shows the media of a ContestDetail as thumbnail rows, each three sevenths of the screen height
 * tall. Tapping a row opens PlayerActivity with that item's video address and id, the host user
 * id, the media count and the minVideo value last passed to updateVideos. The list comes from the
 * album in the constructor, and updateVideos replaces it wholesale and refreshes the view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ContestDetail;
import com.alsania.model.MediaInfo;
import com.alsania.ui.PlayerActivity;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

	private int userId;
	private Context context;
	private ArrayList<MediaInfo> videos;
	private ContestDetail album;
	private LayoutInflater inflater;
	/**
	 * Stays 0 until updateVideos sets it; it is forwarded to the player as min_video.
	 */
	private int minVideo;
	private ImageLoader imageLoader;

	private int thumbnailHeight;

	public VideoAdapter(Context context, ContestDetail album, int hostId) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The list is taken from getMedia only when the album and its getAlbumPhotos result are
		// both non-null; otherwise videos stays null and the adapter shows no rows.
		if(album != null  && album.getAlbumPhotos() != null){
			this.videos = (ArrayList<MediaInfo>) album.getMedia();
		}else{
			videos = null;
		}
		this.album = album;
		this.userId = hostId;
		this.imageLoader = ImageLoader.getInstance(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// E.g. a screen height of 1920 gives 1920 * 3 / 7 = 822 pixels after integer division.
		thumbnailHeight = height * 3 / 7;
	}

	public MediaInfo getVideo(int position){
		if(videos != null){
			return videos.get(position);
		}
		return null;
	}
	
	public void updateVideos(ArrayList<MediaInfo> videos, ContestDetail album, int minVideo) {
		this.minVideo = minVideo;
		this.videos = videos;
		this.album = album;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos != null?videos.size():0;
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaInfo video = getVideo(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ac_video_item, null, false);

			holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_video);
			// The height is set once, at inflation; recycled rows keep it.
			convertView.findViewById(R.id.layout).getLayoutParams().height = thumbnailHeight;
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A null video leaves the row unbound. Since getCount is 0 whenever videos is null, this
		// case does not arise for drawn rows.
		if (video != null) {
			imageLoader.displayImage(video.getThumbUrl(), holder.thumbnail , R.drawable.larg_image);
			// A new listener is created on each bind and captures the current item, so a recycled
			// row opens the video it now shows.
			convertView.setOnClickListener(new ItemClickListener(video));
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView thumbnail;
	}

	private class ItemClickListener implements View.OnClickListener {
		private MediaInfo video;

		public ItemClickListener(MediaInfo video) {
			this.video = video;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PlayerActivity.class);
			intent.putExtra("vurl", video.getVideoUrl());
			intent.putExtra("min_video", VideoAdapter.this.minVideo);
			// media_num reads the adapter's current list size at click time, not at bind time.
			intent.putExtra("media_num", videos.size());
			intent.putExtra("videoId", video.getMediaId());
			intent.putExtra("userId", userId);
			intent.putExtra("currentType", 10);
			intent.putExtra("mediaType", 3);
			context.startActivity(intent);
		}

	}
}
