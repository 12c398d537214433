/*
 * Looks up and removes device term rows by their own Id, by device id, or by device id and item
 * key together, through the DAO inherited from AbsDaoHelper. Each method starts a fresh
 * QueryBuilder, adds one equality condition or an AND of two, and then runs it as a count, a list,
 * a single-row fetch or a bulk SQL delete. The one instance comes from getInstance, which builds
 * it on first call from the DAO session in DatabaseHelper.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.DeviceTermDao;
import com.telink.bluetooth.storage.entity.DeviceTerm;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DeviceTermDaoHelper extends AbsDaoHelper<DeviceTerm, String> {

    private static DeviceTermDaoHelper mThis;

    private DeviceTermDaoHelper() {
        super(DatabaseHelper.getDaoSession().getDeviceTermDao());
    }

    /**
     * On the first call a lock is taken and null is checked again, so threads that queued on the
     * lock reuse the instance the first thread built.
     */
    public static DeviceTermDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (DeviceTermDaoHelper.class) {

                if (mThis == null) {
                    mThis = new DeviceTermDaoHelper();
                }
            }
        }
        return mThis;
    }

    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(DeviceTermDao.Properties.Id.eq(id));

        // A COUNT query checks existence without loading rows. Any count above zero, such as 1,
        // means the key is present.
        long count = qb.buildCount().count();

        return count > 0;
    }

    public List<DeviceTerm> findByDeviceId(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(DeviceTermDao.Properties.DeviceId.eq(id));

        Query query = qb.build();

        // Returns every term stored for the device. A device with no terms gives an empty list,
        // not null.
        return query.list();
    }

    public void deleteByDeviceId(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(DeviceTermDao.Properties.DeviceId.eq(id));

        DeleteQuery query = qb.buildDelete();

        // The rows are removed in SQL, but their entities are not detached from the DAO's identity
        // scope. Objects already loaded for them are not cleared from it.
        query.executeDeleteWithoutDetachingEntities();
    }

    public List<DeviceTerm> findByItemKey(String deviceId, String itemKey) {

        QueryBuilder qb = mDao.queryBuilder();

        // Both conditions have to match, so the same item key stored under a different device is
        // not returned.
        qb.where(qb.and(DeviceTermDao.Properties.DeviceId.eq(deviceId),
                DeviceTermDao.Properties.ItemKey.eq(itemKey)));

        Query query = qb.build();

        return query.list();
    }

    public DeviceTerm findUniqueByItemKey(String deviceId, String itemKey) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(qb.and(DeviceTermDao.Properties.DeviceId.eq(deviceId),
                DeviceTermDao.Properties.ItemKey.eq(itemKey)));

        Query query = qb.build();

        // Returns null when no row matches. greenDAO throws if several rows share this device id
        // and item key.
        return (DeviceTerm) query.unique();
    }

    public void deleteByItemKey(String meshId, String itemKey) {
        QueryBuilder qb = mDao.queryBuilder();

        // The meshId argument is compared with the DeviceId column, together with itemKey, and
        // every matching row is deleted.
        qb.where(qb.and(DeviceTermDao.Properties.DeviceId.eq(meshId),
                DeviceTermDao.Properties.ItemKey.eq(itemKey)));

        DeleteQuery query = qb.buildDelete();

        query.executeDeleteWithoutDetachingEntities();
    }

}
