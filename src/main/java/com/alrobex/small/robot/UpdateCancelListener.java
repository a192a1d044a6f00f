package com.alrobex.small.robot;

import android.content.DialogInterface;

/**
 * Update cancel listener
 * 
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {
	/**
	 * Only closes the dialog. Nothing is downloaded.
	 */
	final CameraMessageHandler owner;
	UpdateCancelListener(CameraMessageHandler manager) {
		this.owner = manager;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
