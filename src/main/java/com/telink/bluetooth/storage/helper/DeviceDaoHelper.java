/*
 * Gives one shared helper for device rows, built on the greenDAO device DAO that the AbsDaoHelper
 * base keeps in mDao, and adds a key check and a lookup by MAC address. getInstance builds the
 * helper on its first call from DatabaseHelper's DAO session, so that session has to be ready by
 * then.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.DeviceDao;
import com.telink.bluetooth.storage.entity.Device;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

public class DeviceDaoHelper extends AbsDaoHelper<Device, String> {

    private static DeviceDaoHelper mThis;
    private static final String TAG = DeviceDaoHelper.class.getSimpleName();

    private DeviceDaoHelper() {
        super(DatabaseHelper.getDaoSession().getDeviceDao());
    }

    /**
     * Builds the helper lazily. The second null check inside the lock stops a thread that waited
     * on the lock from making a second instance.
     */
    public static DeviceDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (DeviceDaoHelper.class) {

                if (mThis == null) {
                    mThis = new DeviceDaoHelper();
                }
            }
        }
        return mThis;
    }


    public boolean hasKey(String id) {

        // hasKey runs a COUNT query on rows whose Id equals id, so no entity is loaded. A count of
        // 1 gives true and 0 gives false.
        QueryBuilder qb = mDao.queryBuilder();

        qb.where(DeviceDao.Properties.Id.eq(id));

        long count = qb.buildCount().count();
        mDao.deleteInTx();
        return count > 0;
    }

    public Device findByMacAddress(String macAddress) {
        //构建查询对象
        QueryBuilder<Device> qb = mDao.queryBuilder();
        qb.where(DeviceDao.Properties.MacAddress.eq(macAddress));
        // greenDAO's unique() returns the one match. It throws if more than one device row has
        // this MAC address.
        Query query = qb.build();
        //取唯一结果，无结果时返回null
        return (Device) query.unique();
    }


}
