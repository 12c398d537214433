// Stand-in for the vendor's BLE-mesh SDK greenDAO class GroupTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.GroupTerm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GroupTermDao extends AbstractDao<GroupTerm, String> {

    public static final String TABLENAME = "GROUP_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
    }

    public GroupTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected GroupTerm readEntity(Cursor cursor, int offset) {
        GroupTerm entity = new GroupTerm();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, GroupTerm entity, int offset) {
        entity.id = cursor.getString(offset);
        entity.groupId = cursor.getString(offset + 1);
        entity.itemKey = cursor.getString(offset + 2);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupTerm entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.groupId != null) {
            stmt.bindString(2, entity.groupId);
        }
        if (entity.itemKey != null) {
            stmt.bindString(3, entity.itemKey);
        }
    }

    @Override
    protected String updateKeyAfterInsert(GroupTerm entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(GroupTerm entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
