/*
 * Backs DataStorage with an ArrayList. Single adds reject duplicates by equals, list adds do not.
 * Lookups by a named public field go through reflection. The class is abstract but has no abstract
 * methods, so it is used through a subclass.
 */
package com.garnorex.ble.library.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class DataStorageImpl<E> implements DataStorage<E> {

    /**
     * get() hands out this same list, so changes made through it skip the duplicate check.
     */
    protected List<E> data;

    public DataStorageImpl() {
        data = new ArrayList<>();
    }

    @Override
    public void add(E data) {
        if (contains(data)) return;

        this.data.add(data);
    }

    @Override
    public void add(E data, int position) {
        if (contains(data)) return;

        // The duplicate check runs first. A position outside 0..size then makes List.add throw
        // IndexOutOfBoundsException.
        this.data.add(position, data);
    }

    @Override
    public void add(List<E> data) {
        // There is no duplicate check here, so addAll can insert elements that are already
        // present.
        this.data.addAll(data);
    }

    @Override
    public boolean contains(E data) {
        return this.data.contains(data);
    }

    @Override
    public boolean contains(String attributeName, Object attributeValue) {
        for (E e : data) {
            try {
                // getField sees only public fields. For a class with private fields, such as
                // ChildInfo, every lookup throws and is skipped, so the result is false. Primitive
                // fields come back boxed, so an int field matches Integer 5 but not Long 5L.
                Field field = e.getClass().getField(attributeName);
                Object value = field.get(e);
                if (value != null && value.equals(attributeValue)) {
                    return true;
                }
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e1) {
                continue;
            }
        }

        return false;
    }

    @Override
    public E get(String attributeName, Object attributeValue) {
        for (E e : data) {
            try {
                Field field = e.getClass().getField(attributeName);
                Object value = field.get(e);
                if (value != null && value.equals(attributeValue)) {
                    return e;
                }
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e1) {
                continue;
            }
        }

        return null;
    }

    @Override
    public List<E> get() {
        return data;
    }

    @Override
    public E get(int position) {
        // Unlike remove(int), which ignores bad positions, this throws on them.
        return data.get(position);
    }

    @Override
    public void remove(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
        }
    }

    @Override
    public void remove(E data) {
        this.data.remove(data);
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public void clear() {
        data.clear();
    }
}
