/*
 * A drawing effect for MySurfaceView that reuses EffectFade's frames array and frameIndex counter
 * and overrides only drawFrame. Each call paints the background, then one slot, then advances the
 * counter.
 */
package com.alrobex.small.robot;

import android.graphics.Canvas;

/**
 * Lights one green slot per frame, moving from the left slot to the right one, then starts over.
 * Takes EffectFade's bar bitmaps, 800 ms frames and reset.
 */
class EffectRipple extends EffectFade {

	public EffectRipple(MySurfaceView view) {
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
				// Only slot frameIndex, at frameIndex * width / 6.
				int x = frameIndex * width / frames.length;
				canvas.drawBitmap(frames[frameIndex], x, 0, null);
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
		// The counter advances even when nothing is drawn (zero size or no canvas), so a skipped
		// frame is not repeated later.
		frameIndex++;
		// frameIndex runs 0 to 5, slot 0 to slot 5.
		if (frameIndex >= frames.length) {
			frameIndex = 0;
		}
	}
}
