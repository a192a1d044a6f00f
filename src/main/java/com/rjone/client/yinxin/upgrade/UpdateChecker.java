/*
 * Makes one blocking request on the calling thread, allowing 3 s to connect and 3 s for each read;
 * the installed versionCode comes from the PackageManager.
 */
package com.rjone.client.yinxin.upgrade;

import android.content.Context;

import com.alrobex.small.robot.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (string resource update_url) for version.txt, whose lines
 * versionCode=N and apk=NAME name the newest build.
 */
public class UpdateChecker {
	/**
	 * @return the apk name when the server's versionCode is above the installed one; null when it
	 *         is not, and on any network or format error
	 */
	public static String checkForUpdate(Context context) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(context.getString(R.string.update_url) + "version.txt");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			int versionCode = -1;
			String apk = null;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
				String line;
				// Every line is checked, so a later versionCode= or apk= line overrides an earlier
				// one; other lines are ignored.
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("versionCode=")) {
						// A non-numeric value throws NumberFormatException, which is caught below
						// and gives null.
						versionCode = Integer.parseInt(line.substring("versionCode=".length()).trim());
					} else if (line.startsWith("apk=")) {
						apk = line.substring("apk=".length()).trim();
					}
				}
			}
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Example: versionCode=12, apk=app-12.apk and installed 11 return app-12.apk;
			// installed 12 returns null. A missing versionCode line leaves -1, which never passes.
			if (apk == null || apk.isEmpty() || versionCode <= installed) {
				return null;
			}
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
