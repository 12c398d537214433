// Stand-in for the vendor's IoT SDK class XTUtils (not served by any registry): only the members the tree calls.
package io.xlink.wifi.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XTUtils {

    /** The application Context handed to the SDK (XlinkAgent.init); the app reads it too. */
    public static Context mContext;

    /** One worker thread, so work posted to it runs in order. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postToWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    /**
     * The byte as 8 binary digits, most significant first: 0x35 gives "00110101".
     */
    public static String getBinString(byte b) {
        return String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
    }
}
