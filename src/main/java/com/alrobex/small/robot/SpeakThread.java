/*
 * Captures microphone audio and streams it to the camera session until stopped. run records 8 kHz
 * mono 16-bit PCM and cuts each read into 320-byte frames. It encodes each frame with Speex, packs
 * the encoded frames end to end and sends them with DCAM_SendData on the activity's session
 * handle. stopThread clears the running flag, which the loop checks after each send, and the
 * recorder is then stopped and released.
 */
package com.alrobex.small.robot;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.decoder.util.SpeexCodec;
import com.p2p.st_AVDataInfo;

/**
 * 语音线程
 *
 */
class SpeakThread implements Runnable {
    final DeviceLiveActivity activity;
    private int minBufferSize;
    private int readCount;
    private int encodedSize;
    byte[] pcmBuffer;
    byte[] encodedBuffer;
    byte[] speexFrame;
    byte codecType;
    volatile boolean running;

    SpeakThread(DeviceLiveActivity activity) {
        this.activity = activity;
        this.minBufferSize = 0;
        this.readCount = 0;
        this.encodedSize = 38;
        // 640 bytes hold 320 16-bit samples, 40 ms at 8000 Hz, so a full read yields two 320-byte
        // frames of 20 ms each.
        this.pcmBuffer = new byte[640];
        this.encodedBuffer = new byte[160];
        this.speexFrame = new byte[40];
        this.codecType = 2;
        this.running = false;
    }

    public void stopThread() {
        this.running = false;
        System.out.println("===ThreadSpeak stopThread");
    }

    public void run() {
        System.out.println("---ThreadSpeak going...");
        this.minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize);
        audioRecord.startRecording();
        st_AVDataInfo avInfo = new st_AVDataInfo((byte) 3, this.codecType, (byte) 38);
        this.running = true;

        while (this.running) {
            this.readCount = audioRecord.read(this.pcmBuffer, 0, this.pcmBuffer.length);
            if (this.readCount > 0) {
                int i = 0;
                int nOffset = 0;

                // Example: a 640-byte read gives 640 / 320 = 2 frames; frame 1 is copied over
                // frame 0, which is already encoded, and two 38-byte encodings leave nOffset at
                // 76. Leftover bytes under 320 are dropped, and a read shorter than 320 bytes
                // encodes nothing.
                while (i < this.readCount / 320) {
                    if (i != 0) {
                        System.arraycopy(this.pcmBuffer, i * 320, this.pcmBuffer, 0, 320);
                    }

                    this.encodedSize = SpeexCodec.my_speex_enc_encode(this.pcmBuffer, 320, this.speexFrame, this.speexFrame.length);
                    System.arraycopy(this.speexFrame, 0, this.encodedBuffer, nOffset, this.encodedSize);
                    nOffset += this.encodedSize;
                    ++i;
                }

                avInfo.setDataSize(nOffset);
                avInfo.setTimeStamp(System.currentTimeMillis());
                this.activity.camApi.DCAM_SendData(this.activity.sessionHandle, (byte) 1, avInfo, this.encodedBuffer, nOffset);
            }

            if (!this.running) {
                break;
            }

            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        audioRecord.stop();
        audioRecord.release();
        System.out.println("===ThreadSpeak exit.");
    }
}
