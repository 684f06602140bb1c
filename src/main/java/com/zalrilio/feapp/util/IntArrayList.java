package com.zalrilio.feapp.util;

import java.util.Arrays;

/**
 * Growable list of int values without boxing.
 */
public class IntArrayList {

    private int[] data;
    private int size;

    public IntArrayList() {
        this(10);
    }

    /**
     * Empty list with room for capacity values before it grows.
     */
    public IntArrayList(int capacity) {
        // A capacity of zero or less still gets one slot, so the doubling in add always makes
        // room.
        data = new int[Math.max(capacity, 1)];
    }

    /**
     * List holding the given values, e.g. asList(new int[] {2}) holds the single value 2.
     */
    public static IntArrayList asList(int[] values) {
        IntArrayList list = new IntArrayList(values.length);
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
        return list;
    }

    public void add(int value) {
        if (size == data.length) {
            // Doubling keeps appends cheap on average: 10 slots become 20, then 40.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    public void set(int index, int value) {
        checkIndex(index);
        data[index] = value;
    }

    public int size() {
        return size;
    }

    /**
     * Checks against size, not data.length, so spare slots past the last added value are out of
     * range.
     */
    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }
}
