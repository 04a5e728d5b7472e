/*
 * Stand-in for AndroidSwipeLayout's CursorSwipeAdapter (com.daimajia.swipe.adapters), not the
 * real library: a CursorAdapter whose rows hold a SwipeLayout. A row handed out again shows its
 * surface closed.
 */
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class CursorSwipeAdapter extends CursorAdapter {

    protected CursorSwipeAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract void closeAllItems();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        // The library's adapter instead remembers which positions are open and restores them when
        // a row is reused.
        if (swipeLayout != null)
            swipeLayout.close(false);
        return v;
    }
}
