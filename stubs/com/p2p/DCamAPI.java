// Stand-in for the native P2P camera library (com.p2p.DCamAPI) and the robot cameras behind it, which can't be had.
package com.p2p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native P2P camera library and the robot cameras behind it, which can't be had.
 * It follows ../shared/PROTOCOL.md: sessions to simulated devices (SimDevice), IO requests whose
 * replies come later through OnCallbackIOData, and video and sound through OnCallbackAVData, all
 * on the library's own daemon threads, to every registered listener.
 * <p>
 * The devices on the local network come from the system property {@code dcam.devices}, a comma
 * list of id:password:productType (e.g. {@code RJSS-000001-ABCDE:88888888:2}), read when the
 * library is first initialised or used. Tests and the start example add, ring, drop and read
 * devices with the static calls at the end.
 */
public class DCamAPI {
	static final Object LOCK = new Object();
	private static final List<IDataFromCam> listeners = new CopyOnWriteArrayList<>();
	private static final Map<String, SimDevice> devices = new LinkedHashMap<>();
	private static final Map<Integer, SimSession> sessions = new HashMap<>();
	private static final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "DCamAPI-io");
		t.setDaemon(true);
		return t;
	});
	private static boolean loaded;
	private static int nextHandle;

	/** The init string is taken as given. */
	public int RJONE_Lib_Init(int mode, byte[] initString) {
		load();
		return 0;
	}

	public void regIDataListener(IDataFromCam listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregIDataListener(IDataFromCam listener) {
		listeners.remove(listener);
	}

	/** A session handle (0 or more); -1 when no device with that id is reachable, -2 for a wrong password. */
	public int RJONE_LibConnect(int a, int b, byte[] id, int idLen, byte[] pwd, int pwdLen, int timeout) {
		load();
		synchronized (LOCK) {
			SimDevice d = devices.get(new String(id, 0, idLen));
			if (d == null) {
				return -1;
			}
			if (!d.password.equals(new String(pwd, 0, pwdLen))) {
				return -2;
			}
			SimSession s = new SimSession(nextHandle++, d);
			sessions.put(s.handle, s);
			d.sessions.add(s);
			return s.handle;
		}
	}

	public int RJONE_Lib_set_cb(int session, int userData) {
		synchronized (LOCK) {
			SimSession s = sessions.get(session);
			if (s == null) {
				return -1;
			}
			s.userData = userData;
			return 0;
		}
	}

	public int RJONE_LibSethandle(int session) {
		synchronized (LOCK) {
			return sessions.containsKey(session) ? 0 : -1;
		}
	}

	public int RJONE_LibDisconnect(int session) {
		synchronized (LOCK) {
			SimSession s = sessions.remove(session);
			if (s == null) {
				return -1;
			}
			s.end();
			return 0;
		}
	}

	/** 1 when sent, -1 for an unknown session; the reply, if any, comes through OnCallbackIOData. */
	public int DCAM_SendIOCtrl2(int session, int type, byte[] data, int len) {
		synchronized (LOCK) {
			SimSession s = sessions.get(session);
			if (s == null) {
				return -1;
			}
			s.device.handle(s, type, data, len);
			return 1;
		}
	}

	/** Phone to device audio (Speex frames); taken only while this session talks (IO 14 accepted). */
	public int DCAM_SendData(int session, byte kind, st_AVDataInfo info, byte[] data, int len) {
		synchronized (LOCK) {
			SimSession s = sessions.get(session);
			if (s == null || s.device.talker != s) {
				return -1;
			}
			s.device.audioBytes += len;
			return len;
		}
	}

	/** The devices on the local network, or null when there is none. */
	public Info[] RJONE_LibSearchData(int timeout) {
		load();
		synchronized (LOCK) {
			if (devices.isEmpty()) {
				return null;
			}
			List<Info> found = new ArrayList<>();
			for (String id : devices.keySet()) {
				found.add(new Info(id));
			}
			return found.toArray(new Info[0]);
		}
	}

	/** 0 when the stream runs; -1 for an unknown session, -2 past the viewer limit (IO 77 is sent). */
	public int RJONE_LibOpenVideo(int session) {
		synchronized (LOCK) {
			SimSession s = sessions.get(session);
			if (s == null) {
				return -1;
			}
			return s.openVideo() ? 0 : -2;
		}
	}

	public int RJONE_LibStopVideo(int session) {
		synchronized (LOCK) {
			SimSession s = sessions.get(session);
			if (s == null) {
				return -1;
			}
			s.stopVideo();
			return 0;
		}
	}

	static void post(Runnable r) {
		io.execute(r);
	}

	static void deliverIO(byte[] data, int size, int userData) {
		for (IDataFromCam l : listeners) {
			l.OnCallbackIOData(data, size, userData);
		}
	}

	static void deliverAV(int kind, byte[] data, int size, int userData) {
		for (IDataFromCam l : listeners) {
			l.OnCallbackAVData(kind, data, size, userData);
		}
	}

	private static void load() {
		synchronized (LOCK) {
			if (loaded) {
				return;
			}
			loaded = true;
			String list = System.getProperty("dcam.devices", "");
			for (String entry : list.split(",")) {
				if (!entry.trim().isEmpty()) {
					String[] fields = entry.trim().split(":");
					devices.put(fields[0], new SimDevice(fields[0], fields[1], Integer.parseInt(fields[2])));
				}
			}
		}
	}

	// ---- static calls for tests and the start example ----

	/** Puts a device (new state) on the local network. */
	public static void addDevice(String id, String password, int productType) {
		load();
		synchronized (LOCK) {
			devices.put(id, new SimDevice(id, password, productType));
		}
	}

	/** The networks the device sees, each {ssid, security type, channel, signal %} (three unless set). */
	public static void setNetworks(String id, Object[]... networks) {
		synchronized (LOCK) {
			devices.get(id).networks = networks;
		}
	}

	/** The firmware version the device reports (V1.0.0 unless set). */
	public static void setFirmware(String id, String firmware) {
		synchronized (LOCK) {
			devices.get(id).firmware = firmware;
		}
	}

	/** Whether the device has an SD card, and room on it, for recording (both unless set). */
	public static void setSdCard(String id, boolean sdCard, boolean room) {
		synchronized (LOCK) {
			SimDevice d = devices.get(id);
			d.sdCard = sdCard;
			d.room = room;
		}
	}

	/** The fault code of the device's machine state (0, none, unless set). */
	public static void setErrorCode(String id, int errorCode) {
		synchronized (LOCK) {
			devices.get(id).errorCode = errorCode;
		}
	}

	/** The doorbell event (IO 17, method 3, param 1 ringing / 0 hung up) on the device's sessions. */
	public static void ring(String id, int param) {
		synchronized (LOCK) {
			for (SimSession s : devices.get(id).sessions) {
				s.reply(17, new byte[] {3, 0, (byte) param, 0});
			}
		}
	}

	/**
	 * Takes the device away: its sessions end and every listener gets OnCallbackIOData(null, -13,
	 * userData) and OnCallbackAVData(0, null, -13, userData) for each. Unreachable until added back.
	 */
	public static void drop(String id) {
		load();
		synchronized (LOCK) {
			SimDevice d = devices.remove(id);
			if (d == null) {
				return;
			}
			for (SimSession s : new ArrayList<>(d.sessions)) {
				sessions.remove(s.handle);
				s.end();
				int userData = s.userData;
				post(() -> {
					for (IDataFromCam l : listeners) {
						l.OnCallbackIOData(null, -13, userData);
						l.OnCallbackAVData(0, null, -13, userData);
					}
				});
			}
		}
	}

	/** The ARGB colour of the device's pictures (all but a small bar along the top edge). */
	public static int colorOf(String id) {
		return SimDevice.colorOf(id);
	}

	/** How many sessions may stream the device's video at once (2 unless set). */
	public static void setMaxViewers(String id, int max) {
		synchronized (LOCK) {
			devices.get(id).maxViewers = max;
		}
	}

	/** The IO 13 command codes the device received, in order. */
	public static List<Integer> commandsOf(String id) {
		synchronized (LOCK) {
			return new ArrayList<>(devices.get(id).commands);
		}
	}

	/** The IO types the device received, in order. */
	public static List<Integer> ioTypesOf(String id) {
		synchronized (LOCK) {
			return new ArrayList<>(devices.get(id).ioTypes);
		}
	}

	/** How many bytes of the phone's Speex audio the device took. */
	public static int audioBytesOf(String id) {
		synchronized (LOCK) {
			return devices.get(id).audioBytes;
		}
	}

	/** Ends every session and forgets every device; dcam.devices is read again on next use. Listeners stay. */
	public static void reset() {
		synchronized (LOCK) {
			for (SimSession s : sessions.values()) {
				s.end();
			}
			sessions.clear();
			devices.clear();
			loaded = false;
		}
	}
}
