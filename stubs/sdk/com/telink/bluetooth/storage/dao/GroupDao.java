// Stand-in for the vendor's BLE-mesh SDK greenDAO class GroupDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Group;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GroupDao extends AbstractDao<Group, String> {

    public static final String TABLENAME = "GROUP";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Group readEntity(Cursor cursor, int offset) {
        Group entity = new Group();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Group entity, int offset) {
        entity.id = cursor.getString(offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
    }

    @Override
    protected String updateKeyAfterInsert(Group entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(Group entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
