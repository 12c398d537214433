/*
 * Exposes a single, lazily built helper over the group DAO from DatabaseHelper's session. It adds
 * an Id existence check to the inherited AbsDaoHelper operations.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.GroupDao;
import com.telink.bluetooth.storage.entity.Group;

import de.greenrobot.dao.query.QueryBuilder;

public class GroupDaoHelper extends AbsDaoHelper<Group, String> {

    private static GroupDaoHelper mThis;

    private GroupDaoHelper() {
        super(DatabaseHelper.getDaoSession().getGroupDao());
    }

    /**
     * The instance is built only once. The repeated null check under the class lock lets threads
     * that waited reuse it.
     */
    public static GroupDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (GroupDaoHelper.class) {

                if (mThis == null) {
                    mThis = new GroupDaoHelper();
                }
            }
        }
        return mThis;
    }



    public boolean hasKey(String id) {
        QueryBuilder qb = mDao.queryBuilder();

        qb.where(GroupDao.Properties.Id.eq(id));

        // Counts rows whose Id equals id, so existence is known without loading an entity. Any
        // count above zero gives true.
        long count = qb.buildCount().count();

        return count > 0;
    }

}
