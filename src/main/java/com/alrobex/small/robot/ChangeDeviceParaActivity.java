/*
 * Lets the user change a connected camera's brightness and contrast. onCreate resolves the device
 * from the list position in the intent. When the device has a session, onCreate sends command 32
 * with an 8-byte payload that starts with 24. Replies come in on the IDataFromCam callbacks, which
 * strip the 16-byte header and post the IO type and payload to ChangeDeviceParaHandler. The seek
 * bars keep brightness and contrast current, and OK sends them as command 30 in a 16-byte payload
 * unless they still equal savedBrightness and savedContrast.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.protocol.IoDataParser;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;

import java.util.Map;

public class ChangeDeviceParaActivity extends Activity implements OnClickListener, OnSeekBarChangeListener, IDataFromCam {
	
	private TextView backButton;
	private TextView titleView;
	TextView okButton;
	TextView connectHint;
	SeekBar brightnessBar;
	SeekBar contrastBar;
	TextView brightnessText;
	TextView contrastText;
	/**
	 * Current seek-bar values; OK compares them with the saved pair below to decide whether
	 * anything needs sending.
	 */
	int brightness = 30;
	int contrast = 30;
	int savedBrightness = 30;
	int savedContrast = 30;
	boolean resumed;
	private CameraManager deviceManager;
	private DCamAPI camApi;
	/**
	 * Below zero means no session, and OK then sends nothing.
	 */
	int camHandle = -1;
	private int position = -1;
	private String devId = null;
	protected int userData = -1;
	Handler handler = new ChangeDeviceParaHandler(this);
	private IoDataParser packetParser = new IoDataParser();

	/**
	 * Only a negative size is used: it is posted as message 222 with the size and nfps, and the
	 * callback returns -1.
	 */
	@Override
	public int OnCallbackAVData(int nChannel, byte[] pAVData, int nAVDataSize,
			int nfps) {
		int ret = 0;
		if(nAVDataSize < 0){
			Message message = handler.obtainMessage(222);
			message.arg1 = nAVDataSize;
			message.arg2 = nfps;
			message.sendToTarget();
			ret = -1;
		}
		return ret;
	}

	//处理i/o数据：16字节头，其余为附加数据
	@Override
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize, int p2pCallBackData) {
		// Returns -1 for a negative size and 1 for fewer than 16 bytes. Otherwise it returns 0
		// after posting a message whose what is the header's IO type and whose obj holds the bytes
		// after offset 16, or null when none follow.
		int ret = 1;
		if(nIODataSize < 0){
			Message message = handler.obtainMessage(222);
			message.arg1 = nIODataSize;
			message.arg2 = p2pCallBackData;
			message.sendToTarget();
			ret = -1;
		}
		else{
			String msg = String.format("pIOData[0,1]=%d %d, nIODataSize=%d", pIOData[0] & 0xFF, pIOData[1] & 0xFF, nIODataSize);
			System.out.println(msg);
			if(nIODataSize >= 16){
				packetParser.parseHeader(pIOData);
				byte[] extraData = null; 
				int extraSize = nIODataSize - 16;
				if(extraSize > 0){
					extraData = new byte[extraSize];
					System.arraycopy(pIOData, 16, extraData, 0, extraSize);
				}
				int event = packetParser.getIoType();
				Message message = handler.obtainMessage(event);
				message.obj = extraData;
				message.sendToTarget();
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Negative sizes are reported as in the other callbacks; otherwise the first two bytes are
	 * only logged, so such calls need at least two bytes.
	 */
	@Override
	public int OnCallbackVData(byte nDataType, byte[] pAVData, int nAVDataSize,
			int nFrameNum) {
		int ret = 0;
		if(nAVDataSize < 0){
			Message message = handler.obtainMessage(222);
			message.arg1 = nAVDataSize;
			message.arg2 = nFrameNum;
			message.sendToTarget();
			ret = -1;
		}
		else{
			String msg = String.format("nDataType=%d, pAVData[0,1]=%d %d, nAVDataSize=%d", nDataType & 0xFF, pAVData[0] & 0xFF, pAVData[1] & 0xFF, nAVDataSize);
			System.out.println(msg);
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		if(this.backButton == view){
			finish();
		}
		else if(this.okButton == view){
			// Unchanged values only show save_ok, without contacting the camera; changed values
			// need a session, and without one the tap does nothing.
			if((brightness == savedBrightness) && (contrast == savedContrast)){
				Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT).show();
			}
			else{
				if(this.camHandle < 0){
					return;
				}
				byte[] data = new byte[16];
				for (int i = 0; i<data.length; i++) {
					data[i] = ((byte)0);
				}
				// Payload layout: byte 0 is 24, byte 6 is contrast, byte 7 is brightness, and the
				// rest is zero. The cast keeps the low eight bits, so a progress of 200 becomes
				// 0xC8, which reads as -56 in Java.
				data[0] = 24;
				data[6] = ((byte)this.contrast);
				data[7] = ((byte)this.brightness);
				this.camApi.DCAM_SendIOCtrl2(this.camHandle, 30, data, data.length);
				Toast.makeText(this, R.string.sending_data, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.change_device_parameter);
		this.deviceManager = CameraManager.getInstance(getApplicationContext());
		this.camApi = this.deviceManager.getCamApi();
		this.camApi.regIDataListener(this);
		this.backButton = (TextView)findViewById(R.id.btn1);
		this.titleView = (TextView)findViewById(R.id.title);
		this.okButton = (TextView)findViewById(R.id.btn2);
		this.backButton.setBackgroundResource(R.drawable.button_back_selector);
		this.backButton.setOnClickListener(this);
		this.okButton.setBackgroundResource(R.drawable.button_ok_selector);
		this.okButton.setOnClickListener(this);
		this.titleView.setText("---");
		this.connectHint = ((TextView)findViewById(R.id.connect_hint));
		this.brightnessBar = ((SeekBar)findViewById(R.id.bar_brightness));
		this.brightnessBar.setOnSeekBarChangeListener(this);
		this.contrastBar = ((SeekBar)findViewById(R.id.bar_contrast));
		this.contrastBar.setOnSeekBarChangeListener(this);
		this.brightnessText = ((TextView)findViewById(R.id.brightness_text));
		this.contrastText = ((TextView)findViewById(R.id.contrast_text));
		// Without a position, camHandle stays -1 and no request is sent to the camera.
		int i = getIntent().getIntExtra("position_of_data", -1);
		String camName;
		if (i != -1) {
			this.position = i;
			Map<String, Object> device = this.deviceManager.getCamera(i);
			this.devId = ((String)device.get("dev_id"));
			camName = (String)device.get("cam_name");
			i = this.deviceManager.getSessionId(this.devId);
			if (i >= 0) {
				this.camHandle = i;
				this.userData = this.deviceManager.getUserData(this.devId);
				this.okButton.setEnabled(true);
				this.connectHint.setText(R.string.connected_hintt);
			}
			else {
				this.okButton.setEnabled(false);
				this.connectHint.setText(R.string.disconnected_hint);
			}
		}
		String title = getString(R.string.change_para);
		this.titleView.setText(title);
		// The 8-byte request goes out only when connected; ChangeDeviceParaHandler handles the
		// reply.
		if(this.camHandle >= 0){
			byte[] data = new byte[8];
			for (int k = 0; k<data.length; k++) {
				data[k] = ((byte)0);
			}
			data[0] = 24;
			this.camApi.DCAM_SendIOCtrl2(this.camHandle, 32, data, data.length);
		}
	}

	/**
	 * Matches the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		this.camApi.unregIDataListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.resumed = false;
	}

	/**
	 * Stores the raw progress. Brightness shows as a percentage of 255 using integer division, so
	 * 128 reads as 12800 / 255 = 50, while contrast shows raw. fromUser is ignored, so changes
	 * made in code update the values too.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(this.brightnessBar == seekBar){
			this.brightness = progress;
			this.brightnessText.setText(getString(R.string.cur_val) + " " + 100 * progress / 255);
		}
		else if(this.contrastBar == seekBar){
			this.contrast = progress;
			this.contrastText.setText(getString(R.string.cur_val) + " " + progress);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.resumed = true;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(this.brightnessBar != seekBar){

		}
	}

}
