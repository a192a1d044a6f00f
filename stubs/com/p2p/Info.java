// Stand-in for the search result type of the native P2P camera library (com.p2p), which can't be had.
package com.p2p;

/**
 * Stand-in for the search result of the native P2P camera library: one device found on the
 * local network by DCamAPI.RJONE_LibSearchData.
 */
public class Info {
	private final String name;

	Info(String name) {
		this.name = name;
	}

	/** The device id. */
	public String getName() {
		return name;
	}
}
