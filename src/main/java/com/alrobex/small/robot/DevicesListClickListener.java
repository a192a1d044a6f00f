/*
 * Handles the same row taps as the position-bound listener, but one instance serves the whole
 * activity and finds the row data through the tapped view's tag. The snapshot tap expects a tag
 * map holding position_of_data, and the indicator tap toggles have_clicked_once in its tag map.
 * The delete confirmation expects the tag to be the device record itself, which it disconnects,
 * deletes and removes from deviceList.
 */
package com.alrobex.small.robot;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import java.util.Map;

/**
 * All click events on list items are dispatched here.
 * 
 */
class DevicesListClickListener implements View.OnClickListener {
	final DevicesListActivity activity;

	DevicesListClickListener(DevicesListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.snapshot:// snapshot onClick,going to LiveActivity
			Map<String, Object> tagInfo = (Map<String, Object>) v.getTag();
			Intent intent = new Intent(activity, DeviceLiveActivity.class);
			intent.putExtra("position_of_data", (Integer) tagInfo
					.get("position_of_data"));
			activity.startActivity(intent);
			break;
		case R.id.indicator:
			DeviceItemHolder holder = null;

			// The row holder is the tag of the nearest ancestor view tagged with a
			// DeviceItemHolder; the loop stops at the first one found.
			for (ViewParent parent = v.getParent(); parent != null; parent = parent
					.getParent()) {
				if (parent instanceof View) {
					Object tag = ((View) parent).getTag();

					if (tag instanceof DeviceItemHolder) {
						holder = (DeviceItemHolder) tag;
						break;
					}
				}
			}

			Map<String, Object> info = (Map<String, Object>) v.getTag();

			// toggle the state of each item
			Boolean haveClickedOnce = (Boolean) info.get("have_clicked_once");

			// When the flag was set, removing it rather than storing false returns the row to its
			// default layout.
			if (haveClickedOnce != null && haveClickedOnce) {
				info.remove("have_clicked_once");
				holder.indicator.setBackgroundResource(R.drawable.remove1);
				holder.delLayout.setVisibility(View.GONE);
				holder.otherLayout.setVisibility(View.VISIBLE);
			} else {
				info.put("have_clicked_once", true);
				v.setBackgroundResource(R.drawable.remove2);

				if (holder != null) {
					holder.delLayout.setVisibility(View.VISIBLE);
					holder.otherLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.confirm_delete:// delete action confirmed
			// The tag must be the same map held in deviceList, because remove matches it by
			// equals.
			Map<String, Object> devRec = (Map<String, Object>) v.getTag();
			String id = (String) devRec.get("dev_id");
			activity.deviceManager.disconnectCamera(id);
			activity.deviceManager.deleteCamera(id);
			activity.deviceList.remove(devRec);

			if (activity.adapter != null) {
				activity.deviceListView.setVisibility(View.GONE);
				activity.adapter.notifyDataSetChanged();
				activity.deviceListView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
