// Stand-in for the crash-report SDK's crash kit (Crashlytics), which no registry here serves:
// it records uncaught exceptions in the log and hands them on to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static boolean started;

    public void start(Context context) {
        // One handler per process, however many times an activity starts the kit.
        if (started)
            return;
        started = true;
        final String app = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // Only logged here; Crashlytics itself also uploads the crash report.
                Log.e("Crashlytics", "crash in " + app + " on thread " + thread.getName(), error);
                if (previous != null)
                    previous.uncaughtException(thread, error);
            }
        });
    }
}
