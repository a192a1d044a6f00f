/*
 * Green renderer using the same six-frame layout, filling the bar from the right one slot per
 * frame.
 */
package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class EffectFade implements FrameRenderer {
	final MySurfaceView view;
	Bitmap[] frames;
	/**
	 * Counts frames drawn, 0 to 6; reset sets it back to 0.
	 */
	int frameIndex;
	private final int lastIndex;

	public EffectFade(MySurfaceView view) {
		this.view = view;

		frames = new Bitmap[6];

		frameIndex = 0;
		lastIndex = frames.length - 1;
		frames[0] = view.headGreenBitmap;
		for (int i = 1; i < frames.length - 1; i++) {
			frames[i] = view.middleGreenBitmap;
		}
		frames[frames.length - 1] = view.endGreenBitmap;
	}

	@Override
	public void reset() {
		frameIndex = 0;
	}

	@Override
	public int getFrameDelay() {
		return 800;
	}

	@Override
	public void drawFrame() {
		int x;
		int width = view.getWidth();
		int height = view.getHeight();
		if (width > 0 && height > 0) {
			Canvas canvas = view.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(view.backgroundBitmap, 0, 0, null);
				// draw the last frameIndex frames, right-aligned
				for (int i = frameIndex; i >= 1; i--) {
					// With frameIndex 2 at width 600, frames 4 and 5 are drawn at 400 and 500.
					x = (lastIndex - (frameIndex - i)) * width / frames.length;
					canvas.drawBitmap(frames[lastIndex - (frameIndex - i)], x, 0, null);
				}
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
		frameIndex++;
		// Cycle is seven steps: empty, then 1 to 6 frames, then back to empty.
		if (frameIndex > frames.length) {
			frameIndex = 0;
		}
	}
}
