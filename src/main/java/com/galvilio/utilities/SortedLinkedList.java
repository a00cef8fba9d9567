package com.galvilio.utilities;

import java.util.LinkedList;

/**
 * A linked list kept in ascending order: add() inserts an element before the first element that
 * is greater than it (so it goes after the elements equal to it).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SortedLinkedList<T extends Comparable> extends LinkedList<T> {
    @Override
    public boolean add(final T element) {
        int index = 0;
        for (T existing : this) {
            // The comparison is strictly less, so equal elements stay in insertion order: a new 2
            // added to [1, 2, 3] lands after the old 2. With no greater element, index reaches
            // size() and the element is appended.
            if (element.compareTo(existing) < 0) {
                break;
            }
            index++;
        }
        super.add(index, element);
        return true;
    }
}
