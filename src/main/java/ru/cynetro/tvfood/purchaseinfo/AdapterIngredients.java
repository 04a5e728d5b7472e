/*
 * Binds shopping-list rows from a cursor to swipeable item views showing name, volume, price and a
 * bought check. Tapping the check writes IS_BOUGHT straight to the database, and the delete button
 * removes the row. Both then call the listener, which the owning screen uses to requery and swap
 * in a new cursor.
 */
package ru.cynetro.tvfood.purchaseinfo;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.orm.MySugarHelper;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.IngredientListItem;

public class AdapterIngredients extends CursorSwipeAdapter {

    Context mContext;
    IAdapterIngredientsListener mListener;

    public AdapterIngredients(Cursor cursor, IAdapterIngredientsListener listener, Context context) {
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Child views are looked up once per new view and kept in a ChildViewHolder tag, which
        // bindView reads back on each bind.
        View v = LayoutInflater.from(context).inflate(R.layout.item_ingredient, null);
        ChildViewHolder vh = new ChildViewHolder();
        vh.name = (TextView) v.findViewById(R.id.listName);
        vh.listPrice = (TextView) v.findViewById(R.id.listPrice);
        vh.listCount = (TextView) v.findViewById(R.id.listCount);
        vh.checkIcon = v.findViewById(R.id.check_icon);
        vh.checkIconContainer = v.findViewById(R.id.check_icon_container);
        vh.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
        vh.delete = v.findViewById(R.id.delete);

        v.setTag(vh);
        return v;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        final ChildViewHolder vh = (ChildViewHolder) view.getTag();
        final int volume = cursor.getInt(cursor.getColumnIndex("VOLUME"));
        final int price = cursor.getInt(cursor.getColumnIndex("PRICE"));
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        String stringPrice = String.format(context.getString(R.string.ingredientPriceHint), price);
        final boolean isBought = cursor.getInt(cursor.getColumnIndex("IS_BOUGHT")) == 1;
        vh.checkIcon.setSelected(isBought);
        vh.name.setText(name);

        vh.listCount.setText(String.valueOf(volume));
        vh.listPrice.setText(stringPrice);
        // The row id is kept in the holder so the click handlers act on whichever row is currently
        // bound to this recycled view.
        vh.id = cursor.getLong(cursor.getColumnIndex("_id"));


        vh.checkIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is taken from the icon, not the cursor, so the icon flips at once,
                // for example from unbought to bought, writing IS_BOUGHT=1; the cursor catches up
                // only when the owner requeries.
                boolean newValue = !vh.checkIcon.isSelected();
                vh.checkIcon.setSelected(newValue);
                MySugarHelper.makeRawQuery("UPDATE INGREDIENT_LIST_ITEM SET IS_BOUGHT="+(newValue ? 1 : 0)+" WHERE _id="+vh.id);
                mListener.selected(newValue);
            }
        });

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swipe closes without animation, and the delete and refresh are posted, so
                // they run after this click handler has returned.
                vh.swipeLayout.close(false);
                vh.swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IngredientListItem.findById(IngredientListItem.class, vh.id).delete();
                        mListener.deleted();
                    }
                }, 1l);
            }
        });
    }

    /**
     * Holds one row's child views plus its _id, which each bindView overwrites.
     */
    static class ChildViewHolder {
        TextView name;
        TextView listCount;
        TextView listPrice;
        View checkIcon;
        View checkIconContainer;
        SwipeLayout swipeLayout;
        View delete;
        long id;
    }

    @Override
    public void closeAllItems() {

    }
}
