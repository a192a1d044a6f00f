package com.alrobex.small.robot;

import android.graphics.Canvas;

class EffectPulse implements FrameRenderer {
	final MySurfaceView view;
	private boolean flag;
	EffectPulse(MySurfaceView view) {
		this.view = view;
		flag = true;
	}
	@Override
	public void reset() {
		flag = true;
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
				if (flag) {
					// At width 600, the end bitmap is drawn at 500 and the middle one at 400, in the
					// slot before it.
					int x = width * 5 / 6;  canvas.drawBitmap(view.endGreenBitmap, x, 0, null);
					x = width * 4 / 6;  canvas.drawBitmap(view.middleGreenBitmap, x, 0, null);
				}
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
		// Every other frame shows only the background.
		flag = !flag;
	}
}
