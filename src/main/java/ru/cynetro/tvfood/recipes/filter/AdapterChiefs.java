/*
 * Binds chief filter rows. Each photo is loaded by URL through the parent adapter's image loader
 * and display options, and icon_chief is the resource id returned for getAllImageResourceId.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Chief;

public class AdapterChiefs extends ParentFilterAdapter<Chief> {


    public AdapterChiefs(Context context, List<Chief> objects) {
        super(context, objects);
    }


    @Override
    protected void bindPhoto(Chief item, ImageView image) {
        // The URL is the fixed image host followed by the item's getPhotoList value.
        imageLoader.displayImage("http://img.recipes-cdn.example/" + item.getPhotoList(),
                image, options);
    }

    @Override
    protected int getAllImageResourceId() {
        return R.drawable.icon_chief;
    }
}
