/*
 * Binds each cursor row of ingredient lists to a swipeable row that shows the list name and an
 * item count formatted through a string resource. newView inflates the row and stores its views in
 * a holder kept as the view's tag. bindView reuses that holder and wires the delete button. A
 * delete first closes the swipe, then on a later message removes the record and tells the
 * listener, which reloads the cursor.
 */
package ru.cynetro.tvfood.purchases;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.IngredientList;

@SuppressWarnings("ALL")
public class AdapterPurchases extends CursorSwipeAdapter {
	
	Context mContext;
	IAdapterPurchasesListener mListener;
	
	public AdapterPurchases(Cursor c, IAdapterPurchasesListener listener, Context context) {
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes;
		// the cursor may start as null and be swapped in later.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		mContext = context;
		mListener = listener;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_purchase, null);
		GroupViewHolder vh = new GroupViewHolder();
		vh.listName = (TextView) v.findViewById(R.id.listName);
		vh.listSubName = (TextView) v.findViewById(R.id.listSubName);
		
		vh.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
		
		vh.delete = v.findViewById(R.id.delete);
		v.setTag(vh);
		return v;
	}
	
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final GroupViewHolder vh = (GroupViewHolder) view.getTag();
		
		// The cursor must carry NAME, count and _id columns; count is the alias produced by the
		// list query's COUNT.
		vh.listName.setText(cursor.getString(cursor.getColumnIndex("NAME")));
		vh.listSubName.setText(String.format(context.getResources().getString(R.string.ingredientListSubname), cursor.getInt(cursor.getColumnIndex("count"))));
		// The id is written into the holder on every bind, so the click listener, which captures
		// the holder, deletes whichever row the recycled view currently shows.
		vh.id = cursor.getLong(cursor.getColumnIndex("_id"));
		vh.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row closes without animation, and the delete is posted so it runs after the
				// close rather than inside this click.
				vh.swipeLayout.close(false);
				vh.swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						IngredientList.findById(IngredientList.class, vh.id).delete();
						mListener.deleted();
					}
				}, 1);
			}
		});
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
	/**
	 * Left empty, so a call to closeAllItems leaves any open rows as they are.
	 */
	@Override
	public void closeAllItems() {
	}
	
	static class GroupViewHolder {
		public long id;
		public TextView listName;
		public TextView listSubName;
		public SwipeLayout swipeLayout;
		public View delete;
		
	}
	
	
}
