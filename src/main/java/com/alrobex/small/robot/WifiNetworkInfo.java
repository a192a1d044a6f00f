/*
 * Network entry parsed from a device report: SSID, channel, security type and display text.
 */
package com.alrobex.small.robot;

class WifiNetworkInfo {
	String ssid;
	int channel, capabilities;
	String detail;
}
