/*
 * List adapter over the activity's devIds, which DeviceSearchTask fills and DeviceSaveTask marks
 * as added. Each row is a searched_dev_item view whose devId_in_list text shows the id.
 */
package com.alrobex.small.robot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class SearchedDevicesAdapter extends BaseAdapter {
    final SearchDevicesActivity activity;
    final String[] sampleNames = new String[]{"RJSS-sfsdfsf-GPHZL",
            "RJSS-afdasf-GPHZL", "RJSS-adfd-GPHZL", "2013-10-24 19:04:57",
            "2013-10-14 7:02:06", "2013-10-24 10:03:57",
            "2013-10-24 19:04:57", "2013-10-14 7:02:06", "2013-10-24 10:03:57"};

    SearchedDevicesAdapter(SearchDevicesActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.devIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the displayed string, including any added marker.
        return activity.devIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Rows are inflated with a null parent and not attached; a recycled view is reused and
            // only its text is reset.
            view = LayoutInflater.from(activity).inflate(
                    R.layout.searched_dev_item, null, false);
        }
        TextView devIdView = (TextView) view.findViewById(R.id.devId_in_list);
        devIdView.setText(activity.devIds.get(position));
        return view;
    }
}
