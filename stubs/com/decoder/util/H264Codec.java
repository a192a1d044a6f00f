// Stand-in for the native H.264 decoder library (com.decoder.util), which can't be had; hands on to jcodec.
package com.decoder.util;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native H.264 decoder (one decoder per process, as VideoPlayThread uses it),
 * handing on to jcodec. Pictures come out as RGB_565 in the byte order
 * Bitmap.copyPixelsFromBuffer reads (little-endian 16 bits a pixel).
 */
public class H264Codec {
	private static H264Decoder decoder;
	/** Macroblock-aligned size from the last SPS seen. */
	private static int bufWidth;
	private static int bufHeight;

	public static synchronized int InitCodec(byte type) {
		decoder = new H264Decoder();
		bufWidth = 0;
		bufHeight = 0;
		return 0;
	}

	public static synchronized void UninitCodec() {
		decoder = null;
	}

	/** 0 with wh[0], wh[1] = width, height from the SPS in data[0..len); -1 without one. */
	public static int PreGetWHFromIFrame(byte[] data, int len, int[] wh, int count) {
		SeqParameterSet sps = findSps(data, len);
		if (sps == null) {
			return -1;
		}
		Size size = H264Utils.getPicSize(sps);
		wh[0] = size.getWidth();
		wh[1] = size.getHeight();
		return 0;
	}

	/**
	 * Decodes the picture in in[0..len) into out; info[0] = 1 when a picture came out (0 when
	 * not), info[2], info[3] its width and height. Returns the bytes consumed, -1 on an error.
	 */
	public static synchronized int H264Decode(byte[] out, byte[] in, int len, int[] info) {
		info[0] = 0;
		if (decoder == null) {
			return -1;
		}
		SeqParameterSet sps = findSps(in, len);
		if (sps != null) {
			bufWidth = (sps.picWidthInMbsMinus1 + 1) * 16;
			bufHeight = SeqParameterSet.getPicHeightInMbs(sps) * 16;
		}
		if (bufWidth == 0) {
			return -1;
		}
		Picture pic;
		try {
			byte[][] buf = Picture.create(bufWidth, bufHeight, ColorSpace.YUV420J).getData();
			pic = decoder.decodeFrame(ByteBuffer.wrap(in, 0, len), buf);
		} catch (RuntimeException e) {
			return -1;
		}
		if (pic == null) {
			return len;
		}
		pic = pic.cropped();
		int w = pic.getWidth(), h = pic.getHeight();
		byte[] py = pic.getPlaneData(0), pu = pic.getPlaneData(1), pv = pic.getPlaneData(2);
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int c = (row >> 1) * (w >> 1) + (col >> 1);
				// jcodec holds samples as value - 128 (full-range YCbCr, JPEG style).
				int y = py[row * w + col] + 128, cb = pu[c], cr = pv[c];
				int r = clamp(y + 1.402 * cr);
				int g = clamp(y - 0.344136 * cb - 0.714136 * cr);
				int b = clamp(y + 1.772 * cb);
				int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int i = (row * w + col) * 2;
				out[i] = (byte) p;
				out[i + 1] = (byte) (p >> 8);
			}
		}
		info[0] = 1;
		info[2] = w;
		info[3] = h;
		return len;
	}

	private static int clamp(double v) {
		return (int) Math.max(0, Math.min(255, Math.round(v)));
	}

	private static SeqParameterSet findSps(byte[] data, int len) {
		for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(data, 0, len))) {
			if (nal.remaining() > 1 && (nal.get(nal.position()) & 0x1f) == 7) {
				nal.position(nal.position() + 1);
				return H264Utils.readSPS(nal);
			}
		}
		return null;
	}
}
