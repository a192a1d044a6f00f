/*
 * A single shared instance that must be installed with init before it can write, because
 * uncaughtException uses the stored context. The log is written and closed first, and then the
 * exception is passed on.
 */
package com.obnotix;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes each uncaught exception to crash-<time>.log in the app's files folder, then hands it
 * on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // Skipping the swap when this handler is already the default keeps a second init from
        // making previousHandler point at itself, which would hand each exception back here
        // forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        long time = System.currentTimeMillis();
        File file = new File(context.getFilesDir(), "crash-" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(new Date(time) + " in thread " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            // A failed write is only logged; the exception is still passed on below.
            Log.e("CrashHandler", "could not write " + file, e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
