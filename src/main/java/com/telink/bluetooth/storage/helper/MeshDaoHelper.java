/*
 * Provides one lazily created helper around the mesh DAO from DatabaseHelper's session. It adds a
 * check for whether a mesh Id is stored.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.MeshDao;
import com.telink.bluetooth.storage.entity.Mesh;

import de.greenrobot.dao.query.QueryBuilder;

public class MeshDaoHelper extends AbsDaoHelper<Mesh, String> {

    private static MeshDaoHelper mThis;

    private MeshDaoHelper() {
        super(DatabaseHelper.getDaoSession().getMeshDao());
    }

    /**
     * The inner null check under the class lock means threads that raced on the first call all get
     * the same helper.
     */
    public static MeshDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (MeshDaoHelper.class) {

                if (mThis == null) {
                    mThis = new MeshDaoHelper();
                }
            }
        }
        return mThis;
    }

    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(MeshDao.Properties.Id.eq(id));

        // Counts rows with this Id instead of loading them. A count of 1 returns true and 0
        // returns false.
        long count = qb.buildCount().count();

        return count > 0;
    }

}
