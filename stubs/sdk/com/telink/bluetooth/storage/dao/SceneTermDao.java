// Stand-in for the vendor's BLE-mesh SDK greenDAO class SceneTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.SceneTerm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SceneTermDao extends AbstractDao<SceneTerm, String> {

    public static final String TABLENAME = "SCENE_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
    }

    public SceneTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected SceneTerm readEntity(Cursor cursor, int offset) {
        SceneTerm entity = new SceneTerm();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, SceneTerm entity, int offset) {
        entity.id = cursor.getString(offset);
        entity.deviceId = cursor.getString(offset + 1);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SceneTerm entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.deviceId != null) {
            stmt.bindString(2, entity.deviceId);
        }
    }

    @Override
    protected String updateKeyAfterInsert(SceneTerm entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(SceneTerm entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
