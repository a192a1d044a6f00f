/*
 * Positive button of the update dialog: starts DownloadService with the apk name from message 99,
 * then closes the dialog.
 */
package com.alrobex.small.robot;

import android.content.DialogInterface;
import android.content.Intent;

import com.rjone.client.yinxin.upgrade.DownloadService;

/**
 * Starts downloading the update when confirmed
 * 
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final CameraMessageHandler owner;
	private final String apkName;
	UpdateConfirmListener(CameraMessageHandler handler, String apkName) {
		this.owner = handler;
		this.apkName = apkName;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(owner.manager.context, DownloadService.class);
		// DownloadService reads the name from the apk_name extra.
		intent.putExtra("apk_name", apkName);
		owner.manager.context.startService(intent);
		dialog.dismiss();
    }
}
