/*
 * Red renderer for the shared surface view, with six frames built from a head, four middle and one
 * end bitmap.
 */
package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * On alternate frames it draws all six red bitmaps across the width and otherwise only the
 * background, blinking at the 800 returned by getFrameDelay.
 */
class EffectBlink implements FrameRenderer {
	final MySurfaceView view;
	private Bitmap[] frames;
	private final int lastIndex;
	private boolean toggle;

	public EffectBlink(MySurfaceView view) {
		this.view = view;

		frames = new Bitmap[6];
		lastIndex = frames.length - 1;
		toggle = true;

		frames[0] = view.headRedBitmap;
		for (int i = 1; i < frames.length - 1; i++) {
			frames[i] = view.middleRedBitmap;
		}
		frames[frames.length - 1] = view.endRedBitmap;
	}

	@Override
	public void reset() {
		toggle = true;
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
				if (toggle) {
					for (int i = frames.length; i >= 1; i--) {
						// Index lastIndex-(6-i) reduces to i-1, so at width 600 bitmaps land at 0,
						// 100, up to 500.
						x = (lastIndex - (frames.length - i)) * width / frames.length;
						canvas.drawBitmap(frames[lastIndex - (frames.length - i)], x, 0, null);
					}
				}
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
		toggle = !toggle;
	}
}
