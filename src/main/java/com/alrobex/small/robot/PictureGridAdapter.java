package com.alrobex.small.robot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One grid cell (picture_item) per image file: the picture, decoded scaled down, and its name.
 * names and paths keep the same order and size.
 */
class PictureGridAdapter extends BaseAdapter {
	/** Cells are about this many pixels wide; bigger pictures are decoded at 1/2, 1/4, ... */
	private static final int CELL_SIZE = 160;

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
			view = LayoutInflater.from(activity).inflate(R.layout.picture_item, parent, false);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.picture_image);
		TextView nameView = (TextView) view.findViewById(R.id.picture_name);
		imageView.setImageBitmap(decodeScaled((String) paths.get(position)));
		nameView.setText((String) names.get(position));
		return view;
	}

	/**
	 * Reads the size first, then decodes with the largest power-of-two inSampleSize that keeps
	 * both sides at least CELL_SIZE; e.g. 640x480 is decoded at 1/2 (320x240).
	 */
	private static Bitmap decodeScaled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= CELL_SIZE && opts.outHeight / (sample * 2) >= CELL_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
