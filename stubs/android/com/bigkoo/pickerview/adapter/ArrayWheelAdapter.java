/*
 * Stand-in for Android-PickerView's ArrayWheelAdapter, which no registry serves: the items of a wheel.
 */
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }
}
