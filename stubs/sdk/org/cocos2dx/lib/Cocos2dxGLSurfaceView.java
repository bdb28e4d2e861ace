// Stand-in for cocos2d-x (org.cocos2dx.lib.Cocos2dxGLSurfaceView): the engine's drawing surface.
// There is no GL engine here; it is a plain empty view.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void onResume() {
	}
}
