/*
 * Edits a saved camera's name and, while the device is connected, its password. onCreate loads the
 * record by list position, fills the name and id fields, and for a connected device stores its
 * session id and enables the SlipButton switch that unlocks the password fields in onChanged. On
 * save, with a session and the switch on, both passwords are checked and sent to the camera as IO
 * control 50 in a 64-byte buffer. Replies arrive through the IDataFromCam callbacks and are posted
 * to handler by IO type. Otherwise save only updates the name in the local database through
 * updateCamera.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.protocol.IoDataParser;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;

import java.util.Arrays;
import java.util.Map;

/**
  * 更改设备信息界面
  */
public class ChangeDeviceInfoActivity extends Activity implements View.OnClickListener, IDataFromCam, SlipChangeListener {
	private TextView backButton;
	private TextView titleView;
	private TextView saveButton;
	private EditText camNameEdit;
	private EditText devIdEdit;
	EditText oldPwdEdit;
	EditText newPwdEdit;
	SlipButton changePwdSwitch;
	TextView connectHintView;
	CameraManager deviceManager;
	/**
	 * The record from getCamera for the position extra; it stays null when the intent has no
	 * position.
	 */
	Map deviceInfo;
	boolean resumed;
	/**
	 * pendingName and pendingPwd hold the name and new password sent with control 50; no code in
	 * this class writes them to the database.
	 */
	String pendingName;
	String pendingPwd;
	
	private CheckBox oldShowPwdBox = null;
	private CheckBox newShowPwdBox = null;
	View pwdBackground = null;
	
	/**
	 * Mirrors the switch state and decides which save branch runs.
	 */
	private boolean newPwdEnabled = false;
	
	private DCamAPI camAPI;
	
	private IoDataParser packetParser = new IoDataParser();
	protected int sessionId = -1;
	protected int userData = -1;
	/**
	 * Set true once a password request is sent; while it is true, a further save shows the sending
	 * toast and sends nothing.
	 */
	boolean sending = false;
	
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
		// A negative size is reported as message 222. A packet of 16 bytes or more is posted and
		// returns 0. Sizes 0 to 15 return 1 and nothing is posted.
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
				
				// Everything after the 16-byte header is copied as payload; for a 24-byte packet
				// that is 8 bytes from offset 16, and a 16-byte packet posts obj as null.
				int iodataLen = nIODataSize - 16;
				byte[] payloads = null;
				if( iodataLen > 0 ){
					payloads = new byte[iodataLen];
					System.arraycopy(pIOData,  16, payloads, 0, iodataLen);
				}
				// parseHeader must run first, because the shared parser returns the type of the
				// last header it parsed.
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
		
		// A negative length is posted as message 222, with nFlag in arg2 in place of user data.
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
	public void onChanged(SlipButton slipButton, boolean checked) {
		// Both password fields and the background follow the switch, pwd_b when on and pwd_a when
		// off.
		newPwdEnabled = checked;
		if (checked) {
			oldPwdEdit.setEnabled(true);
			newPwdEdit.setEnabled(true);
			pwdBackground.setBackgroundResource(R.drawable.pwd_b);
		} else {
			oldPwdEdit.setEnabled(false);
			newPwdEdit.setEnabled(false);
			pwdBackground.setBackgroundResource(R.drawable.pwd_a);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		} else if (saveButton == v) {
			String cameraName = camNameEdit.getText().toString().trim();
			
			// The password branch needs both a session, which onCreate sets only for a connected
			// device, and the switch on. Every other save, including any save for a disconnected
			// device, updates only the name.
			if (sessionId >= 0 && newPwdEnabled) {
				String newPwd = newPwdEdit.getText().toString().trim();
				String oldPwd = oldPwdEdit.getText().toString().trim();
				
				if ("".equals(cameraName)) {
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.camera_name_not_empty, Toast.LENGTH_SHORT).show();
				} else if ("".equals(oldPwd)) {
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.pwd_not_empty, Toast.LENGTH_SHORT).show();
				} else if(PasswordValidator.containsIllegalChars(oldPwd)){
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.pwd__illegal, Toast.LENGTH_SHORT).show();
				} else if (oldPwd.length() != 8 ){
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.pwd_more_than88, Toast.LENGTH_SHORT).show();
				} else if ("".equals(newPwd)) {
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.pwd_not_empty, Toast.LENGTH_SHORT).show();
				} else if(PasswordValidator.containsIllegalChars(newPwd)){
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.pwd__illegal, Toast.LENGTH_SHORT).show();
				} else if (newPwd.length() != 8 ){
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.pwd_more_than88, Toast.LENGTH_SHORT).show();
				} else if (sending) {
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.sending_data, Toast.LENGTH_SHORT).show();
				} else {
					pendingName = cameraName;
					pendingPwd = newPwd;
					
					// 旧密码位于偏移0，新密码位于偏移32
					byte[] buffer = new byte[64];
					// Only up to 31 bytes go into each 32-byte slot, so each slot ends in at least
					// one zero byte. For example, "abcd1234" as old password fills bytes 0-7, the
					// new one fills 32-39, and the rest stay zero.
					Arrays.fill(buffer, (byte) 0);
					
					byte[] oldBytes = oldPwd.getBytes();
					byte[] newBytes = newPwd.getBytes();
					
					// A password longer than 31 bytes is not copied, and its slot stays all zero.
					if (oldBytes.length <= 31) {
						System.arraycopy(oldBytes, 0, buffer, 0, oldBytes.length);
					}
					
					if (newBytes.length <= 31) {
						System.arraycopy(newBytes, 0, buffer, 32, newBytes.length);
					}
					
					// The whole 64-byte buffer is sent. sending is set right after, so the refusal
					// of repeat saves starts with this request.
					camAPI.DCAM_SendIOCtrl2(sessionId, 50, buffer, buffer.length);
					sending = true;
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.sending_data, Toast.LENGTH_SHORT).show();
				}
			} else if ("".equals(cameraName)) {
				Toast.makeText(ChangeDeviceInfoActivity.this, R.string.camera_name_not_empty, Toast.LENGTH_SHORT).show();
			} else {
				// Name-only save: updateCamera matches on the stored dev_id, and a result above
				// zero means at least one row changed.
				String devId = (String) deviceInfo.get("dev_id");
				ContentValues values = new ContentValues();
				values.put("cam_name", cameraName);
				int result = deviceManager.updateCamera(values, devId);
				if (result > 0) {
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.save_db_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChangeDeviceInfoActivity.this, R.string.save_db_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.change_device_info);
		
		deviceManager = CameraManager.getInstance(getApplicationContext());
		camAPI = deviceManager.getCamApi();
		// Registered in onCreate and removed in onDestroy in the same way, so callbacks arrive for
		// the whole life of the screen.
		deviceManager.getCamApi().regIDataListener(ChangeDeviceInfoActivity.this);

		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		saveButton = (TextView) findViewById(R.id.btn2);
		
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		saveButton.setBackgroundResource(R.drawable.button_save_selector);
		saveButton.setOnClickListener(this);
		titleView.setText(R.string.change_info1);
		
		pwdBackground = findViewById(R.id.bck_a);
		
		camNameEdit = (EditText) findViewById(R.id.cam_name);
		devIdEdit = (EditText) findViewById(R.id.devID);
		oldPwdEdit = (EditText) findViewById(R.id.pwd);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd);
		
		changePwdSwitch = (SlipButton) findViewById(R.id.splitbutton);
		changePwdSwitch.setListener(this);
		
		connectHintView = (TextView) findViewById(R.id.connect_hint);
		
		oldShowPwdBox = (CheckBox) findViewById(R.id.old_show_pwd);
		newShowPwdBox = (CheckBox) findViewById(R.id.new_show_pwd);
		
		// The listeners are attached before the setChecked calls below, so those calls reach them
		// whenever they change the box state.
		oldShowPwdBox.setOnCheckedChangeListener(new OldPasswordVisibilityListener(this));
		newShowPwdBox.setOnCheckedChangeListener(new NewPasswordVisibilityListener(this));
		
		oldShowPwdBox.setChecked(true);
		newShowPwdBox.setChecked(true);
		
		Intent intent = getIntent();
		int pos = intent.getIntExtra("position_of_data", -1);
		if (pos != -1) {
			deviceInfo = deviceManager.getCamera(pos);
			
			String camName = (String) deviceInfo.get("cam_name");
			String devId = (String) deviceInfo.get("dev_id");
			String pwd = (String) deviceInfo.get("dev_pwd");
			
			camNameEdit.setText(camName);
			devIdEdit.setText(devId);
			
			// Only a connected device gets a session id and an enabled switch; otherwise sessionId
			// stays -1.
			boolean isConnected = deviceManager.isConnected(devId);
			if (isConnected) {
				sessionId = deviceManager.getSessionId(devId);
				userData = deviceManager.getUserData(devId);
				changePwdSwitch.setEnabled(true);
				connectHintView.setText(R.string.connected_hint);
			} else {
				changePwdSwitch.setEnabled(false);
				connectHintView.setText(R.string.disconnected_hint);
			}
			
		}
		
		// Both password fields start disabled whether or not the device is connected; only turning
		// the switch on enables them.
		oldPwdEdit.setEnabled(false);
		newPwdEdit.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the shared API no longer calls back into this
		// finished activity.
		deviceManager.getCamApi().unregIDataListener(ChangeDeviceInfoActivity.this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// resumed is set false in onPause and true in onResume, tracking whether the screen is in
		// the foreground.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	/**
	 * Built when the instance is constructed, before onCreate registers the callbacks that post to
	 * it.
	 */
	Handler handler = new ChangeDeviceInfoHandler(this);
}
