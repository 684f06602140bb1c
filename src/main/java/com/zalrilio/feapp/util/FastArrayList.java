package com.zalrilio.feapp.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ArrayList that can also be used as a set through addSet.
 */
public class FastArrayList extends ArrayList {

    private static final long serialVersionUID = 1L;

    public FastArrayList() {
        super();
    }

    /**
     * List holding the elements of c in its order.
     */
    public FastArrayList(Collection c) {
        super(c);
    }

    /**
     * Adds o unless the list already holds an equal element; true if it was added.
     */
    public boolean addSet(Object o) {
        // contains compares with equals one element at a time, so addSet takes longer as the list
        // grows. Plain add can still store duplicates.
        if (contains(o)) {
            return false;
        }
        return add(o);
    }
}
