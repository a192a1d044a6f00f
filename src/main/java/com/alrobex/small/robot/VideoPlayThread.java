/*
 * Decodes the live H.264 stream and hands each picture to the activity. run opens a decoder, then
 * polls the activity's videoDecoder queue, sleeping 4 ms when it is empty, and passes each packet
 * to processData until stopPlay clears the playing flag, after which it closes the codec.
 * processData parses the packet header, keeps only frame type 3 and waits for a kind-0 frame
 * before decoding. For each decoded picture it tracks resolution changes, paces output against the
 * stream timestamps, updates bit rate and frame rate and calls onFrame. Pixels go into one reused
 * bitmap, which is also stored as the activity's snapshot.
 */
package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.util.Log;

import com.decoder.util.H264Codec;
import com.media.stream.FrameParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class VideoPlayThread implements Runnable {
    final DeviceLiveActivity activity;
    long startTime;
    FrameParser frameParser;
    /**
     * True until the first kind-0 frame is decoded; frames of other kinds are dropped until then.
     */
    boolean needKeyFrame;
    /**
     * Filled by H264Decode: index 0 is positive when a picture was produced, and indexes 2 and 3
     * hold its width and height.
     */
    int[] frameInfo;
    byte[] frameBuffer;
    int width;
    int height;
    int frameBytes;
    Bitmap bitmap;
    ByteBuffer byteBuffer;
    long baseWallClock;
    long currentTime;
    long basePts;
    private int codecHandle;
    /**
     * Volatile because stopPlay runs on another thread and run's loop must see the change.
     */
    private volatile boolean playing;
    private boolean hasFrame;
    private int frameCount;
    private long lastFpsTime;
    private int byteCount;

    public VideoPlayThread(DeviceLiveActivity activity) {
        this.activity = activity;
        this.playing = false;
        this.startTime = 0L;
        this.frameParser = new FrameParser();
        this.needKeyFrame = true;
        this.frameInfo = new int[4];
        // Receives decoded RGB_565 pixels; frameBytes, width * height * 2, must fit, e.g. 640 *
        // 480 * 2 = 614400 of its 1843200 bytes.
        this.frameBuffer = new byte[1843200];
        this.width = 0;
        this.height = 0;
        this.frameBytes = 0;
        this.bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        this.byteBuffer = ByteBuffer.wrap(this.frameBuffer);
        this.baseWallClock = 0L;
        this.currentTime = 0L;
        this.basePts = 0L;
        this.codecHandle = -1;
        this.hasFrame = false;
        this.frameCount = 0;
        this.lastFpsTime = 0L;
        this.byteCount = 0;
    }

    private void processData(byte[] bytes) {
        // Every packet, video or not, counts toward the bit rate.
        this.byteCount += bytes.length;
        this.frameParser.parse(bytes);
        switch (this.frameParser.getFrameType()) {
            case 1:
            case 2:
            default:
                break;
            case 3:
                if (this.codecHandle >= 0) {
                    if (this.needKeyFrame && this.frameParser.getFrameKind() != 0) {
                        break;
                    }

                    this.needKeyFrame = false;
                    int remaining = this.frameParser.getDataLength();
                    // The payload is the packet minus its 16-byte header; remaining, the length
                    // reported by the parser, is what the decode loop consumes.
                    int payloadLength = bytes.length - 16;
                    // strip the 16-byte frame header
                    System.arraycopy(bytes, 16, bytes, 0, payloadLength);

                    int consumed;
                    // Each pass decodes from the front of bytes and then shifts the unconsumed
                    // tail to the front, so remaining always counts bytes starting at index 0.
                    for (int[] size = new int[2]; remaining > 0; remaining -= consumed) {
                        int ret = -1;
                        if (this.frameParser.getFrameKind() == 0) {
                            ret = H264Codec.PreGetWHFromIFrame(bytes, remaining, size, 2);
                        }

                        // When a kind-0 frame's probed size differs from the last decoded size,
                        // the codec is closed and reopened before decoding.
                        if (ret == 0) {
                            int bmpWidth = size[0];
                            int bmpHeight = size[1];
                            if (bmpWidth != this.width || bmpHeight != this.height) {
                                H264Codec.UninitCodec();
                                this.codecHandle = H264Codec.InitCodec((byte) 1);
                            }
                        }

                        consumed = H264Codec.H264Decode(this.frameBuffer, bytes, remaining, this.frameInfo);
                        // A negative result or a stop ends decoding of this packet, and the rest
                        // of its bytes are dropped.
                        if (consumed < 0 || !this.playing) {
                            break;
                        }

                        if (this.frameInfo[0] > 0) {
                            // Only a width change counts as a resolution change, and the same data
                            // is decoded again when an earlier size was already known.
                            if (this.frameInfo[2] > 0 && this.frameInfo[2] != this.width) {
                                if (this.width != 0) {
                                    H264Codec.H264Decode(this.frameBuffer, bytes, remaining, this.frameInfo);
                                }

                                this.width = this.frameInfo[2];
                                this.height = this.frameInfo[3];
                                this.frameBytes = this.width * this.height * 2;

                                Log.e("TAG_HD_Normal", "bmpWidth=" + this.width);

                                // Widths up to 320 are shown as normal quality and allow a switch
                                // to HD; wider streams are shown as HD.
                                if (this.width <= 320) {
                                    this.activity.normalHdText.post(new NormalQualityNotifier(this));
                                    this.activity.canSwitchToHd = true;
                                } else {
                                    this.activity.normalHdText.post(new HdQualityNotifier(this));
                                    this.activity.canSwitchToHd = false;
                                }

                                // The current bitmap moves to lastBitmap, recycling the one held
                                // there, before a bitmap of the new size replaces it.
                                if (this.activity.lastBitmap == null) {
                                    this.activity.lastBitmap = this.bitmap;
                                } else {
                                    activity.lastBitmap.recycle();
                                    this.activity.lastBitmap = this.bitmap;
                                }
                                this.bitmap = null;
                                this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
                            }

                            long pts = this.frameParser.getTimestamp();
                            this.currentTime = System.currentTimeMillis();
                            if (this.basePts == 0L || this.baseWallClock == 0L) {
                                this.basePts = pts;
                                this.baseWallClock = currentTime;
                            }

                            // The anchor also resets when the wall clock or the stream timestamp
                            // goes backwards, so delay is never computed across a jump back.
                            if (currentTime < baseWallClock || pts < basePts) {
                                this.basePts = pts;
                                this.baseWallClock = currentTime;
                            }

                            // Example: with anchors pts 1000 and clock 50000, a frame with pts
                            // 1100 decoded at 50040 gives 100 - 40 = 60 and sleeps 60 ms. Delays
                            // of 10 or less, or of 500 or more, show the frame at once.
                            long delay = pts - basePts - (currentTime - baseWallClock);
                            if (delay > 10L && delay < 500L) {
                                try {
                                    Thread.sleep(delay);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            this.byteBuffer = ByteBuffer.wrap(this.frameBuffer, 0, this.frameBytes);
                            this.bitmap.copyPixelsFromBuffer(this.byteBuffer);
                            ++this.frameCount;
                            this.hasFrame = true;
                            long ts = System.currentTimeMillis();
                            // lastFpsTime starts at 0, so the first decoded frame triggers a
                            // report. Example: 600000 bytes and 120 frames over 4 s give 600000 *
                            // 8 / 4 / 1024, about 1171.9 kbps, and 30 fps.
                            if (ts - this.lastFpsTime > 3000L) {
                                double interval = (ts - this.lastFpsTime) / 1000.0D;
                                double kbps = this.byteCount * 8 / interval / 1024.0D;
                                this.activity.kbpsValue = kbps;
                                this.activity.frameRate = this.frameCount / interval;
                                this.lastFpsTime = ts;
                                this.frameCount = 0;
                                this.byteCount = 0;
                            }

                            // The same bitmap object is passed to onFrame and stored as the
                            // snapshot, and the next frame overwrites its pixels.
                            this.activity.onFrame(this.bitmap, 0);
                            this.activity.snapshotBitmap = this.bitmap;
                        }

                        if (remaining - consumed > 0) {
                            System.arraycopy(bytes, consumed, bytes, 0, remaining - consumed);
                        }
                    }
                }
        }

    }

    public Bitmap getBitmap() {
        // Null until the first picture has been decoded.
        return this.hasFrame ? this.bitmap : null;
    }

    public boolean isFrameReady() {
        return this.hasFrame;
    }

    public boolean isRunning() {
        return this.playing;
    }

    public void stopPlay() {
        this.playing = false;

        // Draining the queue here discards packets not yet decoded; run's loop exits at its next
        // check of playing.
        while (!this.activity.videoDecoder.isEmpty()) {
            this.activity.videoDecoder.poll();
        }

        System.out.println("RunPlayVideo.stopPlay()");
    }

    public int getStreamState() {
        return this.frameParser.getState();
    }

    public void run() {
        this.activity.snapshotBitmap = null;
        System.out.println("----ThreadPlayVideo going...");
        // The codec is opened before playing is set, and the queue is emptied and the buffer
        // position reset so that no stale packets are decoded.
        this.codecHandle = H264Codec.InitCodec((byte) 1);
        this.activity.videoDecoder.clear();
        ((Buffer) this.byteBuffer).clear();
        this.playing = true;

        while (true) {
            while (this.playing) {
                if (this.activity.videoDecoder.isEmpty()) {
                    try {
                        Thread.sleep(4L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // startTime records when the first packet was taken from the queue.
                    if (this.startTime == 0L) {
                        this.startTime = System.currentTimeMillis();
                    }

                    byte[] packet = this.activity.videoDecoder.poll();
                    if (packet != null) {
                        this.processData(packet);
                    }
                }
            }

            // Reached once playing is false; the codec is closed on this thread before it returns.
            H264Codec.UninitCodec();
            System.out.println("===ThreadPlayVideo exit.");
            return;
        }
    }
}
