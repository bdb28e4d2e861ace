// Stand-in for recordlib's extra filter stage
// (com.ralviria.recordlib.service.hardware.ksyfilter.FilterPipeline, missing from the tree), a GL
// renderer part: set up with the surface, drawn after the camera image each frame and destroyed
// with the renderer. It holds no filters here, so a frame draws nothing more.
package com.ralviria.recordlib.service.hardware.ksyfilter;

public class FilterPipeline {
    private boolean initialized;

    public void init() {
        initialized = true;
    }

    public void draw() {
    }

    public void destroy() {
        initialized = false;
    }
}
