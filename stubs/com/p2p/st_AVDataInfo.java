// Stand-in for the audio frame description of the native P2P camera library (com.p2p), which can't be had.
package com.p2p;

/**
 * Stand-in for the frame description of the native P2P camera library that goes with the audio
 * the phone sends (DCamAPI.DCAM_SendData), e.g. st_AVDataInfo(3, 2, 38) for 38-byte Speex frames.
 */
public class st_AVDataInfo {
	final byte type;
	final byte codec;
	final byte frameSize;
	int dataSize;
	long timeStamp;

	public st_AVDataInfo(byte type, byte codec, byte frameSize) {
		this.type = type;
		this.codec = codec;
		this.frameSize = frameSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
