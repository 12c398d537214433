/*
 * Plugs app-specific hooks into the shared base application: it names the login screen and
 * forwards share-list refresh and auto-connect requests to the main activity.
 */
package com.garnorex.bluetooth;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.account.LoginActivity;

public class MyApplication extends BaseApplication {
    @Override
    protected Class<?> getLoginActivityClass() {
        return LoginActivity.class;
    }

    @Override
    protected void handleMainActivityGetShareList() {
        // The static instance is null while no main activity exists, and the refresh is then
        // skipped.
        if (MainActivity.instance != null) {
            MainActivity.instance.getShareList();
        }
    }

    @Override
    protected void handleAutoConnect() {
        MainActivity.autoConnect();
    }
}
