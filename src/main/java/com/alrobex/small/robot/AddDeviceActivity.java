/*
 * Collects a camera name, device id and password, checks them and inserts the camera through
 * CameraManager, returning RESULT_OK or RESULT_CANCELED to the caller. The search button starts
 * SearchDevicesActivity with request code 5, and a returned id is copied into both the id and name
 * fields. onCreate starts a DeviceIdLoadTask thread after the views are set up. existingIds holds
 * stored ids in normalized form, and isDeviceAdded builds it itself if it is still null when save
 * is pressed.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
  * 添加设备界面
  */
public class AddDeviceActivity extends Activity implements View.OnClickListener {
	private TextView backButton;
	private TextView titleView;
	private TextView saveButton;
	private EditText cameraNameEdit;
	private EditText devIdEdit;
	private EditText pwdEdit;
	
	private View searchButton;
	CameraManager deviceManager;
	/**
	 * Null means not loaded yet; once set, it is reused for every later duplicate check on this
	 * screen, so it reflects the stored ids as of the moment it was built.
	 */
	ArrayList existingIds = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A true "flags" extra closes this screen as well, whatever the result code; otherwise
		// only RESULT_OK fills the fields.
		if (5 == requestCode) {
			if (data.getBooleanExtra("flags", false)) {
				finish();
			} else if (RESULT_OK == resultCode) {
				String devid = data.getStringExtra("dev_id");
				devIdEdit.setText(devid);
				cameraNameEdit.setText(devid);
			}
		}
	}

	/**
	 * Returns true at the first character outside 0-9, a-z, A-Z and '-'. For example, "AB-12"
	 * gives false and "AB_12" gives true. An empty string gives false, but the save path rejects
	 * empty ids before calling this.
	 */
	private boolean hasIllegalChars(String devid) {
		boolean illegal = false;
		
		for (char ch : devid.toCharArray()) {
			if ('0' <= ch && ch <= '9') {
				continue;
			} else if ('-'== ch) {
				continue;
			} else if ('a' <= ch && ch <= 'z') {
				continue;
			} else if ('A' <= ch && ch <= 'Z') {
				continue;
			} else {
				illegal = true;
				break;
			}
			
		}
		
		return illegal;
	}
	
	/**
	 * Ids are compared ignoring case and dashes, so "ABCD-1234" matches a stored "abcd1234".
	 */
	private boolean isDeviceAdded(String devid) {
		if (existingIds == null) {
			ArrayList storedIds = this.deviceManager.getDeviceIds();
			ArrayList normalizedIds = new ArrayList();
			for (String id : (ArrayList<String>) storedIds) {
				// replaceAll takes a regex, but a lone "-" matches only a literal dash, so every
				// dash is removed.
				id = id.toLowerCase().replaceAll("-", "");
				normalizedIds.add(id);
			}
			
			existingIds = normalizedIds;
		}
		
		String normalizedId = devid.toLowerCase().replaceAll("-", "");
		
		
		for (String id : (ArrayList<String>) existingIds) {
			boolean equal = id.equals(normalizedId);
			if (equal) {
				return true;
			}
		}
		
		return false;
	
	}
	
	@Override
	public void onClick(View v) {
		if (searchButton == v) {
			Intent intent = new Intent(AddDeviceActivity.this, SearchDevicesActivity.class);
			startActivityForResult(intent, 5);
		} else if (backButton == v) {
			finish();
		} else if (saveButton == v) {
			// The checks run in order, and the first failure shows its toast and keeps the screen
			// open. The duplicate check runs only after the id has passed the empty and character
			// checks.
			String cameraName = cameraNameEdit.getText().toString().trim();
			String devId = devIdEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString().trim();
			
			if ("".equals(cameraName)) {
				Toast.makeText(AddDeviceActivity.this, R.string.camera_name_not_empty, Toast.LENGTH_SHORT).show();
			} else if ("".equals(devId)) {
				Toast.makeText(AddDeviceActivity.this, R.string.device_id_not_empty, Toast.LENGTH_SHORT).show();
			} else if (hasIllegalChars(devId)){
				Toast.makeText(AddDeviceActivity.this, R.string.device_id_illegal, Toast.LENGTH_SHORT).show();
			} else if (isDeviceAdded(devId)){
				Toast.makeText(AddDeviceActivity.this, R.string.device_id_added, Toast.LENGTH_SHORT).show();
			} else if("".equals(pwd)){
				Toast.makeText(AddDeviceActivity.this, R.string.pwd_not_empty, Toast.LENGTH_SHORT).show();
			} else if (PasswordValidator.containsIllegalChars(pwd)){
				Toast.makeText(AddDeviceActivity.this, R.string.pwd__illegal, Toast.LENGTH_SHORT).show();
			} else if (pwd.length()>31){
				Toast.makeText(AddDeviceActivity.this, R.string.pwd_more_than31, Toast.LENGTH_SHORT).show();
			} else {
				// The manager is fetched again through getInstance instead of using the field set
				// in onCreate.
				CameraManager deviceManager = CameraManager.getInstance(getApplicationContext());
				ContentValues values = new ContentValues();
				values.put("cam_name", cameraName);
				values.put("dev_id", devId);
				values.put("dev_pwd", pwd);
				long result = deviceManager.insertCamera(values);
				
				// A negative insert result is reported as RESULT_CANCELED; either way the screen
				// closes after the insert.
				if (result >= 0) {
					setResult(RESULT_OK, new Intent());
				} else {
					setResult(RESULT_CANCELED, new Intent());
				}
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.add_device);
		
        deviceManager = CameraManager.getInstance(getApplicationContext());
		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		saveButton = (TextView) findViewById(R.id.btn2);
		
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		saveButton.setBackgroundResource(R.drawable.button_save_selector);
		saveButton.setOnClickListener(this);
		titleView.setText(R.string.add_device);
		
		searchButton = findViewById(R.id.go_search);
		searchButton.setOnClickListener(this);
		
		cameraNameEdit = (EditText) findViewById(R.id.camera_name);
		devIdEdit = (EditText) findViewById(R.id.devID);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		
		// The task is started only after every view and the deviceManager field are set.
		new Thread(new DeviceIdLoadTask(this)).start();
	}
	
}
