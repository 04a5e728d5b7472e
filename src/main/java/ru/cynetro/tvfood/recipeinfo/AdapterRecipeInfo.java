/*
 * Shows one recipe's details as a single scrolling list: ingredient rows, then one block with an
 * add-all-ingredients button and an optional advert, then cooking-step rows. The constructor
 * flattens the recipe data into one mixed list, getItemViewType picks the row kind from each
 * element's class, and getView sends each position to the matching bind method. Each bind method
 * reuses a recycled row through the holder in its tag. Button clicks and reaching the last row are
 * reported through the listener; advert clicks open the advert's link.
 */
package ru.cynetro.tvfood.recipeinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Advert;
import ru.cynetro.tvfood.database.CookingProces;

public class AdapterRecipeInfo extends BaseAdapter
{

    /**
     * Row kinds used as view types; getViewTypeCount returns TYPE_MAX_COUNT, so every type value
     * must stay below it for the list to recycle rows by type.
     */
    private static final int TYPE_INGREDIENT = 0;
    private static final int TYPE_ADD_INGREDIENTS = 1;
    private static final int TYPE_COOKING = 2;
    private static final int TYPE_MAX_COUNT = TYPE_COOKING + 1;

    /**
     * Mixed list in display order: IngredientForRecipeInfo items, one middle element, then
     * CookingProces items. With 3 ingredients and 2 steps it holds 6 elements, and the middle
     * block sits at position 3.
     */
    private List items = new ArrayList<Object>();

    private Context context;
    private OnRecipeInfoAdapterListener listener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Options for step images: a progress drawable while loading, a placeholder for an empty or
     * failed load, the view cleared before each load so a recycled row drops its old picture, and
     * disk caching.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.uil_loading_progress).showImageForEmptyUri(R.drawable.uil_stages_loading)
            .showImageOnFail(R.drawable.uil_stages_loading).resetViewBeforeLoading(true).cacheOnDisk(true).build();

    /**
     * Callbacks from the adapter to its host.
     */
    public interface OnRecipeInfoAdapterListener
    {
        void onAddAllInredientsClick();

        /**
         * Fired from getView whenever the last position is bound, so it can fire again as the user
         * scrolls back and forth.
         */
        void onLastItemRecieved();
    }

    public AdapterRecipeInfo(Context context, RecipeInfoStructure recipeInfo, OnRecipeInfoAdapterListener listener)
    {
        // Both lists in recipeInfo must be non-null, since addAll is called on them directly.
        items.addAll(recipeInfo.getIngredients());
        // Slot between ingredients and cooking steps holds the "add all" block, with the advert if there is one
        if (recipeInfo.getAdvert() != null)
            this.items.add(recipeInfo.getAdvert());
        else
            this.items.add(new Object());
        this.items.addAll(recipeInfo.getCookingProceses());

        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Anything that is neither an ingredient nor a step, whether the Advert or the plain
        // placeholder Object, maps to TYPE_ADD_INGREDIENTS.
        return getItem(position) instanceof IngredientForRecipeInfo ? TYPE_INGREDIENT : getItem(position) instanceof CookingProces ? TYPE_COOKING : TYPE_ADD_INGREDIENTS;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Position doubles as the id, so an id only names the same item while the list contents
        // stay unchanged.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The last position is items.size() - 1; with 6 items it is position 5, the last cooking
        // step.
        if (position == items.size() - 1)
            listener.onLastItemRecieved();

        int type = getItemViewType(position);
        View view = null;

        switch (type)
        {
            case TYPE_INGREDIENT:
                view = bindDataToIngredient(convertView, (IngredientForRecipeInfo) getItem(position));
                break;
            case TYPE_COOKING:
                view = bindDataToCoking(convertView, (CookingProces) getItem(position));
                break;
            default:
                view = bindDataToAddAlBlock(convertView, getItem(position));
                break;
        }

        return view;
    }

    private View bindDataToIngredient(View convertView, IngredientForRecipeInfo item)
    {
        View view = convertView;
        ViewHolderIngredient holder = null;

        // A recycled convertView always comes from a row of the same view type, so the holder cast
        // in the else branch matches this method's row layout.
        if (view == null)
        {
            holder = new ViewHolderIngredient();
            view = LayoutInflater.from(context).inflate(R.layout.item_ingridient_recipe_info, null);

            holder.textView = (TextView) view.findViewById(R.id.textViewIngridientTitle);
            holder.imageCheck = (ImageView) view.findViewById(R.id.imageViewRecipeIngridientCheck);

            view.setTag(holder);
        } else
            holder = (ViewHolderIngredient) view.getTag();

        holder.textView.setText(item.getName() + " " + item.getQuantityWithMeasure());
        // The check mark uses INVISIBLE rather than GONE, so the row keeps the same layout whether
        // or not the ingredient is in the purchase list.
        if (item.isInPurchaseList())
            holder.imageCheck.setVisibility(View.VISIBLE);
        else
            holder.imageCheck.setVisibility(View.INVISIBLE);

        return view;
    }

    private View bindDataToCoking(View convertView, CookingProces item)
    {
        View view = convertView;
        ViewHolderCooking holder = null;

        if (view == null)
        {
            holder = new ViewHolderCooking();
            view = LayoutInflater.from(context).inflate(R.layout.item_cooking_process, null);

            holder.textView = (TextView) view.findViewById(R.id.textViewCookingProcess);
            holder.image = (ImageView) view.findViewById(R.id.imageViewRecipeInfoCooking);

            view.setTag(holder);
        } else
            holder = (ViewHolderCooking) view.getTag();

        // Step text is parsed as HTML, so markup in it is rendered rather than shown as literal
        // tags.
        holder.textView.setText(Html.fromHtml(item.getText()));

        // Steps without an image collapse the ImageView with GONE; otherwise the image is fetched
        // from a fixed base URL followed by the step's image path.
        if (TextUtils.isEmpty(item.getImage()))
            holder.image.setVisibility(View.GONE);
        else
        {
            imageLoader.displayImage("http://img.cookbook.example/" + item.getImage(), holder.image, options);
            holder.image.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private View bindDataToAddAlBlock(View convertView, Object item)
    {
        View view = convertView;
        ViewHolderAddAllBlock holder = null;

        if (view == null)
        {
            holder = new ViewHolderAddAllBlock();
            view = LayoutInflater.from(context).inflate(R.layout.item_recipe_info_add_all_ingredients, null);

            holder.button = (Button) view.findViewById(R.id.buttonRecipeInfoAddAll);
            holder.imageViewAds = (ImageView) view.findViewById(R.id.imageViewMyAds);
            holder.viewAdsBlock = view.findViewById(R.id.viewAdsBlock);
            view.setTag(holder);
        } else
            holder = (ViewHolderAddAllBlock) view.getTag();

        // The listener is set again on every bind; it uses no row data and only forwards to the
        // adapter-level listener.
        holder.button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onAddAllInredientsClick();

            }
        });

        // Only an Advert shows the ad area; for the placeholder Object the area is hidden and just
        // the button remains.
        if (item instanceof Advert)
        {
            holder.viewAdsBlock.setVisibility(View.VISIBLE);
            // The advert image is loaded with the loader's default options, not with this
            // adapter's options field.
            imageLoader.displayImage("http://img.cookbook.example/" + ((Advert) item).getImage(), holder.imageViewAds);
            holder.imageViewAds.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the advert's URL with ACTION_VIEW, read from the item captured when
                    // this row was bound.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((Advert) item).getUrl())));
                }
            });
        } else
            holder.viewAdsBlock.setVisibility(View.GONE);

        return view;
    }

    /**
     * Holders keep each row's child views in the view tag, so rebinding a recycled row skips
     * findViewById.
     */
    public static class ViewHolderIngredient
    {
        public TextView textView;
        public ImageView imageCheck;
    }

    public static class ViewHolderCooking
    {
        public ImageView image;
        public TextView textView;
    }

    public static class ViewHolderAddAllBlock
    {
        public Button button;
        public ImageView imageViewAds;
        public View viewAdsBlock;
    }

}
