/*
 * A camera preview surface that turns a tap into a tap-to-focus request. On each touch release it
 * takes the focus controller and preview rotation from the streamer when camera capture is on,
 * fits the preview size to the view's aspect ratio, converts the tap to a square area in the
 * camera's -1000..1000 space, rotates it back by the preview angle and restarts focusing. Focusing
 * stops when the view is detached from its window.
 */
package com.ralviria.recordlib.service.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralviria.recordlib.service.core.Streamer;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.util.FocusController;

public class CameraGLSurfaceView extends GLSurfaceView implements View.OnTouchListener {
    /**
     * Half the side of the focus square in camera units, giving a 160-unit square.
     */
    private static final int FOCUS_BOREDER = 80;

    private Streamer streamer = null;
    private FocusController focusController;
    /**
     * Defaults apply until a tap arrives with a capturing streamer; a scale of 1000 spans the full
     * camera range.
     */
    private int orientation = 70, scaleX = 1000, scaleY = 1000;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (focusController != null)
            focusController.stopFocus();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Other actions return true to consume the gesture so its ACTION_UP still arrives;
        // ACTION_UP returns false and passes on to the view's own handling.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (streamer != null && streamer.getStreamConfig().isCameraCapture()) {
                focusController = streamer.getFocusController();
                orientation = CameraSharedData.previewDegrees;
            }
            if (focusController != null) {
                focusController.stopFocus();
                Camera camera = focusController.getCamera();
                // Pending autofocus is cancelled before the new area is set and focusing restarts.
                camera.cancelAutoFocus();
                Camera.Size size = camera.getParameters().getPreviewSize();
                updateFocusScale(size, orientation);
                Rect focusRect = computeFocusRect(e.getX(), e.getY());
                focusController.setFocusArea(focusRect);
                focusController.startFocus();
            }
            return false;
        }
        return true;
    }

    // Scales the camera's -1000..1000 focus range to the part of the preview that the view shows.
    private void updateFocusScale(Camera.Size size, int orientation) {
        int width = getWidth();
        int height = getHeight();
        float ratioView = (float) width / height;
        // With orientation 90, a 1280x720 preview and a square view, ratioView 1 exceeds 720/1280,
        // so scaleY = 1000 * 720 / 1280 = 562 and scaleX stays 1000.
        boolean isPortrait = orientation % 180 == 0;
        if (isPortrait) {
            if (ratioView > (float) size.width / size.height) {
                scaleY = (int) (1000f * (float) size.width / ratioView / size.height);
                scaleX = 1000;
            } else {
                scaleY = 1000;
                scaleX = (int) (1000f * ratioView * size.height / size.width);
            }
        } else {
            if (ratioView > (float) size.height / size.width) {
                scaleY = (int) (1000f * (float) size.height / ratioView / size.width);
                scaleX = 1000;
            } else {
                scaleY = 1000;
                scaleX = (int) (1000f * ratioView * size.width / size.height);
            }

        }
    }

    // Maps a touch point in view coordinates to a focus area in camera coordinates.
    private Rect computeFocusRect(float x, float y) {
        // A tap at the view's centre maps to 0; one at the left edge maps to -scaleX, which the
        // clamp raises to -920.
        int tx = (int) (x / getWidth() * scaleX * 2f - scaleX);
        tx = clampFocus(tx);
        int ty = (int) (y / getHeight() * scaleY * 2f - scaleY);
        ty = clampFocus(ty);
        Matrix matrix = new Matrix();
        // Rotating by 360 - orientation about the origin undoes the preview rotation, so 90
        // degrees becomes 270.
        matrix.postRotate(360 - orientation, 0f, 0f);
        RectF r = new RectF(tx - FOCUS_BOREDER, ty - FOCUS_BOREDER, tx
                + FOCUS_BOREDER, ty + FOCUS_BOREDER);
        matrix.mapRect(r);
        Rect ret = new Rect();
        r.round(ret);
        return ret;
    }

    /**
     * Keeps the centre at least FOCUS_BOREDER inside the ±1000 range, from -920 to 920, so the
     * whole square stays within it.
     */
    private int clampFocus(int focus) {
        if (focus < -1000 + FOCUS_BOREDER) {
            return -1000 + FOCUS_BOREDER;
        } else if (focus > 1000 - FOCUS_BOREDER) {
            return 1000 - FOCUS_BOREDER;
        } else {
            return focus;
        }
    }
}
