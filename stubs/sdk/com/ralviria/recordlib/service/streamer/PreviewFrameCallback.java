// Stand-in for recordlib's preview frame callback
// (com.ralviria.recordlib.service.streamer.PreviewFrameCallback, missing from the tree): receives
// the raw camera preview frames that PreviewForwarder passes on.
package com.ralviria.recordlib.service.streamer;

public interface PreviewFrameCallback {
    void onPreviewFrame(byte[] data, int width, int height, boolean inhibit);
}
