/*
 * Binds each meal of one FitAppMenu to a diet log row that shows the menu's date, the meal's
 * description and the summed calories, proteins, carbohydrates, fat and quantity of its dishes.
 * The adapter is built on the menu's own meal list, so a row position is also an index into
 * menu.getMeals(), and the share listener depends on that. Delete clicks are handed to the hosting
 * FitAppHomeTabsActivity. Share clicks send an analytics event and then open a Twitter intent URL
 * that carries the meal's sharing text.
 */
package com.pelrano.forfitting2.diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.home.FitAppHomeTabsActivity;
import com.pelrano.forfitting2.model.diet.FitAppMenu;
import com.pelrano.forfitting2.model.diet.MealDishes;
import com.pelrano.forfitting2.model.diet.MealsOnMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DietLogAdapter extends ArrayAdapter<MealsOnMenu> {
    private Activity activity;
    private FitAppMenu menu;

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView amounts;
        TextView date;
        Button share;
        TextView description;
        ImageView delete;
    }

    private LayoutInflater mInflater;

    /**
     * The activity must be a FitAppHomeTabsActivity, because delete clicks cast it to that type.
     */
    public DietLogAdapter(Activity fragmentActivity, FitAppMenu menu) {
        super(fragmentActivity, R.layout.diet_log_item, menu.getMeals());
        this.activity = fragmentActivity;
        this.menu = menu;
        mInflater = (LayoutInflater) fragmentActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public FitAppMenu getMenu() {
        return menu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Calendar calendar;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.diet_log_item, null);
            holder = new ViewHolder();

            holder.delete = (ImageView) convertView.findViewById(R.id.dietLogDelete);
            holder.date = (TextView) convertView.findViewById(R.id.dietLogDate);
            holder.share = (Button) convertView.findViewById(R.id.dietShare);
            holder.description = (TextView) convertView.findViewById(R.id.dietDescription);
            holder.amounts = (TextView) convertView.findViewById(R.id.dietAmounts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The texts and listeners below are set on every call; otherwise a recycled row would keep
        // the previous meal's values and click closure.
        final MealsOnMenu meal = getItem(position);

        calendar = Calendar.getInstance();
        // Every row shows the menu's time rather than a time of its own, so all rows of one
        // adapter carry the same date.
        calendar.setTimeInMillis(menu.getMenuTime());

        Locale appLocale = activity.getResources().getConfiguration().locale;

        SimpleDateFormat sdfMon = new SimpleDateFormat("dd/MM/yyyy", appLocale);

        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FitAppHomeTabsActivity) activity).onDeleteLogClicked(null, meal);
            }
        });
        holder.date.setText(sdfMon.format(calendar.getTime()));

        // The position is stored on the button so that one shared listener can tell which meal to
        // share.
        holder.share.setTag(Integer.valueOf(position));
        holder.share.setOnClickListener(shareWithTwitter);


        holder.description.setText(meal.getRealAsSpannable(activity), TextView.BufferType.SPANNABLE);

        StringBuilder sb = new StringBuilder();

        int qREAL = 0;
        float calories, proteines, fats, carbohidrates;

        calories = 0;
        proteines = 0;
        fats = 0;
        carbohidrates = 0;

        // Nutrient values are per 100 units of quantity
        for (MealDishes dishes : meal.getDishes()) {

            // Example: a dish with 250 calories per 100 and a real quantity of 40 adds 250 /
            // PER_GRS * 40 = 100 to calories and 40 to qREAL.
            qREAL += dishes.getQuantityReal();
            calories += (dishes.getCalories() / FitAppMenu.PER_GRS) * dishes.getQuantityReal();
            proteines += (dishes.getProteins() / FitAppMenu.PER_GRS) * dishes.getQuantityReal();
            fats += (dishes.getFat() / FitAppMenu.PER_GRS) * dishes.getQuantityReal();
            carbohidrates += (dishes.getCarbo() / FitAppMenu.PER_GRS) * dishes.getQuantityReal();

        }

        sb.append(activity.getString(R.string.calories)).append(": ").append(String.format("%.1f", calories)).append("\n")
                .append(activity.getString(R.string.proteines)).append(": ").append(String.format("%.1f", proteines)).append("\n")
                .append(activity.getString(R.string.carbohidrates)).append(": ").append(String.format("%.1f", carbohidrates)).append("\n")
                .append(activity.getString(R.string.fat)).append(": ").append(String.format("%.1f", fats)).append("\n")
                .append(activity.getString(R.string.quantity)).append(": ").append(Integer.toString(qREAL)).append("\n");

        // Each of the five totals sits on its own line in the form "label: value", and every line,
        // including the last, ends with a newline.
        holder.amounts.setText(new String(sb));
        return convertView;
    }

    private View.OnClickListener shareWithTwitter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EasyTracker easyTracker = EasyTracker.getTracker();

            easyTracker.sendEvent("Acción UI", "Click en Log de Dieta", "Compartir con Twitter", 0l);

            // The tag set in getView gives the row position, which indexes the menu's meal list.
            // The sharing text is URI-encoded so that spaces and symbols survive in the query
            // string.
            int position = ((Integer) v.getTag()).intValue();
            String tweetUrl = "https://twitter.com/intent/tweet?text=" +
                    Uri.encode(menu.getMeals().get(position).getSharingText(activity)) +
                    "&via=" + "ExampleHandle";

            Uri uri = Uri.parse(tweetUrl);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }
    };
}
