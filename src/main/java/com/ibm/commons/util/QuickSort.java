/*
 * Sorts an array or a list in place in an order that a subclass can change by overriding compare;
 * comparator adapts compare for Arrays.sort and Collections.sort, and sorting a null array or list
 * does nothing.
 */
package com.ibm.commons.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts an array or a list in place with the order of compare (by default the natural order,
 * strings by StringUtil.compareTo).
 */
public abstract class QuickSort {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compare(Object o1, Object o2) {
        // When either side is a string, both are compared as strings with null taken as empty, so
        // compare("b", null) is positive; any other value must be Comparable or the cast fails.
        if (o1 instanceof String || o2 instanceof String) {
            return StringUtil.compareTo(StringUtil.toString(o1), StringUtil.toString(o2));
        }
        return ((Comparable) o1).compareTo(o2);
    }

    /**
     * Calls through QuickSort.this so that a subclass's override of compare decides the order.
     */
    protected Comparator<Object> comparator() {
        return new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                return QuickSort.this.compare(o1, o2);
            }
        };
    }

    public abstract void sort();

    /** Sorts an array. */
    public static class ObjectArray extends QuickSort {
        private final Object[] array;

        public ObjectArray(Object[] array) {
            this.array = array;
        }

        public void sort() {
            if (array != null) {
                Arrays.sort(array, comparator());
            }
        }
    }

    /** Sorts a list. */
    public static class JavaList extends QuickSort {
        private final List<Object> list;

        @SuppressWarnings("unchecked")
        public JavaList(List<?> list) {
            this.list = (List<Object>) list;
        }

        public void sort() {
            if (list != null) {
                Collections.sort(list, comparator());
            }
        }
    }
}
