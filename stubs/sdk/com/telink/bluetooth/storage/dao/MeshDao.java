// Stand-in for the vendor's BLE-mesh SDK greenDAO class MeshDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Mesh;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MeshDao extends AbstractDao<Mesh, String> {

    public static final String TABLENAME = "MESH";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public MeshDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Mesh readEntity(Cursor cursor, int offset) {
        Mesh entity = new Mesh();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Mesh entity, int offset) {
        entity.id = cursor.getString(offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Mesh entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
    }

    @Override
    protected String updateKeyAfterInsert(Mesh entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(Mesh entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
