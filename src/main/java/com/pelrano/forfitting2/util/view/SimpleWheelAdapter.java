package com.pelrano.forfitting2.util.view;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter whose items are the numbers 0 to itemsCount - 1, so the selected index is the
 * value itself.
 */
public class SimpleWheelAdapter extends AbstractWheelTextAdapter {

    private final int itemsCount;

    /**
     * Constructor.
     *
     * @param itemsCount The number of items. 0 gives an empty wheel.
     * @param context The context of the host activity.
     */

    public SimpleWheelAdapter(int itemsCount, Context context) {
        super(context);
        this.itemsCount = itemsCount;
    }

    @Override
    public int getItemsCount() {
        return itemsCount;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return String.valueOf(index);
    }
}
