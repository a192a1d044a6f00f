package com.alrobex.small.robot;

import android.util.Log;

/**
 * Connect camera in background Thread
 * 
 */
class ConnectTask implements Runnable {
	final CameraManager owner;
	private final String devId;
	private final String password;
	ConnectTask(CameraManager manager, String devId, String password) {
		this.owner = manager;
		this.devId = devId;
		this.password = password;
	}
	@Override
	public void run() {
		// Returns before marking busy, so an early exit leaves the busy flag as it was. The checks
		// and the mark are one step on owner, so two tasks for one device never both pass.
		synchronized (owner) {
			if (owner.isConnected(devId)) {
				return; // already connected
			}
			if (owner.isBusy(devId)) {
				return; // already trying to connect
			}
			owner.markBusy(devId);
		}
		// The lengths passed are char counts, so ids and passwords must be ASCII for them to match
		// the byte arrays.
		int nSess = owner.camApi.RJONE_LibConnect(1, 1, devId.getBytes(),
				devId.length(), password.getBytes(), password.length(), 5);
		System.out.println("did=" + devId + ", nSess=" + nSess);
		if (nSess >= 0) {
			int pUserData = owner.allocateUserDataId(devId);
			Log.i("CamID", "did=" + devId + ", pUserData=" + pUserData);
			owner.camApi.RJONE_Lib_set_cb(nSess, pUserData);
			owner.camApi.RJONE_LibSethandle(nSess);
			owner.markConnected(devId, nSess, pUserData);
			owner.setStatus(devId, owner.context.getString(R.string.connected));
		} else {
			// Clears any stale maps for this device so the next poll retries it.
			owner.removeConnection(devId);
			owner.setStatus(devId, owner.context.getString(R.string.disconnected));
		}
		// Cleared on both paths so later polls can try again.
		owner.clearBusy(devId);
		if (owner.listener != null) {
			owner.listener.onDataChanged();
		}
	}// END run()
}// END class ConnectTask
