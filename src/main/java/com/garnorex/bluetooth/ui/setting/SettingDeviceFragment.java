/*
 * Edits the host DeviceCtrlActivity's selectedDevice: its name field, its room label, and entries
 * that open other pages or dialogs. Every navigation entry first commits the typed name through
 * setName and moves on only if the name is unchanged or accepted; an illegal name keeps the user
 * here with an error dialog. The whole page is reloaded when it is shown again, and the room label
 * is refreshed on device updates. Deleting kicks the device out, strips it from scenes and rooms,
 * removes it from DeviceMange, and then closes the host or opens the device list.
 */
package com.garnorex.bluetooth.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.telink.bluetooth.light.ConnectionStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Settings of the host's selectedDevice: name, room, icon, binding to remote keys, firmware update and
 * delete; a remote gets its remote settings screen instead of the light entries.
 */
public class SettingDeviceFragment extends BaseFragment implements View.OnClickListener {
    private EditText nameEdit;
    private TextView roomText;
    private View iconLayout, bindRemoteLayout, upgradeLayout, remoteSettingLayout, deleteBtn;
    /**
     * Kept in a field so its own OK listener can dismiss it; each failed name check replaces it.
     */
    private CustomDialog dialog;
    /**
     * Kept in a field so the confirm listener can dismiss it before deleting.
     */
    private Dialog deleteDlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_device, container, false);
    }

    @Override
    protected void initView(View view) {
        nameEdit = (EditText) findViewById(R.id.setting_device_name_edt);
        roomText = (TextView) findViewById(R.id.setting_device_room_tv);
        iconLayout = findViewById(R.id.setting_device_icon_layout);
        bindRemoteLayout = findViewById(R.id.setting_device_bind_layout);
        upgradeLayout = findViewById(R.id.setting_device_upgrade_layout);
        remoteSettingLayout = findViewById(R.id.setting_device_remote_layout);
        deleteBtn = findViewById(R.id.setting_device_delete_btn);
        findViewById(R.id.setting_device_root).setOnClickListener(this);
        findViewById(R.id.setting_device_room_layout).setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        bindRemoteLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        remoteSettingLayout.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // setData needs the widgets bound above. initData stays empty because loading happens here
        // and again whenever the page is shown.
        setData();
    }

    @Override
    protected void initData() {

    }

    private DeviceCtrlActivity getAct() {
        // Every method here reaches the device through this cast, so the page only works inside
        // DeviceCtrlActivity.
        return (DeviceCtrlActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The page is reused for whichever device is selected, so it reloads when shown again.
        if (!hidden) {
            setData();
        }
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // The name field is left alone here, so a name being typed is not overwritten.
        setRoomText();
    }

    private void setData() {
        Device device = getAct().selectedDevice;
        nameEdit.setText(device.getName());
        // Places the cursor after the last character, so typing continues the name.
        nameEdit.setSelection(nameEdit.getText().length());
        // Both remote types count as remotes. A remote hides the icon, binding, upgrade and delete
        // entries and shows only the remote settings entry.
        boolean isRemote = device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2;
        iconLayout.setVisibility(isRemote ? View.GONE : View.VISIBLE);
        bindRemoteLayout.setVisibility(isRemote ? View.GONE : View.VISIBLE);
        upgradeLayout.setVisibility(isRemote ? View.GONE : View.VISIBLE);
        deleteBtn.setVisibility(isRemote ? View.GONE : View.VISIBLE);
        remoteSettingLayout.setVisibility(isRemote ? View.VISIBLE : View.GONE);
        setRoomText();
    }

    private void setRoomText() {
        // Any group id with no matching room shows the no_allot text.
        Room room = RoomManage.getInstance().getRoomById(getAct().selectedDevice.getGroupId());
        if (room != null) {
            roomText.setText(room.name);
        } else {
            roomText.setText(R.string.no_allot);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_device_root:
                // A tap on the background ignores the result of setName: an illegal name only
                // shows its dialog, and the keyboard still closes.
                setName();
                XlinkUtils.closeSoftInput(getAct());
                break;
            case R.id.setting_device_room_layout:
                // This entry and the ones below first save the name; on an illegal name the dialog
                // shows and navigation stops.
                if (setName()) {
                    getAct().openSelectRoom();
                }
                break;
            case R.id.setting_device_icon_layout:
                if (setName()) {
                    selectIcon();
                }
                break;
            case R.id.setting_device_bind_layout:
                if (setName()) {
                    // Binding needs at least one known remote control.
                    if (DeviceMange.getInstance().getRemoteControls().size() > 0) {
                        getAct().openBindRemoteFg();
                    } else {
                        XlinkUtils.shortTips(getString(R.string.add_remote_first));
                    }
                }
                break;
            case R.id.setting_device_upgrade_layout:
                if (setName()) {
                    getAct().openUpgradeFg();
                }
                break;
            case R.id.setting_device_remote_layout:
                if (setName()) {
                    getAct().openRemoteSettingAct();
                }
                break;
            case R.id.setting_device_delete_btn:
                // Delete does not save the typed name first.
                showDeleteDlg();
                break;
        }
    }

    /**
     * The picked icon is stored with the device and pushed, as the remote settings do for a remote.
     */
    private void selectIcon() {
        final Device device = getAct().selectedDevice;
        // The listener is a static field of IconActivity, so it must be set before the activity
        // starts. It captures this device, so the picked icon goes to the device selected now.
        IconActivity.listener = new IconActivity.SelectedIconListener() {
            @Override
            public void selected(Icon icon) {
                device.setIconName(icon.getName());
                // addDevice stores the changed device and the place is pushed, the same pair of
                // steps setName uses.
                DeviceMange.getInstance().addDevice(device);
                PlaceBean.Instance().pushPlace();
            }
        };
        openActivity(IconActivity.class, new Bundle());
    }

    @Override
    public boolean back() {
        // An illegal name keeps this page open; the method returns false either way.
        if (setName()) {
            getAct().openCtrlDeviceFg();
        }
        return super.back();
    }

    /**
     * Stores and pushes the typed name when it changed and is legal. The local notification lets
     * the host refresh its title from the renamed device.
     */
    private boolean setName() {
        Device device = getAct().selectedDevice;
        String name = nameEdit.getText().toString().trim();
        // The comparison is made after trimming, so a name that differs only by surrounding spaces
        // counts as unchanged and nothing is saved.
        if (name.equals(device.getName())) {
            return true;
        }
        // On an illegal name the device is left untouched, and the dialog opened by isNameLegal is
        // on screen.
        if (!isNameLegal(name)) {
            return false;
        }
        device.setName(name);
        DeviceMange.getInstance().addDevice(device);
        PlaceBean.Instance().pushPlace();
        LocalBroadcastManager.getInstance(getAct()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
        return true;
    }

    /**
     * Same rules as the remote rename: not empty, at most 30 UTF-8 bytes, not the name of another
     * device.
     */
    private boolean isNameLegal(String deviceName) {
        // 0 means no error. Each check stores the resource id of its message, and the first
        // failing check decides the message.
        int message = 0;
        if (TextUtils.isEmpty(deviceName)) {
            message = R.string.nickname_isnull;
        } else {
            int length = 0;
            try {
                // Counts bytes, not characters. For example, 10 characters of three UTF-8 bytes
                // each make 30 and pass, while 11 make 33 and fail.
                length = deviceName.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length > 30) {
                message = R.string.that_name_too_long;
            } else {
                for (Device device : DeviceMange.getInstance().getAllDevices()) {
                    // The selected device itself is skipped, so keeping its own name is no clash.
                    // TextUtils.equals is case-sensitive, so "Lamp" and "lamp" do not clash.
                    if (!device.equals(getAct().selectedDevice) && TextUtils.equals(deviceName, device.getName())) {
                        message = R.string.same_name;
                        break;
                    }
                }
            }
        }
        if (message == 0) {
            return true;
        }
        dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips),
                getString(message), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        return false;
    }

    private void showDeleteDlg() {
        final Device device = getAct().selectedDevice;
        String content = getString(R.string.sure_delete_device);
        // An offline device gets a different confirmation text, but confirming does the same
        // thing.
        if (device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            content = getString(R.string.sure_delete_offline_device);
        }
        // Cancel has a null listener; only the confirm button deletes.
        deleteDlg = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips), content, getString(R.string.canel_text),
                null, getString(R.string.definite_text), new View.OnClickListener() {
                    public void onClick(View v) {
                        deleteDlg.dismiss();
                        // The light leaves the mesh (an offline one cannot answer) and is removed
                        // here at once.
                        CtrlDeviceHandler.kickOut(device);
                        deleteDeviceFromRoomAndScene(device);
                    }
                });
        deleteDlg.show();
    }

    /**
     * Removes the device by mesh address from every scene and room, then from DeviceMange (which
     * pushes the place), and leaves the device pages.
     */
    private void deleteDeviceFromRoomAndScene(Device device) {
        // Matches are collected first and removed after the inner loop, so a scene's list is never
        // changed while it is being iterated.
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            Scene scene = SceneManage.getInstance().get(i);
            ArrayList<SceneDevice> tempDevice = new ArrayList<>();
            for (SceneDevice sceneDevice : scene.getDeviceIdList()) {
                if (sceneDevice.getDeviceMeshId() == device.getMeshAddress()) {
                    tempDevice.add(sceneDevice);
                }
            }
            scene.getDeviceIdList().removeAll(tempDevice);
        }
        // Scenes are saved once after all of them are cleaned, and rooms are handled the same way
        // below.
        SceneManage.getInstance().saveScene();
        for (int i = 0; i < RoomManage.getInstance().size(); i++) {
            // Removal goes through every room by mesh address, not only the room named by the
            // device's group id.
            RoomManage.getInstance().get(i).removeDeviceById(device.getMeshAddress());
        }
        RoomManage.getInstance().saveRooms();
        // The device is removed last, once no scene or room refers to it.
        DeviceMange.getInstance().removeDevice(device);
        // isFromOther decides the exit: the host closes, or it shows the device list instead.
        if (getAct().isFromOther) {
            getAct().finish();
        } else {
            getAct().openDeviceListFg();
        }
    }
}
