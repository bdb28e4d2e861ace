/*
 * Records a video through CCRecorderManager and hands the file to MediaActivityDemo. onStart
 * builds the recorder and its preview and restores the saved front or rear camera, onResume takes
 * a screen-bright wake lock, and onPause and onStop undo these steps. The first tap on the record
 * button starts recording and a one-second Timer whose task advances the shared minutes and
 * seconds fields off the UI thread, then redraws the elapsed time on it. Reaching the limit or a
 * second tap opens the preview screen and finishes; a recording interrupted by onPause is stopped
 * and its counters reset.
 */
package com.alsania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dreamwin.recorder.CCRecorderManager;
import com.dreamwin.recorder.CameraVideoPreivew;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.AppConstants;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制视频界面
 */
public class MediaActivity extends Activity implements View.OnClickListener {

	private CCRecorderManager recorder;
	private ImageView closeButton;
	private ImageView takePictureButton;
	private TextView recordTimeText;
	private ImageView switchCameraButton;
	private FrameLayout previewContainer;
	private AnimationDrawable recordAnimation;
	/**
	 * True while the next record tap starts a recording, false while that tap would stop it.
	 */
	private boolean readyToRecord = true;
	/**
	 * Starts at -1 because the timer's first run, at delay 0, advances it before display, so the
	 * first text reads 00:00.
	 */
	private int seconds = -1;
	private int minutes;
	private int activityId;
	private CameraVideoPreivew cameraPreview;
	private File videoFile;
	private String videoPath;
	/**
	 * Limit in seconds; 0 means settings.getMaxVideo() supplies the limit instead.
	 */
	private int maxDuration;
	private Timer timer;
	private TextView remainTimeText;
	private ImageView flashButton;
	private LoginInfoStore settings;
	/**
	 * Compared with free storage in megabytes before recording starts.
	 */
	private int minSeconds = 10;
	private boolean recording = false;
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;
	private boolean flashOn = false;
	private ImageView locationButton;
	/**
	 * Set once recording begins and never cleared, so confirmExit asks before leaving from then
	 * on.
	 */
	private boolean hasStarted = false;
	private int recordCount;
	private boolean unusedFlag = false;
	private StringBuilder timeBuilder;
	/**
	 * Writes into timeBuilder, which formatDuration empties before each use.
	 */
	private Formatter formatter;

	/**
	 * 将时间加1
	 * 
	 */
	public void advanceTimer(int second) {
		// Runs once per tick on the Timer thread; seconds rolls from 59 to 0 and bumps minutes, so
		// 1:59 becomes 2:00.
		seconds++;
		if (seconds >= 60) {
			seconds = 0;
			minutes++;
		}
	}

	/**
	 * 时间格式化两位数显示
	 * 
	 * @param time
	 *            当前时间
	 * @return
	 */
	private String formatTwoDigits(int time) {
		// Pads single digits: 7 gives "07", 12 gives "12".
		if ((time / 10) == 0) {
			return "0" + time;
		}
		return time + "";

	}

	/**
	 * 将秒格式化为时间格式
	 * 
	 * @param timeSec
	 *            秒数
	 * @return
	 */
	private String formatDuration(int timeSec) {
		// Example: 3725 gives hours 1, minutes 2, seconds 5 and "1:02:05"; 90 gives "01:30" since
		// hours is 0.
		int seconds = timeSec % 60;
		int minutes = (timeSec / 60) % 60;
		int hours = timeSec / 3600;
		// The formatter appends to the shared builder, so without clearing it earlier results
		// would prefix the new text.
		timeBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter
				.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * 创建录像保存路径
	 * 
	 * @return
	 */
	public String createOutputPath() {
		String path = null;
		// Returns null when external storage is not mounted, and startRecord then receives that
		// null path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(AppConstants.appDataDir + "/media/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// Each recording gets a millisecond-time name; videoFile is kept as a field because
			// openPreview and confirmExit use it.
			videoFile = new File(file, System.currentTimeMillis() + ".mp4");
			if (videoFile.exists())
				videoFile.delete();// 如果视频文件存在，首先删除
			path = videoFile.getAbsolutePath();
		}
		return path;

	}

	/**
	 * 拍摄完毕,进入编辑标题页面
	 * 
	 * @param duration
	 * 
	 */
	private void openPreview(int duration) {
		recorder.stopRecord();
		Intent it = new Intent(MediaActivity.this, MediaActivityDemo.class);
		it.putExtra("path", videoFile.getAbsolutePath());
		it.putExtra("duration", duration);
		it.putExtra("aid", activityId);
		it.putExtra("max_video", maxDuration);
		it.setData(Uri.parse("file://" + videoPath));
		
		startActivity(it);
	}

	/**
	 * 初始化views
	 */
	public void bindViews() {
		recordTimeText = (TextView) this.findViewById(R.id.tv_transcribe_time);
		switchCameraButton = (ImageView) this.findViewById(R.id.iv_camara_swith);
		closeButton = (ImageView) this.findViewById(R.id.iv_close_take_pictrue);
		previewContainer = (FrameLayout) this.findViewById(R.id.picture_surfaceview);
		flashButton = (ImageView) this.findViewById(R.id.iv_flash_light);
		takePictureButton = (ImageView) this.findViewById(R.id.iv_take_pictrue);
		remainTimeText = (TextView) this.findViewById(R.id.tv_video_last_time);
		locationButton = (ImageView) this.findViewById(R.id.iv_take_location_pictrue);
		// The location button stays hidden; record, close, camera-switch and flash buttons all
		// route to onClick.
		locationButton.setVisibility(View.GONE);
		flashButton.setBackgroundResource(R.drawable.flash_ligth_off);
		// The record button's image is an animation drawable, which the record branch later casts
		// to AnimationDrawable.
		takePictureButton.setImageResource(R.anim.video_animation);
		takePictureButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
	}

	/**
	 * 控制事件
	 */
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any branch runs.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_flash_light:
			// Only the exact ON and OFF modes toggle; any other flash mode leaves flag and icon
			// unchanged.
			if (recorder.getFlashMode().equals(android.hardware.Camera.Parameters.FLASH_MODE_ON)) {
				recorder.switchFlashMode();
				flashOn = false;
				flashButton.setBackgroundResource(R.drawable.flash_ligth_off);
			} else if (recorder.getFlashMode().equals(android.hardware.Camera.Parameters.FLASH_MODE_OFF)) {
				recorder.switchFlashMode();
				flashOn = true;
				flashButton.setBackgroundResource(R.drawable.flash_light_open);
			}
			break;
		case R.id.iv_close_take_pictrue:
			confirmExit();
			break;
		case R.id.iv_camara_swith:
			// Switching replaces the preview view with the new camera's view, and the flash icon
			// resets to off.
			flashButton.setBackgroundResource(R.drawable.flash_ligth_off);
			cameraPreview = recorder.switchCamera(this);
			previewContainer.removeAllViews();
			previewContainer.addView(cameraPreview);
			// 摄像头模式：1 后置，2 前置
			if (flashOn && !recorder.isFrontCamera()) {
				// A flash left on when switching to the rear camera is toggled off so the flag
				// matches the icon.
				recorder.switchFlashMode();
				settings.setCameraMode(1);
				flashOn = false;
			} else if (recorder.isFrontCamera()) {
				settings.setCameraMode(2);
			} else if (!recorder.isFrontCamera()) {
				settings.setCameraMode(1);
			}
			// Flash is offered only for the rear camera.
			if (!recorder.isFrontCamera()) {
				flashButton.setVisibility(View.VISIBLE);
			} else {
				flashButton.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_take_pictrue:// 开始拍摄
			// The limit text is fixed at tap time; with maxDuration 0 the stored limit is used,
			// e.g. 90 gives "/01:30".
			final String maxTimeText = formatDuration(maxDuration == 0 ? settings.getMaxVideo() : maxDuration);
			try {
				float freeSpace = StorageUtil.getFreeSpaceMb(StorageUtil.getSdCardDirectory());
				// Needs at least minSeconds megabytes free; with less, only a toast is shown.
				if (freeSpace >= minSeconds) {
					if (readyToRecord) {// 按下拍摄按钮
						flashButton.setVisibility(View.GONE);
						switchCameraButton.setVisibility(View.GONE);
						recordTimeText.setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.GONE);
						locationButton.setEnabled(false);
						// Controls that must not change mid-recording are hidden first;
						// startRecord gets the limit in milliseconds, so 30 becomes 30000.
						videoPath = createOutputPath();// 创建视频文件保存路径
						recorder.startRecord(cameraPreview, videoPath, maxDuration * 1000);
						TimerTask cGTT = new TimerTask() {
							int tick = 0;

							public void run() {
								MediaActivity.this.advanceTimer(tick);
								runOnUiThread(new Runnable() {
									public void run() {
										recordTimeText.setText(formatTwoDigits(minutes) + ":"
												+ formatTwoDigits(seconds) + "/" + maxTimeText);
										// The warning appears only with 1 to 10 seconds left, e.g.
										// limit 30 and elapsed 22 shows 8; it reads maxDuration
										// directly, so a limit of 0 shows no warning.
										if (maxDuration - (seconds + minutes * 60) > 0
												&& maxDuration - (seconds + minutes * 60) <= 10) {
											remainTimeText.setVisibility(View.VISIBLE);
											remainTimeText.setText(getString(R.string.record_time_remain)
													+ (maxDuration - (seconds + minutes * 60)) + getString(R.string.record_time_remain2));
										}
										// At the limit the file is handed on and the screen
										// finishes; recording is cleared first, so onPause does
										// not stop the recorder again but does cancel the timer.
										if (seconds + minutes * 60 >= (maxDuration == 0 ? settings.getMaxVideo()
												: maxDuration)) {
											DebugLog.logDebug("MediaActivity", "second + minute*60 = " + seconds
													+ minutes * 60 + "maxTime = " + maxDuration);
											openPreview(maxDuration == 0 ? settings.getMaxVideo() : maxDuration);
											takePictureButton.setClickable(false);
											readyToRecord = true;
											recording = false;
											recordAnimation.stop();
											finish();
										}
									}
								});
							}
						};
						// One timer is reused; onPause cancels it and clears the field so the next
						// start makes a new one.
						if (timer == null) {
							timer = new Timer();
						}
						timer.schedule(cGTT, 0, 1000);// 每秒刷新录制时间
						readyToRecord = false;
						// The animation restarts from its first frame while recording.
						recordAnimation = (AnimationDrawable) takePictureButton.getDrawable();
						if (recordAnimation.isRunning()) {// 改变按钮资源为录制视频的按钮
							recordAnimation.stop();
						}
						recordAnimation.start();
						hasStarted = true;
						recording = true;
					} else {// 再次点击，结束拍摄
						// Only the seconds part is checked, so the tap is acted on once that part
						// exceeds 2; the duration passed is the full elapsed time, e.g. 1:05 gives
						// 65.
						if (seconds > 2) {// 录制超过2秒
							openPreview(minutes * 60 + seconds);
							takePictureButton.setEnabled(false);
							readyToRecord = true;
							recording = false;
							recordAnimation.stop();
							finish();
						}
					}
				} else {
					Toast.makeText(MediaActivity.this, R.string.space_not_enough, Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// For request code 11 the returned content Uri is resolved to a path through the _data
			// column and logged; an empty cursor leaves the path empty.
			if (requestCode == 11) {
				Uri uri = data.getData();
				Cursor cursor = managedQuery(uri, new String[] { "_data" }, null, null, null);
				String filePath = "";
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("_data");
					filePath = cursor.getString(index);
					if (filePath != null) {
						new File(filePath);
					}
				}
				cursor.close();
				DebugLog.logDebug("MediaActivity", filePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.media_record);
		// Setup runs only with mounted external storage, where recordings are written; otherwise
		// the screen closes after a toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FoxMessageDao dao = FoxMessageDao.getInstance();
			// A stored value under key 140 and media_duration_low overrides the Intent's max_video
			// extra; that stored text must parse as an integer.
			if (!TextUtils.isEmpty(dao.getChatReplayByKey(140, "media_duration_low"))) {
				maxDuration = Integer.parseInt(dao.getChatReplayByKey(140, "media_duration_low"));
			} else {
				maxDuration = getIntent().getIntExtra("max_video", 0);
			}
			activityId = getIntent().getIntExtra("aid", 0);
			AppPrefs.getUserInfo(this);
			recordCount = 0;
			settings = LoginInfoStore.getInstance();
			bindViews();
			// Builder and formatter must exist before the record tap first calls formatDuration.
			timeBuilder = new StringBuilder();
			formatter = new Formatter(timeBuilder, Locale.getDefault());
			super.onCreate(savedInstanceState);
		}

		else {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
			super.onCreate(savedInstanceState);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	/**
	 * 按下back键时展示确认对话框或者拍照结束
	 */
	public void confirmExit() {

		// Once recording has started, leaving needs confirmation and deletes the file; before that
		// the screen finishes directly.
		if (hasStarted) {
			new AlertDialog.Builder(this).setTitle(R.string.cancel_video)
					.setMessage(R.string.cancel_video_message)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (videoFile != null && videoFile.exists()) {
								videoFile.delete();
							}
							finish();
						}
					}).setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		} else {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; other keys and repeats get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
			return super.onKeyDown(keyCode, event);
		}
		confirmExit();
		return true;
	}

	@Override
	protected void onPause() {
		// Pairs with the acquire in onResume.
		if (wakeLock != null) {
			wakeLock.release();
		}
		// An interrupted recording is stopped, the counter goes back to 0:00 and the controls return.
		if (recording) {
			readyToRecord = true;
			recording = false;
			takePictureButton.setBackgroundResource(0);
			flashButton.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			recordTimeText.setVisibility(View.GONE);
			minutes = 0;
			seconds = 0;
			recorder.stopRecord();
		}
		// Cancelling stops further ticks so the counters and text stay still after pausing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// The recorder and its preview are dropped here and rebuilt in onStart.
		if (recorder != null)
			recorder.release();
		previewContainer.removeAllViews();
		super.onStop();
	}

	@Override
	protected void onResume() {
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright while this screen is in the foreground; ON_AFTER_RELEASE
		// restarts the screen timeout when the lock is released.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				MediaActivity.class.getName());
		wakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		recorder = new CCRecorderManager();
		cameraPreview = recorder.getCameraView(this);
		previewContainer.addView(cameraPreview);
		try {
			// Camera count is read through reflection, only on SDK levels at or above the
			// GINGERBREAD constant; any failure is printed and the default camera stays.
			Class<?> versionClass = Class.forName("android.os.Build$VERSION_CODES");
			Field intGingerbread = versionClass.getDeclaredField("GINGERBREAD");
			intGingerbread.setAccessible(true);
			int ver = (Integer) intGingerbread.get(null);
			if (android.os.Build.VERSION.SDK_INT >= ver) {
				Class<?> cameraClass = Class.forName("android.hardware.Camera");
				Method getNumberOfCameras = cameraClass.getDeclaredMethod("getNumberOfCameras");
				int cameraCount = (Integer) getNumberOfCameras.invoke(null);
				// With one camera the switch button is hidden; otherwise the preview is switched
				// to match the saved mode, 2 front and 1 rear.
				if (cameraCount == 1) {
					switchCameraButton.setVisibility(View.GONE);
				} else {
					if (settings.getCameraMode() == 2 && !recorder.isFrontCamera()) {
						cameraPreview = recorder.switchCamera(this);
						previewContainer.removeAllViews();
						previewContainer.addView(cameraPreview);
						settings.setCameraMode(2);
					} else if (settings.getCameraMode() == 1 && recorder.isFrontCamera()) {
						cameraPreview = recorder.switchCamera(this);
						previewContainer.removeAllViews();
						previewContainer.addView(cameraPreview);
						settings.setCameraMode(1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("manager.isSupportedFlashMode()", "" + recorder.isSupportedFlashMode());
		// The flash button is hidden when the recorder reports no flash support.
		if (!recorder.isSupportedFlashMode()) {
			flashButton.setVisibility(View.GONE);
		}
	}
}
