/*
 * A process-wide instance holding the latest state and one listener. resume registers
 * NetworkChangeReceiver, which updates state and calls the listener, and pause unregisters it.
 */
package com.rjone.client.yinxin.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the phone's network and tells one listener of each change.
 * getState(): -1 no ConnectivityManager, 0 no connected network, 1 Wi-Fi connected,
 * 2 another network connected.
 */
public class DeviceManager {
	private static DeviceManager instance;
	private final Context context;
	DeviceEventListener listener;
	int state;
	private boolean registered;

	private final BroadcastReceiver receiver = new NetworkChangeReceiver(this);

	private DeviceManager(Context context) {
		// The application context, so the long-lived instance does not keep an activity alive.
		this.context = context.getApplicationContext();
		// Read once here so the first broadcast has a real old state to report.
		this.state = getState();
	}

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized DeviceManager getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceManager(context);
		}
		return instance;
	}

	public int getState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public void setListener(DeviceEventListener listener) {
		this.listener = listener;
	}

	/** Sets the listener and starts watching connectivity changes. */
	public void resume(DeviceEventListener listener) {
		this.listener = listener;
		// The flag keeps resume from registering twice and keeps pause from unregistering a
		// receiver that is not registered, which would throw IllegalArgumentException.
		if (!registered) {
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	/** Stops watching connectivity changes. */
	public void pause(DeviceEventListener listener) {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}
}
