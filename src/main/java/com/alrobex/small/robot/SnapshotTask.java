/*
 * Picks a picture, writes it as a PNG and answers with one of two messages, touching no view
 * itself. It reads snapshotBitmap, videoTask, lastBitmap, devId and uiHandler off the activity
 * each time it runs.
 */
package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the picture on screen as /mnt/sdcard/alrobex_img/<devId>_<time>.png, the folder
 * PictureManagerActivity lists, and reports through uiHandler: message 7 ("toast_text") when
 * saved, message 8 ("toast_textT") when there is no picture or the write fails.
 */
class SnapshotTask implements Runnable {
	final DeviceLiveActivity activity;

	SnapshotTask(DeviceLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Same order as saveSnapshot: the kept snapshot, the current frame, the last frame.
		Bitmap bitmap = activity.snapshotBitmap;
		// A recycled kept snapshot is skipped like a missing one; the two fallbacks are only
		// checked for null.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = activity.videoTask != null ? activity.videoTask.getBitmap() : null;
			if (bitmap == null) {
				bitmap = activity.lastBitmap;
			}
		}
		if (bitmap == null) {
			report(8, "toast_textT", activity.getString(R.string.snapshot_failed));
			return;
		}
		File dir = new File("/mnt/sdcard/alrobex_img");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = activity.devId + "_" + activity.buildTimestamp() + ".png";
		boolean saved;
		// A failed open or close lands in the catch, so even after a successful compress a close
		// error reports failure.
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
		if (saved) {
			report(7, "toast_text", activity.getString(R.string.snapshot_saved, fileName));
		} else {
			report(8, "toast_textT", activity.getString(R.string.snapshot_failed));
		}
	}

	/**
	 * Puts text under key in a fresh Bundle, on a message with code what taken from uiHandler.
	 */
	private void report(int what, String key, String text) {
		Message msg = activity.uiHandler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString(key, text);
		msg.setData(data);
		msg.sendToTarget();
	}
}
