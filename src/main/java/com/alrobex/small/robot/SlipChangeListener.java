/*
 * Callback that reports a SlipButton together with its new checked state.
 */
package com.alrobex.small.robot;

public interface SlipChangeListener {
	public  void onChanged(SlipButton button, boolean checkState);
}
