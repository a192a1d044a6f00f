/*
 * Holds the SSID and detail text views of a reused network row.
 */
package com.alrobex.small.robot;

import android.widget.TextView;

class SearchByDevViewHolder {
	TextView ssidText;
	TextView otherText;
}
