// Stand-in for the vendor's BLE-mesh SDK class DatabaseHelper (not served by any registry): only getDaoSession(), which the storage helpers call.
package com.telink.bluetooth.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telink.bluetooth.storage.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import io.xlink.wifi.sdk.util.XTUtils;

public class DatabaseHelper {

    private static DaoSession daoSession;

    /**
     * Opens the storage database on first use, with the application Context the SDKs share
     * (XTUtils.mContext, set by XlinkAgent.init), and creates each missing table with one TEXT
     * column per DAO property.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            SQLiteDatabase db = XTUtils.mContext.openOrCreateDatabase("telink_storage.db", Context.MODE_PRIVATE, null);
            daoSession = new DaoSession(db);
            for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(dao.getTablename()).append("\" (");
                for (Property property : dao.getProperties()) {
                    sql.append(property.ordinal == 0 ? "\"" : ", \"").append(property.columnName)
                            .append(property.primaryKey ? "\" TEXT PRIMARY KEY" : "\" TEXT");
                }
                db.execSQL(sql.append(')').toString());
            }
        }
        return daoSession;
    }
}
