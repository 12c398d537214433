// Stand-in for the vendor's BLE-mesh SDK greenDAO class DeviceDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Device;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeviceDao extends AbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Device readEntity(Cursor cursor, int offset) {
        Device entity = new Device();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Device entity, int offset) {
        entity.id = cursor.getString(offset);
        entity.macAddress = cursor.getString(offset + 1);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.macAddress != null) {
            stmt.bindString(2, entity.macAddress);
        }
    }

    @Override
    protected String updateKeyAfterInsert(Device entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(Device entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
