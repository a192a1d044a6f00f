/*
 * A background loop tied to CameraManager's running flag. It sleeps, then calls
 * refreshCameras(false), and checks the flag only before each sleep.
 */
package com.alrobex.small.robot;

/**
 * Reconnects cameras every 10 s, with the first pass after 10 s.
 */
class ReconnectPollTask implements Runnable {
	final CameraManager owner;
	ReconnectPollTask(CameraManager manager) {
		owner = manager;
	}
	@Override
	public void run() {
		while (owner.running) {
			try {
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
				// An interrupt only cuts the sleep short. The loop keeps running until running is
				// false.
				e.printStackTrace();
			}
			// Runs once more if the flag is cleared during a sleep.
			owner.refreshCameras(false);
		}
	}
}
