/*
 * A grid item callback that puts the tapped position's file path into PictureManagerActivity's
 * shared photoIntent and starts that intent.
 */
package com.alrobex.small.robot;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a grid cell opens PhotoViewer on that picture.
 */
class PictureClickListener implements AdapterView.OnItemClickListener {
	final PictureManagerActivity activity;

	PictureClickListener(PictureManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same Intent is reused for every tap, so putExtra overwrites the previous imagePath.
		activity.photoIntent.putExtra("imagePath", (String) activity.filePaths.get(position));
		activity.startActivity(activity.photoIntent);
	}
}
