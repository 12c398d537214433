/*
 * Hosts the device-management screens for the mesh devices from DeviceMange: a device list, adding
 * a device, controlling one device, and its rename, room, remote and binding screens, shown one at
 * a time as fragments. Each open method creates its fragment on first use, sets the title, the
 * right image button, the right text button and the remote tab bar, then swaps the fragment in
 * through replaceViewFragment. selectedDevice is the state these screens share. A local broadcast
 * receiver, registered in onStart and removed in onDestroy, re-reads that device when a
 * notification arrives and refreshes or leaves the screen. Back, setting and done taps go to the
 * shown fragment.
 */
package com.garnorex.bluetooth.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.adddevice.AddDeviceSucceedFragment;
import com.garnorex.bluetooth.ui.update.UpdateBulbsActivity;

import java.util.ArrayList;

/**
 * 设备操作页面Activity
 */
public class DeviceCtrlActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RemoteCtrlFirstFragment remoteCtrlFirstFg;//第一种模式的遥控器
    private RemoteCtrlSecFragment remoteCtrlSecFg;
    private RemoteCtrlThirdFragment remoteCtrlThirdFg;
    /**
     * Whichever of group_first, group_sec or group_dauble is highlighted in the remote tab bar. It
     * is null until a remote screen is opened, and onClick clears and restores its selected state
     * around each tap.
     */
    private View currentView;
    private RemoteCtrlFragment remoteCtrlFragment;
    private RemoteSettingFragment remoteSettingFragment;//配置遥控器界面
    private DeviceListFragment listFragment;
    private AddDeviceFragment scanDeviceFragment;

    private AddDeviceSucceedFragment addDeviceSucceedFragment;
    private DeviceCtrlFragment deviceCtrlFragment;

    private SettingDeviceFragment renameFragment;
    private SelectRoomFragment selectRoomFragment;
    private BindRemoteFragment bindRemoteFragment;
    private TextView titleView;
    private TextView rightTextBtn;
    private View controller_tabbar, group_first, group_sec, group_dauble;
    private ImageView rightBtn;

    /**
     * The device the control screens act on. The receiver and onResume replace it with the
     * instance DeviceMange currently holds for the same mesh address. It becomes null once the
     * device is no longer found.
     */
    public Device selectedDevice;
    private CustomDialog alertDialog;
    private UpgradeFragment upgradeFragment;
    /**
     * True when the intent carried EXTRA_DATA=true. After the selected device is deleted, this
     * makes the dialog finish the activity instead of falling back to the device list.
     */
    public boolean isFromOther;
    /**
     * Only this one action is matched, and it is sent through LocalBroadcastManager, so broadcasts
     * from other apps never reach the receiver.
     */
    private IntentFilter intentFilter = new IntentFilter("ACTION_NOTIFICATION");
    /**
     * Reacts to device or login changes. It always updates the lost-connection layout, then
     * refreshes whatever fragment is shown, or reports that the selected device is gone.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceBroadcastAction = intent.getAction();
            Log.e("test", "收到消息推送 = " + deviceBroadcastAction);
            // The filter already limits the action, so this test only guards against a receiver
            // used with a wider filter; a null action would throw here.
            if (deviceBroadcastAction.equals("ACTION_NOTIFICATION")) {
                setLostConnectLayoutVisible(!DeviceMange.getInstance().isLogin);
                // Before the first fragment is placed there is nothing to refresh.
                if (currentViewFr == null) return;

                // The list and add screens do not depend on one selected device, so they only get
                // a plain refresh in the else branch.
                if (!(currentViewFr instanceof DeviceListFragment) && !(currentViewFr instanceof AddDeviceFragment)) {
                    if (selectedDevice != null) {
                        // Looks the device up again by mesh address so the title and fragment show
                        // the latest data; null means the device no longer exists.
                        selectedDevice = DeviceMange.getInstance().getDeviceByMesh(selectedDevice.getMeshAddress());

                        if (selectedDevice != null) {
                            titleView.setText(selectedDevice.getName());
                            ((BaseFragment) currentViewFr).deviceUpdateView();
                        } else {
                            // The message uses titleView's text, which still holds the deleted
                            // device's name because the title has not been changed yet.
                            alertDialog = CustomDialog.createErrorDialog(DeviceCtrlActivity.this,
                                    getString(R.string.tips),
                                    getString(R.string.had_deleted, titleView.getText().toString()),
                                    getString(R.string.definite_text), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                            if (isFromOther) {
                                                finish();
                                            } else {
                                                openDeviceListFg();
                                            }
                                        }
                                    }, getString(R.string.definite_text), null);
                            // The dialog cannot be dismissed with back, so the user has to tap the
                            // button that finishes the activity or opens the list.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                } else {
                    ((BaseFragment) currentViewFr).deviceUpdateView();
                }
            }
        }
    };

    /**
     * Wires the header and tab-bar clicks to onClick. It then chooses the first screen: the
     * control screen for a device passed in the intent, or else the device list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);

        controller_tabbar = findViewById(R.id.controller_tabbar);
        controller_tabbar.setVisibility(View.GONE);
        controller_tabbar.setOnClickListener(this);
        group_first = findViewById(R.id.group_first);
        group_sec = findViewById(R.id.group_sec);
        group_dauble = findViewById(R.id.group_dauble);
        group_first.setOnClickListener(this);
        group_sec.setOnClickListener(this);
        group_dauble.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);

        rightBtn = (ImageView) findViewById(R.id.setting);
        rightBtn.setOnClickListener(this);
        rightTextBtn = (TextView) findViewById(R.id.done);
        rightTextBtn.setText(R.string.save);
        rightTextBtn.setTextColor(getResources().getColor(R.color.blue_1));

        rightTextBtn.setOnClickListener(this);

        // A caller that passes a device also sets this flag; without it the activity starts on the
        // list.
        isFromOther = getIntent().getBooleanExtra("EXTRA_DATA", false);
        if (isFromOther) {
            // 先加载数据
            ArrayList<Device> arr = DeviceMange.getInstance().getAllDevices();
            // The extra is a serialized copy, so the loop below swaps it for the live object in
            // DeviceMange's list, matched with equals. If nothing matches, the copy stays in use.
            selectedDevice = (Device) getIntent().getSerializableExtra("EXTRA_POJO");

            // 实现每次刷新数据,取最新的即集合中最新的数据
            for (Device device : arr) {
                if (device.equals(selectedDevice)) {
                    selectedDevice = device;
                    break;
                }
            }

            openCtrlDeviceFg();
        } else {
            openDeviceListFg();
        }
    }

    /**
     * Shows the device list with the add icon on the right button and returns the list fragment.
     */
    public BaseFragment openDeviceListFg() {
        if (listFragment == null) {
            listFragment = new DeviceListFragment();
        }
        titleView.setText(R.string.device_manage_title);
        rightBtn.setVisibility(View.VISIBLE);
        rightTextBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);

        // 如果不是自己设备,则不能添加
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        // The right button is shown only if the logged-in user owns the current home, compared
        // ignoring case. With no current home it stays visible, because it was already made
        // visible above and is set visible again only when no user name is stored.
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }

        rightBtn.setImageResource(R.mipmap.add);
        // The class name is passed as the fragment's tag, so each screen type has one tag.
        replaceViewFragment(listFragment, listFragment.getClass().getName());
        return listFragment;
    }

    //控制设备页面
    public BaseFragment openCtrlDeviceFg() {
        //如果为遥控器
        if (selectedDevice.getDeviceType() == ConstantDeviceType.Remote_control || selectedDevice.getDeviceType() == ConstantDeviceType.Remote_control2) {
            // Remote controls skip the generic control fragment and open the first remote tab. The
            // old tab is cleared first because openRemoteCtrlFirstFg marks group_first as
            // selected.
            if (currentView != null) {
                currentView.setSelected(false);
            }
            return openRemoteCtrlFirstFg();
        }

        // Each fragment field is created once and then reused, so a screen keeps its fragment
        // instance across later visits.
        if (deviceCtrlFragment == null) {
            deviceCtrlFragment = new DeviceCtrlFragment();
        }

        titleView.setText(selectedDevice.getName());
        rightBtn.setVisibility(View.VISIBLE);
        rightTextBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);

        // 如果不是自己设备,则隐藏右侧按钮
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }

        rightBtn.setImageResource(R.mipmap.setting);
        replaceViewFragment(deviceCtrlFragment, deviceCtrlFragment.getClass().getName());
        return deviceCtrlFragment;
    }

    /**
     * Shows the scan screen with both right buttons and the tab bar hidden.
     */
    public void openScanDeviceFg() {
        if (scanDeviceFragment == null) {
            scanDeviceFragment = new AddDeviceFragment();
        }
        titleView.setText(R.string.add_device);

        rightBtn.setVisibility(View.GONE);
        rightTextBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(scanDeviceFragment, scanDeviceFragment.getClass().getName());

    }

    /**
     * Only swaps the fragment; the title and buttons stay as the previous screen left them.
     */
    public void openAddSuccFg() {
        if (addDeviceSucceedFragment == null) {
            addDeviceSucceedFragment = new AddDeviceSucceedFragment();
        }
        replaceViewFragment(addDeviceSucceedFragment, addDeviceSucceedFragment.getClass().getName());
    }

    /**
     * Opens a separate activity for the firmware update, keyed by the selected device's mesh
     * address, rather than a fragment here.
     */
    public void openUpgradeFg() {
        startActivity(new Intent(this, UpdateBulbsActivity.class).putExtra("Light_MeshAddress",selectedDevice.getMeshAddress()));
    }

    /**
     * Shows the room picker with the Save text button, which onClick routes to this fragment's
     * doneClick.
     */
    public void openSelectRoom() {
        if (selectRoomFragment == null) {
            selectRoomFragment = new SelectRoomFragment();
        }
        titleView.setText(selectedDevice.getName());

        rightTextBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(selectRoomFragment, selectRoomFragment.getClass().getName());
    }

    /**
     * Shows the device settings fragment with no right-side buttons.
     */
    public void openRenameFg() {
        if (renameFragment == null) {
            renameFragment = new SettingDeviceFragment();
        }
        titleView.setText(selectedDevice.getName());

        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(renameFragment, renameFragment.getClass().getName());
    }


    /**
     * Shows the remote configuration fragment with no right-side buttons.
     */
    public void openRemoteSettingFg() {
        if (remoteSettingFragment == null) {
            remoteSettingFragment = new RemoteSettingFragment();
        }
        titleView.setText(selectedDevice.getName());

        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(remoteSettingFragment, remoteSettingFragment.getClass().getName());
    }

    /**
     * Same layout as the numbered remote tabs, with the tab bar visible, but it does not change
     * which tab is highlighted.
     */
    public RemoteCtrlFragment openRemoteCtrlFg() {
        if (remoteCtrlFragment == null) {
            remoteCtrlFragment = new RemoteCtrlFragment();
        }
        titleView.setText(selectedDevice.getName());

        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        // The tab bar stays visible on every remote screen so the user can switch modes.
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);

        // 如果不是自己设备,则隐藏右侧按钮
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }

        replaceViewFragment(remoteCtrlFragment, remoteCtrlFragment.getClass().getName());
        return remoteCtrlFragment;
    }

    /**
     * First remote tab. Apart from the fragment, it matches openRemoteCtrlSecFg and
     * openRemoteCtrlThirdFg: the owner-gated setting button, the visible tab bar and marking its
     * own tab as currentView.
     */
    public RemoteCtrlFirstFragment openRemoteCtrlFirstFg() {
        if (remoteCtrlFirstFg == null) {
            remoteCtrlFirstFg = new RemoteCtrlFirstFragment();
        }
        titleView.setText(selectedDevice.getName());

        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);

        // 如果不是自己设备,则隐藏右侧按钮
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }

        // Records the tab as current so the next onClick or openCtrlDeviceFg can clear its
        // highlight.
        currentView = group_first;
        currentView.setSelected(true);
        replaceViewFragment(remoteCtrlFirstFg, remoteCtrlFirstFg.getClass().getName());
        return remoteCtrlFirstFg;
    }

    /**
     * Second remote tab, highlighted through group_sec.
     */
    public RemoteCtrlSecFragment openRemoteCtrlSecFg() {
        if (remoteCtrlSecFg == null) {
            remoteCtrlSecFg = new RemoteCtrlSecFragment();
        }
        titleView.setText(selectedDevice.getName());

        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);

        // 如果不是自己设备,则隐藏右侧按钮
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }

        currentView = group_sec;
        currentView.setSelected(true);
        replaceViewFragment(remoteCtrlSecFg, remoteCtrlSecFg.getClass().getName());
        return remoteCtrlSecFg;
    }

    /**
     * Third remote tab, highlighted through group_dauble.
     */
    public RemoteCtrlThirdFragment openRemoteCtrlThirdFg() {
        if (remoteCtrlThirdFg == null) {
            remoteCtrlThirdFg = new RemoteCtrlThirdFragment();
        }
        titleView.setText(selectedDevice.getName());

        rightTextBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.mipmap.setting);
        // 如果不是自己设备,则隐藏右侧按钮
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }

        currentView = group_dauble;
        currentView.setSelected(true);
        replaceViewFragment(remoteCtrlThirdFg, remoteCtrlThirdFg.getClass().getName());
        return remoteCtrlThirdFg;
    }

    /**
     * Shows the key-binding screen with the Save text button and no tab bar.
     */
    public void openBindRemoteFg() {
        if (bindRemoteFragment == null) {
            bindRemoteFragment = new BindRemoteFragment();
        }
        // Refreshes the fragment's device view before it is swapped in, including when an existing
        // instance is reused.
        bindRemoteFragment.updateDeviceView();
        titleView.setText(R.string.bind_2_key);

        rightBtn.setVisibility(View.GONE);
        rightTextBtn.setVisibility(View.VISIBLE);
        controller_tabbar.setVisibility(View.GONE);
        replaceViewFragment(bindRemoteFragment, bindRemoteFragment.getClass().getName());
    }

    /**
     * Starts auto-connect and registers the receiver each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MainActivity.autoConnect();
        LocalBroadcastManager.getInstance(DeviceCtrlActivity.this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Re-checks the selected device after returning from another screen. If it is gone, or was
     * never set, the device list opens unless it is already shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("jdoe", "onResume selectedDevice = " + selectedDevice + "  currentViewFr = " + currentViewFr);
        if (selectedDevice != null) {
            // Example: a device deleted while UpdateBulbsActivity was open is no longer found by
            // mesh address, so this returns to the list instead of showing a stale title.
            if (DeviceMange.getInstance().getDeviceByMesh(selectedDevice.getMeshAddress()) == null && !(currentViewFr instanceof DeviceListFragment)) {
                openDeviceListFg();
            } else {
                titleView.setText(selectedDevice.getName());
            }
        } else {
            if (selectedDevice == null && !(currentViewFr instanceof DeviceListFragment)) {
                openDeviceListFg();
            }
        }
        // When the mesh session is not logged in, the lost-connection layout is shown. The
        // receiver above shows or hides it as the login state changes.
        if (!DeviceMange.getInstance().isLogin) {
            setLostConnectLayoutVisible(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The hardware back key is consumed (true) and handed to the shown fragment, so each fragment
     * decides whether to go back a screen or leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((BaseFragment) currentViewFr).back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tab taps switch remote modes; setting and done go to the fragment's doneClick, and back goes
     * to its back method.
     */
    @Override
    public void onClick(View v) {
        // Example: with group_first highlighted, tapping group_sec clears group_first,
        // openRemoteCtrlSecFg makes group_sec current, and the final step highlights group_sec.
        if (currentView != null) {
            currentView.setSelected(false);
        }
        switch (v.getId()) {
            case R.id.group_first:
                openRemoteCtrlFirstFg();
                break;
            case R.id.group_sec:
                openRemoteCtrlSecFg();
                break;
            case R.id.group_dauble:
                openRemoteCtrlThirdFg();
                break;
            // The image button and the text button share one handler; the fragment can tell them
            // apart by the view it receives.
            case R.id.setting:
            case R.id.done:
                ((BaseFragment) currentViewFr).doneClick(v);
                break;
            case R.id.back:
                ((BaseFragment) currentViewFr).back();
                break;
            default:
                break;
        }
        // Restores the highlight on a non-tab tap, and on a tab tap sets it on the newly chosen
        // tab.
        if (currentView != null) {
            currentView.setSelected(true);
        }
    }

    /**
     * Does nothing unless the selected device is one of the two remote-control types. Otherwise it
     * passes the mesh address and a type flag of true to RemoteSettingActivity.
     */
    public void openRemoteSettingAct(){
        if (selectedDevice.getDeviceType() == ConstantDeviceType.Remote_control || selectedDevice.getDeviceType() == ConstantDeviceType.Remote_control2) {
            Intent intent = new Intent(this, RemoteSettingActivity.class);
            intent.putExtra("device-mesh", selectedDevice.getMeshAddress());
            intent.putExtra("type",true);
            startActivity(intent);
        }
    }

    /**
     * Removes the receiver registered in onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(DeviceCtrlActivity.this).unregisterReceiver(receiver);
    }

}
