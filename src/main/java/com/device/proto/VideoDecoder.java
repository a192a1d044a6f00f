/*
 * Does no decoding itself: decode only copies and queues bytes, and poll hands them out oldest
 * first.
 */
package com.device.proto;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The queue of H.264 frames (each with its 16-byte header) that DeviceLiveActivity.OnCallbackAVData fills on the
 * library's thread and VideoPlayThread drains on its own.
 */
public class VideoDecoder {
    /**
     * A lock-free concurrent queue, so offering on one thread and polling on another needs no
     * extra locking.
     */
    private final ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<byte[]>();

    /** Queues a copy of the first size bytes; the buffer stays the library's. */
    public void decode(byte[] data, int size) {
        // size must not exceed data.length.
        byte[] copy = new byte[size];
        System.arraycopy(data, 0, copy, 0, size);
        queue.offer(copy);
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /** The oldest queued packet, or null when none is waiting. */
    public byte[] poll() {
        return queue.poll();
    }

    public void clear() {
        queue.clear();
    }
}
