/*
 * Supplies list rows for ingredient categories, each showing the category name and, when the
 * category holds ingredients, their count in parentheses. Rows are inflated once and then reused
 * through a ViewHolder kept in the row's tag. The list passed to the constructor is stored as is,
 * so getAllItems returns the same list the rows are drawn from.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.IngredientsCategory;

public class AdapterIngredientsTypes extends BaseAdapter {
	protected Context context;
	private List<IngredientsCategory> items;

	public AdapterIngredientsTypes(Context context, List<IngredientsCategory> objects) {
		this.context = context;
		items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IngredientsCategory getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the category's _getId value, not from its position.
		return items.get(position)._getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only a fresh inflation builds a ViewHolder. A recycled convertView already carries one
		// in its tag, so the cast below depends on every row having been created here.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.item_filter_ingredient_types, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textTitle = (TextView) rowView.findViewById(R.id.textViewFilterTitle);
			viewHolder.textCount = (TextView) rowView.findViewById(R.id.textViewIngredientsSelectedCount);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		IngredientsCategory item = getItem(position);
		holder.textTitle.setText(item.getName());
		// Both branches set visibility because a reused row may still hide or show the previous
		// category's count. For example, three ingredients display as (3), while none leaves the
		// label invisible but keeps its space.
		if(item.getIngredients().size() == 0) {
			holder.textCount.setVisibility(View.INVISIBLE);
		} else {
			holder.textCount.setVisibility(View.VISIBLE);
			holder.textCount.setText("(" + item.getIngredients().size() + ")");
		}
		return rowView;
	}

	public List<IngredientsCategory> getAllItems() {
		return items;
	}

	static class ViewHolder {
		public TextView textTitle;
		public TextView textCount;
	}
}
