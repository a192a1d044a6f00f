package com.alrobex.small.robot;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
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
	protected int onlineState = -1;
	private String devId = null;
	private String camName = null;
	
	private boolean favoriteInitial = false;
	private boolean favorite = false;
	
	

	@Override
	public void onChanged(SlipButton paramSlipButton, boolean paramBoolean) {
		// Only the new state is recorded here. It is written to storage in onPause.
		this.favorite = paramBoolean;
	}
	

	@Override
	public void onClick(View paramView) {
		//录像回放
		if (this.playbackButton == paramView) {
			Intent localIntent1 = new Intent(this, PlaybackListActivity.class);
			localIntent1.putExtra("position_of_data", this.position);
			startActivity(localIntent1);
		}
		//修改信息
		else if (this.changeInfoButton == paramView) {
			Intent localIntent8 = new Intent(this, ChangeDeviceInfoActivity.class);
			localIntent8.putExtra("position_of_data", this.position);
			startActivity(localIntent8);
		}
		//摄像头帮助
		else if (this.helpButton == paramView) {
			startActivity(new Intent(this, HelpMeActivity.class));
		}
		//图像管理（图片管理）
		else if (this.pictureButton == paramView) {
			Intent localIntent3 = new Intent(this, PictureManagerActivity.class);
			localIntent3.putExtra("position_of_data", this.position);
			localIntent3.putExtra("dev_id", this.devId);
			startActivity(localIntent3);
		}
		else if (this.changeParaButton == paramView) {
			// onlineState holds the session id, so these screens only open while a session exists.
			if (this.onlineState >= 0) {
				Intent localIntent5 = new Intent(this, ChangeDeviceParaActivity.class);
				localIntent5.putExtra("position_of_data", this.position);
				startActivity(localIntent5);
			}else {
				// 1 is Toast.LENGTH_LONG and 17 is Gravity.CENTER.
				Toast localToast6 = Toast.makeText(this, getString(R.string.offline), 1);
				localToast6.setGravity(17, 0, 0);
				localToast6.show();
			}
		}
		
		else if (this.changeNetworkButton == paramView) {
			if (this.onlineState >= 0) {
				Intent localIntent7 = new Intent(this, ChangeDeviceNetworkActivity.class);
				localIntent7.putExtra("position_of_data", this.position);
				startActivity(localIntent7);
			}else{
				Toast localToast8 = Toast.makeText(this, getString(R.string.offline), 1);
				localToast8.setGravity(17, 0, 0);
				localToast8.show();
			}
		}
		
		else if (this.aboutButton == paramView) {
			if (this.onlineState >= 0) {
				Intent localIntent9 = new Intent(this, AboutDeviceActivity.class);
				localIntent9.putExtra("position_of_data", this.position);
				startActivity(localIntent9);
			}else{
				Toast localToast10 = Toast.makeText(this, getString(R.string.offline), 1);
				localToast10.setGravity(17, 0, 0);
				localToast10.show();
			}
		}
		else if (this.backButton == paramView) {
			finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.device_settings);
		this.deviceManager = CameraManager.getInstance(getApplicationContext());
		this.backButton = ((TextView)findViewById(R.id.btn1));
		this.titleView = ((TextView)findViewById(R.id.title));
		// 4 is View.INVISIBLE. The right button keeps its space in the title bar but cannot be
		// seen.
		findViewById(R.id.btn2).setVisibility(4);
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
		int i = getIntent().getIntExtra("position_of_data", -1);
		if (i != -1) {
			this.position = i;
			Map<String, Object> localMap = this.deviceManager.getCamera(i);
			this.devId = ((String)localMap.get("dev_id"));
			this.camName = (String)localMap.get("cam_name");
			this.titleView.setText(getString(R.string.edit));
			i = this.deviceManager.getSessionId(this.devId);
			// A session id of 0 or more marks the device as online. Otherwise onlineState stays
			// -1.
			if (i >= 0){
				this.onlineState = i;
			}
			// If the "favorite" column is missing, the switch and both flags stay false.
			Integer localInteger = (Integer)localMap.get("favorite");
			if(localInteger != null){
				if(localInteger == 1){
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
		System.out.println("DeviceSettingsActivity.onCreate(Bundle)" + this.onlineState);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Writes happen only when the switch differs from the value loaded in onCreate. All
		// cameras are cleared first and then only this one is set, so at most one camera is
		// favorite. Turning the switch off leaves every camera at 0.
		if (this.favorite != this.favoriteInitial) {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("favorite", Integer.valueOf(0));
			int i = this.deviceManager.updateAllCameras(localContentValues);
			System.out.println("i=" + i);
			ContentValues localContentValues2 = new ContentValues();
			if (this.favorite) {
				localContentValues2.put("favorite", Integer.valueOf(1));
				this.deviceManager.updateCamera(localContentValues2, this.devId);
			}
		}
	}
}
