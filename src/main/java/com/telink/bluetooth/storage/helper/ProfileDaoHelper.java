/*
 * Wraps the profile DAO from DatabaseHelper's session in a single, lazily built helper. The only
 * thing it adds to the AbsDaoHelper operations is a key existence check.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.ProfileDao;
import com.telink.bluetooth.storage.entity.Profile;

import de.greenrobot.dao.query.QueryBuilder;

public class ProfileDaoHelper extends AbsDaoHelper<Profile, String> {

    private static ProfileDaoHelper mThis;

    private ProfileDaoHelper() {
        super(DatabaseHelper.getDaoSession().getProfileDao());
    }

    /**
     * Created on first request. The null check inside the synchronized block makes threads that
     * queued there reuse the new instance.
     */
    public static ProfileDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (ProfileDaoHelper.class) {

                if (mThis == null) {
                    mThis = new ProfileDaoHelper();
                }
            }
        }
        return mThis;
    }


    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(ProfileDao.Properties.Id.eq(id));

        // A COUNT on the Id column answers the check without fetching the row. Any count above
        // zero returns true.
        long count = qb.buildCount().count();

        return count > 0;
    }


}
