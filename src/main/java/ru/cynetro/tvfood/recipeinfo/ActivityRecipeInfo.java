/*
 * Shows one recipe's details as a list with a header (title and image) and a footer (chef, video
 * thumbnail, save button). From this screen the user can put ingredients into a per-recipe
 * shopping list, mark the recipe as a favourite and store it on the device. init starts
 * getRecipeInfoTask. Its success callback merges the fetched RecipeStructure with local database
 * state (favourite flag, which ingredients are already listed), keeps the result in the shared
 * field recipe, and then populateViews builds the header, footer and AdapterRecipeInfo. Menu
 * handlers and list clicks read recipe and assume that callback has already run. Saving goes
 * through tryToSaveReceipe, which either saves at once or opens the billing screen and saves later
 * in onActivityResult.
 */
package ru.cynetro.tvfood.recipeinfo;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orm.MySugarHelper;
import com.orm.SugarTransactionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.base.MyPrefs_;
import ru.cynetro.tvfood.billingActivity.ActivityBillingRequest_;
import ru.cynetro.tvfood.database.CookingProces;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientList;
import ru.cynetro.tvfood.database.IngredientListItem;
import ru.cynetro.tvfood.database.Measure;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.database.RecipesIngredient;
import ru.cynetro.tvfood.recipes.model.RecipeStructure;
import ru.cynetro.tvfood.utils.Log;
import ru.cynetro.tvfood.utils.Utils;

/**
 * The menu is inflated from menu_recipe_info, but onPrepareOptionsMenu keeps it hidden until
 * recipe is loaded.
 */
@OptionsMenu(R.menu.menu_recipe_info)
@EActivity
public class ActivityRecipeInfo extends ActionBarActivity implements AdapterRecipeInfo.OnRecipeInfoAdapterListener, GetRecipeInfoTask.OnGetRecipeInfoTaskListener {

    /**
     * Request code for the billing screen; onActivityResult saves only when this code comes back
     * with RESULT_OK.
     */
    public static final int REQUEST_BILLING = 5;
    @Extra
    String title;

    @Extra
    long recipeID;

    /**
     * Marked as a non-configuration instance, so the same task object survives a rotation instead
     * of starting a second request.
     */
    @Bean
    @NonConfigurationInstance
    GetRecipeInfoTask getRecipeInfoTask;

    @ViewById(R.id.progressBar2)
    ProgressBar progressBar;

    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;

    @ViewById(android.R.id.list)
    ListView listView;

    @OptionsMenuItem(R.id.item_add_fav)
    MenuItem itemAddFav;

    @OptionsMenuItem(R.id.item_remove_fav)
    MenuItem itemRemoveFav;

    @OptionsMenuItem(R.id.item_save_to_device)
    MenuItem itemSaveTo;

    /**
     * Null until onGetRecipeInfoTaskSucceed runs; the favourite handlers and onListItemClick
     * dereference it without a check.
     */
    RecipeInfoStructure recipe;

    AdapterRecipeInfo adapter;
    private ImageView imageViewVideo;
    private DisplayImageOptions optionsVideo;
    private String videoUrl;

    /**
     * The raw structure from the task, kept apart from recipe because saveRecipe persists this
     * form through saveAllDataToDatabase.
     */
    private RecipeStructure forSavingRS;

    /**
     * Play overlay over the video thumbnail; the image listener in displayImageVideo shows it
     * while loading or loaded and hides it on failure or cancel.
     */
    private ImageView imageViewRecipeInfoPlay;

    @Pref
    MyPrefs_ prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The floating window is set up before super.onCreate, so the window is configured before
        // the activity content is created.
        if (Utils.isItTablet(ActivityRecipeInfo.this)) {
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
        // Options for the video thumbnail only: a loading drawable while fetching, the video
        // placeholder for an empty or failed URI, and a disk cache.
        optionsVideo = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.uil_loading_progress)
                .showImageForEmptyUri(R.drawable.uil_video_loading).showImageOnFail(R.drawable.uil_video_loading)
                .resetViewBeforeLoading(true).cacheOnDisk(true).build();
        // The request starts last, after the toolbar and image options exist, because the success
        // callback fills views and uses optionsVideo.
        initReciepeReceive();
    }

    /**
     * The progress bar stays visible until onGetRecipeInfoTaskSucceed hides it; a failure leaves
     * it showing, since onGetRecipeInfoTaskFailed is empty.
     */
    private void initReciepeReceive() {
        getRecipeInfoTask.getRecipeInfo(recipeID);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Must run once per loaded recipe, because each call adds another header and footer to the
     * same ListView.
     */
    private void populateViews() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_recipe_nfo, null);
        TextView textViewHeaderTitle = (TextView) header.findViewById(R.id.textViewRecipeInfiTitle);
        ImageView imageViewHeaderImage = (ImageView) header.findViewById(R.id.imageViewRecipeInfoHeader);

        textViewHeaderTitle.setText(title);
        ImageLoader.getInstance().displayImage("http://img.recipes.example/" + recipe.getRecipe().getImage(), imageViewHeaderImage);

        // Header and footer are added as non-selectable, so clicks on them never reach
        // onListItemClick.
        listView.addHeaderView(header, null, false);

        View footer = LayoutInflater.from(this).inflate(R.layout.footer_recipe_info, null);
        TextView textViewVideoTitle = (TextView) footer.findViewById(R.id.textViewRecipeInfoVideo);
        imageViewVideo = (ImageView) footer.findViewById(R.id.imageViewRecipeInfoVideo);
        View viewChiefBlock = footer.findViewById(R.id.viewRecipeInfiChiefBlock);
        ImageView imageViewChiefPhoto = (ImageView) footer.findViewById(R.id.imageViewRecipeInfiCheifPhoto);
        TextView textViewChiefName = (TextView) footer.findViewById(R.id.textViewRecipeInfoChiefName);
        TextView textViewAnotherPrecipesTitle = (TextView) footer.findViewById(R.id.textViewRecipeInfoAnotherRecipesTitle);
        View dividerAnoterPrecipes = footer.findViewById(R.id.viewDeviderAnotherRecipes);

        View viewRecipeInfoVideoBlock = footer.findViewById(R.id.viewRecipeInfoVideoBlock);

        View buttonSaveRecipeToDevice = footer.findViewById(R.id.buttonSaveRecipeToDevice);

        // Same path as the menu item, so the subscription check in tryToSaveReceipe applies to
        // both entry points.
        buttonSaveRecipeToDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryToSaveReceipe();
            }
        });

        imageViewRecipeInfoPlay = (ImageView) footer.findViewById(R.id.imageViewRecipeInfoPlay);

        // Without a chef, the chef block and the "other recipes" title and divider are hidden
        // together.
        if (recipe.getChief() != null) {
            ImageLoader.getInstance().displayImage("http://img.recipes.example/" + recipe.getChief().getPhotoList(), imageViewChiefPhoto);
            textViewChiefName.setText(recipe.getChief().getName());
            viewChiefBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chef returns RESULT_OK with a "filter" extra holding a
                    // one-element list of the recipe's chef id, then closes the screen; the caller
                    // decides what to do with it.
                    ArrayList<Long> ids = new ArrayList<Long>();
                    ids.add(recipe.getRecipe().getChief());
                    Intent intent = new Intent();
                    intent.putExtra("filter", ids);
                    ActivityRecipeInfo.this.setResult(RESULT_OK, intent);
                    ActivityRecipeInfo.this.finish();
                }
            });
        } else {
            viewChiefBlock.setVisibility(View.GONE);
            dividerAnoterPrecipes.setVisibility(View.GONE);
            textViewAnotherPrecipesTitle.setVisibility(View.GONE);
        }

        // With no video, the whole video block, its title and the thumbnail are hidden, and no
        // click listener is attached.
        if (!TextUtils.isEmpty(recipe.getRecipe().getVideo())) {
            // The video id is the last path segment without its query string
            String[] arr = recipe.getRecipe().getVideo().split("/");

            if (arr.length > 0) {
                // Example: a video link whose last segment is "XYZ?t=5" becomes "XYZ". split
                // always returns at least one element here, so both length checks pass.
                arr = arr[arr.length - 1].split("\\?");
                if (arr.length > 0) {
                    // The thumbnail address is built from that id; displayImageVideo skips loading
                    // while videoUrl is empty.
                    videoUrl = "http://img.youtube.com/vi/" + arr[0] + "/hqdefault.jpg";
                    Log.d("video url " + videoUrl);
                    displayImageVideo();
                }
            }

            // The click opens the original video link, not the thumbnail address, with
            // ACTION_VIEW, so any app that handles the URI can open it.
            imageViewVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(recipe.getRecipe().getVideo()));
                    startActivity(i);
                }
            });
        } else {
            viewRecipeInfoVideoBlock.setVisibility(View.GONE);
            textViewVideoTitle.setVisibility(View.GONE);
            imageViewVideo.setVisibility(View.GONE);
        }
        // The adapter is set after the header and footer are added, so both appear in the list.
        listView.addFooterView(footer, null, false);
        adapter = new AdapterRecipeInfo(this, recipe, this);
        listView.setAdapter(adapter);
    }

    /**
     * Called from populateViews and again from onLastItemRecieved, so the thumbnail is requested
     * again when the adapter signals it reached its last item.
     */
    private void displayImageVideo() {
        if(!TextUtils.isEmpty(videoUrl))
        ImageLoader.getInstance().displayImage(videoUrl, imageViewVideo, optionsVideo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                imageViewRecipeInfoPlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                imageViewRecipeInfoPlay.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageViewRecipeInfoPlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                imageViewRecipeInfoPlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the Measure table from the measure.json asset only when the table is empty, so it runs
     * once per install. Measure.getMeasureEnding, used later in the success callback, depends on
     * this table.
     */
    private void popuateMeasureTable() {
        if (Measure.count(Measure.class) == 0) {
            String jsonInput = Utils.loadJSONFromAsset(this, "measure.json");
            ObjectMapper mapper = new ObjectMapper();
            try {
                // A parse failure is only printed, so the table stays empty and this is retried on
                // the next recipe load.
                final List<Measure> myObjects = mapper.readValue(jsonInput,
                        new TypeReference<List<Measure>>() {
                        });


                // All rows are saved in one transaction, so either the whole list is stored or
                // none of it.
                SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        for (Measure item :
                                myObjects) {
                            item.save();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only ingredient rows toggle; other adapter item types are ignored. notifyDataSetChanged then
     * redraws the changed purchase flag.
     */
    @ItemClick(android.R.id.list)
    void onListItemClick(Object item) {
        if (item instanceof IngredientForRecipeInfo) {
            IngredientForRecipeInfo recipeItem = (IngredientForRecipeInfo) item;
            addOrRemoveIngredientToPurchaseList(recipeItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles one ingredient in the shopping list tied to this recipe. It first deletes any entry
     * with the same name, then flips the flag and inserts a fresh entry only when the flag is now
     * on. Because of that, one ingredient never appears twice in a list.
     */
    private void addOrRemoveIngredientToPurchaseList(IngredientForRecipeInfo recipeItem) {
        // A missing Ingredient is built in memory only to supply the name for the list entry.
        Ingredient ingredient = Ingredient.findById(Ingredient.class, recipeItem.getId());

        if (ingredient == null) {
            ingredient = new Ingredient();
            ingredient.setId(recipeItem.getId());
            ingredient.setName(recipeItem.getName());
        }

        // One IngredientList per recipe, keyed by REC_ID. It is created and saved on the first
        // toggle; later calls reuse the first match.
        List<IngredientList> existenceIngrList = IngredientList.find(IngredientList.class, "REC_ID=?", String.valueOf(recipeID));
        IngredientList ingredientList = new IngredientList();
        if (existenceIngrList.isEmpty()) {
            ingredientList.setRecID(recipeID);
            ingredientList.setName(recipe.getRecipe().getName());
            ingredientList.save();
        } else {
            ingredientList = existenceIngrList.get(0);
        }


        // Only the first entry with a matching name is removed.
        List<IngredientListItem> ingrForList = IngredientListItem.find(IngredientListItem.class, "LIST_ID = ?", String.valueOf(ingredientList.getId()));
        for (IngredientListItem i : ingrForList) {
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

            // The volume keeps only digits and dots, and the measure drops the leading number and
            // spaces. Example: "1.5 kg" gives volume text "1.5" and measure "kg".
            String tmp = recipeItem.getQuantityWithMeasure().replaceAll("[^\\d.]", "");
            newIngrForList.setMeasure(recipeItem.getQuantityWithMeasure().replaceAll("^[\\d.]+\\s*", ""));

            // Text with no digits, such as "to taste", becomes "0", so parseDouble does not throw;
            // the measure then keeps the whole original text.
            if (tmp.isEmpty()) {
                tmp = "0";
            }
            // Rounded to a whole number: "1.5" is stored as 2, and "0.4" as 0.
            newIngrForList.setVolume(Math.round(Double.parseDouble(tmp)));
            newIngrForList.setPrice(0);
            newIngrForList.setIsBought(false);
            newIngrForList.save();
        }
    }

    /**
     * Unlike the single toggle, this forces every ingredient into the list. It replaces any entry
     * with the same name instead of toggling, and it saves missing Ingredient rows. Everything
     * runs in one transaction.
     */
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

                    // The list lookup repeats for each ingredient. The first pass creates the
                    // IngredientList, and later passes find it inside the same transaction.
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

                    // The parsing matches addOrRemoveIngredientToPurchaseList: "1.5 kg" gives
                    // volume 2 and measure "kg", and text with no digits gives volume 0.
                    IngredientListItem newIngrForList = new IngredientListItem();
                    newIngrForList.setName(ingredient.getName());
                    newIngrForList.setListId(ingredientList.getId());
                    String tmp = item.getQuantityWithMeasure().replaceAll("[^\\d.]", "");

                    if (tmp.isEmpty()) {
                        tmp = "0";
                    }

                    newIngrForList.setVolume(Math.round(Double.parseDouble(tmp)));
                    newIngrForList.setMeasure(item.getQuantityWithMeasure().replaceAll("^[\\d.]+\\s*", ""));
                    newIngrForList.setPrice(0);
                    newIngrForList.setIsBought(false);
                    newIngrForList.save();
                }
            }
        });
        // Redraws after the transaction, so all the purchase flags set above show up together.
        adapter.notifyDataSetChanged();
    }

    /**
     * Callback from AdapterRecipeInfo; it requests the video thumbnail again.
     */
    @Override
    public void onLastItemRecieved() {
        displayImageVideo();
    }

    @OptionsItem(android.R.id.home)
    void onHomeClick() {
        finish();
    }

    /**
     * The flag is stored on the recipe row, and the success callback reads it back from the RECIPE
     * table on the next load. The two menu items are swapped so only the matching action shows.
     */
    @OptionsItem(R.id.item_add_fav)
    void addItemToFav() {
        recipe.getRecipe().setFavourite(true);
        recipe.getRecipe().save();

        itemAddFav.setVisible(false);
        itemRemoveFav.setVisible(true);
    }

    @OptionsItem(R.id.item_remove_fav)
    void removeItemFav() {
        recipe.getRecipe().setFavourite(false);
        recipe.getRecipe().save();

        itemAddFav.setVisible(true);
        itemRemoveFav.setVisible(false);
    }

    @OptionsItem(R.id.item_save_to_device)
    void saveToDevice() {
        tryToSaveReceipe();
    }

    /**
     * The saved subscription preference decides the path. Without it, billing opens as type 0, and
     * saveRecipe runs from onActivityResult only on a RESULT_OK result.
     */
    private void tryToSaveReceipe() {
        if (prefs.isSaveReceipeSubscribed().get()) {
            saveRecipe();
        } else {
            ActivityBillingRequest_.intent(this).type(0).startForResult(REQUEST_BILLING);
        }
    }

    /**
     * Returning false while recipe is null hides the menu. invalidateOptionsMenu in the success
     * callback calls this again once the favourite flag is known.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        if (recipe != null) {
            itemAddFav.setVisible(!recipe.getRecipe().isFavourite());
            itemRemoveFav.setVisible(recipe.getRecipe().isFavourite());
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Runs on the UI thread because it builds views. It must run before any handler that reads
     * recipe or forSavingRS.
     */
    @UiThread
    @Override
    public void onGetRecipeInfoTaskSucceed(RecipeStructure recStruct) {
        popuateMeasureTable();

        RecipeInfoStructure rs = new RecipeInfoStructure();

        rs.setChief(recStruct.getChief());

        rs.setCookingProceses(recStruct.getCookingProcess());

        // The favourite flag from the network is replaced with the stored one when a local row
        // exists. An integer 1 means true; without a row, the fetched value stays.
        Cursor cur = MySugarHelper.getRawData("SELECT FAVOURITE FROM RECIPE WHERE _id =" + recStruct.getRecipe().getId());

        if (cur.moveToFirst()) {
            recStruct.getRecipe().setFavourite(cur.getInt(cur.getColumnIndex("FAVOURITE")) == 1 ? true : false);
        }

        cur.close();

        rs.setRecipe(recStruct.getRecipe());

        List<IngredientForRecipeInfo> ingredients = new ArrayList<IngredientForRecipeInfo>();

        // Fetches the shopping-list entries of this recipe's IngredientList once. The cursor is
        // rescanned for every ingredient and closed after the loop.
        Cursor c = MySugarHelper.getRawData("SELECT * FROM INGREDIENT_LIST_ITEM WHERE LIST_ID =(SELECT _id FROM INGREDIENT_LIST WHERE REC_ID = " + recipeID + ")");

        IngredientForRecipeInfo ing;
        for (Ingredient itr : recStruct.getIngredients()) {
            ing = new IngredientForRecipeInfo();

            boolean isInPurchaseList = false;
            boolean isBought = false;

            // Matches by name, not by id, the same key addOrRemoveIngredientToPurchaseList uses
            // when it deletes entries.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                if (c.getString(c.getColumnIndex("NAME")).equals(itr.getName())) {
                    isInPurchaseList = true;

                    if (c.getInt(c.getColumnIndex("IS_BOUGHT")) == 1) {
                        isBought = true;
                    } else {
                        isBought = false;
                    }
                    break;
                }
            }
            // An entry already marked bought counts as not in the list, so tapping it adds a fresh
            // entry after deleting the bought one.
            ing.setInPurchaseList(isBought ? false : isInPurchaseList);
            ing.setName(itr.getName());
            ing.setId(itr._getId());


            // The quantity comes from the first RecipesIngredient whose ingredient id matches.
            // Without a match, the quantity text stays unset.
            for (RecipesIngredient recipesIngredient : recStruct.getRecipesIngredients()) {
                if (recipesIngredient.getIngredient() == itr._getId()) {
                    ing.setQuantityWithMeasure(Measure.getMeasureEnding(recipesIngredient.getQuantity(), itr.getMeasure()));
                    break;
                }
            }
            ingredients.add(ing);
        }
        c.close();
        rs.setIngredients(ingredients);
        // The display copy is marked as not saved; saveRecipe checks the saved flag in the
        // database instead.
        rs.getRecipe().setIsSaved(false);

        recipe = rs;

        // Rebuilds the menu so the favourite items reflect the flag read above.
        invalidateOptionsMenu();

        // Kept for saveRecipe, which persists the fetched structure rather than the display copy.
        forSavingRS = recStruct;

        // Builds the header, footer and adapter. This callback is the only caller, so a second
        // success would add the header and footer again.
        populateViews();
        progressBar.setVisibility(View.GONE);
    }

    @UiThread
    @Override
    public void onGetRecipeInfoTaskFailed(int errmsg) {
    }

    /**
     * Persists forSavingRS and warms the image cache for the step and chef photos. The loads are
     * asynchronous, so the toast can appear before the images finish.
     */
    private void saveRecipe() {
        progressBar.setVisibility(View.VISIBLE);



        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.uil_loading_progress)
                .showImageForEmptyUri(R.drawable.uil_stages_loading).showImageOnFail(R.drawable.uil_stages_loading)
                .resetViewBeforeLoading(true).cacheOnDisk(true).build();

        // Finds rows with this id that are already saved. A match shows a toast and stops, so a
        // saved recipe is not written twice.
        List<Recipe> savedList = Recipe.find(Recipe.class, "_id = ? and saved = ?", forSavingRS.getRecipe().getId().toString(), "1");

        for (Recipe itr : savedList) {
            if (forSavingRS.getRecipe().getId().equals(itr.getId())) {
                Toast.makeText(this, "Такой рецепт уже сохранён", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The flag is set before saveAllDataToDatabase, so the stored row carries saved = 1 and
        // the check above finds it next time.
        forSavingRS.getRecipe().setIsSaved(true);



        // Writes the full fetched structure to the local database; the image loads below only fill
        // the disk cache.
        forSavingRS.saveAllDataToDatabase();

        // Each step image is requested with a no-op listener; this only caches the image, because
        // of cacheOnDisk in options.
        for (CookingProces cp : forSavingRS.getCookingProcess()) {
            ImageLoader.getInstance().loadImage("http://img.cookbook.example/" + cp.getImage(), options, new SimpleImageLoadingListener());
        }
        if (forSavingRS.getChief() != null) {
            ImageLoader.getInstance().loadImage("http://img.recipes.example/" + forSavingRS.getChief().getPhotoList(), options, new SimpleImageLoadingListener());
        }
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.recipeSavedToDevice, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a successful billing result triggers the save; a cancelled billing screen does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_BILLING) {
                saveRecipe();
            }
        }
    }
}
