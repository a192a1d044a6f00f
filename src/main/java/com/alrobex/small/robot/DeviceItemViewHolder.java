/*
 * Holds a device row's title text and icon views for reuse.
 */
package com.alrobex.small.robot;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceItemViewHolder {
	public TextView title;
	public ImageView icon;
}
