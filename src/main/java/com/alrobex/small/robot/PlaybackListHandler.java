/*
 * The main-thread side of PlaybackListActivity's IO callback. It ignores every message except 41
 * and grows the activity's records list, refreshing its adapter after each row.
 */
package com.alrobex.small.robot;

import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * PlaybackListActivity's replies. Reply 41: bytes 0-31 the name, 32-35 the length in seconds; each
 * adds a row.
 */
class PlaybackListHandler extends Handler {
	final PlaybackListActivity activity;

	PlaybackListHandler(PlaybackListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 41 && msg.obj != null) {
			byte[] data = (byte[]) msg.obj;
			// Bytes 32-35 are read low byte first: {0x2D, 0x01, 0, 0} gives 301 seconds, shown as
			// 5 and 1 by seconds / 60 and seconds % 60.
			int seconds = (data[32] & 0xFF) | ((data[33] & 0xFF) << 8)
					| ((data[34] & 0xFF) << 16) | ((data[35] & 0xFF) << 24);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", ByteUtils.bytesToString(Arrays.copyOf(data, 32)));
			row.put("length", activity.getString(R.string.record_length, seconds / 60, seconds % 60));
			activity.records.add(row);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
