// Stand-in for recordlib's full-screen quad (com.ralviria.recordlib.service.streamer.renderer.
// QuadGeometry, missing from the tree), a GL part: the clip-space quad and texture coordinates the
// bitmap and frame filters draw with, as a four-vertex triangle strip of 2D points.
package com.ralviria.recordlib.service.streamer.renderer;

import java.nio.FloatBuffer;

public class QuadGeometry {
    private static final int COORDS_PER_VERTEX = 2;

    /** Top-left, top-right, bottom-left, bottom-right, the order BitmapOverlayFilter's fill quad uses. */
    public static final float[] quadVertices = {
            -1f, 1f,
            1f, 1f,
            -1f, -1f,
            1f, -1f,
    };

    /** Texture row 0 (a bitmap's top row) lands on the top edge of quadVertices. */
    public static final FloatBuffer textureCoords = GlUtil.createFloatBuffer(new float[]{
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    });

    public static int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    /** Bytes between two vertices: two 4-byte floats. */
    public static int getVertexStride() {
        return COORDS_PER_VERTEX * 4;
    }

    public static int getVertexCount() {
        return quadVertices.length / COORDS_PER_VERTEX;
    }
}
