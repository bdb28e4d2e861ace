// Stand-in for the CC recorder SDK (com.dreamwin.recorder.CameraVideoPreivew, name as the SDK
// spells it): the camera preview view. There is no camera here, so it shows nothing.
package com.dreamwin.recorder;

import android.content.Context;
import android.view.SurfaceView;

public class CameraVideoPreivew extends SurfaceView {

	public CameraVideoPreivew(Context context) {
		super(context);
	}
}
