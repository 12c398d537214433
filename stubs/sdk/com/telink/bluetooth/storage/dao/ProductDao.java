// Stand-in for the vendor's BLE-mesh SDK greenDAO class ProductDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Product;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ProductDao extends AbstractDao<Product, String> {

    public static final String TABLENAME = "PRODUCT";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Product readEntity(Cursor cursor, int offset) {
        Product entity = new Product();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Product entity, int offset) {
        entity.id = cursor.getString(offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
    }

    @Override
    protected String updateKeyAfterInsert(Product entity, long rowId) {
        return entity.id;
    }

    @Override
    protected String getKey(Product entity) {
        return entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
