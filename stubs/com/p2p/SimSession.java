// Stand-in for a session of the native P2P camera library with a robot camera (part of the DCamAPI stand-in).
package com.p2p;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.xiph.speex.SpeexEncoder;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for one session of the native P2P camera library with a simulated device (see
 * DCamAPI): carries the user data of RJONE_Lib_set_cb and runs the device's video stream (jcodec
 * H.264, about 10 pictures a second) and sound (a Speex tone every 20 ms) on its own daemon
 * threads.
 */
final class SimSession {
	final int handle;
	final SimDevice device;
	volatile int userData;
	private volatile Thread video;
	private volatile Thread tone;

	SimSession(int handle, SimDevice device) {
		this.handle = handle;
		this.device = device;
	}

	/** Sends an IO packet (16-byte header + payload) to every listener on the library's thread. */
	void reply(int type, byte[] payload) {
		byte[] p = new byte[16 + payload.length];
		p[0] = (byte) type;
		p[1] = (byte) (type >> 8);
		putInt(p, 4, payload.length);
		System.arraycopy(payload, 0, p, 16, payload.length);
		DCamAPI.post(() -> DCamAPI.deliverIO(p, p.length, userData));
	}

	/** Starts the stream unless past the device's viewer limit (then IO 77 with 2). Under LOCK. */
	boolean openVideo() {
		if (video != null) {
			return true;
		}
		int viewers = 0;
		for (SimSession s : device.sessions) {
			if (s.video != null) {
				viewers++;
			}
		}
		if (viewers >= device.maxViewers) {
			reply(77, new byte[] {2, 0, 0, 0});
			return false;
		}
		video = thread("video", this::runVideo);
		video.start();
		return true;
	}

	/** The thread sees it within one picture and ends (no interrupt: it may be inside a listener). */
	void stopVideo() {
		video = null;
	}

	void startTone() {
		if (tone == null) {
			tone = thread("tone", this::runTone);
			tone.start();
		}
	}

	void stopTone() {
		tone = null;
	}

	/** Ends the session's streams and its talk. Under LOCK. */
	void end() {
		stopVideo();
		stopTone();
		if (device.talker == this) {
			device.talker = null;
		}
		device.sessions.remove(this);
	}

	/** Not started: the field must hold it before it runs, since it runs while the field holds it. */
	private Thread thread(String name, Runnable r) {
		Thread t = new Thread(r, "DCamAPI-" + name + "-" + handle);
		t.setDaemon(true);
		return t;
	}

	private void runVideo() {
		Thread me = Thread.currentThread();
		H264Encoder encoder = null;
		Picture pic = null;
		ByteBuffer out = null;
		long keyTime = 0;
		int n = 0;
		while (video == me) {
			long now = System.currentTimeMillis();
			int w = device.resolution == 2 ? 640 : 320;
			int h = w * 3 / 4;
			if (pic == null || pic.getWidth() != w) {
				pic = Picture.create(w, h, ColorSpace.YUV420J);
				out = ByteBuffer.allocate(w * h * 3);
				encoder = null;
			}
			// A new encoder starts with a key frame carrying SPS and PPS.
			if (encoder == null || now - keyTime >= 1900) {
				encoder = H264Encoder.createH264Encoder();
				keyTime = now;
			}
			device.paint(pic, n++);
			out.clear();
			VideoEncoder.EncodedFrame f = encoder.encodeFrame(pic, out);
			ByteBuffer data = f.getData();
			int len = data.remaining();
			byte[] frame = new byte[16 + len];
			frame[0] = 3;
			frame[1] = (byte) (f.isKeyFrame() ? 0 : 1);
			putInt(frame, 4, len);
			putInt(frame, 8, (int) now);
			putInt(frame, 12, (int) (now >>> 32));
			data.get(frame, 16, len);
			if (video != me) {
				break;
			}
			DCamAPI.deliverAV(0, frame, frame.length, userData);
			pause(now + 100);
		}
	}

	private void runTone() {
		Thread me = Thread.currentThread();
		SpeexEncoder encoder = new SpeexEncoder();
		// Narrow band, quality 8: 38-byte frames of 160 samples.
		encoder.init(0, 8, 8000, 1);
		byte[] pcm = new byte[320];
		byte[] enc = new byte[200];
		long sample = 0;
		long next = System.currentTimeMillis();
		while (tone == me) {
			for (int i = 0; i < 160; i++, sample++) {
				int v = (int) (6000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			encoder.processData(pcm, 0, pcm.length);
			int len = encoder.getProcessedData(enc, 0);
			if (tone != me) {
				break;
			}
			DCamAPI.deliverAV(1, Arrays.copyOf(enc, len), len, userData);
			next += 20;
			pause(next);
		}
	}

	private static void pause(long until) {
		long d = until - System.currentTimeMillis();
		if (d > 0) {
			try {
				Thread.sleep(d);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
