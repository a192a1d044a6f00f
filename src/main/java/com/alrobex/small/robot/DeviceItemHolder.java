package com.alrobex.small.robot;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder usage,encapsulating ViewGroup
 */
class DeviceItemHolder {
	// hideable option icon for managing items
	ImageView indicator;
	// history snapshot
	ImageView snapshot;
	// device name
	TextView cameraName;
	// state text
	TextView state;
	// "favorite" icon
	ImageView favorites;
	// settings icon
	ImageView settings;
	// name and state layout
	ViewGroup txtLayout;
	// deletor layout
	ViewGroup delLayout;
	// "confirm_delete" icon
	@SuppressWarnings("unused")
	ImageView confirmDelete;
	// other layout
	ViewGroup otherLayout;
}
