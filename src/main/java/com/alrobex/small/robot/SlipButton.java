/*
 * A custom View holding a boolean state and an optional SlipChangeListener. onMeasure sets a
 * default size and onDraw paints from checked. Touches go through performClick, so a click made by
 * accessibility services or by code flips the state the same way. setCheck and performClick both
 * call invalidate, so the next onDraw shows the new state.
 */
package com.alrobex.small.robot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn in code: a rounded track, green when on and grey when off, with a white
 * knob at the right (on) or left (off). A tap while enabled flips it and tells the listener;
 * setCheck changes it silently.
 */
public class SlipButton extends View {
	private boolean checked = false;
	private SlipChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * Sets the state without calling the listener.
	 */
	public void setCheck(boolean check) {
		checked = check;
		invalidate();
	}

	public void setListener(SlipChangeListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 60 x 30 dp unless the layout fixes the size.
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps 60 x 30 dp unless the parent's spec limits it; at a density of 2 that
		// is 120 x 60 pixels.
		setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Half the height as the corner radius makes the ends semicircles. On a 120 x 60 view the
		// knob centre is at x 30 when off and x 90 when on, with radius 27.
		float radius = h / 2f;
		track.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float knobX = checked ? w - radius : radius;
		canvas.drawCircle(knobX, radius, radius - 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false while disabled leaves the touch unconsumed, so it can pass to the
			// parent.
			return false;
		}
		// Only ACTION_UP flips the state, and returning true for DOWN keeps the following events
		// coming to this view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	/**
	 * A tap: flips the state, redraws and calls the listener with the new state. Ignored while
	 * disabled.
	 */
	@Override
	public boolean performClick() {
		if (!isEnabled()) {
			return false;
		}
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.onChanged(this, checked);
		}
		// super.performClick also runs any OnClickListener set on the view.
		return super.performClick();
	}
}
