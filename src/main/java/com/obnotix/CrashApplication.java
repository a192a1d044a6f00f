/*
 * Android application class that stores itself as a static singleton when the system runs
 * onCreate, then starts CrashHandler with the application context.
 */
package com.obnotix;

import android.app.Application;
import android.util.Log;

public class CrashApplication extends Application {
    private static CrashApplication instance;

    public static CrashApplication getInstance() {
        // If onCreate has not stored an instance yet, one is built with the constructor.
        if (instance == null) {
            Log.e("", "CrashApplicationCrashApplicationCrashApplicationCrashApplicationCrashApplicationCrashApplication");
            instance = new CrashApplication();
        }
        return instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before CrashHandler starts, so getInstance returns the system-created object from
        // then on.
        instance = this;
        Log.e("", "CrashApplicationonCreateonCreateonCreateonCreate") ;
        CrashHandler.getInstance().init(getApplicationContext());
    }
}
