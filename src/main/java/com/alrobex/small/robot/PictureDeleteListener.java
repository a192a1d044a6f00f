/*
 * The positive-button callback of PictureLongClickListener's dialog. It reads the position that
 * listener stored in selectedPosition, not one passed to it.
 */
package com.alrobex.small.robot;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The delete dialog's yes: deletes the picture at selectedPosition and rebuilds the grid.
 */
class PictureDeleteListener implements DialogInterface.OnClickListener {
	final PictureManagerActivity activity;

	PictureDeleteListener(PictureManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String path = (String) activity.filePaths.get(activity.selectedPosition);
		activity.deleteImageFile(path);
		// loadImages runs after the delete, so the grid no longer lists the removed file.
		activity.loadImages();
		// The toast is kept in activity.toast instead of being shown and dropped.
		activity.toast = Toast.makeText(activity, R.string.picture_deleted, Toast.LENGTH_SHORT);
		activity.toast.show();
	}
}
