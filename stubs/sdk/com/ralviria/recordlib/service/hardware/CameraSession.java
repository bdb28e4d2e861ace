// Stand-in for recordlib's camera recording session
// (com.ralviria.recordlib.service.hardware.CameraSession, missing from the tree), a camera and
// encoder device: it takes the settings and the camera it is made with, answers the sizes, rates
// and counters the streamers read (from the settings; it encodes and sends nothing, so the byte
// and frame counts stay 0), keeps what the setters give, and logs overlays, texture updates and
// flushes under the tag "CameraSession". PreviewForwarder reads the three package fields.
package com.ralviria.recordlib.service.hardware;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.ralviria.recordlib.service.core.RecordConfig;
import com.ralviria.recordlib.service.streamer.PreviewFrameCallback;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.streamer.camera.CameraUtil;
import com.ralviria.recordlib.service.util.FocusController;
import com.ralviria.recordlib.service.util.MediaInfo;
import com.ralviria.recordlib.service.util.audio.AudioUtils;

public class CameraSession {
    private static final String TAG = "CameraSession";

    /** Receives the time from preview start to each preview frame, in milliseconds. */
    public interface OnFrameTimeListener {
        void onFrameTime(long timeSpentMs);
    }

    long previewStartTime;
    OnFrameTimeListener frameTimeListener;
    PreviewFrameCallback previewFrameCallback;

    private final RecordConfig config;
    private final Camera camera;
    private FocusController focusController;
    private int cameraId;
    private int bitrateKbps;
    private boolean paused;

    public CameraSession(RecordConfig config, Camera camera) {
        this.config = config;
        this.camera = camera;
    }

    public long getSentBytes() {
        return 0;
    }

    public long getRecordedBytes() {
        return 0;
    }

    public int getFrameCount() {
        return 0;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    public void setBitrate(int bitrateKbps) {
        this.bitrateKbps = bitrateKbps;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The encoded size: the settings' resolution turned to the preview's rotation. */
    public int getVideoWidth() {
        return targetSize().width;
    }

    public int getVideoHeight() {
        return targetSize().height;
    }

    private CameraUtil.SizeInfo targetSize() {
        return CameraUtil.computeTargetSize(CameraSharedData.previewWidth, CameraSharedData.previewHeight,
                CameraSharedData.previewDegrees, config);
    }

    public int getFrameRate() {
        return config.getFrameRate();
    }

    public int getAudioSampleRate() {
        return config.getAudioSampleRate();
    }

    public int getAudioBufferSize() {
        return AudioUtils.getDefaultBufferMinSize();
    }

    public MediaInfo getMediaInfo() {
        return new MediaInfo();
    }

    public FocusController getFocusController() {
        if (focusController == null && camera != null) {
            focusController = new FocusController(camera);
        }
        return focusController;
    }

    public void drawOverlay(Bitmap image, float x, float y, float scale, float alpha) {
        Log.i(TAG, "overlay " + image.getWidth() + "x" + image.getHeight() + " at " + x + "," + y
                + " scale " + scale + " alpha " + alpha);
    }

    public void updateVideoTexture(SurfaceTexture surface, int textureId, int width, int height) {
        Log.i(TAG, "video texture " + textureId + " " + width + "x" + height);
    }

    public void flush() {
        Log.i(TAG, "flush");
    }
}
