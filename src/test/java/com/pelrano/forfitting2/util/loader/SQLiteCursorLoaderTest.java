/*
 * Checks that SQLiteCursorLoader, run through a FragmentActivity's LoaderManager, queries the
 * given table with its selection and order. It also checks that restarting the loader runs the
 * query again and closes the cursor delivered before. The callbacks build the loader and collect
 * every delivered cursor in order.
 */
package com.pelrano.forfitting2.util.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelrano.forfitting2.TestSupport;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteCursorLoaderTest {

    /**
     * Cursors in delivery order: index 0 is the first load and index 1 the restarted one.
     */
    private final List<Cursor> delivered = new ArrayList<Cursor>();
    /**
     * Must be set before initLoader, because onCreateLoader passes it to the loader.
     */
    private FragmentActivity activity;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private final LoaderManager.LoaderCallbacks<Cursor> callbacks =
        new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Rows with eliminado 0, columns _id and nombre, sorted by nombre ascending.
                return new SQLiteCursorLoader(activity, "alimentos",
                    new String[] {"_id", "nombre"}, "eliminado = 0", null, null, null,
                    "nombre ASC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                delivered.add(data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        };

    private static String names(Cursor cursor) {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            // Column 1 is nombre in the projection; the loop starts from a fresh cursor's position
            // before the first row and leaves the cursor past its end.
            names.append(cursor.getString(1)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void restartQueriesAgainAndClosesTheOldCursor() throws Exception {
        TestSupport.db().execSQL("INSERT INTO alimentos (nombre, eliminado) VALUES ('pear', 0)");
        // The row with eliminado 1 must not appear in the result.
        TestSupport.db().execSQL("INSERT INTO alimentos (nombre, eliminado) VALUES ('gone', 1)");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        activity.getSupportLoaderManager().initLoader(6, null, callbacks);
        TestSupport.idleUntil(() -> delivered.size() == 1);
        assertEquals("pear", names(delivered.get(0)));

        TestSupport.db().execSQL("INSERT INTO alimentos (nombre, eliminado) VALUES ('apple', 0)");
        // Restarting with the same id 6 replaces the old loader, so the new query sees 'apple'.
        activity.getSupportLoaderManager().restartLoader(6, null, callbacks);
        TestSupport.idleUntil(() -> delivered.size() == 2);

        // Sorted by name, apple comes before pear.
        assertEquals("apple pear", names(delivered.get(1)));
        // The first cursor is closed once its replacement is delivered.
        assertTrue(delivered.get(0).isClosed());
    }
}
