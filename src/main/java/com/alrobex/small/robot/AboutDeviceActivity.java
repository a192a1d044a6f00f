/*
 * Shows details of one camera, chosen by its list position, by querying the device over its
 * existing P2P session. onCreate registers this activity as the data listener on the shared
 * DCamAPI, looks up the device through CameraManager and, if the device has a session, sends IO
 * controls 9 and 24 with no payload. Replies come back through OnCallbackIOData, which strips the
 * 16-byte header and posts the payload to handler under the parsed IO type. Negative sizes from
 * any callback are posted as message 222 with the size in arg1. onDestroy unregisters the
 * listener.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.camera.protocol.IoDataParser;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;

import java.util.Map;

/**
  * 关于设备界面
  */
public class AboutDeviceActivity extends Activity implements View.OnClickListener, IDataFromCam {
	private TextView backButton;
	private TextView titleView;
	private CameraManager deviceManager;
	private DCamAPI camAPI;
	TextView fmverView;
	TextView networkModeView;
	TextView ssidView;
	
	/**
	 * One parser is reused for every packet, so parseHeader must run before getIoType reads that
	 * packet's type.
	 */
	private IoDataParser packetParser = new IoDataParser();
	/**
	 * Stays -1 unless onCreate finds a session id of zero or more for the device.
	 */
	protected int sessionId = -1;
	private int position = -1;
	private String devId = null;
	protected int userData = -1;
	
	/**
	 * Only a negative infoSize is forwarded, as message 222 carrying the size and user data; the
	 * frame data is not used here.
	 */
	@Override
	public int OnCallbackAVData(int cid, byte[] frameInfo, int infoSize, int userData) {
		int retval = 0;
		
		if(infoSize < 0) {
			retval = -1;
			Message msg = this.handler.obtainMessage(222);
			msg.arg1 = infoSize;
			msg.arg2 = userData;
			msg.sendToTarget();
		}
		
		return retval;
	}

	@Override
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize, int userData) {
		// Returns -1 for a negative size, 0 once a packet is posted, and keeps 1 for sizes 0 to
		// 15, which are too short to hold a header and are not posted.
		int retval = 1;
		if(nIODataSize < 0) {
			retval = -1;
			Message msg = this.handler.obtainMessage(222);
			msg.arg1 = nIODataSize;
			msg.arg2 = userData;
			msg.sendToTarget();
		} else {
			String info = String.format("pIOData[0,1]=%d %d, nIODataSize=%d", 
					pIOData[0]&0xFF, pIOData[1]&0xFF, nIODataSize);
			System.out.println(info);
			
			// 前16字节为包头，其后为负载数据
			if (nIODataSize >= 16) {
				packetParser.parseHeader(pIOData);
				
				// A 20-byte packet gives 4 payload bytes copied from offset 16; a packet of
				// exactly 16 bytes still posts a message, with obj left null.
				int iodataLen = nIODataSize - 16;
				byte[] payloads = null;
				if( iodataLen > 0 ){
					payloads = new byte[iodataLen];
					System.arraycopy(pIOData,  16, payloads, 0, iodataLen);
				}
				// The message's what is the IO type from the header, so the handler can pick its
				// action by reply type.
				Message msg = this.handler.obtainMessage(packetParser.getIoType());
				msg.obj = payloads;
				msg.sendToTarget();
				retval = 0;
			}
		}
		return retval;
	}

	@Override
	public int OnCallbackVData(byte type, byte[] pVBuffer, int length, int nFlag) {
		int retval = 0;
		
		// Same error path as the other callbacks, but arg2 carries nFlag instead of user data.
		if(length < 0) {
			retval = -1;
			Message msg = this.handler.obtainMessage(222);
			msg.arg1 = length;
			msg.arg2 = nFlag;
			msg.sendToTarget();
		}
		
		return retval;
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
		setContentView(R.layout.about_device);
		
		deviceManager = CameraManager.getInstance(getApplicationContext());
		camAPI = deviceManager.getCamApi();
		camAPI.regIDataListener(this);
		
		findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		
		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		titleView.setText("---");
		
		backButton.setOnClickListener(this);
		
		fmverView = (TextView) findViewById(R.id.fmver);
		networkModeView = (TextView) findViewById(R.id.network_mode);
		ssidView = (TextView) findViewById(R.id.ssid);
		
		Intent intent = getIntent();
		// Without the extra, pos is -1: the title stays "---" and no request is sent.
		int pos = intent.getIntExtra("position_of_data", -1);
		if (pos != -1) {
			position = pos;
			Map dev = deviceManager.getCamera(pos);
			devId = (String) dev.get("dev_id");
			String camName = (String) dev.get("cam_name");
			titleView.setText(getString(R.string.about));
			
			// This local shadows the field, and only a non-negative id is copied into it, so a
			// device without a session sends nothing.
			int sessionId = deviceManager.getSessionId(devId);
			if (sessionId >= 0) {
				this.sessionId = sessionId;
				userData = deviceManager.getUserData(devId);
				// Both requests go out back to back with no payload; their replies arrive
				// asynchronously through OnCallbackIOData.
				camAPI.DCAM_SendIOCtrl2(sessionId, 9, null, 0);
				camAPI.DCAM_SendIOCtrl2(sessionId, 24, null, 0);
			}
		}
	}

	/**
	 * Set true in onResume and false in onPause, tracking whether the screen is in the foreground.
	 */
	boolean resumed = false;
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the shared API from calling into this
		// activity after it is gone.
		camAPI.unregIDataListener(this);
		super.onDestroy();
	}

	/**
	 * A field initializer runs when the instance is built, so handler exists before onCreate
	 * registers the callbacks that post to it.
	 */
	Handler handler = new AboutDeviceHandler(this);
	
}
