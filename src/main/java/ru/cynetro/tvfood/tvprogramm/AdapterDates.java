/*
 * Adapter over a caller-supplied list of DayStructure, one cell per day. getView writes each day's
 * two strings and paints the background from its isSeelcted flag. selectItem moves that flag and
 * asks for a redraw. The list is kept by reference, so the flags the adapter reads are the same
 * ones the caller holds.
 */
package ru.cynetro.tvfood.tvprogramm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cynetro.tvfood.R;

/**
 * One cell per day, the short weekday over the day of the month. The day flagged isSeelcted gets
 * the highlight background.
 */
public class AdapterDates extends BaseAdapter {

	private ArrayList<DayStructure> items;
	private Context context;

	public AdapterDates(ArrayList<DayStructure> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DayStructure getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so ids are not stable across changes to the list.
		return position;
	}

	/**
	 * Moves the selection mark to position and redraws the cells.
	 */
	public void selectItem(int position) {
		// Clears every flag first. Example: with days 0 to 6 and day 2 selected, selectItem(5)
		// clears day 2 and marks day 5, leaving exactly one day flagged.
		for (DayStructure day : items) {
			day.isSeelcted = false;
		}
		// A position out of range throws IndexOutOfBoundsException after the loop, which leaves no
		// day selected.
		items.get(position).isSeelcted = true;
		// Needed so the grid rebinds its cells and the old highlight is removed.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Inflated without a parent, so the item root's layout params are not applied.
			rowView = LayoutInflater.from(context).inflate(R.layout.item_tv_date, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textDayOfWeek = (TextView) rowView.findViewById(R.id.dayOfWeek);
			viewHolder.textDayOfMonth = (TextView) rowView.findViewById(R.id.dayOfMonth);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		DayStructure item = getItem(position);
		holder.textDayOfWeek.setText(item.dayOfWeek);
		holder.textDayOfMonth.setText(item.dayOfMonth);

		// The background is set on every bind because cells are recycled. It is set here rather
		// than through the selected state, which the grid resets when it lays the cells out.
		if (item.isSeelcted) {
			rowView.setBackgroundResource(R.drawable.item_left_selected_normal);
		} else {
			rowView.setBackgroundResource(android.R.color.transparent);
		}
		return rowView;
	}

	static class ViewHolder {
		public TextView textDayOfWeek;
		public TextView textDayOfMonth;
	}
}
