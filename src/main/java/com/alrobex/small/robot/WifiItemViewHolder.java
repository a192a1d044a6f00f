/*
 * Holds the SSID text view and the BSSID and signal text view of a reused scan row.
 */
package com.alrobex.small.robot;

import android.widget.TextView;

/**
 * WIFI列表视图数据绑定
 *
 */

class WifiItemViewHolder {

    TextView ssidText;

    TextView otherText;

}
