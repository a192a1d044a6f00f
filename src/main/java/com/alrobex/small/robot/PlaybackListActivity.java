/*
 * An activity that registers itself with DCamAPI as IDataFromCam from onCreate to onDestroy.
 * onCreate finds the session for the device's dev_id through CameraManager and sends IO 40.
 * OnCallbackIOData strips the 16-byte header of each packet and posts the payload to
 * PlaybackListHandler, using the IO type as the message code. The handler appends rows to records
 * and notifies the SimpleAdapter, so the list fills as replies arrive. Tapping a row hands its
 * name and the device position to PlaybackLiveActivity.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.protocol.IoDataParser;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recordings on the device at "position_of_data": IO 40 asks for them, each reply 41 adds a
 * row (name and length). A tap plays that recording in PlaybackLiveActivity.
 */
public class PlaybackListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, IDataFromCam {
	private TextView backButton;
	private TextView titleView;
	private CameraManager deviceManager;
	private DCamAPI camApi;
	private IoDataParser packetParser = new IoDataParser();
	/**
	 * Stays -1 when the starting intent has no position extra.
	 */
	private int position = -1;

	/** One map per recording: "name" (yyyyMMdd_HHmmss) and "length" (the text shown). */
	List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;

	Handler handler = new PlaybackListHandler(this);

	@Override
	public int OnCallbackAVData(int kind, byte[] data, int size, int userData) {
		// Audio and video frames are not used here; only the size is checked.
		return size < 0 ? -1 : 0;
	}

	@Override
	public int OnCallbackIOData(byte[] data, int size, int userData) {
		if (size < 0) {
			return -1;
		}
		// 16-byte header, then the payload; the IO type becomes the message code.
		if (size >= 16) {
			packetParser.parseHeader(data);
			byte[] payload = null;
			int payloadLen = size - 16;
			if (payloadLen > 0) {
				payload = new byte[payloadLen];
				System.arraycopy(data, 16, payload, 0, payloadLen);
			}
			// obtainMessage binds the message to handler, so sendToTarget delivers it on the
			// handler's thread.
			Message msg = handler.obtainMessage(packetParser.getIoType());
			msg.obj = payload;
			msg.sendToTarget();
			return 0;
		}
		// A packet shorter than the header returns 1 and posts nothing.
		return 1;
	}

	@Override
	public int OnCallbackVData(byte type, byte[] data, int length, int userData) {
		return length < 0 ? -1 : 0;
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(this, PlaybackLiveActivity.class);
		// position is passed on unchanged, including -1.
		intent.putExtra("position_of_data", position);
		intent.putExtra("record_name", records.get(pos).get("name"));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback_list);

		deviceManager = CameraManager.getInstance(getApplicationContext());
		camApi = deviceManager.getCamApi();
		// Registered before IO 40 is sent, so the listener is in place before any reply to it.
		camApi.regIDataListener(this);

		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		// btn2 is INVISIBLE rather than GONE, so it still takes its space in the title bar.
		findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		titleView.setText(R.string.playback_title);

		adapter = new SimpleAdapter(this, records, R.layout.playback_item,
				new String[] { "name", "length" }, new int[] { R.id.record_name, R.id.record_length });
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Stays -1 when no position was given, which leads to the offline toast below.
		int sessionId = -1;
		position = getIntent().getIntExtra("position_of_data", -1);
		if (position != -1) {
			Map dev = deviceManager.getCamera(position);
			sessionId = deviceManager.getSessionId((String) dev.get("dev_id"));
		}
		// Without a session the list stays empty.
		if (sessionId >= 0) {
			camApi.DCAM_SendIOCtrl2(sessionId, 40, null, 0);
		} else {
			Toast.makeText(this, R.string.offline, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so the library holds no reference to a destroyed
		// activity.
		camApi.unregIDataListener(this);
		super.onDestroy();
	}
}
