/*
 * Lets the user move a connected camera onto another Wi-Fi network, or into its own access-point
 * mode, by sending one configuration command over the camera's P2P session. onCreate resolves the
 * device from the list position in the intent and looks up its session handle. When connected, it
 * sends command 24 to the camera. Replies arrive on the IDataFromCam callbacks, which split off
 * the 16-byte header and pass the IO type and payload to NetworkConfigHandler. The two slide
 * switches swap between the Wi-Fi and AP layouts, the device Wi-Fi search screen fills in SSID,
 * encryption and channel through onActivityResult, and OK packs these into a 144-byte packet sent
 * as command 7 while a wait dialog shows.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.protocol.IoDataParser;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;

import java.util.List;
import java.util.Map;

//继承onclick接口，点击监听功能
public class ChangeDeviceNetworkActivity extends Activity implements OnClickListener, IDataFromCam, SlipChangeListener {
    //p2p编码方式
	static final String[] encTypeNames;
	
	//所在布局的上方两个标题按钮，取消，完成
	private TextView backButton;
	private TextView okButton;
	private TextView titleView;
	
	private CheckBox showPwdCheck;
	
	/**
	 * Set true in onResume and false in onPause, so it tells whether the screen is in the
	 * foreground.
	 */
	boolean resumed;
	ProgressDialog waitDialog;//等待对话框
	ProgressDialog messageDialog;//消息提示对话框
	/**
	 * One parser serves every callback: each parseHeader call replaces the header read before, so
	 * getIoType must be read right after parsing.
	 */
	private IoDataParser packetParser;
	
	CameraManager deviceManager;
	private DCamAPI camApi;
	
	TextView connectHint;
	TextView connectHint1;
	TextView connectHint2;
	
	//wifi mode
	private View wifiModeLayout;
	/**
	 * Index 0 holds the view from the Wi-Fi layout and index 1 the view from the AP layout;
	 * pwdInputs and modeSwitches follow the same rule, and bindViews fills all three.
	 */
	EditText[] ssidInputs;//添加热点和  输入设备连接热点
	EditText[] pwdInputs;//密码输入
	SlipButton[] modeSwitches;//滑动按钮
	TextView encTypeNewView;
	TextView encTypeView;
	
	View setEncTypeButton;
	
	//ap mode
	private View apModeLayout;
	
	/**
	 * -1 after onCreate, 0 for Wi-Fi mode and 1 for AP mode; onClick uses it to pick which fields
	 * fill the packet.
	 */
	int mode;
	/**
	 * Encryption code from the search screen; used as an index into encTypeNames and copied to
	 * packet byte 128 unless it is -1.
	 */
	int encTypeIndex;
	/**
	 * Set once the command is sent; while true, further taps on OK send nothing.
	 */
	boolean sendingConfig;//发送配置（boolean）
	/**
	 * Channel from the search screen, or -1 when unknown, in which case packet byte 130 stays
	 * zero.
	 */
	private int channel;//频道（int）
	
	/**
	 * Compared, in quoted form, against the phone's saved Wi-Fi networks before OK sends anything.
	 */
	String targetSsid;//描述ssid
	String baseHint;
	String hintText;
	Handler handler;
	

	/**
	 * P2P session handle from CameraManager; below zero means no session, and onCreate then
	 * disables the mode controls.
	 */
	int camHandle;
	int position;
	String devId;
	private String devPwd;
	protected int userData;
	
	//显示进度对话框
	final void showProgressDialog(String message){
		this.messageDialog = new ProgressDialog(this);
		this.messageDialog.setProgress(0);
		this.messageDialog.setTitle(getString(R.string.set_network));
		this.messageDialog.setMessage(message);
		this.messageDialog.setIndeterminate(false);
		this.messageDialog.setCancelable(false);
		this.messageDialog.setButton(getString(R.string.mm_ok), new CancelDialogListener(this));
		this.messageDialog.show();
	}
	
	//进度显示取消
	final void dismissProgress(){
		if((waitDialog != null)&&(waitDialog.isShowing())){
			waitDialog.dismiss();
			waitDialog.cancel();
			waitDialog = null;
		}
	}
	
	/**
	 * Only failure is used: a negative size is posted as message 222 with the size in arg1 and
	 * nfps in arg2, and the callback returns -1; otherwise it returns 0 and ignores the frame.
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
		// Returns -1 for a negative size, 1 for a packet shorter than the 16-byte header, and 0
		// once a full header has been forwarded.
		int ret = 1;
		if(nIODataSize < 0){
			Message message = handler.obtainMessage(222);
			message.arg1 = nIODataSize;
			message.arg2 = p2pCallBackData;
			message.sendToTarget();
			ret = -1;
		}
		else{
			// Reads the first two bytes for the log, so any call with a non-negative size needs at
			// least two bytes in pIOData.
			String msg = String.format("pIOData[0,1]=%d %d, nIODataSize=%d", pIOData[0] & 0xFF, pIOData[1] & 0xFF, nIODataSize);
			System.out.println(msg);
			Log.i("ChangeDeviceNetworkActivity", msg);
			if(nIODataSize >= 16){
				packetParser.parseHeader(pIOData);
				byte[] extraData = null; 
				// The payload is everything after the header: for nIODataSize 20 it is the four
				// bytes at offsets 16 to 19, and for exactly 16 bytes extraData stays null.
				int extraSize = nIODataSize - 16;
				if(extraSize > 0){
					extraData = new byte[extraSize];
					System.arraycopy(pIOData, 16, extraData, 0, extraSize);
				}
				int event = packetParser.getIoType();
				// The IO type becomes the message's what code, so NetworkConfigHandler dispatches
				// on it with the payload in obj, on the handler's own thread rather than the
				// callback thread.
				Message message = handler.obtainMessage(event);
				message.obj = extraData;
				message.sendToTarget();
				ret = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Same failure reporting as OnCallbackAVData, with the frame number in arg2.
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
		return ret;
	}
	
	//在已配置的wifi网络中查找指定ssid
	WifiConfiguration findConfiguredNetwork(String ssid, WifiManager wifiManager){
		// This compares against SSID exactly as stored, which includes the surrounding quotes, so
		// callers pass the quoted form. It returns the first match, or null if nothing matches or
		// the phone's Wi-Fi is off, when there is no list.
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list == null) {
			return null;
		}
		for (WifiConfiguration wifiConfiguration : list) {
			if(wifiConfiguration.SSID.equals(ssid)){
				Log.e(ssid,wifiConfiguration.toString());
				
				return wifiConfiguration;
			}
		}
		return null;
	}
	
	//添加和启用wifi网络
	final boolean addAndEnableNetwork(WifiManager wifiManager, String ssid, String pwd){
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + pwd + "\"";
		config.hiddenSSID = false;
		config.status = WifiConfiguration.Status.ENABLED;
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		int netId = wifiManager.addNetwork(config);
		boolean ret = wifiManager.enableNetwork(netId, true);
		Log.e("e", "SSID = " + config.SSID + "  " + ret);
		return ret;
	}
	
	//滑动按钮切换wifi模式和ap模式
	@Override
	public void onChanged(SlipButton slipButton, boolean checked) {
		// modeSwitches[1] sits in the AP layout and modeSwitches[0] in the Wi-Fi layout; turning
		// either on shows the AP layout and turning either off shows the Wi-Fi layout, but only
		// setWifiModeView and setApModeView change mode.
		if(this.modeSwitches[1] == slipButton){
			if(checked){
				setApSModeView(slipButton, Boolean.valueOf(checked));
			}
			else{
				setWifiModeView(slipButton, Boolean.valueOf(checked));
			}
		}
		else if(this.modeSwitches[0] == slipButton){
			if(checked){
				setApModeView(slipButton, Boolean.valueOf(checked));
			}
			else{
				setWifiSModeView(slipButton, Boolean.valueOf(checked));
			}
		}
	}
	
	/**
	 * Shows the Wi-Fi layout and unchecks the Wi-Fi layout's own switch, so it agrees with the AP
	 * switch that was just turned off.
	 */
	void setWifiModeView(SlipButton slipButton, Boolean checked) {
		this.mode = 0;
		this.modeSwitches[0].setCheck(false);
		this.wifiModeLayout.setVisibility(View.VISIBLE);
		this.apModeLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * Same views as setWifiModeView, but mode is left unchanged.
	 */
	void setWifiSModeView(SlipButton slipButton, Boolean checked) {
		this.modeSwitches[0].setCheck(false);
		this.wifiModeLayout.setVisibility(View.VISIBLE);
		this.apModeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the AP layout and checks its switch, so the visible switch agrees with the Wi-Fi
	 * switch that was just turned on.
	 */
	void setApModeView(SlipButton slipButton, Boolean checked){
		this.mode = 1;
		this.modeSwitches[1].setCheck(true);
		this.wifiModeLayout.setVisibility(View.GONE);
		this.apModeLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same views as setApModeView, but mode is left unchanged.
	 */
	void setApSModeView(SlipButton slipButton, Boolean checked){
		this.modeSwitches[1].setCheck(true);
		this.wifiModeLayout.setVisibility(View.GONE);
		this.apModeLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles only request 1, which the encryption-type button starts, and only when the search
	 * screen returns RESULT_OK. The SSID goes into the Wi-Fi field and the hint. capabilities
	 * indexes encTypeNames directly, so it must lie between 0 and 11. channel becomes -1 when the
	 * extra is missing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((1 == requestCode) && (resultCode == RESULT_OK)) {
			String ssid = data.getStringExtra("ssid");
			int capabilities = data.getIntExtra("capabilities", -1);
			this.ssidInputs[0].setText(ssid);
			Log.e("e",",,,11,,,"+ssid);
			this.hintText = (getString(R.string.connect_hintt) + "  " + ssid + "  \u05ae\ufffd\u00a1\ufffd");
			this.connectHint1.setText(this.hintText);
			Log.e("e",",,,1,,,"+this.hintText);
			this.encTypeIndex = capabilities;
			this.encTypeView.setText(encTypeNames[this.encTypeIndex]);
			this.encTypeNewView.setText(encTypeNames[this.encTypeIndex]);
			this.channel = data.getIntExtra("channel", -1);
		}
	}
	
	/**
	 * Both layouts hold views with the same ids, so each lookup is scoped to its layout. onCreate
	 * must allocate the three arrays before calling this.
	 */
	private void bindViews(){
		this.connectHint = (TextView)findViewById(R.id.connect_hint);
		
		//wifi mode
		this.wifiModeLayout = findViewById(R.id.wifi_mode_layout);//wi模式
		this.apModeLayout = findViewById(R.id.ap_mode_layout);//接入点模式
		this.setEncTypeButton = findViewById(R.id.set_enctype_new);
		this.setEncTypeButton.setOnClickListener(this);
		this.encTypeView = ((TextView)this.wifiModeLayout.findViewById(R.id.enctype));
		this.encTypeNewView = ((TextView)findViewById(R.id.enctype_new));
		
		this.modeSwitches[0] = ((SlipButton)this.wifiModeLayout.findViewById(R.id.splitbutton));
		this.ssidInputs[0] = ((EditText)this.wifiModeLayout.findViewById(R.id.ssid));
		this.pwdInputs[0] = ((EditText)this.wifiModeLayout.findViewById(R.id.pwd));
		this.showPwdCheck = ((CheckBox)this.wifiModeLayout.findViewById(R.id.show_pwd));
		this.showPwdCheck.setOnCheckedChangeListener(new NetworkPasswordVisibilityListener(this));
		
		this.modeSwitches[1] = ((SlipButton)this.apModeLayout.findViewById(R.id.splitbutton));
		this.ssidInputs[1] = ((EditText)this.apModeLayout.findViewById(R.id.ssid));
		this.pwdInputs[1] = ((EditText)this.apModeLayout.findViewById(R.id.pwd));
		this.modeSwitches[0].setListener(this);
		this.modeSwitches[1].setListener(this);
	}
	
	/**
	 * The message is the changing_net format filled with the trimmed SSID from the Wi-Fi field.
	 */
	private void showChangingDialog(){
		String message = String.format(getString(R.string.changing_net), new Object[]{this.ssidInputs[0].getText().toString().trim()});
		// The dialog cannot be cancelled by the user. ProgressDismissTask is posted to run after 30
		// seconds.
		this.waitDialog = ProgressDialog.show(this, getString(R.string.set_network), message, true, false);
		this.handler.postDelayed(new ProgressDismissTask(this), 30000L);
	}

	
	/**
	 * Back closes the screen, the encryption-type button opens the device search, and OK sends the
	 * settings. OK first requires targetSsid among the phone's saved networks. It then reads the
	 * session handle again for the current device, and sends only when that handle is 0 or more
	 * and no command is already in flight.
	 */
	@Override
	public void onClick(View view) {
		if(this.backButton == view){
			finish();
		}
		else if(this.okButton == view){
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration config = findConfiguredNetwork("\"" + this.targetSsid + "\"", wifiManager);
			if(config == null){
				Toast toast = Toast.makeText(this, getString(R.string.donot_supperts), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}else {
				// The handle is fetched again here, so a session lost since onCreate gives a
				// negative handle and nothing is sent.
				Map<String, Object> dataMap = deviceManager.getCamera(position);
				this.devId = ((String)dataMap.get("dev_id"));
				this.camHandle = this.deviceManager.getSessionId(this.devId);
				if ((this.camHandle >= 0) && (!this.sendingConfig)) {
					mode = 0;
					if( (this.mode == 1) || (this.mode == 0) ) {
						
						//命令数据：ssid从0开始，密码从64开始，128加密方式，129模式，130频道
						byte[] packet = new byte[144];
						
						for (int k = 0; k<packet.length; k++) {
							packet[k] = 0;
						}
						
						if (this.mode == 0) {
							// Both values are trimmed, so spaces around the SSID or password are
							// never sent.
							String ssid = this.ssidInputs[this.mode].getText().toString().trim();
							String pwd = this.pwdInputs[this.mode].getText().toString().trim();
							if ("".equals(ssid)) {
								Toast.makeText(this, R.string.ssid_not_empty, Toast.LENGTH_SHORT).show();
								return;
							}
							// 63 bytes leave room for the terminating zero inside each
							// 64-byte field.
							if (ssid.getBytes().length > 63) {
								Toast.makeText(this, R.string.ssid_more_than63, Toast.LENGTH_SHORT).show();
								return;
							}
							if (pwd.getBytes().length > 63) {
								Toast.makeText(this, R.string.pwd_more_than63, Toast.LENGTH_SHORT).show();
								return;
							}
							
							// getBytes uses the platform default charset, so the 63-byte limits
							// count encoded bytes: 25 characters of three bytes each count as 75
							// and are rejected.
							byte[] bytesSsid = ssid.getBytes();
							byte[] bytesPwd = pwd.getBytes();
							// The checks above already keep both values within 63 bytes.
							if (bytesSsid.length <= 63) {
								System.arraycopy(bytesSsid, 0, packet, 0, bytesSsid.length);
							}
							if (bytesPwd.length <= 63) {
								System.arraycopy(bytesPwd, 0, packet, 64, bytesPwd.length);
							}
							// A byte cast keeps the low eight bits, so a value above 127 keeps its
							// bit pattern but reads as negative in Java.
							if (this.encTypeIndex != -1) {
								packet[128] = ((byte)this.encTypeIndex);
							}
							// Byte 129 carries the mode: 2 for Wi-Fi here, 1 for AP below.
							packet[129] = 2;
							if (this.channel != -1) {
								packet[130] = ((byte)this.channel);
							}
						}
						if (this.mode == 1) {
							packet[129] = 1;
						}
						
						//发送命令7，显示正在改变等待dialog
						this.camApi.DCAM_SendIOCtrl2(this.camHandle, 7, packet, packet.length);
						showChangingDialog();
						// Set after sending, so a second tap during the wait cannot queue another
						// command.
						this.sendingConfig = true;
						return;
					}
				}
			}
		}
		//打开设备wifi搜索页面
		else if (this.setEncTypeButton == view)
		{
			// Passes the list position so the search screen addresses the same device; its result
			// comes back through onActivityResult as request 1.
			Intent intent = new Intent(this, WifisActivity_search_by_dev.class);
			intent.putExtra("position_of_data", this.position);
			startActivityForResult(intent, 1);
		}
	}

	
	//初始化加载内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// setContentView follows requestWindowFeature because window features must be requested
		// before content is added.
		setContentView(R.layout.change_device_network);
		
		this.packetParser = new IoDataParser();
		
		// -1 marks no session, no position and no mode yet; encTypeIndex starts at 0, which is the
		// blank entry of encTypeNames.
		this.camHandle = -1;
		this.position = -1;
		this.devId = null;
		this.devPwd = null;
		this.userData = -1;
		this.mode = -1;
		// These arrays must exist before bindViews stores views into them.
		this.modeSwitches = new SlipButton[2];
		this.ssidInputs = new EditText[2];
		this.pwdInputs = new EditText[2];
		this.encTypeNewView = null;
		this.encTypeView = null;
		this.encTypeIndex = 0;
		this.sendingConfig = false;
		this.channel = -1;
		this.targetSsid = null;
		this.baseHint = null;
		this.hintText = null;
		this.handler = new NetworkConfigHandler(this);

		//返回管理程序实例
		this.deviceManager = CameraManager.getInstance(getApplicationContext());
		this.camApi = deviceManager.getCamApi();
		// Registers this activity for camera callbacks; onDestroy removes it again.
		this.camApi.regIDataListener(this);
		
		this.backButton = (TextView)findViewById(R.id.btn1);
		this.titleView = ((TextView)findViewById(R.id.title));
		this.okButton = ((TextView)findViewById(R.id.btn2));
		this.backButton.setOnClickListener(this);
		this.okButton.setOnClickListener(this);
		this.backButton.setBackgroundResource(R.drawable.button_back_selector);
		this.okButton.setBackgroundResource(R.drawable.button_ok_selector);
		this.titleView.setText("---");
		this.baseHint = getString(R.string.connect_hintt);
		this.hintText = getString(R.string.connect_hintt);
		this.connectHint1 = ((TextView)findViewById(R.id.connect_hint1));
		this.connectHint2 = ((TextView)findViewById(R.id.connect_hint2));
		bindViews();
		
		//获取位置，cam_name取名
		int i = getIntent().getIntExtra("position_of_data", -1);
		String camName;
		if (i != -1) {
			this.position = i;
			Map<String, Object> device = deviceManager.getCamera(i);
			this.devId = ((String)device.get("dev_id"));
			this.devPwd = ((String)device.get("dev_pwd"));
			Log.e("SSID", String.valueOf(this.devId));
			camName = (String)device.get("cam_name");
			i = deviceManager.getSessionId(this.devId);
			// A session id of 0 or more means connected: OK is enabled and the title and hint show
			// the connected state.
			if (i >= 0) {
				this.camHandle = i;
				this.userData = deviceManager.getUserData(this.devId);
				camName = getString(R.string.change_s_networks);
				this.titleView.setText(camName);
				this.okButton.setEnabled(true);
				this.connectHint.setText(getString(R.string.connected_hint));
			}else {
				camName = getString(R.string.change_s_network);
				this.titleView.setText(camName);
				this.okButton.setEnabled(false);
				this.connectHint.setText(R.string.disconnected_hint);
			}
		}
		if (this.camHandle >= 0) {
			// Command 24 goes out with no payload; its reply reaches NetworkConfigHandler through
			// OnCallbackIOData.
			this.camApi.DCAM_SendIOCtrl2(this.camHandle, 24, null, 0);
		}else {
			this.modeSwitches[1].setEnabled(false);
			this.modeSwitches[0].setEnabled(false);
			this.setEncTypeButton.setEnabled(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, done before the activity is torn down.
		this.camApi.unregIDataListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.resumed = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.resumed = true;
	}
	
	static{
		// Each index is an encryption code; entry 0 is blank and matches the initial encTypeIndex
		// of 0.
		String[] tmp = new String[12];
		tmp[0] = "  ";
		tmp[1] = "NONE";
		tmp[2] = "WEP_NO_PWD";
		tmp[3] = "WEP_WITH_PWD";
		tmp[4] = "WPA_TKIP";
		tmp[5] = "WPA_AES";
		tmp[6] = "WPA2_TKIP";
		tmp[7] = "WPA2_AES";
		tmp[8] = "WPA_PSK_AES";
		tmp[9] = "WPA_PSK_TKIP";
		tmp[10] = "WPA2_PSK_AES";
		tmp[11] = "WPA2_PSK_TKIP";
		encTypeNames = tmp;
	}
	
}
