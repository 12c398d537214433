package com.garnorex.ble.library.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of RoomManage: table room_table holds one row per home (mac_address) and type
 * ('roomlist'), whose classtabledata blob is the Java-serialized room list.
 */
public class ObjDbhelper extends SQLiteOpenHelper {
    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade, which as shown leaves room_table
     * unchanged.
     */
    private static final String NAME = "room_list.db";
    private static final int VERSION = 1;
    private static ObjDbhelper instance;

    private ObjDbhelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Lazy singleton on the application context.
     */
    public static ObjDbhelper getInstens(Context context) {
        if (instance == null)
            instance = new ObjDbhelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when room_list.db is first created. mac_address has no unique constraint, so
        // the schema itself allows several rows per home.
        db.execSQL("create table if not exists room_table(_id integer primary key autoincrement, classtabledata blob, mac_address varchar, type varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
