package com.garnorex.ble.library.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;

import org.apache.http.Header;

import java.util.Map;

/**
 * Keeps the cloud access token fresh while the user is logged in: from its start it renews the
 * token with {@link #refreshToken} and again halfway through each new token's lifetime, storing the
 * new token where BaseApplication.getAccessToken() reads it. Stopped on logout and forced re-login.
 */
public class RefreshTokenService extends Service {

    /** Set from the login answer before the service is started. */
    public static String refreshToken;
    /**
     * One minute between retries after a failed renewal.
     */
    private static final int RETRY_DELAY = 60 * 1000;

    /**
     * Created with the service on the main thread, so renew and its reschedules run on the main
     * looper.
     */
    private final Handler handler = new Handler();
    private boolean running;

    private final Runnable renew = new Runnable() {
        @Override
        public void run() {
            HttpAgent.Instance().refreshToken(refreshToken, new HttpAgent.ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> result) {
                    // A reply that arrives after onDestroy stores nothing and schedules no further
                    // renewal.
                    if (!running) {
                        return;
                    }
                    // Each answer replaces the refresh token, and the next renewal sends the new
                    // one.
                    refreshToken = result.get("refresh_token");
                    SharedPreferencesUtil.keepShared("access_token", result.get("access_token"));
                    BaseApplication.getApp().setAccessToken(result.get("access_token"));
                    // Half the lifetime; for example, expire_in 7200 gives 3,600,000 ms, so the
                    // next renewal comes after one hour.
                    handler.postDelayed(renew, Integer.parseInt(result.get("expire_in")) * 1000 / 2);
                }

                @Override
                public void onError(Header[] headers, HttpAgent.Error error) {
                    if (running) {
                        handler.postDelayed(renew, RETRY_DELAY);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        handler.post(renew);
    }

    @Override
    public void onDestroy() {
        running = false;
        // Removes only pending runs; a request already in flight is stopped by the running check.
        handler.removeCallbacks(renew);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
