/*
 * Stand-in for Android-PickerView's wheel listener, which no registry serves.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
