/*
 * Shows LeftMenuItem titles in a list, drawing the selected item with a highlight background and
 * primary text color and the others with a transparent background. selectItem keeps at most one
 * item selected by clearing every flag before setting one, then refreshes the list so getView
 * redraws each row.
 */
package ru.cynetro.tvfood.leftmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.cynetro.tvfood.R;

public class AdapterLeftMenu extends ArrayAdapter<LeftMenuItem> {

    public AdapterLeftMenu(Context context, List<LeftMenuItem> objects) {
        super(context, R.layout.item_left_menu, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and the row root is cast to TextView, so
        // item_left_menu must inflate to a single TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_left_menu, null);
        }
        LeftMenuItem item = getItem(position);
        ((TextView) convertView).setText(item.getTitle());

        // Top padding is read before the background changes and is later applied to top, right and
        // bottom, while left keeps its own value.
        int padding = convertView.getPaddingTop();
        int paddingLeft = convertView.getPaddingLeft();
        if (item.isSelected()) {
            convertView.setBackgroundResource(R.drawable.item_left_selected_normal);
            ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.primaryColor));
        } else {
            convertView.setBackgroundResource(android.R.color.transparent);
            ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.textInLeftMenu));
        }
        // changing the background resets padding, so restore it
        convertView.setPadding(paddingLeft, padding, padding, padding);
        return convertView;
    }

    public void selectItem(int position) {
        // position must lie in 0..getCount()-1, since getItem on an ArrayAdapter fails outside
        // that range.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setSelected(false);
        }
        final LeftMenuItem item = getItem(position);
        item.setSelected(true);
        notifyDataSetChanged();

    }
}
