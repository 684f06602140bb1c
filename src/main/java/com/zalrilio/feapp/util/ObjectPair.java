package com.zalrilio.feapp.util;

/**
 * Two objects kept together, e.g. a row's source object and its cell values while sorting.
 */
public class ObjectPair {

    public Object obj1;
    public Object obj2;

    /**
     * No check is made: either object may be null, and both fields can be reassigned later.
     */
    public ObjectPair(Object obj1, Object obj2) {
        this.obj1 = obj1;
        this.obj2 = obj2;
    }
}
