/*
 * Shows a searchable, filterable list of foods from the "alimentos" table, and sends a tapped food
 * either back to a selection activity or on to an eating screen. User actions change the selection
 * or orderBy fields and then restart loader 6. These actions are typing a search, picking from the
 * two drop-down filters, or switching a nutrient tab. The restarted loader's onCreateLoader reads
 * those fields to build a new SQLiteCursorLoader, and the finished cursor is swapped into
 * FoodListCursorAdapter, which binds each row. searchFood and processFilters each replace
 * selection whole, so whichever ran last decides the query.
 */
package com.pelrano.forfitting2.diet.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;

public class FitAppFoodListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, TabHost.OnTabChangeListener
{       
    /**
     * Mode values double as indexes into FOOD_OPTIONS and foodOptions, so the option picked at
     * drop-down position pos becomes listMode directly; keep both orders in step.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_CUSTOM = MODE_ALL +1;
    private static final int MODE_DEFAULT = MODE_CUSTOM +1;
    
    /**
     * Tab tags: they identify tabs in onTabChanged, and the current one is saved under "tag" to
     * reselect it after recreation.
     */
    private static final String BY_NAME = "BY NAME";
    private static final String PROTEINES_TAB = "PROTEINES TAB";
    private static final String CARBOHIDRATES_TAB = "CARBOHIDRATES TAB";
    private static final String FAT_TAB = "FAT TAB";
    
    private static final int[] FOOD_OPTIONS = {R.string.filter_all_option, R.string.filter_custom_option, R.string.filter_def_option};
    /**
     * Index 0 is the "all" entry, which processFilters treats as no description filter; the other
     * entries are matched as text inside the descripcion column.
     */
    private static final int[] DESCRIPTION_NAMES = {R.string.all, R.string.food_desc_meat, R.string.food_desc_dairy, R.string.food_desc_fish,
        R.string.food_desc_veget, R.string.food_desc_cereal, R.string.food_desc_fruit, R.string.food_desc_other};
    /**
     * Filled from string resources in onCreate, since getString needs the fragment to be attached.
     */
    private final String[] foodOptions = new String[FOOD_OPTIONS.length];
    private String[] descNames = new String[DESCRIPTION_NAMES.length];
    
    /**
     * True when hosted by FitAppFoodSelectionActivity; it switches item clicks to returning a
     * result and hides each row's eat button.
     */
    private boolean isSelectionActivity = false;
    
    private TabHost tabHost;
    
    private FoodListCursorAdapter adapter;
    private LoaderManager loaderMng;
    
    /**
     * True while the filter bar is shown; it decides which way the toggle button animates.
     */
    private boolean filterDisplayed;
    private ViewFlipper filterFlipper;
    /**
     * True while the flipper shows its search child instead of the filter buttons; on recreation
     * the flipper is advanced once to match.
     */
    private boolean searching;
    private EditText searchEdit;
    
    private Animation slideLIn;
    private Animation slideLOut;
    private Animation slideRIn;
    private Animation slideROut;
    
    /**
     * SQL WHERE text and ORDER BY text read by onCreateLoader; change them before restarting the
     * loader, or the new query will not see them.
     */
    private String selection;
    private int listMode;
    private String orderBy;
    /**
     * Index into descNames of the description filter in use, with 0 meaning none.
     */
    private int descSelected;
    
    /**
     * Holds the open drop-down so its item click listener can dismiss it; each new popup replaces
     * it.
     */
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Resolve the label arrays once so that later lookups by index need no resources.
        int i;
        for(i = 0; i < FOOD_OPTIONS.length; i++)
        {
            foodOptions[i] = getString(FOOD_OPTIONS[i]);
        }
        for(i = 0; i < DESCRIPTION_NAMES.length; i++)
        {
            descNames[i] = getString(DESCRIPTION_NAMES[i]);
        }
        
        // A restored state brings back the query pieces, so the reloaded list matches what was
        // shown before; a fresh start lists non-deleted foods by name with no filters.
        if(savedInstanceState != null)
        {
            selection = savedInstanceState.getString("seleccion");
            listMode = savedInstanceState.getInt("modoLista");
            orderBy = savedInstanceState.getString("orden");
            descSelected = savedInstanceState.getInt("descripcionElegida");
        }
        else
        {
            selection = "eliminado = 0";
            listMode = MODE_ALL;
            orderBy = "nombre ASC"; //order by por nombre por defecto
            descSelected = 0;
        }
        
        // Loader id 6 is used by every restart in this class; initLoader reuses an existing loader
        // with that id instead of running a new query.
        loaderMng = getLoaderManager();
        loaderMng.initLoader(6, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host type is checked here rather than in onCreate, because the activity must exist
        // before it can be tested.
        if(getActivity() instanceof FitAppFoodSelectionActivity){
        	isSelectionActivity = true;
        }
        
        // Starts with no cursor; onLoadFinished later supplies one through swapCursor.
        adapter = new FoodListCursorAdapter(getActivity(), null);
        getListView().setAdapter(adapter);   
        
        // The left/right slides are paired in the search and close handlers, so the flipper slides
        // one way when entering search and back the other way when leaving.
        slideLIn = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_left);
        slideLOut = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left);
        slideRIn = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right);
        slideROut = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_right);
    }
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.foods_list, container, false);
        
        searchEdit = (EditText) view.findViewById(R.id.searchEdit);
        
        String tag;
        // The search text is set before its TextWatcher is attached, so restoring it does not call
        // searchFood; selection already came back in onCreate.
        if(savedInstanceState != null)
        {
            searching = savedInstanceState.getBoolean("buscando");
            filterDisplayed = savedInstanceState.getBoolean("filtrando");
            tag = savedInstanceState.getString("tag");
            searchEdit.setText(savedInstanceState.getString("busqueda"));
        }
        else
        {
            searching = false;
            // A fresh view shows the filter bar open on the name tab, not searching.
            filterDisplayed = true;
            tag = BY_NAME;
        }
        
        filterFlipper = (ViewFlipper) view.findViewById(R.id.filterLayoutFlipper);
        
        final Button showFilters = (Button) view.findViewById(R.id.filterToggle);
        showFilters.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Hiding runs a scroll-up animation with fill-after, and sets GONE only when it
                // ends, so the bar stays in layout until the motion finishes. Showing sets VISIBLE
                // first so the scroll-down is seen. clearAnimation stops a slide that is still
                // running before the new one starts.
                if(filterDisplayed)
                {
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.scrollup_out);
                    anim.setFillAfter(true);  
                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            //Do nothing                         
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                          //Do nothing                         
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            filterFlipper.setVisibility(View.GONE);
                            
                        }
                    });
                    filterFlipper.clearAnimation();
                    filterFlipper.startAnimation(anim);
                    filterDisplayed = false;
                    // The arrow icon shows the bar's state: down when hidden, right when shown.
                    showFilters.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_down_white), null, null, null);
                }
                else
                {
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.scrolldown_in);
                    anim.setFillAfter(true);
                    filterFlipper.clearAnimation();
                    filterFlipper.setVisibility(View.VISIBLE);
                    filterFlipper.startAnimation(anim);
                    filterDisplayed = true;
                    showFilters.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_right_white), null, null, null);
                }
            }
        });
        
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //Do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                //Do nothing 
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit, including clearing the field, rebuilds selection from the full text.
                // An empty string gives LIKE '%%', which matches every non-deleted name.
                searchFood(s.toString());
            }
        });
        
        ImageView search = (ImageView) view.findViewById(R.id.foodSearch);
        search.setOnClickListener(new View.OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
                // The flipper's first child is the filter row and the next one is the search row;
                // showNext and showPrevious move between them.
                searching = true;
                filterFlipper.setInAnimation(slideRIn);
                filterFlipper.setOutAnimation(slideLOut);
                filterFlipper.showNext();
                searchEdit.requestFocus();
            }
        });
        
        ImageView close = (ImageView) view.findViewById(R.id.searchClose);
        close.setOnClickListener(new View.OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
                searching  = false;
                filterFlipper.setInAnimation(slideLIn);
                filterFlipper.setOutAnimation(slideROut);
                filterFlipper.showPrevious();
            }
        });
        
        Button b = (Button) view.findViewById(R.id.foodAdd);
        b.setOnClickListener(new View.OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
                // Launched through the activity with request code 0, which onActivityResult
                // reloads on RESULT_OK.
                Intent i = new Intent(getActivity(), FitAppFoodEditorActivity.class);
                getActivity().startActivityForResult(i, 0);
            }
        });
          
        Button b1 = (Button) view.findViewById(R.id.foodOptions);
        b1.setOnClickListener(optionsListener);
        // The button labels come from the restored indexes, so they match the active filters.
        b1.setText(foodOptions[listMode]);
        
        Button b2 = (Button) view.findViewById(R.id.foodDescriptionFilter);
        b2.setOnClickListener(descriptionListener);
        b2.setText(descNames[descSelected]);

        if(filterDisplayed)
        {
            filterFlipper.setVisibility(View.VISIBLE);
            showFilters.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_right_white), null, null, null);
            // Restores the search row only when the bar is visible.
            if(searching)
            {
                filterFlipper.showNext();
            }
        }
        else
        {
            filterFlipper.setVisibility(View.GONE);
            showFilters.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_down_white), null, null, null);
        }
        
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before addTab, since the TabHost here is found in the inflated layout.
        tabHost.setup();
        
        // All four tabs share the same content view, the list; a tab only changes the sort order
        // through onTabChanged.
        TabHost.TabSpec spec = tabHost.newTabSpec(BY_NAME);
        spec.setIndicator(createTabView(view.getContext(), getString(R.string.food_by_name)));
        spec.setContent(android.R.id.tabcontent);
        tabHost.addTab(spec);
        
        spec = tabHost.newTabSpec(PROTEINES_TAB);
        spec.setIndicator(createTabView(view.getContext(), getString(R.string.proteines)));
        spec.setContent(android.R.id.tabcontent);
        tabHost.addTab(spec);
        
        spec = tabHost.newTabSpec(CARBOHIDRATES_TAB);
        spec.setIndicator(createTabView(view.getContext(), getString(R.string.carbohidrates)));
        spec.setContent(android.R.id.tabcontent);
        tabHost.addTab(spec);
        
        spec = tabHost.newTabSpec(FAT_TAB);
        spec.setIndicator(createTabView(view.getContext(), getString(R.string.fat)));
        spec.setContent(android.R.id.tabcontent);
        tabHost.addTab(spec);
        
        // The saved tab is selected before the listener is attached, so restoring it does not
        // trigger onTabChanged or a reload; orderBy already came back in onCreate.
        tabHost.setCurrentTabByTag(tag);
        tabHost.setOnTabChangedListener(this);
        // setShowDividers exists only from Honeycomb on; this branch runs on versions above it.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        }
        
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys here must match those read in onCreate and onCreateView.
        super.onSaveInstanceState(outState);
        outState.putString("seleccion", selection);
        outState.putInt("modoLista", listMode);
        outState.putString("orden", orderBy);
        outState.putInt("descripcionElegida", descSelected);
        outState.putBoolean("buscando", searching);
        outState.putBoolean("filtrando", filterDisplayed);
        outState.putString("busqueda", searchEdit.getText().toString());
        outState.putString("tag", tabHost.getCurrentTabTag());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request codes 0, 8 and 10 all mean the food data may have changed; only a RESULT_OK
        // result triggers a requery with the current selection and order.
        if((requestCode == 0 || requestCode == 8 || requestCode == 10)
                && resultCode == Activity.RESULT_OK)
        {
            loaderMng.restartLoader(6, null, this);
        }
        
    }
    
    /**
     * Builds a tab indicator from the tabs_bg layout with the given label.
     */
    private static View createTabView(final Context context, final String text)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
    
    /**
     * Overwrites any filter-built selection: the search adds only the deleted flag and the name
     * match. For example, kid's becomes "eliminado = 0 AND nombre LIKE '%kid''s%'".
     */
    public void searchFood(String query)
    {
        // Quotes are doubled so the text stays inside the SQL literal
        selection = "eliminado = 0 AND nombre LIKE '%" + query.replace("'", "''") + "%'";
        loaderMng.restartLoader(6, null, this);
    }
    
    /**
     * Rebuilds selection from descSelected and listMode, dropping any search text. For example,
     * description 1 with MODE_CUSTOM gives "eliminado = 0 AND descripcion LIKE '%<name>%' AND
     * creadoPorUsuario = 1". Description 0 with MODE_DEFAULT gives "eliminado = 0 AND
     * creadoPorUsuario = 0". Both at zero fall through to "eliminado = 0".
     */
    protected void processFilters()
    {
        selection = null;
        if(descSelected != 0)
        {
            selection = "eliminado = 0 AND descripcion LIKE '%" + descNames[descSelected] +"%'";
        }
        
        // Joins the description clause to the mode clause; with no description clause, the deleted
        // flag starts the string so the mode clause has something to follow.
        if(selection != null && listMode != MODE_ALL)
        {
            selection += " AND ";
        }
        else if(selection == null && listMode != MODE_ALL)
        {
            selection = "eliminado = 0 AND ";
        }
        
        switch(listMode)
        {
            case MODE_ALL:
                //Do nothing
                break;
            case MODE_CUSTOM:
                selection += "creadoPorUsuario" + " = 1";
                break;
            case MODE_DEFAULT:
                selection += "creadoPorUsuario" + " = 0";
                break;
        }
        
        // Reached only with MODE_ALL and no description, where nothing has been appended.
        if(selection == null)
        {
            selection = "eliminado = 0";
        }
        
        loaderMng.restartLoader(6, null, this);
    }

    
    @Override
    public void onTabChanged(String tabId)
    {
        // The name sorts A to Z; each nutrient tab sorts by its per-kilogram column, highest
        // first. An unknown tag keeps the previous order but still reloads.
        if(tabId.equals(BY_NAME))
        {
            orderBy = "nombre ASC";
        }
        else if(tabId.equals(PROTEINES_TAB))
        {
            orderBy = "proteinasKg DESC";
        }
        else if(tabId.equals(CARBOHIDRATES_TAB))
        {
            orderBy = "carbohidratosKg DESC";
        }
        else if(tabId.equals(FAT_TAB))
        {
            orderBy = "grasasKg DESC";
        }        
        loaderMng.restartLoader(6, null, this);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The click position indexes the adapter's cursor, and column 0 is _id, as set by the
        // projection order in onCreateLoader.
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        int idFood = c.getInt(0);
        
        
        // In selection mode, the food id goes back with the host's getItemSelected value, and the
        // activity finishes with a zoom exit. Otherwise the eating screen opens for that food.
        if(isSelectionActivity){
        	FitAppFoodSelectionActivity activity = (FitAppFoodSelectionActivity) getActivity();
        	Intent i = new Intent();
        	i.putExtra( "idFoodSelected", idFood );
        	i.putExtra( "foodPositions", activity.getItemSelected() );
        	activity.setResult(Activity.RESULT_OK, i);
        	activity.finish();
        	activity.overridePendingTransition(R.anim.hold, R.anim.zoom_exit);
        }
        else{
	        Intent i = new Intent(getActivity(), FitAppFoodEatingActivity.class);
	        i.putExtra("foodId", idFood);
	        startActivity(i);
        }
        
        
    }
    
    /**
     * Shows data as a list in a PopupWindow under the anchor v and calls clickListener on a pick.
     * Measuring with UNSPECIFIED gives the content's natural width, which becomes the popup width;
     * its height wraps the content. Focusable true plus a background and outside-touchable let a
     * touch outside or Back close it.
     */
    private void showDropDownPopup(final View v, final String[] data, final AdapterView.OnItemClickListener clickListener)
    {
        LayoutInflater inflater =
                (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View popupView = inflater.inflate(R.layout.popup_dropdown,null);
        
        ListView listView = (ListView) popupView.findViewById(R.id.listPopup);  
        listView.setAdapter(new ArrayAdapter<String>(v.getContext(), R.layout.dropdown_text, data));
        listView.setOnItemClickListener(clickListener);
        
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Initialize a new instance of popup window
        popupWindow = new PopupWindow(
                popupView, 
                popupView.getMeasuredWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        
        popupWindow.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.popup_filter_grey));
        popupWindow.setOutsideTouchable(true);
        // Display the popup window
        popupWindow.showAsDropDown(v);
    
    }
    
    /**
     * Sets listMode to the picked position, relabels the tapped button and rebuilds the filter
     * query.
     */
    private View.OnClickListener optionsListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(final View v)
        {
            showDropDownPopup(v, foodOptions, new AdapterView.OnItemClickListener()
            {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id)
                {
                    ((Button) v).setText(foodOptions[pos]);
                    listMode = pos;
                    processFilters();
                    popupWindow.dismiss();
                }
            });            
        }
    };
    
    /**
     * Same flow as optionsListener, for the description filter; position 0 clears it.
     */
    private View.OnClickListener descriptionListener = new View.OnClickListener()
    {     
        @Override
        public void onClick(final View v)
        {
            showDropDownPopup(v, descNames, new AdapterView.OnItemClickListener()
            {              
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id)
                {
                    ((Button) v).setText(descNames[pos]);
                    descSelected = pos;
                    processFilters();
                    popupWindow.dismiss();
                }
            });
        }
    };


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Column order fixes the indexes used in bindView (1 name, 2 description, 3, 5 and 7 the
        // per-kilogram macros, 9 calories) and in onListItemClick (0 id).
        String[] projection = new String[] { "_id",
                                             "nombre",
                                             "descripcion",
                                             "proteinasKg",
                                             "proteinasLbs",
                                             "carbohidratosKg",
                                             "carbohidratosLbs",
                                             "grasasKg",
                                             "grasasLbs",
                                             "caloriasKg",
                                             "caloriasLbs",
                                             "descripcion",
                                             "creadoPorUsuario" };
        
        // Built on each restart, so it picks up whatever selection and orderBy hold at that
        // moment.
        SQLiteCursorLoader loader = new SQLiteCursorLoader(getActivity(), "alimentos",
                                                projection, selection, null, null, null, orderBy);
        
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The loader owns its cursors; swapCursor hands back the old one without closing it.
        adapter.swapCursor(cursor);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Called when the data needs to be deleted
        adapter.swapCursor(null);
    }

    /**
     * Caches the row's child views in the view's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder
    {
        ImageView button;
        TextView nombre;
        TextView descripcion;
        TextView calorias;
        TextView proteinas;
        TextView carbohidratos;
        TextView grasas;
    }

    /**
     * Adapter to map the columns returned by the query with the view that will
     * display them.<br>
     * Uses a ViewHolder pattern
     * 
     */
    private class FoodListCursorAdapter extends CursorAdapter
    {

        private LayoutInflater inflater;

        /**
         * FLAG_REGISTER_CONTENT_OBSERVER makes the adapter listen for content changes on the
         * cursor it holds.
         */
        public FoodListCursorAdapter(Context context, Cursor c)
        {
            super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // newView does not create the holder, so the first bind of a freshly inflated row
            // builds it and later binds reuse it.
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null)
            {
                holder = new ViewHolder();
                holder.nombre = (TextView) view.findViewById(R.id.foodName);
                holder.descripcion = (TextView) view.findViewById(R.id.foodDescription);
                holder.calorias = (TextView) view.findViewById(R.id.foodCalories);
                holder.proteinas = (TextView) view.findViewById(R.id.foodProteins);
                holder.carbohidratos = (TextView) view.findViewById(R.id.foodCarbo);
                holder.grasas = (TextView) view.findViewById(R.id.foodFat);
                holder.button = (ImageView) view.findViewById(R.id.foodEatBtn);
                view.setTag(holder);
            }
            
            holder.nombre.setText(cursor.getString(1));
            holder.descripcion.setText(cursor.getString(2));
            
            // Values are per-kilogram columns rounded to one decimal in the default locale, so
            // 12.345 shows as 12.3, or 12,3 where the locale uses commas.
            holder.calorias.setText(getString(R.string.calories) + ": " + String.format("%.1f", cursor.getFloat(9)));
            holder.proteinas.setText(getString(R.string.proteines) + ": " + String.format("%.1f", cursor.getFloat(3)));
            holder.carbohidratos.setText(getString(R.string.carbohidrates) + ": " + String.format("%.1f", cursor.getFloat(5)));
            holder.grasas.setText(getString(R.string.fat) + ": " + String.format("%.1f", cursor.getFloat(7)));
            // The eat button is hidden when picking a food for another screen and shown otherwise;
            // both branches are set because rows are recycled.
            if(isSelectionActivity){
            	holder.button.setVisibility( View.GONE );
            }
            else{
            	holder.button.setVisibility( View.VISIBLE );
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // Inflates only; bindView fills the row.
            View view = inflater.inflate(R.layout.foods_list_item, parent, false);            
            
            return view;
        }
    }
}
