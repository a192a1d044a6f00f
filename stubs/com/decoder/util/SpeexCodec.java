// Stand-in for the native Speex codec library (com.decoder.util), which can't be had; hands on to javasound-speex.
package com.decoder.util;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.StreamCorruptedException;

/**
 * Stand-in for the native Speex codec (one encoder and one decoder per process), handing on to
 * javasound-speex (org.xiph.speex). Narrow band at quality 8: 20 ms of 8000 Hz mono 16-bit PCM
 * (160 samples, 320 bytes) becomes a 38-byte frame.
 */
public class SpeexCodec {
	/** Narrow band. */
	public static final int DEFAULT_MODE = 0;
	private static final int QUALITY = 8;
	private static final int FRAME_BYTES = 38;
	private static SpeexEncoder encoder;
	private static SpeexDecoder decoder;

	public static synchronized int my_speex_enc_init(int mode, int rate) {
		encoder = new SpeexEncoder();
		return encoder.init(mode, QUALITY, rate, 1) ? 0 : -1;
	}

	public static synchronized int my_speex_dec_init(int mode, int rate) {
		decoder = new SpeexDecoder();
		return decoder.init(mode, rate, 1, false) ? 0 : -1;
	}

	/** Encodes pcm[0..len) (little-endian 16-bit, 320 bytes a frame) into out; the encoded length. */
	public static synchronized int my_speex_enc_encode(byte[] pcm, int len, byte[] out, int outLength) {
		int n = 0;
		int frameBytes = encoder.getFrameSize() * 2;
		for (int off = 0; off + frameBytes <= len; off += frameBytes) {
			encoder.processData(pcm, off, frameBytes);
			n += encoder.getProcessedData(out, n);
		}
		return n;
	}

	/** Decodes the 38-byte frames in in[0..len) into out; the number of samples written. */
	public static synchronized int my_speex_dec_decode(byte[] in, int len, short[] out) {
		int n = 0;
		try {
			for (int off = 0; off + FRAME_BYTES <= len; off += FRAME_BYTES) {
				decoder.processData(in, off, FRAME_BYTES);
				n += decoder.getProcessedData(out, n);
			}
		} catch (StreamCorruptedException e) {
			return -1;
		}
		return n;
	}

	public static synchronized void my_speex_enc_destroy() {
		encoder = null;
	}

	public static synchronized void my_speex_dec_destroy() {
		decoder = null;
	}
}
