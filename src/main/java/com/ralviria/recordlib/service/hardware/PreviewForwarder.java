/*
 * Relays each preview frame to its CameraSession: when previewStartTime is nonzero it reports the
 * milliseconds elapsed since then to the frame-time listener, then passes the frame unchanged to
 * the session's callback, if one is set.
 */
package com.ralviria.recordlib.service.hardware;

import com.ralviria.recordlib.service.streamer.PreviewFrameCallback;

class PreviewForwarder implements PreviewFrameCallback {
    final CameraSession session;

    PreviewForwarder(CameraSession session) {
        this.session = session;
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, boolean inhibit) {
        if (session.previewStartTime != 0) {
            long timeSpent = System.currentTimeMillis() - session.previewStartTime;
            if (session.frameTimeListener != null) {
                session.frameTimeListener.onFrameTime(timeSpent);
            }
        }
        if (session.previewFrameCallback != null) {
            session.previewFrameCallback.onPreviewFrame(data, width, height, inhibit);
        }
    }
}
