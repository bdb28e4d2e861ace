/*
 * Lists MediaRecord uploads with thumbnail, tag, creation time, size, duration and progress. Each
 * row has a state button that sends commands to UploadMediaService. The upload state picks the
 * label: 1 complete, 2 resume, 3 pause, 4 waiting, and any other value hides the row. Binding a
 * row that is fully uploaded marks it complete and writes it through MediaDatabase, so getView
 * also updates the record. Taps on the state button need a network connection; resuming asks for
 * confirmation when Wi-Fi is off and the stored Wi-Fi setting is on.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.database.MediaDatabase;
import com.alsania.model.MediaRecord;
import com.alsania.model.UserInfo;
import com.alsania.service.UploadMediaService;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.view.MyProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class UploadAdapter extends BaseAdapter {
	private ArrayList<MediaRecord> mediaList;
	private Context context;
	private LayoutInflater inflater;
	private LoginInfoStore settings;
	private boolean loaded = false;
	/**
	 * Shared by formatDuration, which clears builder before each format because Formatter appends
	 * to it.
	 */
	private StringBuilder builder;
	private Formatter formatter;
	private MediaDatabase mediaDao;
	private UserInfo user;
	public UploadAdapter(ArrayList<MediaRecord> mediaList, Context context) {
		this.context = context;
		this.mediaList = mediaList;
		settings = LoginInfoStore.getInstance();
		user=AppPrefs.getUserInfo(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder = new StringBuilder();
		formatter = new Formatter(builder, Locale.getDefault());
		mediaDao=MediaDatabase.getInstance(context);
	}

	/**
	 * Converts seconds to mm:ss or h:mm:ss. 3725 gives hours 1, minutes 2 and seconds 5, so
	 * 1:02:05, and 125 gives 02:05.
	 */
	private String formatDuration(int duration) {
		int seconds = duration % 60;
		int minutes = (duration / 60) % 60;
		int hours = (duration / 3600);
		// Without this reset, toString would return this result appended to every earlier one.
		builder.setLength(0);
		return hours > 0 ? formatter
				.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	private String formatSize(long size) {
		// Uses its own builder and Formatter, so it leaves the shared ones used by formatDuration
		// untouched.
		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.getDefault());
		int kb = (int) size % 1024;
		int mb = (int) ((size / 1024) % 1024);
		return mb > 0 ? formatter.format("%d.%d", mb, kb).toString() + "mb"
				: formatter.format("%02d", kb).toString() + "kb";
	}

	/**
	 * Replaces the list and refreshes the view. A null list gives zero rows through getCount.
	 */
	public void setMediaList(ArrayList<MediaRecord> mediaList) {
		this.mediaList = mediaList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mediaList == null ? 0 : mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UploadViewHolder holder;
		// Inflated only when nothing is recycled, with its children cached in the holder tag.
		if (convertView == null) {
			holder = new UploadViewHolder();
			convertView = inflater.inflate(R.layout.media_manage_item, null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_video_upload_item);
			holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.sizeText = (TextView) convertView.findViewById(R.id.tv_video_size);
			holder.scheduleText = (TextView) convertView
					.findViewById(R.id.tv_upload_schedule);
			holder.stateText = (TextView) convertView.findViewById(R.id.tv_upload_state);
			holder.progressBar = (MyProgressBar) convertView.findViewById(R.id.myprogressbar);
			convertView.setTag(holder);
		} else {
			holder = (UploadViewHolder) convertView.getTag();
		}
		MediaRecord media = mediaList.get(position);
		// The thumbnail is decoded from its file path on every bind. A missing path falls back to
		// a default drawable.
		if (media.getThumbnailPath() != null && !TextUtils.isEmpty(media.getThumbnailPath())) {
			holder.thumbnail.setBackgroundDrawable(Drawable
					.createFromPath(media.getThumbnailPath()));
		} else {
			holder.thumbnail.setBackgroundResource(R.drawable.haixiu);
		}
		// fully uploaded: mark as complete and persist
		if (media.getUploadedSize() == media.getTotalSize()&&(media.getUploadedSize()!=0)) {
			// The nonzero check keeps a record of 0 of 0 bytes from being marked complete. This
			// runs on every bind, so revisiting a finished row writes it again, stamped with the
			// user id read at construction.
			media.setUploadState(1);
			media.setUserId(user.getUserId());
			mediaDao.updateMedia(media);
		}
		// Reset to visible first, because a recycled row may have been hidden by an unknown state
		// below.
		convertView.setVisibility(View.VISIBLE);
		if (media.getUploadState() == 1) {
			holder.stateText.setBackgroundDrawable(null);
			holder.stateText.setText("上传完成");
			// Cleared so that a row recycled from an active upload does not keep a clickable
			// listener.
			holder.stateText.setOnClickListener(null);
		} else if (media.getUploadState() == 2) {
			holder.stateText.setBackgroundResource(R.drawable.vote_free);
			holder.stateText.setText("续传");
			holder.stateText.setOnClickListener(new UploadClickListener(media));
		} else if (media.getUploadState() == 3) {
			holder.stateText.setBackgroundResource(R.drawable.vote_free);
			holder.stateText.setText("暂停");
			holder.stateText.setOnClickListener(new UploadClickListener(media));
		} else if (media.getUploadState() == 4) {
			holder.stateText.setBackgroundResource(R.drawable.vote_free);
			holder.stateText.setText("等待上传");
			holder.stateText.setOnClickListener(new UploadClickListener(media));
		}else{
			convertView.setVisibility(View.GONE);
		}
		holder.tagText.setText("#" + media.getTag() + "#");
		holder.timeText.setText(Utils.formatTime(new Date(media.getCreateTime())));
		holder.sizeText.setText("大小:" + formatSize(media.getFileSize()) + " 时长:"
				+ formatDuration(media.getDuration()));
		// Progress is in tenths of a percent: 512 of 1024 bytes gives 500, and the text below
		// shows 500/10 = 50%. A total of 0 gives NaN, which the int cast turns into 0.
		holder.progressBar.setProgress((int) ((media.getUploadedSize() / (double) media.getTotalSize()) * 1000));
		holder.scheduleText.setText(((int) ((media.getUploadedSize() / (double) media.getTotalSize()) * 1000)) / 10
				+ "%");
		return convertView;
	}

	class UploadViewHolder {
		ImageView thumbnail;
		TextView tagText;
		TextView timeText;
		TextView sizeText;
		TextView scheduleText;
		TextView stateText;
		MyProgressBar progressBar;
	}

	/**
	 * Holds the record bound at getView time, and the click reads that record's current state.
	 */
	class UploadClickListener implements View.OnClickListener {
		private MediaRecord media;

		public UploadClickListener(MediaRecord media) {
			this.media = media;
		}

		@Override
		public void onClick(View v) {
			// Only the state text gets this listener, so the switch matches just tv_upload_state.
			switch (v.getId()) {
			case R.id.tv_upload_state:
				if (Utils.isNetworkAvailable(context)) {
					if (media.getUploadState() == 2) {
						// Asks first only when Wi-Fi is not connected and settings.isWifi() is
						// true. Confirming sends the same upload_continue intent as the direct
						// path, and the negative button only closes the dialog.
						if (!Utils.isWifiConnected(context)
								&& settings.isWifi()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(R.string.not_found_wifi);
							builder.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												context,
												UploadMediaService.class);
										intent.setAction("upload_continue");
										// The record travels as the media_info extra so the
										// service knows which upload the action is for.
										intent.putExtra("media_info", media);
										context.startService(intent);
									}
								});
							builder.setNegativeButton(R.string.negative,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							builder.create().show();
						} else {
							Intent intent = new Intent(context,
									UploadMediaService.class);
							intent.setAction("upload_continue");
							intent.putExtra("media_info", media);
							context.startService(intent);
						}
					} else if (media.getUploadState() == 3||media.getUploadState() == 4) {
						Intent intent = new Intent(context,
								UploadMediaService.class);
						intent.setAction("upload_pause");
						intent.putExtra("media_info", media);
						context.startService(intent);
					}
				} else {
					// Without a network, no intent is sent and only the toast is shown.
					Toast.makeText(context, "当前没有网络", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	}
}
