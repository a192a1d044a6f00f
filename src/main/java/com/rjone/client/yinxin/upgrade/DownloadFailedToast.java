/*
 * DownloadService posts this to the main looper, since Toast needs a thread with a looper and the
 * download runs on its own thread.
 */
package com.rjone.client.yinxin.upgrade;

import android.content.Context;
import android.widget.Toast;

import com.alrobex.small.robot.R;

/**
 * Tells on the main thread that the download failed.
 */
class DownloadFailedToast implements Runnable {
	final Context context;

	DownloadFailedToast(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
	}
}
