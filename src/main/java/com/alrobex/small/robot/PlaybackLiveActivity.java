/*
 * A subclass of DeviceLiveActivity that keeps its session, surface and video thread and overrides
 * only startVideo and stopVideo. The inherited lifecycle therefore plays a recording instead of
 * live video.
 */
package com.alrobex.small.robot;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Plays one recording ("record_name") of the device at "position_of_data" through the live video
 * path: IO 42 starts it instead of opening live video, IO 44 stops it.
 */
public class PlaybackLiveActivity extends DeviceLiveActivity {
	String recordName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recordName = getIntent().getStringExtra("record_name");
		((TextView) findViewById(R.id.title)).setText(recordName);
	}

	@Override
	protected void startVideo() {
		// As DeviceLiveActivity.startVideo: no second thread while one runs, and no thread when
		// the request is not sent.
		if (sessionHandle >= 0 && (videoTask == null || !videoTask.isRunning())) {
			// The library is pointed at this session before IO 42 is sent.
			camApi.RJONE_LibSethandle(sessionHandle);
			// The name goes in a 32-byte field padded with zeros.
			byte[] data = new byte[32];
			// getBytes uses the platform charset. A name longer than 32 bytes is cut at 32, and a
			// name of exactly 32 bytes keeps no zero byte.
			byte[] name = recordName.getBytes();
			System.arraycopy(name, 0, data, 0, Math.min(name.length, data.length));
			// The thread starts only when the send result is 0 or more.
			if (camApi.DCAM_SendIOCtrl2(sessionHandle, 42, data, data.length) > -1) {
				videoTask = new VideoPlayThread(this);
				new Thread(videoTask).start();
			}
		}
	}

	@Override
	protected void stopVideo() {
		if (sessionHandle >= 0) {
			// IO 44 is sent even when no video thread exists.
			camApi.DCAM_SendIOCtrl2(sessionHandle, 44, null, 0);
			if (videoTask != null) {
				videoTask.stopPlay();
				// Cleared so that a later startVideo creates a new thread.
				videoTask = null;
			}
		}
	}
}
