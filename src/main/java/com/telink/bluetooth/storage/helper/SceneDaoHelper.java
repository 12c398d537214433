/*
 * Offers one lazily built helper over the scene DAO from DatabaseHelper's session, adding an Id
 * existence check to the inherited AbsDaoHelper operations.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.SceneDao;
import com.telink.bluetooth.storage.entity.Scene;

import de.greenrobot.dao.query.QueryBuilder;

public class SceneDaoHelper extends AbsDaoHelper<Scene, String> {

    private static SceneDaoHelper mThis;

    private SceneDaoHelper() {
        super(DatabaseHelper.getDaoSession().getSceneDao());
    }

    /**
     * The helper is built once. The second null check under the lock lets threads that waited take
     * the existing one.
     */
    public static SceneDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (SceneDaoHelper.class) {

                if (mThis == null) {
                    mThis = new SceneDaoHelper();
                }
            }
        }
        return mThis;
    }


    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(SceneDao.Properties.Id.eq(id));

        // Counts rows with this Id instead of loading them. A count of 1 yields true and 0 yields
        // false.
        long count = qb.buildCount().count();

        return count > 0;
    }

}
