/*
 * Generic collection contract covering several operations. Elements can be added singly, as a list
 * or at a position. Lookup works by equality, by position or by a named attribute value, and there
 * are remove, size, emptiness and clear operations.
 */
package com.garnorex.ble.library.bean;

import java.util.List;

public interface DataStorage<E> {
    void add(E data);

    void add(List<E> data);

    void add(E data, int position);

    boolean contains(E data);

    boolean contains(String attributeName, Object attributeValue);

    E get(String attributeName, Object attributeValue);

    List<E> get();

    E get(int position);

    void remove(int position);

    void remove(E data);

    int size();

    boolean isEmpty();

    void clear();
}
