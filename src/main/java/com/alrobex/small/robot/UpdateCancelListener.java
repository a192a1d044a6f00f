/*
 * Negative button of the update dialog, which only closes it.
 */
package com.alrobex.small.robot;

import android.content.DialogInterface;

/**
 * Update cancel listener
 * 
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {
	final CameraMessageHandler owner;
	UpdateCancelListener(CameraMessageHandler handler) {
		this.owner = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
