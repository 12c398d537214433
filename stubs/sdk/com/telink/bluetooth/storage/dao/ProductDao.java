// Stand-in for the vendor's BLE-mesh SDK greenDAO class ProductDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.Product;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ProductDao extends TextDao<Product> {

    public static final String TABLENAME = "PRODUCT";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Product newEntity() {
        return new Product();
    }
}
