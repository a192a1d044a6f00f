/*
 * Returns the tapped device-reported network to the caller: SSID, security type and channel go
 * into the result intent with RESULT_OK, then the activity finishes.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchByDevItemClickListener implements AdapterView.OnItemClickListener {
	final WifisActivity_search_by_dev activity;

	SearchByDevItemClickListener(WifisActivity_search_by_dev activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		WifiNetworkInfo info = activity.wifiList.get(position);

		Intent data = new Intent();

		// The ssid and capabilities keys match those set by WifiItemClickListener; channel is
		// added only here.
		data.putExtra("ssid", info.ssid);

		data.putExtra("capabilities", info.capabilities);
		data.putExtra("channel", info.channel);

		activity.setResult(Activity.RESULT_OK, data);

		activity.finish();
	}

}
