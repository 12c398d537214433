package com.garnorex.ble.library.utils.ota;

import com.android.volley.Response;

/**
 * Use Volley as request;
 */

public interface VolleyListener extends  Response.Listener<String>, Response.ErrorListener{
}
