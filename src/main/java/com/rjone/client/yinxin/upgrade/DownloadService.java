/*
 * onStartCommand hands the work to a new thread for each start. download streams the file, then
 * either starts the installer or posts a failure toast, and stops the service in both cases.
 */
package com.rjone.client.yinxin.upgrade;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alrobex.small.robot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk named by the "apk_name" extra from the update server (string resource
 * update_url) into the Downloads folder, then asks the system to install it.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String apkName = intent.getStringExtra("apk_name");
		// A separate thread, because the platform forbids network I/O on the main thread.
		new Thread(new DownloadTask(this, apkName)).start();
		// The system does not restart the service if it is killed before finishing.
		return START_NOT_STICKY;
	}

	void download(String apkName) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(dir, apkName);
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			// update_url is prefixed as it stands, so it must end with the path separator.
			URL url = new URL(getString(R.string.update_url) + apkName);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new DownloadFailedToast(getApplicationContext()));
			stopSelf();
			// Returning here skips the installer; the finally block still disconnects.
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service, which has no task of its own.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
		stopSelf();
	}
}
