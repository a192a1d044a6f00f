/*
 * A Runnable that owns one AudioTrack for its whole life. run creates and starts the track, polls
 * activity.audioDecoder, decodes each queued buffer with SpeexCodec and writes the samples, then
 * stops and releases the track and empties the queue. Another thread ends it only through stop,
 * and the volatile running flag makes that change visible to the loop.
 */
package com.alrobex.small.robot;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.decoder.util.SpeexCodec;

/**
 * The listening thread: decodes the Speex frames queued in activity.audioDecoder and plays them
 * through an AudioTrack (8000 Hz, mono, 16-bit), released when it stops.
 */
class ListenTask implements Runnable {
	final DeviceLiveActivity activity;
	/**
	 * True from construction, so startListen does not start a second task before this one runs.
	 */
	private volatile boolean running = true;

	ListenTask(DeviceLiveActivity activity) {
		this.activity = activity;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Only clears the flag; run() stops and releases the AudioTrack on its own thread.
	 */
	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		int minSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// At least 200 ms (3200 bytes) of sound.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 3200), AudioTrack.MODE_STREAM);
		track.play();
		while (running) {
			// An empty queue is checked every 10 ms instead of blocking, so a stop is seen within
			// about one sleep.
			if (activity.audioDecoder.isEmpty()) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			byte[] data = activity.audioDecoder.poll();
			if (data == null) {
				continue;
			}
			// One or more 38-byte frames, 160 samples each.
			short[] pcm = new short[(data.length / 38 + 1) * 160];
			int samples = SpeexCodec.my_speex_dec_decode(data, data.length, pcm);
			// Only a positive count is written; a result of zero or less drops the buffer.
			if (samples > 0) {
				track.write(pcm, 0, samples);
			}
		}
		track.stop();
		track.release();
		// Clearing after release drops any buffers queued after the loop ended, so no stale audio
		// stays queued.
		activity.audioDecoder.clear();
	}
}
