/*
 * Binds a caller-owned list of Ingredient to list rows. Each row view is inflated once, its title
 * and check views are cached in a ViewHolder stored as the tag, and recycled rows reuse that
 * holder. getView reads isSelectedInFilter on every bind. So after a caller changes that flag, or
 * the list itself, the change appears only once the adapter is told through notifyDataSetChanged.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Ingredient;

/**
 * Lists the ingredients of one category; each row shows the name and a check mark while the
 * ingredient is picked for the filter. Ingredients have no picture, so the row's image is hidden.
 */
public class AdapterIngredientsInGroup extends BaseAdapter {
	protected Context context;
	private List<Ingredient> items;

	public AdapterIngredientsInGroup(Context context, List<Ingredient> objects) {
		this.context = context;
		// The list is kept by reference; changes the caller makes to it are seen by this adapter
		// directly.
		items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Ingredient getItem(int position) {
		return items.get(position);
	}

	/**
	 * The server item id, since ingredients fetched for the filter have no row id.
	 */
	@Override
	public long getItemId(int position) {
		return items.get(position).getItem_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Inflating with a null parent means the layout params declared on the item's root are
			// not applied.
			rowView = LayoutInflater.from(context).inflate(R.layout.item_filter, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textTitle = (TextView) rowView.findViewById(R.id.textViewFilterTitle);
			viewHolder.checkBox = (ImageView) rowView.findViewById(R.id.imageViewFilterCheck);
			// Done only at inflation. Recycled rows keep the image hidden because every row of
			// this adapter passes through here first.
			rowView.findViewById(R.id.imageViewFilter).setVisibility(View.GONE);
			rowView.setTag(viewHolder);
		}

		// The tag is always set at inflation, so a convertView from this adapter carries a
		// ViewHolder.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Ingredient item = getItem(position);
		holder.textTitle.setText(item.getName());
		// INVISIBLE keeps the row layout steady when the mark toggles.
		if (item.isSelectedInFilter()) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}

	/**
	 * Returns the backing list itself.
	 */
	public List<Ingredient> getAllItems() {
		return items;
	}

	static class ViewHolder {
		public TextView textTitle;
		public ImageView checkBox;
	}
}
