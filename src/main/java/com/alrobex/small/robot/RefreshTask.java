/*
 * Background refresh: reloads and reconnects when asked or when dataChanged is set, then hands the
 * list to the listener.
 */
package com.alrobex.small.robot;

class RefreshTask implements Runnable {
	final CameraManager owner;
	private final boolean reconnect;
	RefreshTask(CameraManager manager, boolean reconnect) {
		this.owner = manager;
		this.reconnect = reconnect;
	}
	@Override
	public void run() {
		boolean hasChanges = false;
		// dataChanged starts true, so the first run always loads cameras.
		if ((reconnect) || (owner.dataChanged)) {
			hasChanges = true;
			owner.loadCameras();
			owner.refreshCameras(true);
		}
		if (owner.listener != null) {
			owner.listener.onCamerasLoaded(hasChanges, owner.cameras);
		}
		// Cleared after the listener runs, so the next refresh skips the reload unless a database
		// change sets it again.
		owner.dataChanged = false;
	}// END run()
}
