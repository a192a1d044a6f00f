/*
 * Media completion listener that asks the JVM for garbage collection when the knock sound
 * finishes.
 */
package com.alrobex.small.robot;

import android.media.MediaPlayer;

/**
 * Requests garbage collection when playback completes
 * 
 */
class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	final CameraManager owner;

	PlayerCompletionListener(CameraManager manager) {
		owner = manager;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.gc();
	}
}
