package com.garnorex.bluetooth.ui.setting;

import android.view.View;

import com.garnorex.bluetooth.ui.BaseFragment;

/**
 * Held by DeviceCtrlActivity.openRemoteSettingFg, which nothing calls; remotes are set up in
 * RemoteSettingActivity.
 */
public class RemoteSettingFragment extends BaseFragment {

    /**
     * Without an onCreateView override there is no view, so BaseFragment never calls these.
     */
    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }
}
