/*
 * Wraps the follow-the-sun DAO from DatabaseHelper's session in a lazily created single instance.
 * On top of the AbsDaoHelper operations it adds only a key check.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.FollowTheSunDao;
import com.telink.bluetooth.storage.entity.FollowTheSun;

import de.greenrobot.dao.query.QueryBuilder;

public class FollowTheSunDaoHelper extends AbsDaoHelper<FollowTheSun, String> {

    private static FollowTheSunDaoHelper mThis;

    private FollowTheSunDaoHelper() {
        super(DatabaseHelper.getDaoSession().getFollowTheSunDao());
    }

    /**
     * The null check inside the class lock keeps callers that waited on the lock from building
     * another helper.
     */
    public static FollowTheSunDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (FollowTheSunDaoHelper.class) {

                if (mThis == null) {
                    mThis = new FollowTheSunDaoHelper();
                }
            }
        }
        return mThis;
    }


    public boolean hasKey(String id) {


        QueryBuilder qb = mDao.queryBuilder();

        // Matches on the Id column and counts rows instead of loading them. A count of 1 returns
        // true and 0 returns false.
        qb.where(FollowTheSunDao.Properties.Id.eq(id));

        long count = qb.buildCount().count();

        return count > 0;
    }
}
