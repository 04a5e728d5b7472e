/*
 * Base list adapter for filter rows built from Chief items, each showing a name, an image and a
 * check mark that is visible while the item is selected in the filter. Position 0 takes a fixed
 * image from getAllImageResourceId, and every other position gets its photo from the subclass's
 * bindPhoto. Rows are reused through a ViewHolder kept in the view tag, and getAllItems returns
 * the same list the adapter draws from.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.utils.Utils;

public abstract class ParentFilterAdapter<T extends Chief> extends BaseAdapter {
	protected Context context;
	private List<T> items;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	public ParentFilterAdapter(Context context, List<T> objects) {
		this.context = context;
		items = objects;
		// The image options are built once per adapter rather than once per row.
		options = Utils.createRoundedRecipeImageOptions(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.item_filter, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textTitle = (TextView) rowView.findViewById(R.id.textViewFilterTitle);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.imageViewFilter);
			viewHolder.checkBox = (ImageView) rowView.findViewById(R.id.imageViewFilterCheck);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		T item = getItem(position);
		holder.textTitle.setText(item.getName());
		// The first row is the "all" entry and uses a fixed image
		if (position == 0) {
			holder.image.setImageResource(getAllImageResourceId());
		} else {
			bindPhoto(item, holder.image);
		}
		
		// Both branches set visibility because a recycled row may still show the previous item's
		// check mark.
		if (item.isSelectedInFiler()) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}

	protected abstract void bindPhoto(T item, ImageView image);
	protected abstract int getAllImageResourceId();

	public List<T> getAllItems() {
		return items;
	}

	/**
	 * Clears only the selection flag of the item at position 0. Its check mark updates the next
	 * time getView draws that row, and on an empty list getItem(0) throws.
	 */
	public void unCheckFirstElement() {
		T all = getItem(0);
		all.setSelectedInFiler(false);
	}

	static class ViewHolder {
		public TextView textTitle;
		public ImageView image;
		public ImageView checkBox;
	}
}
