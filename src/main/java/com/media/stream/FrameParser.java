/*
 * Each parse overwrites all four header fields, so the getters describe only the latest frame;
 * state counts the calls to parse.
 */
package com.media.stream;

/**
 * Reads the 16-byte header in front of each video frame: byte 0 frame type (3 = H.264),
 * byte 1 frame kind (0 = key frame), bytes 4-7 data length, bytes 8-15 timestamp in ms,
 * all little-endian.
 */
public class FrameParser {
    private int frameType;
    private int frameKind;
    private int dataLength;
    private long timestamp;
    // Read by the live overlay on another thread.
    private volatile int state;

    public void parse(byte[] data) {
        frameType = data[0] & 0xFF;
        frameKind = data[1] & 0xFF;
        dataLength = (int) readLE(data, 4, 4);
        timestamp = readLE(data, 8, 8);
        // A reader that compares two getState values sees a change once per parsed header.
        state++;
    }

    private static long readLE(byte[] data, int offset, int count) {
        long value = 0L;
        // Reads from the last byte down, shifting each one in: bytes 0x10, 0x27, 0x00, 0x00 give
        // 0x2710, which is 10000.
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public int getFrameType() {
        return frameType;
    }

    public int getFrameKind() {
        return frameKind;
    }

    /** Bytes of picture data after the header. */
    public int getDataLength() {
        return dataLength;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The number of headers parsed so far. */
    public int getState() {
        return state;
    }
}
