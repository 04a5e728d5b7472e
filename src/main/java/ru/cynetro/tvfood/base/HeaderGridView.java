/*
 * Places full-width header views above a GridView's items by wrapping the caller's adapter in
 * HeaderAdapter. HeaderAdapter maps each grid position either to a header cell or to the wrapped
 * adapter, shifted by the number of header cells. The column count behind that mapping is
 * refreshed on every data change and whenever a measure pass finds it out of date, so positions
 * follow rotation or resizing.
 */
package ru.cynetro.tvfood.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows. Headers are added before setAdapter. Each header fills a whole row,
 * so it takes getNumColumns() adapter positions: the header itself, then empty cells that can't be
 * clicked. The first data item is at headers × getNumColumns().
 */
public class HeaderGridView extends GridView {

    /**
     * Order of addition is top-to-bottom order in the grid; a header's index is position /
     * columns.
     */
    private final ArrayList<Header> headers = new ArrayList<>();
    /**
     * Null until setAdapter is called; addHeaderView checks for it before notifying.
     */
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /**
     * Each header view gets its own FullRowLayout, made once here and returned again on every
     * layout pass.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        Header header = new Header();
        header.row = new FullRowLayout(getContext());
        header.row.addView(v);
        header.data = data;
        header.isSelectable = isSelectable;
        headers.add(header);
        // A header added after setAdapter shows up through a data change, which also refreshes the
        // column count.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no adapter yet the headers still show, as in a ListView.
        headerAdapter = new HeaderAdapter(adapter == null ? new ArrayAdapter<Object>(getContext(), 0) : adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring; the positions follow it.
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clamped to at least 1 so the divisions and remainders in HeaderAdapter never use a zero or
     * negative column count, as can happen before the first measure.
     */
    private int columns() {
        return Math.max(getNumColumns(), 1);
    }

    /**
     * data is what getItem returns for the header's first cell; isSelectable decides whether that
     * cell is enabled.
     */
    private static class Header {
        FullRowLayout row;
        Object data;
        boolean isSelectable;
    }

    /**
     * Holds a header; it measures to the grid's full inner width instead of one column.
     */
    private class FullRowLayout extends FrameLayout {
        FullRowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The full inner width of the grid; for example a 720-pixel-wide grid with 16 pixels
            // of padding on each side gives 688.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid has a measured width this is 0 or less, so the spec the grid passed
            // in, one column wide, is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * The column count the current positions were computed with; onMeasure compares it with
         * the live count to spot a change.
         */
        private int columns = columns();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Changes in the wrapped adapter are forwarded, so the grid re-reads counts that
            // include the header cells.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshed before notifying, so the grid's follow-up queries already use the current
            // column count.
            columns = columns();
            super.notifyDataSetChanged();
        }

        private int headerCells() {
            // For example, 2 headers on a 3-column grid take 6 cells.
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // Only the first cell of a header row carries data; with 3 columns, position 4 is
                // a filler in header 1's row and returns null.
                return position % columns == 0 ? headers.get(position / columns).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Header and filler cells have no id of their own and report -1.
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because filler cells are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return position % columns == 0 && headers.get(position / columns).isSelectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The header and filler types are the special ignore and header-or-footer types, which
            // are not counted here, so the wrapped adapter's count is enough.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= headerCells()) {
                return adapter.getItemViewType(position - headerCells());
            }
            // The header is kept between layouts but never recycled; a filler is made anew on each
            // layout, so it always takes its header's current height.
            return position % columns == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                    : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // Header index from the row; with 3 columns, position 5 belongs to header 1.
            final FullRowLayout row = headers.get(position / columns).row;
            if (position % columns == 0) {
                return row;
            }
            // A filler as tall as its header, since the grid steps to the next row from the
            // height of the row's last cell.
            View filler = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
                }
            };
            // Invisible keeps its space in the row but draws nothing.
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }
    }
}
