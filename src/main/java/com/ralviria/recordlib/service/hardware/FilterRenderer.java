/*
 * Draws each camera preview frame through optional GL filters and reports stats events along the
 * way. The base renderer supplies the shared state (the filters, texture ids, the ready and
 * stopped flags, imageFilter and renderer), and its onDrawFrame runs first. While the
 * CameraEncoder is previewing, this subclass then draws the extra bitmap, the overlay bitmap and
 * the byte-frame chain, composites the result, and advances the SurfaceTexture. Setters create
 * filters, and the draw path destroys them once their flags no longer call for them. Surface
 * callbacks pass the texture id and size changes to the CameraEncoder.
 */
package com.ralviria.recordlib.service.hardware;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ralviria.recordlib.service.hardware.ksyfilter.BitmapOverlayFilter;
import com.ralviria.recordlib.service.hardware.ksyfilter.ByteFrameFilter;
import com.ralviria.recordlib.service.stats.StatsReporter;
import com.ralviria.recordlib.service.streamer.renderer.BaseSurfaceRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class FilterRenderer extends BaseSurfaceRenderer {
    private boolean firstFrame;
    private CameraEncoder cameraEncoder;

    public FilterRenderer(CameraEncoder cameraEncoder) {
        this.firstFrame = true;
        this.cameraEncoder = cameraEncoder;
        // The initial true is overwritten at once, so the first-frame event is reported only when
        // the encoder asks for it.
        setFirstFrame(cameraEncoder.needsFirstFrameReport());
    }

    /**
     * A second call does nothing, because the field is cleared after destroy.
     */
    public void releaseExtraFilter() {
        if (this.extraFilter != null) {
            this.extraFilter.destroy();
            this.extraFilter = null;
        }
    }

    public void setupFilter(int width, int height) {
        // The new chain is drawn only while ready is set, and is destroyed on the first frame
        // drawn while ready is clear.
        this.filterChain = new ByteFrameFilter();
        this.filterChain.setFrameSize(width, height);
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        // The overlay is drawn only while stopped is set.
        this.overlayFilter = new BitmapOverlayFilter(bitmap);
    }

    public void setFirstFrame(boolean firstFrame) {
        this.firstFrame = firstFrame;
    }

    public void setExtraBitmap(Bitmap bitmap) {
        // Unlike the overlay, this one is drawn on every previewing frame until releaseExtraFilter
        // clears it.
        this.extraFilter = new BitmapOverlayFilter(bitmap, true);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // A failure in the base drawing is reported and the frame continues, so the filters
            // below still run.
            super.onDrawFrame(gl);
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.getInstance().report(5002, 0, 0, null);
        }
        // When not previewing, everything below is skipped, including updateTexImage, so the
        // SurfaceTexture is not advanced.
        if (this.cameraEncoder.isPreviewing()) {
            // report once when the first camera frame is drawn
            if (this.firstFrame) {
                StatsReporter.getInstance().report(1000, 0, 0, null);
                this.firstFrame = false;
            }
            try {
                if (this.extraFilter != null) {
                    this.extraFilter.updateAndDraw();
                }
                // Once stopped is cleared, the overlay is destroyed, and setOverlayBitmap must be
                // called again to show it.
                if (this.stopped && this.overlayFilter != null) {
                    this.overlayFilter.updateAndDraw();
                } else if (!(this.stopped || this.overlayFilter == null)) {
                    this.overlayFilter.destroy();
                    this.overlayFilter = null;
                }
                // Both a draw failure and a cleared ready flag destroy the chain, so setupFilter
                // must run again to bring it back.
                if (this.ready && this.filterChain != null) {
                    try {
                        this.filterChain.updateAndDraw();
                    } catch (Exception e) {
                        this.filterChain.destroy();
                        this.filterChain = null;
                    }
                } else if (!this.ready && this.filterChain != null) {
                    this.filterChain.destroy();
                    this.filterChain = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                StatsReporter.getInstance().report(5001, 0, 0, null);
            }
            this.cameraEncoder.getSurfaceTexture().getTransformMatrix(this.transformMatrix);
            // canRender chooses between the filtered output texture and the raw camera texture.
            if (canRender()) {
                this.imageFilter.draw(this.outputTextureId, adjustTransform(this.transformMatrix));
            } else {
                this.imageFilter.draw(this.textureId, adjustTransform(this.transformMatrix));
            }
            try {
                if (this.renderer != null) {
                    this.renderer.draw();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The next camera image is latched only after drawing, so each draw uses the image
                // latched on the previous frame.
                this.cameraEncoder.getSurfaceTexture().updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        GLES20.glViewport(0, 0, width, height);
        if (this.cameraEncoder != null) {
            this.cameraEncoder.onPreviewSurfaceChanged();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl, eglConfig);
        // Must follow the super call, which is where textureId is set up before it is handed to
        // the encoder.
        this.cameraEncoder.onTextureCreated(this.textureId);
    }
}
