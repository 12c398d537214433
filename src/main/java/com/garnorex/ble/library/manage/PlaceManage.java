/*
 * Holds the list of HomeEntity places in memory and stores it as one Gson JSON array in a row of
 * the place_list table tagged type 'places'. The singleton loads that row when built. Each change
 * to the list rewrites the whole array through savePlaces, which updates the tagged row if one is
 * found and inserts it otherwise. Duplicate checks, updates and removals all rely on
 * HomeEntity.equals, and getAdminHome matches owners against the stored login username.
 */
package com.garnorex.ble.library.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaceManage {

    private static  PlaceManage placeManage;

    /**
     * getPlaces returns this same list, so callers that change it directly skip savePlaces.
     */
    private ArrayList<HomeEntity> homes = new ArrayList<>();

    private final String TABLE_NAME = "place_list";
    private final String TABLE_VALUE = "place_data";

    private final String TYPE = "places";

    private PlaceDBHelper dbHelper;

    private PlaceManage() {
        dbHelper = new PlaceDBHelper(BaseApplication.getApp());
        loadPlaces();
    }

    public static PlaceManage getPlaceManage() {
        if(placeManage==null){
            placeManage =  new PlaceManage();
        }
        return  placeManage;
    }

    public ArrayList<HomeEntity> getPlaces() {
        return homes;
    }

    /**
     * An entry already present by equals is ignored and nothing is saved.
     */
    public void addPlace(HomeEntity homeEntity) {
        if (!homes.contains(homeEntity)) {
            homes.add(homeEntity);
            savePlaces();
        }
    }

    /**
     * index must lie between 0 and the list size, or ArrayList.add throws.
     */
    public void addPlace(int index,HomeEntity homeEntity) {
        if (!homes.contains(homeEntity)) {
            homes.add(index,homeEntity);
            savePlaces();
        }
    }

    /**
     * Fields are copied onto the first stored entry equal to the argument, then the list is saved;
     * with no match nothing happens.
     */
    public void updatePlace(HomeEntity homeEntity){
        for (HomeEntity home:homes){
            if(home.equals(homeEntity)){
                home.setNickName(homeEntity.getNickName());
                home.setOwner(homeEntity.getOwner());
                home.setDeviceId(homeEntity.getDeviceId());
                home.setFamilies(homeEntity.getFamilies());
                home.setMeshName(homeEntity.getMeshName());
                home.setMeshPassword(homeEntity.getMeshPassword());
                home.setOwnerNickName(home.getOwnerNickName());
                home.setSelected(home.isSelected());
                savePlaces();
                break;
            }
        }
    }

    /**
     * A null list is ignored; any other list, empty included, replaces the whole contents.
     */
    public void addPlaces(List<HomeEntity> list) {
        if (list !=null) {
            homes.clear();
            homes.addAll(list);
            savePlaces();
        }
    }

    public void removePlace(HomeEntity homeEntity) {
        if (homes.remove(homeEntity)) {
            savePlaces();
        }
    }

    /**
     * Saves even when the argument is null or removes nothing.
     */
    public void removePlaces(ArrayList<HomeEntity> homeEntities){
        if(homeEntities!=null) homes.removeAll(homeEntities);
        savePlaces();
    }

    /**
     * Returns the first place whose owner equals the logged-in username, or null when the list is
     * empty or no place matches.
     */
    public HomeEntity getAdminHome() {
        if (homes.size() > 0) {
            for (HomeEntity homeEntity : homes) {
                if (homeEntity.getOwner().equals(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                    return homeEntity;
                }
            }
        }
        return null;
    }

    private void loadPlaces(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every matching row is parsed in turn, and each non-null result replaces the list, so the
        // last row read wins.
        Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where type='places'",null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String places = cursor.getString(cursor.getColumnIndex(TABLE_VALUE));
                    Gson gson = new Gson();
                    List<HomeEntity> tempPlaces =
                            gson.fromJson(places, new TypeToken<List<HomeEntity>>(){}.getType());
                    if(tempPlaces!=null) {
                        homes.clear();
                        homes.addAll(tempPlaces);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * The next savePlaces finds no tagged row and inserts a fresh one.
     */
    public void clear(){
        homes.clear();
        deleteAllFromDb();
    }

    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from place_list");
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    private void savePlaces() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean isExists =false;
            // With select *, column 0 is _id; autoincrement ids start at 1, so isExists ends as
            // the check on the last row read and is true whenever a row exists.
            Cursor cursor = db.rawQuery("select * from place_list where type='places'",null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int rowId =  cursor.getInt(0);
                    if(rowId>0) {
                        isExists = true;
                        continue;
                    }
                    isExists = false;
                }
            }
            cursor.close();
            Gson gson = new Gson();
            String data = gson.toJson(homes);
            if(isExists){
               // The JSON is bound as a parameter rather than joined into the SQL text.
               db.execSQL("UPDATE  place_list SET " + TABLE_VALUE + "=? WHERE type='places'", new String[]{data});
               db.close();
           }else {
               // _id is assigned by autoincrement, and the new row is the one found by later saves
               // and loads.
               db.execSQL("insert into place_list (" + TABLE_VALUE + ",type) values(?,'places')", new String[]{data});
               db.close();
           }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PlaceDBHelper extends SQLiteOpenHelper{

        private Context context;
        private static final int VERSION = 1;
        private static final String name = "place_list.db";


        public PlaceDBHelper(Context context) {
            this(context, name, null, VERSION);
        }

        public PlaceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One table holds an autoincrement id, the JSON text and a type tag, and "if not
            // exists" keeps a repeat create from failing.
            String sql_class_table = "create table if not exists " + TABLE_NAME + "(_id integer primary key autoincrement," +
                    TABLE_VALUE + " text," + "type" + " varchar(100)" + ")";
              db.execSQL(sql_class_table);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
