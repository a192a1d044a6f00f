package com.alrobex.small.robot;

import java.util.List;

/**
 * Camera data change listener
 * 
 */
public interface CameraStateListener {
	/**
	 * Called when camera data is loaded
	 * 
	 * @param isUpdate Indicates if data was reloaded
	 * @param cameras List of camera data
	 */
	void onCamerasLoaded(boolean isUpdate, List cameras);
	/**
	 * Called when camera data changed (ex: status change)
	 */
	void onDataChanged();
}
