// Stand-in for recordlib's frame listener (com.ralviria.recordlib.service.streamer.FrameListener,
// missing from the tree): BaseSurfaceRenderer hands it each camera texture and every size change.
package com.ralviria.recordlib.service.streamer;

public interface FrameListener {
    /** Returns the texture to draw; returning textureId itself means the input is drawn as is. */
    int onFrame(int textureId, int width, int height);

    void onSizeChanged(int width, int height);
}
