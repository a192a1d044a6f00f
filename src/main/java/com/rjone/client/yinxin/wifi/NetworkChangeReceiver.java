/*
 * Shares state and listener with DeviceManager through its package fields.
 */
package com.rjone.client.yinxin.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * DeviceManager's connectivity receiver: on each change it reads the new state and tells the
 * listener the new and the old one.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	final DeviceManager manager;

	NetworkChangeReceiver(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Taken before the overwrite below; for example, losing Wi-Fi gives onStatusChanged(0, 1).
		// The listener is called on every broadcast, even when the state has not changed.
		int oldState = manager.state;
		manager.state = manager.getState();
		if (manager.listener != null) {
			manager.listener.onStatusChanged(manager.state, oldState);
			manager.listener.onDeviceStatus(manager.state, 0);
		}
	}
}
