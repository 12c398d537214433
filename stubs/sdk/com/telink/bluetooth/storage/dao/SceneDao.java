// Stand-in for the vendor's BLE-mesh SDK greenDAO class SceneDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Scene;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SceneDao extends AbstractDao<Scene, String> {

    public static final String TABLENAME = "SCENE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Scene readEntity(Cursor cursor, int offset) {
        Scene entity = new Scene();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Scene entity, int offset) {
        entity.id = cursor.getString(offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Scene entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
    }

    @Override
    protected String updateKeyAfterInsert(Scene entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(Scene entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
