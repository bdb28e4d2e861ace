// Stand-in for cocos2d-x (org.cocos2dx.lib.Cocos2dxActivity) as this app has it: the game-engine
// activity over the app's BaseActivity (a support-v4 FragmentActivity), which the show room
// (AudioShowActivity) extends. No GL engine or native library runs here: the surface is an empty
// view, work queued for the GL thread (native engine calls) is not run, and the engine's own
// callbacks (cocosAction, sendGameRequest) are never made.
package org.cocos2dx.lib;

import android.view.ViewGroup;

import com.alsania.ui.BaseActivity;

public abstract class Cocos2dxActivity extends BaseActivity {

	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	/** Puts the engine's surface into the given container. */
	public void initWithFrameContainer(ViewGroup container) {
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		container.addView(mGLSurfaceView);
	}

	public void runOnGLThread(Runnable runnable) {
	}

	/** Whether the engine's surface takes touches; without an engine the views always get them. */
	public void setShouldHandleTouch(boolean shouldHandleTouch) {
	}

	public void stopAndDestroyApplication() {
	}

	/** Called by the engine once it is up. */
	protected void cocosAction() {
	}

	/** Called by the engine's game scripts to send a request through the app. */
	public void sendGameRequest(String param, String route) {
	}
}
