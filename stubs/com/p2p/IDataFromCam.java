// Stand-in for the callback interface of the native P2P camera library (com.p2p), which can't be had.
package com.p2p;

/**
 * Stand-in for the callback interface of the native P2P camera library: what a registered
 * listener gets from DCamAPI, on the library's own threads. The last argument of each callback is
 * the user data given to RJONE_Lib_set_cb for the session; a negative size means the device went
 * away (-13).
 */
public interface IDataFromCam {
	/** kind 0: one video frame (16-byte header + H.264), kind 1: Speex audio frames. */
	int OnCallbackAVData(int kind, byte[] data, int size, int userData);

	/** One IO packet: 16-byte header (IO type at 0-1, payload length at 4-7) + payload. */
	int OnCallbackIOData(byte[] data, int size, int userData);

	int OnCallbackVData(byte type, byte[] data, int size, int userData);
}
