/*
 * Settings menu for one camera, chosen by the list position in the intent. onCreate resolves the
 * device's id, name, session and favorite flag from CameraManager. onClick opens the related
 * screens and passes the position along. It refuses the image-parameter, network and about screens
 * with an offline toast when no session was found. The favorite switch only updates a field, and
 * onPause writes any change back to the camera records.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

/**
 * 设备设置界面
 */
public class DeviceSettingsActivity extends Activity implements OnClickListener, SlipChangeListener {
	
	private TextView backButton;//返回
	private TextView titleView;//标题
	
	private View changeInfoButton;//修改信息

	
	private View changeParaButton;//修改图像参数
	private View changeNetworkButton;//改变网络
	private View aboutButton;//关于
	private View playbackButton;//录像回放
	private View pictureButton;//图像管理
	private View helpButton;//摄像头帮助
	
	protected SlipButton favoriteSwitch;
	private CameraManager deviceManager;
	private int position = -1;
	/**
	 * Read only in onCreate, so a session that appears later is not seen until the screen is
	 * created again.
	 */
	protected int sessionId = -1;
	private String devId = null;
	private String camName = null;
	
	/**
	 * favoriteInitial is the flag as loaded and favorite is the switch's current state; onPause
	 * writes only when they differ.
	 */
	private boolean favoriteInitial = false;
	private boolean favorite = false;
	
	

	/**
	 * Only records the new state; nothing is stored until onPause.
	 */
	@Override
	public void onChanged(SlipButton slipButton, boolean checked) {
		this.favorite = checked;
	}
	

	@Override
	public void onClick(View view) {
		//录像回放
		if (this.playbackButton == view) {
			Intent intent = new Intent(this, PlaybackListActivity.class);
			intent.putExtra("position_of_data", this.position);
			startActivity(intent);
		}
		//修改信息
		else if (this.changeInfoButton == view) {
			Intent intent = new Intent(this, ChangeDeviceInfoActivity.class);
			intent.putExtra("position_of_data", this.position);
			startActivity(intent);
		}
		//摄像头帮助
		else if (this.helpButton == view) {
			startActivity(new Intent(this, HelpMeActivity.class));
		}
		//图像管理（图片管理）
		else if (this.pictureButton == view) {
			// The picture screen is the only one also given dev_id.
			Intent intent = new Intent(this, PictureManagerActivity.class);
			intent.putExtra("position_of_data", this.position);
			intent.putExtra("dev_id", this.devId);
			startActivity(intent);
		}
		else if (this.changeParaButton == view) {
			// These screens only open while a session exists.
			if (this.sessionId >= 0) {
				Intent intent = new Intent(this, ChangeDeviceParaActivity.class);
				intent.putExtra("position_of_data", this.position);
				startActivity(intent);
			}else {
				Toast toast = Toast.makeText(this, getString(R.string.offline), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		else if (this.changeNetworkButton == view) {
			if (this.sessionId >= 0) {
				Intent intent = new Intent(this, ChangeDeviceNetworkActivity.class);
				intent.putExtra("position_of_data", this.position);
				startActivity(intent);
			}else{
				Toast toast = Toast.makeText(this, getString(R.string.offline), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		else if (this.aboutButton == view) {
			if (this.sessionId >= 0) {
				Intent intent = new Intent(this, AboutDeviceActivity.class);
				intent.putExtra("position_of_data", this.position);
				startActivity(intent);
			}else{
				Toast toast = Toast.makeText(this, getString(R.string.offline), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else if (this.backButton == view) {
			finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.device_settings);
		this.deviceManager = CameraManager.getInstance(getApplicationContext());
		this.backButton = ((TextView)findViewById(R.id.btn1));
		this.titleView = ((TextView)findViewById(R.id.title));
		// INVISIBLE rather than GONE: the right button keeps its space in the title bar but cannot be
		// seen.
		findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		this.backButton.setBackgroundResource(R.drawable.button_back_selector);
		this.titleView.setText("---");
		this.backButton.setOnClickListener(this);
		this.favoriteSwitch = ((SlipButton)findViewById(R.id.slipbutton));
		this.favoriteSwitch.setListener(this);
		this.changeInfoButton = findViewById(R.id.change_info);
		this.changeInfoButton.setOnClickListener(this);
		this.changeParaButton = findViewById(R.id.change_para);
		this.changeParaButton.setOnClickListener(this);
		this.changeNetworkButton = findViewById(R.id.change_network);
		this.changeNetworkButton.setOnClickListener(this);
		this.aboutButton = findViewById(R.id.about);
		this.aboutButton.setOnClickListener(this);
		this.playbackButton = findViewById(R.id.remote_playback);
		this.playbackButton.setOnClickListener(this);
		this.pictureButton = findViewById(R.id.picture_me);
		this.pictureButton.setOnClickListener(this);
		this.helpButton = findViewById(R.id.help_me);
		this.helpButton.setOnClickListener(this);
		// Without a position the device is never looked up: devId stays null, sessionId stays -1,
		// and the favorite switch is not set.
		int i = getIntent().getIntExtra("position_of_data", -1);
		if (i != -1) {
			this.position = i;
			Map<String, Object> device = this.deviceManager.getCamera(i);
			this.devId = ((String)device.get("dev_id"));
			this.camName = (String)device.get("cam_name");
			this.titleView.setText(getString(R.string.edit));
			i = this.deviceManager.getSessionId(this.devId);
			// A session id of 0 or more marks the device as online. Otherwise sessionId stays
			// -1.
			if (i >= 0){
				this.sessionId = i;
			}
			// A missing value leaves the switch untouched and both flags false; 1 means favorite,
			// and any other number means not.
			Integer favoriteFlag = (Integer)device.get("favorite");
			if(favoriteFlag != null){
				if(favoriteFlag == 1){
					this.favoriteSwitch.setCheck(true);
					this.favoriteInitial = true;
					this.favorite = this.favoriteInitial;
				}else {
					this.favoriteSwitch.setCheck(false);
					this.favoriteInitial = false;
					this.favorite = this.favoriteInitial;
				}
			}
		}
		System.out.println("DeviceSettingsActivity.onCreate(Bundle)" + this.sessionId);
	}
	

	/**
	 * When the switch changed, favorite=0 is first passed to updateAllCameras, and favorite=1 then
	 * goes to updateCamera for this device only if the switch is on. Turning the switch off
	 * therefore writes only the clearing update. favoriteInitial is not updated, so each later
	 * pause repeats these writes while the two values differ.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.favorite != this.favoriteInitial) {
			ContentValues clearValues = new ContentValues();
			clearValues.put("favorite", Integer.valueOf(0));
			int i = this.deviceManager.updateAllCameras(clearValues);
			System.out.println("i=" + i);
			ContentValues favoriteValues = new ContentValues();
			if (this.favorite) {
				favoriteValues.put("favorite", Integer.valueOf(1));
				this.deviceManager.updateCamera(favoriteValues, this.devId);
			}
		}
	}
}
