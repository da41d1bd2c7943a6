package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Android-wheel text adapter base: each item is a centred TextView showing
 * getItemText. Subclasses give getItemsCount and getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        if (index >= 0 && index < getItemsCount()) {
            view.setText(getItemText(index));
        }
        return view;
    }
}
