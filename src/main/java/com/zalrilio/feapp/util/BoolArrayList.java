package com.zalrilio.feapp.util;

import java.util.Arrays;

/**
 * Growable list of boolean values without boxing.
 */
public class BoolArrayList {

    private boolean[] data;
    private int size;

    public BoolArrayList() {
        this(10);
    }

    /**
     * Empty list with room for capacity values before it grows.
     */
    public BoolArrayList(int capacity) {
        // At least 1, so doubling in add always grows the array; a capacity of 0 would double to
        // 0.
        data = new boolean[Math.max(capacity, 1)];
    }

    /**
     * List holding the given values, e.g. asList(new boolean[] {true}) holds the single value true.
     */
    public static BoolArrayList asList(boolean[] values) {
        BoolArrayList list = new BoolArrayList(values.length);
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
        return list;
    }

    public void add(boolean value) {
        if (size == data.length) {
            // Capacity doubles when full, for example 10, 20, 40.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public boolean get(int index) {
        // Checked against size, not the array length, so spare slots past the end can't be read.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    public int size() {
        return size;
    }
}
