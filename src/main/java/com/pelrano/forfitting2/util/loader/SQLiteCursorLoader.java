package com.pelrano.forfitting2.util.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.pelrano.forfitting2.util.database.SQLiteDatabaseHelper;

/**
 * Loader that runs one query on the app's database in the background. The arguments are those
 * of SQLiteDatabase.query. The loader owns its cursors and closes them when they are replaced or
 * the loader is reset.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private final String table;
    private final String[] columns;
    private final String selection;
    private final String[] selectionArgs;
    private final String groupBy;
    private final String having;
    private final String orderBy;
    private Cursor cursor;

    public SQLiteCursorLoader(Context context, String table, String[] columns, String selection,
        String[] selectionArgs, String groupBy, String having, String orderBy) {

        super(context);
        this.table = table;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
    }

    @Override
    public Cursor loadInBackground() {
        // The database is asked for on every load, since importing a backup closes it.
        Cursor result = SQLiteDatabaseHelper.getInstance(getContext()).getReadableDatabase()
            .query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        // Fills the cursor window here rather than on the main thread.
        result.getCount();
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }

        Cursor old = cursor;
        cursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }

        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
