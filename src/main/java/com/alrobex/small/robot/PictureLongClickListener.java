/*
 * A long-press callback that records the pressed position in activity.selectedPosition before
 * showing the dialog, because PictureDeleteListener reads it from there instead of receiving it.
 */
package com.alrobex.small.robot;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a grid cell asks whether to delete that picture; yes deletes it and rebuilds the
 * grid, no only closes the dialog.
 */
class PictureLongClickListener implements AdapterView.OnItemLongClickListener {
	final PictureManagerActivity activity;

	PictureLongClickListener(PictureManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Each long press overwrites this value before the dialog opens, so yes acts on the cell
		// pressed last.
		activity.selectedPosition = position;
		new AlertDialog.Builder(activity)
				.setTitle(R.string.picture_delete_title)
				.setMessage(R.string.picture_delete_msg)
				.setPositiveButton(R.string.picture_delete_yes, new PictureDeleteListener(activity))
				// A null listener: the button only closes the dialog.
				.setNegativeButton(R.string.picture_delete_no, null)
				.show();
		// Consumed, so no click follows the long press.
		return true;
	}
}
