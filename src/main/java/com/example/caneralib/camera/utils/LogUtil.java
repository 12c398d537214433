/*
 * Wraps android.util.Log so that each method writes to the log only while the class-wide isDebug
 * flag is true. Otherwise every call returns without output.
 */
package com.example.caneralib.camera.utils;

import android.util.Log;

public class LogUtil {
	
	private static boolean isDebug = false;

    public static void debugLog(String tag,String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void warnLog(String tag, String msg, Exception e) {
        if (isDebug) {
            Log.w(tag, msg);
            e.printStackTrace();
        }
    }

    public static void warnLog(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    /**
     * Unlike the three-argument overload, this logs only the exception's message and prints no
     * stack trace.
     */
    public static void warnLog(String tag, Exception e) {
        if (isDebug) {
            Log.w(tag, e.getMessage());
        }
    }

    public static void errorLog(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }
}
