// Stand-in for a robot camera on the local network (part of the DCamAPI stand-in).
package com.p2p;

import org.jcodec.common.model.Picture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for one robot camera on the local network, simulated inside DCamAPI (the stand-in for
 * the native P2P camera library). It keeps its own state and computes every IO reply from the
 * request and that state, as ../shared/PROTOCOL.md gives them. All state is guarded by
 * DCamAPI.LOCK.
 */
final class SimDevice {
	/** The networks this device sees: ssid, security type, channel, signal (%). */
	Object[][] networks = {
			{"HomeRouter", 10, 6, 82}, {"Office-2G", 8, 1, 57}, {"GuestNet", 1, 11, 31}};

	final String id;
	String password;
	final int productType;
	final int deviceType = 1;
	final int color;
	String firmware = "V1.0.0";
	int contrast = 128;
	int brightness = 128;
	/** 1 normal (320x240), 2 HD (640x480); read by the video threads. */
	volatile int resolution = 1;
	int networkMode = 1;
	String routerSsid = "";
	int routerSecurity = 0;
	final List<String> recordNames = new ArrayList<>();
	final List<Long> recordStarts = new ArrayList<>();
	final List<Integer> recordSeconds = new ArrayList<>();
	boolean recording;
	boolean sdCard = true;
	boolean room = true;
	int machineState = 0;
	int speed = 0;
	int errorCode = 0;
	int maxViewers = 2;
	SimSession talker;
	final List<SimSession> sessions = new ArrayList<>();
	final List<Integer> commands = new ArrayList<>();
	final List<Integer> ioTypes = new ArrayList<>();
	int audioBytes;

	SimDevice(String id, String password, int productType) {
		this.id = id;
		this.password = password;
		this.productType = productType;
		this.color = colorOf(id);
	}

	/** A saturated colour whose hue comes from the id. */
	static int colorOf(String id) {
		int hue = (id.hashCode() & 0x7fffffff) % 360;
		float s = 0.75f, v = 0.85f;
		float c = v * s, x = c * (1 - Math.abs((hue / 60f) % 2 - 1)), m = v - c;
		float[] rgb;
		switch (hue / 60) {
			case 0: rgb = new float[] {c, x, 0}; break;
			case 1: rgb = new float[] {x, c, 0}; break;
			case 2: rgb = new float[] {0, c, x}; break;
			case 3: rgb = new float[] {0, x, c}; break;
			case 4: rgb = new float[] {x, 0, c}; break;
			default: rgb = new float[] {c, 0, x}; break;
		}
		int r = Math.round((rgb[0] + m) * 255), g = Math.round((rgb[1] + m) * 255), b = Math.round((rgb[2] + m) * 255);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/** Handles one IO request of session s; replies go back through s. */
	void handle(SimSession s, int type, byte[] data, int len) {
		ioTypes.add(type);
		byte[] r;
		switch (type) {
			case 3:
				s.startTone();
				break;
			case 4:
				s.stopTone();
				break;
			case 5:
				for (Object[] n : networks) {
					r = new byte[68];
					put(r, 0, (String) n[0]);
					r[64] = (byte) (int) (Integer) n[1];
					r[65] = (byte) (int) (Integer) n[2];
					r[66] = (byte) (int) (Integer) n[3];
					s.reply(6, r);
				}
				break;
			case 7: {
				String ssid = str(data, 0, 64);
				int mode = data[129];
				int result = 0xFF;
				if (mode == 1) {
					networkMode = 1;
					result = 1;
				} else if (mode == 2 && sees(ssid)) {
					networkMode = 2;
					routerSsid = ssid;
					routerSecurity = data[128] & 0xFF;
					result = 2;
				}
				s.reply(8, new byte[] {(byte) result, 0, 0, 0});
				break;
			}
			case 9:
				r = new byte[32];
				put(r, 0, firmware);
				s.reply(10, r);
				break;
			case 13:
				command(data[0] & 0xFF);
				break;
			case 14: {
				boolean ok = talker == null || talker == s;
				if (ok) {
					talker = s;
				}
				s.reply(15, new byte[] {(byte) (ok ? 0 : 1), 0, 0, 0});
				break;
			}
			case 16:
				if (talker == s) {
					talker = null;
				}
				break;
			case 24:
				r = new byte[160];
				put(r, 0, id);
				r[84] = (byte) networkMode;
				r[85] = (byte) deviceType;
				r[86] = (byte) productType;
				r[95] = (byte) routerSecurity;
				put(r, 96, routerSsid);
				s.reply(25, r);
				break;
			case 30: {
				int flag = data[0] & 0xFF;
				int result = 0;
				if ((flag & 2) != 0) {
					if (data[4] == 1 || data[4] == 2) {
						resolution = data[4];
					} else {
						result = 1;
					}
				}
				if ((flag & 8) != 0) {
					contrast = data[6] & 0xFF;
				}
				if ((flag & 16) != 0) {
					brightness = data[7] & 0xFF;
				}
				s.reply(31, new byte[] {(byte) flag, (byte) result, 0, 0});
				break;
			}
			case 32:
				r = new byte[8];
				r[0] = data[0];
				r[6] = (byte) contrast;
				r[7] = (byte) brightness;
				s.reply(33, r);
				break;
			case 40:
				for (int i = 0; i < recordNames.size(); i++) {
					r = new byte[36];
					put(r, 0, recordNames.get(i));
					int sec = recordSeconds.get(i);
					if (sec < 0) {
						sec = (int) ((System.currentTimeMillis() - recordStarts.get(i)) / 1000);
					}
					r[32] = (byte) sec;
					r[33] = (byte) (sec >> 8);
					r[34] = (byte) (sec >> 16);
					r[35] = (byte) (sec >> 24);
					s.reply(41, r);
				}
				break;
			case 42:
				if (recordNames.contains(str(data, 0, 32))) {
					s.openVideo();
				}
				break;
			case 44:
				s.stopVideo();
				break;
			case 46: {
				int result = !sdCard ? 1 : !room ? 2 : 0;
				if (result == 0 && !recording) {
					long now = System.currentTimeMillis();
					recording = true;
					recordNames.add(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(now)));
					recordStarts.add(now);
					recordSeconds.add(-1);
				}
				s.reply(47, new byte[] {(byte) result, 0, 0, 0});
				break;
			}
			case 48: {
				int result = 1;
				if (recording) {
					int last = recordNames.size() - 1;
					recordSeconds.set(last, (int) ((System.currentTimeMillis() - recordStarts.get(last)) / 1000));
					recording = false;
					result = 0;
				}
				s.reply(49, new byte[] {(byte) result, 0, 0, 0});
				break;
			}
			case 50: {
				int result = 1;
				if (str(data, 0, 32).equals(password)) {
					password = str(data, 32, 32);
					result = 0;
				}
				s.reply(51, new byte[] {(byte) result, 0, 0, 0});
				break;
			}
			case 52:
				s.reply(53, new byte[] {1, 0, (byte) (recording ? 1 : 0), 0});
				break;
			case 54:
				// Only the products with a door (1 head+body+door, 3 door only) open one.
				s.reply(55, new byte[] {(byte) (productType == 1 || productType == 3 ? 0 : 1), 0, 0, 0});
				break;
			case 58:
				s.reply(59, new byte[] {(byte) machineState, (byte) speed, (byte) errorCode, 0});
				break;
			default:
				break;
		}
	}

	/** IO 13: movement codes only move; the function codes change the machine state. */
	private void command(int code) {
		commands.add(code);
		switch (code) {
			case 18:
				machineState = machineState == 3 ? 0 : 3;
				break;
			case 19:
				machineState = 1;
				break;
			case 20:
				machineState = 2;
				break;
			case 21:
				speed = speed == 0 ? 1 : 0;
				break;
			case 22:
				machineState = 4;
				break;
			default:
				break;
		}
	}

	private boolean sees(String ssid) {
		for (Object[] n : networks) {
			if (n[0].equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Paints picture number n: the device's colour all over, with a small black bar moving along
	 * the top edge. Planes are YUV420J as jcodec holds them (value - 128).
	 */
	void paint(Picture pic, int n) {
		int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		int y = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
		int cb = (int) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b);
		int cr = (int) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b);
		int w = pic.getWidth(), h = pic.getHeight();
		byte[][] p = pic.getData();
		Arrays.fill(p[0], (byte) (y - 128));
		Arrays.fill(p[1], (byte) clamp(cb));
		Arrays.fill(p[2], (byte) clamp(cr));
		int x0 = (n * 16) % w;
		for (int row = 0; row < 32 && row < h; row++) {
			for (int col = x0; col < x0 + 32 && col < w; col++) {
				p[0][row * w + col] = -128;
				p[1][(row / 2) * (w / 2) + col / 2] = 0;
				p[2][(row / 2) * (w / 2) + col / 2] = 0;
			}
		}
	}

	private static int clamp(int v) {
		return Math.max(-128, Math.min(127, v));
	}

	static String str(byte[] data, int off, int max) {
		int end = off;
		while (end < off + max && end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, off, end - off);
	}

	private static void put(byte[] dst, int off, String s) {
		byte[] b = s.getBytes();
		System.arraycopy(b, 0, dst, off, Math.min(b.length, 63));
	}
}
