// Stand-in for the crash-report SDK's entry class (Fabric), which no registry here serves:
// with() starts the given kits for the application.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        // Starts the kits on every call, unlike Fabric, whose with() sets up only on the first
        // call.
        for (Crashlytics kit : kits)
            kit.start(context.getApplicationContext());
    }
}
