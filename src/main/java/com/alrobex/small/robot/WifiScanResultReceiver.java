/*
 * Receives scan-complete broadcasts for WifisActivity. It closes the progress dialog if it is
 * showing, loads the latest scan results into the list and starts the next scan.
 */
package com.alrobex.small.robot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class WifiScanResultReceiver extends BroadcastReceiver {
	final WifisActivity activity;

	WifiScanResultReceiver(WifisActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {

				activity.progressDialog.dismiss();

				activity.progressDialog.cancel();

			}

			activity.scanResults = activity.wifiManager.getScanResults();

			activity.adapter.notifyDataSetChanged();

			// Starting a new scan on every result keeps the list refreshing for as long as the
			// receiver stays registered.
			activity.wifiManager.startScan();

		}

	}
}
