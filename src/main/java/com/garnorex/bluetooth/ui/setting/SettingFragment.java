package com.garnorex.bluetooth.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.account.AccountManageActivity;
import com.garnorex.bluetooth.ui.places.ZoneShareActivity;

/**
 * The settings tab: account, my homepage, device management and home sharing.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once and returned again on later onCreateView calls, so the row state set in
     * initView stays with it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across tab switches, so it is detached from its old parent first.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_setting, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        // Every row uses this fragment as its listener; onClick tells them apart by view id.
        findViewById(R.id.setting_account_layout).setOnClickListener(this);
        findViewById(R.id.setting_homepage_layout).setOnClickListener(this);
        findViewById(R.id.setting_device_layout).setOnClickListener(this);
        View shareLayout = findViewById(R.id.setting_share_layout);
        shareLayout.setOnClickListener(this);
        // Sharing goes through the cloud account, so it is hidden in offline mode (no user name).
        if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
            // A GONE row takes no space and gets no clicks, so its listener never fires in offline
            // mode.
            shareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // An id not listed here is ignored.
        switch (v.getId()) {
            case R.id.setting_account_layout:
                startActivity(new Intent(getActivity(), AccountManageActivity.class));
                break;
            case R.id.setting_homepage_layout:
                startActivity(new Intent(getActivity(), ManageHomeActivity.class));
                break;
            // Every row opens its screen with a bare Intent and never waits for a result.
            case R.id.setting_device_layout:
                // No extras: DeviceCtrlActivity opens on the device list.
                startActivity(new Intent(getActivity(), DeviceCtrlActivity.class));
                break;
            case R.id.setting_share_layout:
                startActivity(new Intent(getActivity(), ZoneShareActivity.class));
                break;
        }
    }
}
