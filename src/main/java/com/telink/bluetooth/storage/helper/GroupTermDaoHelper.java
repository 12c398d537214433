/*
 * Handles group term rows, which point to a group by GroupId and carry an ItemKey, through the DAO
 * inherited from AbsDaoHelper. Rows can be checked by Id, or listed and deleted by group alone or
 * by group and item key together. Every method builds a new QueryBuilder, so no query state
 * carries over between calls. getInstance gives one lazily built helper drawn from
 * DatabaseHelper's DAO session.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.GroupTermDao;
import com.telink.bluetooth.storage.entity.GroupTerm;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupTermDaoHelper extends AbsDaoHelper<GroupTerm, String> {

    private static GroupTermDaoHelper mThis;

    private GroupTermDaoHelper() {
        super(DatabaseHelper.getDaoSession().getGroupTermDao());
    }

    /**
     * On the first call the helper is created under the class lock. The inner null check keeps a
     * thread that waited from creating another one.
     */
    public static GroupTermDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (GroupTermDaoHelper.class) {

                if (mThis == null) {
                    mThis = new GroupTermDaoHelper();
                }
            }
        }
        return mThis;
    }

    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(GroupTermDao.Properties.Id.eq(id));

        // Uses a COUNT query. A result of 2 or 1 gives true, and 0 gives false.
        long count = qb.buildCount().count();

        return count > 0;
    }

    public List<GroupTerm> findByGroupId(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(GroupTermDao.Properties.GroupId.eq(id));

        Query query = qb.build();

        // Lists all terms of the group. The list is empty when the group has none.
        return query.list();

    }


    public void deleteByGroupId(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(GroupTermDao.Properties.GroupId.eq(id));

        DeleteQuery query = qb.buildDelete();

        // Deletes in one SQL statement. The removed rows' entities stay in the DAO's identity
        // scope, so objects already loaded for them are not cleared from it.
        query.executeDeleteWithoutDetachingEntities();
    }


    public List<GroupTerm> findByItemKey(String groupId, String itemKey) {
        QueryBuilder qb = mDao.queryBuilder();

        // Both GroupId and ItemKey have to match. An item key stored under another group is left
        // out.
        qb.where(qb.and(GroupTermDao.Properties.GroupId.eq(groupId),
                GroupTermDao.Properties.ItemKey.eq(itemKey)));

        Query query = qb.build();

        return query.list();
    }

    public void deleteByItemKey(String groupId, String itemKey) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(qb.and(GroupTermDao.Properties.GroupId.eq(groupId),
                GroupTermDao.Properties.ItemKey.eq(itemKey)));

        DeleteQuery query = qb.buildDelete();

        // Removes only the rows matching both groupId and itemKey, and, like deleteByGroupId, does
        // not detach their entities.
        query.executeDeleteWithoutDetachingEntities();
    }

}
