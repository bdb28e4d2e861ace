// Stand-in for the CC recorder SDK (com.dreamwin.recorder.CameraVideoPreivew, name as the SDK
// spells it): the camera preview view, which shows the camera's preview while its surface lives.
package com.dreamwin.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraVideoPreivew extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera camera;

	public CameraVideoPreivew(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// the camera was released before its preview came up
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
