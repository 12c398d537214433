// Stand-in for the vendor's BLE-mesh SDK greenDAO classes (not served by any registry): the work its String-keyed DAOs share.
// Each column is the entity's public String field that its Property names; the first is the key.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.IEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.lang.reflect.Field;

abstract class TextDao<E extends IEntity> extends AbstractDao<E, String> {

    TextDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** A new, empty entity of this DAO's table. */
    protected abstract E newEntity();

    @Override
    protected E readEntity(Cursor cursor, int offset) {
        E entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, E entity, int offset) {
        try {
            for (Property property : getProperties()) {
                field(entity, property).set(entity, cursor.getString(offset + property.ordinal));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only non-null fields are bound, and clearBindings() is never called, unlike greenDAO's
     * generated DAOs, which clear the statement first; a reused statement keeps the earlier value
     * at a null field's index.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, E entity) {
        for (Property property : getProperties()) {
            String value = value(entity, property);
            if (value != null) {
                stmt.bindString(property.ordinal + 1, value);
            }
        }
    }

    @Override
    protected String updateKeyAfterInsert(E entity, long rowId) {
        return getKey(entity);
    }

    @Override
    protected String getKey(E entity) {
        return value(entity, getProperties()[0]);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    private static String value(Object entity, Property property) {
        try {
            return (String) field(entity, property).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object entity, Property property) {
        try {
            return entity.getClass().getField(property.name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
