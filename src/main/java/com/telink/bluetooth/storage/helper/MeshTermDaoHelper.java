/*
 * Works on mesh term rows, linked to a mesh by MeshId and labelled by ItemKey, through the DAO
 * inherited from AbsDaoHelper. Besides an Id check, it lists or bulk-deletes terms for a whole
 * mesh or for one item key within a mesh. Each call starts its own QueryBuilder, adds equality
 * conditions and runs the query at once. getInstance gives the one shared helper, built on first
 * use from DatabaseHelper's DAO session.
 */
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.DatabaseHelper;
import com.telink.bluetooth.storage.dao.MeshTermDao;
import com.telink.bluetooth.storage.entity.MeshTerm;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MeshTermDaoHelper extends AbsDaoHelper<MeshTerm, String> {

    private static MeshTermDaoHelper mThis;

    private MeshTermDaoHelper() {
        super(DatabaseHelper.getDaoSession().getMeshTermDao());
    }

    /**
     * Builds the helper the first time it is requested. The second null check inside the lock
     * keeps waiting threads from building another.
     */
    public static MeshTermDaoHelper getInstance() {
        if (mThis == null) {

            synchronized (MeshTermDaoHelper.class) {

                if (mThis == null) {
                    mThis = new MeshTermDaoHelper();
                }
            }
        }
        return mThis;
    }

    public boolean hasKey(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(MeshTermDao.Properties.Id.eq(id));

        // The existence check is a COUNT with WHERE Id = id. Any result above zero, for example 1,
        // returns true.
        long count = qb.buildCount().count();

        return count > 0;
    }

    public List<MeshTerm> findByMeshId(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(MeshTermDao.Properties.MeshId.eq(id));

        Query query = qb.build();

        // Returns all terms of the mesh, or an empty list when it has none.
        return query.list();

    }

    public void deleteByMeshId(String id) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(MeshTermDao.Properties.MeshId.eq(id));

        DeleteQuery query = qb.buildDelete();

        // Deletes every term of the mesh in SQL. Entities already loaded for those rows are not
        // detached from the DAO's identity scope.
        query.executeDeleteWithoutDetachingEntities();
    }


    public List<MeshTerm> findByItemKey(String meshId, String itemKey) {

        QueryBuilder qb = mDao.queryBuilder();

        // Rows must match both the mesh id and the item key.
        qb.where(qb.and(MeshTermDao.Properties.MeshId.eq(meshId),
                MeshTermDao.Properties.ItemKey.eq(itemKey)));

        Query query = qb.build();

        // Returns a list rather than a single row, so several terms sharing both keys are all
        // returned, and none gives an empty list.
        return query.list();
    }

    public void deleteByItemKey(String meshId, String itemKey) {

        QueryBuilder qb = mDao.queryBuilder();

        qb.where(qb.and(MeshTermDao.Properties.MeshId.eq(meshId),
                MeshTermDao.Properties.ItemKey.eq(itemKey)));

        DeleteQuery query = qb.buildDelete();

        // Deletes only the rows matching both meshId and itemKey. As in deleteByMeshId, their
        // entities are not detached.
        query.executeDeleteWithoutDetachingEntities();
    }

}
