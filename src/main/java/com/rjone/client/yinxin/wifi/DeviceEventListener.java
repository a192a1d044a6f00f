/*
 * NetworkChangeReceiver calls both methods on each connectivity broadcast, passing the new state
 * as devEvent and 0 as errCode.
 */
package com.rjone.client.yinxin.wifi;

/**
 * Told by DeviceManager when the phone's network changes. States: -1 no ConnectivityManager,
 * 0 no connected network, 1 Wi-Fi connected, 2 another network connected.
 */
public interface DeviceEventListener {
	void onStatusChanged(int newState, int oldState);

	void onDeviceStatus(int devEvent, int errCode);
}
