/*
 * Keeps the scenes of the home currently selected in shared preferences, both in memory and in a
 * SQLite table that stores each home's whole list as one Java-serialized blob row, keyed by the
 * home value and the type 'scenes'. A single lazily built instance loads that row when it is
 * constructed and again in reloadLocalData(). Each mutator changes the in-memory list first and
 * then rewrites the whole blob. add with its flag set, and remove, also call PlaceBean.pushPlace()
 * to upload the change. getCloudScene() converts the same list into cloud beans and looks up each
 * action's bulb in DeviceMange.
 */
package com.garnorex.ble.library.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.CloudAction;
import com.garnorex.ble.library.bean.CloudScene;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneManage {
    private final String TABLE_NAME = "scene_list";
    private final String TABLE_VALUE = "scene_data";
    private final String MAC_ADDRESS = "mac_address";
    private final String TYPE = "scenes";

    private List<Scene> listScene;

    private SceneDBHelper dbHelper;
    private static SceneManage instance;

    private SceneManage() {
        dbHelper = new SceneDBHelper(BaseApplication.getApp());
        listScene = new ArrayList<>();
        getScene();
    }

    /**
     * Built on the first call, so it loads the scenes of the home selected at that moment; after a
     * home switch, reloadLocalData() is needed.
     */
    public static SceneManage getInstance() {
        if (instance == null) {
            instance = new SceneManage();
        }
        return instance;
    }

    /**
     * Returns the lowest free id from 1 upward by scanning the sorted ids for the first gap. For
     * example, ids 4, 1, 2 sort to 1, 2, 4; at index 2 the check 2 < 4 - 1 holds, so 3 is
     * returned. With ids 1, 2, 3 there is no gap, and the last index returns size + 1, which is 4.
     * An empty list, or a smallest id above 1, yields 1.
     */
    public int getSceneId() {
        if (listScene.size() != 0) {
            ArrayList<Integer> listIds = new ArrayList<>();
            for (int i = 0; i < listScene.size(); i++) {
                listIds.add(listScene.get(i).getSceneId());
            }
            Collections.sort(listIds);
            for (int i = 0; i < listIds.size(); i++) {
                if (i < listIds.get(i) - 1) {
                    return i + 1;
                }
                if (i == listIds.size() - 1) {
                    return listIds.size() + 1;
                }
            }
            return 1;
        } else {
            return 1;
        }
    }

    public Scene getSceneById(int sceneId) {
        for (int i = 0; i < listScene.size(); i++) {
            if (sceneId == listScene.get(i).getSceneId()) {
                return listScene.get(i);
            }
        }
        return null;
    }

    public int size() {
        return this.listScene.size();
    }

    /**
     * A position at or past the end gives null instead of throwing.
     */
    public Scene get(int position) {
        return position < this.size() ? this.listScene.get(position) : null;
    }

    /**
     * Matching uses Scene.equals, so an equal scene is replaced at its old position and a new one
     * is appended. The whole list is then saved under the selected home. pushPlace() runs only
     * when isNotifyChanged is true; the service's setScene passes false, so it saves without
     * uploading.
     */
    public void add(Scene scene, boolean isNotifyChanged) {
        if (this.listScene.contains(scene)) {
            this.listScene.set(this.listScene.indexOf(scene), scene);
        } else {
            this.listScene.add(scene);
        }
        this.saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), this.listScene);//保存本地
        if (isNotifyChanged) //上传数据
        {
            PlaceBean.Instance().pushPlace();
        }
    }

    /**
     * Replaces the whole list with the given scenes and saves it without uploading; a null
     * argument leaves memory and storage untouched. A scene equal to an earlier one in the input
     * overwrites that slot, so duplicates collapse into one entry holding the last copy.
     */
    public void addScenes(ArrayList<Scene> scenes) {
        if (null == scenes) {
            return;
        }
        this.listScene.clear();
        for (int i = 0; i < scenes.size(); i++) {
            Scene e = scenes.get(i);
            if (this.listScene.contains(e)) {
                this.listScene.set(this.listScene.indexOf(e), e);
            } else {
                this.listScene.add(e);
            }
        }
        this.saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), this.listScene);//保存本地
    }

    /**
     * Empties memory and deletes every row of the table, so the stored scenes of all homes are
     * removed, not only those of the selected home.
     */
    public void clear() {
        this.listScene.clear();
        this.deleteAllFromDb();
    }

    /**
     * The database is closed on both the success path and the failure path; errors are printed and
     * not passed on.
     */
    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from scene_list");
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Removal relies on Scene.equals; the list is saved and pushed even when nothing was removed.
     */
    public void remove(Scene scene) {
        this.listScene.remove(scene);
        this.saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), this.listScene);//保存本地
        //上传数据
        PlaceBean.Instance().pushPlace();
    }

    /**
     * Builds one CloudScene per scene in list order and marks each one firstStart. The default
     * colour comes from the scene's first device. Each device becomes a CloudAction whose
     * brightness is scaled from 0–100 to 0–1, e.g. 75 becomes 0.75.
     */
    public ArrayList<CloudScene> getCloudScene() {
        ArrayList<CloudScene> cloudScenes = new ArrayList<>();
        for (int i = 0; i < listScene.size(); i++) {
            CloudScene scene = new CloudScene();
            Scene s = listScene.get(i);
            scene.setIconName(s.getIcon().getName());
            scene.setName(s.getName());
            scene.setShowOnHomeScreen(s.isShowOnHome());
            scene.setCycle(s.getWorkDay());
            scene.setHm_hours(s.getHour());
            scene.setHm_minutes(s.getMinute());
            scene.setIsTimer(s.isTimerScene());
            scene.setSceneId(s.getSceneId());
            scene.setFirstStart(true);
            scene.setState(s.isEnable());
            ArrayList<CloudAction> cloudActions = new ArrayList<>();
            for (int j = 0; j < s.getDeviceIdList().size(); j++) {
                if (j == 0) {
                    scene.setSceneDefaultColor(s.getDeviceIdList().get(j).getColor());
                }
                CloudAction action = new CloudAction();
                action.setBright(s.getDeviceIdList().get(j).getBrightness() / 100d);
                action.setBulbIsOn(s.getDeviceIdList().get(j).isOpenLight());
                int pColor = s.getDeviceIdList().get(j).getColor();
                int red = Color.red(pColor);
                int green = Color.green(pColor);
                int blue = Color.blue(pColor);
                // Alpha is dropped and each channel is written as two upper-case hex digits; for
                // example, red 255, green 128 and blue 0 give "#FF8000".
                action.setColor("#" + String.format("%02X", red) + String.format("%02X", green) + String.format("%02X", blue));
                action.setBulb(DeviceMange.getInstance().getCloudDevice(s.getDeviceIdList().get(j).getDeviceMeshId()));
                cloudActions.add(action);
            }
            scene.setActionArray(cloudActions);
            cloudScenes.add(scene);
        }
        return cloudScenes;
    }


    /**
     * Rereads the row of the currently selected home into the in-memory list, for example after
     * the selected home changes.
     */
    public void reloadLocalData() {
        getScene();
    }

    public void saveScene() {
        saveLocalScene(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), this.listScene);
    }

    /**
     * Writes the given list under the given key and leaves the in-memory list unchanged.
     */
    public void saveScene(String mac, ArrayList<Scene> list) {
        saveLocalScene(mac, list);
    }

    /**
     * Serializes the list with Java object serialization, so every Scene and everything it holds
     * must be Serializable. It then updates the home's row if one exists, or inserts a new one.
     * Failures are printed and swallowed, and the in-memory list keeps its changes.
     */
    private void saveLocalScene(String mac, List<Scene> scenes) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        ObjectOutputStream objectoutputstream;
        try {
            objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
            objectoutputstream.writeObject(scenes);
            objectoutputstream.flush();
            byte data[] = bytearrayoutputstream.toByteArray();
            objectoutputstream.close();
            bytearrayoutputstream.close();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // String.valueOf turns a null home into the text "null", which is then used as the
            // key.
            Cursor cursor = db.rawQuery("select * from scene_list where type='scenes' and mac_address = ?", new String[]{String.valueOf(mac)});
            boolean isExist = false;
            if (cursor != null) {
                // Column 0 is the autoincrement _id, which starts at 1, so any matching row sets
                // isExist; when several rows match, the last one decides.
                while (cursor.moveToNext()) {
                    int rowId = cursor.getInt(0);
                    if (rowId > 0) {
                        isExist = true;
                    } else {
                        isExist = false;
                    }
                }
            }
            cursor.close();
            if (isExist) {
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + TABLE_VALUE + "=? WHERE type='scenes' and mac_address = ?", new Object[]{data, String.valueOf(mac)});
                db.close();
            } else {
                db.execSQL("insert into " + TABLE_NAME + " (" + TABLE_VALUE + "," + MAC_ADDRESS + ",type) values(?,?,'" + TYPE + "')", new Object[]{data, String.valueOf(mac)});
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes the selected home's blob; if several rows match, the last one wins. The list
     * object is cleared and refilled rather than replaced, so references to it stay valid. When no
     * row is found, the list ends up empty.
     */
    private List<Scene> getScene() {
        List<Scene> list = null;
        String place = SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME);
        ByteArrayInputStream bytearrayinputstream;
        ObjectInputStream objectinputstream;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where type='scenes' and mac_address = ?", new String[]{String.valueOf(place)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    byte[] data = cursor.getBlob(cursor.getColumnIndex(TABLE_VALUE));
                    bytearrayinputstream = new ByteArrayInputStream(data);
                    objectinputstream = new ObjectInputStream(bytearrayinputstream);
                    list = (List<Scene>) objectinputstream.readObject();
                    objectinputstream.close();
                    bytearrayinputstream.close();
                }
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        listScene.clear();
        if (list != null) {
            listScene.addAll(list);
        }

        return listScene;
    }

    /**
     * Opens scene_list.db; every constructor chains into the four-argument one at schema version
     * 1.
     */
    private class SceneDBHelper extends SQLiteOpenHelper {

        private Context context;
        private static final String name = "scene_list.db";
        private static final int VERSION = 1;

        public SceneDBHelper(Context context) {
            this(context, name, VERSION);
        }

        public SceneDBHelper(Context context, String name) {
            this(context, name, VERSION);
        }


        public SceneDBHelper(Context context, String name, int version) {
            this(context, name, null, VERSION);
        }

        public SceneDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Holds one row per home and type. The value column is declared text but holds
            // serialized bytes, which SQLite's dynamic typing allows.
            String CLASS_TABLE = "create table if not exists " + TABLE_NAME + "(_id integer primary key autoincrement," + TABLE_VALUE + " text," + MAC_ADDRESS + " varchar,type varchar(100))";
            db.execSQL(CLASS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
