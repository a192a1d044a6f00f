/*
 * Keeps only the last IO type read; each parseHeader overwrites it, so read it before the next
 * packet arrives.
 */
package com.camera.protocol;

/**
 * Reads the 16-byte header that starts every IO packet: bytes 0-1 hold the IO type
 * (little-endian unsigned short), the rest of the header is not needed by the screens.
 */
public class IoDataParser {
	private int ioType;

	/** Reads the header at the start of data; data holds at least 16 bytes. */
	public void parseHeader(byte[] data) {
		// Bytes 0x35, 0x00 give 53; bytes 0x00, 0x01 give 256.
		ioType = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
	}

	/** The IO type of the last parsed header (the reply type, posted as Message.what). */
	public int getIoType() {
		return ioType;
	}
}
