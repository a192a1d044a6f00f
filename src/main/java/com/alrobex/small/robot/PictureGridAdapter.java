/*
 * The BaseAdapter behind PictureManagerActivity's grid. Count, item and view all index into the
 * paths list, and names gives the caption at the same position. getView reuses a view the grid
 * passes back and inflates and tags a new cell only when that view is null.
 */
package com.alrobex.small.robot;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One grid cell (picture_item) per image file: the picture and its name, looked up once per cell
 * through its DeviceItemViewHolder tag. names and paths keep the same order and size.
 */
class PictureGridAdapter extends BaseAdapter {
	final List names;
	final List paths;
	final PictureManagerActivity activity;

	PictureGridAdapter(List names, List paths, PictureManagerActivity activity) {
		super();
		this.names = names;
		this.paths = paths;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// attachToRoot is false because the grid adds the returned cell itself.
			view = LayoutInflater.from(activity).inflate(R.layout.picture_item, parent, false);
			DeviceItemViewHolder holder = new DeviceItemViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.picture_image);
			holder.title = (TextView) view.findViewById(R.id.picture_name);
			view.setTag(holder);
		}
		DeviceItemViewHolder holder = (DeviceItemViewHolder) view.getTag();
		// The whole file is decoded on every bind, for recycled and new cells alike, so scrolling
		// back reads it from disk again.
		holder.icon.setImageBitmap(BitmapFactory.decodeFile((String) paths.get(position)));
		holder.title.setText((String) names.get(position));
		return view;
	}
}
