/*
 * Reports a click or long click on a view with its position.
 */
package com.garnorex.bluetooth.listener;

import android.view.View;

public interface ClickListener {

    void onClicked(View v, int position);

    boolean onLongClicked(View v, int position);
}
