/*
 * Static helpers with no state, used by the message handlers to pull fields out of payload byte
 * arrays.
 */
package com.alrobex.small.robot;

/**
 * Reads the little-endian numbers and zero-padded ASCII strings of device payloads.
 */
public class ByteUtils {

	/**
	 * The 16-bit value at offset, low byte first: {0x03, 0x00} gives 3.
	 */
	public static short readShort(byte[] data, int offset) {
		// Masking each byte with 0xFF stops sign extension. The cast back to short turns values
		// above 32767 negative, so {0xFF, 0xFF} gives -1.
		return (short) (((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF));
	}

	/**
	 * The ASCII text up to the first zero byte, or the whole array when it has none.
	 */
	public static String bytesToString(byte[] data) {
		int len = 0;
		// An array that is empty or starts with a zero byte gives a string of length zero.
		while (len < data.length && data[len] != 0) {
			len++;
		}
		return new String(data, 0, len, java.nio.charset.StandardCharsets.US_ASCII);
	}
}
