/*
 * Sends one request per pass and then waits 3 s, reading sessionHandle anew each time so a session
 * opened later is picked up.
 */
package com.alrobex.small.robot;

/**
 * Asks for the device status (IO 52) every 3 s while a session exists; DeviceLiveHandler shows the
 * reply 53. Started in onResume, stopped in onStop.
 */
class StatusPollTask implements Runnable {
	final DeviceLiveActivity activity;
	private volatile boolean running = true;

	StatusPollTask(DeviceLiveActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only clears the flag; the loop ends after its current sleep.
	 */
	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			int session = activity.sessionHandle;
			if (session >= 0) {
				activity.camApi.DCAM_SendIOCtrl2(session, 52, null, 0);
			}
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the loop goes on; only stop() ends it.
				e.printStackTrace();
			}
		}
	}
}
