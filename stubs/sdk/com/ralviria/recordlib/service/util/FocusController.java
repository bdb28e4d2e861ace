// Stand-in for recordlib's camera focus controller
// (com.ralviria.recordlib.service.util.FocusController, missing from the tree), a device part:
// it holds the camera and the focus area that CameraGLSurfaceView sets, and starts and stops a
// focus cycle without driving the lens.
package com.ralviria.recordlib.service.util;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

public class FocusController {
    private final Camera camera;
    private Rect focusArea;
    private boolean focusing;

    public FocusController(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setFocusArea(Rect focusArea) {
        this.focusArea = focusArea;
    }

    public void startFocus() {
        focusing = true;
        Log.i("FocusController", "focus on " + focusArea);
    }

    public void stopFocus() {
        focusing = false;
    }
}
