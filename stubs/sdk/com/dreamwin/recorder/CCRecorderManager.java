// Stand-in for the CC recorder SDK (com.dreamwin.recorder.CCRecorderManager). A device with no
// camera: it gives an empty preview, keeps the back/front and flash state the screen toggles, and
// records nothing (startRecord writes no file).
package com.dreamwin.recorder;

import android.content.Context;
import android.hardware.Camera;

public class CCRecorderManager {

	private boolean frontCamera;
	private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

	public CameraVideoPreivew getCameraView(Context context) {
		return new CameraVideoPreivew(context);
	}

	public CameraVideoPreivew switchCamera(Context context) {
		frontCamera = !frontCamera;
		flashMode = Camera.Parameters.FLASH_MODE_OFF;
		return new CameraVideoPreivew(context);
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public boolean isSupportedFlashMode() {
		return !frontCamera;
	}

	public String getFlashMode() {
		return flashMode;
	}

	public void switchFlashMode() {
		flashMode = Camera.Parameters.FLASH_MODE_ON.equals(flashMode)
				? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON;
	}

	public void startRecord(CameraVideoPreivew preview, String path, int maxDurationMs) {
	}

	public void stopRecord() {
	}

	public void release() {
	}
}
