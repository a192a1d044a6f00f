package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Fills a six-slot bar from the left over seven frames, from background only up to all six slots;
 * the mirror of EffectFade.
 */
class EffectSpin implements FrameRenderer {
	final MySurfaceView view;
	private Bitmap[] frames;
	private int frameIndex;

	public EffectSpin(MySurfaceView my) {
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
		int x;
		int width = view.getWidth();
		int height = view.getHeight();
		if (width > 0 && height > 0) {
			Canvas canvas = view.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(view.backgroundBitmap, 0, 0, null);
				// draw the first frameIndex slots, left-aligned, slot s at s * width / 6
				for (int i = 0; i < frameIndex; i++) {
					x = i * width / frames.length;
					canvas.drawBitmap(frames[i], x, 0, null);
				}
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
		frameIndex++;
		// frameIndex runs 0 to 6. Frame 0 draws only the background.
		if (frameIndex > frames.length) {
			frameIndex = 0;
		}
	}
}
