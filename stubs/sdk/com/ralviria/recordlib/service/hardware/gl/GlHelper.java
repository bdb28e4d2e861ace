// Stand-in for recordlib's GL context helper (com.ralviria.recordlib.service.hardware.gl.GlHelper,
// missing from the tree), a GL part: BaseSurfaceRenderer makes one and calls init() once its
// surface exists; nothing else of it is used, and init() only logs the GL version it finds.
package com.ralviria.recordlib.service.hardware.gl;

import android.opengl.GLES20;
import android.util.Log;

public class GlHelper {

    public void init() {
        Log.i("GlHelper", "GL version " + GLES20.glGetString(GLES20.GL_VERSION));
    }
}
