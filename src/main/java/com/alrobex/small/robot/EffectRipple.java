package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Lights one green slot per frame, moving from the left slot to the right one, then starts over.
 */
class EffectRipple implements FrameRenderer {
	final MySurfaceView view;
	private Bitmap[] frames;
	private int frameIndex;

	public EffectRipple(MySurfaceView my) {
		this.view = my;

		frames = new Bitmap[6];

		frameIndex = 0;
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
		int width = view.getWidth();
		int height = view.getHeight();
		if (width > 0 && height > 0) {
			Canvas canvas = view.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(view.backgroundBitmap, 0, 0, null);
				// Only slot frameIndex, at frameIndex * width / 6.
				int x = frameIndex * width / frames.length;
				canvas.drawBitmap(frames[frameIndex], x, 0, null);
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
		frameIndex++;
		// frameIndex runs 0 to 5, slot 0 to slot 5.
		if (frameIndex >= frames.length) {
			frameIndex = 0;
		}
	}
}
