package com.garnorex.bluetooth.ui.setting;

import android.support.v4.app.Fragment;

/**
 * Type of an unused DeviceCtrlActivity field; the firmware update is UpdateBulbsActivity.
 */
public class UpgradeFragment extends Fragment {
}
