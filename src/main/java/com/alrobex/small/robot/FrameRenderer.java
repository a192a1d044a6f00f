/*
 * Renderer contract: reset state, report frame delay, draw one frame.
 */
package com.alrobex.small.robot;

public interface FrameRenderer {

	void reset();

	int getFrameDelay();

	void drawFrame();
}
