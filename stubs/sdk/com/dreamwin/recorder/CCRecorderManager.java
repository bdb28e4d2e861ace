// Stand-in for the CC recorder SDK (com.dreamwin.recorder.CCRecorderManager): records video from
// the device's camera with android.hardware.Camera and MediaRecorder (under Robolectric, their
// shadows), keeping the back/front camera and flash mode the screen toggles.
package com.dreamwin.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;

import java.io.IOException;
import java.util.List;

/**
 * Keeps one open camera and at most one MediaRecorder. open closes any previous camera, then opens
 * the first camera facing the wanted way, or index 0 if none does. startRecord unlocks the camera
 * for the recorder, and stopRecord releases the recorder and locks the camera again.
 */
public class CCRecorderManager {

	private Camera camera;
	private boolean frontCamera;
	private MediaRecorder recorder;

	/** Opens the back camera and gives its preview. */
	public CameraVideoPreivew getCameraView(Context context) {
		open(false);
		return new CameraVideoPreivew(context, camera);
	}

	public CameraVideoPreivew switchCamera(Context context) {
		open(!frontCamera);
		return new CameraVideoPreivew(context, camera);
	}

	private void open(boolean front) {
		closeCamera();
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
				id = i;
				break;
			}
		}
		camera = Camera.open(id);
		frontCamera = front;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public boolean isSupportedFlashMode() {
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
	}

	public String getFlashMode() {
		String mode = camera.getParameters().getFlashMode();
		return mode != null ? mode : Camera.Parameters.FLASH_MODE_OFF;
	}

	public void switchFlashMode() {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON.equals(getFlashMode())
				? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON);
		camera.setParameters(parameters);
	}

	/** Records the preview's camera into an MPEG-4 file at path, for at most maxDurationMs (0: no limit). */
	public void startRecord(CameraVideoPreivew preview, String path, int maxDurationMs) {
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(path);
		if (maxDurationMs > 0) {
			recorder.setMaxDuration(maxDurationMs);
		}
		recorder.setPreviewDisplay(preview.getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			stopRecord();
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded
			}
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	public void release() {
		stopRecord();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
