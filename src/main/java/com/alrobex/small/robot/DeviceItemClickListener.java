/*
 * Handles taps on one row of the device list, bound to that row's position when the adapter builds
 * the row. A snapshot tap opens the live view if the device manager reports a session, an
 * indicator tap flips the row between its normal and delete layouts, and a confirm tap disconnects
 * and deletes the device. Each branch reads the row's map from the activity's deviceList by
 * position, so the position must still index that list when the tap arrives.
 */
package com.alrobex.small.robot;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import java.util.Map;

/**
 * All click events on list items are dispatched here.
 * 
 */
class DeviceItemClickListener implements View.OnClickListener {
	final DevicesListAdapter adapter;
	/**
	 * Index into the activity's deviceList, fixed when getView builds this listener.
	 */
	private final int position;

	DeviceItemClickListener(DevicesListAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.snapshot:
			// snapshot onClick,going to LiveActivity
			Map<String, Object> devData = (Map<String, Object>) adapter.activity.deviceList
					.get(this.position);
			String id = (String) devData.get("dev_id");
			String name = (String) devData.get("cam_name");
			int sessionId = adapter.activity.deviceManager.getSessionId(id);

			// The live view opens only for a session id of 0 or more; otherwise a centred
			// offline toast shows.
			if (sessionId >= 0) {
				Intent intent = new Intent(adapter.activity,
						DeviceLiveActivity.class);
				// The extra carries the row index, not the device id.
				intent.putExtra("position_of_data", this.position);
				adapter.activity.startActivity(intent);
			} else {
				Toast toast = Toast.makeText(adapter.activity,
						adapter.activity.getString(R.string.offline),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.indicator:
			DeviceItemHolder holder = null;

			// Walks up from the tapped view to the first ancestor whose tag is a DeviceItemHolder,
			// which getView sets as the tag of the inflated row view.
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

			Map<String, Object> devRecord = (Map<String, Object>) adapter.activity.deviceList
					.get(this.position);

			// toggle the state of each item
			Boolean haveClickedOnce = (Boolean) devRecord.get("have_clicked_once");

			// The flag lives in the device map rather than the view, so getView restores the same
			// layout when the row is rebound or recycled.
			if (haveClickedOnce != null && haveClickedOnce) {
				devRecord.remove("have_clicked_once");
				holder.indicator.setBackgroundResource(R.drawable.remove1);
				holder.delLayout.setVisibility(View.GONE);
				holder.otherLayout.setVisibility(View.VISIBLE);
			} else {
				devRecord.put("have_clicked_once", true);
				v.setBackgroundResource(R.drawable.remove2);

				if (holder != null) {
					holder.delLayout.setVisibility(View.VISIBLE);
					holder.otherLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.confirm_delete:
			// delete action confirmed
			Map<String, Object> devItem = (Map<String, Object>) adapter.activity.deviceList
					.get(this.position);
			String devId = (String) devItem.get("dev_id");
			// The session is disconnected before the device is deleted, and the row is then
			// removed from the list by object, not by index.
			adapter.activity.deviceManager.disconnectCamera(devId);
			adapter.activity.deviceManager.deleteCamera(devId);
			adapter.activity.deviceList.remove(devItem);

			if (adapter.activity.adapter != null) {
				adapter.activity.deviceListView.setVisibility(View.GONE);
				adapter.activity.adapter.notifyDataSetChanged();
				adapter.activity.deviceListView.setVisibility(View.VISIBLE);
			}
		}
	}
}
