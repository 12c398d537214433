/*
 * Lets the user choose which devices belong to the scene being edited in the hosting
 * AddSceneActivity. Devices appear in an expandable list with one group per room, in RoomManage
 * order, plus a final "other" group for devices with no room. Remote-control types are left out of
 * every group. initValue builds the groups, their children and a mesh-address index once; onResume
 * clears every check and then re-checks the devices already in the scene. Each group or child
 * toggle ends in updateCheckDevice, which rewrites the activity's scene device list. A tap on an
 * online device opens the action editor for it.
 */
package com.garnorex.bluetooth.ui.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.CheckInterface;
import com.garnorex.ble.library.bean.ChildInfo;
import com.garnorex.ble.library.bean.CloudRoom;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.GroupInfo;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.SceneRoomAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SceneRoomDeviceFragment extends BaseFragment implements CheckInterface  {

    private RoomManage rooms;
    private ArrayList<CloudRoom> roomsCloud;
    private View view;
    private ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
    /**
     * Keyed by GroupInfo id, which is the group's index as a string ("0" up to the room count). So
     * childs.get(groups.get(i).getId()) gives group i's children.
     */
    private Map<String, ArrayList<ChildInfo>> childs = new HashMap<String, ArrayList<ChildInfo>>();
    private SceneRoomAdapter sceneRoomAdapter;
    private ExpandableListView expandableListView;
    /**
     * Maps mesh address to a ChildInfo that holds the device's room id, or WITHOUT_ROOM for the
     * "other" group. onResume uses it to find which group a scene device belongs in.
     */
    private Map<Integer, ChildInfo> deviceMeshMap = new HashMap<Integer, ChildInfo>();
    private static int WITHOUT_ROOM = 0;


    @Override
    public void onResume() {
        super.onResume();
        // All checks are cleared first, so a device removed from the scene since the last visit
        // does not stay checked.
        resetDeviceCheck();
        //key: groupId, value:deviceList
        Map<Integer, ArrayList<SceneDevice>> deviceCheckMap = new HashMap<Integer, ArrayList<SceneDevice>>();
        ArrayList<SceneDevice> otherDeviceCheck = new ArrayList<SceneDevice>();

                // Scene devices with no entry in deviceMeshMap are skipped. That covers remote
                // controls, which initValue never indexes.
                ArrayList<SceneDevice> deviceIdList = getAct().scene.getDeviceIdList();

                for(SceneDevice sceneDevice : deviceIdList){
                    int deviceMeshId = sceneDevice.getDeviceMeshId();

                    ChildInfo childInfo = deviceMeshMap.get(deviceMeshId);
                    if(childInfo != null){
                        int roomId = childInfo.getRoomId();
                        if(roomId > 0){
                            ArrayList<SceneDevice> sceneDeviceChecked = deviceCheckMap.get(roomId);
                            if (sceneDeviceChecked == null) {
                                sceneDeviceChecked = new ArrayList<SceneDevice>();
                                deviceCheckMap.put(roomId, sceneDeviceChecked);
                            }
                            sceneDeviceChecked.add(sceneDevice);
                            ArrayList<Device> devices = getDeviceByRoomId(roomId);

                            Room room = RoomManage.getInstance().getRoomById(roomId);
                            // The group index equals the room's index because initValue added one
                            // group per room in RoomManage order.
                            int groupPosition = rooms.indexOf(room);

                            int childPosition = childs.get(groups.get(groupPosition).getId()).indexOf(childInfo);

                            // The room's group is checked once the scene holds as many of its
                            // devices as getDeviceByRoomId returns. For example, a room with 3
                            // devices becomes checked when the third scene device in that room is
                            // processed.
                            if(deviceCheckMap.get(roomId).size() == devices.size()){
                                sceneRoomAdapter.getGroup(groupPosition).setChoosed(true);
                            }

                            sceneRoomAdapter.getChild(groupPosition, childPosition).setChoosed(true);
                        } else {
                            //其他设备选中了
                            otherDeviceCheck.add(sceneDevice);
                            // The "other" group is always the last group. Its group check follows
                            // the same count rule, compared against getOtherDevice().
                            ArrayList<Device> otherDevice = getOtherDevice();
                            int childPosition = childs.get(groups.get(groups.size() - 1).getId()).indexOf(childInfo);

                            if(otherDeviceCheck.size() == otherDevice.size()){
                                sceneRoomAdapter.getGroup(groups.size() - 1).setChoosed(true);
                            }

                            sceneRoomAdapter.getChild(groups.size() - 1, childPosition).setChoosed(true);
                        }
                    }
                }
    }

    @Override
    protected void initView(View view) {

        // Must run before the adapter is built, because the adapter is given the groups and childs
        // collections filled here.
        initValue();
        expandableListView = (ExpandableListView) view.findViewById(R.id.scene_room_device_list);
        sceneRoomAdapter = new SceneRoomAdapter(groups, childs, getActivity());
        sceneRoomAdapter.setCheckInterface(SceneRoomDeviceFragment.this);
        expandableListView.setAdapter(sceneRoomAdapter);

        expandableListView.setOnChildClickListener(new ChildClickListener());

    }

    class ChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, final View v, final int groupPosition,
                                    final int childPosition, long id) {
            ChildInfo childInfo = sceneRoomAdapter.getChild(groupPosition, childPosition);
            Device d = DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress());
            // A tap on an offline device, or on one DeviceMange no longer knows, does nothing.
            if (d == null || d.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                return false;
            }

             boolean isEditAction = false;

            ArrayList<SceneDevice> deviceIdList = getAct().scene.getDeviceIdList();
            SceneDevice sceneDevice = null;
            // If the scene already has an action for this mesh address, the editor opens on that
            // action in edit mode. Otherwise it opens blank with null and false.
            for(SceneDevice action : deviceIdList){
                if(d.getMeshAddress() == action.getDeviceMeshId()){
                    sceneDevice = action;
                    isEditAction = true;
                    getAct().openEditActionFg(d, sceneDevice,  true);
                    break;
                }
            }
            if(!isEditAction){
                getAct().openEditActionFg(d, null, false);
            }

            return false;
        }
    }

    @Override
    protected void initData() {
    }

    private void initValue() {
        rooms = RoomManage.getInstance();
        int size = rooms.size();
        roomsCloud = RoomManage.getInstance().getCloudRoom();
        for (int i = 0; i < rooms.size(); i++) {
            // The group id is the loop index as a string, and the same string keys this room's
            // children in childs.
            GroupInfo groupInfo = new GroupInfo(i + "",
                    rooms.get(i).name);
            groups.add(groupInfo);

            int roomId = rooms.get(i).getRoomId();
            ArrayList<Device> devicesList = getDeviceByRoomId(roomId);

            ArrayList<Device> devices = filterRemote(devicesList);

            ArrayList<ChildInfo> childdevices = new ArrayList<ChildInfo>();
            for (int j = 0; j < devices.size(); j++) {
                ChildInfo child = new ChildInfo(j + "", devices.get(j)
                        .getName(), devices.get(j).getMeshAddress(), devices.get(j).getConnectionStatus());
                childdevices.add(child);

                // A second ChildInfo carries the room id for deviceMeshMap. Its index j matches
                // the child's index in childdevices.
                deviceMeshMap.put(devices.get(j).getMeshAddress(), new ChildInfo(j + "", devices.get(j)
                        .getName(), devices.get(j).getMeshAddress(), roomId));

            }
            childs.put(groups.get(i).getId(), childdevices);
        }

        //添加“其他” 组
        GroupInfo groupInfo = new GroupInfo(size + "",
                getString(R.string.other_group));
        groups.add(groupInfo);

        ArrayList<Device> otherDevicesList = getOtherDevice();

        ArrayList<Device> otherDevices = filterRemote(otherDevicesList);
        // 组所对应的Child 盛放数据的容器
        ArrayList<ChildInfo> childdevices = new ArrayList<ChildInfo>();
        for (int j = 0; j < otherDevices.size(); j++) {
            ChildInfo child = new ChildInfo(j + "", otherDevices.get(j)
                    .getName(), otherDevices.get(j).getMeshAddress(), otherDevices.get(j).getConnectionStatus());
            childdevices.add(child);

            deviceMeshMap.put(otherDevices.get(j).getMeshAddress(), new ChildInfo(j + "", otherDevices.get(j)
                    .getName(), otherDevices.get(j).getMeshAddress(), WITHOUT_ROOM));
        }
        childs.put(groups.get(size).getId(), childdevices);
    }

    /*
     * 过滤掉类型为 0xf1、0xf2 的设备
     */
    private ArrayList<Device> filterRemote(ArrayList<Device> devices) {
        // Removes the Device.getDeviceType remote-control types from the list passed in and
        // returns that same list. Callers pass freshly built lists, so DeviceMange's own list is
        // not changed.
        ArrayList<Device> remotes = new ArrayList<>();
        for (Device device : devices) {
            if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
                remotes.add(device);
            }
        }
        devices.removeAll(remotes);
        return devices;
    }

    //将没有房间的设备归类到“其他”
    private ArrayList<Device> getOtherDevice(){
        ArrayList<Device> otherDevice = new ArrayList<Device>();
        ArrayList<Device> allDevices = DeviceMange.getInstance().getAllDevices();
        for(Device d : allDevices){
            int roomId= d.getGroupId();
            // Any group id of zero or below counts as "no room".
            if(roomId <= 0){
                otherDevice.add(d);
            }
        }

        return otherDevice;
    }

    /**
     * Returns a new list of every device whose group id equals roomId exactly. Remote controls are
     * not filtered out here.
     */
    private ArrayList<Device>  getDeviceByRoomId(int roomId){
        ArrayList<Device> devices = new ArrayList<>();
        ArrayList<Device> allDevices = DeviceMange.getInstance().getAllDevices();

        for(int i = 0; i < allDevices.size(); i++){
            if(allDevices.get(i).getGroupId() == roomId){
                devices.add(allDevices.get(i));
            }
        }
        return devices;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_scene_room_device, container, false);
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    @Override
    public void CheckGroup(int groupPosition, boolean isCheck) {
        GroupInfo groupInfo = groups.get(groupPosition);
        ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
        // Only online children follow the group toggle. Offline ones keep whatever check they had.
        for (int i = 0; i < childInfos.size(); i++) {
            if (DeviceMange.getInstance().getDeviceByMesh(childInfos.get(i).getMeshAddress()).getConnectionStatus() != ConnectionStatus.OFFLINE) {
                childInfos.get(i).setChoosed(isCheck);
            }
        }
        sceneRoomAdapter.notifyDataSetChanged();

        // Rewrites the scene's device list to match the new checks.
        updateCheckDevice();

    }

    //重置所有设备选中状态
    private void resetDeviceCheck() {
        ArrayList<ChildInfo> checkedChildInfo = new ArrayList<ChildInfo>();
        int groupCount = groups.size();
        for (GroupInfo groupInfo : groups) {
            groupInfo.setChoosed(false);
            ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
            for (ChildInfo childInfo : childInfos) {
                childInfo.setChoosed(false);
            }
        }
    }

    private ArrayList<ChildInfo> getAllCheckDevice() {
        ArrayList<ChildInfo> checkedChildInfo = new ArrayList<ChildInfo>();
        int groupCount = groups.size();
        // Checked children are collected in group order and then child order, and
        // updateCheckDevice rebuilds the scene list in that order.
        for (GroupInfo groupInfo : groups) {
            ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
            for (ChildInfo childInfo : childInfos) {
                if (childInfo.isChoosed()) {
                    checkedChildInfo.add(childInfo);
                }
            }
        }
        return checkedChildInfo;
    }

    @Override
    public boolean CheckChild(int groupPosition, int childPosition,
            boolean isCheck) {
        GroupInfo groupInfo = groups.get(groupPosition);
        ArrayList<ChildInfo> childInfos = childs.get(groupInfo.getId());
        // The group's check comes from its children, not from isCheck: it is checked only if every
        // child is checked. A group with no children therefore becomes checked.
        boolean allChildSameState = true;
        for (ChildInfo childInfo : childInfos) {
            if (!childInfo.isChoosed()) {
                allChildSameState = false;
                break;
            }
        }
        if (allChildSameState) {
            groupInfo.setChoosed(true);
            sceneRoomAdapter.getGroup(groupPosition).setChoosed(true);
        } else {
            groupInfo.setChoosed(false);
            sceneRoomAdapter.getGroup(groupPosition).setChoosed(false);
        }

        sceneRoomAdapter.notifyDataSetChanged();
        updateCheckDevice();

        return true;
    }

    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    @Override
    public boolean back() {
        // Saves the current checks into the scene before switching the activity back to the
        // add-scene fragment.
        updateCheckDevice();
        getAct().openAddSceneFg();
        return false;
    }

    /**
     * Rebuilds the scene's device list from the checked devices. A device already in the scene keeps
     * its action; a newly checked one takes its live state (brightness 0 unless it is on).
     */
    private void updateCheckDevice(){
        ArrayList<ChildInfo> childInfos = getAllCheckDevice();
        // A copy of the previous actions is taken before the live list is cleared. This lets a
        // device that stays checked keep its earlier action in place of the newly built live-state
        // entry.
        ArrayList<SceneDevice> actions = (ArrayList<SceneDevice>) getAct().scene.getDeviceIdList().clone();
        getAct().scene.getDeviceIdList().clear();
            for(ChildInfo childInfo : childInfos){
                Device device = DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress());
                SceneDevice sceneDevice = new SceneDevice();
                sceneDevice.setName(device.getName());
                sceneDevice.setDeviceMeshId(device.getMeshAddress());
                sceneDevice.setIsOpenLight(device.getConnectionStatus() == ConnectionStatus.ON);
                sceneDevice.setBrightness(sceneDevice.isOpenLight() ? device.getBrightness() : 0) ;
                sceneDevice.setColor(device.getColor());
                if(actions.contains(sceneDevice)) sceneDevice = actions.get(actions.indexOf(sceneDevice));
                // Stops the same device from being added twice. Any device that is no longer
                // checked drops out of the scene.
                if(!getAct().scene.getDeviceIdList().contains(sceneDevice)){
                    getAct().scene.getDeviceIdList().add(sceneDevice);
                }
            }
    }

    private Device getDeviceByAddressAndName(int address, String name) {
        // Searches only the non-remote "other" devices for one matching both the mesh address and
        // the name. It returns null when the name is empty or nothing matches.
        if(!TextUtils.isEmpty(name)){
            ArrayList<Device> otherDevicesList = getOtherDevice();
            ArrayList<Device> otherDevices = filterRemote(otherDevicesList);
            for (Device d : otherDevices) {
                if (address == d.getMeshAddress() && name.equals(d.getName())) {
                    return d;
                }
            }
        }
        return null;
    }
}
