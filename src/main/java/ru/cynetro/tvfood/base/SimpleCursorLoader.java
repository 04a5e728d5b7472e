/*
 * Owns the closing of the Cursors it produces: deliverResult swaps the cached one, onStartLoading
 * re-delivers it, and cancelled or reset results are closed.
 */
package ru.cynetro.tvfood.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A cursor loader over a raw query, with no ContentProvider behind it. Subclasses run the query in
 * loadInBackground. The delivered cursor is kept for a restart, and the one it replaces is closed.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    @Override
    public abstract Cursor loadInBackground();

    @Override
    public void deliverResult(Cursor data) {
        // A reset loader keeps no results, so a cursor that arrives late is closed at once.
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
        // The old cursor is closed only after the new one is delivered, so the consumer never
        // holds a closed cursor; the same object delivered twice is left open.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads when content changed while stopped, or when nothing has been loaded yet.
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
        // Results of a cancelled load never reach the consumer, so they are closed here.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops first, so a running load is cancelled before the cached cursor is closed.
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
