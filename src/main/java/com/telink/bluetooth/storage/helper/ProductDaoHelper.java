/*
 * Gives lazily created, shared access to the product DAO taken from DatabaseHelper's session. It
 * extends the AbsDaoHelper operations only with a key existence check.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.ProductDao;
import com.telink.bluetooth.storage.entity.Product;

import de.greenrobot.dao.query.QueryBuilder;

public class ProductDaoHelper extends AbsDaoHelper<Product, String> {
    private static ProductDaoHelper mThis;

    private ProductDaoHelper() {
        super(DatabaseHelper.getDaoSession().getProductDao());
    }

    /**
     * The first call creates the helper under the class lock. The repeated null check stops
     * threads that waited from creating another.
     */
    public static ProductDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (ProductDaoHelper.class) {

                if (mThis == null) {
                    mThis = new ProductDaoHelper();
                }
            }
        }
        return mThis;
    }

    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(ProductDao.Properties.Id.eq(id));

        // Counts products whose Id equals id without loading them. A count of 1 gives true and 0
        // gives false.
        long count = qb.buildCount().count();

        return count > 0;
    }
}
