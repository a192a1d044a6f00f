/*
 * Stateless; build returns a new array on each call.
 */
package com.device.proto;

/**
 * Builds the 8-byte IO payloads that carry one short.
 */
public class CommandBuilder {
    /** 8 bytes with value at bytes 0-1, little-endian; the rest zero. */
    public static byte[] build(short value) {
        byte[] data = new byte[8];
        data[0] = (byte) value;
        // 0x1234 gives 0x34, 0x12; -1 gives 0xFF, 0xFF.
        data[1] = (byte) (value >> 8);
        return data;
    }
}
