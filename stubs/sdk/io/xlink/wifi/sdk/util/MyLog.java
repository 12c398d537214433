// Stand-in for the vendor's IoT SDK class MyLog (not served by any registry): only the member the tree calls.
package io.xlink.wifi.sdk.util;

import android.util.Log;

public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
