/*
 * Draws animated status effects on a SurfaceView from a background thread. surfaceCreated starts
 * the thread and surfaceDestroyed stops it. setState selects one of six FrameRenderer effects by
 * index, or -1 for none, and toggleShow hides or shows the effect. While an effect is shown, the
 * thread draws frames at the delay the effect reports; otherwise it paints the background bitmap
 * once and waits. Both setters change state under the view's lock and interrupt the thread, which
 * is how it learns of changes.
 */
package com.alrobex.small.robot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Loop flag for run; surfaceDestroyed clears it to end the thread.
	 */
	private boolean running;
	Thread drawThread;
	private FrameRenderer[] effects = null;
	/**
	 * Index into effects, or -1 when no effect is selected; setState stores it without a range
	 * check, so values outside -1 to 5 fail when the thread next draws.
	 */
	private int currentEffect = -1;
	private boolean showState = true;
	SurfaceHolder holder = getHolder();
	
	Bitmap backgroundBitmap;
	
	Bitmap headGreenBitmap;
	Bitmap middleGreenBitmap;
	Bitmap endGreenBitmap;	
	
	Bitmap headRedBitmap;
	Bitmap middleRedBitmap;
	Bitmap endRedBitmap;	

	public MySurfaceView(Context context) {
		this(context, null);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		holder.addCallback(this);
		
		backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back_surf);
	
		headGreenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.head_green);
		middleGreenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.middle_green);
		endGreenBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.end_green);	
		headRedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.head_red);
		middleRedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.middle_red);
		endRedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.end_red);	
		
		// Callers of setState pick effects by these array positions, so the order matters.
		effects = new FrameRenderer[6];
		effects[0] = new EffectFade(this);
		effects[1] = new EffectRipple(this);
		effects[2] = new EffectSpin(this);
		effects[3] = new EffectWave(this);
		effects[4] = new EffectPulse(this);
		effects[5] = new EffectBlink(this);	
	}

	/**
	 * drawThread exists only after surfaceCreated, so calling this earlier throws
	 * NullPointerException. The interrupt wakes the thread from wait or sleep so the change shows
	 * at once. The reset waits for a frame being drawn, so the frame never sees its index change.
	 */
	public synchronized void toggleShow() {
		showState = !showState;
		if (currentEffect != -1)
			effects[currentEffect].reset();
		drawThread.interrupt();
	}

	public boolean getShowState() {
		return showState;
	}

	@Override
	public void run() {

		while (running) {

			if (currentEffect != -1 && showState) {

				int delay;
				// Drawing and reading the delay happen under the same lock as setState and
				// toggleShow, so an effect cannot be reset or swapped mid-frame.
				synchronized (this) {
					effects[currentEffect].drawFrame();
					delay = effects[currentEffect].getFrameDelay();
				}
				// A negative delay stops frame timing: the thread waits until setState, toggleShow
				// or surfaceDestroyed interrupts it.
				if (delay < 0) {
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {}
					}
				} else {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
					}
				}
			} else {
				// lockCanvas returns null when the surface is unavailable; the background is then
				// skipped, but the thread still waits.
				Canvas c = holder.lockCanvas();
				if (c != null) {
					c.drawBitmap(backgroundBitmap, 0, 0, null);
					holder.unlockCanvasAndPost(c);
				}          
				synchronized (this)   {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Only a real change resets the old effect and wakes the thread; setting the same index again
	 * does nothing.
	 */
	public synchronized void setState(int state) {
		if (currentEffect != state) {
			if (currentEffect != -1)
				effects[currentEffect].reset();
			currentEffect = state;
			drawThread.interrupt();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		running = true;
		//开启线程
		drawThread = new Thread(this);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The interrupt ends the current sleep or wait, so the loop rechecks running and exits.
		running = false;
		drawThread.interrupt();
	}

}
