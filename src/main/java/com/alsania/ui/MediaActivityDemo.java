/*
 * Previews a just-recorded video before it is passed on. onCreate reads the video Uri, file path
 * and ids from the launching Intent, and initViews loads a screen-sized thumbnail and a half-width
 * square one, shows the large one, and writes a zoomed copy of the small one to a JPEG. Tapping
 * play swaps the preview frame for the video view and hands playback to VideoPlayerHelper, which
 * the lifecycle callbacks also drive for saving position, a battery receiver and release. Confirm
 * forwards the path, JPEG path, small bitmap and probed duration to PutvideoActivity. Back, the
 * nav button and replay all ask whether to keep the file, then return to MediaActivity.
 */
package com.alsania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.utils.DebugLog;
import com.alsania.utils.ImageUtils;
import com.alsania.utils.AppConstants;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.MyVideoView;
import com.alsania.utils.talent.show.VideoPlayerHelper;
import com.alsania.utils.talent.show.VideoRecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaActivityDemo extends Activity implements OnClickListener {
	/**
	 * Comes from the launching Intent's data; playback and duration probing use this Uri, while
	 * thumbnail loading and deletion use mediaPath.
	 */
	private Uri videoUri;
	private FrameLayout playerContainer;
	private MyVideoView videoView;
	private ImageView replayButton;
	private ImageView confirmButton;
	private ImageView playButton;
	private Button navLeftButton;
	private View controllerView;
	/**
	 * Screen-sized preview; it stays null when loading fails, and showThumbnail then falls back to
	 * a drawable.
	 */
	private Bitmap thumbnail;
	private int duration;
	private VideoPlayerHelper videoPlayer;
	private ImageView previewView;
	private String mediaPath;
	private TextView titleView;
	private int activityId;
	private int maxVideoDuration;
	private Bitmap smallThumbnail;// 预览小图
	/**
	 * Holds the JPEG written from smallMap; it stays null when showThumbnail never reaches
	 * saveSmallMap, so confirm then sends a null bigmap path.
	 */
	private File bigMapFile;
	private Bitmap smallMap;

	private void initViews() {
		previewView = (ImageView) findViewById(R.id.iv_bitmap);
		playButton = (ImageView) findViewById(R.id.video_play);
		videoView = (MyVideoView) findViewById(R.id.play_myVideoView);
		playerContainer = (FrameLayout) findViewById(R.id.video_player);
		replayButton = (ImageView) findViewById(R.id.bt_replay);
		confirmButton = (ImageView) findViewById(R.id.bt_affirm);
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		controllerView = findViewById(R.id.ll_video_controller);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.talant_video);
		replayButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		playerContainer.setOnClickListener(this);
		navLeftButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		try {
			// Both loads share one try, so a FileNotFoundException from the first skips the second
			// and leaves both bitmaps null.
			thumbnail = VideoRecorder.loadVideoThumbnail(mediaPath, width, height);
			// Square target from the screen width only: on a 1080-pixel-wide screen this asks for
			// 540 by 540, whatever the height.
			smallThumbnail = VideoRecorder.loadVideoThumbnail(mediaPath, width / 2, width / 2);// 压缩小图

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// onStart, onPause and onDestroy all dereference videoPlayer, so it has to exist by the
		// end of onCreate.
		videoPlayer = new VideoPlayerHelper(this, videoView);
		showThumbnail();
	}

	// 保存小图文件
	public void saveSmallMap() {
		// The millisecond timestamp names the file, so each call writes a new JPEG; if the media
		// folder under appDataDir is missing, FileOutputStream throws and the exception is only
		// logged.
		String smallMapPath = AppConstants.appDataDir + "/media/" + System.currentTimeMillis() + ".jpeg";
		bigMapFile = new File(smallMapPath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(bigMapFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// Quality 100 is the top JPEG quality setting; the flush and close run only when
			// compress reports success.
			if (smallMap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				bos.flush();
				bos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showThumbnail() {
		if (null != thumbnail) {
			previewView.setImageBitmap(thumbnail);
			// smallMap comes from the half-width thumbnail via ImageUtils.zoomBitmap; it is saved
			// to disk here and later also sent as a bitmap extra on confirm.
			smallMap = ImageUtils.zoomBitmap(smallThumbnail);// 预览小图
			saveSmallMap();
		} else {
			previewView.setBackgroundResource(R.drawable.about_info);
		}
	}

	/**
	 * Both buttons end in openMediaActivity: the positive one keeps the recorded file, the
	 * negative one deletes it first.
	 */
	public void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt)
				.setMessage(R.string.video_alert_message)
				.setPositiveButton(R.string.right, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMediaActivity();
					}
				}).setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteVideoFile();
						openMediaActivity();
					}
				}).create();
		dialog.show();
	}

	public void deleteVideoFile() {
		// Does nothing when mediaPath is null or the file no longer exists.
		if (null != mediaPath) {
			File videoFile = new File(mediaPath);
			if (videoFile.exists()) {
				videoFile.delete();
			}
		}
	}

	/**
	 * finish after startActivity takes this preview off the back stack; aid and max_video are
	 * forwarded exactly as received.
	 */
	public void openMediaActivity() {
		Intent intent = new Intent(MediaActivityDemo.this, MediaActivity.class);
		intent.putExtra("aid", activityId);
		intent.putExtra("max_video", maxVideoDuration);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			showExitDialog();
			break;
		case R.id.video_play:
			// The frame is hidden and the controller shown before playback starts, so the helper
			// gets a visible controller view.
			playerContainer.setVisibility(View.GONE);
			controllerView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.VISIBLE);
			videoPlayer.startPlayback(videoUri, controllerView);
			break;
		case R.id.bt_replay:
			showExitDialog();
			break;
		case R.id.bt_affirm:
			// Disabled at once so a second tap cannot launch PutvideoActivity again before finish
			// takes effect.
			confirmButton.setClickable(false);
			// probeDuration runs once for this log and again for the extra; the duration read from
			// the Intent is not what gets forwarded.
			DebugLog.logDebug("MediaActivityDemo", videoPlayer.probeDuration(videoUri) + "");
			Intent intent = new Intent(MediaActivityDemo.this, PutvideoActivity.class);
			intent.putExtra("path", mediaPath);
			intent.putExtra("bigmap", bigMapFile != null ? bigMapFile.getAbsolutePath() : null);
			intent.putExtra("smallmap", smallMap);
			intent.putExtra("duration", videoPlayer.probeDuration(videoUri));
			intent.putExtra("aid", activityId);
			startActivity(intent);
			finish();
			break;
		case R.id.video_player:
			// Taps on the container are consumed with no action.
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every extra is read before initViews, which needs mediaPath to load the thumbnails;
		// missing int extras default to 0.
		setContentView(R.layout.talantvideo);
		Intent intent = getIntent();
		videoUri = intent.getData();
		mediaPath = intent.getStringExtra("path");
		duration = intent.getIntExtra("duration", 0);
		activityId = intent.getIntExtra("aid", 0);
		maxVideoDuration = intent.getIntExtra("max_video", 0);
		initViews();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		videoPlayer.release();
		// Each bitmap is recycled once and its field cleared, so the freed bitmap is not reused.
		if (null != thumbnail) {
			thumbnail.recycle();
			thumbnail = null;
		}
		if (smallMap != null) {
			smallMap.recycle();
			smallMap = null;
		}
		if (smallThumbnail != null) {
			smallThumbnail.recycle();
			smallThumbnail = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press opens the dialog; key repeats from holding it and
		// every other key take the default path.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		videoPlayer.savePosition();
		super.onPause();
	}

	@Override
	protected void onStart() {
		// Registration here is paired with removal in onStop, keeping the receiver balanced across
		// visibility changes.
		videoPlayer.registerBatteryReceiver();
		super.onStart();
	}

	@Override
	protected void onStop() {
		videoPlayer.unregisterBatteryReceiver();
		super.onStop();
	}
}
