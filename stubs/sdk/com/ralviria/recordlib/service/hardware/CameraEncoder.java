// Stand-in for recordlib's camera encoder (com.ralviria.recordlib.service.hardware.CameraEncoder,
// missing from the tree), a camera device part: FilterRenderer asks it whether to report the first
// frame and whether the camera is previewing, and reads its SurfaceTexture. Here the camera
// "previews" into the renderer's texture as soon as the renderer has created it; no frames come.
package com.ralviria.recordlib.service.hardware;

import android.graphics.SurfaceTexture;
import android.util.Log;

public class CameraEncoder {
    private final boolean reportFirstFrame;
    private SurfaceTexture surfaceTexture;
    private volatile boolean previewing;

    public CameraEncoder(boolean reportFirstFrame) {
        this.reportFirstFrame = reportFirstFrame;
    }

    public boolean needsFirstFrameReport() {
        return reportFirstFrame;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void onTextureCreated(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        previewing = true;
        Log.i("CameraEncoder", "previewing into texture " + textureId);
    }

    public void onPreviewSurfaceChanged() {
    }
}
