/*
 * Returns the tapped scan result to the caller as ssid and capabilities extras with RESULT_OK,
 * then finishes the activity. An SSID wrapped in double quotes is unquoted first.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AdapterView;

class WifiItemClickListener implements AdapterView.OnItemClickListener {
	final WifisActivity activity;

	WifiItemClickListener(WifisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ScanResult sr = activity.scanResults.get(position);

		if (sr.SSID.startsWith("\"") && sr.SSID.endsWith("\"")) {

			// Example: the 8-character "MyWiFi" with its quotes yields the 6-character MyWiFi; an
			// SSID with only a leading quote is passed unchanged.
			String ssid = sr.SSID.subSequence(1, sr.SSID.length() - 1)
					.toString();

			// capabilities holds the value from getSecurityType, not the raw capabilities string
			// logged below.
			int capabilities = activity.getSecurityType(sr);

			Intent data = new Intent();

			data.putExtra("ssid", ssid);

			data.putExtra("capabilities", capabilities);

			activity.setResult(Activity.RESULT_OK, data);

			activity.finish();

		} else {

			String ssid = sr.SSID;

			int capabilities = activity.getSecurityType(sr);

			Intent data = new Intent();

			data.putExtra("ssid", ssid);

			data.putExtra("capabilities", capabilities);

			activity.setResult(Activity.RESULT_OK, data);

			activity.finish();

		}

		// finish() only requests closing, so this log still runs.
		System.out.println("ssid=" + sr.SSID + ", capabilities="
				+ sr.capabilities);

	}

}
