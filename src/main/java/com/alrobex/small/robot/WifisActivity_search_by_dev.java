/*
 * Acts as the camera library's data listener while it lives: onCreate registers it and onDestroy
 * unregisters it. OnCallbackIOData splits each IO reply into header and payload and posts it to
 * handler, with the IO type as what and the payload as obj. Audio and video callbacks are accepted
 * and dropped. parseWifiInfo turns one payload into a list row with a formatted detail line.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.camera.protocol.IoDataParser;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The networks the device sees (ChangeDeviceNetworkActivity's set_enctype_new, request 1). It asks
 * with IO 5; each reply 6 becomes a row through SearchByDevHandler, and SearchByDevItemClickListener
 * hands the tapped ssid, security type and channel back.
 */
public class WifisActivity_search_by_dev extends Activity implements View.OnClickListener, IDataFromCam {
	private TextView backButton;
	private TextView titleView;
	private CameraManager deviceManager;
	private DCamAPI camApi;
	/**
	 * Shared by every OnCallbackIOData call; the header is parsed and its IO type is read back
	 * within the same call.
	 */
	private IoDataParser packetParser = new IoDataParser();

	List<WifiNetworkInfo> wifiList = new ArrayList<WifiNetworkInfo>();
	SearchByDevAdapter adapter;
	ProgressDialog progressDialog;

	/** A field initializer, so it exists before onCreate registers this screen as a listener. */
	Handler handler = new SearchByDevHandler(this);

	/**
	 * One reply 6: bytes 0-63 ssid, 64 security type (index into
	 * ChangeDeviceNetworkActivity.encTypeNames), 65 channel, 66 signal in per cent.
	 */
	WifiNetworkInfo parseWifiInfo(byte[] data) {
		// The payload must hold at least 67 bytes, since byte 66 is read.
		WifiNetworkInfo info = new WifiNetworkInfo();
		info.ssid = ByteUtils.bytesToString(Arrays.copyOf(data, 64));
		// Masked to 0-255, so a byte 0x9C gives 156 rather than -100; the security value then
		// indexes encTypeNames directly.
		info.capabilities = data[64] & 0xFF;
		info.channel = data[65] & 0xFF;
		int signal = data[66] & 0xFF;
		info.detail = getString(R.string.dev_wifi_detail,
				ChangeDeviceNetworkActivity.encTypeNames[info.capabilities], info.channel, signal);
		return info;
	}

	@Override
	public int OnCallbackAVData(int cid, byte[] data, int size, int userData) {
		// Video data is not used here: a negative size answers -1 and anything else answers 0.
		return size < 0 ? -1 : 0;
	}

	@Override
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize, int userData) {
		if (nIODataSize < 0) {
			return -1;
		}
		// 16-byte header, then the payload; the IO type becomes the message code.
		if (nIODataSize >= 16) {
			packetParser.parseHeader(pIOData);
			byte[] payload = null;
			// Example: an 84-byte packet gives a 68-byte payload, and a packet of exactly 16 bytes
			// posts obj as null.
			int payloadLen = nIODataSize - 16;
			if (payloadLen > 0) {
				payload = new byte[payloadLen];
				// Copied into an array of its own, so the posted message does not refer to
				// pIOData.
				System.arraycopy(pIOData, 16, payload, 0, payloadLen);
			}
			Message msg = handler.obtainMessage(packetParser.getIoType());
			msg.obj = payload;
			msg.sendToTarget();
			return 0;
		}
		// A packet shorter than the header is not posted and answers 1.
		return 1;
	}

	@Override
	public int OnCallbackVData(byte type, byte[] data, int length, int flag) {
		return length < 0 ? -1 : 0;
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifis_search_by_dev);

		deviceManager = CameraManager.getInstance(getApplicationContext());
		camApi = deviceManager.getCamApi();
		// Registered before IO 5 is sent further down, so the replies reach this screen.
		camApi.regIDataListener(this);

		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		titleView.setText(R.string.dev_wifi_title);

		adapter = new SearchByDevAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SearchByDevItemClickListener(this));

		// The value is -1 when the extra is absent; then no request is made and no dialog is
		// shown.
		int pos = getIntent().getIntExtra("position_of_data", -1);
		if (pos != -1) {
			Map dev = deviceManager.getCamera(pos);
			String devId = (String) dev.get("dev_id");
			int sessionId = deviceManager.getSessionId(devId);
			// Without a session nothing is asked (the caller's button is disabled then).
			if (sessionId >= 0) {
				progressDialog = ProgressDialog.show(this, getString(R.string.dev_wifi_title),
						getString(R.string.dev_wifi_searching), true, true);
				camApi.DCAM_SendIOCtrl2(sessionId, 5, null, 0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		camApi.unregIDataListener(this);
		super.onDestroy();
	}
}
