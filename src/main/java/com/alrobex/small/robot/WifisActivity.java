/*
 * Starts a scan in onCreate with a progress dialog showing, and keeps the scan-results receiver
 * registered for this screen's lifetime. The package-level fields are shared with the receiver,
 * the adapter and the click listener. getSecurityType turns a network's capabilities text into the
 * security index that the tapped row reports.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The networks the phone sees. WifiScanResultReceiver fills scanResults after each scan and
 * WifiItemClickListener hands the tapped ssid and security type back.
 */
public class WifisActivity extends Activity implements View.OnClickListener {
	private TextView backButton;
	private TextView titleView;
	private WifiScanResultReceiver receiver;

	WifiManager wifiManager;
	/** Null until the first scan result arrives. */
	List<ScanResult> scanResults;
	WifiListAdapter adapter;
	ProgressDialog progressDialog;

	/**
	 * The index into ChangeDeviceNetworkActivity.encTypeNames for the network's capabilities text,
	 * e.g. "[WPA2-PSK-CCMP][ESS]" gives 10 (WPA2_PSK_AES). Anything not recognised is 1 (NONE).
	 */
	int getSecurityType(ScanResult sr) {
		String cap = sr.capabilities;
		// WPA2 is tried before WPA, so a mixed network such as [WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]
		// gives 10 from its WPA2 part. The [WPA-PSK tag never matches inside [WPA2-PSK.
		int type = pskType(cap, "[WPA2-PSK", 10, 11);
		if (type == -1) {
			type = pskType(cap, "[WPA-PSK", 8, 9);
		}
		if (type != -1) {
			return type;
		}
		// Reached when no PSK part names CCMP or TKIP; for example, [WPA2-PSK][ESS] falls through
		// to the WEP test and then to 1.
		if (cap.contains("WEP")) {
			return 3;
		}
		return 1;
	}

	/**
	 * Looks at the bracketed part starting with tag only, so the cipher of one part does not count
	 * for another: ccmp when it names CCMP, else tkip when it names TKIP, else -1.
	 */
	private static int pskType(String cap, String tag, int ccmp, int tkip) {
		int start = cap.indexOf(tag);
		if (start < 0) {
			return -1;
		}
		int end = cap.indexOf(']', start);
		// Without a closing bracket the part runs to the end of the text. For
		// [WPA2-PSK-TKIP][WPA-PSK-CCMP] and tag [WPA2-PSK, the part is [WPA2-PSK-TKIP, giving
		// tkip.
		String part = end < 0 ? cap.substring(start) : cap.substring(start, end);
		if (part.contains("CCMP")) {
			return ccmp;
		}
		if (part.contains("TKIP")) {
			return tkip;
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifis);

		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		titleView.setText(R.string.wifi_settings);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		adapter = new WifiListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new WifiItemClickListener(this));

		// Indeterminate and cancelable, so the user can dismiss it before any results arrive.
		progressDialog = ProgressDialog.show(this, getString(R.string.wifi_settings),
				getString(R.string.wifi_scanning), true, true);
		receiver = new WifiScanResultReceiver(this);
		// Registered before startScan so that a result broadcast from this scan is not missed;
		// onDestroy unregisters the same receiver.
		registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiManager.startScan();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
