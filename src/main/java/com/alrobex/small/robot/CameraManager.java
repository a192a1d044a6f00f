/*
 * Central camera service: it owns the camera library session table, the camera list loaded from
 * the TableCameras database table, per-device status strings and the doorbell and update dialogs.
 * Callers add, change or delete rows here, which sets dataChanged; a RefreshTask then calls
 * loadCameras and refreshCameras, which starts one ConnectTask per camera. A successful connect
 * records the session and user data id through markConnected. Library callbacks report each device
 * by that user data id, so a negative data size ends in handleDisconnect and a doorbell packet
 * ends in message 88 to messageHandler.
 */
package com.alrobex.small.robot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.decoder.util.SpeexCodec;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.camera.protocol.IoDataParser;
import com.rjone.client.yinxin.db.CameraDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraManager implements IDataFromCam {
	Context context;
	DCamAPI camApi;
	CameraStateListener listener;
	/**
	 * List of Maps, one per database row, keyed by the names set in loadCameras; it stays null
	 * until the first load and is then replaced as a whole.
	 */
	List cameras;
	boolean dataChanged = true; // so the first RefreshTask loads the list
	private static CameraManager instance = null;
	/**
	 * Static counter for devices not yet in the list; the first id it hands out is 10001.
	 */
	private static int nextUserDataId = 10000;
	private boolean hasFavorite = false;
	private Map favoriteCamera = null;
	/** Handles toast, doorbell and update-dialog messages */
	Handler messageHandler;
	/**
	 * Holds devices that have a live session. isConnected() reads it, and
	 * ConnectTask uses that to skip a new connect.
	 */
	private Set connectedDevices = Collections.synchronizedSet(new HashSet());
	/**
	 * Devices with a connect call in flight; ConnectTask adds the id before calling the library
	 * and removes it afterwards.
	 */
	private Set busyDevices = Collections.synchronizedSet(new HashSet());

	protected IoDataParser packetParser = new IoDataParser();
	/**
	 * Device id to session number returned by RJONE_LibConnect; a missing entry makes getSessionId
	 * return -1.
	 */
	private Map sessionIds = Collections.synchronizedMap(new HashMap());
	/**
	 * Device id to the user data value given to RJONE_Lib_set_cb; callbacks report that value as
	 * pUserData, and both handleDisconnect and message 88 map it back to a device id by scanning
	 * this map.
	 */
	Map userDataIds = Collections.synchronizedMap(new HashMap());
	boolean running = true;
	private Typeface typeface;
	private MediaPlayer mediaPlayer;
	/**
	 * Device id to a localized status string from R.string (connected, connecting or
	 * disconnected); updateConnectionStatus compares these strings by value.
	 */
	private Map deviceStatus = Collections.synchronizedMap(new HashMap());
	private CameraDbHelper dbHelper;

	private CameraManager(Context context) {
		// Handler's no-argument constructor binds to the calling thread's Looper, so the first
		// getInstance call must come from a thread that has one, such as the main thread.
		messageHandler = new CameraMessageHandler(this);
		this.context = context;
		// initDevice starts the reconnect and update threads before dbHelper and the typeface are
		// assigned.
		initDevice();
		dbHelper = new CameraDbHelper(this.context);
		long startTime=System.currentTimeMillis();
		typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/entsani.ttf");
		long endTime=System.currentTimeMillis();
		System.out.println("Spend " + (endTime - startTime) + " ms");
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static CameraManager getInstance(Context context) {
		if (instance == null) {
			synchronized (CameraManager.class) {
				if (instance == null) {
					instance = new CameraManager(context);
				}
			}
		}
		return instance;
	}
	/**
	 * Returns true as soon as any network reports connected; returns false when the service or its
	 * network array is null.
	 */
	boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (manager != null) {
			NetworkInfo[] infos = manager.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo info : infos) {
					if (info.isConnected()) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	private void initDevice() {
		// Both Speex codecs are set up at 8000 Hz before the library starts, and release destroys
		// them.
		SpeexCodec.my_speex_dec_init(SpeexCodec.DEFAULT_MODE, 8000);
		SpeexCodec.my_speex_enc_init(SpeexCodec.DEFAULT_MODE, 8000);
		camApi = new DCamAPI();
		camApi.RJONE_Lib_Init(1, "EFGBFFBJKFJMGAJGEEHOFAEPHNNHHANMHMFGBJCAAGJCLOLCDOAICBOMGKLLJFLJAOMILJDNOLMABKCOJMMI".getBytes());
		// From here on the library delivers data to the OnCallback methods of this object.
		camApi.regIDataListener(this);
		// keep reconnecting cameras periodically
		new Thread(new ReconnectPollTask(this)).start();
		new Thread(new UpdateCheckTask(this)).start();
	}

	/**
	 * Stop polling, disconnect all cameras and release the codec
	 */
	private void release() {
		// Clears running first, then disconnects while the listener is still registered, and
		// destroys the codecs last.
		running = false;
		disconnectAll();
		camApi.unregIDataListener(this);
		SpeexCodec.my_speex_enc_destroy();
		SpeexCodec.my_speex_dec_destroy();
	}

	/**
	 * Any camera whose status is not the connected string, including one with no status yet, is
	 * shown as connecting before refreshCameras tries it again.
	 */
	private void updateConnectionStatus() {
		if (cameras != null) {
			String connected = context.getString(R.string.connected);
			String connecting = context.getString(R.string.connecting);
			for (Iterator iter = cameras.iterator(); iter.hasNext();) {
				Map entry = (Map) iter.next();
				String dev_id = (String) entry.get("dev_id");
				String status = (String) deviceStatus.get(dev_id);
				if (status == null || !status.equals(connected)) {
					deviceStatus.put(dev_id, connecting);
				}
			}
		}
	}

	/**
	 * Load camera list from database
	 */
	final void loadCameras() {
		// Favorite state is cleared first, so a table without a favorite row leaves hasFavorite
		// false.
		hasFavorite = false;
		favoriteCamera = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("TableCameras");
		Cursor cursor = builder.query(dbHelper.getReadableDatabase(), null, null, null, null, null, null);
		// Rows go into a new list that replaces cameras only at the end, so readers see the old
		// list until the load finishes.
		List tempList = Collections.synchronizedList(new ArrayList());
		int idIdx = cursor.getColumnIndex("_id");
		int camNameIdx = cursor.getColumnIndex("cam_name");
		int devIdx = cursor.getColumnIndex("dev_id");
		int devPwdIdx = cursor.getColumnIndex("dev_pwd");
		int devApSsidIdx = cursor.getColumnIndex("dev_ap_ssid");
		int devApPwdIdx = cursor.getColumnIndex("dev_ap_pwd");
		int wifiSsidIdx = cursor.getColumnIndex("wifi_ssid");
		int wifiPwdIdx = cursor.getColumnIndex("wifi_pwd");
		int devTypeIdx = cursor.getColumnIndex("dev_type");
		int productTypeIdx = cursor.getColumnIndex("product_type");
		int favoriteIdx = cursor.getColumnIndex("favorite");
		int snapshot1Idx = cursor.getColumnIndex("snapshot1");
		for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
			Map mapItem = new HashMap();
			int _id = cursor.getInt(idIdx);
			String camName = cursor.getString(camNameIdx);
			String devId = cursor.getString(devIdx);
			String devPwd = cursor.getString(devPwdIdx);
			String devApSsid = cursor.getString(devApSsidIdx);
			String devApPwd = cursor.getString(devApPwdIdx);
			String wifiSsid = cursor.getString(wifiSsidIdx);
			String wifiPwd = cursor.getString(wifiPwdIdx);
			int devType = cursor.getInt(devTypeIdx);
			int productType = cursor.getInt(productTypeIdx);
			int favorite = cursor.getInt(favoriteIdx);
			// If several rows have favorite 1, the last row read wins.
			if (favorite == 1) {
				hasFavorite = true;
				favoriteCamera = mapItem;
			}
			byte[] snapshot1 = cursor.getBlob(snapshot1Idx);
			mapItem.put("_id", _id);
			mapItem.put("cam_name", camName);
			mapItem.put("dev_id", devId);
			mapItem.put("dev_pwd", devPwd);
			// The AP columns are stored under the shorter keys ap_ssid and ap_pwd, not their
			// column names.
			mapItem.put("ap_ssid", devApSsid);
			mapItem.put("ap_pwd", devApPwd);
			mapItem.put("wifi_ssid", wifiSsid);
			mapItem.put("wifi_pwd", wifiPwd);
			mapItem.put("dev_type", devType);
			mapItem.put("product_type", productType);
			mapItem.put("favorite", favorite);
			mapItem.put("snapshot1", snapshot1);
			tempList.add(mapItem);
		}
		cursor.close();
		cameras = tempList;
	}

	/**
	 * Update the camera with the given dev_id in database
	 * 
	 * @param values
	 * @param whereClause the dev_id of the camera
	 * @return number of updated rows
	 */
	public int updateCamera(ContentValues values, String whereClause) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The whereClause argument is the dev_id value bound to the placeholder, not an SQL
		// clause.
		int result = db.update("TableCameras", values, "dev_id = ?", new String[] { whereClause });
		// dataChanged makes the next RefreshTask reload the list from the database.
		if (result > 0) {
			dataChanged = true;
		}
		return result;
	}

	/**
	 * Return the database id of the camera with this dev_id as its user data id,
	 * or allocate a new id if the camera is not in the list
	 * 
	 * @param devId
	 * @return user data id
	 */
	public int allocateUserDataId(String devId) {
		// Search if the camera list already has the devId, return the corresponding user data id
		if (cameras != null) {
			// A device already in the loaded list reuses its database _id, so the same row maps to
			// the same user data each time.
			for (int i = 0; i < cameras.size(); i++) {
				Map mapItem = (Map) cameras.get(i);
				if (devId.equals(mapItem.get("dev_id"))) {
					return (Integer) mapItem.get("_id");
				}
			}
		}
		// Otherwise the static counter is bumped under the lock: after 10000 the first new id is
		// 10001, then 10002.
		synchronized (this) {
			return ++nextUserDataId;
		}
	}

	/**
	 * Add a camera to database
	 * 
	 * @param values
	 * @return row id
	 */
	public long insertCamera(ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("TableCameras", null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a real row id marks the data
		// changed.
		if (rowId > 0L) {
			dataChanged = true;
		}
		return rowId;
	}

	public Map getCamera(int position) {
		// Returns null before the first load; a position outside the list throws
		// IndexOutOfBoundsException.
		return cameras == null ? null : (Map) cameras.get(position);
	}

	/**
	 * Disconnect all camera which is in connection list
	 */
	public void disconnectAll() {
		// Iterate over a copy, removeConnection changes sessionIds
		for (Iterator iter = new HashMap(sessionIds).entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			int nSess = (Integer) entry.getValue();
			// Only sessions the library accepts as disconnected are removed; a failing disconnect
			// keeps its entries.
			if (nSess >= 0) {
				if (camApi.RJONE_LibDisconnect(nSess) >= 0) {
					removeConnection((String) entry.getKey());
				}
			}
		}
	}

	/**
	 * Set listener for changes
	 * 
	 * @param listener
	 */
	public void setListener(CameraStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Mark camera as connected
	 * 
	 * @param did
	 * @param session
	 * @param userData
	 */
	public synchronized void markConnected(String did, int session, int userData) {
		// Synchronized with removeConnection and handleDisconnect, so the three collections change
		// together.
		connectedDevices.add(did);
		sessionIds.put(did, session);
		userDataIds.put(did, userData);
	}

	public void setStatus(String did, String status) {
		deviceStatus.put(did, status);
	}
	public void refreshCameras(boolean reConnect) {
		// Status is set to connecting first, then a connect is started for every camera;
		// ConnectTask returns early for devices already connected or busy.
		updateConnectionStatus();
		if (cameras != null) {
			Map mapItem;
			String devId;
			String password;
			for (int i = 0; i < cameras.size(); i++) {
				mapItem = (Map) cameras.get(i);
				devId = (String) mapItem.get("dev_id");
				password = (String) mapItem.get("dev_pwd");
				// Try to connect each camera
				connectCamera(devId, password);
			}
		}
	}

	/**
	 * One camera disconnected, remove its connection and mark it disconnected
	 * 
	 * @param nUserData
	 * @return the user data of the camera, or -1 if not found
	 */
	public synchronized int handleDisconnect(int nUserData) {
		String foundDid = null;
		int foundUserData = -1;
		// Linear search of userDataIds for the id the callback reported; the first matching device
		// is used.
		for (Iterator iter = userDataIds.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (((Integer) entry.getValue()).intValue() == nUserData) {
				foundDid = (String) entry.getKey();
				foundUserData = (Integer) entry.getValue();
				break;
			}
		}
		if (foundDid != null) {
			removeConnection(foundDid);
			setStatus(foundDid, context.getString(R.string.disconnected));
			if (listener != null) {
				listener.onDataChanged();
			}
		}
		// Returns the matched id, or -1 when no device holds it, for example after it was already
		// removed.
		return foundUserData;
	}

	public int updateAllCameras(ContentValues value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Null selection updates every row of the table.
		int result = db.update("TableCameras", value, null, null);
		if (result > 0) {
			dataChanged = true;
		}
		return result;
	}

	public DCamAPI getCamApi() {
		return camApi;
	}

	public String getStatus(String did) {
		return (String) deviceStatus.get(did);
	}
	public void connectCamera(String did, String password) {
		// Each call starts its own thread, so refreshCameras runs one thread per camera.
		ConnectTask task = new ConnectTask(this, did, password);
		new Thread(task).start();
	}

	public void startRefresh(boolean reconnect) {
		new Thread(new RefreshTask(this, reconnect)).start();
	}

	public void disconnectCamera(String did) {
		int nSess = getSessionId(did);

		// -1 means no session is recorded, so nothing is disconnected.
		if (nSess >= 0) {
			if (camApi.RJONE_LibDisconnect(nSess) >= 0) {
				removeConnection(did);
			}
		}
	}

	public boolean hasFavoriteCamera() {
		return hasFavorite;
	}

	public int deleteCamera(String devId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete("TableCameras", "dev_id = ?", new String[] { devId });
		if (result > 0) {
			dataChanged = true;
		}
		return result;
	}

	public Map getFavoriteCamera() {
		return favoriteCamera;
	}

	public ArrayList getDeviceIds() {
		ArrayList list = new ArrayList();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("TableCameras");
		// Reads the table directly rather than cameras, so rows added since the last load are
		// included.
		Cursor cursor = builder.query(dbHelper.getReadableDatabase(), null, null, null, null, null, null);
		int devIdx = cursor.getColumnIndex("dev_id");
		for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
			list.add(cursor.getString(devIdx));
		}
		cursor.close();
		return list;
	}

	public boolean isConnected(String did) {
		synchronized (connectedDevices) {
			return connectedDevices.contains(did);
		}
	}

	/**
	 * Also called when a connect fails, so it must tolerate ids with no entries.
	 */
	public synchronized void removeConnection(String did) {
		connectedDevices.remove(did);
		sessionIds.remove(did);
		userDataIds.remove(did);
	}

	@Override
	protected void finalize() throws Throwable {
		// Disconnects all sessions and frees the codecs when the singleton is collected.
		release();
		super.finalize();
	}

	/**
	 * Get session id of the camera
	 * 
	 * @param did
	 * @return session id, or -1 if not connected
	 */
	public int getSessionId(String did) {
		synchronized (sessionIds) {
			Integer nSess = (Integer) sessionIds.get(did);
			return nSess != null ? nSess.intValue() : -1;
		}
	}

	/**
	 * Get user data flag of the camera
	 * 
	 * @param did
	 * @return user data, or -1 if not connected
	 */
	public int getUserData(String did) {
		synchronized (userDataIds) {
			Integer userData = (Integer) userDataIds.get(did);
			int flag = userData != null ? userData.intValue() : -1;
			// Returns -1 for a device with no recorded user data.
			Log.i("CamID", "Model getConncetedUserFlag=" + flag);
			return flag;
		}
	}

	public void markBusy(String devId) {
		synchronized (busyDevices) {
			busyDevices.add(devId);
		}
	}

	public boolean isBusy(String devId) {
		synchronized (busyDevices) {
			return busyDevices.contains(devId);
		}
	}

	public void clearBusy(String devId) {
		synchronized (busyDevices) {
			busyDevices.remove(devId);
		}
	}

	@Override
	public int OnCallbackAVData(int dataKind, byte[] data, int dataSize, int pUserData) {
		// A negative size from the library signals that the session dropped.
		if (dataSize < 0) {
			handleDisconnect(pUserData);
			return -1;
		}
		return 0;
	}

	@Override
	/**
	 *
	 * @param pIOData 16-byte header followed by the payload
	 * @param nIODataSize data size
	 * @param pUserData
	 * @return
	 */
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize, int pUserData) {
		if (nIODataSize < 0) {
			handleDisconnect(pUserData);
			return -1;
		}
		// Logs the first two bytes before the size check, so the packet must hold at least two
		// bytes.
		System.out.println(String.format("pIOData[0,1]=%d %d, nIODataSize=%d", pIOData[0] & 0xff, pIOData[1] & 0xff, nIODataSize));
		// Packets shorter than the 16-byte header return 1 without parsing.
		if (nIODataSize < 16) {
			return 1;
		}
		packetParser.parseHeader(pIOData);
		// For nIODataSize 20 the payload is the 4 bytes at offsets 16 to 19; exactly 16 bytes
		// leaves payload null.
		int payloadBytes = nIODataSize - 16;
		byte[] payload = null;
		if (payloadBytes > 0) {
			payload = new byte[payloadBytes];
			System.arraycopy(pIOData, 16, payload, 0, payloadBytes);
		}
		// Only io type 17 is examined; every other type returns 0 untouched.
		if (packetParser.getIoType() == 17) {
			if (payload == null) {
				return 1;
			}
			// Payload holds a short at offset 0 and a flag byte at offset 2; header 3 with flag 1
			// triggers the doorbell.
			short header = ByteUtils.readShort(payload, 0);
			int doorbell = payload[2] & 0xFF;
			if (header == 3 && doorbell == 1) {
				mediaPlayer = playSound(mediaPlayer, context, R.raw.door_knock);
				// arg1 carries pUserData so the handler can find which device rang.
				messageHandler.obtainMessage(88, pUserData, 0).sendToTarget();
				return 0;
			}
		}
		return 0;
	}
	/** Play a sound resource, releasing the previous player
	 * @param mediaPlayer previous player
	 * @param context context used to create the player
	 * */
	private MediaPlayer playSound(MediaPlayer mediaPlayer, Context context, int resid) {
		// The previous player is released before a new one is made, so at most one knock sound is
		// held.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(context, resid);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
		return mediaPlayer;
	}

	@Override
	public int OnCallbackVData(byte vFrame, byte[] data, int dataSize, int pUserData) {

		if (dataSize < 0) {
			handleDisconnect(pUserData);
			return -1;
		}
		return 0;
	}
}
