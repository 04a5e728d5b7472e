/*
 * Binds recipe rows from a database cursor, using the same row layout and image handling as the
 * list-based adapter. It starts with no cursor, so it shows nothing until one is supplied; newView
 * builds a row and its holder, and bindView fills it from the NAME and IMAGE columns.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.utils.Utils;

public class AdapterRecipes extends CursorAdapter
{
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public AdapterRecipes(Context context)
    {
        // A null cursor with flags 0: no automatic requery and no content observer are registered.
        super(context, null, 0);

        options = Utils.createRoundedRecipeImageOptions(context);
    }

    /**
     * Protected so a subclass can swap the row layout, which must keep the title and icon ids.
     */
    protected int getLayoutId()
    {
        return R.layout.item_recipe;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(getLayoutId(), null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textTitle = (TextView) rowView.findViewById(R.id.textViewRecipeTitle);
        viewHolder.image = (ImageView) rowView.findViewById(R.id.imageViewRecipeIcon);

        rowView.setTag(viewHolder);

        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The cast holds because every row comes from newView, which always sets a ViewHolder tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        // Column indexes are looked up by name on each bind, so the cursor must contain NAME and
        // IMAGE columns.
        holder.textTitle.setText(cursor.getString(cursor.getColumnIndex("NAME")));

        String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE"));
        // An empty or null IMAGE cancels the row's pending load and clears the drawable so a
        // recycled row does not show a stale image.
        if (TextUtils.isEmpty(imageUrl))
        {
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
        } else
            imageLoader.displayImage("http://img.cookbook.example/" + imageUrl, holder.image, options);
    }

    static class ViewHolder
    {
        public TextView textTitle;
        public ImageView image;
    }
}
