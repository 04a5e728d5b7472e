/*
 * Shows a recipe already stored on the device, built only from the local database. After the views
 * are bound, init seeds the measure table if it is empty and assembles a RecipeInfoStructure from
 * the recipe, chief, linked advert, joined ingredient rows and cooking steps. It then wraps the
 * list in a header with title and photo and a footer with chief and video preview. Tapping an
 * ingredient toggles it in a purchase list kept for this recipe, and the adapter's add-all
 * callback puts every ingredient there. The favourite menu items flip the recipe's flag and save
 * it, and onPrepareOptionsMenu chooses which of the two is visible.
 */
package ru.cynetro.tvfood.saved;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orm.MySugarHelper;
import com.orm.SugarTransactionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.database.Advert;
import ru.cynetro.tvfood.database.AdvertLinkTable;
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.database.CookingProces;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientList;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.database.Measure;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.recipeinfo.AdapterRecipeInfo;
import ru.cynetro.tvfood.recipeinfo.IngredientForRecipeInfo;
import ru.cynetro.tvfood.recipeinfo.RecipeInfoStructure;
import ru.cynetro.tvfood.utils.Log;
import ru.cynetro.tvfood.utils.Utils;

@OptionsMenu(R.menu.menu_recipe_info)
@EActivity
public class ActivitySavedRecipeInfo extends ActionBarActivity implements AdapterRecipeInfo.OnRecipeInfoAdapterListener {

    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;

    @ViewById(android.R.id.list)
    ListView listView;

    @Extra
    String title;

    @Extra
    long recipeID;

    AdapterRecipeInfo adapter;

    private ImageView imageViewRecipeInfoPlay;

    RecipeInfoStructure recipe;

    private ImageView imageViewVideo;
    private String videoUrl;
    private DisplayImageOptions optionsVideo;

    @OptionsMenuItem(R.id.item_add_fav)
    MenuItem itemAddFav;

    @OptionsMenuItem(R.id.item_save_to_device)
    MenuItem itemSaveTo;

    @OptionsMenuItem(R.id.item_remove_fav)
    MenuItem itemRemoveFav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tablet floating-window setup runs before super.onCreate and setContentView.
        if(Utils.isItTablet(this)) {
            Utils.setupFloatingWindow(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_info);
    }

    @AfterViews
    void init() {
        Log.d("recipeId " + recipeID);
        Utils.sendGAScreenNameWithParam("Recipe info", this, "Open screen", "Open Recipe info", title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        // Video preview options: a progress drawable while loading, a placeholder for an empty URI
        // or a failed load, the view cleared before each load, and disk caching.
        optionsVideo = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.uil_loading_progress)
                .showImageForEmptyUri(R.drawable.uil_video_loading)
                .showImageOnFail(R.drawable.uil_video_loading)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .build();
        // The measure table is filled before getRecipeById, because its ingredient query joins
        // MEASURE to get the measure endings.
        popuateMeasureTable();
        // Reads the stored Recipe for recipeID. The code below uses its image, chief and video
        // directly.
        recipe = getRecipeById();

        View header = LayoutInflater.from(this).inflate(R.layout.header_recipe_nfo, null);
        TextView textViewHeaderTitle = (TextView) header.findViewById(R.id.textViewRecipeInfiTitle);
        ImageView imageViewHeaderImage = (ImageView) header.findViewById(R.id.imageViewRecipeInfoHeader);
        textViewHeaderTitle.setText(title);
        ImageLoader.getInstance().displayImage("http://img.recipes.example/" + recipe.getRecipe().getImage(), imageViewHeaderImage);
        // Header and footer are added as non-selectable rows before setAdapter, which older
        // ListView versions require.
        listView.addHeaderView(header, null, false);

        View footer = LayoutInflater.from(this).inflate(R.layout.footer_recipe_info, null);
        TextView textViewVideoTitle = (TextView) footer.findViewById(R.id.textViewRecipeInfoVideo);
        View imageSaveToDevice = footer.findViewById(R.id.buttonSaveRecipeToDevice);
        // Hidden here, since the recipe shown was read from local storage.
        imageSaveToDevice.setVisibility(View.GONE);
        imageViewVideo = (ImageView) footer.findViewById(R.id.imageViewRecipeInfoVideo);

        View viewChiefBlock = footer.findViewById(R.id.viewRecipeInfiChiefBlock);
        ImageView imageViewChiefPhoto = (ImageView) footer.findViewById(R.id.imageViewRecipeInfiCheifPhoto);
        TextView textViewChiefName = (TextView) footer.findViewById(R.id.textViewRecipeInfoChiefName);
        TextView textViewAnotherPrecipesTitle = (TextView) footer.findViewById(R.id.textViewRecipeInfoAnotherRecipesTitle);
        View dividerAnoterPrecipes = footer.findViewById(R.id.viewDeviderAnotherRecipes);
        View viewRecipeInfoVideoBlock = footer.findViewById(R.id.viewRecipeInfoVideoBlock);
        imageViewRecipeInfoPlay = (ImageView) footer.findViewById(R.id.imageViewRecipeInfoPlay);

        // Without a chief, the chief block, the divider and the "another recipes" title are all
        // hidden.
        if (recipe.getChief() != null) {
            ImageLoader.getInstance().displayImage("http://img.recipes.example/" + recipe.getChief().getPhotoList(), imageViewChiefPhoto);
            textViewChiefName.setText(recipe.getChief().getName());
        } else {
            viewChiefBlock.setVisibility(View.GONE);
            dividerAnoterPrecipes.setVisibility(View.GONE);
            textViewAnotherPrecipesTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(recipe.getRecipe().getVideo())) {
            // Extract the YouTube video id from the last path segment to build the preview URL
            String[] array = recipe.getRecipe().getVideo().split("/");
            if (array.length > 0) {
                // For a link whose last segment is "abc123?t=10", splitting on "?" gives "abc123",
                // and that becomes the id in the preview image URL.
                array = array[array.length - 1].split("\\?");
                if (array.length > 0) {
                    videoUrl = "http://img.youtube.com/vi/" + array[0] + "/hqdefault.jpg";
                    Log.d("video url " + videoUrl);
                    displayImageVideo();
                }
            }
            // Tapping the preview opens the stored video link with ACTION_VIEW, so any app that
            // handles it can play it. The listener is set even when no preview URL was built.
            imageViewVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(recipe.getRecipe().getVideo()));
                    startActivity(i);
                }
            });
        } else {
            // With no video, the video block, its title and its image are all hidden.
            viewRecipeInfoVideoBlock.setVisibility(View.GONE);
            textViewVideoTitle.setVisibility(View.GONE);
            imageViewVideo.setVisibility(View.GONE);
        }
        listView.addFooterView(footer, null, false);
        // The activity passes itself as listener, so the adapter can call back
        // onAddAllInredientsClick and onLastItemRecieved.
        adapter = new AdapterRecipeInfo(this, recipe, this);
        listView.setAdapter(adapter);
    }

    /**
     * Does nothing until init has built videoUrl. The play icon shows while the preview loads and
     * after it succeeds, and it is hidden on failure or cancel.
     */
    private void displayImageVideo() {
        if (!TextUtils.isEmpty(videoUrl))
            ImageLoader.getInstance().displayImage(videoUrl, imageViewVideo, optionsVideo, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageViewRecipeInfoPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageViewRecipeInfoPlay.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageViewRecipeInfoPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageViewRecipeInfoPlay.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Seeds Measure from the bundled measure.json asset only when the table has no rows, saving
     * them all in one transaction. A parse error is printed and leaves the table empty, so the
     * next open tries again.
     */
    private void popuateMeasureTable() {
        if (Measure.count(Measure.class) == 0) {
            String jsonInput = Utils.loadJSONFromAsset(this, "measure.json");
            ObjectMapper mapper = new ObjectMapper();
            try {
                final List<Measure> myObjects = mapper.readValue(
                        jsonInput,
                        new TypeReference<List<Measure>>() {
                        }
                );
                SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        for (Measure item : myObjects) {
                            item.save();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @ItemClick(android.R.id.list)
    void onListItemClick(final Object item) {
        if (item instanceof IngredientForRecipeInfo) {
            IngredientForRecipeInfo recipeItem = (IngredientForRecipeInfo) item;
            addOrRemoveIngredientToPurchaseList(recipeItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles one ingredient in this recipe's purchase list. Any existing list item with the same
     * name is deleted first, and then the flag is flipped. If the flag is now on, a fresh item is
     * saved, so turning an ingredient on replaces its entry instead of adding a second one.
     */
    private void addOrRemoveIngredientToPurchaseList(IngredientForRecipeInfo recipeItem) {
        // A missing Ingredient row is built in memory from the item's id and name but never saved
        // here. Only its name is used below.
        Ingredient ingredient = Ingredient.findById(Ingredient.class, recipeItem.getId());
        if (ingredient == null) {
            ingredient = new Ingredient();
            ingredient.setId(recipeItem.getId());
            ingredient.setName(recipeItem.getName());
        }
        // There is one IngredientList per recipe, found by REC_ID. On first use it is created and
        // saved, so it has an id before any item refers to it.
        List<IngredientList> existenceIngrList = IngredientList.find(IngredientList.class, "REC_ID=?", String.valueOf(recipeID));
        IngredientList ingredientList = new IngredientList();
        if (existenceIngrList.isEmpty()) {
            ingredientList.setRecID(recipeID);
            ingredientList.setName(recipe.getRecipe().getName());
            ingredientList.save();
        } else {
            ingredientList = existenceIngrList.get(0);
        }
        List<IngredientListItem> ingrForList = IngredientListItem.find(IngredientListItem.class, "LIST_ID = ?", String.valueOf(ingredientList.getId()));
        for (IngredientListItem i : ingrForList) {
            // Items match by name, not by id, and only the first match is removed.
            if (i.getName().equals(ingredient.getName())) {
                i.delete();
                break;
            }
        }
        recipeItem.setInPurchaseList(!recipeItem.isInPurchaseList());
        if (recipeItem.isInPurchaseList()) {
            IngredientListItem newIngrForList = new IngredientListItem();
            newIngrForList.setName(ingredient.getName());
            newIngrForList.setListId(ingredientList.getId());
            // Volume keeps only digits and dots, an empty result becomes "0", and a decimal is
            // rounded. Measure is the text after the leading number.
            String tmp = recipeItem.getQuantityWithMeasure().replaceAll("[^\\d.]", "");
            newIngrForList.setMeasure(recipeItem.getQuantityWithMeasure().replaceAll("^[\\d.]+\\s*", ""));
            if (tmp.isEmpty()) {
                tmp = "0";
            }
            // For "1.5 kg", tmp is "1.5" and the measure is "kg", so the volume rounds to 2. For
            // "to taste", tmp is empty, so the volume is 0 and the measure keeps the whole text.
            newIngrForList.setVolume(Math.round(Double.parseDouble(tmp)));
            newIngrForList.setPrice(0l);
            newIngrForList.setIsBought(false);
            newIngrForList.save();
        }
    }

    /**
     * Assembles the screen's data for recipeID: the recipe, its chief looked up by the recipe's
     * chief id, the advert of the first link row if that advert exists, the ingredients, and the
     * cooking steps.
     */
    private RecipeInfoStructure getRecipeById() {
        RecipeInfoStructure rs = new RecipeInfoStructure();
        rs.setRecipe(Recipe.findById(Recipe.class, recipeID));
        rs.setChief(Chief.findById(Chief.class, rs.getRecipe().getChief()));
        List<AdvertLinkTable> advertLinkTables = AdvertLinkTable.find(AdvertLinkTable.class, "RECIPE_ID = ?", String.valueOf(recipeID));
        if (advertLinkTables.size() > 0) {
            Advert advert = Advert.findById(Advert.class, advertLinkTables.get(0).getAdvertId());
            if (advert != null) {
                rs.setAdvert(advert);
            }
        }

        List<IngredientForRecipeInfo> ingredients = new ArrayList<>();
        // Selects the recipe's ingredient rows in SORT order, with name, purchase flags and
        // measure endings. The LEFT JOINs keep a recipe row even when its ingredient or measure
        // row is missing.
        String select = "SELECT " +
                "RECIPES_INGREDIENT.SORT, " +
                "RECIPES_INGREDIENT.QUANTITY, " +
                "INGREDIENT.NAME, " +
                "INGREDIENT.IS_IN_PURCHASE_LIST, " +
                "INGREDIENT.IS_BOUGHT, " +
                "INGREDIENT._id, " +
                "INGREDIENT.MEASURE, " +
                "MEASURE.ENDING1, " +
                "MEASURE.ENDING4, " +
                "MEASURE.ENDING5 " +
                " FROM RECIPES_INGREDIENT " +
                "LEFT JOIN INGREDIENT ON INGREDIENT._id = RECIPES_INGREDIENT.INGREDIENT " +
                "LEFT JOIN MEASURE ON MEASURE._id = INGREDIENT.MEASURE " +
                "WHERE RECIPES_INGREDIENT.RECIPE = " + recipeID + " ORDER BY RECIPES_INGREDIENT.SORT";
        Cursor c = MySugarHelper.getRawData(select);
        try {
            while (c.moveToNext()) {
                IngredientForRecipeInfo ing = new IngredientForRecipeInfo();
                boolean isInPurchseList = c.getInt(c.getColumnIndex("IS_IN_PURCHASE_LIST")) == 1 ? true : false;
                boolean isBought = c.getInt(c.getColumnIndex("IS_BOUGHT")) == 1 ? true : false;
                // A bought ingredient is shown as not in the purchase list, whatever
                // IS_IN_PURCHASE_LIST holds.
                ing.setInPurchaseList(isBought ? false : isInPurchseList);
                ing.setName(c.getString(c.getColumnIndex("NAME")));
                ing.setId(c.getLong(c.getColumnIndex("_id")));
                ing.setQuantityWithMeasure(Measure.getMeasureEnding(c));
                ingredients.add(ing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        rs.setIngredients(ingredients);
        // Cooking steps for this recipe, ordered by SORT.
        rs.setCookingProceses(CookingProces.find(CookingProces.class, "RECIPE = ?", new String[]{String.valueOf(recipeID)}, null, "SORT", null));
        return rs;
    }

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        finish();
    }

    @Override
    public void onAddAllInredientsClick() {
        SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                for (IngredientForRecipeInfo item : recipe.getIngredients()) {
                    item.setInPurchaseList(true);
                    Ingredient ingredient = Ingredient.findById(Ingredient.class, item.getId());
                    if (ingredient == null) {
                        ingredient = new Ingredient();
                        ingredient.setId(item.getId());
                        ingredient.setName(item.getName());
                        ingredient.save();
                    }
                    List<IngredientList> existenceIngrList = IngredientList.find(IngredientList.class, "REC_ID=?", String.valueOf(recipeID));
                    IngredientList ingredientList = new IngredientList();
                    if (existenceIngrList.isEmpty()) {
                        ingredientList.setRecID(recipeID);
                        ingredientList.setName(recipe.getRecipe().getName());
                        ingredientList.save();
                    } else {
                        ingredientList = existenceIngrList.get(0);
                    }
                    List<IngredientListItem> ingrForList = IngredientListItem.find(IngredientListItem.class, "LIST_ID = ?", String.valueOf(ingredientList.getId()));
                    for (IngredientListItem i : ingrForList) {
                        if (i.getName().equals(ingredient.getName())) {
                            i.delete();
                            break;
                        }
                    }
                    IngredientListItem newIngrForList = new IngredientListItem();
                    newIngrForList.setName(ingredient.getName());
                    newIngrForList.setListId(ingredientList.getId());
                    String tmp = item.getQuantityWithMeasure().replaceAll("[^\\d.]", "");
                    if (tmp.isEmpty()) {
                        tmp = "0";
                    }
                    newIngrForList.setVolume(Math.round(Double.parseDouble(tmp)));
                    newIngrForList.setMeasure(item.getQuantityWithMeasure().replaceAll("^[\\d.]+\\s*", ""));
                    newIngrForList.setPrice(0l);
                    newIngrForList.setIsBought(false);
                    newIngrForList.save();
                }
            }
        });
        // Refreshed after the transaction, so every row shows as in the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLastItemRecieved() {
        displayImageVideo();
    }

    @OptionsItem(R.id.item_add_fav)
    void addItemToFav(){
        recipe.getRecipe().setFavourite(true);
        recipe.getRecipe().save();
        itemAddFav.setVisible(false);
        itemRemoveFav.setVisible(true);
    }

    @OptionsItem(R.id.item_remove_fav)
    void removeItemFav(){
        recipe.getRecipe().setFavourite(false);
        recipe.getRecipe().save();
        itemAddFav.setVisible(true);
        itemRemoveFav.setVisible(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        itemSaveTo.setVisible(false);
        if(recipe != null){
            itemAddFav.setVisible(recipe.getRecipe().isFavourite() ? false : true);
            itemRemoveFav.setVisible(recipe.getRecipe().isFavourite());
        }else{
            result = false;
        }
        return result;
    }
}
