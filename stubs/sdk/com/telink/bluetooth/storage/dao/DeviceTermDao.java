// Stand-in for the vendor's BLE-mesh SDK greenDAO class DeviceTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.DeviceTerm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeviceTermDao extends AbstractDao<DeviceTerm, String> {

    public static final String TABLENAME = "DEVICE_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
    }

    public DeviceTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected DeviceTerm readEntity(Cursor cursor, int offset) {
        DeviceTerm entity = new DeviceTerm();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, DeviceTerm entity, int offset) {
        entity.id = cursor.getString(offset);
        entity.deviceId = cursor.getString(offset + 1);
        entity.itemKey = cursor.getString(offset + 2);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceTerm entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.deviceId != null) {
            stmt.bindString(2, entity.deviceId);
        }
        if (entity.itemKey != null) {
            stmt.bindString(3, entity.itemKey);
        }
    }

    @Override
    protected String updateKeyAfterInsert(DeviceTerm entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(DeviceTerm entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
