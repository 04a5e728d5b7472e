/*
 * Adapts a list of RecipeListItem objects to recipe rows showing a title and an image. getView
 * inflates a row from getLayoutId only when no recycled view is given, caches its title and image
 * views in a ViewHolder tag, then fills them from the item at that position. Images come from a
 * fixed base URL followed by the item's image path.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.recipes.model.RecipeListItem;
import ru.cynetro.tvfood.utils.Utils;

public class AdapterListRecipes extends ArrayAdapter<RecipeListItem>
{

    private Context _context;
    /**
     * The same list object given to super, so getCount and getView read the same data.
     */
    private List<RecipeListItem> _items;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public AdapterListRecipes(Context context, List<RecipeListItem> items)
    {
        super(context, 0, items);
        _context = context;
        _items = items;

        // Image options come from Utils and are built once per adapter.
        options = Utils.createRoundedRecipeImageOptions(context);
    }

    /**
     * Protected so a subclass can supply a different row layout, which must keep the same two view
     * ids.
     */
    protected int getLayoutId()
    {
        return R.layout.item_recipe;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder viewHolder;

        final RecipeListItem item = _items.get(position);

        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(getLayoutId(), null);

            viewHolder = new ViewHolder();

            viewHolder.textTitle = (TextView) v.findViewById(R.id.textViewRecipeTitle);
            viewHolder.image = (ImageView) v.findViewById(R.id.imageViewRecipeIcon);

            v.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) v.getTag();
        }

        // With no image, the row's pending load is cancelled and the drawable is cleared.
        // Otherwise a recycled row would keep or later get another recipe's picture.
        if (TextUtils.isEmpty(item.getImage()))
        {
            imageLoader.cancelDisplayTask(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        } else
            imageLoader.displayImage("http://img.cookbook.example/" + item.getImage(), viewHolder.image, options);

        // The title is set on every bind, overwriting whatever a recycled row showed.
        viewHolder.textTitle.setText(item.getRecipe());

        return v;
    }

    static class ViewHolder
    {
        public TextView textTitle;
        public ImageView image;
    }
}
