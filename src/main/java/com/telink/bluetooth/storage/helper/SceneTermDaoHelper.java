/*
 * Reads scene term rows through the DAO inherited from AbsDaoHelper, either by their own Id or by
 * the DeviceId column, which links a term to a device. For a device the caller can fetch the
 * matching terms or just count them, without loading entities. Each method uses a fresh
 * QueryBuilder with one equality condition. getInstance gives one shared helper, built on first
 * use from DatabaseHelper's DAO session.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.SceneTermDao;
import com.telink.bluetooth.storage.entity.SceneTerm;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SceneTermDaoHelper extends AbsDaoHelper<SceneTerm, String> {

    private static SceneTermDaoHelper mThis;

    private SceneTermDaoHelper() {
        super(DatabaseHelper.getDaoSession().getSceneTermDao());
    }

    /**
     * Creates the helper on first call. The inner null check under the class lock keeps a waiting
     * thread from making a second instance.
     */
    public static SceneTermDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (SceneTermDaoHelper.class) {

                if (mThis == null) {
                    mThis = new SceneTermDaoHelper();
                }
            }
        }
        return mThis;
    }

    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(SceneTermDao.Properties.Id.eq(id));

        // Existence comes from a COUNT query. Any result above zero, such as 1, returns true.
        long count = qb.buildCount().count();

        return count > 0;
    }


    public List<SceneTerm> getByDeviceId(String deviceId) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(SceneTermDao.Properties.DeviceId.eq(deviceId));

        Query query = qb.build();

        // Lists every scene term tied to the device. The list is empty when none is stored.
        return query.list();
    }


    public long getTotalCountByDeviceId(String deviceId) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(SceneTermDao.Properties.DeviceId.eq(deviceId));

        // Returns the same number of rows that getByDeviceId would list for this device, but
        // without loading them. A device with three terms gives 3.
        return qb.buildCount().count();
    }



}
