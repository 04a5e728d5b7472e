/*
 * Binds dish-type filter rows the same way as the chief adapter, but returns icon_dishes_type from
 * getAllImageResourceId.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.TypeOfDishes;

public class AdapterDishesTypes extends ParentFilterAdapter<TypeOfDishes> {




    public AdapterDishesTypes(Context context, List<TypeOfDishes> objects) {
        super(context, objects);
    }

    @Override
    protected void bindPhoto(TypeOfDishes item, ImageView image) {
        // Builds the photo URL from the same fixed host and the type's getPhotoList value.
        imageLoader.displayImage("http://img.recipes-cdn.example/" + item.getPhotoList(),
                image, options);
    }

    @Override
    protected int getAllImageResourceId() {
        return R.drawable.icon_dishes_type;
    }
}
