/*
 * A minimal Android service that only logs its lifecycle steps; onBind returns null, so clients
 * cannot bind to it and can only start it.
 */
package com.alrobex.small.robot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyBackgroudService extends Service {

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	     @Override
	     public void onCreate() { 
	         super.onCreate();
	         Log.d("MyBackgroudService", "onCreate() executed");
	     }

	     @Override
	     public int onStartCommand(Intent intent, int flags, int startId) {
	         Log.d("MyBackgroudService", "onStartCommand() executed");
	         // Start handling is left to the base class, whose default restart mode is returned.
	         return super.onStartCommand(intent, flags, startId);
	     }

	 @Override
	 public void onDestroy() {
	     super.onDestroy();
	     Log.d("MyBackgroudService", "onDestroy() executed");
	 }

}
