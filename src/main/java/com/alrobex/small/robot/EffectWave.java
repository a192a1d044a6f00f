/*
 * Renderer that only paints the background bitmap, has no state to reset, and returns -1 as its
 * frame delay instead of 800.
 */
package com.alrobex.small.robot;

import android.graphics.Canvas;

class EffectWave implements FrameRenderer {
	final MySurfaceView view;
	EffectWave(MySurfaceView view) {
		this.view = view;
	}
	@Override
	public void reset() {
		// Do nothing
	}
	@Override
	public int getFrameDelay() {
		return -1;
	}
	
	@Override
	public void drawFrame() {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width > 0 && height > 0) {
			Canvas canvas = view.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(view.backgroundBitmap, 0, 0, null);
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
