/*
 * List adapter over the activity's wifiList of networks reported by the device. It shows each
 * entry's SSID and detail text in a wifi_item row. Rows are inflated only when no view is
 * recycled, and they keep a SearchByDevViewHolder in the view tag.
 */
package com.alrobex.small.robot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class SearchByDevAdapter extends BaseAdapter {
    final WifisActivity_search_by_dev activity;

    SearchByDevAdapter(WifisActivity_search_by_dev activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Entries are read from wifiList by position, as the click listener does, so getItem gives
        // null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = View.inflate(activity.getApplicationContext(),

                    R.layout.wifi_item, null);

            SearchByDevViewHolder holder = new SearchByDevViewHolder();

            holder.ssidText = (TextView) convertView.findViewById(R.id.text_ssid);

            holder.otherText = (TextView) convertView.findViewById(R.id.text_other);
            convertView.setTag(holder);
        }
        // Both the new-view and recycled-view paths read the holder from the tag, so a recycled
        // view must carry a SearchByDevViewHolder.
        SearchByDevViewHolder holder = (SearchByDevViewHolder) convertView.getTag();
        WifiNetworkInfo info = activity.wifiList.get(position);

        holder.ssidText.setText(info.ssid);

        holder.otherText.setText(info.detail);

        return convertView;
    }
}
