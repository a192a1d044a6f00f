/*
 * An activity started for a result that shows search results through SearchedDevicesAdapter.
 * onCreate shows a cancelable progress dialog and starts DeviceSearchTask on a new thread, and
 * SearchDevicesHandler later closes the dialog and refreshes the list. devIds and searchResults
 * are shared with those tasks and the adapter. The result Intent carries either a dev_id or, after
 * DeviceSaveTask, the flags extra.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.DCamAPI;

import java.util.ArrayList;

/**
 * Lists the devices found on the local network (AddDeviceActivity's search, request 5). A tapped
 * row hands its id back; "Add all" stores every id not yet added and closes AddDeviceActivity too.
 */
public class SearchDevicesActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView backButton;
	private TextView titleView;
	private TextView addAllButton;
	ProgressDialog progressDialog;
	SearchedDevicesAdapter adapter;

	/** The ids as the search returned them. */
	ArrayList<String> searchResults = new ArrayList<String>();
	/** The ids as listed; those already stored end with R.string.added. */
	ArrayList<String> devIds = new ArrayList<String>();
	DCamAPI camApi;
	CameraManager deviceManager;

	Handler searchHandler = new SearchDevicesHandler(this);

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		} else if (addAllButton == v) {
			// Each tap starts another save thread.
			new Thread(new DeviceSaveTask(this)).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String devId = devIds.get(position);
		String added = getString(R.string.added);
		// The added marker is cut from the end, so a stored id listed as "ABC" followed by that
		// marker returns "ABC".
		if (devId.endsWith(added)) {
			devId = devId.substring(0, devId.length() - added.length());
		}
		Intent data = new Intent();
		data.putExtra("dev_id", devId);
		// RESULT_OK with dev_id replaces the cancel result set in onCreate.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_devices);

		// AddDeviceActivity reads the result Intent without a null check, so Back must return one.
		setResult(RESULT_CANCELED, new Intent());

		deviceManager = CameraManager.getInstance(getApplicationContext());
		camApi = deviceManager.getCamApi();

		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		addAllButton = (TextView) findViewById(R.id.btn2);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		addAllButton.setBackgroundResource(R.drawable.button_save_selector);
		backButton.setOnClickListener(this);
		addAllButton.setOnClickListener(this);
		titleView.setText(R.string.search_devices_title);

		adapter = new SearchedDevicesAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Indeterminate and cancelable: Back closes the dialog but does not stop the search
		// thread.
		progressDialog = ProgressDialog.show(this, getString(R.string.search_devices_title),
				getString(R.string.searching_devices), true, true);
		// Started after the adapter and dialog exist, since the handler uses both when the search
		// ends.
		new Thread(new DeviceSearchTask(this)).start();
	}
}
