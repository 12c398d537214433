package com.garnorex.ble.library.utils;

import android.content.Context;
import android.util.Log;

/**
 * Uncaught-exception handler for the app: logs the crash with its thread, then hands it on to the
 * handler that was the default before init, so the platform still ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        // Captured at construction. Calling init twice chains a CrashHandler behind another, so
        // each crash is logged twice.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName() + " of " + context.getPackageName(), ex);
        // With no earlier default handler, the crash is only logged and nothing here ends the
        // process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
