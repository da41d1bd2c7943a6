package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the Android-wheel picker: a plain vertical column of the visible items, with the
 * current item in the middle (child visibleItems / 2) and no scrolling or animation. Tapping one
 * of the dimmed neighbours makes it the current item.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index outside the adapter's items is ignored. Nothing is animated. */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
            currentItem = index;
            showItems();
        }
    }

    private void showItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int index = first; index < first + visibleItems; index++) {
            View item = adapter.getItem(index, this);
            if (index != currentItem) {
                final int target = index;
                item.setAlpha(0.4f);
                item.setOnClickListener(v -> setCurrentItem(target));
            }
            addView(item);
        }
    }
}
