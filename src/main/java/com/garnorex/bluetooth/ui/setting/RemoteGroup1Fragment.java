/*
 * Runs the settings page for one remote control held by RemoteSettingActivity: renaming, icon
 * choice, room choice, deletion, and a room-by-device checklist whose ticks bind or unbind lights
 * to the remote's mesh groups. initView builds the group and child lists from RoomManage and
 * DeviceMange, leaving remotes out, and hands them to SceneRoomAdapter. onResume then ticks lights
 * already bound and fills the header views. Ticking calls bindOrUnBindRemoteDevice on a worker
 * thread, with 300 ms pauses between mesh commands. Deleting the remote walks its bound lights
 * through a Handler chain, one light and group id at a time, moving on after a matching group
 * report or a timeout.
 */
package com.garnorex.bluetooth.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.bean.CheckInterface;
import com.garnorex.ble.library.bean.ChildInfo;
import com.garnorex.ble.library.bean.CloudRoom;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.GroupInfo;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.RemoteManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.SceneRoomAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's check callback (CheckGroup, CheckChild) and as the listener for group
 * reports from the mesh. It reads the remote being edited and its three group ids from the hosting
 * RemoteSettingActivity through getAct().
 */
public class RemoteGroup1Fragment extends BaseFragment implements View.OnClickListener, CheckInterface, EventListener<String> {

    /**
     * Room id stored in deviceMeshMap for devices shown under the "other" group. initDeviceStatus
     * tests roomId == 0 to find that group, so the two agree only while this value stays 0.
     */
    public static int WITHOUT_ROOM = 0;
    private EditText rename_text;
    /**
     * Light that the delete chain is currently waiting on; performed compares each group report's
     * source against its mesh address.
     */
    private Device currentDevice;
    private TextView remote_set_room_1;
    private ImageView device_icon;
    private Button delete_device_btn_1;
    private boolean isNameLegal = true;
    private Dialog deleteDlg;
    private RoomManage rooms;
    private ArrayList<CloudRoom> roomsCloud;
    private Dialog deletingDialog;
    /**
     * Set by showDeleteDlg from the device type and read again inside its confirm click.
     */
    boolean isRemote = false;

    private ExpandableListView expandableListView;
    private SceneRoomAdapter sceneRoomAdapter;
    /**
     * One entry per room, in RoomManage order, followed by the "other" group last; each id is the
     * position as a string, and childs is keyed by that id.
     */
    private ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
    private Map<String, ArrayList<ChildInfo>> childs = new HashMap<String, ArrayList<ChildInfo>>();
    private Dialog progressDialog;
    private View rootView;
    private CustomDialog dialog;

    /**
     * Maps a light's mesh address to a ChildInfo that also carries its room id, so
     * initDeviceStatus can find which group a bound light sits in.
     */
    private Map<Integer, ChildInfo> deviceMeshMap = new HashMap<Integer, ChildInfo>();

    /**
     * Chooses in closeScreens whether only the host activity closes, or every open
     * DeviceCtrlActivity closes as well.
     */
    public void setDeviceCtrl(boolean deviceCtrl) {
        isDeviceCtrl = deviceCtrl;
    }

    private boolean isDeviceCtrl;

    /**
     * initDeviceStatus runs first so the adapter's ticks are set before the header views are
     * refreshed. The group listener is registered only while the fragment is resumed; reports
     * arriving while it is paused leave the delete chain to its timeout.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDeviceStatus();
        setViewState();
        MyApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getApp().removeEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * initValue must run before the adapter is built, because the adapter is given the groups and
     * childs collections it fills. The list height is set by hand from measured rows and is
     * recomputed on every expand or collapse, since only expanded groups add the height of their
     * children.
     */
    @Override
    protected void initView(View view) {
        initValue();
        rename_text = (EditText) view.findViewById(R.id.remote_rename_edt_1);
        device_icon = (ImageView) view.findViewById(R.id.device_icon_1);
        device_icon.setOnClickListener(this);
        rootView = view.findViewById(R.id.root_view_1);
        rootView.setOnClickListener(this);
        remote_set_room_1 = (TextView) view.findViewById(R.id.remote_set_room_1);
        remote_set_room_1.setOnClickListener(this);
        delete_device_btn_1 = (Button) view.findViewById(R.id.delete_device_btn_1);
        delete_device_btn_1.setOnClickListener(this);

        expandableListView = (ExpandableListView) view.findViewById(R.id.remote_group1_setting_list_1);
        sceneRoomAdapter = new SceneRoomAdapter(groups, childs, getActivity());
        sceneRoomAdapter.setCheckInterface(this);
        expandableListView.setAdapter(sceneRoomAdapter);
        setListViewHeightBasedOnChildren(expandableListView);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                setListViewHeightBasedOnChildren(expandableListView);
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                setListViewHeightBasedOnChildren(expandableListView);
            }
        });
    }


    /**
     * Adds one group per room with its non-remote lights, then one "other" group with lights whose
     * group id is zero or below. Example: two rooms give group ids "0" and "1", and "other" gets
     * "2". Child ids restart at 0 in each group.
     */
    private void initValue() {
        rooms = RoomManage.getInstance();
        // Captured before the loop, so the "other" group lands at index size, which is the same
        // position initDeviceStatus reaches through rooms.size().
        int size = rooms.size();
        roomsCloud = RoomManage.getInstance().getCloudRoom();
        for (int i = 0; i < rooms.size(); i++) {
            groups.add(new GroupInfo(i + "", rooms.get(i).name));
            int roomId = rooms.get(i).getRoomId();
            ArrayList<Device> devicesList = getDeviceByRoomId(roomId);
            devicesList = filterRemote(devicesList);

            ArrayList<ChildInfo> childdevices = new ArrayList<>();
            for (int j = 0; j < devicesList.size(); j++) {
                childdevices.add(new ChildInfo(j + "", devicesList.get(j).getName(), devicesList.get(j).getMeshAddress()));
                // The map gets its own ChildInfo carrying the room id; a light that appears again
                // under the same mesh address replaces the earlier entry.
                deviceMeshMap.put(devicesList.get(j).getMeshAddress(), new ChildInfo(j + "", devicesList.get(j).getName(), devicesList.get(j).getMeshAddress(), roomId));
            }
            childs.put(groups.get(i).getId(), childdevices);
        }
        groups.add(new GroupInfo(size + "", getString(R.string.other_group)));
        ArrayList<Device> otherDevicesList = getOtherDevice();
        otherDevicesList = filterRemote(otherDevicesList);
        ArrayList<ChildInfo> childdevices = new ArrayList<>();
        for (int i = 0; i < otherDevicesList.size(); i++) {
            childdevices.add(new ChildInfo(i + "", otherDevicesList.get(i).getName(), otherDevicesList.get(i).getMeshAddress()));
            deviceMeshMap.put(otherDevicesList.get(i).getMeshAddress(), new ChildInfo(i + "", otherDevicesList.get(i).getName(), otherDevicesList.get(i).getMeshAddress(), WITHOUT_ROOM));
        }
        childs.put(groups.get(size).getId(), childdevices);
    }

    /**
     * Returns the trimmed text, or null before initView has found the field.
     */
    public String getCurrentEditName() {
        if (rename_text != null) {
            return rename_text.getText().toString().trim();
        }
        return null;
    }

    public void setCurrentEditName(String currentName) {
        if (rename_text != null) {
            rename_text.setText(currentName);
        }
    }

    /**
     * Looks the room up by the device's group id; when no room matches, the label shows the
     * not-allotted text.
     */
    public void refreshSelectRoom() {
        if (remote_set_room_1 != null) {
            Room room = RoomManage.getInstance().getRoomById(getAct().device.getGroupId());
            if (room != null) {
                remote_set_room_1.setText(room.name);
            } else {
                remote_set_room_1.setText(R.string.no_allot);
            }
        }
    }

    /**
     * Removes both remote types from the given list in place and returns that same list, which is
     * why callers reassign the result.
     */
    private ArrayList<Device> filterRemote(ArrayList<Device> devices) {
        ArrayList<Device> remotes = new ArrayList<>();
        for (Device device : devices) {
            if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
                remotes.add(device);
            }
        }
        devices.removeAll(remotes);
        return devices;
    }

    /**
     * Keeps only devices whose group id equals roomId exactly.
     */
    private ArrayList<Device> getDeviceByRoomId(int roomId) {
        ArrayList<Device> devices = new ArrayList<>();
        ArrayList<Device> allDevices = DeviceMange.getInstance().getAllDevices();
        for (int i = 0; i < allDevices.size(); i++) {
            if (allDevices.get(i).getGroupId() == roomId) {
                devices.add(allDevices.get(i));
            }
        }
        return devices;
    }

    /**
     * A group id of zero or below counts as having no room.
     */
    private ArrayList<Device> getOtherDevice() {
        ArrayList<Device> otherDevice = new ArrayList<>();
        ArrayList<Device> allDevices = DeviceMange.getInstance().getAllDevices();
        for (Device device : allDevices) {
            int roomId = device.getGroupId();
            if (roomId <= 0) {
                otherDevice.add(device);
            }
        }
        return otherDevice;
    }

    /**
     * Places the cursor after the last character, using length 0 when the name is empty, and shows
     * the icon's "on" image from IconManage.
     */
    private void setViewState() {
        rename_text.setText(getAct().device.getName());
        int nameLength = TextUtils.isEmpty(getAct().device.getName()) ? 0 : getAct().device.getName().length();
        rename_text.setSelection(nameLength);
        device_icon.setImageResource(IconManage.getInstance().getIconByName(getAct().device.getIconName(), getAct().device).getStatusOn());

        refreshSelectRoom();
    }


    /**
     * Runs three checks in order, and each failure shows an error dialog and returns false: an
     * empty name, more than 30 UTF-8 bytes, and a name that matches any other device. Example: ten
     * 3-byte characters make 30 bytes and pass, while eleven make 33 and fail. The duplicate check
     * reads the edit text as typed, untrimmed.
     */
    private boolean isNameLegal(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips),
                    getString(R.string.nickname_isnull), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            return false;
        } else {
            int length = 0;
            try {
                // If the encoding lookup threw, length would stay 0 and the size check would pass.
                length = deviceName.getBytes("UTF-8").length;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length > 30) {
                dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips),
                        getString(R.string.that_name_too_long), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return false;
            } else {
                for (int i = 0; i < DeviceMange.getInstance().getAllDevices().size(); i++) {
                    Device device = DeviceMange.getInstance().getAllDevices().get(i);
                    if (!device.equals(getAct().device)) {
                        if (TextUtils.equals(rename_text.getText().toString(), device.getName())) {
                            dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips),
                                    getString(R.string.same_name), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                            return false;
                        }
                    }

                }
                return true;
            }
        }

    }

    /**
     * A remote keeps the default text, an offline non-remote device gets the offline text, and any
     * other device keeps the default. Confirming first sends kickOut, then branches on isRemote.
     */
    private void showDeleteDlg() {
        String content = getString(R.string.sure_delete_remote);
        if (getAct().device.getDeviceType() == ConstantDeviceType.Remote_control || getAct().device.getDeviceType() == ConstantDeviceType.Remote_control2) {
            isRemote = true;
        } else {
            isRemote = false;
        }
        if (!isRemote) {
            if (getAct().device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                content = getString(R.string.sure_delete_offline_device);
            }
        }
        deleteDlg = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips),
                content, getString(R.string.canel_text), null,
                getString(R.string.definite_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CtrlDeviceHandler.kickOut(getAct().device);
                        deleteDlg.dismiss();
                        if (isRemote) {
                            progressDialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.loading));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // Gathers the lights bound under the remote's first group and appends
                            // those bound under its second, while the remote is still registered
                            // in RemoteManage.
                            deleteBindDevice = RemoteManage.getInstance().getBindFirst(getAct().device.getMeshAddress());
                            if (deleteBindDevice == null) {
                                deleteBindDevice = RemoteManage.getInstance().getBindSec(getAct().device.getMeshAddress());
                            } else {
                                ArrayList<Device> secondBindDevice = RemoteManage.getInstance().getBindSec(getAct().device.getMeshAddress());
                                if (secondBindDevice != null && secondBindDevice.size() > 0) {
                                    deleteBindDevice.addAll(secondBindDevice);
                                }
                            }

                            DeviceMange.getInstance().removeDevice(getAct().device);
                            RemoteManage.getInstance().removeRemote(getAct().device);
                            // With bound lights, the chain starts at index 0 with groupId_first;
                            // with none, the screen closes at once.
                            if (deleteBindDevice != null && deleteBindDevice.size() > 0) {
                                Message msg = new Message();
                                msg.what = DELETE_ROOM;
                                msg.arg1 = 0;
                                msg.arg2 = getAct().groupId_first;
                                handler.sendMessageDelayed(msg, 0);
                            } else {
                                progressDialog.dismiss();
                                closeScreens();
                            }

                        } else {
                            // An offline device is removed from scenes, rooms and the device list
                            // right away; an online one only gets a waiting dialog here.
                            if (getAct().device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                                deleteDeviceFromRoomAndScene(getAct().device);
                            } else {
                                deletingDialog = CustomDialog.createProgressDialog(getAct(),
                                        getString(R.string.waiting));
                                deletingDialog.setCancelable(false);
                                deletingDialog.show();
                            }
                        }
                    }
                });
        deleteDlg.show();
    }

    /**
     * Collects the matching SceneDevice entries first and removes them afterwards, so the scene's
     * list is not changed while it is being indexed. Scenes and rooms are each saved before the
     * device itself is removed.
     */
    private void deleteDeviceFromRoomAndScene(Device device) {
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            Scene scene = SceneManage.getInstance().get(i);
            ArrayList<SceneDevice> tempDevice = new ArrayList<SceneDevice>();
            for (int j = 0; j < scene.getDeviceIdList().size(); j++) {
                if (scene.getDeviceIdList().get(j).getDeviceMeshId() == device.getMeshAddress()) {
                    tempDevice.add(scene.getDeviceIdList().get(j));
                }
            }
            if (!tempDevice.isEmpty()) {
                scene.getDeviceIdList().removeAll(tempDevice);
            }
        }
        SceneManage.getInstance().saveScene();
        for (int i = 0; i < RoomManage.getInstance().size(); i++) {
            RoomManage.getInstance().get(i).removeDeviceById(device.getMeshAddress());
        }
        RoomManage.getInstance().saveRooms();
        DeviceMange.getInstance().removeDevice(device);
        closeScreens();
    }

    /**
     * Both branches finish the host. When the page was not opened from device control, every
     * DeviceCtrlActivity in BaseApplication's activity list is finished too.
     */
    private void closeScreens() {
        if (isDeviceCtrl) {
            getAct().finish();
        } else {
            getAct().finish();

            ArrayList<Activity> allActivity = BaseApplication.getAllActivity();
            for (Activity activity : allActivity) {
                if (activity instanceof DeviceCtrlActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Proceeds only when the name passes. The device is then passed to addDevice and the place
     * data pushed before the page closes.
     */
    @Override
    public void doneClick(View v) {

        if (setName()) {
            DeviceMange.getInstance().addDevice(getAct().device);
            PlaceBean.Instance().pushPlace();
            getAct().finish();
        }
    }

    @Override
    public boolean back() {
        getAct().finish();
        return super.back();
    }

    /**
     * Validation runs first and shows its dialogs even when the name is unchanged. The new name is
     * stored, untrimmed, only when it differs and is legal. The validation result is returned
     * either way, so an unchanged but invalid name still blocks callers.
     */
    private boolean setName() {
        boolean isNameLegal = isNameLegal(rename_text.getText().toString().trim());
        if (getAct().device == null || !getAct().device.getName().equals(rename_text.getText()
                .toString())) {
            if (isNameLegal) {
                getAct().device.setName(rename_text.getText().toString());
                PlaceBean.Instance().pushPlace();
            }
        }
        return isNameLegal;
    }

    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_group1, container, false);
    }

    private RemoteSettingActivity getAct() {
        return (RemoteSettingActivity) getActivity();
    }

    /**
     * Tapping the background saves a legal name into the title and hides the keyboard. The icon
     * picker reports back through a static listener set before IconActivity opens. The room picker
     * opens only after the name passes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root_view_1:
                if (setName()) {
                    getAct().setTitle(rename_text.getText());
                }
                XlinkUtils.closeSoftInput(getAct());
                break;
            case R.id.device_icon_1:
                IconActivity.listener = new IconActivity.SelectedIconListener() {
                    @Override
                    public void selected(Icon icon) {
                        getAct().device.setIconName(icon.getName());
                        PlaceBean.Instance().pushPlace();
                        setViewState();
                    }
                };
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_DATA", "remote");
                openActivity(IconActivity.class, bundle);
                break;
            case R.id.remote_set_room_1:
                if (setName()) {
                    getAct().openSelectRoom();
                }
                break;
            case R.id.delete_device_btn_1:
                showDeleteDlg();
                break;
        }
    }


    /**
     * On a worker thread, every online child in the group is checked against the remote limit, and
     * each accepted one is toggled and bound or unbound. The adapter refresh and the place push
     * then run on the UI thread.
     */
    @Override
    public void CheckGroup(int groupPosition, boolean isCheck) {
        final GroupInfo groupInfo = groups.get(groupPosition);
        final ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
        progressDialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.loading));
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The looper is quit once a tip shown from this thread has had its time, so the
                // worker thread ends.
                Looper.prepare();
                for (int i = 0; i < childInfos.size(); i++) {
                    // Offline lights are skipped, so their ticks and bindings stay as they were.
                    if (DeviceMange.getInstance().getDeviceByMesh(childInfos.get(i).getMeshAddress()).getConnectionStatus() == ConnectionStatus.OFFLINE) {
                        continue;
                    }
                    int lightMeshAddress = childInfos.get(i).getMeshAddress();
                    Device device = DeviceMange.getInstance().getDeviceByMesh(lightMeshAddress);
                    int meshAddress = getAct().device.getMeshAddress();

                    boolean canCheck = checkRemoteCount(isCheck, device, meshAddress);
                    if (canCheck) {
                        childInfos.get(i).setChoosed(isCheck);
                        bindOrUnBindRemoteDevice(isCheck, childInfos.get(i));
                        try {
                            // This pause comes on top of the one inside bindOrUnBindRemoteDevice,
                            // so each accepted light takes about 600 ms.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                getAct().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sceneRoomAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                        PlaceBean.Instance().pushPlace();
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 3500);
                Looper.loop();
            }
        }).start();
    }

    /**
     * isAllSameState is taken before the change: it is true only when every child in the group
     * already has the new state. The return value reports whether the light accepted the change,
     * so the adapter can act on a refusal.
     */
    @Override
    public boolean CheckChild(final int groupPosition, final int childPosition, final boolean isCheck) {
        progressDialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.loading));
        progressDialog.setCancelable(false);

        boolean isAllSameState = true;
        GroupInfo groupInfo = groups.get(groupPosition);

        final ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
        for (ChildInfo childInfo : childInfos) {
            if (childInfo.isChoosed() != isCheck) {
                isAllSameState = false;
                break;
            }
        }
        final ChildInfo childInfo = childInfos.get(childPosition);
        int lightMeshAddress = childInfo.getMeshAddress();
        Device device = DeviceMange.getInstance().getDeviceByMesh(lightMeshAddress);
        int meshAddress = getAct().device.getMeshAddress();

        // Runs on the calling thread, so a limit toast comes from there rather than from the
        // worker.
        boolean canCheck = checkRemoteCount(isCheck, device, meshAddress);
        if (canCheck) {

            if (isAllSameState) {
                groupInfo.setChoosed(true);
                sceneRoomAdapter.getGroup(groupPosition).setChoosed(isCheck);
            } else {
                groupInfo.setChoosed(false);
                sceneRoomAdapter.getGroup(groupPosition).setChoosed(false);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        bindOrUnBindRemoteDevice(isCheck, childInfo);
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getAct().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sceneRoomAdapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        }

                    });
                    // quitSafely is called before loop, so loop handles only messages already due
                    // and then returns, ending the thread.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        } else {
            sceneRoomAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
        return canCheck;
    }

    /**
     * Checking adds the remote's address to the light's remote list unless it is already there. A
     * light already holding two other remotes is refused with a toast. Example: [5, 9] with remote
     * 12 is refused, and [5] becomes [5, 12]. Unchecking drops the address only when the light is
     * not also in the remote's second-group bind list. Unchecking always returns true.
     */
    private boolean checkRemoteCount(boolean isCheck, Device device, int meshAddress) {
        if (isCheck) {
            if (!device.getRemoteAddressList().contains(meshAddress)) {
                if (device.getRemoteAddressList().size() >= 2) {
                    Toast.makeText(getActivity(), device.getName() + getString(R.string.upper_limit_reached), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    device.getRemoteAddressList().add(meshAddress);
                }
            }
        } else {
            ArrayList<Device> secDeviceList = RemoteManage.getInstance().getBindSec(meshAddress);
            boolean isExist = false;
            if (device.getRemoteAddressList().contains(meshAddress)) {
                if (secDeviceList != null) {
                    for (Device secDevice : secDeviceList) {
                        if (secDevice.getMeshAddress() == device.getMeshAddress()) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    deleteDeviceByRemote(device, meshAddress);
                }
            }
        }
        return true;
    }

    /**
     * Removes the first entry equal to meshAddress. remove gets an Integer, so it removes by
     * value, not by index, and the break ends the loop before the iterator sees the change. A null
     * device is ignored.
     */
    private void deleteDeviceByRemote(Device device, int meshAddress) {
        if (device != null) {
            for (Integer oldMeshAddress : device.getRemoteAddressList()) {
                if (oldMeshAddress == meshAddress) {
                    device.getRemoteAddressList().remove(oldMeshAddress);
                    break;
                }
            }
        }
    }

    /**
     * Blocks with sleeps, so it is called only from worker threads. Binding adds the light to
     * groupId_first, waits 300 ms, then adds it to groupId_third, and records slots 0 and 2 in the
     * activity. Unbinding always leaves the first group, but leaves the third group and slot 2
     * only when isExistOtherGroup finds the light absent from the second-group bind list.
     */
    private void bindOrUnBindRemoteDevice(boolean isCheck, ChildInfo childInfo) {
        if (childInfo != null) {
            int lightMeshAddress = childInfo.getMeshAddress();
            Device device = DeviceMange.getInstance().getDeviceByMesh(lightMeshAddress);
            int meshAddress = getAct().device.getMeshAddress();
            if (isCheck) {

                CtrlDeviceHandler.addGroup(device, getAct().groupId_first);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CtrlDeviceHandler.addGroup(device, getAct().groupId_third);
                RemoteManage.getInstance().bindFirstGroup(device, meshAddress);
                getAct().bindDeviceGroupId(device, getAct().device, 0);
                getAct().bindDeviceGroupId(device, getAct().device, 2);
                Log.e("weiweiwei", "bindDeviceGroupId device.mesh = " + device.getMeshAddress());
                // The key joins the two addresses as decimal text; light 3 with remote 12 gives
                // "FIRST_GROUP312".
                SharedPreferencesUtil.keepShared("FIRST_GROUP" + lightMeshAddress + meshAddress, getAct().groupId_first);
            } else {

                CtrlDeviceHandler.deleteGroupAndSave(device, getAct().groupId_first);
                if (!isExistOtherGroup(device, getAct().groupId_first)) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CtrlDeviceHandler.deleteGroupAndSave(device, getAct().groupId_third);
                    getAct().unbindDeviceGroupId(device, getAct().device, 2);
                }
                RemoteManage.getInstance().unbindFirstGroup(device, meshAddress);
                getAct().unbindDeviceGroupId(device, getAct().device, 0);
                SharedPreferencesUtil.deleteValue("FIRST_GROUP" + lightMeshAddress + meshAddress);
            }
            Log.e("weichongbin", device.getMeshAddress() + "-----1------" + " device = " + device + "  isCheck = " + isCheck +
                    "  groupId_first = " + getAct().groupId_first + "getAct().groupId_third =" + getAct().groupId_third);
        }
    }


    /**
     * Given groupId_first, it searches the remote's second-group bind list; any other id searches
     * the first-group list. Membership uses Device.equals through contains.
     */
    private boolean isExistOtherGroup(Device device, int firstGroup) {
        boolean isExist = false;
        ArrayList<Device> bindDevices;
        if (firstGroup == getAct().groupId_first) {
            bindDevices = RemoteManage.getInstance().getBindSec(getAct().device.getMeshAddress());
        } else {
            bindDevices = RemoteManage.getInstance().getBindFirst(getAct().device.getMeshAddress());
        }
        if (bindDevices != null && bindDevices.contains(device)) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * For each light bound to the remote's first group, finds its room through deviceMeshMap,
     * counts the bound lights per room, and ticks the child. The group box is ticked once the
     * bound count equals that room's non-remote light count. Example: a room with 3 lights is
     * ticked when its third bound light is reached. Any exception, such as a bound light missing
     * from the map, ends the pass with no message.
     */
    private void initDeviceStatus() {
        Map<Integer, ArrayList<Device>> deviceBindMap = new HashMap<>();
        int meshAddress = getAct().device.getMeshAddress();
        try {
            ArrayList<Device> bindDevices = RemoteManage.getInstance().getBindFirst(meshAddress);
            if (bindDevices != null) {
                for (Device device : bindDevices) {
                    int deviceMesh = device.getMeshAddress();
                    ChildInfo childInfo = deviceMeshMap.get(deviceMesh);
                    int roomId = childInfo.getRoomId();
                    ArrayList<Device> deviceBindList;
                    if (deviceBindMap.containsKey(roomId)) {
                        deviceBindList = deviceBindMap.get(roomId);
                    } else {
                        deviceBindList = new ArrayList<>();
                    }
                    ArrayList<Device> deviceByRoomId;
                    if (roomId == 0) {
                        deviceByRoomId = getOtherDevice();
                    } else {
                        deviceByRoomId = getDeviceByRoomId(roomId);
                    }
                    deviceByRoomId = filterRemote(deviceByRoomId);
                    deviceBindList.add(device);
                    deviceBindMap.put(roomId, deviceBindList);
                    if (roomId == 0) {
                        // The "other" group sits after all rooms, matching the index initValue
                        // gave it.
                        int otherGroupPosition = rooms.size();
                        int otherchildPosition = childs.get(groups.get(otherGroupPosition).getId()).indexOf(childInfo);
                        if (deviceBindMap.get(roomId).size() == deviceByRoomId.size()) {
                            sceneRoomAdapter.getGroup(otherGroupPosition).setChoosed(true);
                        }
                        sceneRoomAdapter.getChild(otherGroupPosition, otherchildPosition).setChoosed(true);
                    } else {
                        Room room = RoomManage.getInstance().getRoomById(roomId);
                        int groupPosition = rooms.indexOf(room);
                        int childPosition = childs.get(groups.get(groupPosition).getId()).indexOf(childInfo);
                        if (deviceBindMap.get(roomId).size() == deviceByRoomId.size()) {
                            sceneRoomAdapter.getGroup(groupPosition).setChoosed(true);
                        }
                        sceneRoomAdapter.getChild(groupPosition, childPosition).setChoosed(true);
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. Divider
     * height is added once per gap between groups. Example: 3 groups with a 2 px divider add 4 px.
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View listgroupItem = listAdapter.getGroupView(i, true, null, listView);
                listgroupItem.measure(0, 0);
                totalHeight += listgroupItem.getMeasuredHeight();
                if (listView.isGroupExpanded(i)) {
                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listchildItem = listAdapter.getChildView(i, j, false, null, listView);
                        listchildItem.measure(0, 0);
                        totalHeight += listchildItem.getMeasuredHeight();
                    }
                }
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment. A DELETE_ROOM message carries the light index in arg1 and the group id
     * in arg2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELETE_ROOM) {
                currentDevice = deleteBindDevice.get(msg.arg1);
                currentDeleteGroupId = msg.arg2;
                currentDeleteIndex = msg.arg1;
                // Every device drops this remote from its list. An offline or missing one cannot
                // answer, so the chain moves on at once instead of waiting on the retry timer.
                deleteDeviceByRemote(currentDevice, getAct().device.getMeshAddress());
                if (currentDevice == null || currentDevice.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                    checkNextDeleteGroup();
                } else {
                    // All three activity slots are cleared for this light, then the delete command
                    // is sent for the current group only.
                    getAct().unbindDeviceGroupId(currentDevice, getAct().device, 0);
                    getAct().unbindDeviceGroupId(currentDevice, getAct().device, 1);
                    getAct().unbindDeviceGroupId(currentDevice, getAct().device, 2);
                    CtrlDeviceHandler.deleteGroup(currentDevice, currentDeleteGroupId);
                    Log.e("--->>--", "--->>---" + msg.arg1);
                    Message message = new Message();
                    message.what = DELETE_TIME_OUT;
                    message.arg1 = currentDeleteIndex;
                    message.arg2 = currentDeleteGroupId;
                    // If no matching EVENT_GET_GROUP arrives within 1000 ms, the same index and
                    // group are sent again once; if that goes unanswered too, the device is passed
                    // over like an offline one, as the room deletion does.
                    handler.sendMessageDelayed(message, 1000);
                }


            } else if (msg.what == DELETE_FINISH) {
                // Runs after the last light of the third group: it saves the devices, pushes the
                // place data, then closes the screens.
                DeviceMange.getInstance().saveDevices(null);
                PlaceBean.Instance().pushPlace();
                progressDialog.dismiss();
                closeScreens();
            } else if (msg.what == DELETE_TIME_OUT) {
                // The counter holds the retries for the current step and is reset in
                // checkNextDeleteGroup; the retry keeps arg1 and arg2, so it targets the same
                // light and group.
                if (++deleteTimeOutCount >= 2) {
                    checkNextDeleteGroup();
                } else {
                    Message msg1 = new Message();
                    msg1.what = DELETE_ROOM;
                    msg1.arg1 = msg.arg1;
                    msg1.arg2 = msg.arg2;
                    handler.sendMessageDelayed(msg1, 0);
                }
            }

        }
    };

    /**
     * Message codes for the delete chain; the index and group id fields hold the step that is
     * waiting for a reply.
     */
    private final int DELETE_ROOM = 1235;
    private final int DELETE_FINISH = 1236;
    private final int DELETE_TIME_OUT = 1237;
    private int currentDeleteIndex = -1;
    private int currentDeleteGroupId = -1;
    private int deleteTimeOutCount;
    private ArrayList<Device> deleteBindDevice;

    /**
     * Ignores reports while no deletion step has set currentDevice.
     */
    @Override
    public void performed(Event<String> event) {
        if (event.getType().equals("com.telink.bluetooth.light.EVENT_GET_GROUP") && currentDevice != null) {
            // The event is cast to NotificationEvent and its args to NotificationInfo to read the
            // source address and group parameters.
            int src = ((NotificationInfo) ((NotificationEvent) event).getArgs()).src;
            // src arrives as a signed byte value; adding 256 maps a negative value back to a
            // positive mesh address before the compare.
            if (src < 0) {
                src += 256;
            }
            byte[] params = ((NotificationInfo) ((NotificationEvent) event).getArgs()).params;
            List<Integer> lightGroups = XlinkUtils.getLightGroups(params);
            // Moves on only once the current device reports that it no longer holds the group
            // being deleted; only that report cancels the pending retry.
            if (src == currentDevice.getMeshAddress() && !lightGroups.contains(currentDeleteGroupId)) {
                handler.removeMessages(DELETE_TIME_OUT);
                checkNextDeleteGroup();
            }
        }
    }

    /**
     * Advances through every light for one group before moving to the next group. Example: with 3
     * lights, the order is indices 0, 1, 2 under the first group, then again under the second and
     * third groups, and then DELETE_FINISH is sent after 100 ms.
     */
    private void checkNextDeleteGroup() {
        deleteTimeOutCount = 0;

        if (currentDeleteIndex >= (deleteBindDevice.size() - 1)) {
            int nextGroupId = getNextDeleteGroupId();
            if (nextGroupId == -1) {
                handler.sendEmptyMessageDelayed(DELETE_FINISH, 100);
            } else {
                Message msg = new Message();
                msg.what = DELETE_ROOM;
                msg.arg1 = 0;
                msg.arg2 = nextGroupId;
                handler.sendMessageDelayed(msg, 0);
            }
        } else {
            Message msg1 = new Message();
            msg1.what = DELETE_ROOM;
            msg1.arg1 = (currentDeleteIndex + 1);
            msg1.arg2 = currentDeleteGroupId;
            handler.sendMessageDelayed(msg1, 0);
        }
    }

    /**
     * Maps the first group to the second and the second to the third. The third, or any other id,
     * gives -1, which ends the chain.
     */
    private int getNextDeleteGroupId() {
        int groupId = -1;
        if (currentDeleteGroupId != getAct().groupId_third) {
            if (currentDeleteGroupId == getAct().groupId_first) {
                groupId = getAct().groupId_second;
            } else if (currentDeleteGroupId == getAct().groupId_second) {
                groupId = getAct().groupId_third;
            }
        }
        return groupId;
    }
}
