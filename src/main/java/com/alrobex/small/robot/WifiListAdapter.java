/*
 * List adapter over the activity's scanResults. Each wifi_item row shows the network's SSID and a
 * second line with BSSID and signal level. Views are reused through WifiItemViewHolder.
 */
package com.alrobex.small.robot;

import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class WifiListAdapter extends BaseAdapter {
	final WifisActivity activity;

	WifiListAdapter(WifisActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {

		// A null scanResults gives 0 rows.
		return activity.scanResults == null ? 0 : activity.scanResults.size();

	}

	@Override
	public Object getItem(int position) {
		// Rows are read from scanResults by position, as WifiItemClickListener does, so getItem
		// gives null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(activity.getApplicationContext(),

			R.layout.wifi_item, null);

			WifiItemViewHolder holder = new WifiItemViewHolder();

			holder.ssidText = (TextView) convertView.findViewById(R.id.text_ssid);

			holder.otherText = (TextView) convertView.findViewById(R.id.text_other);

			convertView.setTag(holder);

		}

		WifiItemViewHolder holder = (WifiItemViewHolder) convertView.getTag();

		ScanResult sr = activity.scanResults.get(position);

		holder.ssidText.setText(sr.SSID);

		// Example: BSSID aa:bb:cc:dd:ee:ff at level -60 shows as "aa:bb:cc:dd:ee:ff  -60", with
		// two spaces.
		holder.otherText.setText(String.format("%s  %d", sr.BSSID, sr.level));

		return convertView;

	}

}
