/*
 * Lists rows of "ejercicios" through loader 6, using a selection built from three drop-down
 * filters and an optional name search. The fields listMode, groupSelected, typeSelected, searching
 * and searchText are the only inputs to buildSelection. Every change goes through processFilters,
 * which rebuilds selection and selectionArgs and restarts the loader so that onCreateLoader picks
 * them up. These fields and the filter panel's visibility are saved in the instance state and
 * restored in onCreate, before the first load. A ViewFlipper switches between the filter buttons
 * and the search box. Item clicks either hand the id back to the host or open the perform screen.
 */
package com.pelrano.forfitting2.routine.exercises;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelrano.forfitting2.R;
import com.pelrano.forfitting2.model.routine.ExerciseOnRoutine;
import com.pelrano.forfitting2.util.loader.SQLiteCursorLoader;
import com.pelrano.forfitting2.util.view.EnterValueDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The exercise catalogue: exercises not deleted, filtered by main muscle group, type and origin,
 * or searched by name. A tap opens the exercise to perform it once; inside
 * FitAppExerciseSelectionActivity a tap returns the exercise instead.
 */
public class FitAppExerciseListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * These values are positions in EXERCISE_OPTIONS. A popup position is stored directly as
     * listMode and indexes exerciseOptions again when the view is rebuilt.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_CUSTOM = MODE_ALL +1;
    private static final int MODE_DEFAULT = MODE_CUSTOM +1;

    /**
     * One loader id, used both for the first load and for every restart.
     */
    private static final int LOADER_EXERCISES = 6;
    /**
     * Request code of the exercise editor; the home screen keeps 5, 8, 9 and 10 for itself.
     */
    private static final int REQUEST_EDITOR = 0;

    /**
     * Order must match MODE_ALL, MODE_CUSTOM and MODE_DEFAULT.
     */
    private static final int[] EXERCISE_OPTIONS = {R.string.ex_origin_all, R.string.ex_origin_own, R.string.ex_origin_app};
    /**
     * Same order as the editor's lists, so the position is the stored id; position 0 is "all".
     */
    private static final int[] MUSCLE_GROUPS = {R.string.ex_all_groups, R.string.shoulder_group, R.string.back_group, R.string.chest_group, R.string.triceps_group,
        R.string.forearm_group, R.string.biceps_group, R.string.abdominal_group, R.string.buttocks_group, R.string.upper_leg_group, R.string.lower_leg_group};
    /**
     * The position equals idTipoEjercicio, and 0 means no type condition.
     */
    private static final int[] EXERCISE_TYPES = {R.string.ex_all_types, R.string.ex_type_reps_weight, R.string.ex_type_reps, R.string.ex_type_cardio};
    /**
     * Indexed by type id minus one, so type 1 shows the weight icon and type 3 shows the timer.
     */
    private static final int[] TYPE_ICONS = {R.drawable.ic_exercise_item_weight, R.drawable.ic_exercise_item_reps, R.drawable.ic_exercise_item_timer};

    /**
     * Filled from resources in onCreate, before onCreateView uses them for button labels and popup
     * rows.
     */
    private final String[] exerciseOptions = new String[EXERCISE_OPTIONS.length];
    private final String[] groupNames = new String[MUSCLE_GROUPS.length];
    private final String[] typeNames = new String[EXERCISE_TYPES.length];

    /**
     * Stays false until onActivityCreated has seen the host activity.
     */
    private boolean isSelectionActivity = false;

    private ExerciseListCursorAdapter adapter;
    private LoaderManager loaderMng;

    private boolean filterDisplayed;
    private ViewFlipper filterFlipper;
    private boolean searching;
    private EditText searchEdit;
    /**
     * Kept while the search box is closed, so reopening it searches for the same text again.
     */
    private String searchText;

    private Animation slideLIn;
    private Animation slideLOut;
    private Animation slideRIn;
    private Animation slideROut;

    /**
     * Written only by buildSelection and read by onCreateLoader. Both must be built before any
     * initLoader or restartLoader call.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * On a first creation groupSelected and typeSelected keep their default 0, which applies no
     * group or type condition.
     */
    private int listMode;
    private int groupSelected;
    private int typeSelected;

    /**
     * Holds the most recently shown popup. Each popup item listener dismisses it through this
     * field.
     */
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int i;
        for(i = 0; i < EXERCISE_OPTIONS.length; i++)
        {
            exerciseOptions[i] = getString(EXERCISE_OPTIONS[i]);
        }
        for(i = 0; i < MUSCLE_GROUPS.length; i++)
        {
            groupNames[i] = getString(MUSCLE_GROUPS[i]);
        }
        for(i = 0; i < EXERCISE_TYPES.length; i++)
        {
            typeNames[i] = getString(EXERCISE_TYPES[i]);
        }

        // Keys must match the ones written in onSaveInstanceState.
        if(savedInstanceState != null)
        {
            listMode = savedInstanceState.getInt("modoLista");
            groupSelected = savedInstanceState.getInt("grupoElegido");
            typeSelected = savedInstanceState.getInt("tipoElegido");
            searching = savedInstanceState.getBoolean("buscando");
            filterDisplayed = savedInstanceState.getBoolean("filtrando");
            searchText = savedInstanceState.getString("busqueda");
        }
        else
        {
            listMode = MODE_ALL;
            filterDisplayed = true;
            searchText = "";
        }
        // Built before initLoader so the first load already applies restored filters and search.
        buildSelection();

        // Kept so listeners and onActivityResult can restart the same loader.
        loaderMng = getLoaderManager();
        loaderMng.initLoader(LOADER_EXERCISES, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Decides between returning a choice and opening the perform screen on item click.
        isSelectionActivity = getActivity() instanceof FitAppExerciseSelectionActivity;

        // Starts without a cursor; onLoadFinished supplies one.
        adapter = new ExerciseListCursorAdapter(getActivity(), null);
        getListView().setAdapter(adapter);

        // Search slides the box in from the right, and closing it slides the filters back in from
        // the left.
        slideLIn = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_left);
        slideLOut = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left);
        slideRIn = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right);
        slideROut = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_right);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.exercises_list, container, false);

        searchEdit = (EditText) view.findViewById(R.id.searchEdit);
        searchEdit.setText(searchText);
        filterFlipper = (ViewFlipper) view.findViewById(R.id.filterLayoutFlipper);

        final Button showFilters = (Button) view.findViewById(R.id.filterToggle);
        showFilters.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops any slide that is still running before the next one starts on the same
                // view.
                filterFlipper.clearAnimation();
                if(filterDisplayed)
                {
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.scrollup_out);
                    // Hidden once the slide has ended, so that it shows; the end frame is kept
                    // until then.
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
                    filterFlipper.startAnimation(anim);
                }
                else
                {
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.scrolldown_in);
                    filterFlipper.setVisibility(View.VISIBLE);
                    filterFlipper.startAnimation(anim);
                }
                // The arrow is set from the new state, after the flag flips.
                filterDisplayed = !filterDisplayed;
                setToggleArrow(showFilters);
            }
        });

        // Added after the saved text is put back, so restoring does not run a search.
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
                // afterTextChanged fires on every edit, so each keystroke rebuilds the query and
                // restarts the loader.
                searchText = s.toString();
                processFilters();
            }
        });

        ImageView search = (ImageView) view.findViewById(R.id.exerciseSearch);
        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before processFilters so that the stored text is applied as soon as the box
                // opens.
                searching = true;
                filterFlipper.setInAnimation(slideRIn);
                filterFlipper.setOutAnimation(slideLOut);
                // Moves from child 0, the filters, to child 1, the search box.
                filterFlipper.showNext();
                searchEdit.requestFocus();
                processFilters();
            }
        });

        ImageView close = (ImageView) view.findViewById(R.id.searchClose);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaving the search box drops the name condition and keeps the filters.
                searching = false;
                filterFlipper.setInAnimation(slideLIn);
                filterFlipper.setOutAnimation(slideROut);
                filterFlipper.showPrevious();
                processFilters();
            }
        });

        Button add = (Button) view.findViewById(R.id.exerciseAdd);
        add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Started through the activity: the result comes back to this page through the
                // activity that hosts it.
                Intent i = new Intent(getActivity(), FitAppExerciseEditorActivity.class);
                // The request code is REQUEST_EDITOR, which onActivityResult below checks.
                getActivity().startActivityForResult(i, REQUEST_EDITOR);
            }
        });

        Button options = (Button) view.findViewById(R.id.exerciseOptions);
        // listMode indexes the labels, so a restored mode shows its own label.
        options.setText(exerciseOptions[listMode]);
        options.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                showDropDownPopup(v, exerciseOptions, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id)
                    {
                        ((Button) v).setText(exerciseOptions[pos]);
                        // The popup position is stored as the mode because the popup lists
                        // EXERCISE_OPTIONS in mode order.
                        listMode = pos;
                        processFilters();
                        popupWindow.dismiss();
                    }
                });
            }
        });

        Button group = (Button) view.findViewById(R.id.exerciseGroupFilter);
        group.setText(groupNames[groupSelected]);
        group.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                showDropDownPopup(v, groupNames, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id)
                    {
                        ((Button) v).setText(groupNames[pos]);
                        // The popup position is the group id, with 0 meaning all groups.
                        groupSelected = pos;
                        processFilters();
                        popupWindow.dismiss();
                    }
                });
            }
        });

        Button type = (Button) view.findViewById(R.id.exerciseTypeFilter);
        type.setText(typeNames[typeSelected]);
        type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                showDropDownPopup(v, typeNames, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id)
                    {
                        ((Button) v).setText(typeNames[pos]);
                        // The popup position is the type id, with 0 meaning all types.
                        typeSelected = pos;
                        processFilters();
                        popupWindow.dismiss();
                    }
                });
            }
        });

        // Restored visibility is applied without animation.
        filterFlipper.setVisibility(filterDisplayed ? View.VISIBLE : View.GONE);
        setToggleArrow(showFilters);
        // Flipper child 0 holds the filters and child 1 the search box.
        if(searching)
        {
            // Restores the search box without a slide.
            filterFlipper.setDisplayedChild(1);
        }

        return view;
    }

    private void setToggleArrow(Button showFilters)
    {
        // The arrow points right while the filters are shown and down while they are hidden.
        int arrow = filterDisplayed ? R.drawable.arrow_right_white : R.drawable.arrow_down_white;
        showFilters.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(arrow), null, null, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("modoLista", listMode);
        outState.putInt("grupoElegido", groupSelected);
        outState.putInt("tipoElegido", typeSelected);
        outState.putBoolean("buscando", searching);
        outState.putBoolean("filtrando", filterDisplayed);
        outState.putString("busqueda", searchText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The editor, a restored backup (8) and an exercise import (9, with no data) change the
        // catalogue.
        if((requestCode == REQUEST_EDITOR || requestCode == 8 || requestCode == 9)
                && resultCode == Activity.RESULT_OK)
        {
            // Reloads with the current selection, so the filters and search are kept.
            loaderMng.restartLoader(LOADER_EXERCISES, null, this);
        }
    }

    /**
     * Builds the selection from the filters, and from the name while searching. Deleted exercises
     * are always left out.
     */
    private void buildSelection()
    {
        // This base condition is always present, so each filter only appends "AND" clauses.
        StringBuilder sb = new StringBuilder("eliminado = 0");
        List<String> args = new ArrayList<String>();
        if(groupSelected != 0)
        {
            sb.append(" AND idGrupoMuscular = ?");
            args.add(Integer.toString(groupSelected));
        }
        if(typeSelected != 0)
        {
            sb.append(" AND idTipoEjercicio = ?");
            args.add(Integer.toString(typeSelected));
        }
        if(listMode == MODE_CUSTOM)
        {
            sb.append(" AND creadoPorUsuario = 1");
        }
        else if(listMode == MODE_DEFAULT)
        {
            sb.append(" AND creadoPorUsuario = 0");
        }
        // An empty search text adds no condition even while searching. Since the text is wrapped
        // in % signs, any % or _ the user types also acts as a LIKE wildcard.
        if(searching && searchText.length() > 0)
        {
            sb.append(" AND nombre LIKE ?");
            args.add("%" + searchText + "%");
        }
        // For example, group 3, type 1, MODE_CUSTOM and a search for "curl" give "eliminado = 0
        // AND idGrupoMuscular = ? AND idTipoEjercicio = ? AND creadoPorUsuario = 1 AND nombre LIKE
        // ?" with the arguments "3", "1", "%curl%".
        selection = sb.toString();
        // Arguments were added in the same order as their ? placeholders, which is how they are
        // bound.
        selectionArgs = args.toArray(new String[args.size()]);
    }

    protected void processFilters()
    {
        buildSelection();
        // Restarting makes onCreateLoader run again and read the new selection.
        loaderMng.restartLoader(LOADER_EXERCISES, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Cursor c = adapter.getCursor();
        // The adapter shows cursor rows in order, so the list position is the cursor row. Column 0
        // is the id and column 3 the type.
        c.moveToPosition(position);
        final int idExercise = c.getInt(0);

        // In the selection screen the exercise goes back as the result. Otherwise it opens to be
        // performed once, after asking for the number of sets when it has sets.
        if(isSelectionActivity)
        {
            Activity activity = getActivity();
            Intent i = new Intent();
            i.putExtra("exerciseSelected", idExercise);
            // The caller reads the id from the "exerciseSelected" extra.
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
            // Called after finish so this closing animation replaces the default one.
            activity.overridePendingTransition(R.anim.hold, R.anim.zoom_exit);
        }
        else if(c.getInt(3) == ExerciseOnRoutine.TYPE_TIME)
        {
            // A timed exercise opens with 0 sets and no dialog.
            startPerform(idExercise, 0);
        }
        else
        {
            // The dialog opens at 1 set.
            EnterValueDialog dialog = new EnterValueDialog(getActivity(), EnterValueDialog.DIALOG_TYPE_MUSCLES, 1);
            dialog.setOnValueSetListener(new EnterValueDialog.OnValueSetListener()
            {
                @Override
                public void onValueSet(int value)
                {
                    // The perform screen needs at least one set.
                    if(value > 0)
                    {
                        startPerform(idExercise, value);
                    }
                }
            });
            dialog.show();
        }
    }

    private void startPerform(int idExercise, int numberOfSets)
    {
        Intent i = new Intent(getActivity(), FitAppExercisePerformActivity.class);
        i.putExtra("exerciseId", idExercise);
        i.putExtra("numberOfSets", numberOfSets);
        // Started without a request code because no result is read back.
        startActivity(i);
    }

    private void showDropDownPopup(final View v, final String[] data, final AdapterView.OnItemClickListener clickListener)
    {
        LayoutInflater inflater =
                (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the measure below gives its natural content size.
        View popupView = inflater.inflate(R.layout.popup_dropdown, null);

        ListView listView = (ListView) popupView.findViewById(R.id.listPopup);
        listView.setAdapter(new ArrayAdapter<String>(v.getContext(), R.layout.dropdown_text, data));
        listView.setOnItemClickListener(clickListener);

        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup is as wide as its measured content and focusable, so it receives the list
        // touches.
        popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets outside touches dismiss the popup.
        popupWindow.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.popup_filter_grey));
        popupWindow.setOutsideTouchable(true);
        // Appears below the button that was tapped.
        popupWindow.showAsDropDown(v);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Column order is relied on by index: 0 id, 1 name, 2 main muscle group, 3 type.
        String[] projection = new String[] { "_id", "nombre", "idGrupoMuscular", "idTipoEjercicio" };

        // Sorted by name ascending, with the selection and arguments built by buildSelection.
        return new SQLiteCursorLoader(getActivity(), "ejercicios",
                projection, selection, selectionArgs, null, null, "nombre ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // swapCursor leaves the old cursor open; the loader owns it and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        adapter.swapCursor(null);
    }

    /**
     * Cached as each row view's tag, so the lookups run once per view.
     */
    static class ViewHolder
    {
        ImageView type;
        TextView nombre;
        TextView grupo;
    }

    private class ExerciseListCursorAdapter extends CursorAdapter
    {
        private LayoutInflater inflater;

        public ExerciseListCursorAdapter(Context context, Cursor c)
        {
            // The flag makes the adapter watch its cursor for content changes.
            super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // The tag is null on the first bind of a newly inflated row.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                holder = new ViewHolder();
                holder.type = (ImageView) view.findViewById(R.id.exerciseType);
                holder.nombre = (TextView) view.findViewById(R.id.exerciseName);
                holder.grupo = (TextView) view.findViewById(R.id.exerciseGroup);
                view.setTag(holder);
            }

            holder.nombre.setText(cursor.getString(1));
            // No group (NULL, read as 0) shows the "none" label.
            int group = cursor.getInt(2);
            // A group id indexes groupNames directly. Position 0, "all groups", is never shown
            // here because id 0 shows the "none" label instead.
            holder.grupo.setText(group == 0 ? getString(R.string.none) : groupNames[group]);
            // Type ids 1 to 3 map to icon indexes 0 to 2.
            holder.type.setImageResource(TYPE_ICONS[cursor.getInt(3) - 1]);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // Only inflates the row; bindView fills it in and builds its holder.
            return inflater.inflate(R.layout.exercises_list_item, parent, false);
        }
    }
}
