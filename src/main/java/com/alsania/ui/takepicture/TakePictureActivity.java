/*
 * Runs a portrait camera preview on a SurfaceView where the user can take a photo, switch between
 * the rear and front cameras, cycle the flash, or pick an image from the gallery. The resulting
 * JPEG is then passed on according to which caller launched the screen. A shot goes through
 * autofocus, then takePicture, then PictureTakenCallback, then savePicture. savePicture writes and
 * rotates the image on a worker thread and then, on the UI thread, either crops it or opens
 * PictureAcitivityPreview. The camera is opened either by the SurfaceHolder callback or directly
 * in onResume, and is released in onPause and surfaceDestroyed. callbackPending chooses between
 * those two paths. The flash mode is kept in the "picture" shared preferences under "flash_type".
 */
package com.alsania.ui.takepicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PhotoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles its own button clicks by view id; the AutoFocusCallback it implements is left empty
 * because each shot passes its own anonymous focus callback.
 */
@SuppressWarnings("deprecation")
public class TakePictureActivity extends BaseActivity implements Camera.AutoFocusCallback, View.OnClickListener {
	/**
	 * Its holder is fetched again on every onResume and is the surface that openCamera and
	 * switchCamera draw the preview on.
	 */
	private SurfaceView previewView;
	private ImageView closeButton;
	private ImageView takePictureButton;
	private ImageView locationButton;
	private ImageView switchCameraButton;
	private ImageView flashButton;
	private SurfaceHolder surfaceHolder;
	/**
	 * Null whenever no camera is held; every release path also nulls it, so openCamera's null
	 * check knows to open again.
	 */
	private Camera camera;
	private Camera.Parameters cameraParams;
	private File photoFile;
	private Bitmap bitmap;
	/**
	 * 0 is off, 1 is on, 2 is auto; onCreate loads it from preferences before init chooses the
	 * flash icon from it.
	 */
	private int flashMode;
	/**
	 * 摄像头转换标志位，   true前置，false后置
	 */
	private boolean frontCamera = false;
	/**
	 * While true, flash button clicks are ignored, and the next switch to the front camera forces
	 * the flash off and clears the flag.
	 */
	private boolean flashOffPending = false;
	/**
	 * Lets the first switch click skip the three-second throttle; it is cleared on the first
	 * accepted switch.
	 */
	private boolean firstSwitchPending = true;
	/**
	 * 当前时间
	 */
	private long switchTimeNow;
	/**
	 * 上次切换摄像头时间
	 */
	private long lastSwitchTime;
	/**
	 * Flash clicks within 500 ms of the last accepted one are dropped, using these two timestamps.
	 */
	private long flashTimeNow;
	private long lastFlashTime;
	/**
	 * Activity mode,default takepicture;1-PutvideoActivity;2-ActvyPersonActivity;3-ApplyActivity
	 */
	private int pictureMode = 0;
	private Intent intent;
	/**
	 * Display width in pixels; crop output is a square of a quarter of it, for example 1080 gives
	 * 270 by 270.
	 */
	private int screenWidth;
	/**
	 * onResume registers a new surface callback while this is true, and otherwise opens the camera
	 * directly; onPause clears it and surfaceDestroyed sets it again.
	 */
	private boolean callbackPending = true;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Confirm dialog: the positive button finishes the activity, and the negative button only
	 * dismisses the dialog.
	 */
	private void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.prompt)
				.setMessage(R.string.save_photo_alert)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				})
				.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * Undoes the disabling done in onClick before a shot, so the user can try again after a failed
	 * focus or a failed save.
	 */
	private void restoreControls() {
		takePictureButton.setClickable(true);
		closeButton.setEnabled(true);
		locationButton.setEnabled(true);
		switchCameraButton.setEnabled(true);
		flashButton.setEnabled(true);
	}

	/**
	 * Does nothing while a camera is already held, so a call from both surfaceCreated and onResume
	 * opens only once.
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		try {
			if (camera == null) {
				camera = Camera.open();
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			}
		} catch (Exception e) {
			// Releases a camera that opened but failed later, for example in setPreviewDisplay, so
			// that the next call starts fresh instead of seeing a half-set-up camera.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			e.printStackTrace();
		}
	}

	private void applyParameters(SurfaceHolder surfaceHolder2) {
		if (camera != null) {

			// Always re-reads the parameters from the live camera, so the cached cameraParams
			// matches the camera that is currently open.
			cameraParams = camera.getParameters();
			cameraParams.setPictureFormat(ImageFormat.JPEG);
			cameraParams.setJpegQuality(100);
			Display display = getWindowManager().getDefaultDisplay();
			// 屏宽
			int w = display.getWidth();
			// 屏高
			int h = display.getHeight();
			// Only on API 19 and below: height is passed first, so a 1080 by 1920 portrait screen
			// asks for a 1920 by 1080 picture; newer versions keep the camera's own picture size.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				cameraParams.setPictureSize(h, w);
			}
			// Any flashMode other than 0, 1 or 2 leaves the camera's flash setting unchanged.
			switch (flashMode) {
				case 0:
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;
				case 1:
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;
				case 2:
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					break;

				default:
					break;
			}
			// Camera.setParameters throws on an unsupported value; the exception is printed and
			// the camera keeps its previous parameters.
			try {
				camera.setParameters(cameraParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 1 means on, 2 means auto, and any other value means off. Like applyParameters, a failing
	 * setParameters is caught.
	 */
	public void setFlashMode(int i) {
		if (camera != null) {
			if (cameraParams == null) {
				cameraParams = camera.getParameters();
			}
			if (i == 1) {
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			} else if (i == 2) {
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			} else {
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			try {
				camera.setParameters(cameraParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases whatever camera is held, then opens the front camera when asked, or the default
	 * camera otherwise. The new camera is rotated, attached to the current surfaceHolder and
	 * previewed.
	 */
	public void switchCamera(boolean isFrontCameraMode) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		if (isFrontCameraMode) {
			try {
				// Each API, from the GINGERBREAD constant to getNumberOfCameras, getCameraInfo and
				// open(int), is reached by reflection, and any reflective failure is caught and
				// printed.
				Field gingerbreadCodeField = Class.forName("android.os.Build$VERSION_CODES").getDeclaredField("GINGERBREAD");
				gingerbreadCodeField.setAccessible(true);
				int gingerbreadCode = gingerbreadCodeField.getInt(null);
				if (Build.VERSION.SDK_INT >= gingerbreadCode) {
					Class<?> cameraClass = Class.forName("android.hardware.Camera");
					Method getNumberOfCameras = cameraClass.getDeclaredMethod("getNumberOfCameras");
					int numberOfCameras = (Integer) getNumberOfCameras.invoke(null);
					for (int i = 0; i < numberOfCameras; i++) {
						Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
						Object cameraInfo = cameraInfoClass.newInstance();
						Method getCameraInfo = cameraClass.getDeclaredMethod("getCameraInfo", Integer.TYPE, cameraInfoClass);
						getCameraInfo.setAccessible(true);
						// getCameraInfo is static, so Method.invoke ignores the receiver passed
						// here, which is still null at this point.
						getCameraInfo.invoke(camera, i, cameraInfo);
						Field facingField = Class.forName("android.hardware.Camera$CameraInfo").getDeclaredField("facing");
						Field cameraFacingFrontField = Class.forName("android.hardware.Camera$CameraInfo").getDeclaredField("CAMERA_FACING_FRONT");
						Field cameraFacingBackField = Class.forName("android.hardware.Camera$CameraInfo").getDeclaredField("CAMERA_FACING_BACK");
						facingField.setAccessible(true);
						if (facingField.getInt(cameraInfo) == cameraFacingFrontField.getInt(null)) {
							// Opens each camera whose facing equals CAMERA_FACING_FRONT, using
							// that camera's index.
							camera = (Camera) Class.forName("android.hardware.Camera").getDeclaredMethod("open", Integer.TYPE)
									.invoke(camera, i);
							List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
							// The last supported preview size and the full list are only logged;
							// no size is applied.
							Camera.Size cameraSize = previewSizes.get(previewSizes.size() - 1);
							DebugLog.logDebug("nowvideo", "mWidth = " + cameraSize.width + "mHeigh = " + cameraSize.height);
							for (Camera.Size c : previewSizes) {
								if (c != null) {
									DebugLog.logDebug("myVideo", "weith = " + c.width + "heith = " + c.height);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (camera == null) {
				camera = Camera.open();
			}
		}
		// Both branches meet here: the same 90-degree portrait rotation and preview start as
		// openCamera.
		camera.setDisplayOrientation(90);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();

	}

	/**
	 * Returns at once after showing a progress dialog; the file work runs on a new thread. The raw
	 * bytes go to a "temp2" file at the storage root, which PhotoUtils rotates. The rotated file
	 * is then copied into the Pictures directory.
	 */
	public void savePicture(final byte[] data) {
		Utils.showProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				BufferedOutputStream bos = null;
				FileOutputStream fos = null;
				BufferedOutputStream buff_out = null;
				FileInputStream fis = null;
				BufferedOutputStream buff = null;
				Date d = new Date();
				// Names follow yyyyMMddHHmmss, so two shots in the same second share a name, and
				// FileOutputStream overwrites the earlier file.
				String name = new SimpleDateFormat("yyyyMMddHHmmss").format(d);
				String fileName = name + ".jpg";
				File tempFile = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
				// Copy buffer: each read moves at most 1024 bytes, so a 300 KB photo takes about
				// 300 loop passes.
				byte[] read = new byte[1024];
				try {
					File instantImageFile = new File(Environment.getExternalStorageDirectory() + "/" + "temp2");
					// 准备要写入的文件
					// 创建FileOutputStream对象,接着创建BufferedOutputStream对象,再将后者写入文件。

					fos = new FileOutputStream(instantImageFile);
					bos = new BufferedOutputStream(fos);
					bos.write(data);
					// Rear shots rotate 90 degrees; front shots rotate 270, except on the device
					// models matched below, which get 90.
					int degree;
					String model = android.os.Build.MODEL;
					if (frontCamera) {
						if (model.contains("HTC") || model.contains("htc") || model.contains("M040") || model.contains("M032")) {
							degree = 90;
						} else {
							degree = 270;
						}
					} else {
						degree = 90;
					}
					// The rotated file returned here, not the temp file, is the source for the
					// final copy.
					File jpgFile = PhotoUtils.saveRotatedPhoto(TakePictureActivity.this, instantImageFile.getPath(),degree);

					photoFile = new File(tempFile, fileName);
					fis = new FileInputStream(jpgFile);
					buff_out = new BufferedOutputStream(new FileOutputStream(photoFile));

					int k;
					// read returns -1 at end of file; only the k bytes actually read are written,
					// so a short last chunk is not padded.
					while ((k = fis.read(read)) != -1) {
						buff_out.write(read, 0, k);
					}

					DebugLog.logDebug("TakePictureActivity", "jpgFile = " + photoFile.getAbsolutePath());
					// Dismissing the dialog and starting activities must run on the UI thread, so
					// this work is posted back there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.dismissProgressDialog(TakePictureActivity.this);
							// Scanning makes the new file visible to the gallery and other media
							// apps.
							MediaScannerConnection.scanFile(TakePictureActivity.this, new String[] { photoFile.toString() }, null,
									null);
							// pictureMode 1 crops the saved photo to a 1:1 square of screenWidth /
							// 4 on each side.
							if (1 == pictureMode) {
								Utils.cropPhoto(TakePictureActivity.this, Uri.fromFile(photoFile), 1, 1, screenWidth / 4,
										screenWidth / 4);
							} else if (2 == pictureMode || 3 == pictureMode) {
								Intent intent1 = new Intent(getApplicationContext(), PictureAcitivityPreview.class);
								intent1.putExtra("isPutvideo", pictureMode);
								intent1.putExtra("picPath", photoFile.getAbsolutePath());
								// The preview replaces this screen, as after a gallery pick.
								TakePictureActivity.this.startActivityForResult(intent1, 2);
								finish();
							} else {
								if (photoFile != null) {
									Intent intent1 = new Intent(getApplicationContext(), PictureAcitivityPreview.class);
									intent1.putExtra("isPutvideo", pictureMode);
									intent1.putExtra("picPath", photoFile.getAbsolutePath());
									TakePictureActivity.this.startActivity(intent1);
									finish();
								}
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.dismissProgressDialog(TakePictureActivity.this);
							if (camera != null) {
								// takePicture stops the camera preview, so it must be restarted by
								// hand before another shot.
								camera.startPreview();
							}
							restoreControls();
						}
					});
				} finally {

					// Closing buff_out flushes the final copy to disk. When fis was never opened,
					// the run simply ends here.
					try {
						if (buff_out != null) {
							buff_out.close();
						}
						if (bos != null) {
							bos.close();
						}
						if (null == fis) {
							return;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						// fis is closed in its own finally, so it is closed even if closing an
						// output stream threw.
						if (fis != null) {
							try {
								fis.close();

								if (buff != null) {
									buff.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (buff != null) {
									try {
										buff.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Must run after flashMode is loaded, because the initial flash icon is chosen from it; every
	 * button shares this activity as its click listener.
	 */
	@Override
	public void init() {
		previewView = (SurfaceView) findViewById(R.id.picture_surfaceview);
		closeButton = (ImageView) findViewById(R.id.iv_close_take_pictrue);
		takePictureButton = (ImageView) findViewById(R.id.iv_take_pictrue);
		locationButton = (ImageView) findViewById(R.id.iv_take_location_pictrue);
		switchCameraButton = (ImageView) findViewById(R.id.iv_camara_swith);
		flashButton = (ImageView) findViewById(R.id.iv_flash_light);
		switch (flashMode) {
			case 0:
				flashButton.setBackgroundResource(R.drawable.flash_ligth_off);
				break;

			case 1:
				flashButton.setBackgroundResource(R.drawable.flash_light_open);
				break;

			case 2:
				flashButton.setBackgroundResource(R.drawable.flash_light_auto);
				break;
			default:
				break;
		}

		closeButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
	}

	/**
	 * Request code 2 is the preview opened from savePicture, 11 is the gallery pick, and 111 is
	 * handled as the crop result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed preview is passed straight back to this activity's caller, with the same
		// data.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			setResult(Activity.RESULT_OK, data);
			this.finish();
		}
		if (Activity.RESULT_OK == resultCode && requestCode == 11) {
			Uri uri = data.getData();
			// A pick with no URI shows a toast and returns early, skipping super.onActivityResult.
			if (uri == null) {
				Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
				return;
			} else {
				// The picked image is rotated into a new file, but mode 1 crops the original
				// picked URI rather than that file.
				File jpgFile = PhotoUtils.saveRotatedPhoto(this,PhotoUtils.getPhotoPath(uri,this),-1);
				if (pictureMode == 1) {
					Utils.cropPhoto(this, uri, 1, 1, screenWidth / 4, screenWidth / 4);
				} else {
					// Failures while opening the preview are swallowed, and the screen stays open.
					try {
						Intent intent1 = new Intent(getApplicationContext(), PictureAcitivityPreview.class);
						intent1.putExtra("isPutvideo", pictureMode);
						intent1.putExtra("picPath", jpgFile.getAbsolutePath());
						TakePictureActivity.this.startActivity(intent1);
						finish();
					} catch (Exception e) {
					}

				}
			}
		}
		// 裁切结果
		if (Activity.RESULT_OK == resultCode && requestCode == 111) {

			try {
				// Rotates the crop output expected at myPhoto/croptemp under the storage root and
				// returns its path with result code 111.
				File jpgFile =  PhotoUtils.saveRotatedPhoto(this,Environment.getExternalStorageDirectory() + "/myPhoto/croptemp",-1);
				Intent intent = new Intent();
				intent.putExtra("picPath", jpgFile.getAbsolutePath());
				setResult(111, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs for every crop result, including a cancel, after the branch above. The caller
		// therefore receives this resultCode and data, because the last setResult wins.
		if (requestCode == 111) {
			setResult(resultCode, data);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {

	}

	/**
	 * Clicks flagged by Utils.isFastDoubleClick are dropped before any button is handled.
	 */
	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick())
			return;
		switch (v.getId()) {
			case R.id.iv_close_take_pictrue:
				finish();
				break;
			case R.id.iv_take_pictrue:
				// The shutter is disabled at once; the other buttons are disabled only when a
				// camera is open, and they stay off until the save finishes or restoreControls
				// runs.
				takePictureButton.setClickable(false);
				if (camera != null) {
					closeButton.setEnabled(false);
					locationButton.setEnabled(false);
					switchCameraButton.setEnabled(false);
					flashButton.setEnabled(false);
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success && camera != null) {
								// Only the JPEG callback is given; the shutter and raw callbacks
								// are null.
								camera.takePicture(null, null, new PictureTakenCallback());
							} else {
								restoreControls();
							}
						}

					});
				}
				break;
			case R.id.iv_take_location_pictrue:
				// The chosen image comes back to onActivityResult under request code 11.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 11);
				break;
			case R.id.iv_camara_swith:
				switchTimeNow = System.currentTimeMillis();
				// Throttle: with the last switch at 10000 ms, a click at 12500 ms (2500 ≤ 3000) is
				// ignored, and one at 13001 ms is accepted.
				if (!firstSwitchPending && switchTimeNow - lastSwitchTime <= 3 * 1000) {
					return;
				}
				DebugLog.logDebug("TakePictureActivity", "摄像头转换");
				lastSwitchTime = System.currentTimeMillis();
				firstSwitchPending = false;
				try {
					Field gingerbreadCodeField = Class.forName("android.os.Build$VERSION_CODES").getDeclaredField("GINGERBREAD");
					gingerbreadCodeField.setAccessible(true);
					int gingerbreadCode = gingerbreadCodeField.getInt(null);
					if (Build.VERSION.SDK_INT >= gingerbreadCode) {
						Class<?> cameraClass = Class.forName("android.hardware.Camera");
						Method getNumberOfCameras = cameraClass.getDeclaredMethod("getNumberOfCameras");
						int numberOfCameras = (Integer) getNumberOfCameras.invoke(null);
						// A device with a single camera gets a toast and no switch.
						if (numberOfCameras == 1) {
							Toast.makeText(TakePictureActivity.this, R.string.no_camera_1, Toast.LENGTH_SHORT).show();
							break;
						} else {
							// switchCamera receives the target facing before frontCamera is
							// flipped to match it.
							switchCamera(!frontCamera);
							frontCamera = !frontCamera;
							// The front camera hides the flash button. The rear camera resets the
							// flash to auto in both the icon and the camera, without writing it to
							// preferences.
							if (frontCamera) {
								flashButton.setVisibility(View.GONE);
							} else {
								flashButton.setVisibility(View.VISIBLE);
								flashButton.setBackgroundResource(R.drawable.flash_light_auto);
								flashMode = 2;
								setFlashMode(2);
							}
							if (flashOffPending && frontCamera) {
								setFlashMode(0);
								flashOffPending = false;
							}
						}

					} else {
						Toast.makeText(TakePictureActivity.this, R.string.phone_v_low, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.iv_flash_light:
				flashTimeNow = System.currentTimeMillis();
				// Flash changes are ignored while flashOffPending is set, on the front camera, or
				// within 500 ms of the last change.
				if (flashOffPending || frontCamera || flashTimeNow - lastFlashTime <= 500) {
					return;
				}
				lastFlashTime = System.currentTimeMillis();
				// 闪光灯三种模式，0表示无闪光灯，1表示打开，2表示自动
				switch (flashMode) {
					case 0:
						flashButton.setBackgroundResource(R.drawable.flash_light_auto);
						flashMode = 2;
						setFlashMode(2);
						prefsEditor.putInt("flash_type", flashMode);
						prefsEditor.commit();
						break;
					case 1:
						flashButton.setBackgroundResource(R.drawable.flash_ligth_off);
						flashMode = 0;
						setFlashMode(0);
						prefsEditor.putInt("flash_type", flashMode);
						prefsEditor.commit();
						break;
					case 2:
						flashButton.setBackgroundResource(R.drawable.flash_light_open);
						flashMode = 1;
						setFlashMode(1);
						prefsEditor.putInt("flash_type", flashMode);
						prefsEditor.commit();
						break;
					default:
						break;
				}
				break;
		}
	}

	/**
	 * The layout is set and every field is read before init, and super.onCreate is called only at
	 * the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.picture_audio);
		intent = getIntent();
		String className = intent.getStringExtra("classname");
		DebugLog.logDebug("TakePictureActivity", "className = " + className);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		// A missing or unmatched "classname" extra leaves pictureMode at 0, the default preview
		// path.
		if (!TextUtils.isEmpty(className)) {
			if ("PutvideoActivity".equals(className)) {

				pictureMode = 1;
			} else if ("ActvyPersonActivity".equals(className)) {

				pictureMode = 2;

			} else if ("ApplyActivity".equals(className)) {
				pictureMode = 3;
			}
		}
		prefs = getSharedPreferences("picture", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// 闪光灯默认为自动
		flashMode = prefs.getInt("flash_type", 2);
		DebugLog.logDebug("TakePictureActivity", "flashType = " + flashMode);
		init();
		super.onCreate(savedInstanceState);
	}

	/**
	 * The camera key in mode 1 returns an already saved photo with result 111. In other modes, the
	 * first press of the key focuses and shoots without disabling the buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
				if (pictureMode == 1) {
					if (photoFile != null) {
						Intent intent = new Intent();
						intent.putExtra("picPath", photoFile.getAbsolutePath());
						setResult(111, intent);
						finish();
					}
				} else if (camera != null && event.getRepeatCount() == 0) {
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success && camera != null) {
								camera.takePicture(null, null, new PictureTakenCallback());
							}
						}
					});
				}

				break;
			case KeyEvent.KEYCODE_BACK:
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		// Only the first auto-repeat of a held back or camera key (repeat count 1) shows the exit
		// dialog; every path still ends in super.onKeyDown.
		if (event.getRepeatCount() == 1) {
			showExitDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clearing callbackPending makes the next onResume reopen the camera directly. Releasing the
	 * camera here frees it for other apps while this screen is hidden.
	 */
	@Override
	protected void onPause() {
		callbackPending = false;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// SURFACE_TYPE_PUSH_BUFFERS is only needed on older platform versions; newer ones ignore
		// setType.
		surfaceHolder = previewView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		// Only one of these two branches runs on each resume.
		if (callbackPending) {
			surfaceHolder.addCallback(new SurfaceStateCallback());
		}
		if (!callbackPending) {
			openCamera(surfaceHolder);
			applyParameters(surfaceHolder);
		}
		super.onResume();
	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * Hands the JPEG bytes to savePicture; only errors raised while starting the save are caught
	 * here, because the save itself runs on its own thread.
	 */
	private final class PictureTakenCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				savePicture(data);
				DebugLog.logDebug("TakePictureActivity", "拍照成功");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 监测Surface的状态
	 */
	class SurfaceStateCallback implements SurfaceHolder.Callback {

		/**
		 * Reapplies JPEG, size and flash settings whenever the surface changes format or size.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			applyParameters(holder);
		}

		/**
		 * The camera cannot preview until the surface exists, so it is opened here rather than
		 * earlier.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			openCamera(surfaceHolder);
		}

		/**
		 * Sets callbackPending so the next onResume registers a callback again, and releases the
		 * camera, since its preview surface is gone.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			callbackPending = true;
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}
}
