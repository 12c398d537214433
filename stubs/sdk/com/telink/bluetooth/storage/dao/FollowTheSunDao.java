// Stand-in for the vendor's BLE-mesh SDK greenDAO class FollowTheSunDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.FollowTheSun;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FollowTheSunDao extends AbstractDao<FollowTheSun, String> {

    public static final String TABLENAME = "FOLLOW_THE_SUN";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public FollowTheSunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected FollowTheSun readEntity(Cursor cursor, int offset) {
        FollowTheSun entity = new FollowTheSun();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, FollowTheSun entity, int offset) {
        entity.id = cursor.getString(offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FollowTheSun entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
    }

    @Override
    protected String updateKeyAfterInsert(FollowTheSun entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(FollowTheSun entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
