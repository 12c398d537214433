/*
 * Tracks remote-control devices and gives each one a GroupNumb slot, whose int array of group ids
 * is read back at index 0 and 1, drawn from a pool split into unallocated and allocated lists.
 * initGroupNumb loads both lists from SharedPreferences keys that end in the logged-in user name,
 * so it should run before addRemote or removeRemote. Those two move a slot between the lists,
 * write both lists back, and keep a per-remote "bind_remote" plus mesh address entry holding the
 * slot's int array. The first- and second-group helpers either keep in-memory binding lists or
 * read the binding lists stored on the remote's Device in DeviceMange.
 */
package com.garnorex.ble.library.manage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.GroupNumb;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteManage {

    /**
     * Created on the first getInstance call; the constructor is public, so other instances with
     * their own state can still be made.
     */
    private static RemoteManage Instance;

    //遥控器管理分组
    private ArrayList<GroupNumb> allocated = new ArrayList<>();
    /**
     * Slots still free to hand out. addRemote always takes index 0, so the order stored in
     * preferences decides which slot a new remote gets.
     */
    private ArrayList<GroupNumb> unallocated = new ArrayList<>();

    //遥控器列表
    private ArrayList<Device> list = new ArrayList<>();
    //按key存遥控器
    private Map<Integer, Device> remoteMap = new HashMap<>();
    //按key存分组
    private Map<Integer, GroupNumb> groupMap = new HashMap<>();
    //第一组连接灯信息
    private ArrayList<Device> bindDeviceListFirst;
    //第一组连接灯表信息
    private Map<Integer, ArrayList<Device>> bindDeviceMapFirst;
    //第二组连接灯信息
    private ArrayList<Device> bindDeviceListSec;
    //第二组连接灯表信息
    private Map<Integer, ArrayList<Device>> bindDeviceMapSec;

    /**
     * Lazily builds the shared instance; its group pools stay empty until initGroupNumb is called
     * on it.
     */
    public static RemoteManage getInstance(){
        if (Instance == null){
            Instance = new RemoteManage();
        }
        return Instance;
    }

    /**
     * Only the binding lists and maps are created here; the group pools and remote maps start
     * empty.
     */
    public RemoteManage(){
        bindDeviceListFirst = new ArrayList<>();
        bindDeviceMapFirst = new HashMap<>();
        bindDeviceListSec = new ArrayList<>();
        bindDeviceMapSec = new HashMap<>();
    }

    //初始化遥控器管理
    public void initGroupNumb(){
        // Both lists are replaced rather than merged, so a repeat call drops in-memory changes and
        // reloads whatever was last persisted.
        unallocated = new ArrayList<>();
        allocated = new ArrayList<>();
        // The key is "unallocated" joined with the stored login user name, so each user keeps a
        // separate pool.
        String info = SharedPreferencesUtil.queryValue("unallocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        if (info != null && !info.trim().equals("")){
            Type objectType = new TypeToken<List<GroupNumb>>() {}.getType();
            List<GroupNumb> cache = new Gson().fromJson(info, objectType);
            unallocated.addAll(cache);
        } else {
            // No stored pool for this user: every enum constant becomes free in declaration order,
            // and the pool is saved at once so later reads find it.
            GroupNumb[] values = GroupNumb.values();
            for (GroupNumb groupNumb : values){
                unallocated.add(groupNumb);
            }
            String unbind = new Gson().toJson(unallocated);
            SharedPreferencesUtil.keepShared("unallocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME), unbind);
        }

        // Allocated slots get no default and stay empty when nothing is stored.
        info = SharedPreferencesUtil.queryValue("allocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        if (info != null && !info.trim().equals("")){
            Type objectType = new TypeToken<List<GroupNumb>>() {}.getType();
            List<GroupNumb> cache = new Gson().fromJson(info, objectType);
            allocated.addAll(cache);
        }

    }

    //新增遥控器
    public GroupNumb addRemote(Device device){
        // The cap of 8 counts DeviceMange's remote controls, not this class's list, and returns
        // null before any state is touched.
        ArrayList<Device> remoteDevices = DeviceMange.getInstance().getRemoteControls();
        if (remoteDevices != null && remoteDevices.size() >= 8){
            return null;
        }
        GroupNumb groupNumb = null;
        // contains and indexOf depend on Device.equals; an already known remote is replaced in
        // place and its earlier slot is looked up.
        if (!list.contains(device)){
            list.add(device);
        } else {
            list.set(list.indexOf(device), device);
            String remoteGroupId = SharedPreferencesUtil.queryValue("bind_remote" + device.getMeshAddress());
            // The stored value is the slot's int[] groups written below, matched back to its slot as
            // removeRemote does; with nothing stored the slot stays null and a fresh one is taken below.
            int[] groups = new Gson().fromJson(remoteGroupId, int[].class);
            for (GroupNumb tempGroup : GroupNumb.values()){
                if (Arrays.equals(tempGroup.getGroups(), groups)){
                    groupNumb = tempGroup;
                    break;
                }
            }
        }
        // The remote is added to list and remoteMap before a slot is found, so with no free slot
        // it stays recorded there while null is returned.
        remoteMap.put(device.getMeshAddress(), device);

        if (groupNumb == null){
            if (unallocated != null && unallocated.size() > 0){
                // Example: with a fresh pool the first enum constant is taken and then moved to
                // allocated below.
                groupNumb = unallocated.get(0);
            } else {
                return null;
            }
        }
        // The slot is moved out of the free pool even when it was recovered from storage, and both
        // lists are rewritten each time.
        groupMap.put(device.getMeshAddress(), groupNumb);
        allocated.add(groupNumb);
        unallocated.remove(groupNumb);
        String unbind = new Gson().toJson(unallocated);
        SharedPreferencesUtil.keepShared("unallocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME), unbind);
        String bind = new Gson().toJson(allocated);
        SharedPreferencesUtil.keepShared("allocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME), bind);
        // The slot's int array is saved as JSON under the remote's mesh address and also set on
        // the Device, which is where getRemoteFirstGroupId and getRemoteSecGroupId read it back.
        String remoteGroupId = new Gson().toJson(groupNumb.getGroups());
        device.setGroupMap(groupNumb.getGroups());
        SharedPreferencesUtil.keepShared("bind_remote" + device.getMeshAddress(), remoteGroupId);
        return groupNumb;
    }

    //移除遥控器
    public void removeRemote(Device device){
        // Memory is cleared first; the slot is then found from storage, so removal works even if
        // addRemote ran in an earlier session.
        list.remove(device);
        remoteMap.remove(device.getMeshAddress());
        groupMap.remove(device.getMeshAddress());

        String remoteGroupId = SharedPreferencesUtil.queryValue("bind_remote" + device.getMeshAddress());
        Type objectType = new TypeToken<int[]>() {}.getType();
        int[] groups = new Gson().fromJson(remoteGroupId, objectType);
        GroupNumb groupNumb = null;
        // With no stored entry or no matching constant, groupNumb stays null: the pool is left as
        // is, but both lists are still rewritten and the key is deleted.
        for (GroupNumb tempGroup : GroupNumb.values()){
            if (Arrays.equals(tempGroup.getGroups(), groups)){
                groupNumb = tempGroup;
                break;
            }
        }
        if (groupNumb != null){
            // A freed slot goes to the end of the free pool, so it is handed out again only after
            // the slots freed before it.
            unallocated.add(groupNumb);
            allocated.remove(groupNumb);
        }
        String unbind = new Gson().toJson(unallocated);
        SharedPreferencesUtil.keepShared("unallocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME), unbind);
        String bind = new Gson().toJson(allocated);
        SharedPreferencesUtil.keepShared("allocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME), bind);
        SharedPreferencesUtil.deleteValue("bind_remote" + device.getMeshAddress());
    }

    //通过mesh获取遥控器
    public Device getRemoteByMesh(int meshAddress){
        return remoteMap.get(meshAddress);
    }

    //通过mesh获取分组信息
    public GroupNumb getGroupIdByMesh(int meshAddress){
        return groupMap.get(meshAddress);
    }

    //绑定第一组设备
    public void bindFirstGroup(Device device, int remoteMeshAddress){
        // The same list object is stored under every remote address passed in, so a device bound
        // here appears under each address already in the map.
        if(!bindDeviceListFirst.contains(device)){
            bindDeviceListFirst.add(device);
        }
        bindDeviceMapFirst.put(remoteMeshAddress, bindDeviceListFirst);
    }

    //解绑第一组设备
    public void unbindFirstGroup(Device device, int remoteMeshAddress){
        if(bindDeviceListFirst.contains(device)){
            bindDeviceListFirst.remove(device);
        }
        // An emptied list removes only this remote's key; other keys still point to the shared,
        // now empty, list.
        if (bindDeviceListFirst != null && bindDeviceListFirst.size() > 0){
            bindDeviceMapFirst.put(remoteMeshAddress, bindDeviceListFirst);
        } else {
            bindDeviceMapFirst.remove(remoteMeshAddress);
        }
    }

    //绑定第二组设备
    public void bindSecGroup(Device device, int remoteMeshAddress){
        // Works like bindFirstGroup, using the second shared list and map.
        if(!bindDeviceListSec.contains(device)){
            bindDeviceListSec.add(device);
        }
        bindDeviceMapSec.put(remoteMeshAddress, bindDeviceListSec);
    }

    //解绑第二组设备
    public void unbindSecGroup(Device device, int remoteMeshAddress){
        if(bindDeviceListSec.contains(device)){
            bindDeviceListSec.remove(device);
        }
        if (bindDeviceListSec != null && bindDeviceListSec.size() > 0){
            bindDeviceMapSec.put(remoteMeshAddress, bindDeviceListSec);
        } else {
            bindDeviceMapSec.remove(remoteMeshAddress);
        }
    }

    //获取遥控器第一组分组
    public int getRemoteFirstGroupId(int meshAddress){
        String remoteGroup = SharedPreferencesUtil.queryValue("bind_remote" + meshAddress);
        Type objectType = new TypeToken<int[]>() {}.getType();
        // Stays -1 when no entry is stored (Gson returns null for a null string), the JSON does
        // not parse, or the array is empty, because any exception is swallowed.
        int groupId = -1;
        try {
            groupId = ((int[]) new Gson().fromJson(remoteGroup, objectType))[0];
        }catch (Exception e){}
        return groupId;
    }

    //获取遥控器第二组分组
    public int getRemoteSecGroupId(int meshAddress){
        String remoteGroup = SharedPreferencesUtil.queryValue("bind_remote" + meshAddress);
        Type objectType = new TypeToken<int[]>() {}.getType();
        int groupId = -1;
        try {
            // Needs at least two stored ids; a shorter array throws inside the try, and the method
            // returns -1.
            groupId = ((int[]) new Gson().fromJson(remoteGroup, objectType))[1];
        }catch (Exception e){}
        return groupId;
    }

    //获取设备绑定到第一组灯
    public ArrayList<Device> getBindFirst(int remoteMeshAddress){
        // The remote must be known to DeviceMange, since its Device is used without a null check;
        // bound mesh addresses that DeviceMange no longer knows are skipped.
        ArrayList<Integer> firstDeviceMesh = DeviceMange.getInstance().
                getDeviceByMesh(remoteMeshAddress).getOneGroupList();
        ArrayList<Device> devices = new ArrayList<>();
        if (firstDeviceMesh != null){
            for (Integer deviceMesh : firstDeviceMesh){
                Device device = DeviceMange.getInstance().getDeviceByMesh(deviceMesh);
                if (device != null){
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    //获取设备绑定到第二组灯
    public ArrayList<Device> getBindSec(int remoteMeshAddress){
        // Same lookup as getBindFirst, using the remote's second-group address list.
        ArrayList<Integer> twoDeviceMesh = DeviceMange.getInstance().
                getDeviceByMesh(remoteMeshAddress).getTwoGroupList();
        ArrayList<Device> devices = new ArrayList<>();
        if (twoDeviceMesh != null){
            for (Integer deviceMesh : twoDeviceMesh){
                Device device = DeviceMange.getInstance().getDeviceByMesh(deviceMesh);
                if (device != null){
                    devices.add(device);
                }
            }
        }
        return devices;
    }

}
