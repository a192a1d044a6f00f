/*
 * A polling Runnable that reads activity.sessionHandle and activity.sensorMonitor again on each
 * pass and sends IO 58 through camApi.
 */
package com.alrobex.small.robot;

/**
 * Asks for the machine state (IO 58) every 2 s while a session exists; DeviceLiveHandler shows
 * the reply 59. Message 5 sends the first request itself and makes a new monitor on every
 * connect, so a monitor also ends once the activity holds another one.
 */
class SensorMonitor implements Runnable {
	final DeviceLiveActivity activity;
	private volatile boolean running = true;

	SensorMonitor(DeviceLiveActivity activity) {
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
		while (true) {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked after the sleep, so a monitor that is stopped or replaced may sleep up to 2
			// s more but sends nothing further.
			if (!running || activity.sensorMonitor != this) {
				break;
			}
			int session = activity.sessionHandle;
			// A negative session skips the send but keeps the loop alive, so polling resumes once
			// a session is set.
			if (session >= 0) {
				activity.camApi.DCAM_SendIOCtrl2(session, 58, null, 0);
			}
		}
	}
}
