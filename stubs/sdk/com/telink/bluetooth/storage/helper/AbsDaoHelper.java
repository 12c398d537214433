// Stand-in for the vendor's BLE-mesh SDK class AbsDaoHelper (not served by any registry): the DaoHelper contract carried out on one greenDAO DAO; hasKey is left to each helper.
package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.entity.IEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public abstract class AbsDaoHelper<E extends IEntity, K> implements DaoHelper<E, K> {

    protected AbstractDao<E, K> mDao;

    protected AbsDaoHelper(AbstractDao<E, K> dao) {
        mDao = dao;
    }

    @Override
    public long insert(E e) {
        return mDao.insert(e);
    }

    @Override
    public void insert(Iterable<E> es) {
        mDao.insertInTx(es);
    }

    @Override
    public void insert(E... es) {
        mDao.insertInTx(es);
    }

    @Override
    public long insertOrUpdate(E e) {
        return mDao.insertOrReplace(e);
    }

    @Override
    public void insertOrUpdate(Iterable<E> es) {
        mDao.insertOrReplaceInTx(es);
    }

    @Override
    public void insertOrUpdate(E... es) {
        mDao.insertOrReplaceInTx(es);
    }

    @Override
    public void deleteById(K key) {
        mDao.deleteByKey(key);
    }

    @Override
    public void deleteByProperty(Property conditionProperty, Object conditionValue) {
        mDao.queryBuilder().where(conditionProperty.eq(conditionValue)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteById(K... keys) {
        mDao.deleteByKeyInTx(keys);
    }

    @Override
    public void delete(Iterable<E> es) {
        mDao.deleteInTx(es);
    }

    @Override
    public void delete(E... es) {
        mDao.deleteInTx(es);
    }

    @Override
    public void delete(E e) {
        mDao.delete(e);
    }

    @Override
    public void deleteAll() {
        mDao.deleteAll();
    }

    @Override
    public void update(E e) {
        mDao.update(e);
    }

    @Override
    public E findById(K key) {
        return mDao.load(key);
    }

    @Override
    public List<E> findAll() {
        return mDao.loadAll();
    }

    @Override
    public List<E> findByProperty(Property conditionProperty, Object conditionValue) {
        return mDao.queryBuilder().where(conditionProperty.eq(conditionValue)).list();
    }

    @Override
    public E findUniqueByProperty(Property conditionProperty, Object conditionValue) {
        return mDao.queryBuilder().where(conditionProperty.eq(conditionValue)).unique();
    }

    @Override
    public long getTotalCount() {
        return mDao.count();
    }

    @Override
    public long getTotalCountByProperty(Property conditionProperty, Object conditionValue) {
        return mDao.queryBuilder().where(conditionProperty.eq(conditionValue)).count();
    }

    @Override
    public QueryBuilder<E> queryBuilder() {
        return mDao.queryBuilder();
    }
}
