/*
 * Another drawFrame override on EffectFade's state. Each call repaints the background, then slots
 * 0 to frameIndex - 1, and steps the counter through seven values.
 */
package com.alrobex.small.robot;

import android.graphics.Canvas;

/**
 * Fills a six-slot bar from the left over seven frames, from background only up to all six slots;
 * the mirror of EffectFade, whose bar bitmaps, 800 ms frames and reset it takes.
 */
class EffectSpin extends EffectFade {

	public EffectSpin(MySurfaceView view) {
		super(view);
	}

	@Override
	public void drawFrame() {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width > 0 && height > 0) {
			Canvas canvas = view.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(view.backgroundBitmap, 0, 0, null);
				// draw the first frameIndex slots, left-aligned, slot s at s * width / 6
				for (int i = 0; i < frameIndex; i++) {
					canvas.drawBitmap(frames[i], i * width / frames.length, 0, null);
				}
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
		// The counter advances even when the size is zero or no canvas is given, so the sequence
		// never stalls on one frame.
		frameIndex++;
		// frameIndex runs 0 to 6. Frame 0 draws only the background.
		if (frameIndex > frames.length) {
			frameIndex = 0;
		}
	}
}
