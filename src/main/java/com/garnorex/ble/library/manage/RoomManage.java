/*
 * Keeps the room list of the selected home, held by DataStorageImpl, and mirrors it into the
 * SQLite room_table as one Java-serialized blob per home. Rows are keyed by the SELECTED_HOME
 * preference in the mac_address column with type "roomlist". The singleton loads that blob when
 * created and on reloadLocalData; each overridden add and remove then rewrites the whole blob,
 * while clear changes memory only. It also converts rooms into CloudRoom objects, fetching each
 * device's cloud form from DeviceMange, and hands out new group ids for rooms that skip ids in use
 * and fixed numeric ranges.
 */
package com.garnorex.ble.library.manage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.CloudRoom;
import com.garnorex.ble.library.bean.DataStorageImpl;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.utils.ObjDbhelper;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RoomManage extends DataStorageImpl<Room>{
    private static RoomManage mThis;

    private static final String TYPE        = "roomlist";
    private final        String MAC_ADDRESS = "mac_address";
    /**
     * Creating the instance reads the selected home's rooms from the database, so getInstance
     * needs the application context and that preference in place.
     */
    private RoomManage() {
        getRooms();
    }

    public static RoomManage getInstance(){
        if (mThis == null)
            mThis = new RoomManage();
        return mThis;
    }

    public boolean contains(int meshaddress){
        return contains("meshAddress", meshaddress);
    }

    public Room getByMeshAddress(int meshaddress){
        return get("meshAddress", meshaddress);
    }

    @Override
    public void add(Room room) {
        // The room is first appended; the first equal entry is then removed and reinserted at the
        // same index through the overrides below, each of which also saves.
        super.add(room);
        int location = get().indexOf(room);
        if (location != -1){
            remove(location);
            add(room,location);
        } else
            super.add(room);
        saveRooms(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), get());
    }

    @Override
    public void add(Room room, int location) {
        super.add(room, location);
        saveRooms(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), get());
    }

    @Override
    public void add(List<Room> e) {
        super.add(e);
        saveRooms(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), get());
    }

    public void addRooms(List<Room> rooms) {
        if (rooms != null){
            get().clear();
            add(rooms);
        }
    }

    public Room getRoomByIdAndName(int groupId, String name) {
        for (int i = 0; i < get().size(); i++) {
            // Matches on both roomId and name; a room whose name is null would throw here.
            if (get().get(i).roomId == groupId&& get().get(i).name.equals(name)) {
                return get().get(i);
            }
        }
        return null;
    }

    public Room getRoomById(int groupId) {
        for (int i = 0; i < get().size(); i++) {
            if (get().get(i).roomId == groupId) {
                return get().get(i);
            }
        }
        return null;
    }

    public Integer indexOf(Room room) {
        return get().indexOf(room);
    }

    @Override
    public void remove(int index) {
        super.remove(index);
        saveRooms(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), get());
    }

    @Override
    public void remove(Room room) {
        super.remove(room);
        saveRooms(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), get());
    }

    public void reloadLocalData() {
        getRooms();
    }


    @Override
    public void clear() {
        super.clear();
    }

    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            final ObjDbhelper dbhelper = ObjDbhelper.getInstens(BaseApplication.getApp());
            db = dbhelper.getWritableDatabase();
            // Deletes every row of the table, including room lists stored for other homes.
            db.execSQL("delete from room_table");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) db.close();
        }
    }

    public ArrayList<CloudRoom> getCloudRoom(){
        ArrayList<CloudRoom> rooms = new ArrayList<>();
        for (int i = 0; i < get().size(); i++) {
            CloudRoom room = new CloudRoom();
            room.setDisplayName(get().get(i).name);
            // Each room needs a non-null icon; its devices are converted one by one through
            // DeviceMange by mesh address.
            room.setIconName(get().get(i).icon.getName());
            room.setGroupId(get().get(i).getRoomId());
            room.setShowOnHomeScreen(get().get(i).isShowOnHome());
            List<Device> deviceList = get().get(i).getDeviceList();
            room.getBulbsArray().clear();
            if (deviceList != null){
                for (int j = 0; j < deviceList.size(); j++) {
                    room.getBulbsArray().add(DeviceMange.getInstance().getCloudDevice(deviceList.get(j).getMeshAddress()));
                }
            }
            rooms.add(room);
        }

        return rooms;
    }

    public CloudRoom roomToCloudRoom(Room mRoom){
        CloudRoom room = new CloudRoom();
        room.setDisplayName(mRoom.name);
        room.setIconName(mRoom.icon.getName());
        room.setGroupId(mRoom.getRoomId());
        room.setShowOnHomeScreen(mRoom.isShowOnHome());
        List<Device> deviceList = mRoom.getDeviceList();
        room.getBulbsArray().clear();
        if (deviceList != null){
            for (int j = 0; j < deviceList.size(); j++) {
                room.getBulbsArray().add(DeviceMange.getInstance().getCloudDevice(deviceList.get(j).getMeshAddress()));
            }
        }

        return room;
    }

    public boolean checkGroupIdIsExist(int groupId){
        boolean isExist = false;
        for(int i = 0 ; i < get().size() ; i ++){
            if(groupId == get().get(i).getRoomId()){
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 获取新的GroupId
     */
    public int getNextGroupId() {
        // Example with no record stored and rooms 32770 and 32790: the largest id, 32790, is used,
        // 32791 falls in 32785 to 32808 and becomes 32809, which is free, so 32809 is saved and
        // returned.
        int newGroupId = 32768;

        newGroupId = SharedPreferencesUtil.queryIntValue("GROUP_ID_RECORD",32768);

        // The largest existing roomId is scanned only when the record still holds the default, so
        // once an id has been issued, later calls continue from the record.
        if(newGroupId == 32768){
            for (int i = 0; i < get().size(); i++) {
                if (newGroupId < get().get(i).getRoomId()) {
                    newGroupId = get().get(i).getRoomId();
                }
            }
        }

        newGroupId ++;
        while(newGroupId >= 32785 && newGroupId <= 32808){
            newGroupId = 32809;
        }

        while (checkGroupIdIsExist(newGroupId)){
            newGroupId ++;
        }

        // Reaching 33023 wraps to 32769.
        if(newGroupId == 33023){
            newGroupId = 32769;
        }

        // Skips 32897 through 32900 to 32901.
        while(newGroupId == 32897
                || newGroupId == 32898
                || newGroupId == 32899
                || newGroupId == 32900){
            newGroupId = 32901;
        }
        // The chosen id is recorded before the final check, so a recursive call continues from it
        // instead of repeating the same steps.
        SharedPreferencesUtil.keepShared("GROUP_ID_RECORD",newGroupId);
        // The wrap or a skip above may land on an id a room holds, or the stepping past used ids in
        // the remotes' range: the search then goes on from there.
        if (checkGroupIdIsExist(newGroupId) || (newGroupId >= 32785 && newGroupId <= 32808)) {
            return getNextGroupId();
        }
        return newGroupId;
    }

    public void saveRooms() {
        // Saves under the current SELECTED_HOME preference; saveRoom lets a caller store a list
        // under any home id.
        saveRooms(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), get());

    }

    public void saveRoom(String homeId, ArrayList<Room> mRooms) {
        saveRooms(homeId, mRooms);
    }


    private void saveRooms(String homeId, List<Room> rooms) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // Room and everything it holds must be Serializable, or writeObject throws; the error
            // is only printed and the stored data stays unchanged.
            ObjectOutputStream os = new ObjectOutputStream(bo);
            os.writeObject(rooms);
            os.flush();
            byte[] dataTobeSaved = bo.toByteArray();
            os.close();
            bo.close();
            final ObjDbhelper mobDbhelper = ObjDbhelper.getInstens(BaseApplication.getApp());
            SQLiteDatabase db = mobDbhelper.getWritableDatabase();
            boolean isRecordExist = false;

            // String.valueOf turns a null home id into "null", so a missing selection is still
            // saved under a fixed key. The count decides between UPDATE and INSERT, keeping one
            // row per home.
            Cursor cursor = db.rawQuery("select count(*) from room_table where type='" + TYPE + "' and " + MAC_ADDRESS + " = ?", new String[]{String.valueOf(homeId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    isRecordExist = count > 0;
                }
            }

            if (isRecordExist) {
                db.execSQL("UPDATE  room_table SET classtabledata=? WHERE type='" + TYPE + "' and " + MAC_ADDRESS + " = ?", new Object[]{dataTobeSaved, String.valueOf(homeId)});
                db.close();
            } else {
                db.execSQL("insert into room_table (classtabledata," + MAC_ADDRESS + " ,type) values(?,?,'" + TYPE + "')", new Object[]{dataTobeSaved, String.valueOf(homeId)});
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void getRooms() {
        List<Room> rooms = null;
        final ObjDbhelper mobDbhelper = ObjDbhelper.getInstens(BaseApplication.getApp());
        SQLiteDatabase db = mobDbhelper.getReadableDatabase();
        // Reads rows for the current SELECTED_HOME; the first blob that deserializes is used and
        // the loop stops, while a blob that fails is logged and the next row is tried.
        Cursor c = db.rawQuery("select * from room_table where type='" + TYPE + "' and " + MAC_ADDRESS + " = ?", new String[]{String.valueOf(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))});
        if (c != null) {
            while (c.moveToNext()) {
                byte[] data = c.getBlob(c.getColumnIndex("classtabledata"));
                ByteArrayInputStream bi = new ByteArrayInputStream(data);
                try {
                    ObjectInputStream oi = new ObjectInputStream(bi);
                    rooms = (List<Room>) oi.readObject();
                    oi.close();
                    bi.close();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Memory is cleared without saving, then the loaded rooms go through add(List), which
        // writes them straight back to the same row; with no usable row the list stays empty and
        // nothing is written.
        clear();
        if (rooms != null)
            add(rooms);
    }
}
