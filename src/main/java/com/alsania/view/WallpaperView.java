/*
 * Animated overlay that moves randomly chosen bitmaps across the view as flakes. setBitmaps stores
 * the images and a style, then starts a handler loop that invalidates the view about every 15 ms
 * while running is true. Each onDraw calls drawFrame, which spawns flakes, moves them with
 * Flake.update and drops those that have left the canvas. Style 104 makes flakes rise from the
 * bottom, and any other value makes them fall from the top. release stops the loop and clears and
 * drops the collections.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class WallpaperView extends View {

	private Random random = new Random();
	private List<Bitmap> bitmaps;
	private Bitmap currentBitmap;
	int frameCount;
	private Set<Flake> flakes = new HashSet<Flake>();
	private Set<Flake> removedFlakes = new HashSet<Flake>();
	public boolean running = true;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
			if (running) {
				// Each message schedules the next one; once running is false, the last message
				// invalidates one more time and the loop stops.
				sendEmptyMessageDelayed(0, 15);
			}
		}
	};

	public WallpaperView(Context context) {
		super(context);
	}

	public WallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WallpaperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void drawFrame(Canvas canvas) {
		// A bitmap is picked at random each frame and used only for flakes spawned in that frame;
		// existing flakes keep their own bitmap.
		int index = random.nextInt(bitmaps.size());
		currentBitmap = bitmaps.get(index);
		if (currentBitmap == null) {
			throw new IllegalArgumentException(
					"Bitmap is null!pleast call setBitMaps method frist!");
		}
		if (flakes.size() == 0) {
			// style 104: flakes rise from the bottom
			if (style == 104) {
				flakes.add(new Flake(0, canvas.getHeight()
						+ currentBitmap.getHeight(), currentBitmap));
			} else
				flakes.add(new Flake(random.nextFloat() * canvas.getWidth(), 0
						- currentBitmap.getHeight(), currentBitmap));
		}
		// While there are fewer than 16 flakes, one more is added every 31st frame, because
		// frameCount must exceed 30 before it resets to 0.
		if (flakes.size() < 16) {
			frameCount++;
			if (frameCount > 30) {
				frameCount = 0;
				if (style == 104) {
					flakes.add(new Flake(random.nextFloat() * canvas.getWidth()
							/ 2, canvas.getHeight(), currentBitmap));
				} else {
					flakes.add(new Flake(random.nextFloat() * canvas.getWidth(),
							0 - currentBitmap.getHeight(), currentBitmap));
				}
			}
		}
		for (Flake flake : flakes) {
			// Flakes move by fixed steps per frame, not by elapsed time; the argument is not used.
			flake.update(0);
			canvas.drawBitmap(flake.bitmap, flake.posX, flake.posY, null);
			// Flakes fully past any edge are gathered in removedFlakes and removed after the loop,
			// since removing from flakes while iterating over it would throw
			// ConcurrentModificationException.
			if (flake.posX > canvas.getWidth()
					|| flake.posX < 0 - flake.bitmap.getWidth()
					|| flake.posY > canvas.getHeight()
					|| flake.posY < 0 - flake.bitmap.getHeight()) {
				removedFlakes.add(flake);
			}
		}
		flakes.removeAll(removedFlakes);
		removedFlakes.clear();
	}

	private void postFrame() {
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	class Flake {
		float posX;
		float posY;
		float rotation = 0;
		int frames = 0;
		public Bitmap bitmap;
		int direction;
		float drift;
		boolean turned = false;
		float speed = 2;

		Flake(float startX, float startY, Bitmap bitmap) {
			this.posX = startX;
			this.posY = startY;
			this.bitmap = bitmap;
			direction = random.nextInt(2);
			drift = random.nextFloat();
		}

		void update(float deltaTime) {
			if (style == 104) {
				// Rising flakes drift right until they pass a third of the width, then follow
				// their random direction; e.g. speed 2 and drift 0.5 move x by 2 px and y up by 4
				// px per frame.
				if (posX >= canvas.getWidth() / 3 && !turned) {
					turned = true;
				}
				if (turned) {
					if (direction == 0) {
						posX += speed * drift * 2;
					} else {
						posX -= speed * drift * 2;
					}
				} else {
					posX += speed * drift * 2;
				}
				posY -= speed * 2;
			} else {
				if (direction == 0) {
					posX += speed * drift * 2;
				} else {
					posX -= speed * drift * 2;
				}
				posY += speed * 2;
			}
		}
	}

	private int style;

	public void release() {
		running = false;
		handler.removeMessages(0);
		if (flakes != null) {
			flakes.clear();
			flakes = null;
		}
		if (removedFlakes != null) {
			removedFlakes.clear();
			removedFlakes = null;
		}
		if (bitmaps != null) {
			bitmaps.clear();
			bitmaps = null;
		}
	}

	/**
	 * Clears existing flakes so the new style starts fresh; postFrame removes any pending message
	 * first, so repeated calls do not start parallel loops.
	 */
	public void setBitmaps(List<Bitmap> bitmaps, int style) {
		this.style = style;
		this.bitmaps = bitmaps;
		flakes.clear();
		removedFlakes.clear();
		postFrame();
	}

	private Canvas canvas;

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is cached so that Flake.update can read its width during drawFrame.
		this.canvas = canvas;
		super.onDraw(canvas);
		if (bitmaps != null) {
			drawFrame(canvas);
		}
	}
}
