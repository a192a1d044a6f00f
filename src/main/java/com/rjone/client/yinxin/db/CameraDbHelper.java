/*
 * SQLiteOpenHelper creates the file and calls onCreate once, on first open. The table defaults
 * dev_type and product_type to -1 and favorite to 0, and stores snapshot1 as a blob.
 */
package com.rjone.client.yinxin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of stored cameras: one row per camera in TableCameras, read and written by
 * CameraManager.
 */
public class CameraDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "cameras.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for existing files, and onUpgrade changes
	 * nothing.
	 */
	private static final int DB_VERSION = 1;

	public CameraDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// product_type stays -1 until the live view has asked the device (IO 24).
		db.execSQL("CREATE TABLE TableCameras ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "cam_name TEXT, dev_id TEXT, dev_pwd TEXT, dev_ap_ssid TEXT, dev_ap_pwd TEXT, "
				+ "wifi_ssid TEXT, wifi_pwd TEXT, "
				+ "dev_type INTEGER DEFAULT -1, product_type INTEGER DEFAULT -1, "
				+ "favorite INTEGER DEFAULT 0, snapshot1 BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only version.
	}
}
