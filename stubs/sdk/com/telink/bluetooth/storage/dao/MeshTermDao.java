// Stand-in for the vendor's BLE-mesh SDK greenDAO class MeshTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.MeshTerm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MeshTermDao extends AbstractDao<MeshTerm, String> {

    public static final String TABLENAME = "MESH_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MeshId = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
    }

    public MeshTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected MeshTerm readEntity(Cursor cursor, int offset) {
        MeshTerm entity = new MeshTerm();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, MeshTerm entity, int offset) {
        entity.id = cursor.getString(offset);
        entity.meshId = cursor.getString(offset + 1);
        entity.itemKey = cursor.getString(offset + 2);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MeshTerm entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.meshId != null) {
            stmt.bindString(2, entity.meshId);
        }
        if (entity.itemKey != null) {
            stmt.bindString(3, entity.itemKey);
        }
    }

    @Override
    protected String updateKeyAfterInsert(MeshTerm entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(MeshTerm entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
