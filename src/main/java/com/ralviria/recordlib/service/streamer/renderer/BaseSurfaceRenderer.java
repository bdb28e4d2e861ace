/*
 * Abstract GLSurfaceView renderer that creates a camera texture, runs a filter pipeline and hands
 * each drawn frame to a FrameListener, which returns the texture it produced. initialize must run
 * before the surface is created, since onSurfaceCreated uses the GlHelper it builds. GLSurfaceView
 * then calls onSurfaceCreated, onSurfaceChanged and onDrawFrame on its GL thread, and display size
 * passes between them through CameraSharedData's static fields. The ready and stopped flags are
 * volatile so changes from other threads reach the GL thread.
 */
package com.ralviria.recordlib.service.streamer.renderer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ralviria.recordlib.service.core.RecordConfig;
import com.ralviria.recordlib.service.hardware.gl.GlHelper;
import com.ralviria.recordlib.service.hardware.filter.GlSetup;
import com.ralviria.recordlib.service.hardware.ksyfilter.BitmapOverlayFilter;
import com.ralviria.recordlib.service.hardware.ksyfilter.ByteFrameFilter;
import com.ralviria.recordlib.service.hardware.ksyfilter.FilterPipeline;
import com.ralviria.recordlib.service.hardware.ksyfilter.KSYImageFilter;
import com.ralviria.recordlib.service.hardware.ksyfilter.VaryingFilterDrawer;
import com.ralviria.recordlib.service.streamer.FrameListener;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseSurfaceRenderer extends VaryingFilterDrawer implements GLSurfaceView.Renderer{
    protected int textureId;
    /**
     * -10 marks no listener output yet; it differs from the -1 textureId, so canRender does not
     * fail before the first frame.
     */
    public int outputTextureId = -10;
    protected int frameCount;
    protected KSYImageFilter imageFilter;
    protected BitmapOverlayFilter overlayFilter;
    protected BitmapOverlayFilter extraFilter;
    protected ByteFrameFilter filterChain;
    protected volatile boolean ready;
    protected volatile boolean stopped;
    protected final float transformMatrix[] = new float[16];
    protected int targetWidth;
    protected int targetHeight;
    protected RecordConfig config;
    protected FrameListener frameListener;
    protected boolean needsReinit;
    protected GlHelper glHelper;

    protected void initialize(RecordConfig config) {
        textureId = -1;
        this.config = config;
        targetWidth = CameraSharedData.targetWidth;
        targetHeight = CameraSharedData.targetHeight;
        needsReinit = false;
        glHelper = new GlHelper();
    }

    public void setListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean canRender() {
        // False when the listener's last returned texture equals the camera texture.
        return frameListener != null && textureId != outputTextureId;
    }

    // The camera's texture matrix is drawn as the SurfaceTexture gives it.
    protected float[] adjustTransform(float[] matrix) {
        return matrix;
    }

    public void release() {
        if (imageFilter != null) imageFilter.destroy();
        if (renderer != null) renderer.destroy();
        // These three are nulled so a repeated release skips them.
        if (filterChain != null) {
            filterChain.destroy();
            filterChain = null;
        }
        if (overlayFilter != null) {
            overlayFilter.destroy();
            overlayFilter = null;
        }
        if (extraFilter != null) {
            extraFilter.destroy();
            extraFilter = null;
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public ByteFrameFilter getFilterChain() {
        return filterChain;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isStopped() {
        return stopped;
    }

    public BaseSurfaceRenderer() {
        super();
        //init filters
        renderer = new FilterPipeline();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The image filter is rebuilt when a change is pending or none exists, then sized to the
        // current display.
        if ((this.pendingChange || this.imageFilter == null)) {
            this.imageFilter = this.changeFilter(this.imageFilter, 0);
            this.imageFilter.setOutputSize(CameraSharedData.displayWidth, CameraSharedData.displayHeight);
        }
        frameCount++;
        if (frameListener != null) {
            // The returned texture is kept for canRender.
            outputTextureId = frameListener.onFrame(textureId, CameraSharedData.displayWidth, CameraSharedData.displayHeight);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        Log.d("BaseSurfaceRenderer","onSurfaceChanged " + w+"x"+h);
        GLES20.glViewport(0, 0, w, h);
        // Shared display size is updated before the listener is notified, so a listener reading
        // CameraSharedData sees the new values.
        CameraSharedData.displayHeight = h;
        CameraSharedData.displayWidth = w;
        if (frameListener != null) {
            frameListener.onSizeChanged(w, h);
        }
        if (this.imageFilter != null)
            this.imageFilter.setOutputSize(w, h);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GlSetup.init();
        glHelper.init();
        this.imageFilter = this.changeFilter(this.imageFilter, 0);
        // A new GL context invalidates earlier textures, so the texture, frame count and output id
        // are recreated here.
        textureId = GlUtil.createTexture();
        frameCount = 0;
        outputTextureId = -10;
        if (frameListener != null) {
            // The listener gets the preview size here, not the display size, which
            // onSurfaceChanged reports afterwards.
            frameListener.onSizeChanged(CameraSharedData.previewWidth, CameraSharedData.previewHeight);
        }
        if (renderer != null) {
            // The pipeline built in the constructor is initialized here because it needs a current
            // GL context.
            renderer.init();
        }
    }
}
