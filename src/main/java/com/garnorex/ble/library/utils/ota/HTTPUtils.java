package com.garnorex.ble.library.utils.ota;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Volley GET requests; one request queue on the application context serves every call.
 */
public class HTTPUtils {
    private static RequestQueue requestQueue;

    /**
     * The response body arrives as a String in listener.onResponse, failures in
     * listener.onErrorResponse, both on the main thread.
     */
    public static void get(Context context, String url, VolleyListener listener) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // The one listener serves as both the success and the error callback of the StringRequest.
        requestQueue.add(new StringRequest(Request.Method.GET, url, listener, listener));
    }
}
