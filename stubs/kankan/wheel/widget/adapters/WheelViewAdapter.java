package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Android-wheel adapter type: the items a WheelView shows.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item index; an index outside 0..getItemsCount()-1 gives an empty item. */
    View getItem(int index, ViewGroup parent);
}
