/*
 * A VideoView that hands its controls to a PlayerController; setMediaController links the two in
 * both directions. The first touch while the controller is hidden shows it and uses up that
 * gesture. A flag kept for an error handler records whether the single retry has been used.
 */
package com.alsania.utils.talent.show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * VideoView driven by the app's PlayerController instead of the platform MediaController. A tap
 * shows the controller. The switch flag lets an error handler retry a failed video once.
 */
public class MyVideoView extends VideoView implements PlayerController.PlaybackControl {

	/**
	 * Null until setMediaController is called; touches then go straight to VideoView.
	 */
	private PlayerController controller;
	private boolean switched;

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMediaController(PlayerController controller) {
		this.controller = controller;
		// The controller is given this view as its player, so its buttons act on this view.
		controller.setPlayer(this);
	}

	@Override
	public boolean canSeek() {
		// Seeking counts as possible if either direction is possible.
		return canSeekBackward() || canSeekForward();
	}

	/** True until setSwitch(true) marks that the one retry has been used. */
	public boolean canSwitch() {
		return !switched;
	}

	public void setSwitch(boolean switched) {
		this.switched = switched;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a down event while the controller is hidden shows it. Returning true takes the
		// gesture, so the same touch does not reach VideoView's own handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null && !controller.isShowing()) {
			controller.show();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
