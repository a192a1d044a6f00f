/*
 * Builds each row of the device list from the activity's deviceList, where every entry is a map of
 * device fields. getView reuses a recycled row's DeviceItemHolder from its view tag, inflating a
 * new row and filling a new holder only when no row is recycled. It then rebinds the listeners,
 * snapshot, name, favourite mark, status and delete layout for the given position. A fresh
 * DeviceItemClickListener is attached on each bind, and the delete layout follows the
 * have_clicked_once entry that this listener toggles.
 */
package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

/**
 * Adapter for the device list -> list_device_item
 *
 */
class DevicesListAdapter extends BaseAdapter {
	/**
	 * Owning activity; supplies deviceList, deviceManager and editMode.
	 */
	final DevicesListActivity activity;

	DevicesListAdapter(DevicesListActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.deviceList.size();
	}

	public Object getItem(int position) {
		return activity.deviceList.get(position);
	}

	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when a row is removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View itemView, ViewGroup parent) {
		DeviceItemClickListener l = new DeviceItemClickListener(this, position);
		
		// if convertView is null, inflate xml resource, initialize the ViewHolder's properties
		if (itemView == null) {
			itemView = LayoutInflater.from(activity).inflate(
					R.layout.list_device_item, null, false);
			DeviceItemHolder holder = new DeviceItemHolder();
			holder.indicator = (ImageView) itemView
					.findViewById(R.id.indicator);
			holder.snapshot = (ImageView) itemView.findViewById(R.id.snapshot);
			holder.cameraName = (TextView) itemView
					.findViewById(R.id.camera_name);
			holder.state = (TextView) itemView.findViewById(R.id.state);
			holder.favorites = (ImageView) itemView
					.findViewById(R.id.favorites);
			holder.settings = (ImageView) itemView.findViewById(R.id.settings);
			holder.txtLayout = (ViewGroup) itemView
					.findViewById(R.id.txt_layout);
			holder.delLayout = (ViewGroup) itemView
					.findViewById(R.id.del_layout);
			holder.otherLayout = (ViewGroup) itemView
					.findViewById(R.id.other_layout);
			holder.confirmDelete = (ImageView) itemView
					.findViewById(R.id.confirm_delete);
			// The holder is stored as the row's tag; DeviceItemClickListener finds it by walking
			// up the parents of the tapped view to this one.
			itemView.setTag(holder);
		}

		// Get the ViewHolder's properties
		DeviceItemHolder holder = (DeviceItemHolder) itemView.getTag();
		// Listeners are set on every bind, not only at inflation, because the position they carry
		// changes when the row is recycled.
		holder.indicator.setOnClickListener(l);
		holder.snapshot.setOnClickListener(l);
		holder.cameraName.setOnClickListener(l);
		holder.state.setOnClickListener(l);
		holder.favorites.setOnClickListener(l);
		holder.confirmDelete.setOnClickListener(l);

		// cameraName,snapshot,dev_id
		Map<String, Object> data = (Map<String, Object>) activity.deviceList
				.get(position);
		String id = (String) data.get("dev_id");
		Object snapshotObj = data.get("snapshot1");
		String cameraName = (String) data.get("cam_name");
		Integer favorites = (Integer) data.get("favorite");

		if (activity.editMode) {
			// show indicator
			holder.indicator.setVisibility(View.VISIBLE);
		} else {
			// hide indicator
			holder.indicator.setVisibility(View.GONE);
		}

		if (snapshotObj != null) {
			// Stored snapshot bytes are decoded into a new bitmap on every bind.
			byte[] snapshotBytes = (byte[]) snapshotObj;
			Bitmap snapBitmap = BitmapFactory.decodeByteArray(snapshotBytes, 0,
					snapshotBytes.length);
			holder.snapshot.setImageBitmap(snapBitmap);
		} else {
			// no saved snapshot, clear the image
			holder.snapshot.setImageBitmap(null);
		}

		if (cameraName != null) {
			holder.cameraName.setText(cameraName);
		} else {
			holder.cameraName.setText("");
		}

		// favorite icon
		if (favorites != null && favorites == 1) {
			holder.favorites.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the icon's space, so the row layout does not shift.
			holder.favorites.setVisibility(View.INVISIBLE);
		}

		holder.state.setText(activity.deviceManager.getStatus(id));

		// Deciding which sub-layout to display according to the state of the
		// current item.
		Boolean haveClickedOnce = (Boolean) data.get("have_clicked_once");

		// Both branches set indicator, delLayout and otherLayout, so a recycled row never keeps
		// the previous row's delete state.
		if (haveClickedOnce != null && haveClickedOnce) {
			holder.indicator.setBackgroundResource(R.drawable.remove2);
			holder.delLayout.setVisibility(View.VISIBLE);
			holder.otherLayout.setVisibility(View.GONE);
		} else {
			holder.indicator.setBackgroundResource(R.drawable.remove1);
			holder.delLayout.setVisibility(View.GONE);
			holder.otherLayout.setVisibility(View.VISIBLE);
		}

		return itemView;
	}
}
