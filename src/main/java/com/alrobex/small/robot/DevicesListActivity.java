/*
 * Shows the camera list and sends the user on to the add, settings, live and info screens.
 * CameraManager reports loaded lists through onCamerasLoaded, which parks the list in
 * pendingDevices and posts message 1 to handler. updateList then publishes pendingDevices into
 * deviceList and the adapter. On the first update, a favorite camera reported by CameraManager
 * opens the live view at once. onResume starts a CameraManager refresh and resumes the
 * DeviceManager helper, and onPause pauses that helper, so both depend on the setup done in
 * onCreate.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rjone.client.yinxin.wifi.DeviceEventListener;
import com.rjone.client.yinxin.wifi.DeviceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DevicesListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DeviceEventListener,
		CameraStateListener {
	/**
	 * Current list of device maps shown by the adapter; each item is a Map, and clearClickedFlags
	 * also locks on this object.
	 */
	List deviceList;
	CameraManager deviceManager;
	ListView deviceListView;
	DevicesListAdapter adapter;
	private boolean firstLoad = true;
	private TextView editButton, titleView, addButton;
	/**
	 * Holds the newest list from onCamerasLoaded until updateList copies it into deviceList.
	 */
	List pendingDevices = null;
	Handler handler = new DevicesListHandler(this);
	View.OnClickListener editClickListener = new DevicesListClickListener(this);
	/**
	 * True while the edit button has switched the list into edit mode; onClick flips it.
	 */
	boolean editMode;

	public DevicesListActivity() {
		System.out.println("new DevicesListActivity()");
	}

	/**
	 * Swaps in pendingDevices, then takes one of two paths: on the first call it creates the
	 * adapter and attaches it; later calls hide the ListView, notify the existing adapter and show
	 * the view again.
	 */
	final void updateList() {
		this.deviceList = pendingDevices;
		if (this.adapter == null) {
			this.adapter = new DevicesListAdapter(this);
			this.deviceListView.setAdapter(this.adapter);
		} else {
			System.out.println("myAdapter.notifyDataSetChanged()");
			this.deviceListView.setVisibility(View.GONE);
			this.adapter.notifyDataSetChanged();
			this.deviceListView.setVisibility(View.VISIBLE);
		}

		// Only the first update in this instance checks for a favorite, so later list refreshes do
		// not reopen the live view.
		if (firstLoad) {
			checkFavorite();
			firstLoad = false;
		}
	}

	private void checkFavorite() {
		if (deviceManager.hasFavoriteCamera()) {
			startLive(true);
		}
	}

	private void refreshAdapter() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the "have_clicked_once" key from every device map while holding the list's lock,
	 * then redraws; deviceList must already be set or the synchronized block throws
	 * NullPointerException.
	 */
	private void clearClickedFlags() {
		synchronized (this.deviceList) {
			Iterator iter = deviceList.iterator();
			while (iter.hasNext()) {
				Map item = (Map) iter.next();
				item.remove("have_clicked_once");
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataChanged() {
		this.handler.sendEmptyMessage(2);
	}

	@Override
	public void onStatusChanged(int newState, int oldState) {
	}

	@Override
	public void onDeviceStatus(int devEvent, int errCode) {
	}

	protected void startLive(boolean isFavorite) {
		Intent intent = new Intent(this, DeviceLiveActivity.class);
		intent.putExtra("isFavorite", isFavorite);
		startActivity(intent);
	}

	/**
	 * Takes a new list only when refresh is true or none has been shown yet, so a non-refresh load
	 * after the first is ignored; pendingDevices is set before message 1 is posted so the list is
	 * in place when the message is handled.
	 */
	@Override
	public void onCamerasLoaded(boolean refresh, List devList) {
		if (refresh || deviceList == null) {
			this.pendingDevices = devList;
			this.handler.sendEmptyMessage(1);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onClick(View v) {
		Intent i;
		if (this.editButton == v) {
			// Leaving edit mode (preEditMode true) drops the per-item clicked flags; entering it
			// only redraws the list.
			boolean preEditMode = this.editMode;
			this.editMode = !this.editMode;
			if (preEditMode)
			{
				clearClickedFlags();
			} else {
				refreshAdapter();
			}
		} else if (this.addButton == v) {
			i = new Intent(this, AddDeviceActivity.class);
			startActivityForResult(i, 1); // 第二个值是请求码,用来识别是谁的返回
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		this.deviceManager = CameraManager
				.getInstance(getApplicationContext());
		this.deviceManager.setListener(this);
		this.editButton = ((TextView) findViewById(R.id.btn1));
		this.titleView = ((TextView) findViewById(R.id.title));
		this.addButton = ((TextView) findViewById(R.id.btn2));

		this.editButton.setBackgroundResource(R.drawable.button_edit_selector);
		this.editButton.setOnClickListener(this);

		this.addButton.setBackgroundResource(R.drawable.button_add_selector);
		this.addButton.setOnClickListener(this);
		this.titleView.setText(R.string.app_names);

		this.deviceListView = ((ListView) findViewById(R.id.listview));
		this.deviceListView.setOnItemClickListener(this);

		// DeviceManager is obtained with getInstance like CameraManager; this activity also
		// listens to it through DeviceEventListener, whose status callbacks are empty here.
		wifiHelper = DeviceManager.getInstance(getApplicationContext());
		wifiHelper.setListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is 1, so these items get ids 10, 11 and 12, which onOptionsItemSelected
		// compares against the same expressions.
		menu.add(0, Menu.FIRST + 9, 0, R.string.reconnect_all);
		menu.add(0, Menu.FIRST + 10, 0, R.string.wifi_settings);
		menu.add(0, Menu.FIRST + 11, 0, R.string.about_app);
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, DeviceSettingsActivity.class);
		i.putExtra("position_of_data", position);
		startActivity(i);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		// Reconnect calls refreshCameras(true) and redraws the list already on screen right away.
		if (Menu.FIRST + 9 == item.getItemId()) {
			deviceManager.refreshCameras(true);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (Menu.FIRST + 10 == item.getItemId()) {
			Intent i = new Intent(this, WifisActivity.class);
			startActivity(i);
		} else if (Menu.FIRST + 11 == item.getItemId()) {
			Intent i = new Intent(this, AboutAppActivity.class);
			startActivity(i);
		} else {
			// Ids 0 to 9 open the listed screens directly; any other id falls back to the
			// framework's handling, whose result is returned.
			Intent i;
			switch (item.getItemId()) {
			case 0:
				i = new Intent(this, AddDeviceActivity.class);
				startActivity(i);
				break;
			case 1:
				i = new Intent(this, DeviceSettingsActivity.class);
				startActivity(i);
				break;
			case 2:
				i = new Intent(this, ChangeDeviceInfoActivity.class);
				startActivity(i);
				break;
			case 3:
				i = new Intent(this, ChangeDeviceNetworkActivity.class);
				startActivity(i);
				break;
			case 4:
				i = new Intent(this, AboutDeviceActivity.class);
				startActivity(i);
				break;
			case 5:
				i = new Intent(this, ChangeDeviceParaActivity.class);
				startActivity(i);
				break;
			case 6:
				i = new Intent(this, DeviceLiveActivity.class);
				startActivity(i);
				break;
			case 7:
				// Toggles both title buttons together, using addButton's state as the switch:
				// enabled buttons are disabled and vice versa, with a toast naming the new state.
				if (this.addButton.isEnabled()) {
					this.editButton.setEnabled(false);
					this.addButton.setEnabled(false);
					Toast.makeText(this, "Disable", Toast.LENGTH_SHORT).show();
				} else {
					this.editButton.setEnabled(true);
					this.addButton.setEnabled(true);
					Toast.makeText(this, "Enable", Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				i = new Intent(this, PlaybackLiveActivity.class);
				startActivity(i);
				break;
			case 9:
				i = new Intent(this, PlaybackListActivity.class);
				startActivity(i);
				break;
			default:
				res = super.onOptionsItemSelected(item);
			}
		}
		return res;
	}
	/**
	 * Declared here but assigned in onCreate; onPause and onResume dereference it, so they rely on
	 * onCreate having run.
	 */
	private DeviceManager wifiHelper;
	protected void onPause() {
		super.onPause();
		this.wifiHelper.pause(this);
	}

	protected void onResume() {
		super.onResume();
		System.out.println("nModel.load_Devices_Info()");
		deviceManager.startRefresh(false); // 不主动刷新配置信息
		wifiHelper.resume(this);
	}
}
