/*
 * Stand-in for Android-PickerView's WheelView, which no registry serves: a list that shows each
 * item's text; a tap on an item makes it the current item and tells the listener.
 */
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class WheelView extends ListView {

    private int currentItem;
    private com.contrarywind.listener.OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> {
            currentItem = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(position);
            }
        });
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        currentItem = 0;
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, adapter.getItems()));
    }

    /**
     * The cyclic setting is ignored in this stub, while the library's wheel loops its items when
     * it is set.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setOnItemSelectedListener(com.contrarywind.listener.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
