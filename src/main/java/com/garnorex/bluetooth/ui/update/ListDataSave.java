package com.garnorex.bluetooth.ui.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in a preferences file of their own. A flag never written reads as true, so a
 * first-run flag holds until it is set to false.
 */
public class ListDataSave {
    private SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public boolean getDataBoolean(String key) {
        return preferences.getBoolean(key, true);
    }

    public void setDataBoolean(String key, boolean value) {
        // commit writes before it returns, so a flag set here is on disk when the next screen
        // reads it.
        preferences.edit().putBoolean(key, value).commit();
    }
}
