package com.telink.bluetooth.storage.helper;

import com.telink.bluetooth.storage.entity.IEntity;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Contract shared by the storage helpers: E is the stored entity type and K is its primary key
 * type. Each concrete helper binds K to String and wraps one greenDAO DAO.
 */
public interface DaoHelper<E extends IEntity, K> {

    /**
     * Inserts object in the database.
     *
     * @param e entity
     * @return returns the row ID of the newly inserted entity.
     */
    long insert(E e);

    /**
     * Inserts objects in the database.
     *
     * @param es {@link Iterable} of entities to be inserted
     */
    void insert(Iterable<E> es);

    /**
     * Inserts objects in the database.
     *
     * @param es array of entities to be inserted.
     */
    void insert(E... es);

    /**
     * Inserts or replaces object
     *
     * @param e entity
     * @return returns the row ID of the newly inserted entity.
     */
    long insertOrUpdate(E e);

    /**
     * Inserts or replaces objects.
     *
     * @param es {@link Iterable} of entities to be inserted or replaced.
     */
    void insertOrUpdate(Iterable<E> es);

    /**
     * Inserts or replaces objects.
     *
     * @param es array of entities to be inserted.
     */
    void insertOrUpdate(E... es);


    /**
     * Deletes element which has the given ID.
     *
     * @param key ID of the element to delete.
     */
    void deleteById(K key);


    /**
     * Deletes elements which match give condition.
     *
     * @param conditionProperty condition property
     * @param conditionValue    condition value
     */
    void deleteByProperty(Property conditionProperty, Object conditionValue);

    /**
     * Deletes elements which has IDs in the given array.
     *
     * @param keys array of IDs of elements to delete.
     */
    void deleteById(K... keys);

    /**
     * Deletes elements in the given {@link Iterable}.
     *
     * @param es {@link Iterable} of elements to delete.
     */
    void delete(Iterable<E> es);

    /**
     * Deletes elements in the given array.
     *
     * @param es array of elements to delete.
     */
    void delete(E... es);

    /**
     * Deletes given element.
     *
     * @param e element to delete
     */
    void delete(E e);


    /**
     * Deletes all entities.
     */
    void deleteAll();

    /**
     * Updates entity in database.
     *
     * @param e entity to update
     */
    void update(E e);

    /**
     * Load element with given ID from database.
     *
     * @param key ID of the element
     * @return element or null
     */
    E findById(K key);



    /**
     * Loads all entities.
     *
     * @return Entities list
     */
    List<E> findAll();

    /**
     * Loads elements which match a given condition.
     *
     * @param conditionProperty condition property
     * @param conditionValue    condition value
     * @return list of matching elements
     */
    List<E> findByProperty(Property conditionProperty, Object conditionValue);


    /**
     * Loads unique element which match a given condition.
     *
     * @param conditionProperty condition property
     * @param conditionValue    condition value
     * @return matching element
     */
    E findUniqueByProperty(Property conditionProperty, Object conditionValue);

    /**
     * Returns existence of element with given key in database.
     * @param key ID of element to check
     *
     * @return true if exists otherwise false
     */
    boolean hasKey(K key);


    /**
     * Gets the total number of elements.
     * @return total count
     */
    long getTotalCount();


    /**
     * Gets the total number of elements which match given condition.
     * @param conditionProperty condition property
     * @param conditionValue    condition value
     * @return count of matching elements
     */
    long getTotalCountByProperty(Property conditionProperty, Object conditionValue);

    /**
     * Builds QueryBuilder object used for building SQL query.
     *
     * @return QueryBuilder
     */
    QueryBuilder<E> queryBuilder();

}
